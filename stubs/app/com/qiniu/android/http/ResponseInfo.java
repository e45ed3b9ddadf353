/*
 * Stand-in for the cloud-storage SDK (com.qiniu.android): the served SDK uploads only to the
 * vendor's hosts, so this one uploads to the storage stand-in that the ryfit.backend setting names.
 */
package com.qiniu.android.http;

/** How an upload went: isOK() for an accepted upload, else error says why. */
public final class ResponseInfo {

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
