/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves.
 * Only its file download: a small working replacement over java.net.HttpURLConnection.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public final class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** Starts a builder for downloading url into the file dirPath/fileName. */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}
