/*
 * Holds a start and end Date and tests whether a date lies between them. Instances come only from
 * the static create methods, which take both bounds or add a fixed span to a start, and the
 * setters can still change the bounds afterwards.
 */
package com.Dorvadex.Shared.Schedule;

import com.Dorvadex.Shared.Utils.DateUtils;

import java.util.Date;
import java.util.GregorianCalendar;

public class TimeFrame
{
	public enum FixedTimeFrameTypes
	{
		OneHour,
		TwoHours,
		TwelveHours,
		TwentyFourHours,
		FromNowTillForever,
		Unbound
	}
	private Date _start;
	public Date getStart() { return _start; }
	public void setStart(Date start) { this._start = start; }
	private Date _end;
	public Date getEnd() { return _end; }
	public void setEnd(Date end) { this._end = end; }

	private TimeFrame(Date start, Date end)
	{
		setStart(start);
		setEnd(end);
	}
	
	public boolean isWithinTimeFrame(Date date)
	{
		// Both comparisons include zero, so a date whose difference from either bound is zero
		// counts as inside the frame.
		return ((DateUtils.diff(_start, date) <= 0L) && (DateUtils.diff(_end, date) >= 0L));
	}
	
	public static TimeFrame create(FixedTimeFrameTypes type)
	{
		return create(new Date(), type);
	}
	
	public static TimeFrame create(Date start, FixedTimeFrameTypes type)
	{
		TimeFrame frame;
		
		switch(type)
		{
			case OneHour:
				// 3,600,000 ms is one hour; the two-, twelve- and twenty-four-hour cases below
				// scale the same way.
				frame = new TimeFrame(start, DateUtils.addMillis(start, 3600000L));
				break;
			case TwoHours:
				frame = new TimeFrame(start, DateUtils.addMillis(start, 7200000L));
				break;
			case TwelveHours:
				frame = new TimeFrame(start, DateUtils.addMillis(start, 43200000L));
				break;
			case TwentyFourHours:
				frame = new TimeFrame(start, DateUtils.addMillis(start, 86400000L));
				break;
			case FromNowTillForever:
				// Starts at the moment of the call rather than at the passed start, and ends at
				// the largest Date that can be represented.
				frame = new TimeFrame(new Date(), new Date(java.lang.Long.MAX_VALUE));
				break;
			case Unbound:
			default:
				// Built in the default time zone, so this is local midnight at the start of 1970,
				// which equals epoch zero only when that zone is UTC.
				GregorianCalendar min = new GregorianCalendar(1970, GregorianCalendar.JANUARY, 1);
				frame = new TimeFrame(min.getTime(), new Date(java.lang.Long.MAX_VALUE));
				break;
		}

		return frame;
	}
	
	public static TimeFrame create(Date start, Date end)
	{
		return new TimeFrame(start, end);
	}
}
