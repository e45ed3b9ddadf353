/*
 * Stand-in for the cloud-storage SDK (com.qiniu.android): the served SDK uploads only to the
 * vendor's hosts, so this one uploads to the storage stand-in that the ryfit.backend setting names.
 */
package com.qiniu.android.storage;

/** Per-upload options; the app passes none. */
public final class UploadOptions {
}
