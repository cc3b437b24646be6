package com.Dorvadex.Shared.Utils;

import android.content.Context;
import android.database.Cursor;

import java.util.Date;

/**
 * Utility class to handle phone details such as call data and identity  
 */
public class PhoneUtils 
{
	/**
	 * Returns the date in epoch milliseconds of the newest call-log entry, or -1 when the log is
	 * empty.
	 */
	public static long getLastCallLogRecordDate(Context appContext)
	{
		long lastRecordDate = -1;
		
		String[] props = new String[] { android.provider.CallLog.Calls.NUMBER,android.provider.CallLog.Calls.DATE,android.provider.CallLog.Calls.DURATION };
		// Sorting by date descending puts the newest record first, so only one moveToNext is
		// needed.
		Cursor contacts = appContext.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, props, null , null, android.provider.CallLog.Calls.DATE + " desc");
			
		if (contacts.moveToNext()){
			String out = contacts.getString(contacts.getColumnIndex(android.provider.CallLog.Calls.DATE));
			lastRecordDate = Long.parseLong(out);
		}
		contacts.close();
	
		return lastRecordDate;
	}
	
	/**
	 * Returns call log data for a phone number that was recently after the given date
	 * @param appContext context used to query the call log
	 * @param startDate reference date in milliseconds; only calls after it are considered
	 * @return the number and duration of the found call, or an empty number and -1 duration if none was found within the timeout
	 */
	public static CallData getLastIncomingOrOutgoingPhoneNumberRelativeToDate(Context appContext,long startDate)
	{
		String lastRecordNumber = "";
		long lastRecordDuration = -1;
		long startTime = new Date().getTime();
		int maxTimeoutMillis = 5000;
		
		do
		{
			try{Thread.sleep(100);}catch (Exception ex){};
			
			String[] props = new String[] { android.provider.CallLog.Calls.NUMBER,android.provider.CallLog.Calls.DATE,android.provider.CallLog.Calls.DURATION };
			Cursor contacts = appContext.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, props, null , null, android.provider.CallLog.Calls.DATE + " desc");
								
			Date minimumDate = new Date(startDate);
			
			// Rows come newest first, so the loop stops at the first row not after startDate; each
			// later match overwrites the values, leaving the oldest call after startDate.
			while(contacts.moveToNext())
			{
				Date currentDate = new Date(Long.parseLong(contacts.getString(contacts.getColumnIndex(android.provider.CallLog.Calls.DATE))));
				
				if (DateUtils.isAfter(currentDate, minimumDate)){
					String strDuration = contacts.getString(contacts.getColumnIndex(android.provider.CallLog.Calls.DURATION));
					lastRecordDuration = Long.parseLong(strDuration);
					lastRecordNumber = contacts.getString(contacts.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
				}
				else
				{
					break;
				}
			}
			contacts.close();
		
		}while(lastRecordDuration== -1 && new Date().getTime() - startTime < maxTimeoutMillis);
		CallData cdata = new CallData(lastRecordNumber,lastRecordDuration);
		
		return cdata;
	}
	
	/**
	 * Holds the data of a call (number and duration)
	 */
	public static class CallData
	{
		private String _number;
		private long _duration;
		
		public CallData (String number,long duration)
		{
			_number= number;
			_duration = duration;
		}
		
		public String getNumber()
		{
			return _number;
		}
		
		public long getDuration()
		{
			return _duration;
		}
	}	
	
	
}
