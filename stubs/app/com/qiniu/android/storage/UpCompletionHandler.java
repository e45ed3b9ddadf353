/*
 * Stand-in for the cloud-storage SDK (com.qiniu.android): the served SDK uploads only to the
 * vendor's hosts, so this one uploads to the storage stand-in that the ryfit.backend setting names.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
