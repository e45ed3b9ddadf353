/*
 * Stand-in for the maker's shared library (com.raldenex.chronocloudprojectlibs), which no registry
 * serves: the members the app calls, written from its callers.
 */
package com.raldenex.chronocloudprojectlibs.http.dto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A request to the backend; the time it was made goes out with it and into its sign. */
public abstract class AbstractReqDto {

    private final String reqTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());

    public String getReqTime() {
        return reqTime;
    }
}
