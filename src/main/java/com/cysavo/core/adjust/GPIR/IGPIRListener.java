package com.cysavo.core.adjust.GPIR;

public interface IGPIRListener {

    /**
     * On failure, data is null and Message is set. On success, data is set and Message is null.
     */
    void onReceiveData(GPIRData data, boolean isSuccess, String Message);
}
