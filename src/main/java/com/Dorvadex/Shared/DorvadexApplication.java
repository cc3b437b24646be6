/*
 * Base Application class that each concrete app subclasses, supplying its folder name, licensing,
 * root requirement and other app-specific values through the abstract methods. Construction
 * publishes the instance and context in static fields, so code such as AppSettings can reach them
 * without a Context argument. onCreate applies the stored language, then installs the crash
 * handler that writes into the app's storage folder. Every configuration change re-applies the
 * language.
 */
package com.Dorvadex.Shared;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Environment;

import com.Dorvadex.Shared.Licensing.AppFeature;
import com.Dorvadex.Shared.Licensing.AppTypes;
import com.Dorvadex.Shared.Licensing.LicenseDefinition;
import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.Utils.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public abstract class DorvadexApplication extends Application {

    public enum ApplicationRootRequirement {
        None,
        Hybrid,
        RootOnly
    }

    /**
     * Uses the app name with spaces removed, or a fixed tag when the resource lookup throws.
     */
    public String getLogTag() {
        String logTag;

        try {
            logTag = getString(R.string.app_name).replace(" ", "");
        }
        catch (Throwable ex) {
            logTag = "DorvadexApplication";
        }

        return logTag;
    }

    private static Context _context;
    private static AppSettings _appSettings = new AppSettings();
    private static DorvadexApplication _current = null;

    /**
     * Setting the statics here, before onCreate, lets AppSettings read preferences during the
     * ChangeLocale call at the top of onCreate.
     */
    public DorvadexApplication() {
        super();
        _context = this;
        _current = this;
    }

    public static Context getGlobalApplicationContext() {
        return getGlobalApplicationContext(null);
    }

    /**
     * Returns the registered context, or backupContext (possibly null) when none is registered
     * yet.
     */
    public static Context getGlobalApplicationContext(Context backupContext) {
        if (_context != null)
            return _context;
        else
            return backupContext;
    }

    public static DorvadexApplication getCurrent() {
        return _current;
    }

    /**
     * Only fills an empty slot; it never replaces a context already registered.
     */
    public static void setContextIfNotSet(Context context) {
        if (_context == null)
            _context = context;
    }

    @Override
    public void onCreate() {

        // set language
        _appSettings.ChangeLocale(this);
        super.onCreate();

        if (getApplicationContext() != null) {
            // Replaces the instance registered in the constructor with the application context
            // once the platform provides it.
            _context = getApplicationContext();
        }

        // Registered after the context is set, since the storage path can fall back to getFilesDir
        // of the global context.
        ExceptionHandler.registerExceptionHandler(_appSettings.getApplicationStorageFolderUri());
    }

    /*
     * Called when the configuration (e.g. screen size or language) changes;
     * re-applies the application's selected locale.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateLanguage();
    }

    /**
     * Errors are logged rather than thrown, so a configuration change can't crash the app here.
     */
    private void updateLanguage() {
        try {
            _appSettings.ChangeLocale(_context, _appSettings.getLocal().languageCode());
        }
        catch (Throwable ex) {
            new ClassLogger(DorvadexApplication.class, "Application")
                .e("Error in updateLanguage", ex);
        }
    }

    /**
     * Returns the time stored as epoch milliseconds in a file under external storage Android/data,
     * writing the current time there on the first call. If any step fails (storage access, write,
     * or parsing the file), it falls back to the package's firstInstallTime, and then to now.
     */
    public Date getFirstInstallDate() {

        Date minimalDate;

        try {

            File sd = Environment.getExternalStorageDirectory();
            File android = new File(sd, "Android");
            if (!android.exists()) {
                android.mkdir();
            }
            File data = new File(android, "data");
            if (!data.exists()) {
                data.mkdir();
            }
            File installDate = new File(data, getFirstInstallDateFileName());

            // Later calls read this value back, so the date stays fixed from the first successful
            // write.
            if (!installDate.exists()) {

                minimalDate = new Date();
                FileWriter fw = new FileWriter(installDate);
                fw.write(Long.toString(minimalDate.getTime()));
                fw.close();
            }
            else {
                minimalDate = new Date(
                    Long.parseLong(FileUtils.readAllText(installDate).trim()));
            }

        }
        catch (Throwable ignore) {

            try {
                PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                minimalDate = new Date(pi.firstInstallTime);
            }
            catch (Throwable e) {
                minimalDate = new Date();
            }
        }

        return minimalDate;
    }

    protected abstract String getFirstInstallDateFileName();

    /**
     * Returns six fixed system file paths for inclusion in debug reports.
     */
    public ArrayList<String> getRootedDeviceDebugReportFiles() {

        ArrayList<String> fileList = new ArrayList<String>();

        fileList.add("/etc/mixer_paths.xml");
        fileList.add("/etc/audio_policy.conf");
        fileList.add("/etc/tinyucm.conf");
        fileList.add("/etc/default_gain.xml");
        fileList.add("/system/usr/share/alsa.conf");
        fileList.add("/system/build.prop");

        return fileList;
    }

    /**
     * Creates the folder if absent on every call, ignoring the mkdir result.
     */
    public File getDefaultAppFolder() {
        File file = new File(Environment.getExternalStorageDirectory(), getDefaultFolderName());
        file.mkdir();

        return file;
    }

    public String getDefaultAppFolderPath() {
        return getDefaultAppFolder().getAbsolutePath();
    }

    public abstract String getDefaultFolderName();

    public abstract void applyRootIfRequired();

    public abstract ApplicationRootRequirement getRootRequirement();

    public abstract AppTypes getAppType();

    public abstract ArrayList<String> writeDebugReportFiles();

    public abstract ArrayList<AppFeature> getAppFeatures();

    public abstract void setFeaturesConstraints();

    public abstract boolean supportsCloudBackup();

    public abstract int getTrialPeriodInDays();

    public abstract LicenseDefinition[] getAllValidLicenseDefinitions();

    public abstract int getGoogleAnalyticsXmlResourceID();

    public abstract String getLicensePackageName();

    public abstract String getAppStoreUrl();
}
