package se.caldevio.android.helpers;

/**
 * Every method ends in an empty body, so nothing logged through this class is written anywhere.
 */
public class LogHelper {

    public static void i(String tag, String message, Throwable throwable) { }

    public static void i(String tag, String message) { }

    public static void e(String tag, String description, Throwable throwable) { }

    public static void w(String description, Throwable throwable) { }

    public static void w(String tag, String description, Throwable throwable) {
        w(tag + ": " + description, throwable);
    }

    public static void d(String tag, String message) { }

    public static void d(String tag, String message, Throwable throwable) { }
}
