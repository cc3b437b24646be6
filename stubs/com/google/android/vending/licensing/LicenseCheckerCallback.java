/*
 * Stand-in for Google Play's licensing library (not served by the registries here). It stands in
 * for the licence server, so it always refuses: where a licence check answers.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
