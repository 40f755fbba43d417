package se.caldevio.android.utils;

public class StringUtil {

    /**
     * True for null and "". Blank text such as " " counts as content.
     */
    public static boolean nullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
