/*
 * Forwards application results and errors to the RSResponseApplicationI callback given at
 * construction. The callback must be non-null, since every method calls it directly.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSAffiliate;

import java.util.ArrayList;

public class RSResponseApplication implements RSResponseI {
    private RSResponseApplicationI responseInterface;

    public RSResponseApplication(RSResponseApplicationI interfaceCallback) {
        this.responseInterface = interfaceCallback;
    }

    public void completeApplications( ArrayList<RSAffiliate> appliedAffiliates) {
        responseInterface.onApplicationsCallback( appliedAffiliates);
    }

    /**
     * A single affiliate goes to onApplicationCallback, and the list form goes to
     * onApplicationsCallback.
     */
    public void completeApplication( RSAffiliate appliedAffiliates) {
        responseInterface.onApplicationCallback( appliedAffiliates);
    }
    public void completeError (String message){
        responseInterface.onAPIErrorCallback(message);
    }
}
