/*
 * Key strings and defaults used by the settings code: the preferences file and the package that
 * owns it, the JSON list of selected apps with its field name for each entry, the timeout and
 * temporary-package keys, and the notification and licensing names.
 */
package com.Dorvadex.Xposed.JitScreenOn.Data;

public class Constants
{
	public static final String LOG_TAG = "JitScreenOn";

	public static final String PREFS_FILE_NAME = "Settings";
	public static final String PREFS_PACKAGE_NAME = "com.Dorvadex.Xposed.JitScreenOn";

	public static final String SELECTED_SCREEN_ON_APPS_KEY = "SelectedScreenOnApps";
	public static final String SCREEN_ON_APP_JSON_PACKAGE_NAME_KEY = "PackageName";


	public static final String SCREEN_ON_TIMEOUT_IN_MINUTES_KEY = "ScreenOnTimeoutInMinutes";
	/**
	 * getScreenOnTimeoutInMinutes returns this when no timeout is stored.
	 */
	public static final int SCREEN_ON_TIMEOUT_IN_MINUTES_DEFAULT_VALUE = 0;

	public static final String TEMP_SCREEN_ON_PACKAGE_KEY = "TempScreenOnPackage";

	public static final String SCREEN_ON_SUGGESTION_NOTIFICATION_SHOW_OR_CANCEL_KEY = "Show";
	public static final String SCREEN_ON_SUGGESTION_NOTIFICATION_PACKAGE_NAME_KEY = "package";

	/**
	 * This is the same string as the suggestion notification's show-or-cancel key.
	 */
	public static final String TRIAL_EXPIRED_NOTIFICATION_SHOW_OR_CANCEL_KEY = "Show";


	//-------------------------licensing-----------------------
	public static final String JIT_SCREEN_ON_LICENSE_PACKAGE_NAME = "com.Dorvadex.Xposed.JitScreenOn.License";

	public static final String XN_PACKAGE_NAME = "com.Dorvadex.Xposed.XNotifications";
	public static final String XN_LICENSE_PACKAGE_NAME = "com.Dorvadex.Xposed.XNotifications.License";
}
