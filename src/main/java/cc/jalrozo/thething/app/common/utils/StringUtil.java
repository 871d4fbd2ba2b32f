/*
 * Tests a string for null or empty.
 */
package cc.jalrozo.thething.app.common.utils;

public class StringUtil {

    /**
     * True for null and for "". Any other text, blanks included, counts as present.
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
