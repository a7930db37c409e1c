package mivavo.lib.awabeapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mivavo.library.R;

import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the maker's app list from the downloaded app database (table `app`: _id, name,
 * description, package, icon) off the main thread, and posts a WebserviceMess with the
 * ArrayList of AppEntry to handler under the request's id. The list is empty when the file is
 * missing or cannot be read.
 */
public class JalnotiaAppController extends AsyncTask<Void, Void, Object> {
    protected static final String TAG = "JalnotiaAppController";
    private final Context context;
    private final Handler handler;
    private final WebserviceMess reqMessage;

    public JalnotiaAppController(final Context context, final Handler handler,
                                 final WebserviceMess reqMessage) {
        this.context = context;
        this.handler = handler;
        this.reqMessage = reqMessage;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(reqMessage.getMessId());
            msg.obj = result;
            msg.sendToTarget();
        }
    }

    @Override
    protected Object doInBackground(final Void... params) {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(reqMessage.getMessId());
        mess.setData(getAppList());
        return mess;
    }

    private ArrayList<AppEntry> getAppList() {
        ArrayList<AppEntry> list = new ArrayList<>();
        File root = UtilStorage.getStorageDirByMinFreeSpace(context, "com.jalnotia", 1024 * 1024 * 2L, true);
        if (root == null) {
            return list;
        }
        File dbFile = new File(root, context.getString(R.string.sdcard_jalnotia_db_new));
        if (!dbFile.exists()) {
            return list;
        }

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.rawQuery("SELECT name, description, package, icon FROM app ORDER BY _id", null);
            while (cursor.moveToNext()) {
                AppEntry entry = new AppEntry();
                entry.setName(cursor.getString(0));
                entry.setDescription(cursor.getString(1));
                entry.setStrpackage(cursor.getString(2));
                entry.setIcon(cursor.getString(3));
                list.add(entry);
            }
        } catch (Exception e) {
            // A half-downloaded or foreign file gives an empty list.
            list.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }
}
