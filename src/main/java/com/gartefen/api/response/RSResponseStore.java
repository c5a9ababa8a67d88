/*
 * Forwards store results to the listener given at construction: store lists, a store's plain or
 * expanded detail, opt-in and opt-out success, a check-in, or an error message. Every method makes
 * exactly one listener call and passes its argument on unchanged.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;

import java.util.ArrayList;

public class RSResponseStore implements RSResponseI {

    private RSResponseStoreI responseInterface;

    public RSResponseStore(RSResponseStoreI responseInterface) {
        this.responseInterface = responseInterface;
    }

    /**
     * The same list object is handed over, so changes the listener makes to it are visible to the
     * caller.
     */
    public void completeStores(ArrayList<RSStore> rsStores) {
        this.responseInterface.onStoreCallback(rsStores);
    }

    public void completeStoreDetail(RSStore rsStoreDetail) {
        this.responseInterface.onStoreDetailCallback(rsStoreDetail);
    }

    public void completeStoreExpandedDetail(RSStoreExpanded rsStoreExpanded) {
        this.responseInterface.onStoreExpandedDetailCallback(rsStoreExpanded);
    }

    /**
     * Carries no data; the listener learns of success only from which method is called.
     */
    public void optInSuccess() {
        this.responseInterface.optInSuccess();
    }

    public void optOutSuccess() {
        this.responseInterface.optOutSuccess();
    }

    public void completeCheckin(RSCheckin rsCheckin) {
        this.responseInterface.completeCheckin(rsCheckin);
    }

    @Override
    public void completeError(String message) {
        this.responseInterface.onAPIErrorCallback(message);
    }
}
