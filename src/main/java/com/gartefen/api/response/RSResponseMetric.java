/*
 * Forwards a metric-record completion flag or an error message to the listener given at
 * construction.
 */
package com.gartefen.api.response;

public class RSResponseMetric implements RSResponseI {

    private RSResponseMetricI responseInterface;

    public RSResponseMetric(RSResponseMetricI responseInterface) {
        this.responseInterface = responseInterface;
    }

    /**
     * The Boolean is passed through unchanged, so a null flag reaches the listener too.
     */
    public void completeMetricRecord(Boolean complete) {
        this.responseInterface.onMetricRecordCallback(complete);
    }

    @Override
    public void completeError(String message) {
        this.responseInterface.onAPIErrorCallback(message);
    }
}
