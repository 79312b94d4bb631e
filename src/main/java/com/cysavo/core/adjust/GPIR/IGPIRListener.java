package com.cysavo.core.adjust.GPIR;

public interface IGPIRListener {

    /**
     * On failure, data is null and message is set. On success, data is set and message is null.
     */
    void onReceiveData(GPIRData data, boolean isSuccess, String message);
}
