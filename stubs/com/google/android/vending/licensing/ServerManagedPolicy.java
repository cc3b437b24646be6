/*
 * Stand-in for Google Play's licensing library (not served by the registries here). It stands in
 * for the licence server, so it always refuses: the policy that follows the server's answers.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
