/*
 * Stores and reads this module's settings in a shared-preferences file named "Settings", with one
 * key per getter/setter pair. One factory builds an instance over the app's own writable
 * preferences, and the other builds one over XSharedPreferences for the Xposed hook side. Every
 * access goes through getPreferences, which reloads XSharedPreferences first so that the hook side
 * picks up values the app has since committed. The selected apps are kept as a JSON array of
 * objects, each holding a "PackageName" field.
 */
package com.Dorvadex.Xposed.JitScreenOn.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.DorvadexApplication;
import com.Dorvadex.Xposed.JitScreenOn.Service.LogProxy;

import de.robv.android.xposed.XSharedPreferences;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModeSettings {

    private SharedPreferences _prefs;
    private ClassLogger _logger = new ClassLogger(ModeSettings.class, "Application");

    public ModeSettings(SharedPreferences prefs) {
        _prefs = prefs;
    }

    /**
     * The file is opened world-readable so that the Xposed-side instance from createXPreferences
     * can read the same data.
     */
    public static ModeSettings getNonExposedSettings(Context context) {
        return new ModeSettings(createWriteablePreferences(context));
    }

    /**
     * Use only the getters on this instance: XSharedPreferences does not support edit(), so any
     * setter here would throw.
     */
    public static ModeSettings getXposedReadonlySettings() {
        return new ModeSettings(createXPreferences());
    }

    public Date getFirstInstallDate() {
        // A stored value of 0 means the date was never set, and the method then returns the epoch
        // Date(0). setFirstInstallDateIfNotSet relies on that 0 as its marker.
        long date = getPreferences().getLong("FIDT", 0);
        return new Date(date);
    }

    public void setFirstInstallDate(Date date) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong("FIDT", date.getTime());
        // commit() writes synchronously, so the value is on disk before the method returns and a
        // later reload on the hook side can see it.
        editor.commit();
    }

    public void setFirstInstallDateIfNotSet() {
        long date = getPreferences().getLong("FIDT", 0);
        // The date is copied only while the stored value is still 0 and an application instance
        // exists, so once it is set, this method never overwrites it.
        if (date == 0 && DorvadexApplication.getCurrent() != null) {
            setFirstInstallDate(DorvadexApplication.getCurrent().getFirstInstallDate());
        }
    }

    public Date getLastLVDate() {
        long lvDate = getPreferences().getLong("LastLVDate", 0);
        return new Date(lvDate);
    }

    public void setLastLVDate(Date lvDate) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong("LastLVDate", lvDate.getTime());
        editor.commit();
    }

    public int getLastLVResult() { return getPreferences().getInt("LastLVResult", 0); }

    public void setLastLVResult(int lvResult) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("LastLVResult", lvResult);
        editor.commit();
    }

    public boolean getIsAppEnabled() {
        // Defaults to true, so the app counts as enabled until it is explicitly turned off.
        return getPreferences().getBoolean("IsAppEnabled", true);
    }

    public void setIsAppEnabled(boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("IsAppEnabled", value);
        editor.commit();
    }

    public boolean getIsRateUsDismissed() {
        return getPreferences().getBoolean("IsRateUsDismissed", false);
    }

    public void setIsRateUsDismissed(boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("IsRateUsDismissed", value);
        editor.commit();
    }

    public int getNumberOfActivations() {
        return getPreferences().getInt("NumberOfActivations", 0);
    }

    public void setNumberOfActivations(int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("NumberOfActivations", value);
        editor.commit();
    }

    /**
     * Stored as a raw long rather than a Date, with 0 when it has never been set.
     */
    public long getLastSnoozedRateUs() {
        return getPreferences().getLong("LastSnoozedRateUs", 0);
    }

    public void setLastSnoozedRateUs(long value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong("LastSnoozedRateUs", value);
        editor.commit();
    }

    public boolean getIsLicenseVerificationFailedDialogDismissed() {
        return getPreferences().getBoolean("IsLicenseVerificationFailedDialogDismissed", false);
    }

    public void setLicenseVerificationFailedDialogDismissed(boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("IsLicenseVerificationFailedDialogDismissed", value);
        editor.commit();
    }

    public int getScreenOnTimeoutInMinutes() {
        return getPreferences().getInt("ScreenOnTimeoutInMinutes", 0);
    }

    public void setScreenOnTimeoutInMinutes(int timeoutInMinutes) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("ScreenOnTimeoutInMinutes", timeoutInMinutes);
        editor.commit();
    }

    public ArrayList<ScreenOnApp> getSelectedScreenOnApps() {
        ArrayList<ScreenOnApp> apps = new ArrayList<ScreenOnApp>();
        // For example, the stored text [{"PackageName":"a.b"}] yields one ScreenOnApp for "a.b",
        // while a missing or empty value returns an empty list.
        String appsString = getPreferences().getString("SelectedScreenOnApps", "");
        if (!TextUtils.isEmpty(appsString)) {
            try
            {
                JSONArray jArr = new JSONArray(appsString);
                for (int index = 0; index < jArr.length(); index++)  {
                    JSONObject jObj = jArr.getJSONObject(index);
                    apps.add(new ScreenOnApp(jObj.getString("PackageName")));
                }
            }
            catch (Throwable e) {
                // A parse failure ends the loop without throwing, so apps added before the bad
                // entry are returned and the rest are dropped.
                LogProxy.e("Error getting selected screen-on apps", e);
            }
        }
        return apps;
    }

    public void setSelectedScreenOnApps(ArrayList<ScreenOnApp> apps) {
        // If serialization fails, this empty string is saved, and getSelectedScreenOnApps then
        // reads it back as an empty list.
        String appsString = "";
        try
        {
            JSONArray jArr = new JSONArray();
            // A null list throws inside the try block and is caught, which leads to the
            // empty-string save.
            for (ScreenOnApp app: apps) {
                JSONObject jObj = new JSONObject();
                jObj.put("PackageName", app.getPackageName());
                jArr.put(jObj);
            }
            appsString = jArr.toString();
        }
        catch (Throwable e) {
            LogProxy.e("Error saving selected screen-on apps", e);
        }

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("SelectedScreenOnApps", appsString);
        editor.commit();
    }

    /**
     * All getters and setters obtain the preferences through here, so the reload applies to every
     * read on the hook side.
     */
    private SharedPreferences getPreferences() {
        // Xposed-side preferences are re-read so changes made by the app are seen
        if (_prefs instanceof XSharedPreferences) {
            ((XSharedPreferences)_prefs).reload();
        }
        return _prefs;
    }

    public static SharedPreferences createWriteablePreferences(Context context){
        return context.getSharedPreferences("Settings", Context.MODE_WORLD_READABLE);
    }

    public static XSharedPreferences createXPreferences() {
        // The file name "Settings" must match the one in createWriteablePreferences, or the hook
        // side would read a different, empty file.
        XSharedPreferences prefs = new XSharedPreferences("com.Dorvadex.Xposed.JitScreenOn", "Settings");
		prefs.makeWorldReadable();
        return prefs;
    }

}
