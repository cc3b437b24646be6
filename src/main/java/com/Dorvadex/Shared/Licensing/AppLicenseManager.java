package com.Dorvadex.Shared.Licensing;

import android.content.Context;

import com.Dorvadex.Shared.DorvadexApplication;
import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.Utils.Utils;
import com.dorvadex.infra.licensing.Client.LicensingClient;

import java.util.ArrayList;

/**
 * Checks the licenses that the application accepts and keeps its features' availability.
 */
public class AppLicenseManager {
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static AppLicenseManager _instance = null;

    private ClassLogger _logger = new ClassLogger(AppLicenseManager.class, "Licensing");
    /**
     * Null until a check passes or getFeature first runs. A check replaces it only after every
     * feature's purchase flag has been set.
     */
    private ArrayList<AppFeature> _features;

    public static synchronized AppLicenseManager getInstance() {
        if (_instance == null) {
            _instance = new AppLicenseManager();
        }
        return _instance;
    }

    /**
     * Checks the license and ends in exactly one listener call. A license counts as present when
     * its license package is installed; its provider then lists the licensed features, or its
     * LICENSE_VALIDATION_FAIL_PREFIX rows when the check failed.
     *
     * @param runInBackground true runs the check on a new thread, since asking the license
     *                        provider can take a while; the listener is then called on that
     *                        thread (callers post UI work back themselves). false runs it on the
     *                        calling thread.
     */
    public void init(final Context context, final IAppLicenseManagerInitListener listener, boolean runInBackground) {
        Runnable check = new Runnable() {
            @Override
            public void run() {
                checkLicense(context, listener);
            }
        };

        if (runInBackground) {
            new Thread(check).start();
        } else {
            check.run();
        }
    }

    private void checkLicense(Context context, IAppLicenseManagerInitListener listener) {
        ArrayList<String> licensedFeatures = new ArrayList<>();
        boolean licenseFound = false;
        boolean licenseNotValid = false;

        try {
            DorvadexApplication application = DorvadexApplication.getCurrent();
            ArrayList<AppFeature> features = application.getAppFeatures();

            // Every installed license is asked and their features are merged, so one failing
            // license does not cancel another's features.
            for (LicenseDefinition definition : application.getAllValidLicenseDefinitions()) {
                if (!Utils.isPackageInstalled(context, definition.getLicensePackage())) {
                    continue;
                }

                licenseFound = true;
                ArrayList<String> answer = LicensingClient.queryLicensedFeatures(context, definition.getContentResolverUriPackage());
                // A failed answer adds none of its rows, even if it also lists features.
                if (answer.contains(LicensingClient.LICENSE_VALIDATION_FAIL_PREFIX)) {
                    _logger.w("License of " + definition.getLicensePackage() + " not valid: " + answer);
                    licenseNotValid = true;
                } else {
                    licensedFeatures.addAll(answer);
                }
            }

            for (AppFeature feature : features) {
                // Sets every feature, so a feature missing from this answer goes back to not
                // purchased.
                feature.setPurchased(licensedFeatures.contains(feature.getName()));
            }
            _features = features;
        } catch (Throwable t) {
            _logger.e("Error checking the license", t);
            listener.onError();
            return;
        }

        // The order decides the single outcome. Any licensed feature means success even when
        // another license failed. "Not valid" is reported only when no license gave any features.
        if (!licenseFound) {
            listener.onLicenseNotFound();
        } else if (!licensedFeatures.isEmpty()) {
            listener.onSuccess();
        } else if (licenseNotValid) {
            listener.onLicenseNotValid();
        } else {
            listener.onFeaturesNotFound();
        }
    }

    /**
     * The application's feature of that name, whatever the last check's outcome; null when the
     * application has no such feature.
     */
    public AppFeature getFeature(String name) {
        // Before any check, the application's list is used as it is, with no purchase applied by
        // this manager.
        if (_features == null) {
            _features = DorvadexApplication.getCurrent().getAppFeatures();
        }

        for (AppFeature feature : _features) {
            // Exact, case-sensitive match; the first feature of that name wins.
            if (feature.getName().equals(name)) {
                return feature;
            }
        }
        return null;
    }
}
