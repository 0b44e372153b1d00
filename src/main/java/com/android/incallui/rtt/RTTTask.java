/*
 * Saves a finished RTT chat to the database on a background thread while a non-cancellable
 * progress dialog is shown. onPreExecute creates and shows the dialog on the UI thread,
 * doInBackground writes one log entry and then one row per adapter item, and onPostExecute closes
 * the database helper and dismisses the dialog. The connect time given to the constructor is
 * shared by the log entry and every message row.
 */
package com.android.incallui.rtt;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.samsung.android.provider.rttcallprovider.ChatMessage2;
import com.samsung.android.provider.rttcallprovider.DatabaseHelper;
import com.samsung.android.provider.rttcallprovider.LogEntry;

import java.text.DateFormat;
import java.util.Date;

public class RTTTask extends AsyncTask {

    long connectTime;
    Context mContext;
    ProgressDialog pd;
    DatabaseHelper db;
    ChatAdapter adapter;
    long startTime;
    long stopTime;
    long elapsedTime;

    public RTTTask() {

    }
    /**
     * The no-argument constructor leaves context, database and adapter null, so only this
     * constructor sets up what the three callbacks read.
     */
    public RTTTask(Context context, DatabaseHelper dbHelper, ChatAdapter adapter, long connectTime) {
        this.mContext = context;
        this.db = dbHelper;
        this.adapter = adapter;
        this.connectTime = connectTime;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Object doInBackground(Object[] params) {

        ChatMessage c;
        int i;
        int numEntries = 0;

        startTime = System.currentTimeMillis();

        DateFormat df = java.text.DateFormat.getDateTimeInstance();
        String date = df.format(new Date());

        db.insertLog(new LogEntry(connectTime));
        // The count is read once, so items added to the adapter after this point are not saved.
        numEntries = adapter.getCount();

        for(i = 0; i < numEntries; i++) {
            c = adapter.getItem(i);
            // The sender flag is stored as an int, 1 when getIsme is true and 0 otherwise, and the
            // row carries the same connectTime as the log entry inserted above.
            db.insertMessage(new ChatMessage2(((c.getIsme() == true) ? 1 : 0),
                    c.getMessage(), connectTime, c.getDate()));
            this.publishProgress(i);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs after every insert has completed, so closing the helper here cannot cut off a
        // pending write; elapsedTime spans from the start of doInBackground to this point.
        db.close();
        stopTime = System.currentTimeMillis();
        elapsedTime = stopTime - startTime;

        if(pd != null) {

            pd.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        pd = new ProgressDialog(mContext);
        pd.setMessage("Saving messages in DB");
        pd.setCancelable(false);
        pd.show();
        super.onPreExecute();
    }
}
