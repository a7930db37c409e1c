/*
 * Runs one database or setup request off the UI thread and delivers the answer to a Handler. The
 * request's message ID chooses the work in doInBackground, and the resulting WebserviceMess is
 * posted back with that same ID as the message's what value and the result as obj. An optional
 * modal progress dialog is shown in onPreExecute; it only appears if setProgressBar was called
 * before execute, and it is dismissed after the result is posted.
 */
package com.jalnotia.englishpronunciation.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.englishpronunciation.common.Def;
import com.jalnotia.englishpronunciation.common.DefMessage;
import com.jalnotia.englishpronunciation.common.Util;
import com.jalnotia.englishpronunciation.database.LearnEnglishDB;

import mivavo.lib.common.UnZipTask;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;

/**
 * Each instance carries one request; as an AsyncTask it can be executed only once.
 */
public class ServerDataController extends AsyncTask<Void, Void, Object> {
    protected static final String TAG = "ServerDataController";
    private final Context context;
    private String progressTitle;
    private final Handler handler;
    private final WebserviceMess reqMessage;
    private ProgressDialog progress = null;
    private String progressContent;
    private Boolean showProgressBar;

    public ServerDataController(final Context context, final Handler handler,
                                final WebserviceMess reqMessage) {
        this.context = context;
        this.handler = handler;
        this.reqMessage = reqMessage;
        this.showProgressBar = false;
        System.gc();
    }

    /**
     * Must be called before execute, because onPreExecute reads these fields to decide whether to
     * show the dialog.
     */
    public void setProgressBar(String title, String content) {
        this.showProgressBar = true;
        this.progressTitle = title;
        this.progressContent = content;
    }

    public void setProgressBar(String title, int contentRes) {
        this.showProgressBar = true;
        this.progressTitle = title;
        this.progressContent = context.getString(contentRes);
    }

    @Override
    protected void onPreExecute() {
        // If the dialog cannot be built, the method returns early, progress stays null and
        // dismissDialog later does nothing.
        try {
            progress = new ProgressDialog(context);
        } catch (Exception w) {
            return;
        }
        if (showProgressBar) {
            progress.setTitle(progressTitle);
            progress.setMessage(progressContent);
            progress.show();
            // The dialog cannot be cancelled by the user; if it is cancelled through code, the
            // listener cancels the task and closes the dialog.
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    dismissDialog();
                }
            });
        }

        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // A cancelled task posts nothing to the handler.
        if (isCancelled()) {
            return;
        }
        if (handler != null) {
            // The reply uses the request's message ID as its what value, so the receiving handler
            // can tell requests apart.
            Message msg = handler.obtainMessage(reqMessage.getMessId());
            msg.obj = result;
            msg.sendToTarget();
        }
        dismissDialog();
    }

    /**
     * Skips dismissal while the owning Activity is finishing, and ignores any exception from
     * dismiss.
     */
    private void dismissDialog() {
        if (progress != null) {
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            try {
                progress.dismiss();
            } catch (final Exception w) {
            }
        }
    }

    @Override
    protected Object doInBackground(final Void... params) {
        WebserviceMess mess = new WebserviceMess();
        // Any ID not listed here returns a new, unfilled WebserviceMess.
        switch (reqMessage.getMessId()) {
            case DefMessage.MESS_ID_CHECK_DB_ON_START_UP:
                mess = homeCopyDB();
                break;
            case DefMessage.MESS_ID_GET_LIST_CATEGORY:
                mess = getListCategory();
                break;
            case DefMessage.MESS_ID_GET_LIST_PHRASE:
                mess = getListPhrase();
                break;
            case DefMessage.MESS_ID_GET_ALL_LIST_VOCABULARY:
                mess = getAllVocabulary();
                break;
        }

        return mess;
    }

    private WebserviceMess getAllVocabulary() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        LearnEnglishDB db = new LearnEnglishDB(context);
        mess.setData(db.getAllVocabulary());

        return mess;
    }

    /**
     * The request data must be an Integer category ID; any other type throws ClassCastException on
     * the background thread.
     */
    private WebserviceMess getListPhrase() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        Integer CategoryId = (Integer) reqMessage.getData();
        LearnEnglishDB db = new LearnEnglishDB(context);
        mess.setData(db.getListVocabulary(CategoryId));

        return mess;
    }

    /**
     * The request data must be a String topic ID, used to load that topic's categories.
     */
    private WebserviceMess getListCategory() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        String topicId = (String) reqMessage.getData();
        LearnEnglishDB db = new LearnEnglishDB(context);
        mess.setData(db.getListCategory(topicId));

        return mess;
    }

    /**
     * Error code 200 means the database is ready or was just unpacked. 300 means no storage
     * directory with 2097152 bytes (2 MiB) free, or that the database could not be put there.
     */
    private WebserviceMess homeCopyDB() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        mess.setErrorCode(Def.RST_CODE_OK);
        File dirData = UtilStorage.getStorageDirByMinFreeSpace(context,
                Def.SDCARD_FOLDER, 2097152L, true);
        if (dirData == null) {
            mess.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
            return mess;
        }
        String basePath = dirData.getAbsolutePath();
        // The database file under its previous name is deleted before the current one is checked.
        String oldDBFilePath = basePath + File.separator + Def.SDCARD_DATA_FOLDER + File.separator + Def.SDCARD_DB_FILENAME_OLD;
        File dbFlie = new File(oldDBFilePath);
        if (dbFlie.exists()) {
            dbFlie.delete();
        }

        String DBFilePath = basePath + File.separator + Def.SDCARD_DATA_FOLDER + File.separator + Util.getDatabaseName();
        dbFlie = new File(DBFilePath);
        // An existing current database short-circuits the setup and reports success without
        // copying anything.
        if (dbFlie.exists()) {
            return mess;
        }

        Util.sleep(100);
        AssetManager am = context.getAssets();
        String path = "data";
        // Copies the bundled "data" asset tree into the chosen storage directory, then asks for a
        // cache file of at least 3145728 bytes (3 MiB) for the zip before unpacking it into the
        // data folder.
        UtilStorage.copyFileOrDir(am, context, path, dirData.getAbsolutePath());
        File dataFile = UtilStorage.createCacheFile(context, 3145728L,
                Def.SDCARD_FOLDER, Def.SDCARD_DATA_FOLDER, Def.SDCARD_DATA_FILE_ZIP, false);
        // Without room for the zip, or when it cannot be unpacked (a failed copy included), the
        // partial database is removed and the storage error is returned.
        if (dataFile == null || !new UnZipTask(context, dataFile.getAbsolutePath(), dirData.getAbsolutePath() + File.separator + Def.SDCARD_DATA_FOLDER).doUnzip()) {
            dbFlie.delete();
            mess.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
        }
        // The zip is deleted whether or not unpacking succeeded, so only the unpacked database
        // stays on storage.
        if (dataFile != null) {
            dataFile.delete();
        }
        return mess;
    }

}
