/*
 * Callback with no arguments for when an asynchronous operation finishes.
 */
package com.Dorvadex.Shared;

public interface OnAsynchOperationComplete {
    void onComplete();
}
