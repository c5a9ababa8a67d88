/*
 * Callback for event calls: a highlighted stacked view of events, one event, or an error.
 */
package com.gartefen.api.response;

import com.gartefen.api.model.RSEvent;
import com.gartefen.api.model.RSHighlightStackedView;

public interface RSResponseEventI {
    void onEventsCallback(RSHighlightStackedView highlightStackView);
    void onEventDetailCallback(RSEvent event);
    void onAPIErrorCallback(String message);
}
