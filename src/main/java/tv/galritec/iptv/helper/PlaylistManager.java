/*
 * Static helpers that read and write playlists and their channels in the app's SQLite database
 * through DBInstance, plus a background import. Each call opens its own DBInstance and database
 * handle and closes both in finally, so no connection is held between calls. Writes run inside a
 * transaction that is committed only when every step before setTransactionSuccessful completes.
 * AddAsync runs add on a new thread, where the content is parsed into channels and the playlist is
 * inserted or updated, and then reports the outcome to the caller's Handler as a SUCCESS boolean
 * in the message data.
 */
package tv.galritec.iptv.helper;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import tv.galritec.iptv.R;
import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.db.DBInstance;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.parser.PlaylistParser;
import tv.galritec.iptv.parser.PlaylistParserException;
import tv.galritec.iptv.parser.type.M3U8Parser;
import tv.galritec.iptv.restService.RytecChannels;

public class PlaylistManager {

    public static boolean hasPlaylist(Context context) {

        DBInstance dbInstance = null;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            dbInstance = new DBInstance(context);
            sqLiteDatabase = dbInstance.getReadableDatabase();
            // Only the row count matters; the cursor is closed here and again in finally.
            cursor = sqLiteDatabase.rawQuery("SELECT Z_PK FROM ZPLAYLIST", null);
            int count = cursor.getCount();
            cursor.close();
            return count > 0;
        } finally {
            if (cursor != null)
                cursor.close();
            if (sqLiteDatabase != null)
                sqLiteDatabase.close();
            if (dbInstance != null)
                dbInstance.close();
        }
    }

    public static ArrayList<ZPlayList> loadAll(Context context) {
        DBInstance dbInstance = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            dbInstance = new DBInstance(context);
            sqLiteDatabase = dbInstance.getReadableDatabase();
            return ZPlayList.loadAll(sqLiteDatabase);

        } finally {
            if (sqLiteDatabase != null)
                sqLiteDatabase.close();
            if (dbInstance != null)
                dbInstance.close();
        }
    }

    public static ArrayList<ZChannel> getChannels(Context context, long playlistId) {
        DBInstance dbInstance = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            dbInstance = new DBInstance(context);
            sqLiteDatabase = dbInstance.getReadableDatabase();
            // Whether the EPG purchase is present is passed on to ZChannel.get.
            boolean pr = MyBillingInfo.instance(context).hasEpg(context);
            return ZChannel.get(sqLiteDatabase, playlistId, pr);

        } finally {
            if (sqLiteDatabase != null)
                sqLiteDatabase.close();
            if (dbInstance != null)
                dbInstance.close();
        }
    }

    /**
     * Keeps the order of src; an empty src gives an empty list.
     */
    public static ArrayList<ZChannel> getBouquet(ArrayList<ZChannel> src) {
        ArrayList<ZChannel> result = new ArrayList<>();
        for (ZChannel c : src) {
            if (c.isBouquet())
                result.add(c);
        }
        return result;
    }

    public static boolean exist(Context context, String uniqueId) {
        DBInstance dbInstance = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            dbInstance = new DBInstance(context);
            sqLiteDatabase = dbInstance.getReadableDatabase();
            return ZPlayList.exist(sqLiteDatabase, uniqueId);
        } finally {
            if (sqLiteDatabase != null)
                sqLiteDatabase.close();
            if (dbInstance != null)
                dbInstance.close();
        }
    }

    public static long getCount(Context context) {
        DBInstance dbInstance = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            dbInstance = new DBInstance(context);
            sqLiteDatabase = dbInstance.getReadableDatabase();

            // Counts every row of ZPLAYLIST, with no filter.
            return DatabaseUtils.queryNumEntries(sqLiteDatabase, "ZPLAYLIST", null, null);
        } finally {
            if (sqLiteDatabase != null)
                sqLiteDatabase.close();
            if (dbInstance != null)
                dbInstance.close();
        }
    }

    public static long getChannelCount(Context context, ZPlayList zplaylist) {
        DBInstance dbInstance = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            dbInstance = new DBInstance(context);
            sqLiteDatabase = dbInstance.getReadableDatabase();
            return zplaylist.channelCount(sqLiteDatabase);

        } finally {

            if (sqLiteDatabase != null)
                sqLiteDatabase.close();
            if (dbInstance != null)
                dbInstance.close();
        }
    }

    public static void delete(Context context, Long playlistId) {
        DBInstance dbInstance = null;
        SQLiteDatabase sqLiteDatabase = null;

        try {
            dbInstance = new DBInstance(context);
            sqLiteDatabase = dbInstance.getWritableDatabase();
            // Channels go before their playlist within one transaction, so both deletes are kept
            // or neither is.
            sqLiteDatabase.beginTransaction();
            // The id is concatenated into the where clause; a null playlistId becomes the text
            // null, and a comparison with NULL matches no row.
            sqLiteDatabase.delete("ZCHANNEL", "ZPLAYLIST=" + playlistId, null);
            sqLiteDatabase.delete("ZPLAYLIST", "Z_PK=" + playlistId, null);
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            // endTransaction rolls back unless setTransactionSuccessful was reached.
            if (sqLiteDatabase != null)
                sqLiteDatabase.endTransaction();

            if (sqLiteDatabase != null)
                sqLiteDatabase.close();
            if (dbInstance != null)
                dbInstance.close();
        }
    }

    public static void setFav(Context context, ZPlayList pl, boolean value) {
        // Opened outside try, so the finally block can use both handles without null checks.
        DBInstance dbInstance = new DBInstance(context);
        SQLiteDatabase sqLiteDatabase = dbInstance.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            pl.setFav(sqLiteDatabase, value);
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
            dbInstance.close();
        }
    }

    public static void AddAsync(final Context context, final Handler handler, final ZPlayList pl, final ZPlayList.PLAYLIST_TYPE enType, final List<RytecChannels.Info> infoList, final String content) {

        class MyRunnable implements Runnable {

            List<RytecChannels.Info> info;


            public MyRunnable(List<RytecChannels.Info> info) {
                this.info = info;
            }

            @Override
            public void run() {
                // The message is obtained from the caller's Handler and is delivered on that
                // Handler's thread.
                Message msg = handler.obtainMessage();
                boolean success = false;
                try {
                    // Any exception, including a parse error, is caught here, so the Handler still
                    // gets a message, with SUCCESS false.
                    PlaylistManager.add(context, handler, pl, enType, infoList, content);
                    success = true;
                } catch (Exception ex) {
                }
                Bundle b = new Bundle();
                b.putBoolean("SUCCESS", success);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        }


        Thread t = new Thread(new MyRunnable(infoList));
        // Maximum priority so the import competes favourably with other threads in the process.
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    public static boolean canAddNewPlaylist(Activity activity, FragmentManager fragmentManager) {
        // Without the multiple-playlist purchase a third playlist is refused: with 2 already
        // stored, the store dialog is shown and false is returned.
        if (!MyBillingInfo.instance(activity).hasMultiplePlaylist(activity) && PlaylistManager.getCount(activity) >= 2) {
            Utility.showStoreDialog(activity, fragmentManager, R.string.PLAYLIST_TITLE, R.string.PLAYLIST_SUBTITLE);
            return false;
        }

        return true;
    }




	static void add(Context context, Handler handler, ZPlayList pl, ZPlayList.PLAYLIST_TYPE enType, List<RytecChannels.Info> infoList, String content) throws  PlaylistParserException{


            PlaylistParser.TypeParser typeParser = PlaylistParser.getParser(enType);

            if (typeParser instanceof M3U8Parser)
                ((M3U8Parser) typeParser).setHandler(handler);

            // Parsing happens before any database work, so a PlaylistParserException leaves the
            // database untouched.
            pl.zchannels = typeParser.parse(content);
            // The enum ordinal is stored, so reordering PLAYLIST_TYPE constants changes what saved
            // values mean.
            pl.ZTYPE = enType.ordinal();


            // Only pasted playlists keep their raw text on the record.
            if (enType == ZPlayList.PLAYLIST_TYPE.COPYPASTE)
                pl.ZPASTEM3U8 = content;

            DBInstance dbInstance = null;
            SQLiteDatabase sqLiteDatabase = null;

            try {
                dbInstance = new DBInstance(context);
                sqLiteDatabase = dbInstance.getWritableDatabase();
                sqLiteDatabase.beginTransaction();

                // Service ids are refreshed only when an info list was given and
                // ChannelServiceIdManager reports an update is due, inside the same transaction as
                // the playlist write.
                boolean uptServiceId = infoList != null && ChannelServiceIdManager.instance().isTimeToUpdate();

                if (uptServiceId)
                    ChannelServiceIdManager.instance().updateChannelServiceId(sqLiteDatabase, infoList);

                // A missing id (null or -1) means a new playlist to insert; any other id updates
                // the existing row.
                if (pl.Z_PK == null || pl.Z_PK == -1l)
                    pl.add(sqLiteDatabase);
                else
                    pl.update(sqLiteDatabase);

                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                if (sqLiteDatabase != null)
                    sqLiteDatabase.endTransaction();

                if (sqLiteDatabase != null)
                    sqLiteDatabase.close();
                if (dbInstance != null)
                    dbInstance.close();
            }


    }


}
