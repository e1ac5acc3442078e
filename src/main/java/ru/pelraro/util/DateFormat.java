/*
 * Formats timestamps for display through a lazily created shared instance that keeps two reusable
 * calendars. formatSmart, also reached through format, loads the target time and the current time
 * into these calendars and then picks time only, day and month, or the locale's short date. Each
 * call overwrites both calendars, and reset reapplies the default time zone to them after it
 * changes. formatTimestamp and formatLongDate do not use the calendars.
 */
package ru.pelraro.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.my.mail.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormat {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile DateFormat instance;
    private GregorianCalendar currentCalendar = new GregorianCalendar();
    private GregorianCalendar targetCalendar = new GregorianCalendar();

    private DateFormat() {
    }

    public static DateFormat getInstance() {
        if (instance == null) {
            synchronized (DateFormat.class) {
                if (instance == null) {
                    instance = new DateFormat();
                }
            }
        }
        return instance;
    }

    public static void reset() {
        synchronized (DateFormat.class) {
            if (instance != null) {
                // Only an existing instance needs the update, because a new one takes the default
                // zone when its calendars are created.
                getInstance().updateTimeZone();
            }
        }
    }

    private void updateTimeZone() {
        currentCalendar.setTimeZone(TimeZone.getDefault());
        targetCalendar.setTimeZone(TimeZone.getDefault());
    }

    private static String formatTime(GregorianCalendar calendar, Context context) {
        return android.text.format.DateFormat.getTimeFormat(context).format(calendar.getTime());
    }

    private static String formatDate(GregorianCalendar calendar, boolean short_format,Context context) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        StringBuffer buffer = new StringBuffer();
        // Only the non-short branch reads flags, and there it is always LENGTH_MEDIUM.
        int flags = short_format ? DateUtils.LENGTH_LONG : DateUtils.LENGTH_MEDIUM;
        buffer.append(day);
        buffer.append(' ');

        if(!short_format)
            buffer.append(DateUtils.getMonthString(month, flags));
        else {
            String[] months = context.getResources().getStringArray(R.array.entryvalues_months_format_date);
            buffer.append(months[month+1]);
        }

        return buffer.toString();
    }

    private static String formatFullDate(GregorianCalendar calendar, Context context) {
        return android.text.format.DateFormat.getDateFormat(context).format(calendar.getTime());
    }

    public String formatTimestamp(long time, Context context) {
        // Zero or negative times give an empty string.
        if (time <= 0) {
            return "";
        }
        return DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    public String formatSmart(long value, Context context) {
        targetCalendar.setTimeInMillis(value);
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        // Example: on 10 June at noon, a value from 10 June gives only the time, a value from 2
        // March gives the day and month, and a value from the previous year gives the short date.
        if (targetCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
            if (targetCalendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR)) {
                return formatTime(targetCalendar, context);
            }
            // The null context is never read here, because only the short format looks up
            // resources.
            return formatDate(targetCalendar, false,null);
        }
        return formatFullDate(targetCalendar,context);
    }


    /**
     * The smart format: time for today, day and month for this year, the short date otherwise.
     */
    public String format(long value, Context context) {
        return formatSmart(value, context);
    }

    public static String formatLongDate(long value){
        SimpleDateFormat formatter;
        SimpleDateFormat ruFormatter;
        // Matches language and country exactly, so ru without RU takes the other pattern. The
        // Russian pattern uses the 24-hour HH; the other uses a 0 to 11 hour with an AM/PM marker.
        if (Locale.getDefault().equals(new java.util.Locale("ru", "RU"))) {
             ruFormatter = new SimpleDateFormat("EEEE, dd MMMM yyyy'г.', HH:mm ZZZZZ",Locale.getDefault());
            return ruFormatter.format(value);
        } else {
             formatter= new SimpleDateFormat("EEEE, dd MMMM yyyy, KK:mma ZZZZZ",Locale.getDefault());
            return formatter.format(value);
        }
    }
}
