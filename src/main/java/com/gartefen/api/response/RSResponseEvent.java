/*
 * Forwards event lists, one event's detail, or an error message to the RSResponseEventI callback
 * given at construction.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSHighlightStackedView;

public class RSResponseEvent implements RSResponseI {
    private RSResponseEventI responseInterface;

    public RSResponseEvent(RSResponseEventI interfaceCallback) {
        this.responseInterface = interfaceCallback;
    }


    /**
     * Named like the interface method it calls, unlike the completeX names in the other adapters.
     */
    public void onEventsCallback(RSHighlightStackedView highlightStackView) {

        responseInterface.onEventsCallback(highlightStackView);
    }
    public void onEventDetailCallback(RSEvent event) {

        responseInterface.onEventDetailCallback(event);
    }
    public void completeError (String message){
        responseInterface.onAPIErrorCallback(message);
    }
}
