/*
 * Stand-in for Google Play's licensing library (not served by the registries here). It stands in
 * for the licence server, so it always refuses: the answer codes of a licence check.
 */
package com.google.android.vending.licensing;

public interface Policy {
    /** The licence server could not be reached; ask again later. */
    int RETRY = 0x0123;
    /** The user holds no licence. */
    int NOT_LICENSED = 0x0231;
}
