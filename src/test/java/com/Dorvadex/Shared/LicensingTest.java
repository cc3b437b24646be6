/*
 * Tests a licence content provider, the client that queries it and the licence manager built on
 * both. setUp registers LicenceAppProvider under the app's authority, and its licensed features
 * sit in a static field that tests change and setUp resets. Network access is switched by
 * replacing the active network info on the connectivity shadow, which lets the tests compare the
 * answer the provider gives online with the one it serves offline. check runs the manager's init
 * and returns the one listener outcome it produced.
 */
package com.Dorvadex.Shared;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.Dorvadex.Shared.Licensing.AppLicenseManager;
import com.Dorvadex.Shared.Licensing.FeatureAvailabilityDetails;
import com.Dorvadex.Shared.Licensing.IAppLicenseManagerInitListener;
import com.Dorvadex.Xposed.JitScreenOn.TestSupport;
import com.dorvadex.infra.licensing.Client.LicensingClient;
import com.dorvadex.infra.licensing.Service.LicenceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Licence provider of a licence app, its client and the licence manager's outcomes. */
@RunWith(RobolectricTestRunner.class)
public class LicensingTest extends TestSupport {
    /**
     * Used both as the provider authority and as the only licensed package name the provider
     * returns.
     */
    private static final String AUTHORITY = "com.Dorvadex.Xposed.JitScreenOn";
    private static final String FULL = "Full Version";
    private Application _app;
    private ConnectivityManager _connectivity;
    private NetworkInfo _network;

    /** A licence app's provider, as the licence app subclasses it. */
    public static class LicenceAppProvider extends LicenceProvider {
        /**
         * Static because Robolectric creates the provider instance; a test sets it to an empty
         * array to model a licence app that lists no features.
         */
        static String[] _features = {FULL};

        @Override protected byte[] getSalt() { return new byte[]{1, 2, 3}; }
        @Override protected String[] getLicensedFeatures(String packageName) { return _features; }
        @Override protected String getPublicLicenseKey() { return "KEY"; }
        @Override protected String[] getLicensedPackagesNames() { return new String[]{AUTHORITY}; }
    }

    @Before
    public void setUp() {
        _app = RuntimeEnvironment.getApplication();
        LicenceAppProvider._features = new String[]{FULL};
        Robolectric.setupContentProvider(LicenceAppProvider.class, AUTHORITY);
        _connectivity = (ConnectivityManager) _app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network that was active at the start is saved so that setOnline(true) can put the
        // same one back after going offline.
        _network = _connectivity.getActiveNetworkInfo();
    }

    private void setOnline(boolean online) {
        shadowOf(_connectivity).setActiveNetworkInfo(online ? _network : null);
    }

    private List<String> query() {
        return LicensingClient.queryLicensedFeatures(_app, AUTHORITY);
    }

    /** Runs the licence check and returns the listener call it ended in. */
    private String check() {
        final List<String> calls = new ArrayList<>();
        AppLicenseManager.getInstance().init(_app, new IAppLicenseManagerInitListener() {
            @Override public void onSuccess() { calls.add("success"); }
            @Override public void onLicenseNotValid() { calls.add("notValid"); }
            @Override public void onLicenseNotFound() { calls.add("notFound"); }
            @Override public void onError() { calls.add("error"); }
            @Override public void onFeaturesNotFound() { calls.add("noFeatures"); }
        }, false);
        // Exactly one listener call is expected per init; the message lists every call made,
        // whether there were several or none.
        assertEquals(calls.toString(), 1, calls.size());
        return calls.get(0);
    }

    private static FeatureAvailabilityDetails fullVersion() {
        return AppLicenseManager.getInstance().getFeature(FULL).getFeatureAvailabilityDetails();
    }

    @Test
    public void clientGetsFailRowsWhenLicenceServerRefuses() {
        // With the network up, the provider returns fail rows instead of features: the fail prefix
        // first, then three fields ending in 561.
        assertEquals(Arrays.asList(LicensingClient.LICENSE_VALIDATION_FAIL_PREFIX, "Invalid", "DontAllow", "561"), query());
    }

    @Test
    public void offlineProviderServesFeaturesUntilRefusalIsCached() {
        // Offline with nothing cached, the provider serves the features. One online query then
        // fetches the refusal, and the next offline query repeats it, with -1 as the last field
        // instead of the online value.
        setOnline(false);
        assertEquals(Arrays.asList(FULL), query());
        setOnline(true);
        query();
        setOnline(false);
        assertEquals(Arrays.asList(LicensingClient.LICENSE_VALIDATION_FAIL_PREFIX, "Invalid", "DontAllow", "-1"), query());
    }

    @Test
    public void licenceManagerOutcomes() {
        // No licence package is installed yet, so the manager reports notFound and the feature
        // stays in trial.
        assertEquals("notFound", check());
        assertEquals(FeatureAvailabilityDetails.InTrialPeriod, fullVersion());

        // Once the licence package is installed and the network is down, the provider serves its
        // features, init succeeds and the feature counts as purchased.
        installPackage("com.Dorvadex.Xposed.JitScreenOn.License", "Jit Screen On License");
        setOnline(false);
        assertEquals("success", check());
        assertEquals(FeatureAvailabilityDetails.FeaturePurchased, fullVersion());

        // An empty feature list gives noFeatures and drops the feature back to trial.
        LicenceAppProvider._features = new String[0];
        assertEquals("noFeatures", check());
        assertEquals(FeatureAvailabilityDetails.InTrialPeriod, fullVersion());

        // Going online turns the same setup into notValid, through the server's refusal.
        setOnline(true);
        assertEquals("notValid", check());
    }

    @Test
    public void trialLastsThirtyDaysFromFirstInstall() throws Exception {
        // day is a long, so 31 * day, about 2.68e9 ms, does not overflow int.
        long day = 24 * 3600 * 1000L;
        // Thirty days back is still inside the trial and thirty-one days back is past it, so the
        // limit falls between the two.
        storeInstallDate(System.currentTimeMillis() - 30 * day);
        assertEquals(FeatureAvailabilityDetails.InTrialPeriod, fullVersion());
        storeInstallDate(System.currentTimeMillis() - 31 * day);
        assertEquals(FeatureAvailabilityDetails.TrialExpired, fullVersion());
    }

    /** Stores a first install date where the app keeps it, as an earlier install would have. */
    private static void storeInstallDate(long date) throws Exception {
        // Writes the millisecond date as decimal text into a file under external storage, where
        // the trial check reads it.
        FileWriter writer = new FileWriter(Environment.getExternalStorageDirectory() + "/Android/data/jso1207.dat");
        writer.write(Long.toString(date));
        writer.close();
    }
}
