/*
 * Exercises the app picker end to end under Robolectric. Packages are installed with labels and
 * some are pre-selected. The picker is then opened from the main screen's Add menu item or started
 * directly with an intent carrying EXTRA_PACKAGE_NAMES_LIST. Every picker start waits until the
 * loading layout is gone, because the list fills in the background. Rows are compared as ordered
 * label lists, where a leading asterisk marks a checked row and the test app's own "Jit Screen On"
 * row divides checked from unchecked. An OK result carries ApplicationInfo objects that the main
 * screen receives back through the recorded request.
 */
package com.Dorvadex.Xposed.JitScreenOn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.Dorvadex.Xposed.JitScreenOn.MainScreenTest.row;
import static com.Dorvadex.Xposed.JitScreenOn.MainScreenTest.rows;
import static com.Dorvadex.Xposed.JitScreenOn.MainScreenTest.select;
import static com.Dorvadex.Xposed.JitScreenOn.MainScreenTest.selected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app picker: installed apps load in the background, the selected ones first and
 * checked, the search, OK and Cancel, and the main list's merge of the choice.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest extends TestSupport {
    /**
     * Both fields are set by openPicker and reused to deliver the picker's result back to that
     * same main activity and request.
     */
    private MainActivity _main;
    private ShadowActivity.IntentForResult _request;

    /** Opens the picker as the main screen's Add does. */
    private AppsActivity openPicker() throws Exception {
        _main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(_main).clickMenuItem(R.id.action_add);
        // The picker is started with the intent the main screen itself issued, so it sees the same
        // extras a real Add sends.
        _request = shadowOf(_main).getNextStartedActivityForResult();
        return startPicker(_request.intent);
    }

    private static AppsActivity startPicker(Intent intent) throws Exception {
        final AppsActivity activity = Robolectric.buildActivity(AppsActivity.class, intent).setup().get();
        // Polls until loadingLayout is GONE; without this wait, rows would be read before the
        // background load fills the list.
        MainScreenTest.waitForUi(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.loadingLayout).getVisibility() == View.GONE;
            }
        });
        return activity;
    }

    private static int highlightStart(View row, int textId) {
        Spanned text = (Spanned) ((TextView) row.findViewById(textId)).getText();
        // Takes the first TextAppearanceSpan on the row text and returns where it starts, which is
        // the index of the search match. For example, query "R" on "Bravo" gives 1.
        return text.getSpanStart(text.getSpans(0, text.length(), TextAppearanceSpan.class)[0]);
    }

    @Test
    public void okReturnsChoiceThatMainListMergesAndSaves() throws Exception {
        installPackage("com.example.a", "Alpha");
        installPackage("com.example.b", "Bravo");
        installPackage("com.example.c", "Charlie");
        select("com.example.a", "com.example.b");
        AppsActivity picker = openPicker();
        // Before any click, the selected apps come first and checked, then the unchecked rest.
        assertEquals(Arrays.asList("*Alpha", "*Bravo", "Jit Screen On", "Charlie"), rows(picker));

        row(picker, "Alpha").performClick();
        row(picker, "Charlie").performClick();
        // Clicks toggle rows. Alpha loses its check and moves below the divider row, and Charlie
        // gains one and joins Bravo above it.
        assertEquals(Arrays.asList("*Bravo", "*Charlie", "Jit Screen On", "Alpha"), rows(picker));
        picker.findViewById(R.id.okButton).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        List<String> chosen = new ArrayList<>();
        for (ApplicationInfo app : result.<ApplicationInfo>getParcelableArrayListExtra("EXTRA_APPS_INFO_LIST")) {
            chosen.add(app.packageName);
        }
        // Only checked apps are returned, in the order the picker shows them.
        assertEquals(Arrays.asList("com.example.b", "com.example.c"), chosen);

        // Feeding the result back to the same request makes the main screen merge it. Alpha,
        // unchecked in the picker, leaves the main list and the saved selection.
        shadowOf(_main).receiveResult(_request.intent, Activity.RESULT_OK, result);
        assertEquals(Arrays.asList("Bravo", "Charlie"), rows(_main));
        assertEquals(Arrays.asList("com.example.b", "com.example.c"), selected());

        // a later choice of fewer apps shortens the list
        result.putParcelableArrayListExtra("EXTRA_APPS_INFO_LIST", new ArrayList<>(Arrays.asList(_main.getPackageManager().getApplicationInfo("com.example.c", 0))));
        // Reusing the result with only Charlie shows that the merge drops entries missing from a
        // newer choice, not just adds new ones.
        shadowOf(_main).receiveResult(_request.intent, Activity.RESULT_OK, result);
        assertEquals(Arrays.asList("Charlie"), rows(_main));
    }

    @Test
    public void cancelOrMissingChoiceLeavesMainListAsItWas() throws Exception {
        installPackage("com.example.a", "Alpha");
        installPackage("com.example.b", "Bravo");
        select("com.example.a");
        AppsActivity picker = openPicker();
        row(picker, "Bravo").performClick();
        picker.findViewById(R.id.cancelButton).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        // Both a cancel and an OK whose intent lacks EXTRA_APPS_INFO_LIST are delivered, and
        // neither may change the main list or the saved selection.
        shadowOf(_main).receiveResult(_request.intent, Activity.RESULT_CANCELED, shadowOf(picker).getResultIntent());
        shadowOf(_main).receiveResult(_request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("Alpha"), rows(_main));
        assertEquals(Arrays.asList("com.example.a"), selected());
    }

    @Test
    public void landscapeIsLockedWhileLoadingAndRecreationThenLoadsAgain() throws Exception {
        installPackage("com.example.a", "Alpha");
        // Switches the configuration to landscape before the picker starts.
        RuntimeEnvironment.setQualifiers("+land");
        PausedExecutorService background = new PausedExecutorService();
        // Background work goes to a paused executor, so the load cannot finish and the picker
        // stays in its loading state for the orientation check.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent intent = new Intent();
        intent.putStringArrayListExtra("EXTRA_PACKAGE_NAMES_LIST", new ArrayList<>(Arrays.asList("com.example.a")));
        ActivityController<AppsActivity> picker = Robolectric.buildActivity(AppsActivity.class, intent).setup();
        // While loading, the picker pins its requested orientation to the current one, landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, picker.get().getRequestedOrientation());

        // Recreating mid-load and then running the queued tasks checks that the new instance still
        // ends up with a filled list.
        picker.recreate();
        background.runAll();
        assertEquals(Arrays.asList("*Alpha", "Jit Screen On"), rows(picker.get()));
    }

    @Test
    public void selectedComeFirstInInstalledOrderAndSearchFiltersAndHighlights() throws Exception {
        installPackage("com.example.c", "Charlie");
        installPackage("com.example.a", "Alpha");
        installPackage("com.example.d", "Delta");
        installPackage("com.example.b", "Bravo");
        Intent intent = new Intent();
        intent.putStringArrayListExtra("EXTRA_PACKAGE_NAMES_LIST", new ArrayList<>(Arrays.asList("com.example.b", "com.example.d")));
        // an icon that is no bitmap, as adaptive and vector icons are
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.example.d", new ColorDrawable(Color.BLUE));
        final AppsActivity picker = startPicker(intent);
        // Both groups follow install order (Charlie, Alpha, Delta, Bravo), not the order of the
        // extra. So Delta precedes Bravo above the divider, and Charlie precedes Alpha below it.
        assertEquals(Arrays.asList("*Delta", "*Bravo", "Jit Screen On", "Charlie", "Alpha"), rows(picker));
        MainScreenTest.waitForUi(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ColorDrawable icon must end up shown as a BitmapDrawable. The wait is needed
                // because icons arrive after the rows.
                return ((ImageView) row(picker, "Delta").findViewById(android.R.id.icon)).getDrawable() instanceof BitmapDrawable;
            }
        });

        SearchView search = (SearchView) ((Toolbar) picker.findViewById(R.id.app_bar)).getMenu().findItem(R.id.menu_search).getActionView();
        // Matching ignores case: "R" keeps Bravo and Charlie by label and the test app's row, and
        // drops Alpha and Delta.
        search.setQuery("R", false);
        assertEquals(Arrays.asList("*Bravo", "Jit Screen On", "Charlie"), rows(picker));
        assertEquals(1, highlightStart(row(picker, "Bravo"), android.R.id.text1));
        // "EXAMPLE.C" matches only the package name in text2, "com.example.c". Its highlight
        // starts at 4, just after "com.".
        search.setQuery("EXAMPLE.C", false);
        assertEquals(Arrays.asList("Charlie"), rows(picker));
        assertEquals(4, highlightStart(row(picker, "Charlie"), android.R.id.text2));
        row(picker, "Charlie").performClick();
        // Clearing the query shows every row again. Charlie, checked while filtered, joins the
        // checked group at its install position, first.
        search.setQuery("", false);
        assertEquals(Arrays.asList("*Charlie", "*Delta", "*Bravo", "Jit Screen On", "Alpha"), rows(picker));
    }
}
