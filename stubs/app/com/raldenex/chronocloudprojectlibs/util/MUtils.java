/*
 * Stand-in for the maker's shared library (com.raldenex.chronocloudprojectlibs), which no registry
 * serves: the members the app calls, written from its callers.
 */
package com.raldenex.chronocloudprojectlibs.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MUtils {

    /** Formats a time given as milliseconds in a string, e.g. ("0", "yyyy") gives "1970" in UTC. */
    public static String getDate(String millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(millis)));
    }
}
