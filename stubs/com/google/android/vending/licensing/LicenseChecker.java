/*
 * Stand-in for Google Play's licensing library (not served by the registries here). It stands in
 * for the licence server, so it always refuses: every check answers dontAllow with Policy.NOT_LICENSED, never allow.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public void onDestroy() {
    }
}
