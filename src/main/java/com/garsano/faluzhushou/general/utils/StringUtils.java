/*
 * Null-safe string checks: emptiness, plus whole-string regex matches for mobile numbers and email
 * addresses; both pattern checks return false for null.
 */
package com.garsano.faluzhushou.general.utils;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Anchored and used with matches(), so "13812345678" passes but any extra character fails.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** True for null and "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
