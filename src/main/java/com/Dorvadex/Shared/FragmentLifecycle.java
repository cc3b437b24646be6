/*
 * Callbacks telling a fragment it is being paused or resumed.
 */
package com.Dorvadex.Shared;

public interface FragmentLifecycle {
    void onPauseFragment();

    void onResumeFragment();
}
