/*
 * Drives the settings and about screens under Robolectric and checks their effects. Each settings
 * change is made by clicking on the screen and is then read through
 * ModSettings.getXposedReadonlySettings, with no separate save step. The about checks click each
 * control and take the next started intent, so every click is paired with exactly one
 * getNextStartedActivity to keep the queue in step.
 */
package com.Dorvadex.Xposed.JitScreenOn;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, saved where the hook reads them, and the about screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest extends TestSupport {
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog openTimeoutDialog(SettingsActivity activity) {
        // Clicking the row opens the timeout dialog, which is then the shadow's latest
        // AlertDialog.
        activity.findViewById(R.id.screenOnTimeoutLayout).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the button posted, so dismissal and saving finish
        // before the asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void settingsAreSavedWhereTheHookReadsThem() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ModSettings hook = ModSettings.getXposedReadonlySettings();
        Switch appEnabled = (Switch) activity.findViewById(R.id.appEnabled);
        assertTrue(appEnabled.isChecked());
        // Clicking the surrounding row, not only the switch, toggles it.
        activity.findViewById(R.id.appEnabledLayout).performClick();
        assertFalse(appEnabled.isChecked());
        // The new value is readable through the hook's settings at once.
        assertFalse(hook.getIsAppEnabled());
        appEnabled.performClick();
        assertTrue(hook.getIsAppEnabled());

        assertEquals("Unlimited", text(activity, R.id.screenOnTimeoutValue));
        AlertDialog dialog = openTimeoutDialog(activity);
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        // The seek bar spans 0 to 30, and 0 is shown as "Unlimited", the starting value here.
        assertEquals(30, seekBar.getMax());
        assertEquals("Unlimited", ((TextView) dialog.findViewById(android.R.id.text2)).getText().toString());
        seekBar.setProgress(15);
        // The label follows the seek bar as it moves, before any button is pressed.
        assertEquals("15 minutes", ((TextView) dialog.findViewById(android.R.id.text2)).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(15, hook.getScreenOnTimeoutInMinutes());
        assertEquals("15 minutes", text(activity, R.id.screenOnTimeoutValue));
        dialog = openTimeoutDialog(activity);
        // While the dialog is open the row is disabled, so a second tap cannot open another
        // dialog.
        assertFalse("no second dialog meanwhile", activity.findViewById(R.id.screenOnTimeoutLayout).isEnabled());
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(0);
        // The negative button discards the 0: the stored timeout stays 15 and the row is enabled
        // again.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(15, hook.getScreenOnTimeoutInMinutes());
        assertTrue(activity.findViewById(R.id.screenOnTimeoutLayout).isEnabled());

        CheckBox suggestion = (CheckBox) activity.findViewById(R.id.showNotification);
        // The suggestion option starts checked, and a click on its row clears it in the hook's
        // settings too.
        assertTrue(suggestion.isChecked());
        activity.findViewById(R.id.showNotificationLayout).performClick();
        assertFalse(suggestion.isChecked());
        assertFalse(hook.getIsOneTimeScreenOnSuggestionEnabled());

        // up goes to the manifest's parent; the finish is the system's part, absent under Robolectric
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        // The parent intent names MainActivity, the target of the up action.
        assertEquals(MainActivity.class.getName(), activity.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionAndOpensFeedbackLinksAndDeveloperPage() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals("Version 2.1", text(activity, R.id.versionView));

        activity.findViewById(R.id.sendFeedbackButton).performClick();
        // Feedback starts a chooser that wraps the email intent, so the send intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Jit Screen On Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // Each link button starts a view intent whose data string carries the page address.
        activity.findViewById(R.id.followUsButton).performClick();
        assertEquals("http://forum.xda-developers.com/xposed/modules/mod-zoom-instagram-t3125739", shadow.getNextStartedActivity().getDataString());
        activity.findViewById(R.id.licensesButton).performClick();
        Intent licences = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, licences.getAction());
        assertEquals("https://developer-blog.example/licenses-information/", licences.getDataString());
        // All three views open the same developer page. Each click's intent is taken in turn, so a
        // click that starts nothing fails on a null.
        for (int id : new int[]{R.id.applicationNameView, R.id.appImage, R.id.developerView}) {
            activity.findViewById(id).performClick();
            assertEquals("https://play.google.com/store/apps/developer?id=Dorvadex", shadow.getNextStartedActivity().getDataString());
        }
    }
}
