/*
 * Persists app-wide preferences in one private SharedPreferences file named by
 * APP_SETTINGS_SHARED_PREF_KEY, and applies the chosen UI language. getLocal reads the selected
 * language, falling back to the Locals entry for the device locale or to English. ChangeLocale
 * pushes that language into the context's resource configuration. The two-argument ChangeLocale
 * also resolves Hebrew to an installed locale name and reports each new language once to
 * analytics. Every accessor reaches storage through getSharedPreferences, so the application's
 * global context must be registered first.
 */
package com.Dorvadex.Shared;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.text.TextUtils;

import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.Utils.DeviceUtils;
import com.Dorvadex.Shared.Utils.GAUtils;

import java.io.File;
import java.util.Locale;

public class AppSettings {

    private ClassLogger _logger = new ClassLogger(AppSettings.class, "Settings");

    /**
     * Updates resources only when the selected language code differs from
     * Locale.getDefault().toString(). For example, stored English ("en_US") on a device whose
     * default is "en_US" leaves the configuration untouched.
     */
    public void ChangeLocale(Context context) {
        if (!getLocal().languageCode().equals(Locale.getDefault().toString())) {
            Locale locale = new Locale(getLocal().languageCode());
            Configuration config = new Configuration();
            config.locale = locale;
            context
                .getResources()
                .updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    public static final String APP_SETTINGS_SHARED_PREF_KEY = "AppSettings";

    /**
     * Static, so the device-based fallback is computed once per process and shared by every
     * AppSettings instance.
     */
    private static Locals _defaultLocal;

    public Locals getLocal() {
        if (_defaultLocal == null) {
            // For example, a device default of "de_DE" matches no code exactly (German is "de"),
            // so null comes back and English is used.
            _defaultLocal = Locals.getSupportedLocals(Locale.getDefault());
            if (_defaultLocal == null)
                _defaultLocal = Locals.English;
        }
        SharedPreferences prefs = getSharedPreferences();
        // The preference holds an enum constant name such as "English"; valueOf throws
        // IllegalArgumentException for any string that is not a Locals name.
        String str = prefs.getString("Local", _defaultLocal.toString());
        return Locals.valueOf(str);
    }

    public void ChangeLocale(Context context, final String value) {
        String calculatedLocaleValue = value;
        // Both "he" and "iw" name Hebrew, so the installed variant is looked up and the Locale
        // built below matches one the device has.
        if (value.startsWith("he") || value.startsWith("iw")) {
            calculatedLocaleValue = getInstalledHebLocale(value);
        }

        _logger.d("ChangeLocale - value is " + calculatedLocaleValue);
        Locale locale;
        // An empty value keeps the device default locale instead of building a Locale with an
        // empty language.
        if (calculatedLocaleValue.equals(""))
            locale = Locale.getDefault();
        else
            locale = new Locale(calculatedLocaleValue);
        Configuration config = new Configuration();
        config.locale = locale;
        context
            .getResources()
            .updateConfiguration(config, context.getResources().getDisplayMetrics());

        String isoLanguage, isoCountry;
        // getISO3Language and getISO3Country throw MissingResourceException when no three-letter
        // code exists. The language then becomes "NA" through the empty check below, and the
        // country falls back to its two-letter form.
        try {
            isoLanguage = Locale.getDefault().getISO3Language();
        }
        catch (Exception ex) {
            _logger.e(ex);
            isoLanguage = "";
        }

        if (TextUtils.isEmpty(isoLanguage))
            isoLanguage = "NA";

        try {
            isoCountry = Locale.getDefault().getISO3Country();
        }
        catch (Exception ex) {
            isoCountry = Locale.getDefault().getCountry();
        }

        if (TextUtils.isEmpty(isoCountry))
            isoCountry = "NA";

        // The label has the form telephony-iso;COUNTRY-lang, for example "<telephony iso>;USA-eng"
        // for a US English default.
        String gaEvtLabel = DeviceUtils.getTelephonyLocationIso(context) + ";" + isoCountry + "-" + isoLanguage;

        _logger.d("Local changed to " + locale.getLanguage() + ", User data: " + gaEvtLabel);
        trackFirstLocaleChange(locale.getLanguage(), gaEvtLabel);
    }

    /**
     * Sends the analytics event only when the language differs from the one last recorded under
     * GA_CUSTOM_LOCALE. Repeated calls with the same language, as on each configuration change,
     * are therefore reported once.
     */
    private void trackFirstLocaleChange(String locale, String gaEvtLabel) {
        SharedPreferences prefs = getSharedPreferences();

        String prefsLocale = prefs.getString("GA_CUSTOM_LOCALE", "");
        if (!locale.equals(prefsLocale)) {

            GAUtils.trackEvent(DorvadexApplication.getCurrent(), "Localization", locale, gaEvtLabel);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("GA_CUSTOM_LOCALE", locale);
            // commit writes synchronously, so the recorded language is on disk before the method
            // returns.
            editor.commit();
        }
    }

    public boolean isRootAcquiredOnLastAttempt() {
        SharedPreferences settings = getSharedPreferences();
        return settings.getBoolean("isRootAcquiredOnLastAttempt", false);
    }

    public void setIsRootAcquiredOnLastAttempt(boolean value) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isRootAcquiredOnLastAttempt", value);
        editor.commit();
    }

    public boolean hasSU() {
        SharedPreferences settings = getSharedPreferences();

        // Defaults to true until setHasSU records otherwise.
        return settings.getBoolean("hasSU", true);
    }

    public void setHasSU(boolean value) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("hasSU", value);
        editor.commit();
    }

    /**
     * Returns the stored RecordingFolderUri path when that directory exists and is writable. With
     * no stored path, the default is external storage plus the app's default folder name. If the
     * directory can't be used, it returns the app's internal files directory instead.
     */
    public String getApplicationStorageFolderUri() {

        SharedPreferences prefs = getSharedPreferences();
        String recordingDirString =
            prefs.getString(
                "RecordingFolderUri",
                new File(
                    Environment.getExternalStorageDirectory(),
                    DorvadexApplication.getCurrent().getDefaultFolderName())
                    .getAbsolutePath());

        File recordingDir = new File(recordingDirString);

        // mkdir creates only the last path component and its result is ignored; the
        // exists/canWrite check below decides which path is used.
        recordingDir.mkdir();

        String path = "";
        if (!recordingDir.exists() || !recordingDir.canWrite()) {
            _logger.e("Could not access Recording folder: "
                + recordingDir.getAbsolutePath()
                + ", Exists: "
                + recordingDir.exists() + ", Can Write: " + recordingDir.canWrite());
            Context globalApplicationContext = DorvadexApplication.getGlobalApplicationContext();
            path = globalApplicationContext
                .getFilesDir()
                .getAbsolutePath();
        } else
            path = recordingDir.getAbsolutePath();

        return path;
    }

    /**
     * Returns the first available locale whose name starts with "iw" or "he" and caches it under
     * InstalledHebrewLocale. When none exists, the given value is returned and nothing is stored,
     * so the scan repeats on the next call.
     */
    private String getInstalledHebLocale(String value) {

        SharedPreferences prefs = getSharedPreferences();
        String installedHebLocale = prefs.getString("InstalledHebrewLocale", "");

        if (TextUtils.isEmpty(installedHebLocale)) {
            // fall back to the given value when no Hebrew locale is installed
            installedHebLocale = value;

            Locale[] locales = Locale.getAvailableLocales();

            for (Locale l : locales) {
                if (l.toString().toLowerCase().startsWith("iw")
                    || l.toString().toLowerCase().startsWith("he")) {
                    installedHebLocale = l.toString();

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("InstalledHebrewLocale", installedHebLocale);
                    editor.commit();
                    break;
                }
            }
        }

        return installedHebLocale;
    }

    public long getFirstError561Time() {

        SharedPreferences settings = getSharedPreferences();

        // 0 means no time has been recorded.
        return settings.getLong("FirstError561Time", 0);
    }

    public void setFirstError561Time(long value) {

        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("FirstError561Time", value);
        editor.commit();
    }

    /**
     * Returns null when no global application context is registered yet.
     */
    protected SharedPreferences getSharedPreferences() {

        Context context = DorvadexApplication.getGlobalApplicationContext();
        return context == null ? null : context.getSharedPreferences(
            APP_SETTINGS_SHARED_PREF_KEY,
            Context.MODE_PRIVATE);
    }
}
