package com.syrimex.flow.logs;

/**
 * Receives the result of an asynchronous log save. fileSize is in kilobytes.
 */
interface OnSaveListener {
    /**
     * @param time in millis to process all data
     */
    void OnSuccess(long time, long fileSize);
    void OnError();
}
