/*
 * Formats dates and times for display through a lazily created singleton that keeps the last
 * Context passed to getInstance. The constructor registers a ContentObserver on system settings,
 * and each settings change recomputes a cached 12- or 24-hour pattern that getFormattedTime,
 * getFormattedDateTime and getFormattedLongDateTime use; the other formatters ask Android's locale
 * time format directly. Several formatters replace the date with localized "today" or "yesterday"
 * strings by comparing calendar fields against the current time.
 */
package com.Dorvadex.Shared.Utils;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.Dorvadex.Shared.R;
import com.Dorvadex.Shared.DorvadexApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtils
{
	private final static String twelveHourPattern = "h:mm aa";
	private final static String twentyFourHourPattern = "H:mm";
	private FormatChangeObserver _formatChangeObserver;
	private static Context _context;	
	private static DateTimeUtils _instance = null;
	private String _format;
	
	public static DateTimeUtils getInstance(Context context)
	{
		// Static and overwritten on every call, so all later formatting uses whichever Context was
		// passed most recently.
		_context = context;
		if(_instance == null)
		{
			// The first call must come from a thread with a Looper, because the observer creates a
			// Handler on the current thread; that thread also receives the change callbacks.
			_instance = new DateTimeUtils();
		}
		return _instance;
	}
	
	private DateTimeUtils()
	{
		initClock();
	}
	
	private void initClock()
	{
		_formatChangeObserver = new FormatChangeObserver();
		// Passing true also watches URIs below the settings root, so a change to any system
		// setting, not only the clock format, triggers a refresh.
		_context.getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, _formatChangeObserver);
		
		setTimeFormat();
	}
	
	private boolean get24HourMode() {
		return DateFormat.is24HourFormat(_context);
	}
	
	public String getFormattedTime(Date datetime)
	{
		// Builds a new SimpleDateFormat from the cached pattern on every call; with "h:mm aa", a
		// quarter past three in the afternoon renders as 3:15 PM.
		SimpleDateFormat format = new SimpleDateFormat( getTimeFormat() );
		return format.format(datetime);
	}
	
	public String getFormattedTimeForLog(Date datetime)
	{
		SimpleDateFormat format = new SimpleDateFormat("H:mm:ss.SSS");
		return format.format(datetime);
	}

	public String getTimeFormat() {
		return _format;
	}
	
	private void setTimeFormat() {
		_format = get24HourMode() ? twentyFourHourPattern : twelveHourPattern;
	}
	
	public String getFormattedDate(Date date) {
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);       
		Calendar now = Calendar.getInstance();
		// The trailing space lets the year be appended directly, and the result keeps that space
		// when no other branch applies.
		SimpleDateFormat format = new SimpleDateFormat( "MMM dd ");
		String dateFormat = format.format(date);
		
		
		// The other-year test comes first, so the last day of the previous year shows with its
		// year rather than as yesterday; inside the current year, matching month and day means
		// today.
		if (now.get(Calendar.YEAR) != dateCalendar.get(Calendar.YEAR))
		{
			dateFormat += String.valueOf(dateCalendar.get(Calendar.YEAR));
		}
		
		else if ((now.get(Calendar.MONTH) == dateCalendar.get(Calendar.MONTH))
	     && (now.get(Calendar.DAY_OF_MONTH) == dateCalendar.get(Calendar.DAY_OF_MONTH)))
		{
			dateFormat=DorvadexApplication.getGlobalApplicationContext().getString(R.string.today);
		}
		
		else if (isYesterday(now, dateCalendar))
		{
			dateFormat=DorvadexApplication.getGlobalApplicationContext().getString(R.string.yesterday);
		}

		return dateFormat;

	}
	
	public String getLongDateFormat(Date date)
	{
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);
		
		// Android's locale-aware formatter, showing weekday, date and year in the device's
		// language and order.
		String dateFormat = android.text.format.DateUtils.formatDateTime(_context, dateCalendar.getTimeInMillis(), android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR | android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY);
		
		return dateFormat;
	}
	
	public String getFormattedDayAndTime(Date date) {
		// Follows the system 12/24-hour choice directly instead of the cached pattern.
		java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(_context);

		String formattedTime = " " + timeFormat.format(date);
		// The time text is appended after formatting so its letters are not parsed as pattern symbols
		SimpleDateFormat format = new SimpleDateFormat( "E" );
		String dateFormat = format.format(date) + formattedTime;
		
		return dateFormat;
		

	}
	
	/**
	 * Unlike the other formatters here, a date of another year is not set apart first, so the last
	 * day of the previous year also becomes "yesterday".
	 */
	public String getFormattedShortDateTime(Date date) {
		// Date and time both come from the system's locale formats, and the same-day test checks
		// year, month and day together.
		java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(_context);

		String formattedTime = ", " + timeFormat.format(date);
		
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);       
		Calendar now = Calendar.getInstance();
		
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(_context);
		
		String formattedDate = dateFormat.format(date);
		
		if ((now.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)) 
		     && (now.get(Calendar.MONTH) == dateCalendar.get(Calendar.MONTH))
		     && (now.get(Calendar.DAY_OF_MONTH) == dateCalendar.get(Calendar.DAY_OF_MONTH)))
		{
			formattedDate= _context.getString(R.string.today) + formattedTime;
		}
		
		else if (isYesterday(now, dateCalendar))
			 {
			formattedDate= _context.getString(R.string.yesterday) + formattedTime;
			 }
		
		else
		{
			formattedDate = formattedDate + formattedTime;
		}
		
		return formattedDate;

	}
	
	
	public String getFormattedDateTime(Date date) {
		
		
		String formattedTime = ", " + getFormattedTime(date);
		
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);       
		Calendar now = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat( "MMM dd ");
		String dateFormat = format.format(date);
		
		
		// Same branches as getFormattedDate, but each one appends ", " and the time from the
		// cached pattern, so a date from another year yields month, day, year, comma and time.
		if (now.get(Calendar.YEAR) != dateCalendar.get(Calendar.YEAR))
		{
			dateFormat += String.valueOf(dateCalendar.get(Calendar.YEAR)) + formattedTime;
		}
		
		else if ((now.get(Calendar.MONTH) == dateCalendar.get(Calendar.MONTH))
	     && (now.get(Calendar.DAY_OF_MONTH) == dateCalendar.get(Calendar.DAY_OF_MONTH)))
		{
			dateFormat=_context.getString(R.string.today) + formattedTime;
		}
		
		else if (isYesterday(now, dateCalendar))
		{
			dateFormat=_context.getString(R.string.yesterday) + formattedTime;
		}
		
		else
		{
			dateFormat = dateFormat + formattedTime;
		}

		return dateFormat;

	}
	
	public String getFormattedLongDateTime(Date date)
	{
		String formattedTime = ", " + getFormattedTime(date);
		
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);       
		
		// Default-locale medium date style from java.text, followed by the time in the cached
		// pattern.
		String dateFormat =  java.text.DateFormat.getDateInstance().format(date) + formattedTime;
		
		return dateFormat;

	}
	
	/**
	 * The day before now, also across the end of a month or year.
	 */
	private static boolean isYesterday(Calendar now, Calendar dateCalendar)
	{
		// Cloned so the caller's now is not shifted; adding -1 day rolls the month and year back
		// as needed, so the first day of a year becomes the last day of the previous one, which is
		// why YEAR and DAY_OF_YEAR are compared.
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		return (yesterday.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR))
		     && (yesterday.get(Calendar.DAY_OF_YEAR) == dateCalendar.get(Calendar.DAY_OF_YEAR));
	}
	
	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			// Runs on the Handler's thread and only replaces the cached pattern; strings that were
			// already formatted are not updated.
			setTimeFormat();
		}
	}
}
