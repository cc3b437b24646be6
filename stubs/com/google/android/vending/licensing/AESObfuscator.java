/*
 * Stand-in for Google Play's licensing library (not served by the registries here). It stands in
 * for the licence server, so it always refuses: the obfuscator a policy keeps its cached answers with; this stand-in caches none.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
