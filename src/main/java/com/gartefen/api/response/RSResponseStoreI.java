/*
 * Listener contract for store lists, store detail, expanded detail, opt-in and opt-out success,
 * check-ins, and API error messages.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSCheckin;
import com.gartefen.api.model.RSStore;
import com.gartefen.api.model.RSStoreExpanded;

import java.util.ArrayList;

public interface RSResponseStoreI {
    void onStoreCallback(ArrayList<RSStore> stores);
    void onStoreDetailCallback(RSStore rsStore);
    void onStoreExpandedDetailCallback(RSStoreExpanded rsStoreExpanded);
    void optInSuccess();
    void optOutSuccess();
    void completeCheckin(RSCheckin rsCheckin);
    void onAPIErrorCallback(String errorMessage);
}
