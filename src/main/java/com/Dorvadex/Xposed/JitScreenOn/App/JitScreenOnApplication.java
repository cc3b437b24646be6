/*
 * Configures the shared application base for this module: when the process starts it calls the
 * base setup and then records the first-install date, and every other override returns a fixed
 * value. Those values are a thirty-day trial, one feature that is free only during the trial, two
 * accepted license packages, no root requirement, no cloud backup and no extra debug report files.
 */
package com.Dorvadex.Xposed.JitScreenOn.App;

import com.Dorvadex.Shared.Licensing.AppFeature;
import com.Dorvadex.Shared.Licensing.AppTypes;
import com.Dorvadex.Shared.Licensing.FeatureAvailabilityTypes;
import com.Dorvadex.Shared.Licensing.LicenseDefinition;
import com.Dorvadex.Shared.DorvadexApplication;
import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;

import java.util.ArrayList;

public class JitScreenOnApplication extends DorvadexApplication {
    public static final String FULL_VERSION_FEATURE_NAME = "Full Version";

    @Override
    public void onCreate(){
        super.onCreate();

        // Set first install date if not already set.
        final ModSettings modSettings = ModSettings.getNonExposedSettings(this);
        // Runs after super.onCreate(), so the settings are read only once the base application's
        // own setup has finished.
        modSettings.setFirstInstallDateIfNotSet();
    }

    @Override
    public int getTrialPeriodInDays() {
        // Works together with the FreeForTrialPeriodOnly feature below, which is available only
        // within these 30 days.
        return 30;
    }

    @Override
    public int getGoogleAnalyticsXmlResourceID() {
        return 0;
    }

    @Override
    public String getDefaultFolderName() {
        return "JitScreenOn";
    }

    @Override
    public ArrayList<String> writeDebugReportFiles() {
        // No extra files are added to debug reports; an empty list is returned rather than null.
        return new ArrayList<>();
    }

    @Override
    public ApplicationRootRequirement getRootRequirement() {
        return ApplicationRootRequirement.None;
    }

    @Override
    public AppTypes getAppType() {
        return AppTypes.Trial;
    }

    @Override
    public ArrayList<AppFeature> getAppFeatures() {
        ArrayList<AppFeature> appFeatures = new ArrayList<>();
        // This is the only feature in the list; it is built with an empty second argument and
        // false as its last argument.
        appFeatures.add(new AppFeature(FULL_VERSION_FEATURE_NAME, "", FeatureAvailabilityTypes.FreeForTrialPeriodOnly, false));

        return appFeatures;
    }

    @Override
    public void setFeaturesConstraints() {

    }

    @Override
    public String getLicensePackageName() {
        return "com.Dorvadex.Xposed.JitScreenOn.License";
    }

    @Override
    public LicenseDefinition[] getAllValidLicenseDefinitions() {
        // Each definition pairs a license package with the app package it belongs to; this
        // module's own license and the license of a second module are both accepted.
        return new LicenseDefinition[]{
                new LicenseDefinition("com.Dorvadex.Xposed.JitScreenOn.License", "com.Dorvadex.Xposed.JitScreenOn"),
                new LicenseDefinition("com.Dorvadex.Xposed.XNotifications.License", "com.Dorvadex.Xposed.XNotifications")
        };
    }

    @Override
    public String getAppStoreUrl() {
        return "https://play.google.com/store/apps/details?id=com.Dorvadex.Xposed.JitScreenOn";
    }

    @Override
    public boolean supportsCloudBackup() {
        return false;
    }

    @Override
    public void applyRootIfRequired() {

    }

    @Override
    protected String getFirstInstallDateFileName() {
        return "jso1207.dat";
    }
}
