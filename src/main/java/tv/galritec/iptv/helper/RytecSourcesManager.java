/*
 * Reads and replaces the rows of the ZRYTEC_SOURCES table, opening a fresh DBInstance connection
 * for each call. Each read method opens a readable database and hands it to ZRytecSources or
 * DatabaseUtils. A finally block then closes both the database and the helper, even when the query
 * throws. Writing goes through AddAsync, which runs add on a new thread and reports the outcome to
 * a Handler. add wipes the table and inserts the new list inside one transaction, so a failure
 * part way leaves the previous rows in place.
 */
package tv.galritec.iptv.helper;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import tv.galritec.iptv.db.DBInstance;
import tv.galritec.iptv.model.ZRytecSources;
import tv.galritec.iptv.restService.RytecSources;

public class RytecSourcesManager {


    public static ArrayList<String> loadAllDescriptions(Context context) {
        DBInstance dbInstance = null;
        SQLiteDatabase db = null;

        try {
            dbInstance = new DBInstance(context);
            db = dbInstance.getReadableDatabase();

            return ZRytecSources.loadAllDescriptions(db);

        } finally {
            if (db != null) db.close();
            if (dbInstance != null) dbInstance.close();
        }
    }


    public static ArrayList<ZRytecSources> loadAll(Context context) {
        DBInstance dbInstance = null;
        SQLiteDatabase db = null;

        try {
            dbInstance = new DBInstance(context);
            db = dbInstance.getReadableDatabase();

            return ZRytecSources.loadAll(db);

        } finally {
            if (db != null) db.close();
            if (dbInstance != null) dbInstance.close();
        }
    }


    public static long getCount(Context context) {
        DBInstance dbInstance = null;
        SQLiteDatabase db = null;

        try {
            dbInstance = new DBInstance(context);
            db = dbInstance.getReadableDatabase();

            // A null selection counts every row in the table, giving 0 when it is empty.
            return DatabaseUtils.queryNumEntries(db,
                    "ZRYTEC_SOURCES",
                    null,
                    null);

        } finally {
            if (db != null) db.close();
            if (dbInstance != null) dbInstance.close();
        }
    }


    /**
     * context is unused, and the caller owns db and any open transaction. Inside add, the wipe
     * rolls back together with the inserts when the transaction fails. A null where clause removes
     * every row.
     */
    public static void delete(Context context, SQLiteDatabase db) {
        db.delete("ZRYTEC_SOURCES", null, null);
    }


    /**
     * Returns at once. The handler then receives exactly one message whose data bundle holds
     * "SUCCESS", which is false if add threw any exception. The handler's Looper decides which
     * thread processes it.
     */
    public static void AddAsync(final Context context, final Handler handler, final List<RytecSources.RSInfo> info) {
        class MyRunnable implements Runnable {

            List<RytecSources.RSInfo> info;

            public MyRunnable(List<RytecSources.RSInfo> info) {
                this.info = info;
            }

            @Override
            public void run() {

                // The message is obtained before the try, so a result is sent whether add succeeds
                // or fails.
                Message msg = handler.obtainMessage();
                boolean isSuccess = false;

                try {
                    add(context, info);
                    isSuccess = true;

                } catch (Exception e) {
                }

                Bundle b = new Bundle();
                b.putBoolean("SUCCESS", isSuccess);
                msg.setData(b);

                handler.sendMessage(msg);
            }
        }

        Thread thread = new Thread(new MyRunnable(info));
        thread.start();

    }


    /**
     * Blocks the calling thread and replaces the whole table with info. An empty list leaves the
     * table empty.
     */
    static void add(Context context, List<RytecSources.RSInfo> info) {
        DBInstance dbInstance = null;
        SQLiteDatabase db = null;

        try {
            dbInstance = new DBInstance(context);
            db = dbInstance.getWritableDatabase();

            db.beginTransaction();

            // The table is cleared first so that, afterwards, it holds only the entries built from
            // info.
            delete(context, db);

            for (RytecSources.RSInfo rsInfo : info) {
                ZRytecSources rytecSources = new ZRytecSources(rsInfo.getDescription(),
                        rsInfo.getUrls());

                rytecSources.add(db);
            }

            // Without this mark, endTransaction rolls back, discarding both the delete and the
            // inserts.
            db.setTransactionSuccessful();

        } finally {

            // The transaction is ended before the database is closed.
            if (db != null) db.endTransaction();
            if (db != null) db.close();
            if (dbInstance != null) dbInstance.close();
        }
    }
}
