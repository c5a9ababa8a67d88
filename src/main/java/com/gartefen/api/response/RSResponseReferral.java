/*
 * Forwards a referral result or an error message to the listener given at construction.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSReferral;

public class RSResponseReferral implements RSResponseI {

    private RSResponseReferralI responseInterface;

    public RSResponseReferral(RSResponseReferralI responseInterface) {
        this.responseInterface = responseInterface;
    }

    /**
     * Named like the listener method it calls, which receives the referral unchanged.
     */
    public void onReferralCallback(RSReferral referral) {
        this.responseInterface.onReferralCallback(referral);
    }

    @Override
    public void completeError(String message) {
        this.responseInterface.onAPIErrorCallback(message);
    }
}
