/*
 * Listener contract for metric-record completion or an API error message.
 */
package com.gartefen.api.response;

public interface RSResponseMetricI {
    void onMetricRecordCallback(Boolean complete);
    void onAPIErrorCallback(String errorMessage);
}
