/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry serves.
 * Helper of the stand-in (not in the real SDK): posts callbacks to the main thread and builds
 * the no-fill error every load answers with.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {

    private NoFill() {
    }

    /** The kind of every ad load asked for, in order, so that a test can tell what was requested. */
    public static final List<String> requested = new ArrayList<>();

    /** Records one load of that kind, then answers it through r like post. */
    public static void load(String kind, Runnable r) {
        requested.add(kind);
        post(r);
    }

    /** Runs r on the main thread, later (never inside the caller's own call). */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Carries only a message, whereas the SDK's no-fill error also has a code.
     */
    public static LoadAdError error() {
        return new LoadAdError("No fill.");
    }
}
