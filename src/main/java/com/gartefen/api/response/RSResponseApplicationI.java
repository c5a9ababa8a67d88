/*
 * Callback for application calls: a list result, a single result, or an error message.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSAffiliate;

import java.util.ArrayList;

public interface RSResponseApplicationI {
    void onApplicationsCallback(ArrayList<RSAffiliate> appliedAffiliates);
    void onApplicationCallback(RSAffiliate appliedAffiliate);
    void onAPIErrorCallback(String message);
}
