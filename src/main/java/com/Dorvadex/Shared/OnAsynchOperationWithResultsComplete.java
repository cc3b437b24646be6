/*
 * Callback that hands an asynchronous operation's results list to the listener.
 */
package com.Dorvadex.Shared;

import java.util.ArrayList;

public interface OnAsynchOperationWithResultsComplete<TResults> {
    void onResultsReady(ArrayList<TResults> result);
}
