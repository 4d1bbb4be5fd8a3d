package app.utils;

public class StringChecker {

    /**
     * True for null and for the empty string; a string of spaces is not empty.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

}
