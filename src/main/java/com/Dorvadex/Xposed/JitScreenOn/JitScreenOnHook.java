package com.Dorvadex.Xposed.JitScreenOn;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.Dorvadex.Shared.Utils.DateUtils;
import com.Dorvadex.Shared.Utils.Utils;
import com.Dorvadex.Xposed.JitScreenOn.Data.Constants;
import com.Dorvadex.Xposed.JitScreenOn.Data.ModSettings;
import com.Dorvadex.Xposed.JitScreenOn.Data.ScreenOnApp;
import com.Dorvadex.Xposed.JitScreenOn.Service.LogProxy;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XSharedPreferences;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import java.util.ArrayList;
import java.util.Date;

/**
 * Xposed module that loads into every app. It keeps the screen on for selected packages and clears
 * the flag after an optional timeout measured from the last touch.
 */
public class JitScreenOnHook implements IXposedHookLoadPackage, IXposedHookZygoteInit
{
	public static final long LVCI = 4 * 60 * 60 * 1000L; // 4 hours
	public static final int LVTP = 30;

	/**
	 * The static fields are per process, because the hook runs inside each hooked app's process.
	 */
	private static BroadcastReceiver _receiver;
	private static String MODULE_PATH = null;
	private static Window _screenOnWindow = null;
	private static Handler _timeoutHandler = null;
	private static Runnable _timeoutRunnable = null;
	private static Object _sync = new Object();
	private static long _lastScreenOnTimeoutRestart = 0;

	@Override
	public void initZygote(StartupParam startupParam) throws Throwable {
		XSharedPreferences prefs = ModSettings.createXPreferences();
		LogProxy.d("Loaded preferences " + prefs.getFile().getAbsolutePath());

		// Captured once at zygote startup, before any package is loaded.
		MODULE_PATH = startupParam.modulePath;
	}

	@Override
	public void handleLoadPackage(final XC_LoadPackage.LoadPackageParam loadPackageParam) throws Throwable
	{
		XposedHelpers.findAndHookMethod(android.app.Activity.class, "onResume", new XC_MethodHook()
		{

			@Override
			protected void afterHookedMethod(MethodHookParam param) throws Throwable
			{
				super.afterHookedMethod(param);

				// Registers one receiver per process the first time an Activity resumes.
				// Broadcasting "Action_" plus the package name turns on temporary keep-screen-on
				// for that package.
				if (param.thisObject instanceof Activity)
				{
					final Activity activity = (Activity)param.thisObject;
					try
					{
						if (_receiver == null)
						{
							_receiver = new BroadcastReceiver()
							{
								@Override
								public void onReceive(Context context, Intent intent)
								{
									// The receiver captures the activity from its first resume, so
									// the toast and window flag apply to that activity.
									if (intent.getAction().equalsIgnoreCase("Action_" + activity.getPackageName()))
									{
										if (!isLicensedOrInTrial(activity))
										{
											updateTrialExpiredNotification(activity, true);
											Toast.makeText(activity, "Jit Screen On trial period has expired", Toast.LENGTH_LONG).show();
										}
										else
										{
											// Save the package as the temporary screen on package
											updateCurrentTempScreenOnPackage(context, activity.getPackageName());
											doSetKeepScreenOnFlag(activity, true);

											// Show toast
											Toast toast = Toast.makeText(context, "Screen will stay on while " + Utils.getApplicationNameFromPackageName(activity, activity.getPackageName()) + " is in the foreground", Toast.LENGTH_LONG);
											toast.setGravity(Gravity.CENTER, 0, 0);
											toast.show();
										}
									}
								}
							};

							IntentFilter filter = new IntentFilter("Action_" + activity.getPackageName());
							activity.registerReceiver(_receiver, filter);
						}

						// Runs on every resume, whether or not the receiver was just registered.
						if (ModSettings.getXposedReadonlySettings().getIsAppEnabled())
						{
							setKeepScreenOnFlag(activity, true);
						}
					}
					catch (Throwable e)
					{
						LogProxy.e("Error hooking to Activity.onResume for package " + activity.getPackageName(), e);
					}
				}
			}
		});

		XposedHelpers.findAndHookMethod(android.app.Activity.class, "onPause", new XC_MethodHook()
		{
			@Override
			protected void afterHookedMethod(MethodHookParam param) throws Throwable
			{
				super.afterHookedMethod(param);
				if (param.thisObject instanceof Activity)
				{
					Activity activity = (Activity)param.thisObject;

					// Unregister broadcast receiver
					if (_receiver != null)
					{
						// Unregisters on the pausing activity, so the next onResume registers a
						// fresh receiver.
						activity.unregisterReceiver(_receiver);
						_receiver = null;
					}

					try
					{
						// On pause the flag is cleared and any pending timeout is cancelled, if
						// this app is selected.
						setKeepScreenOnFlag(activity, false);
					}
					catch (Throwable e)
					{
						LogProxy.e("Error hooking to Activity.onPause for package " + activity.getPackageName(), e);
					}
				}
			}
		});

		/**
		 * Set timeout for screen on flag
		 */
		XposedHelpers.findAndHookMethod(android.view.View.class, "onTouchEvent", MotionEvent.class, new XC_MethodHook() {

		                @Override
		                protected void afterHookedMethod(XC_MethodHook.MethodHookParam param) throws Throwable {

			                View view = (View) param.thisObject;

			                // Only handle root views; a child's touch comes first in the same
			                // gesture and must not use up the once-a-second restart
			                if (view == null || view.getParent() instanceof View) {
				                return;
			                }

			                // Don't restart the delayed screen off more than once a second
			                if (new Date().getTime() - _lastScreenOnTimeoutRestart < 1000) {
								return;
			                }
			                _lastScreenOnTimeoutRestart = new Date().getTime();

			                // Get the touched activity
			                if (view.getContext() instanceof Activity) {
				                Activity activity = (Activity) view.getContext();

				                // Set as the currently touched window
				                if (activity != null && activity.getWindow() != null) {
					                _screenOnWindow = activity.getWindow();
				                }
			                }

			                super.afterHookedMethod(param);

			                // Each touch restarts the timeout from zero.
			                restartDelayedScreenOffCallback();
		                }
		});
	}

	/**
	 * Set the keep screen on flag for passed activity, if user indicated that this activity should be watched
	 * @param activity
	 */
	private void setKeepScreenOnFlag(Activity activity, boolean screenOn)
	{
		// The temporary package is added to this list only for this check; it does not become a
		// saved selection.
		ArrayList<ScreenOnApp> apps = ModSettings.getXposedReadonlySettings().getSelectedScreenOnApps();
		String currentTempScreenOnPackage = ModSettings.getXposedReadonlySettings().getCurrentTempScreenOnPackage();
		if (!TextUtils.isEmpty(currentTempScreenOnPackage))
		{
			// Check if this activity is an activity of the current package
			if (currentTempScreenOnPackage.equalsIgnoreCase(activity.getPackageName()))
			{
				apps.add(new ScreenOnApp(currentTempScreenOnPackage));
			}
			else
			{
				// Reset when an activity of another package appears
				updateCurrentTempScreenOnPackage(activity, "");
			}
		}

		boolean isUserSelectedApp = false;
		for (ScreenOnApp app : apps )
		{
			if (app.getPackageName().equalsIgnoreCase(activity.getPackageName()))
			{
				isUserSelectedApp = true;

				if (!isLicensedOrInTrial(activity))
				{
					LogProxy.d("Ignoring activity " + activity.getClass().getName() + " of package " + activity.getPackageName() + " screen because trial expired");
					updateTrialExpiredNotification(activity, screenOn);
					// When the trial has expired, the flag is not set, and screenOn is passed on
					// to show or hide the expired notice.
					return;
				}

				doSetKeepScreenOnFlag(activity, screenOn);
				break;
			}
		}

		// Not user selected - show notification asking for it
		if (!isUserSelectedApp)
		{
			// For apps that are not selected, screenOn true shows the suggestion and false
			// dismisses it.
			updateScreenOnSuggestionNotification(activity, screenOn);
		}
	}

	/**
	 * Actually apply the select on/off state on the passed window activity
	 * @param activity
	 * @param screenOn
	 */
	private void doSetKeepScreenOnFlag(Activity activity, boolean screenOn)
	{
		LogProxy.d("Setting activity " + activity.getClass().getName() + " of package " + activity.getPackageName() + " screen on to " + screenOn);

		Window window = activity.getWindow();
		if (screenOn) {
			// Set keep screen on flag
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			_screenOnWindow = window;
			// Starts the timeout only after _screenOnWindow is set, because the post does nothing
			// while it is null; a timeout already pending is cancelled first.
			restartDelayedScreenOffCallback();
		}
		else {
			// Clear keep screen on flag
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// Cancels before clearing the handler and runnable, since cancel needs both
			// references.
			cancelDelayedScreenOffCallback();
			_screenOnWindow = null;
			_timeoutHandler = null;
			_timeoutRunnable = null;
		}
	}

	/**
	 * Update the current temp screen on package according to passed params
	 * @param context current working context
	 * @param packageName package to set
	 */
	private void updateCurrentTempScreenOnPackage(Context context, String packageName)
	{
		// Update the new package
		Intent intent = new Intent();
		// State changes go through a service in the module's own package, because the hooked app
		// reads the settings as read-only.
		intent.setClassName("com.Dorvadex.Xposed.JitScreenOn", "com.Dorvadex.Xposed.JitScreenOn.Service.UpdateTempScreenOnAppService");
		intent.putExtra("package", packageName);
		context.startService(intent);
	}

	/**
	 * Show or dismiss the screen on suggestion notification, if the suggestion is enabled
	 * @param activity activity to apply suggestion on
	 * @param screenOn true to show suggestion, false to dismiss
	 */
	private void updateScreenOnSuggestionNotification(Activity activity, boolean screenOn)
	{
		final boolean isOneTimeEnabled = ModSettings.getXposedReadonlySettings().getIsOneTimeScreenOnSuggestionEnabled();
		if (!isOneTimeEnabled)
		{
			// Ignoring passed package
			return;
		}

		// Show the notification
		Intent intent = new Intent();
		intent.setClassName("com.Dorvadex.Xposed.JitScreenOn", "com.Dorvadex.Xposed.JitScreenOn.Service.ScreenOnSuggestionNotificationService");
		intent.putExtra(Constants.SCREEN_ON_SUGGESTION_NOTIFICATION_SHOW_OR_CANCEL_KEY, screenOn);

		// Attach package name
		intent.putExtra(Constants.SCREEN_ON_SUGGESTION_NOTIFICATION_PACKAGE_NAME_KEY, activity.getPackageName());

		activity.startService(intent);
	}

	/**
	 * Show the trial expired notification in in the correct status
	 */
	private void updateTrialExpiredNotification(Activity activity, boolean screenOn)
	{
		Intent intent = new Intent();
		intent.setClassName("com.Dorvadex.Xposed.JitScreenOn", "com.Dorvadex.Xposed.JitScreenOn.Service.TrialExpiredNotificationService");
		intent.putExtra(Constants.TRIAL_EXPIRED_NOTIFICATION_SHOW_OR_CANCEL_KEY, screenOn);

		activity.startService(intent);
	}

	/**
	 * Check whether the app is licensed or in trial
	 * @param context current context
	 * @return true if licensed or still in trial, false otherwise
	 */
	private boolean isLicensedOrInTrial(Context context)
	{
		ModSettings settings = ModSettings.getXposedReadonlySettings();
		long daysUsed = DateUtils.getDaysDiffFromDateTillNow(settings.getFirstInstallDate());
		// Passes while the days since first install are at most LVTP, or when the last stored
		// result equals 1.
		return daysUsed <= LVTP || settings.getLastLVResult() == 1;
	}

	/**
	 * Restart the delayed screen off callback
	 * Should be called when a touch event has occurred. This will reset current counter and take a new one for accuracy
	 */
	private void restartDelayedScreenOffCallback()
	{
		cancelDelayedScreenOffCallback();
		postDelayedScreenOffCallback();
	}

	/**
	 * Post a delayed screen off callback according to user settings. If no timeout is set, screen on will be permanent
 	 */
	private void postDelayedScreenOffCallback()
	{
		// With no tracked window, no timeout is scheduled.
		if (_screenOnWindow != null)
		{
			try
			{
				int timeout = ModSettings.getXposedReadonlySettings().getScreenOnTimeoutInMinutes();

				if (timeout > 0)
				{
					LogProxy.d("Setting delay to " + timeout + " minutes");

					// The callback is posted on the main looper because window flags are changed
					// on the UI thread.
					_timeoutHandler = new Handler(Looper.getMainLooper());
					_timeoutRunnable = new Runnable()
					{
						@Override
						public void run()
						{
							synchronized (_sync)
							{
								// Checked again under the lock, because the window may have been
								// cleared after the post.
								if (_screenOnWindow != null)
								{
									try
									{
										LogProxy.d("Clearing screen on");
										_screenOnWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
									} catch (Throwable innerT)
									{
										LogProxy.e("error in delayed runnable", innerT);
									}
								}
							}
						}
					};
					// Converts minutes to milliseconds. For example, 5 gives 300000 ms.
					_timeoutHandler.postDelayed(_timeoutRunnable, timeout * 1000 * 60);
				}
				else
				{
					LogProxy.d("Keeping screen on without timeout");
				}
			}
			catch (Throwable t)
			{
				LogProxy.e("error in postDelayedScreenOffCallback", t);
			}
		}
	}

	/**
	 * Cancel the current delayed screen off callback, if there is one
	 */
	private void cancelDelayedScreenOffCallback()
	{
		synchronized (_sync)
		{
			// Both references are null once the flag has been cleared, so this does nothing until
			// a new timeout is posted.
			if (_timeoutHandler != null && _timeoutRunnable != null)
			{
				try
				{
					LogProxy.d("cancelDelayedScreenOffCallback");
					_timeoutHandler.removeCallbacks(_timeoutRunnable);
				} catch (Throwable t)
				{
					LogProxy.e("error in cancelDelayedScreenOffCallback", t);
				}
			}
		}
	}
}
