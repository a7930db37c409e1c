/*
 * Stand-in for Fast Android Networking (com.androidnetworking), which no registry serves.
 * Only its file download: a small working replacement over java.net.HttpURLConnection.
 */
package com.androidnetworking.common;

/** Accepted and kept; the stand-in runs every download on its own thread whatever the priority. */
public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
