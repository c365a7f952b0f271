package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Local date and time texts in the formats the server and the screens use.
 */
public final class Clock {

    public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE = "yyyy-MM-dd";

    private Clock() {
    }

    public static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatTime(String pattern, long millis) {
        return format(pattern, millis);
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** A count of seconds given as text, as "mm:ss". */
    public static String formatSeconds(String seconds) {
        try {
            return formatTime(Integer.parseInt(seconds.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return formatTime(0);
        }
    }

    /** A count of seconds as "mm:ss" (or "h:mm:ss"). */
    public static String formatSeconds(int seconds) {
        return formatTime(seconds);
    }

    /** The current local time as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return format(DATE_TIME, System.currentTimeMillis());
    }

    public static String currentTime() {
        return now();
    }

    public static String nowText() {
        return now();
    }

    /** Today as "yyyy-MM-dd". */
    public static String currentDate() {
        return format(DATE, System.currentTimeMillis());
    }

    /** The local time zone's offset from UTC now, in milliseconds. */
    public static long getOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    private static long parse(String time) {
        if (time == null) {
            return -1;
        }
        try {
            Date date = new SimpleDateFormat(DATE_TIME, Locale.getDefault()).parse(time.trim());
            return date == null ? -1 : date.getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * A time as the servers send it: epoch milliseconds as digits, or "yyyy-MM-dd HH:mm:ss" (also
     * without seconds). 0 when it is neither.
     */
    public static long toMillis(String time) {
        if (time == null || time.trim().isEmpty()) {
            return 0;
        }
        String text = time.trim();
        if (text.matches("\\d+")) {
            return Long.parseLong(text);
        }
        long millis = parse(text);
        if (millis < 0) {
            try {
                millis = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(text).getTime();
            } catch (ParseException e) {
                millis = 0;
            }
        }
        return millis;
    }

    /** Seconds from the first "yyyy-MM-dd HH:mm:ss" time to the second; 0 when either is unreadable. */
    public static long secondsBetween(String from, String to) {
        long a = parse(from);
        long b = parse(to);
        if (a < 0 || b < 0) {
            return 0;
        }
        return (b - a) / 1000;
    }

    /** True when both times parse and lie at most the given minutes apart. */
    public static boolean isWithinMinutes(String first, String second, int minutes) {
        long a = parse(first);
        long b = parse(second);
        return a >= 0 && b >= 0 && Math.abs(b - a) <= minutes * 60_000L;
    }

    /**
     * A chat message time relative to now: "HH:mm" today, "昨天 HH:mm" yesterday, else the date
     * (with the time when withTime is set). Unreadable times come back as given.
     */
    public static String formatChatTime(String msgTime, String now, boolean withTime) {
        long t = parse(msgTime);
        long n = parse(now);
        if (t < 0 || n < 0) {
            return msgTime;
        }
        String day = format(DATE, t);
        String clock = format("HH:mm", t);
        if (day.equals(format(DATE, n))) {
            return clock;
        }
        if (day.equals(format(DATE, n - 24L * 3600 * 1000))) {
            return "昨天 " + clock;
        }
        String prefix = format(DATE, t).substring(0, 4).equals(format(DATE, n).substring(0, 4))
                ? format("MM-dd", t) : day;
        return withTime ? prefix + " " + clock : prefix;
    }

    /** Seconds in a duration written "mm:ss", "h:mm:ss" or as a number of seconds. */
    public static int parseDuration(String duration) {
        if (duration == null || duration.trim().isEmpty()) {
            return 0;
        }
        int total = 0;
        try {
            for (String part : duration.trim().split(":")) {
                total = total * 60 + (int) Double.parseDouble(part);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return total;
    }

    /** Whole seconds in a millisecond count. */
    public static int toSeconds(long millis) {
        return (int) (millis / 1000);
    }

    public static int toSeconds(String duration) {
        return parseDuration(duration);
    }
}
