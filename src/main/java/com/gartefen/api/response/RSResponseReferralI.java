/*
 * Listener contract for a referral or an API error message.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSReferral;

public interface RSResponseReferralI {
    void onReferralCallback(RSReferral referral);
    void onAPIErrorCallback(String errorMessage);
}
