/*
 * Reads polling intervals from Config and formats dates for display, using the default time zone
 * and localized week-day names from Language.
 */
package se.caldevio.android.utils;

import java.util.Calendar;
import java.util.Date;

import se.caldevio.android.config.Config;

/**
 * Utility class for datetime values
 */
public class DateTimeUtil {

    /**
     * Config values are seconds; longValue truncates before multiplying, so a configured 2.5 gives
     * 2000 ms and the default 5 gives 5000.
     */
    public static long getOngoingMeetingPollerIntervalInMillis() {
        return  Config.getDouble("ongoing_meeting_poll_interval", 5d).longValue()*1000;
    }

    public static long getHearBeatPollingIntervalInMillis() {
        return  Config.getDouble("poll_interval", 30d).longValue()*1000;
    }

    public static long getThreeDSecurePollingIntervalMillis() {
        return Config.getDouble("three_d_secure_poll_interval", 1d).longValue()*1000;
    }

    public static long getUpdateNextAvailableTimePollingIntervalInMillis() {
        return Config.getDouble("next_available_time_polling_interval", 60d).longValue()*1000;
    }

    /**
     * Left-pads single digits with a zero: 7 becomes "07", 12 stays "12".
     */
    public static String pad0(int val) {
        if (val < 10)
            return "0" + val;
        else
            return val + "";
    }

    public static boolean isTomorrow(long timestamp) {
        Calendar currentCal = Calendar.getInstance();
        Calendar tomorrowCal = Calendar.getInstance();
        tomorrowCal.setTimeInMillis(timestamp);
        // Adding one day to today lets DATE roll across month and year ends, so on 31 December the
        // comparison is against 1 January of the next year.
        currentCal.add(Calendar.DATE, 1);
        return currentCal.get(Calendar.YEAR) == tomorrowCal.get(Calendar.YEAR) &&
                currentCal.get(Calendar.MONTH) == tomorrowCal.get(Calendar.MONTH) &&
                currentCal.get(Calendar.DAY_OF_MONTH) == tomorrowCal.get(Calendar.DAY_OF_MONTH);
    }

    public static String getWeekDay(long timestamp) {
        String[] weekDays = Language.getStringArray("week_days");
        String day = "";
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(timestamp));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the "week_days" array must
        // start with Sunday; Monday gives 2 and index 1. A null or too short array leaves the
        // result empty.
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);
        if (weekDays != null && weekDays.length >= weekDay) {
            day = weekDays[weekDay - 1];
        }
        return day;
    }

}
