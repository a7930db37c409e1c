/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves.
 * Only its file download: a small working replacement over java.net.HttpURLConnection.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
