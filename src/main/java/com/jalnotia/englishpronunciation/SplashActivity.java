/*
 * Decides whether to show an ad first, then asks ServerDataController on a pool thread to check
 * the content database. The handler reacts to its answer on the main thread. Success opens
 * MainActivity and closes the splash.
 */
package com.jalnotia.englishpronunciation;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.englishpronunciation.common.Def;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.control.ServerDataController;

import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

/**
 * Launcher: shows the app-open ad when one is ready (not to a pro user), then puts the content
 * database in place (copied from the assets on the first start) and opens MainActivity.
 */
public class SplashActivity extends Activity {

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            WebserviceMess mess = (WebserviceMess) msg.obj;
            if (mess == null) {
                return false;
            }
            if (mess.getErrorCode() == Def.RST_CODE_OK) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not return here; an error code other than the two handled here leaves the splash
                // showing its progress.
                finish();
            } else if (mess.getErrorCode() == Def.RST_CODE_FAIL_SDCARD) {
                // Not enough storage for the database: say so and stay on this screen.
                findViewById(R.id.progress_splash).setVisibility(View.GONE);
                TextView tvMessage = findViewById(R.id.tv_splash_message);
                tvMessage.setText(R.string.not_enough_storage);
                tvMessage.setVisibility(View.VISIBLE);
                UtilToast.showMessage(R.string.not_enough_storage, SplashActivity.this);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Pro users go straight to the check; for everyone else, checkDatabase is passed to
        // showAdIfAvailable as the step to run next.
        if (ReferenceControl.isProActive(this)) {
            checkDatabase();
        } else {
            ((MyApplication) getApplication()).showAdIfAvailable(this, this::checkDatabase);
        }
    }

    private void checkDatabase() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(DefMessage.MESS_ID_CHECK_DB_ON_START_UP);
        // The message carries only its id; the controller answers through handler.
        ServerDataController control = new ServerDataController(this, handler, mess);
        control.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
