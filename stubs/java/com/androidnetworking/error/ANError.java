/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves.
 * Only its file download: a small working replacement over java.net.HttpURLConnection.
 */
package com.androidnetworking.error;

/**
 * Only a message or a cause; the library's ANError also carries an error code, body and detail
 * (getErrorCode, getErrorBody, getErrorDetail).
 */
public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause);
    }
}
