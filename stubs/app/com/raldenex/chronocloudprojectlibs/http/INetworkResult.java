/*
 * Stand-in for the maker's shared library (com.raldenex.chronocloudprojectlibs), which no registry
 * serves: the members the app calls, written from its callers.
 */
package com.raldenex.chronocloudprojectlibs.http;

import java.util.List;

/** Answers of one request, on the main thread. */
public interface INetworkResult<T> {

    void success(T result, List<T> resultList);

    void error(String errorMsg);
}
