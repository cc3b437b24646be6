/*
 * Enumerates the UI languages the app offers, pairing each with a string resource for its display
 * name and the code passed to java.util.Locale. AppSettings stores the enum constant name.
 * getLocals and getLanguageCodes produce parallel lists in declaration order, and
 * getSupportedLocals maps a device locale onto an entry.
 */
package com.Dorvadex.Shared;

import java.util.ArrayList;
import java.util.Locale;

public enum Locals {
    Arabic(R.string.local_Arabic, "ar"),
    Bulgarian(R.string.local_Bulgarian, "bg"),
    Catalan(R.string.local_Catalan, "ca"),
    Chinese(R.string.local_Chinese, "zh_CN"),
    Czech(R.string.local_Czech, "cs"),
    Danish(R.string.local_Danish, "da"),
    English(R.string.local_English, "en_US"),
    German(R.string.local_German, "de"),
    Greek(R.string.local_Greek, "el"),
    Spanish(R.string.local_Spanish, "es"),
    Estonian(R.string.local_Estonian, "et"),
    Finnish(R.string.local_Finnish, "fi"),
    French(R.string.local_French, "fr_FR"),
    Hindi(R.string.local_Hindi, "hi"),
    Croatian(R.string.local_Croatian, "hr"),
    Hungarian(R.string.local_Hungarian, "hu"),
    Italian(R.string.local_Italian, "it"),
    /**
     * Uses "iw", the code Java's Locale uses for Hebrew.
     */
    Hebrew(R.string.local_Hebrew, "iw"),
    Japanese(R.string.local_Japanese, "ja"),
    Korean(R.string.local_Korean, "ko"),
    Lithuanian(R.string.local_Lithuanian, "lt"),
    Latvian(R.string.local_Latvian, "lv"),
    Dutch(R.string.local_Dutch, "nl"),
    Polish(R.string.local_Polish, "pl"),
    Portuguese(R.string.local_Portuguese, "pt"),
    Romanian(R.string.local_Romanian, "ro"),
    Russian(R.string.local_Russian, "ru_RU"),
    Slovak(R.string.local_Slovak, "sk"),
    Slovenian(R.string.local_Slovenian, "sl"),
    Serbian(R.string.local_Serbian, "sr"),
    Swedish(R.string.local_Swedish, "sv"),
    Thai(R.string.local_Thai, "th"),
    Turkish(R.string.local_Turkish, "tr"),
    Ukrainian(R.string.local_Ukrainian, "uk"),
    Vietnamese(R.string.local_Vietnamese, "vi");

    private int _stringId;
    private String _languageCode;

    Locals(int stringId, String languageCode) {
        _stringId = stringId;
        _languageCode = languageCode;
    }

    public int stringId() {
        return _stringId;
    }

    public String languageCode() {
        return _languageCode;
    }

    /**
     * Returns the display names of the supported locales
     *
     * @return
     */
    public static ArrayList<String> getLocals() {
        // Requires the global application context. Entries follow declaration order, so index i
        // here matches index i from getLanguageCodes.
        ArrayList<String> items = new ArrayList<String>();

        for (Locals type : Locals.values()) {
            items.add(DorvadexApplication.getGlobalApplicationContext().getString(type.stringId()));
        }

        return items;
    }

    public static ArrayList<String> getLanguageCodes() {
        ArrayList<String> items = new ArrayList<String>();

        for (Locals type : Locals.values())
            items.add(type.languageCode());

        return items;
    }

    /**
     * Matches only when the locale's full toString equals a code exactly, except for Hebrew, where
     * any "iw" or "he" prefix on both sides matches. For example, "en_US" gives English, but
     * "en_GB" or "de_DE" give null, since "de" is not "de_DE".
     */
    public static Locals getSupportedLocals(Locale local) {
        for (Locals item : Locals.values()) {
            if (((item.languageCode().startsWith("iw")
                || item.languageCode().startsWith("he")) &&
                (local.toString().startsWith("iw")
                    || local.toString().startsWith("he")))
                || item.languageCode().equals(local.toString()))
                return item;
        }

        return null;
    }
}
