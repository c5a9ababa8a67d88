/*
 * Forwards a search result, given as a stacked view, or an error message to the listener given at
 * construction.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSStackedView;

public class RSResponseSearch implements RSResponseI {

    private RSResponseSearchI responseInterface;

    public RSResponseSearch(RSResponseSearchI responseInterface) {
        this.responseInterface = responseInterface;
    }

    /**
     * The view is handed on unchanged; no empty-result handling happens here.
     */
    public void completeSearch(RSStackedView stackedView) {
        this.responseInterface.onSearchCallback(stackedView);
    }

    @Override
    public void completeError(String message) {
        this.responseInterface.onAPIErrorCallback(message);
    }
}
