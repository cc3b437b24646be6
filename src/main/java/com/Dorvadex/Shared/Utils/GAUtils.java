/*
 * Sends Google Analytics events and screen views through one lazily created, shared Tracker.
 * getTracker builds it on first use from the application's analytics XML resource and tags it with
 * a user ID kept in the APP_PREFS preferences. Every tracking method goes through getTracker and
 * does nothing when it returns null. Failures while sending are logged rather than thrown, and the
 * async variants run the same calls on a new thread each time.
 */
package com.Dorvadex.Shared.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.DorvadexApplication;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.UUID;

public class GAUtils
{
	private static Tracker _appTracker;
	
	public static synchronized Tracker getTracker(Context context)
	{
		// Without a context the tracker cannot be built, so only an existing one, possibly null,
		// is returned.
		if (context == null)
		{
			return _appTracker;
		}
		
		int gaResourecID = DorvadexApplication.getCurrent().getGoogleAnalyticsXmlResourceID();
		// A resource ID of 0 leaves the tracker null, so all tracking becomes a no-op;
		// synchronized keeps concurrent first calls, such as those from the async helpers, from
		// building two trackers.
		if (_appTracker == null && gaResourecID != 0)
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			_appTracker = analytics.newTracker(gaResourecID);
			_appTracker.enableExceptionReporting(true);
			// Every hit sent through this tracker carries this user ID.
			_appTracker.set("&uid", getUniqueUserID(context));
		}

		return _appTracker;
	}
	
	public static void trackFirstUsage(Context context)
	{
		if (context != null)
		{
			SharedPreferences appPrefs = getSharedPreferences(context);
			// The flag defaults to true, so the install event fires on the first call after
			// install or after app data is cleared.
			boolean isFirstUsage = appPrefs.getBoolean("FIRST_USAGE", true);
			if (isFirstUsage)
			{
				trackEvent(context, "App_Installs", "New app install");
				SharedPreferences.Editor editor = appPrefs.edit();
				// The flag is cleared even when no event went out, because trackEvent returns
				// normally when the tracker is null or sending fails; commit writes synchronously.
				editor.putBoolean("FIRST_USAGE", false);
				editor.commit();
			}
		}
	}

	/**
	 * Starts a session with Google Analytics
	 * @param activity
	 */
	public static void trackActivityStart(Activity activity)
	{
		if (getTracker(activity) != null)
		{
			GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
		}
	}

	/**
	 * Ends the session with Google Analytics
	 * @param activity
	 */
	public static void trackActivityStop(Activity activity)
	{
		if (getTracker(activity) != null)
		{
			GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
		}
	}
	
	public static void trackEvent(Context context, String evtCategory, String evtAction)
	{
		trackEvent(context, evtCategory, evtAction, "");
	}
	
	public static void trackEvent(Context context, String evtCategory, String evtAction, String evtLabel)
	{
		if (context == null)
		{
			return;
		}
		
		try
		{
			Tracker tracker = getTracker(context);
			if (tracker != null)
			{
				HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
				// Spaces in category and action become underscores, while the label is sent
				// unchanged and only when it is non-empty; a null category or action throws here
				// and ends in the logged catch.
				eventBuilder = eventBuilder.setCategory(toSafeGAString(evtCategory))
										   .setAction(toSafeGAString(evtAction));
				if (!TextUtils.isEmpty(evtLabel))
				{
					eventBuilder = eventBuilder.setLabel(evtLabel);
				}
				tracker.send(eventBuilder.build());
			 }
		}
		catch (Exception ex)
		{
			//Failed reporting to Google Analytics
			new ClassLogger(GAUtils.class, "GA").e("E reporting category: " + evtCategory + ", action: " + evtAction + " to Google Analytics", ex);
		}
	}

	public static void trackEvent(Context context, String evtCategory, String evtAction, String evtLabel, int evtValue)
	{
		if (context == null)
		{
			return;
		}
		
		try
		{
			Tracker tracker = getTracker(context);
			if (tracker != null)
			{
				HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
				eventBuilder = eventBuilder.setCategory(toSafeGAString(evtCategory))
										   .setAction(toSafeGAString(evtAction));
				if (!TextUtils.isEmpty(evtLabel))
				{
					eventBuilder = eventBuilder.setLabel(evtLabel);
				}
				// The value is sent with or without a label.
				eventBuilder = eventBuilder.setValue(evtValue);
				
				tracker.send(eventBuilder.build());
			}
		}
		catch (Exception ex)
		{
			//Failed reporting to Google Analytics
			new ClassLogger(GAUtils.class, "GA").e("E reporting category: " + evtCategory + ", action: " + evtAction + " to Google Analytics", ex);
		}
	}

	public static void trackEventAsync(final Context context, final String evtCategory, final String evtAction)
	{
		// Each call starts its own thread, so the order in which events are sent is not
		// guaranteed.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				trackEvent(context, evtCategory, evtAction);
			}
		}).start();
	}

	public static void trackScreen(Context context, String screenName)
	{
		if (context == null)
		{
			return;
		}
		
		try
		{
			Tracker tracker = getTracker(context);
			if (tracker != null)
			{
				// The screen name stays set on the shared tracker and goes with later hits too.
				tracker.setScreenName(screenName);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}
		catch (Exception ex)
		{
			//Failed reporting to Google Analytics
			new ClassLogger(GAUtils.class, "GA").e("E reporting screen: " + screenName + " to Google Analytics", ex);
		}
	}
	
	public static void trackScreenAsync(final Context context, final String screenName)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only this async path turns spaces in the screen name into underscores;
				// trackScreen sends the name as given.
				trackScreen(context, toSafeGAString(screenName));
			}
		}).start();
	}
	
	private static String toSafeGAString(String value)
	{
		return value.replace(" ", "_");
	}
	
	private static SharedPreferences getSharedPreferences(Context context)
	{
		return context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
	}

	private static String getUniqueUserID(Context context)
	{
		String uniqueUserID;
		// Same preferences file as getSharedPreferences, opened directly.
		SharedPreferences appPrefs = context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
		uniqueUserID = appPrefs.getString("GA_UID", "");
		if (TextUtils.isEmpty(uniqueUserID))
		{
			try
			{
				String userMail = DeviceUtils.getEmail(context);
				// The ID is the address from DeviceUtils.getEmail, encrypted with a key derived
				// from that address and the package name; any exception falls back to a random
				// UUID.
				uniqueUserID = EncryptDecrypt.encrypt(userMail,
						EncryptDecrypt.generateKeyFromPassword(userMail, context.getPackageName()));
			}
			catch (Exception ex)
			{
				uniqueUserID = UUID.randomUUID().toString();
			}

			// Stored once, so later calls and later runs of the app reuse the same ID.
			SharedPreferences.Editor editor = appPrefs.edit();
			editor.putString("GA_UID", uniqueUserID);
			editor.commit();
		}

		return uniqueUserID;
	}
}
