/*
 * Builds notifications with NotificationCompat.Builder and posts or cancels them through the
 * system NotificationManager by integer id. Each raise method calls its create method and then
 * posts the result, so posting again under an id replaces what is shown. The standard layout has a
 * title, expandable big text and optional actions. The custom layout shows only the given
 * RemoteViews. Both apply the same sound and vibration rules.
 */
package com.Dorvadex.Shared.Utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * A helper class around the notification manager.
 * All methods are static so you do not need to instantiate it to use it.
 */
public class NotificationHelper
{
	/**
	 * Removes the notification posted under notificationId. The id must match the one passed to
	 * raiseNotification or raiseCustomNotification.
	 */
	public static void clearNotification(Context appContext, int notificationId)
	{
		NotificationManager notificationManager = (NotificationManager)appContext.getSystemService	(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

	public static void raiseNotification(Context appContext, int notificationId, int smallIcon, CharSequence ticker,CharSequence title,CharSequence text, PendingIntent intent,ArrayList<NotificationCompat.Action> actions,boolean ongoing,boolean autoClear, boolean playAlert,String ringTone, boolean vibrate, RemoteViews customView)
	{
		Notification notification = createNotification(appContext,smallIcon,ticker,title,text,intent,actions,ongoing,autoClear,playAlert,ringTone,vibrate,customView);
		NotificationManager notificationManager = (NotificationManager)appContext.getSystemService	(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);	
	}
	
	public static Notification createNotification(Context appContext, int smallIcon, CharSequence ticker,CharSequence title,CharSequence text, PendingIntent intent,ArrayList<NotificationCompat.Action> actions,boolean ongoing,boolean autoClear, boolean playAlert,String ringTone, boolean vibrate,RemoteViews customView)
	{
		// Uses high priority and the current time as the timestamp. BigTextStyle shows the full
		// text when expanded, while setContentText gives the collapsed line.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
				.setSmallIcon(smallIcon)
				.setWhen(System.currentTimeMillis())
				.setTicker(ticker)
				.setContentTitle(title)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setContentIntent(intent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setContentText(text)
				.setAutoCancel(autoClear)
				.setOngoing(ongoing);
		
		// A non-null customView replaces the standard title and text layout.
		if (customView != null)
			builder.setContent(customView);
		// Only the icon, title and intent of each action are copied. A null list adds no buttons.
		if (actions != null)
			for(NotificationCompat.Action currentAction : actions)
				builder.addAction(currentAction.icon, currentAction.title, currentAction.actionIntent);
		
		int alertType = 0;
		
		// ringTone must be non-null when playAlert is true, since equals is called on it. An empty
		// string selects the system default sound through the defaults flags, and any other value
		// is parsed as a sound URI.
		if (playAlert){
			if (ringTone.equals(""))
				alertType |= Notification.DEFAULT_SOUND;
			else{
				Uri soundUri = Uri.parse(ringTone); 
				builder.setSound(soundUri);
			}
		}
		
		if (vibrate)
			alertType |= Notification.DEFAULT_VIBRATE;
		
		// Example: playAlert true, an empty ringTone and vibrate true give DEFAULT_SOUND |
		// DEFAULT_VIBRATE. With nothing set, alertType stays 0 and setDefaults is skipped.
		if (alertType != 0)
			builder.setDefaults(alertType);
		
		return builder.build(); 
	}
	
	
	public static void raiseCustomNotification(Context appContext, int notificationId, int smallIcon, CharSequence ticker, PendingIntent intent,boolean ongoing,boolean autoClear, boolean playAlert,String ringTone, boolean vibrate, RemoteViews customView)
	{
		Notification notification = createCustomNotification(appContext,smallIcon,ticker,intent,ongoing,autoClear,playAlert,ringTone,vibrate,customView);
		NotificationManager notificationManager = (NotificationManager)appContext.getSystemService	(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, notification);	
	}
	
	/**
	 * Works like createNotification but has no title, text, style or actions. The visible content
	 * comes only from customView, which is always set here.
	 */
	public static Notification createCustomNotification(Context appContext, int smallIcon, CharSequence ticker, PendingIntent intent,boolean ongoing,boolean autoClear, boolean playAlert, String ringTone, boolean vibrate,RemoteViews customView)
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
				.setSmallIcon(smallIcon)
				.setWhen(System.currentTimeMillis())
				.setTicker(ticker)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setContentIntent(intent)
				.setAutoCancel(autoClear)
				.setOngoing(ongoing)
				.setContent(customView);
				
		int alertType = 0;
		
		if (playAlert){
			if (ringTone.equals(""))
				alertType |= Notification.DEFAULT_SOUND;
			else{
				Uri soundUri = Uri.parse(ringTone); 
				builder.setSound(soundUri);
			}
		}
		
		if (vibrate)
			alertType |= Notification.DEFAULT_VIBRATE;
		
		if (alertType != 0)
			builder.setDefaults(alertType);
		
		return builder.build(); 
	}
			
}
