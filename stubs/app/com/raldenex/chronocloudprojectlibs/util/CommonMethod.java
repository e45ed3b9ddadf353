/*
 * Stand-in for the maker's shared library (com.raldenex.chronocloudprojectlibs), which no registry
 * serves: the members the app calls, written from its callers.
 */
package com.raldenex.chronocloudprojectlibs.util;

import java.util.regex.Pattern;

public class CommonMethod {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    public static boolean isPhone(String s) {
        return s != null && PHONE.matcher(s.trim()).matches();
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }
}
