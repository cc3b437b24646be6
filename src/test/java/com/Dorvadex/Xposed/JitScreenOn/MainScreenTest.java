/*
 * Drives MainActivity under Robolectric. Tests seed the selected apps through ModSettings, fake
 * installed packages and icons, and set the install time through a file on external storage. Some
 * also register a licence content provider. Icon loading and the licence check finish on other
 * threads, so waitForUi idles the main looper in a polling loop until the expected views appear.
 * Helpers read list rows by label, find views by type and read the selection through the hook's
 * reader. Tests cover the list, the trial button, the licence dialogs, selection with its action
 * mode, and the options menu.
 */
package com.Dorvadex.Xposed.JitScreenOn;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Dorvadex.Shared.SparseBooleanArrayParcelable;
import com.Dorvadex.Xposed.JitScreenOn.Adapters.MainAdapter;
import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;
import com.Dorvadex.Xposed.JitScreenOn.Data.ScreenOnApp;
import com.Dorvadex.Xposed.JitScreenOn.Fragments.MainFragment;
import com.android.internal.widget.ActionBarContextView;
import com.dorvadex.infra.licensing.Service.LicenceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: the selected apps, the trial button and the licence check on
 * resume, the selection and its action mode, the options menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestSupport {
    /**
     * Store page prefix; appending a package name gives the address the buttons and menu items are
     * expected to open.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private Application _app;
    private ModSettings _settings;

    /** What a licence app serves: its provider answers for this app's package. */
    public static class LicenceApp extends LicenceProvider {
        protected byte[] getSalt() {
            return new byte[20];
        }

        /**
         * Grants the full-version feature for whatever package is asked about.
         */
        protected String[] getLicensedFeatures(String packageName) {
            return new String[]{"Full Version"};
        }

        protected String getPublicLicenseKey() {
            return "";
        }

        /**
         * Lists only this app's package as licensed.
         */
        protected String[] getLicensedPackagesNames() {
            return new String[]{"com.Dorvadex.Xposed.JitScreenOn"};
        }
    }

    @Before
    public void setUp() {
        _app = RuntimeEnvironment.getApplication();
        _settings = ModSettings.getNonExposedSettings(_app);
    }

    /**
     * Static so that other tests can seed the selection; it writes through the Robolectric
     * application's non-exposed settings.
     */
    static void select(String... packageNames) {
        ArrayList<ScreenOnApp> apps = new ArrayList<>();
        for (String packageName : packageNames) {
            apps.add(new ScreenOnApp(packageName));
        }
        ModSettings.getNonExposedSettings(RuntimeEnvironment.getApplication()).setSelectedScreenOnApps(apps);
    }

    static List<String> selected() {
        List<String> names = new ArrayList<>();
        // Reads through the hook's reader, so a test sees the selection the hook would see.
        for (ScreenOnApp app : ModSettings.getXposedReadonlySettings().getSelectedScreenOnApps()) {
            names.add(app.getPackageName());
        }
        return names;
    }

    /** The labels of the rows the list shows, a checked row's marked with "*". */
    static List<String> rows(android.app.Activity activity) {
        // Idles first so pending adapter updates are laid out. Only rows laid out as children are
        // counted.
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.recycler_view);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) list.getChildAt(i).findViewById(android.R.id.checkbox);
            // A row without a checkbox counts as unchecked.
            labels.add((checkBox != null && checkBox.isChecked() ? "*" : "")
                    + ((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText());
        }
        return labels;
    }

    /** The row of that label, checked or not. */
    static View row(android.app.Activity activity, String label) {
        List<String> rows = rows(activity);
        // Tries the plain label first, then the checked form. If neither is present the index is
        // -1, and ViewGroup.getChildAt returns null for it.
        int index = rows.contains(label) ? rows.indexOf(label) : rows.indexOf("*" + label);
        return ((ListView) activity.findViewById(R.id.recycler_view)).getChildAt(index);
    }

    /** Idles the UI thread until the work of other threads shows. */
    static void waitForUi(final Callable<Boolean> condition) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Idling inside the condition lets results posted by other threads run before each
                // check.
                shadowOf(getMainLooper()).idle();
                return condition.call();
            }
        });
    }

    /** Runs a dialog button's click, then lets the 500 ms before its worker thread pass. */
    static void passProgressDelay() {
        shadowOf(getMainLooper()).idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void installedDaysAgo(double days) throws Exception {
        // The file holds the install time as epoch milliseconds in text. For 10.4 days it stores
        // now minus 898,560,000 ms.
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/jso1207.dat");
        file.getParentFile().mkdirs();
        // A fractional number of days is multiplied before it is cut to long, so partial days are
        // kept.
        Files.write(file.toPath(), Long.toString(System.currentTimeMillis() - (long) (days * 86400000L)).getBytes());
    }

    private void installLicenceApp() {
        installPackage("com.Dorvadex.Xposed.JitScreenOn.License", "Jit Screen On License");
        ProviderInfo info = new ProviderInfo();
        // The provider is registered under an authority equal to this app's package name.
        info.authority = "com.Dorvadex.Xposed.JitScreenOn";
        Robolectric.buildContentProvider(LicenceApp.class).create(info);
    }

    private static MainActivity startMain() {
        // setup runs create, start, postCreate, resume and visible, so the check on resume has
        // begun when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static TextView trialButton(MainActivity activity) {
        return (TextView) activity.findViewById(R.id.getFullVersionButton);
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View view, Class<T> type) {
        // Searches depth-first, the view itself before its children, and returns the first match
        // or null.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsSelectedAppsByNameAndTrialDaysLeft() throws Exception {
        installPackage("com.example.b", "Bravo");
        installPackage("com.example.a", "Alpha");
        select("com.example.b", "com.example.a");
        final Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(_app.getPackageManager()).setApplicationIcon("com.example.a", new BitmapDrawable(_app.getResources(), icon));
        // an icon that is no bitmap, as adaptive and vector icons are
        shadowOf(_app.getPackageManager()).setApplicationIcon("com.example.b", new ColorDrawable(Color.BLUE));
        // After 10.4 days, the button is expected to read 20 days left.
        installedDaysAgo(10.4);
        final MainActivity activity = startMain();
        // icons load in the background; the check schedules the next one just before it answers the UI
        waitForUi(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object shown = ((ImageView) row(activity, "Alpha").findViewById(android.R.id.icon)).getDrawable();
                // Alpha's row must show the very bitmap object that was set. The alarm only has to
                // exist, which shows the check has finished.
                return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() == icon
                        && ((ImageView) row(activity, "Bravo").findViewById(android.R.id.icon)).getDrawable() instanceof BitmapDrawable
                        && shadowOf((AlarmManager) _app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() != null;
            }
        });
        shadowOf(getMainLooper()).idle();
        // No licence app is installed, so the stored result is 0.
        assertEquals(0, _settings.getLastLVResult());
        assertEquals(Arrays.asList("Alpha", "Bravo"), rows(activity));
        assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());
        assertTrue(trialButton(activity).getText().toString().startsWith("Trial will end in 20 days"));
        trialButton(activity).performClick();
        // The trial button opens the store page of the licence app's package.
        assertEquals(STORE + "com.Dorvadex.Xposed.JitScreenOn.License", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void refusedLicenceShowsDialogWhoseOkSendsDebugReport() throws Exception {
        installLicenceApp();
        MainActivity activity = startMain();
        waitForUi(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // Even with the provider installed, this check stores result 2 and shows the dialog.
        assertEquals(2, _settings.getLastLVResult());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.text1)).getText().toString().contains("verification failed"));
        // Ticking the dialog's checkbox stores the dismissal at once, before OK is pressed.
        dialog.findViewById(R.id.checkBox).performClick();
        assertTrue(_settings.getIsLicenseVerificationFailedDialogDismissed());

        // OK leads to a started ACTION_SEND intent to the support address with a zip attached,
        // which appears only after the delay and the worker thread.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        passProgressDelay();
        final ShadowActivity shadow = shadowOf(activity);
        waitForUi(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadow.peekNextStartedActivity() != null;
            }
        });
        Intent email = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(email.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".zip"));
    }

    @Test
    public void licenceWithFullVersionHidesTrialButtonAfterTrial() throws Exception {
        installedDaysAgo(40);
        // offline, with no refusal cached, the licence provider serves its features
        shadowOf((ConnectivityManager) _app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        installLicenceApp();
        final MainActivity activity = startMain();
        waitForUi(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return trialButton(activity).getVisibility() == View.GONE;
            }
        });
        // Result 1 is stored and the trial button hidden, although the install was 40 days ago.
        assertEquals(1, _settings.getLastLVResult());
    }

    @Test
    public void afterThirtyDaysShowsTrialExpiredAndNoDialogOnceDismissedForGood() throws Exception {
        // The dismissal stored in advance means the refused check shows no dialog.
        _settings.setLicenseVerificationFailedDialogDismissed(true);
        installedDaysAgo(31);
        installLicenceApp();
        final MainActivity activity = startMain();
        // the answer shows the expiry first, then decides on the dialog
        waitForUi(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return trialButton(activity).getText().toString().startsWith("Trial Expired");
            }
        });
        assertEquals(2, _settings.getLastLVResult());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Nothing is selected, so the empty-list text is visible.
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void longPressSelectsAndActionModeSelectsAllOrRemovesAfterConfirmation() throws Exception {
        installPackage("com.example.a", "Alpha");
        installPackage("com.example.b", "Bravo");
        installPackage("com.example.c", "Charlie");
        select("com.example.a", "com.example.b", "com.example.c");
        MainActivity activity = startMain();
        // Outside the action mode this click selects nothing, so the count below is only the
        // long-pressed row.
        row(activity, "Bravo").performClick();
        row(activity, "Alpha").performLongClick();
        ActionBarContextView actionMode = find(activity.getWindow().getDecorView(), ActionBarContextView.class);
        assertEquals("a tap selects only in the action mode", "1", actionMode.getTitle().toString());
        Menu menu = find(actionMode, ActionMenuView.class).getMenu();
        // Select all on three rows makes the count 3. The second call clears the selection, and an
        // empty selection ends the mode.
        menu.performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("3", actionMode.getTitle().toString());
        menu.performIdentifierAction(R.id.action_select_all, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue("no selection ends the mode", actionMode.getVisibility() != View.VISIBLE);

        row(activity, "Alpha").performLongClick();
        row(activity, "Charlie").performClick();
        assertEquals("2", actionMode.getTitle().toString());
        // Remove asks for confirmation first. OK then removes Alpha and Charlie in a worker, which
        // leaves only Bravo.
        find(actionMode, ActionMenuView.class).getMenu().performIdentifierAction(R.id.action_remove, 0);
        AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(_app.getString(R.string.remove_selected_apps), ((TextView) confirmation.findViewById(android.R.id.text1)).getText().toString());
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        passProgressDelay();
        waitForUi(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return selected().size() == 1;
            }
        });
        assertEquals(Arrays.asList("com.example.b"), selected());
        assertEquals(Arrays.asList("Bravo"), rows(activity));
        assertTrue(actionMode.getVisibility() != View.VISIBLE);

        // a removed row takes its selection along; the selections below it move up with their rows
        MainFragment fragment = (MainFragment) activity.getFragmentManager().findFragmentById(R.id.main_fragment);
        // Checked on the adapter directly with positions 0 and 2 selected among three items.
        // Removing 0 drops its selection and shifts 2 to 1.
        MainAdapter adapter = new MainAdapter(fragment, new ArrayList<>(Arrays.asList(new ScreenOnApp("a"), new ScreenOnApp("b"), new ScreenOnApp("c"))), new SparseBooleanArrayParcelable());
        adapter.toggleSelection(0);
        adapter.toggleSelection(2);
        adapter.remove(0);
        assertEquals(Arrays.asList(1), adapter.getSelectedItems());
    }

    @Test
    public void menuOpensPickerScreensAndLinks() {
        installPackage("com.example.a", "Alpha");
        select("com.example.a");
        MainActivity activity = startMain();
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.action_add);
        // The add item opens AppsActivity for a result and passes the packages already selected.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AppsActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(Arrays.asList("com.example.a"), picker.getStringArrayListExtra("EXTRA_PACKAGE_NAMES_LIST"));
        shadow.clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_about);
        assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.clickMenuItem(R.id.action_share);
        // Share goes through a chooser; the wrapped intent carries text ending with this app's
        // store address.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE + "com.Dorvadex.Xposed.JitScreenOn"));
        shadow.clickMenuItem(R.id.action_rate_us);
        assertEquals(STORE + "com.Dorvadex.Xposed.JitScreenOn", shadow.getNextStartedActivity().getDataString());
        shadow.clickMenuItem(R.id.action_more_from_developer);
        assertEquals("https://play.google.com/store/apps/developer?id=Dorvadex", shadow.getNextStartedActivity().getDataString());
    }
}
