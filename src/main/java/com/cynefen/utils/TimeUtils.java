/*
 * Converts between "yyyy-MM-dd HH:mm:ss" text and epoch-millisecond strings in the default zone.
 * Renders second counts through padTwoDigits, and formats second-based or current timestamps. The
 * last two methods return "" when formatting throws.
 */
package com.cynefen.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils
{
	public static String parseDateToMillis( String date ) throws ParseException
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

		Date dateParsed = simpleDateFormat.parse( date );
		long timeInMillis = dateParsed.getTime();
		String timeInMillisString = String.valueOf( timeInMillis );

		return timeInMillisString;
	}

	public static String formatTimestamp( String timeInMillis )
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		// Throws NumberFormatException for non-numeric input.
		long timeInMillisLong = new Long( timeInMillis );
		String date = dateFormat.format( new Date( timeInMillisLong ) );

		return date;
	}

	public static String formatDuration( int durationInSeconds )
	{
		String durationString = "00:00";

		// Values of zero or below give "00:00". Under an hour gives mm:ss (75 → "01:15"). Under a
		// day gives HH:mm:ss (3725 → "01:02:05"). Anything longer gives days, hours and minutes
		// with the seconds dropped (90061 → "01天01小时01分钟").
		if( durationInSeconds <= 0 ) return durationString;

		int durationMinutes = durationInSeconds / 60;

		if( durationMinutes < 60 )
		{
			int durationSeconds = durationInSeconds % 60;
			durationString = padTwoDigits( durationMinutes ) + ":" + padTwoDigits( durationSeconds );
		}
		else
		{
			int durationHours = durationMinutes / 60;

			if( durationHours < 24 )
			{
				durationMinutes = durationMinutes % 60;
				int durationSeconds = durationInSeconds - durationHours * 3600 - durationMinutes * 60;
				durationString = padTwoDigits( durationHours ) + ":" + padTwoDigits( durationMinutes ) + ":" + padTwoDigits( durationSeconds );
			}
			else
			{
				int day = durationHours / 24;
				durationHours = durationHours % 24;
				durationMinutes = durationMinutes - day * 24 * 60 - durationHours * 60;
				durationString = padTwoDigits( day ) + "天" + padTwoDigits( durationHours ) + "小时" + padTwoDigits( durationMinutes ) + "分钟";
			}
		}

		return durationString;
	}

	private static String padTwoDigits( int length )
	{
		// Only 0–9 get a leading zero, so 100 stays "100" and negatives print as they are.
		if( length >= 0 && length < 10 )
		{
			return "0" + Integer.toString( length );
		}
		else
		{
			return "" + length;
		}
	}

	public static String formatMonthDay( final long timestamp )
	{
		try
		{
			// The input is in seconds, and the month-day is taken in GMT, not the local zone.
			Date date = new Date( timestamp * 1000 );
			SimpleDateFormat format = new SimpleDateFormat( "MM-dd", Locale.getDefault() );
			format.setTimeZone( TimeZone.getTimeZone( "GMT" ) );

			return format.format( date );
		}
		catch( Exception e )
		{
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace( e );
		}

		return "";
	}

	public static String getCurrentTimestamp()
	{
		try
		{
			Date date = new Date();
			// Produces 14 digits, where hh is the hour on a 12-hour clock.
			SimpleDateFormat format = new SimpleDateFormat( "yyyyMMddhhmmss" );

			return format.format( date );
		}
		catch( Exception e )
		{
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace( e );
		}

		return "";
	}

	public static void printSampleDuration( String[] args )
	{
		// 600000 seconds traces to 6 days, 22 hours and 40 minutes: "06天22小时40分钟".
		int timeInSeconds = 10 * 60 * 1000;
		System.out.println( formatDuration( timeInSeconds ) );
	}

}
