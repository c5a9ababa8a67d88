/*
 * Listener contract for a stacked-view search result or an API error.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSStackedView;

public interface RSResponseSearchI {
    void onSearchCallback(RSStackedView stackedView);
    void onAPIErrorCallback(String errorMessage);
}
