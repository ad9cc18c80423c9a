/*
 * Converts between Date objects and the strings the app stores and shows. getCurrentDate and
 * getDateFromString share the default locale's LONG date-time format, so a string produced by one
 * can be parsed by the other. getDateForChat parses such a string and reformats it with a pattern
 * chosen by the message's age. The remaining methods shift calendars by whole days, truncate to
 * midnight, or move a time between UTC and the device zone.
 */
package com.calvalor.mapmyfriends.helpers;

import android.app.AlarmManager;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS EEEE ZZZZ";

    /**
     * All three output formats use a 12-hour clock with an AM/PM marker; the second adds the
     * weekday, the third the month and day.
     */
    public static final String OUTPUT_DATE_FORMAT_1 = "hh:mm a";
    public static final String OUTPUT_DATE_FORMAT_2 = "EEE hh:mm a";
    public static final String OUTPUT_DATE_FORMAT_3 = "MMM dd hh:mm a";


    public static String getCurrentDate() {
        String currentDate = DateHelper.getStringFromDate(new Date());
        Log.d("DateHelper", "getCurrentDate: currentDate: " + currentDate);
        return currentDate;
    }

    /**
     * Expects a string in the LONG format; if it does not parse, getDateFromString substitutes the
     * current time. A formatting failure yields an empty string instead of an exception.
     */
    public static String convertDateFormat(String dateString,
                                           String outputDateFormat) {
        Date date = DateHelper.getDateFromString(dateString);
        SimpleDateFormat dateFormat = new SimpleDateFormat(outputDateFormat, Locale.getDefault());
        String convertedDate = "";
        try {
            convertedDate = dateFormat.format(date);
        } catch (Exception e) {
        }
        Log.d("DateHelper", "convertDateFormat: convertedDate: " + convertedDate);
        return convertedDate;
    }

    public static String getDateForChat(String dateString) {
        Log.d("DateHelper", "getDateForChat: dateString: " + dateString);
        String outputDateFormat = "";
        Date messageDate = DateHelper.getDateFromString(dateString);
        long messageTime = messageDate.getTime();
        long currentTime = new Date().getTime();
        // Age in milliseconds; a message stamped in the future gives a negative value and lands in
        // the first branch.
        long deltaTime = currentTime - messageTime;

        // Example: a message 3 days old (259,200,000 ms) fails the one-day test and passes the
        // seven-day test, so it shows as weekday plus time.
        if (deltaTime < AlarmManager.INTERVAL_DAY) {
            outputDateFormat = OUTPUT_DATE_FORMAT_1;
        } else if (deltaTime < AlarmManager.INTERVAL_DAY * 7) {
            outputDateFormat = OUTPUT_DATE_FORMAT_2;
        } else {
            outputDateFormat = OUTPUT_DATE_FORMAT_3;
        }

        return convertDateFormat(dateString, outputDateFormat);
    }

    public static String getStringFromDate(Date date) {
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        String formattedDate = dateFormat.format(date);
        return formattedDate;
    }

    /**
     * On a ParseException the stack trace is printed and the current time is returned, so callers
     * never get null but cannot tell a failure apart from a real date.
     */
    public static Date getDateFromString(String date) {
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        Date convertedDate = new Date();
        try {
            convertedDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertedDate;
    }

    /**
     * Reads the wall-clock fields of fromDate as seen in UTC and writes them into a calendar in
     * the device zone, so the instant moves by the zone offset. Example: 12:00 UTC on a device at
     * UTC+2 gives a Date whose local clock shows 12:00, which is 10:00 UTC.
     */
    public static  Date shiftTimeZone(Date fromDate) {
        Calendar startCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        startCal.setTime(fromDate);

        Calendar menuCal = Calendar.getInstance();
        final int[] timeFields = new int[] {
                Calendar.YEAR,
                Calendar.MONTH,
                Calendar.DAY_OF_MONTH,
                Calendar.HOUR_OF_DAY,
                Calendar.MINUTE,
                Calendar.SECOND,
                Calendar.MILLISECOND
        };

        for (int field : timeFields) {
            menuCal.set(field, startCal.get(field));
        }

        TimeZone fromTimeZone = startCal.getTimeZone();
        Log.d("DateHelper", "sourceTimeZone: " + fromTimeZone.toString());
        TimeZone toTimeZone = menuCal.getTimeZone();
        Log.d("DateHelper", "targetTimeZone: " + toTimeZone.toString());


        return menuCal.getTime();
    }

    public static Calendar getCalendarDay(Calendar calendarOriginal, int addedDays) {
        // The clone leaves the caller's calendar unchanged, and add normalizes across month and
        // year ends, so Jan 1 with -1 gives Dec 31 of the previous year.
        Calendar calendar = (Calendar) calendarOriginal.clone();
        calendar.add(Calendar.DAY_OF_YEAR, addedDays);
        return calendar;
    }

    public static String getStringFromDate(Calendar calendarOriginal, String simpleDateFormat, int addedDays) {
        DateFormat dateFormat = new SimpleDateFormat(simpleDateFormat);
        Calendar calendar = getCalendarDay(calendarOriginal, addedDays);

        return dateFormat.format(calendar.getTime());
    }

    /**
     * Returns local midnight of the day addedDays away. The time is written as literal 00:00 text
     * and then parsed back with a real HH:mm pattern; on a parse failure the current time is
     * returned.
     */
    public static Date getCustomDate(Calendar calendarOriginal,
                                     int addedDays) {
        // Digits and colons are not pattern letters, so "00:00" is copied into the output
        // unchanged.
        SimpleDateFormat sdfNewDate = new SimpleDateFormat("dd MMM yyyy 00:00");
        Calendar calendarNextDate = getCalendarDay(calendarOriginal, addedDays);
        Date dateNextDate = calendarNextDate.getTime();
        String nextDate = sdfNewDate.format(dateNextDate);
        SimpleDateFormat sdfInit = new SimpleDateFormat("dd MMM yyyy HH:mm");
        Date formattedDate = new Date();
        try {
            // Parsing the String
            formattedDate = sdfInit.parse(nextDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return formattedDate;
    }

    /**
     * Parses with a UTC-based formatter, formats that instant in the device zone and parses the
     * text back. Throws ParseException when the input does not match the DATE_FORMAT layout.
     */
    public static Date convertUTCToCurrentDate(String parsedDate) throws ParseException {
        DateFormat inFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS EEEE ZZZZ");
        inFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = inFmt.parse(parsedDate);
        DateFormat outFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS EEEE ZZZZ");
        outFmt.setTimeZone(TimeZone.getDefault());
        return outFmt.parse(outFmt.format(date));
    }
}
