/*
 * Shows the user's chosen apps, loaded from ModSettings and sorted by label, and lets the user add
 * apps through AppsActivity and remove them through a multi-select action mode, besides opening
 * the settings, about, share, rating and developer pages. On each resume it runs the license check
 * and turns the result into the state of the full-version button and, on failure, a warning
 * dialog. _items and _sparseBooleanArray are shared with MainAdapter: the fragment changes them on
 * the UI thread and then tells the adapter. Each add or removal is written back to ModSettings.
 * onViewCreated must run first, since it sets the activity, package manager, views and adapter
 * that the other methods use.
 */
package com.Dorvadex.Xposed.JitScreenOn.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.Dorvadex.Shared.Licensing.AppFeature;
import com.Dorvadex.Shared.Licensing.AppLicenseManager;
import com.Dorvadex.Shared.Licensing.FeatureAvailabilityDetails;
import com.Dorvadex.Shared.Licensing.IAppLicenseManagerInitListener;
import com.Dorvadex.Shared.Listeners.ClickListener;
import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.Log.DBLogger;
import com.Dorvadex.Shared.SparseBooleanArrayParcelable;
import com.Dorvadex.Shared.Utils.DateUtils;
import com.Dorvadex.Shared.Utils.Utils;
import com.Dorvadex.Xposed.JitScreenOn.AboutActivity;
import com.Dorvadex.Xposed.JitScreenOn.Adapters.MainAdapter;
import com.Dorvadex.Xposed.JitScreenOn.App.JitScreenOnApplication;
import com.Dorvadex.Xposed.JitScreenOn.AppsActivity;
import com.Dorvadex.Xposed.JitScreenOn.Common.AppUtils;
import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;
import com.Dorvadex.Xposed.JitScreenOn.Data.ScreenOnApp;
import com.Dorvadex.Xposed.JitScreenOn.DividerItemDecoration;
import com.Dorvadex.Xposed.JitScreenOn.R;
import com.Dorvadex.Xposed.JitScreenOn.Service.LogProxy;
import com.Dorvadex.Xposed.JitScreenOn.Service.PeriodicLVReceiver;
import com.Dorvadex.Xposed.JitScreenOn.SettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Passed to MainAdapter as its ClickListener and to startSupportActionMode as the callback of the
 * row-selection mode.
 */
public class MainFragment extends Fragment implements ClickListener, ActionMode.Callback {

    /**
     * Request code for AppsActivity; onActivityResult merges the picked apps only for this code
     * together with RESULT_OK.
     */
    public static final int APPS_SELECTION = 1;
    /**
     * Static, so it outlives a single fragment instance in the process, such as one rebuilt after
     * rotation; while it is true, showLicenseVerificationFailedDialog opens no second dialog.
     */
    private static boolean _isLicenseVerificationDialogDisplayed;
    /**
     * Set by either dialog button; while it is set, the dismiss listener leaves
     * _isLicenseVerificationDialogDisplayed as it is.
     */
    private static boolean _sendingDebugReport;
    private static boolean OrientationChanged;
    /**
     * Rows of the list, sorted by app name; MainAdapter is given this same list object, so edits
     * made here show once the adapter is notified.
     */
    private ArrayList<ScreenOnApp> _items = new ArrayList<>();
    private TextView _emptyView;
    private Button _getFullVersionButton;
    private AppCompatActivity _activity;
    /**
     * Selected positions, shared with MainAdapter; removeSelectedApps clears it directly rather
     * than through the adapter.
     */
    private SparseBooleanArrayParcelable _sparseBooleanArray;
    private MainAdapter _adapter;
    private RecyclerView _recyclerView;
    private RecyclerView.LayoutManager _layoutManager;
    private Vibrator _vibrator;
    /**
     * Non-null only while the selection mode is shown; onDestroyActionMode sets it back to null.
     */
    private ActionMode _actionMode;
    /**
     * Direction of the next select-all press; reset to false whenever the mode ends.
     */
    private boolean _isSelectAll;
    private ClassLogger _logger = new ClassLogger(MainFragment.class, "UI");
    private PackageManager _packageManager;
    private Toolbar _toolbar;
    private boolean _showGetFullVersion;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order of the steps matters: the package manager must be set before initiateItems
        // reads labels, and _items must be loaded before the empty view is updated and before the
        // adapter is built around the list.
        _activity = (AppCompatActivity) getActivity();
        _packageManager = _activity.getPackageManager();
        _toolbar = (Toolbar) getView().findViewById(R.id.app_bar);
        // The toolbar becomes the action bar, so the options menu and the selection mode appear in
        // it.
        _activity.setSupportActionBar(_toolbar);
        // Status bar coloring needs API 21 (Lollipop) or later; older versions keep the theme's
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();

            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // set color
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }

        // Used only for the short buzz on each selection toggle.
        _vibrator = (Vibrator) _activity.getSystemService(Context.VIBRATOR_SERVICE);
        initiateItems();

        _emptyView = (TextView) getView().findViewById(android.R.id.empty);
        updateEmptyViewVisibility();

        {
            _getFullVersionButton = (Button) getView().findViewById(R.id.getFullVersionButton);
            _getFullVersionButton.setAllCaps(false);
            // Days left in the trial: the first install date plus the trial length in milliseconds
            // gives the end date, DateUtils.diff measures it against now, and the result is
            // divided by a day's 86,400,000 ms and rounded, so 10.4 days shows as 10. The 60L
            // makes the rest of the product long, since 30 days is 2,592,000,000 ms, more than an
            // int holds.
            long remainingTrialDays = Math.round(DateUtils.diff(DateUtils.addMillis(JitScreenOnApplication.getCurrent().getFirstInstallDate(), JitScreenOnApplication.getCurrent().getTrialPeriodInDays() * 24 * 60 * 60L * 1000L), new Date()) / (double) (1000 * 60 * 60 * 24));
            // The HTML puts the count and the bold call to action on two lines; doOnResume may
            // later replace this text when the trial has expired.
            String getFullVersionText = "<font color='#ffffff'>Trial will end in " + remainingTrialDays + " days<br><b>Get full version</b></font>";
            _getFullVersionButton.setText(Html.fromHtml(getFullVersionText));
            _getFullVersionButton.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             AppUtils.getFullVersion(_activity);
                                                         }
                                                     }
            );
        }
        _recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);

        _layoutManager = new LinearLayoutManager(getActivity());
        _sparseBooleanArray = new SparseBooleanArrayParcelable();
        // The adapter gets the same list and selection objects the fragment keeps, so both sides
        // read one state.
        _adapter = new MainAdapter(this, _items, _sparseBooleanArray);

        _recyclerView.setLayoutManager(_layoutManager);
        _recyclerView.setAdapter(_adapter);
        _recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), null));
    }


    private void initiateItems() {
        // Replaces _items with the saved selection; this runs before the adapter is created, and
        // the adapter then receives this new list.
        _items = ModSettings.getNonExposedSettings(getActivity()).getSelectedScreenOnApps();
        // Refresh app names from the package manager
        for (ScreenOnApp item : _items) {
            // Labels come from the installed package; if the package is gone the lookup throws,
            // the miss is logged and the item keeps its stored name.
            try {
                ApplicationInfo applicationInfo = _packageManager.getApplicationInfo(item.getPackageName(), 0);
                item.setAppName(_packageManager.getApplicationLabel(applicationInfo).toString().trim());
            } catch (PackageManager.NameNotFoundException e) {
                _logger.i(String.format("ApplicationInfo not found:%s", item));
            }
        }
        // String.compareTo orders by character code, so the sort is case-sensitive: "Zebra" comes
        // before "alarm".
        Collections.sort(_items, new Comparator<ScreenOnApp>() {
            @Override
            public int compare(ScreenOnApp soa1, ScreenOnApp soa2) {
                return soa1.getAppName().compareTo(soa2.getAppName());
            }
        });
    }

    private void updateEmptyViewVisibility() {
        // Shows the empty text only when the list has zero rows; it is called after each load, add
        // or removal.
        _emptyView.setVisibility(_items.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for each handled item; any other id returns false so the activity or other
        // fragments can handle it.
        boolean returnValue = true;
        int id = item.getItemId();

        if (id == R.id.action_add) {
            openAppsList();
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(_activity, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_about) {
            Intent intent = new Intent(_activity, AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_share) {
            String message = String.format("%s ''Jit Screen On'' -", getString(R.string.check_out));
            Utils.openSocialShare(_activity, JitScreenOnApplication.getCurrent(), getString(R.string.share), message);
        } else if (id == R.id.action_rate_us) {
            Utils.rateUs(JitScreenOnApplication.getCurrent(), _activity);
        } else if (id == R.id.action_more_from_developer) {
            moreFromDeveloper();
        } else {
            returnValue = false;
        }
        return returnValue;
    }

    private void openAppsList() {
        Intent intent = new Intent(_activity, AppsActivity.class);
        // The current package names are sent under AppsFragment's key, so the picker receives the
        // present selection.
        intent.putStringArrayListExtra(AppsFragment.EXTRA_PACKAGE_NAMES_LIST, getPackageNames());
        // Started from the activity, so the result reaches the activity's onActivityResult with
        // APPS_SELECTION as given; the merge in this fragment's onActivityResult runs when that
        // call is passed here.
        _activity.startActivityForResult(intent, APPS_SELECTION);
    }

    private ArrayList<String> getPackageNames() {
        ArrayList<String> packageNames = new ArrayList<>();
        for (ScreenOnApp item : _items) {
            packageNames.add(item.getPackageName());
        }
        return packageNames;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The license check runs on every resume, including a return from settings or the app
        // picker.
        doOnResume();
    }

    private void doOnResume() {
        // Each outcome maps to a code for updateLV: success to 1, not found to 0, and an invalid
        // license, an error or missing features all to 2.
        AppLicenseManager.getInstance().init(getActivity(), new IAppLicenseManagerInitListener() {
            @Override
            public void onSuccess() {
                updateLV(1);
            }

            @Override
            public void onLicenseNotValid() {
                updateLV(2);
            }

            @Override
            public void onLicenseNotFound() {
                updateLV(0);
            }

            @Override
            public void onError() {
                updateLV(2);
            }

            @Override
            public void onFeaturesNotFound() {
                updateLV(2);
            }

            // lvResult: 0 = license not found, 1 = success, 2 = error
            private void updateLV(final int lvResult) {
                // Old log records are cleared and the code is handed to PeriodicLVReceiver first;
                // the view work is posted with runOnUiThread, since the listener may be called off
                // the UI thread.
                DBLogger.getInstance().clearOldRecords();
                PeriodicLVReceiver.setLV(getActivity(), lvResult);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The button's state comes from the feature named "Full Version", not from
                        // lvResult: purchased hides the button, otherwise it stays shown and an
                        // expired trial swaps in the expired text and background.
                        AppFeature fullVersionFeature = AppLicenseManager.getInstance().getFeature("Full Version");
                        FeatureAvailabilityDetails featureAvailabilityDetails = fullVersionFeature.getFeatureAvailabilityDetails();
                        if (featureAvailabilityDetails.equals(FeatureAvailabilityDetails.FeaturePurchased)) {
                            _getFullVersionButton.setVisibility(View.GONE);
                        } else {
                            _getFullVersionButton.setVisibility(View.VISIBLE);

                            if (featureAvailabilityDetails.equals(FeatureAvailabilityDetails.TrialExpired)) {
                                String getFullVersionText = "<font color='#ffffff'>Trial Expired<br><b>Get full version</b></font>";
                                _getFullVersionButton.setText(Html.fromHtml(getFullVersionText));
                                _getFullVersionButton.setBackgroundColor(getResources().getColor(R.color.trial_expired_background));
                            }

                            // Only code 2, and only when the feature is not purchased, leads to
                            // the warning dialog; codes 0 and 1 show none.
                            if (lvResult == 2) {
                                showLicenseVerificationFailedDialog();
                            }
                        }
                    }
                });
            }
        }, true);
    }

    private boolean supportsViewElevation() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Acts only on the picker request that returned RESULT_OK; a canceled pick leaves the
            // list unchanged.
            if (requestCode == APPS_SELECTION && resultCode == Activity.RESULT_OK) {
                // Works on a copy so _items is not altered mid-merge; each saved app still in the
                // returned list keeps its ScreenOnApp object, and its returned entry is marked so
                // it is not added twice.
                ArrayList<ScreenOnApp> tempItems = new ArrayList<>();
                tempItems.addAll(_items);
                ArrayList<ApplicationInfo> apps = data.getParcelableArrayListExtra(AppsFragment.EXTRA_APPS_INFO_LIST);
                ArrayList<ScreenOnApp> currentAppsToRemove = new ArrayList<>();
                ArrayList<ApplicationInfo> newAppsToRemove = new ArrayList<>();
                for (ScreenOnApp item : tempItems) {
                    boolean found = false;
                    for (ApplicationInfo app : apps) {
                        if (app.packageName.equals(item.getPackageName())) {
                            found = true;
                            newAppsToRemove.add(app);
                            break;
                        }
                    }
                    // A saved app missing from the returned list was unselected in the picker.
                    if (!found) {
                        currentAppsToRemove.add(item);
                    }
                }
                // Removal waits until the scans are done, since removing from a list while a
                // for-each walks it throws ConcurrentModificationException.
                for (ScreenOnApp item : currentAppsToRemove) {
                    tempItems.remove(item);
                }
                for (ApplicationInfo app : newAppsToRemove) {
                    apps.remove(app);
                }
                // What is left in apps are the newly picked packages; for example, saved {A, B}
                // and returned {B, C} drop A, keep B and add C, giving {B, C}.
                for (ApplicationInfo app : apps) {
                    ScreenOnApp screenOnApp = new ScreenOnApp(app.packageName);
                    try {
                        // Same label lookup as initiateItems; a missing package is logged and the
                        // new item keeps whatever name its constructor set.
                        ApplicationInfo applicationInfo = _packageManager.getApplicationInfo(screenOnApp.getPackageName(), 0);
                        screenOnApp.setAppName(_packageManager.getApplicationLabel(applicationInfo).toString().trim());
                    } catch (PackageManager.NameNotFoundException e) {
                        _logger.i(String.format("ApplicationInfo not found:%s", screenOnApp));
                    }
                    tempItems.add(screenOnApp);
                }
                Collections.sort(tempItems, new Comparator<ScreenOnApp>() {
                    @Override
                    public int compare(ScreenOnApp soa1, ScreenOnApp soa2) {
                        return soa1.getAppName().compareTo(soa2.getAppName());
                    }
                });
                // The merged list is saved first, then handed to the adapter, and the empty text
                // is updated last.
                ModSettings.getNonExposedSettings(getActivity()).setSelectedScreenOnApps(tempItems);
                _adapter.updateItems(tempItems);
                updateEmptyViewVisibility();
            }
        } catch (Throwable t) {
            // Any failure in the merge, such as a null data Intent, is caught and logged here
            // rather than crashing the activity.
            LogProxy.e("Error saving apps", t);
        }
    }

    @SuppressLint("InlinedApi")
    private void showLicenseVerificationFailedDialog() {
        // Shown only if the user has not ticked the "don't show again" box before and no such
        // dialog is already up; doOnResume can reach this on every resume, and the static flag
        // keeps dialogs from stacking.
        if (!ModSettings.getNonExposedSettings(getActivity()).getIsLicenseVerificationFailedDialogDismissed()
                &&
                !_isLicenseVerificationDialogDisplayed
                ) {
            _isLicenseVerificationDialogDisplayed = true;
            String message = String.format("%s\n%s", getString(R.string.license_found_but_verification_failed),
                    getString(R.string.contact_developer_support));
            FrameLayout frameView = new FrameLayout(_activity);
            // Inflating with a root attaches the layout to frameView and returns frameView, so the
            // lookups below search its children.
            View view = _activity.getLayoutInflater().inflate(R.layout.dialog_with_checkbox, frameView);
            TextView messageView = (TextView) view.findViewById(android.R.id.text1);
            messageView.setText(message);
            messageView.setTextSize(15);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            checkBox.setText(getString(R.string.dont_show_again));
            checkBox.setChecked(false);
            // The choice is saved as soon as the box changes, and again by each button and on
            // dismiss.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ModSettings.getNonExposedSettings(getActivity()).setLicenseVerificationFailedDialogDismissed(isChecked);
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
            builder.setView(view);
            // OK sends a debug report and sets _sendingDebugReport, so the dismiss listener leaves
            // the displayed flag set and this dialog is not shown again while the process lives.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ModSettings.getNonExposedSettings(getActivity()).setLicenseVerificationFailedDialogDismissed(checkBox.isChecked());
                    AppUtils.sendDebugReport(_activity, "Google Play License Verification Failed");
                    _sendingDebugReport = true;
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                // Cancel clears the displayed flag itself, so the dialog can come back on a later
                // resume unless the box was ticked.
                public void onClick(DialogInterface dialog, int which) {
                    ModSettings.getNonExposedSettings(getActivity()).setLicenseVerificationFailedDialogDismissed(checkBox.isChecked());
                    _sendingDebugReport = true;
                    _isLicenseVerificationDialogDisplayed = false;
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            // Also runs when the dialog is closed by back or an outside touch; then the displayed
            // flag is cleared unless a button has already set _sendingDebugReport.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ModSettings.getNonExposedSettings(getActivity()).setLicenseVerificationFailedDialogDismissed(checkBox.isChecked());
                    if (!_sendingDebugReport) {
                        _isLicenseVerificationDialogDisplayed = false;
                    }
                }
            });
            alert.show();
        }
    }

    public boolean onKeyBackPressed() {
        return false;
    }

    @Override
    public void onClick(View view, int position) {
        // A plain tap does nothing until a long press has started the selection mode; after that,
        // each tap toggles its row the same way.
        if (_actionMode != null) {
            onLongClick(view, position);
        }
    }

    @Override
    public void onClick(View view, int position, View parent) {

    }

    @Override
    public void onLongClick(View view, int position) {
        // A 10 ms buzz as feedback, then the row's selection flips and the action mode follows the
        // new count.
        _vibrator.vibrate(10);
        _adapter.toggleSelection(position);
        updateActionMode();
    }

    @Override
    public void onLongClick(View view, int position, View parent) {
    }

    private void updateActionMode() {
        // For example, the first long press makes the count 1 and starts the mode titled "1";
        // deselecting the last row makes it 0 and finishes the mode, which leads to
        // onDestroyActionMode and sets _actionMode back to null.
        boolean hasCheckedItems = _adapter.getSelectedItemCount() > 0;

        if (hasCheckedItems && _actionMode == null)
            // there are some selected items, start the actionMode
            _actionMode = _activity.startSupportActionMode(this);
        else if (!hasCheckedItems && _actionMode != null)
            // there no selected items, finish the actionMode
            _actionMode.finish();

        if (_actionMode != null) {
            _actionMode.setTitle(String.valueOf(_adapter.getSelectedItemCount()));
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // inflate contextual menu
        mode.getMenuInflater().inflate(R.menu.action_mode_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode that the menu did not change.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.action_select_all:
                // Flips the flag: the first press selects every row, the next clears them all, and
                // updateActionMode then ends the mode because none are selected.
                _isSelectAll = !_isSelectAll ? true : false;
                if (_isSelectAll) {
                    _adapter.selectAllItems();
                } else {
                    _adapter.clearSelections();
                }
                updateActionMode();
                break;
            case R.id.action_remove:
                // Asks for confirmation before anything is removed; the mode stays open until the
                // removal has finished.
                removeSelectedApps();
                break;
            default:
                returnValue = false;
                break;
        }
        return returnValue;
    }

    @SuppressLint("InlinedApi")
    private void removeSelectedApps() {
        // Reuses the checkbox dialog layout with the box hidden, so only the question shows.
        FrameLayout frameView = new FrameLayout(_activity);
        View layoutView = _activity.getLayoutInflater().inflate(R.layout.dialog_with_checkbox, frameView);
        TextView textview = (TextView) layoutView.findViewById(android.R.id.text1);
        textview.setText(getString(R.string.remove_selected_apps));
        CheckBox checkBox = (CheckBox) layoutView.findViewById(R.id.checkBox);
        checkBox.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
        builder.setView(layoutView)
                .setPositiveButton(getString(R.string.remove_title), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The auto-rotate setting is read before the orientation is locked to the
                        // current one, so rotation cannot rebuild the activity while the removal
                        // runs; the lock is lifted to SENSOR at the end only if auto-rotate was
                        // on.
                        final boolean sysAutoRotate = Utils.isScreenRotationOn(_activity);
                        _activity.setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        final ProgressDialog progressDialog = new ProgressDialog(_activity);
                        // Not cancelable, so it stays up until the UI-thread step dismisses it.
                        progressDialog.setCancelable(false);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage(getString(R.string.removing_apps));
                        progressDialog.show();

                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // Runs on a worker thread and only reads _items and the
                                // selection; positions come from the adapter and index into
                                // _items, so both must still hold the same list at this point.
                                ArrayList<Integer> positions = _adapter.getSelectedItems();
                                final ArrayList<ScreenOnApp> itemsToRemove = new ArrayList<>();
                                for (int position : positions) {
                                    itemsToRemove.add(_items.get(position));
                                }

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The list and the selection, which the adapter reads on
                                        // the UI thread, change on it too. Positions were resolved
                                        // to objects first and are removed by identity, because
                                        // removing by index in a loop would shift later indexes
                                        // and drop the wrong rows.
                                        for (ScreenOnApp item : itemsToRemove) {
                                            _items.remove(item);
                                        }

                                        // The selection is cleared in the shared array directly;
                                        // updateActionMode below then sees zero selected and
                                        // finishes the mode.
                                        _sparseBooleanArray.clear();
                                        if (sysAutoRotate) {
                                            _activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                        }
                                        progressDialog.dismiss();
                                        // The shortened list is saved before the adapter is told
                                        // that the whole data set changed.
                                        ModSettings.getNonExposedSettings(getActivity()).setSelectedScreenOnApps(_items);
                                        _adapter.notifyDataSetChanged();
                                        updateActionMode();
                                        updateEmptyViewVisibility();
                                    }
                                });
                            }
                        };
                        // This Handler is created in a dialog callback on the UI thread and posts
                        // there; the worker thread starts 500 ms after the click, while the
                        // progress dialog is up.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new Thread(runnable).start();
                            }
                        }, 500);
                        // The confirm dialog closes right away; the progress dialog stays until
                        // the UI-thread step.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs however the mode ends, whether by finish, back or the done button; select-all is reset
     * so that the next mode's first press selects all, and the selection is cleared.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // unSelect
        _isSelectAll = false;
        _actionMode = null;
        _adapter.clearSelections();
    }

    private void moreFromDeveloper() {
        Utils.showMoreFromDeveloper(_activity);
    }

}
