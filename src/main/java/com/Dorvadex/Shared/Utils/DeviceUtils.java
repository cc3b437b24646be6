package com.Dorvadex.Shared.Utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Facts about the device and its user.
 */
public class DeviceUtils {
    /**
     * The e-mail of the device's first Google account, or null when it has none.
     */
    public static String getEmail(Context context) {
        // Takes the first account in the order the account manager returns them; no other ordering
        // is applied.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : null;
    }

    /**
     * The country of the mobile network, else of the SIM, in lower case; empty when neither is
     * known.
     */
    public static String getTelephonyLocationIso(Context context) {
        String iso = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            iso = telephonyManager.getNetworkCountryIso();
            // The SIM's country is asked only when the network's is null or empty.
            if (TextUtils.isEmpty(iso)) {
                iso = telephonyManager.getSimCountryIso();
            }
        } catch (Exception ex) {
            iso = "";
        }
        // A null from either call also ends as an empty string.
        return iso == null ? "" : iso.toLowerCase();
    }
}
