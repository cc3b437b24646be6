/*
 * Wraps one SharedPreferences object with typed getters and setters, and each setter commits its
 * single key synchronously. Two factories choose the backing store: getNonExposedSettings opens
 * the app's own file as world-readable, and getXposedReadonlySettings opens that same file by
 * package and name through XSharedPreferences. Every read and write goes through getPreferences,
 * which first reloads an XSharedPreferences from disk, so each read sees what the writable side
 * last committed. The selected apps are kept as one JSON array string.
 */
package com.Dorvadex.Xposed.JitScreenOn.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.DorvadexApplication;
import com.Dorvadex.Xposed.JitScreenOn.Service.LogProxy;

import de.robv.android.xposed.XSharedPreferences;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModSettings
{
	/**
	 * Setters need the writable instance from getNonExposedSettings, because XSharedPreferences
	 * does not support editing.
	 */
	private SharedPreferences _prefs;
	private ClassLogger _logger = new ClassLogger(ModSettings.class, "Application");

	public ModSettings(SharedPreferences prefs)
	{
		_prefs = prefs;
	}

	public static ModSettings getNonExposedSettings(Context context)
	{
		return new ModSettings(createWriteablePreferences(context));
	}

	public static ModSettings getXposedReadonlySettings()
	{
		return new ModSettings(createXPreferences());
	}



//region First-install
	public Date getFirstInstallDate()
	{
		// A missing key gives 0, which becomes the epoch date rather than null.
		long date = getPreferences().getLong("FIDT", 0);
		return new Date(date);
	}

	public void setFirstInstallDate(Date date)
	{
		Editor editor = getPreferences().edit();
		editor.putLong("FIDT", date.getTime());
		editor.commit();
	}

	/***
	 * Stores the application's first-install date if none is stored yet and the application is available
	 */
	public void setFirstInstallDateIfNotSet()
	{
		long date = getPreferences().getLong("FIDT", 0);
		// A stored 0 means the date is unset, so an existing date is never overwritten. When there
		// is no current application instance nothing is stored, and a later call can try again.
		if (date == 0 && DorvadexApplication.getCurrent() != null)
			setFirstInstallDate(DorvadexApplication.getCurrent().getFirstInstallDate());
	}
//endregion


//region Last LV Date
	public Date getLastLVDate()
	{
		long lvDate = getPreferences().getLong("LastLVDate", 0);
		return new Date(lvDate);
	}

	public void setLastLVDate(Date lvDate)
	{
		Editor editor = getPreferences().edit();
		editor.putLong("LastLVDate", lvDate.getTime());
		editor.commit();
	}
//endregion


//region Last LV Result
	public int getLastLVResult()
	{
		return getPreferences().getInt("LastLVResult", 0);
	}

	public void setLastLVResult(int lvResult)
	{
		Editor editor = getPreferences().edit();
		editor.putInt("LastLVResult", lvResult);
		editor.commit();
	}
//endregion


//region Is App Enabled
	public boolean getIsAppEnabled()
	{
		// The default is true, so a missing key leaves the app enabled.
		return getPreferences().getBoolean("IsAppEnabled", true);
	}

	public void setIsAppEnabled(boolean value)
	{
		Editor editor = getPreferences().edit();
		editor.putBoolean("IsAppEnabled", value);
		editor.commit();
	}
 //endregion


	public boolean getIsOneTimeScreenOnSuggestionEnabled()
	{
		// The default is true when the key has never been written.
		return getPreferences().getBoolean("OneTimeScreenOnSuggestionEnabled", true);
	}

	public void setIsOneTimeScreenOnSuggestionEnabled(boolean value)
	{
		Editor editor = getPreferences().edit();
		editor.putBoolean("OneTimeScreenOnSuggestionEnabled", value);
		editor.commit();
	}


//region Is Rate Us PopUp Dismissed
	public boolean getIsRateUsDismissed()
	{
		return getPreferences().getBoolean("IsRateUsDismissed", false);
	}

	public void setIsRateUsDismissed(boolean value)
	{
		Editor editor = getPreferences().edit();
		editor.putBoolean("IsRateUsDismissed", value);
		editor.commit();
	}
//endregion


//region Number of Activations
	public int getNumberOfActivations()
	{
		return getPreferences().getInt("NumberOfActivations", 0);
	}

	public void setNumberOfActivations(int value)
	{
		Editor editor = getPreferences().edit();
		editor.putInt("NumberOfActivations", value);
		editor.commit();
	}
//endregion

//region Last Snoozed RateUs Time
	public long getLastSnoozedRateUs()
	{
		return getPreferences().getLong("LastSnoozedRateUs", 0L);
	}

	public void setLastSnoozedRateUs(long value)
	{
		Editor editor = getPreferences().edit();
		editor.putLong("LastSnoozedRateUs", value);
		editor.commit();
	}
//endregion


	public boolean getIsLicenseVerificationFailedDialogDismissed()
	{
		return getPreferences().getBoolean("IsLicenseVerificationFailedDialogDismissed", false);
	}

	public void setLicenseVerificationFailedDialogDismissed(boolean value)
	{
		Editor editor = getPreferences().edit();
		editor.putBoolean("IsLicenseVerificationFailedDialogDismissed", value);
		editor.commit();
	}


//region Screen On Timeout in minutes
	public int getScreenOnTimeoutInMinutes()
	{
		// Falls back to the Constants default of 0 minutes when nothing is stored.
		return getPreferences().getInt(Constants.SCREEN_ON_TIMEOUT_IN_MINUTES_KEY, Constants.SCREEN_ON_TIMEOUT_IN_MINUTES_DEFAULT_VALUE);
	}

	public void setScreenOnTimeoutInMinutes(int timeoutInMinutes)
	{
		Editor editor = getPreferences().edit();
		editor.putInt(Constants.SCREEN_ON_TIMEOUT_IN_MINUTES_KEY, timeoutInMinutes);
		editor.commit();
	}
//endregion


//region Current Temp ScreenOn App
	public String getCurrentTempScreenOnPackage()
	{
		// Returns an empty string, not null, when no temporary package is stored.
		return getPreferences().getString(Constants.TEMP_SCREEN_ON_PACKAGE_KEY, "");
	}

	public void setCurrentTempScreenOnPackage(String packageName)
	{
		Editor editor = getPreferences().edit();
		editor.putString(Constants.TEMP_SCREEN_ON_PACKAGE_KEY, packageName);
		editor.commit();
	}
//endregion


//region Selected Screen On Apps
	public ArrayList<ScreenOnApp> getSelectedScreenOnApps()
	{
		JSONArray jArr;
		ArrayList<ScreenOnApp> apps = new ArrayList<ScreenOnApp>();

		// The value is a JSON array of objects that each hold only the package name, e.g.
		// [{"PackageName":"com.example.app"}]. App names are not stored, so they read back empty.
		String appsString = getPreferences().getString(Constants.SELECTED_SCREEN_ON_APPS_KEY, "");
		if (!TextUtils.isEmpty(appsString))
		{
			// A parse error is logged and the apps read before it are kept. For example, a bad
			// entry at index 2 still returns the first two apps.
			try
			{
				jArr = new JSONArray(appsString);
				for (int index = 0; index < jArr.length(); index++)
				{
					JSONObject jObj = jArr.getJSONObject(index);
					apps.add(new ScreenOnApp(jObj.getString(Constants.SCREEN_ON_APP_JSON_PACKAGE_NAME_KEY)));
				}
			}
			catch (Throwable e)
			{
				LogProxy.e("Error getting selected screen-on apps", e);
			}
		}

		return apps;
	}

	public void setSelectedScreenOnApps(ArrayList<ScreenOnApp> apps)
	{
		// Stays empty if building the JSON fails, including for a null list. The setter still
		// commits that empty string, and the list then reads back as empty.
		String appsString = "";
		try
		{
			JSONArray jArr = new JSONArray();
			for (ScreenOnApp app : apps)
			{
				JSONObject jObj = new JSONObject();
				jObj.put(Constants.SCREEN_ON_APP_JSON_PACKAGE_NAME_KEY, app.getPackageName());
				jArr.put(jObj);
			}
			appsString = jArr.toString();
		}
		catch (Throwable e)
		{
			LogProxy.e("Error saving selected screen-on apps", e);
		}

		Editor editor = getPreferences().edit();
		editor.putString(Constants.SELECTED_SCREEN_ON_APPS_KEY, appsString);
		editor.commit();
	}
//endregion


	private SharedPreferences getPreferences()
	{
		// Reloading before each access lets the read-only instance pick up values committed since
		// the last read. Plain SharedPreferences are returned unchanged.
		if (_prefs instanceof XSharedPreferences)
			((XSharedPreferences)_prefs).reload();

		return _prefs;
	}


	public static SharedPreferences createWriteablePreferences(Context context)
	{
		// World-readable mode lets the XSharedPreferences opened by createXPreferences read this
		// same file.
		return context.getSharedPreferences(Constants.PREFS_FILE_NAME, Context.MODE_WORLD_READABLE);
	}

	public static XSharedPreferences createXPreferences()
	{
		XSharedPreferences prefs = new XSharedPreferences(Constants.PREFS_PACKAGE_NAME, Constants.PREFS_FILE_NAME);
		// Marks the preferences file world-readable before it is read.
		prefs.makeWorldReadable();
		return prefs;
	}
}
