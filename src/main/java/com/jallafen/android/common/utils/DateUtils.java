/*
 * Formats and converts dates and times for display: elapsed-time and age strings from Joda Period,
 * durations split into day, hour, minute and second parts, weekday and month names, and
 * conversions between Joda, java.time and Calendar values. Callers must track units, because some
 * methods take epoch seconds and others milliseconds. Two weekday numberings are in use,
 * Calendar's Sunday = 1 and Joda's Monday = 1, and each day-name method below is tied to one of
 * them.
 */
package com.jallafen.android.common.utils;

import com.alibaba.fastjson.JSONArray;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.lorretor.android.util.NullUtils;

import java.time.LocalDate;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.LenientChronology;
import org.joda.time.format.DateTimeFormat;

public class DateUtils
{

	public static String getBirthday(long timestamp)
	{
		// Takes epoch seconds and formats the date in UTC, so the printed day does not depend on
		// the device zone.
		return DateTimeFormat.forPattern("MM/dd/yyyy").withZoneUTC().print(1000 * timestamp);
	}

	public static String getAge(long birthday)
	{
		// Takes the birthday in milliseconds, unlike getBirthday, and counts whole years; the
		// result keeps a leading space, e.g. " 1 year".
		Period p = new Period(DateTimeZone.UTC.convertUTCToLocal(birthday), System.currentTimeMillis());
		int age = p.getYears();
		return " " + age + (age == 1 ? " year" : " years");
	}

	public static String getNotificationTimeString(long timestamp)
	{
		// Takes epoch seconds. Only the largest non-zero unit is shown, e.g. a timestamp 10 days
		// old is 1 week and 3 days, so only the week count appears.
		Period p = new Period(DateTimeZone.UTC.convertUTCToLocal(timestamp * 1000), System.currentTimeMillis());

		String timeString = "";

		if (p.getYears() > 0)
		{
			timeString += p.getYears() + (p.getYears() == 1 ? " year " : " years ");
		}
		else if (p.getMonths() > 0)
		{
			timeString += p.getMonths() + (p.getMonths() == 1 ? " month " : " months ");
		}
		else if (p.getWeeks() > 0)
		{
			timeString += p.getWeeks() + (p.getWeeks() == 1 ? " week " : " weeks ");
		}
		else if (p.getDays() > 0)
		{
			timeString += p.getDays() + (p.getDays() == 1 ? " day " : " days ");
		}
		else if (p.getHours() > 0)
		{
			timeString += p.getHours() + (p.getHours() == 1 ? " hour " : " hours ");
		}
		else if (p.getMinutes() > 0)
		{
			timeString += p.getMinutes() + (p.getMinutes() == 1 ? " minute " : " minutes ");
		}
		else if (p.getSeconds() > 0)
		{
			timeString += p.getSeconds() + (p.getSeconds() == 1 ? " second " : " seconds ");
		}

		return timeString + " ago ";
	}

	public static String getTimeString(Double time)
	{
		// Takes seconds as a Double and converts them to milliseconds, dropping any fraction of a
		// millisecond.
		return getTimeString((long) (time * 1000));
	}

	public static String getTimeString(long timeMillis)
	{
		if (timeMillis < 1)
		{
			return "0 sec";
		}

		String timeString = "";

		// Each unit is taken off before the next is measured, e.g. 90061000 ms gives 1 day, 1 hr,
		// 1 min and 1 sec.
		long days = TimeUnit.MILLISECONDS.toDays(timeMillis);
		timeMillis -= TimeUnit.DAYS.toMillis(days);

		long hours = TimeUnit.MILLISECONDS.toHours(timeMillis);
		timeMillis -= TimeUnit.HOURS.toMillis(hours);

		long minutes = TimeUnit.MILLISECONDS.toMinutes(timeMillis);
		timeMillis -= TimeUnit.MINUTES.toMillis(minutes);

		long seconds = TimeUnit.MILLISECONDS.toSeconds(timeMillis);

		if (days > 0)
		{
			timeString = appendComponent(timeString, days + " day");

			if (days > 1)
			{
				// The "s" is appended directly after "day" because the day part is the only text
				// added so far.
				timeString += "s";
			}
		}

		if (hours > 0)
		{
			timeString = appendComponent(timeString, hours + " hr");
		}

		if (minutes > 0)
		{
			timeString = appendComponent(timeString, minutes + " min");
		}

		if (seconds > 0)
		{
			timeString = appendComponent(timeString, seconds + " sec");
		}

		return timeString;
	}

	/**
	 * Joins parts with one space, adding none before the first part.
	 */
	private static String appendComponent(String base, String added)
	{
		if (base.length() > 0)
		{
			base += " ";
		}

		return base + added;
	}

	public static String getMembershipLength(long createdAt)
	{
		// Takes milliseconds; 0 is treated as unknown and shown as a dash.
		if (createdAt == 0)
		{
			return " - ";
		}

		DateTime now = new DateTime(DateTimeZone.UTC);
		Period time = new Period(createdAt, now.getMillis());

		int years = time.getYears();
		String born = "";

		if (years > 0)
		{
			born += years + (years == 1 ? " year " : " years ");
		}

		int months = time.getMonths();
		if (months > 0)
		{
			born += months + (months == 1 ? " month" : " months");
		}

		// Weeks are folded into days, e.g. 2 weeks and 3 days gives 17, so 1 year, 0 months and
		// that period reads "1 year 17 days".
		int days = time.getDays() + time.getWeeks() * 7;
        if (days > 0 && months > 0)
		{
            born += " " + (days != 1 ? days + " days" : days + " day");
		}
		else
		{
            born += (days != 1 ? days + " days" : days + " day");
		}

		return born;
	}

	public static int getDayOfWeekFromString(String day)
	{
		// Returns Calendar-style numbers (Sunday = 1 to Saturday = 7), matching
		// case-insensitively, and 0 for any other text.
		if (day.equalsIgnoreCase("sunday"))
		{
			return 1;
		}
		else if (day.equalsIgnoreCase("monday"))
		{
			return 2;
		}
		else if (day.equalsIgnoreCase("tuesday"))
		{
			return 3;
		}
		else if (day.equalsIgnoreCase("wednesday"))
		{
			return 4;
		}
		else if (day.equalsIgnoreCase("thursday"))
		{
			return 5;
		}
		else if (day.equalsIgnoreCase("friday"))
		{
			return 6;
		}
		else if (day.equalsIgnoreCase("saturday"))
		{
			return 7;
		}
		else
		{
			return 0;
		}
	}




	public static String getMonthYearString(int calendarMonth, int year)
	{
		String monthString;

		// The month is 1-based (1 = January), so a raw Calendar.MONTH value needs 1 added first;
		// e.g. 3 and 2020 give "March 2020".
		switch (calendarMonth - 1)
		{
			case 0:
				monthString = "January";
				break;
			case 1:
				monthString = "February";
				break;
			case 2:
				monthString = "March";
				break;
			case 3:
				monthString = "April";
				break;
			case 4:
				monthString = "May";
				break;
			case 5:
				monthString = "June";
				break;
			case 6:
				monthString = "July";
				break;
			case 7:
				monthString = "August";
				break;
			case 8:
				monthString = "September";
				break;
			case 9:
				monthString = "October";
				break;
			case 10:
				monthString = "November";
				break;
			case 11:
				monthString = "December";
				break;
			default:
				monthString = "error";
		}

		return monthString + " " + year;
	}

	
	public static boolean isCurrentDay(DateTime date)
	{
		return isSameDay(new DateTime(), date);
	}
	
	public static boolean isSameDay(DateTime date1, DateTime date2)
	{
        // Returns false when NullUtils.objectNull reports a null argument.
        if (NullUtils.objectNull(date1, date2))
        {
            return false;
        }

		// Year and day of year are read in each DateTime's own zone.
		return (date1.getDayOfYear() == date2.getDayOfYear() && date1.getYear() == date2.getYear());
	}

    public static boolean isYesterday(DateTime date)
    {
        // Moves the date forward one day and checks that it falls on today.
        return isSameDay(date.plusDays(1), getLenientDay());
    }
	
	public static String getMinuteSecondDisplay(long seconds)
	{
		long hours = TimeUnit.SECONDS.toHours(seconds);
		seconds -= TimeUnit.HOURS.toSeconds(hours);
		
        long minutes = TimeUnit.SECONDS.toMinutes(seconds);
        seconds -= TimeUnit.MINUTES.toSeconds(minutes);
        
        // %2d pads with spaces, so 3725 seconds gives " 1hr  2m  5s", and the hour part is left
        // out when it is zero.
        String time = (hours > 0 ? String.format("%2dhr ", hours) : "");
        
        time += String.format("%2dm %2ds", minutes, seconds);

        return time;
	}

	public static String getTimerTime(long millis)
	{
		// E.g. 65000 ms gives "01:05" and 3725000 ms gives "01:02:05"; hours appear only when
		// non-zero.
		Period period = new Period(0, millis);
        String str = (period.getHours() > 0 ? String.format("%02d:", period.getHours()) : "");
        str += String.format("%02d:%02d", period.getMinutes(), period.getSeconds());

        return str;
	}

	public static JSONArray getDaysArray(List<String> days)
	{
		// Lower-cases each day name and keeps the list order.
		JSONArray array = new JSONArray();
		for(int i = 0; i < days.size(); i++)
			array.add(days.get(i).toLowerCase());
		return array;
	}


	public static DateTime getLenientDay()
	{
		// The current time in a lenient Gregorian chronology, in the default zone.
		return new DateTime(LenientChronology.getInstance(GregorianChronology.getInstance()));
	}


	public static String getMonthDayYear(DateTime date)
	{
		// Uses a two-digit year, printed in the date's own zone.
		return DateTimeFormat.forPattern("MM/dd/yy").print(date);
	}


	public static LocalDateTime toUTC(long time)
	{
        // Reads time as wall-clock milliseconds in the device's default zone, converts it to the
        // UTC instant, and returns that instant's UTC fields.
        return new LocalDateTime(DateTimeZone.forTimeZone(TimeZone.getDefault()).convertLocalToUTC(time, false), DateTimeZone.UTC);
    }

    public static LocalDateTime toUTC(DateTime dateTime)
    {
        return toUTC(dateTime.getMillis());
    }

	public static int convertStringNumberToInt(String s)
	{
		// Compares against the app's localized number words one to seven, returning 0 for anything
		// else.
		if (s.equals(Application.getResourceString(R.string.one)))
		{
			return 1;
		}
		else if (s.equals(Application.getResourceString(R.string.two)))
		{
			return 2;
		}
		else if (s.equals(Application.getResourceString(R.string.three)))
		{
			return 3;
		}
		else if (s.equals(Application.getResourceString(R.string.four)))
		{
			return 4;
		}
		else if (s.equals(Application.getResourceString(R.string.five)))
		{
			return 5;
		}
		else if (s.equals(Application.getResourceString(R.string.six)))
		{
			return 6;
		}
		else if (s.equals(Application.getResourceString(R.string.seven)))
		{
			return 7;
		}
		else
		{
			return 0;
		}
	}

	public static long getAgeMinimumDate()
    {
        // The instant 16 years before now, in milliseconds.
        return getLenientDay().plusYears(-16).getMillis();
	}

	public static DateTime toMidnight(DateTime selectedEndDate)
	{
		Calendar end = Calendar.getInstance();
		end.setTime(selectedEndDate.toDate());
		// Zeroes the time fields in the default zone, keeping the calendar date as seen there.
		end.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().getActualMinimum(Calendar.HOUR_OF_DAY));
		end.set(Calendar.MINUTE, Calendar.getInstance().getActualMinimum(Calendar.MINUTE));
		end.set(Calendar.SECOND, Calendar.getInstance().getActualMinimum(Calendar.SECOND));
		end.set(Calendar.MILLISECOND, Calendar.getInstance().getActualMinimum(Calendar.MILLISECOND));
		return new DateTime(end.getTime());
	}

    public static LocalDate toLocalDate(DateTime dateTime)
    {
        // Converting to UTC first can change the date, e.g. 23:30 at UTC-5 becomes the next day.
        DateTime utcDate = dateTime.withZone(DateTimeZone.UTC);

        return LocalDate.of(utcDate.getYear(), utcDate.getMonthOfYear(), utcDate.getDayOfMonth());
    }

    public static LocalDate toLocalDate(org.joda.time.LocalDate date)
    {
        return LocalDate.of(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
    }

	// Joda days run Monday = 1 .. Sunday = 7; Calendar days run Sunday = 1 .. Saturday = 7
	public static int getDayOfWeekFromJoda(int day)
	{
		// E.g. Joda 3 (Wednesday) becomes 4, and 7 (Sunday) becomes 1.
		if (day != 7)
		{
			return day + 1;
		}

		return 1;
	}

	public static String getDayString(int dayOfWeek)
	{
		String dayString;

		// Expects Calendar numbering, so 1 gives "SUN"; any value outside 1..7 gives "ERR".
		switch (dayOfWeek)
		{
			case 1:
				dayString = "SUN";
				break;
			case 2:
				dayString = "MON";
				break;
			case 3:
				dayString = "TUE";
				break;
			case 4:
				dayString = "WED";
				break;
			case 5:
				dayString = "THU";
				break;
			case 6:
				dayString = "FRI";
				break;
			case 7:
				dayString = "SAT";
				break;
			default:
				dayString = "ERR";
		}

		return dayString;
	}

	public static String getFullDayString(int dayOfWeek)
	{
		String dayString;

		// Expects Joda numbering, so 1 gives "monday" and 7 gives "sunday", in the lower-case form
		// getDayOfWeekFromString accepts.
		switch (dayOfWeek + 1)
		{
			case 2:
				dayString = "monday";
				break;
			case 3:
				dayString = "tuesday";
				break;
			case 4:
				dayString = "wednesday";
				break;
			case 5:
				dayString = "thursday";
				break;
			case 6:
				dayString = "friday";
				break;
			case 7:
				dayString = "saturday";
				break;
			case 8:
				dayString = "sunday";
				break;
			default:
				dayString = "error";
		}

		return dayString;
	}
}
