/*
 * Shared base for the app's Robolectric tests. Before each test it resets static fields that would
 * otherwise carry over between tests in the same JVM. Its helpers poll the main looper for a
 * condition, catch the next started activity, install the content database through the same
 * controller start-up uses, read a category's words, and start a local content server. Subclasses
 * use these helpers instead of fixed sleeps, so asynchronous work finishes before the asserts run.
 */
package com.jalnotia.englishpronunciation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.NoFill;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.control.ServerDataController;
import com.jalnotia.englishpronunciation.database.LearnEnglishDB;
import com.jalnotia.englishpronunciation.entry.VocabularyEntry;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.common.WebserviceMess;
import stubs.server.ContentServer;

/**
 * Base of the app's tests: runs under Robolectric, clears the static state that outlives one
 * test (the maker's app list, the ads and billing stand-ins), and waits for the app's own
 * background work (AsyncTask, threads, timers, delayed posts) the way a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Before
    public void clearStaticState() {
        // Static fields survive from one test to the next in the same JVM, so each is reset here.
        DefJalnotiaApp.appList = null;
        NoFill.requested.clear();
        BillingClient.setTestPurchaseResult(false);
    }

    /** Runs the main looper, 50 ms of its clock at a time, until cond holds or 15 s pass. */
    public static boolean idleUntil(BooleanSupplier cond) {
        // The 15 s limit is wall-clock time, while each step advances the looper's own clock by 50
        // ms.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                // The short real sleep lets worker threads make progress and post their results to
                // the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }

    /** The next activity a started, waiting for it; null when none starts. */
    public static Intent nextStarted(Activity a) {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it saw; getNextStartedActivity
        // removes the intent from the queue, so the first non-null read must be kept.
        idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Puts the content database in place as start-up does (ServerDataController, message 0). */
    protected void installDatabase() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(DefMessage.MESS_ID_CHECK_DB_ON_START_UP);
        boolean[] done = new boolean[1];
        // The handler on the main looper sets done for any message the controller posts, whatever
        // it holds.
        new ServerDataController(app, new Handler(Looper.getMainLooper(), msg -> done[0] = true), mess).execute();
        // A wait that times out is not reported here; later assertions fail instead.
        idleUntil(() -> done[0]);
    }

    protected ArrayList<VocabularyEntry> words(int categoryId) {
        return new LearnEnglishDB(app).getListVocabulary(categoryId);
    }

    /** Starts the content stand-in on the port the test JVM's HTTP proxy setting names. */
    protected static ContentServer startContentServer() throws IOException {
        // content.root names the folder passed to the server.
        return ContentServer.start(Integer.getInteger("http.proxyPort"),
                new File(System.getProperty("content.root")));
    }
}
