package com.Dorvadex.Shared.Listeners;

/**
 * Interface for classes to implement in order to do operations on the object in the 'please wait'
 * thread
 */
public interface PleaseWaitOperationRunner {
    /**
     * Runs on the 'please wait' thread, so it should not assume the UI thread.
     */
    void doPleaseWaitOperation();
}
