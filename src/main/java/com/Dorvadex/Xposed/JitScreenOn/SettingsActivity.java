/*
 * Shows the settings screen and writes each change straight to the stored settings from
 * ModSettings.getNonExposedSettings, with no separate save step. The screen holds an app-enabled
 * switch, a checkbox for the one-time screen-on suggestion, and a screen-on timeout of 0 to 30
 * minutes picked in a seek-bar dialog, where 0 means unlimited. Each control is set from the
 * stored value before its listeners are attached, and the timeout row's summary is refreshed after
 * a new value is saved.
 */
package com.Dorvadex.Xposed.JitScreenOn;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;

public class SettingsActivity extends AppCompatActivity {
    private final Activity _context = this;
    private Toolbar _toolbar;

    private TextView _screenOnTimeoutSecondary;
    private LinearLayout _screenOnTimeoutLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fade runs only on first creation, not when the activity is recreated with saved
        // state, such as after rotation.
        if (savedInstanceState == null) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        setContentView(R.layout.activity_settings);

        _toolbar = (Toolbar) findViewById(R.id.app_bar);
        _toolbar.setTitle(getString(R.string.settings));
        setSupportActionBar(_toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Status bar colouring needs API 21; the flag lets the window draw the bar background so
        // the colour shows.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }

        final LinearLayout appEnabledLayout = (LinearLayout)this.findViewById(R.id.appEnabledLayout);
        final Switch appEnabled = (Switch)this.findViewById(R.id.appEnabled);

        // Set before the listeners below exist, so loading the stored value does not write it
        // back.
        appEnabled.setChecked(ModSettings.getNonExposedSettings(this).getIsAppEnabled());

        // Tapping the row flips the switch; setChecked also fires the change listener, so the same
        // value is saved twice.
        appEnabledLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean newValue = (!appEnabled.isChecked());

                appEnabled.setChecked(newValue);
                ModSettings.getNonExposedSettings(SettingsActivity.this).setIsAppEnabled(newValue);
            }
        });

        // A direct tap has already toggled the switch, so the setChecked call changes nothing, and
        // both this listener and the change listener save the value.
        appEnabled.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean newValue = appEnabled.isChecked();

                appEnabled.setChecked(appEnabled.isChecked());

                ModSettings.getNonExposedSettings(SettingsActivity.this).setIsAppEnabled(newValue);
            }
        });

        // Covers every checked change, whichever path caused it.
        appEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ModSettings.getNonExposedSettings(SettingsActivity.this).setIsAppEnabled(isChecked);
            }
        });

        _screenOnTimeoutSecondary = (TextView)this.findViewById(R.id.screenOnTimeoutValue);
        // Shows the stored timeout before the row becomes clickable.
        updateScreenOnTimeoutValue();
        _screenOnTimeoutLayout = (LinearLayout) this.findViewById(R.id.screenOnTimeoutLayout);
        _screenOnTimeoutLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onScreenOnTimeoutDialog();
            }
        });

        LinearLayout showNotificationLayout = (LinearLayout)this.findViewById(R.id.showNotificationLayout);
        final CheckBox showNotificationCheckbox = (CheckBox)this.findViewById(R.id.showNotification);
        // Only the row's click listener saves this setting; the checkbox itself has no listener
        // here.
        showNotificationCheckbox.setChecked(ModSettings.getNonExposedSettings(this).getIsOneTimeScreenOnSuggestionEnabled());
        showNotificationLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showNotificationCheckbox.setChecked(!showNotificationCheckbox.isChecked());
                ModSettings.getNonExposedSettings(SettingsActivity.this).setIsOneTimeScreenOnSuggestionEnabled(showNotificationCheckbox.isChecked());
            }
        });
    }

    private void onScreenOnTimeoutDialog() {
        // The row stays disabled while the dialog is open so repeated taps cannot stack dialogs;
        // OK, Cancel and the dismiss listener each enable it again.
        _screenOnTimeoutLayout.setEnabled(false);

        int minutes = ModSettings.getNonExposedSettings(SettingsActivity.this).getScreenOnTimeoutInMinutes();
        
        FrameLayout frameView = new FrameLayout(SettingsActivity.this);
        // With frameView as root, inflate attaches the layout to it and returns frameView, so view
        // is the wrapper and the lookups below search its children.
        View view = getLayoutInflater().inflate(R.layout.seekbar_dialog_view, frameView);

        TextView headerView = (TextView)view.findViewById(android.R.id.text1);
        headerView.setText(getString(R.string.screen_on_timeout_description));

        TextView commentsView = (TextView)view.findViewById(R.id.comments);
        commentsView.setVisibility(View.GONE);

        final TextView positionView = (TextView)view.findViewById(android.R.id.text2);
        // 0 is shown as unlimited, the same mapping used on each seek-bar move and in the row
        // summary.
        positionView.setText(minutes == 0 ? getString(R.string.unlimited_en) : getString(R.string.number_of_minutes, Integer.valueOf(minutes)));

        final SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekBar);
        // Progress is the timeout in minutes, 0 to 30, one step per minute; dragging to 15 shows
        // 15 minutes, and nothing is saved until OK.
        seekBar.setMax(30);
        seekBar.setProgress(minutes);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) { }

            public void onStartTrackingTouch(SeekBar seekBar) { }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                positionView.setText(progress == 0 ? getString(R.string.unlimited_en) : getString(R.string.number_of_minutes, Integer.valueOf(progress)));
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder
            .setTitle(getString(R.string.screen_on_timeout))
            .setView(view)
            .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Reads the seek bar as it is when OK is pressed; Cancel leaves the stored
                    // value unchanged.
                    ModSettings.getNonExposedSettings(SettingsActivity.this).setScreenOnTimeoutInMinutes(seekBar.getProgress());
                    updateScreenOnTimeoutValue();
                    dialog.dismiss();
                    _screenOnTimeoutLayout.setEnabled(true);
                }
            })
            .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    _screenOnTimeoutLayout.setEnabled(true);
                }
            });

        AlertDialog alert = builder.create();

        // Closing the dialog without a button, for example with Back, reaches neither button
        // handler, so this listener re-enables the row in that case.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _screenOnTimeoutLayout.setEnabled(true);
            }
        });

        alert.show();
    }

    /**
     * Reads the saved minutes rather than the seek bar, so it shows only confirmed values; 0 gives
     * the unlimited text, and 5 gives "5" followed by the minutes string.
     */
    private void updateScreenOnTimeoutValue() {
        long minutes = ModSettings.getNonExposedSettings(SettingsActivity.this).getScreenOnTimeoutInMinutes();

        if (minutes == 0) {
            _screenOnTimeoutSecondary.setText(getString(R.string.unlimited_en));
        }
        else {
            _screenOnTimeoutSecondary.setText(String.format("%d %s", minutes, getString(R.string.minutes_en)));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the fade to the transition away from this screen as well.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action; other items, including the toolbar's up
        // button, go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
