/*
 * Static helpers that change or read channel rows in table ZCHANNEL and resolve channel logos.
 * Flag changes and reordering run in a transaction that commits only when every step ran, so an
 * exception rolls them back; reads give null or an empty list for missing ids instead of throwing.
 */
package tv.galritec.iptv.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import tv.galritec.iptv.R;
import tv.galritec.iptv.db.DBInstance;
import tv.galritec.iptv.model.ZChannel;

/**
 * Channel-level database operations. Like PlaylistManager, each call opens its own DBInstance
 * and closes the database and helper in finally. setFav and setParental notify the channel's
 * bindings, so they are meant to be called on the UI thread.
 */
public class ChannelManager {

    /**
     * ZChannel performs the update itself; if it throws, setTransactionSuccessful is skipped and
     * endTransaction rolls back.
     */
    public static void setFav(Context context, ZChannel channel, boolean value) {
        DBInstance dbInstance = new DBInstance(context);
        SQLiteDatabase sqLiteDatabase = dbInstance.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            channel.setFav(sqLiteDatabase, value);
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            // The transaction ends before the database, and then the helper, are closed.
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
            dbInstance.close();
        }
    }

    /**
     * Same transaction pattern as setFav.
     */
    public static void setParental(Context context, ZChannel channel, boolean value) {
        DBInstance dbInstance = new DBInstance(context);
        SQLiteDatabase sqLiteDatabase = dbInstance.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            channel.setParental(sqLiteDatabase, value);
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
            dbInstance.close();
        }
    }

    /**
     * Removes the channel row only; a null id deletes nothing.
     */
    public static void delete(Context context, Long zpk) {
        if (zpk == null)
            return;
        // Both start as null, so finally closes only what was actually opened, e.g. when
        // getWritableDatabase throws.
        DBInstance dbInstance = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            dbInstance = new DBInstance(context);
            sqLiteDatabase = dbInstance.getWritableDatabase();
            // Matches on the primary key, so at most one row is removed.
            sqLiteDatabase.delete("ZCHANNEL", "Z_PK=?", new String[]{String.valueOf(zpk)});
        } finally {
            if (sqLiteDatabase != null)
                sqLiteDatabase.close();
            if (dbInstance != null)
                dbInstance.close();
        }
    }

    /**
     * Stores each channel's index in the list as its ZDISPLAYORDER, in one transaction. Rows
     * without a Z_PK (the "all channels" header put in front by the list) are skipped. The whole
     * list is rewritten: the moved element's target index alone does not tell which of the rows
     * before it shifted.
     */
    public static void reorderList(Context context, int fromIndex, ArrayList<ZChannel> channels) {
        // Opened outside the try: if opening fails, finally does not run and there is nothing to
        // close.
        DBInstance dbInstance = new DBInstance(context);
        SQLiteDatabase sqLiteDatabase = dbInstance.getWritableDatabase();
        try {
            sqLiteDatabase.beginTransaction();
            // Example: [header, A, B] gives A order 1 and B order 2, since the indexes count the
            // skipped header.
            for (int index = 0; index < channels.size(); index++) {
                ZChannel channel = channels.get(index);
                if (channel == null || channel.Z_PK == null)
                    continue;
                ContentValues values = new ContentValues();
                values.put("ZDISPLAYORDER", index);
                sqLiteDatabase.update("ZCHANNEL", values, "Z_PK=?", new String[]{String.valueOf(channel.Z_PK)});
                // The objects in the list are updated as well, so the list matches the database
                // without a reload.
                channel.ZDISPLAYORDER = index;
            }
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
            sqLiteDatabase.close();
            dbInstance.close();
        }
    }

    /**
     * null when the id is null or no row has it.
     */
    public static ZChannel getChannel(Context context, Long zpk) {
        if (zpk == null)
            return null;
        DBInstance dbInstance = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            dbInstance = new DBInstance(context);
            sqLiteDatabase = dbInstance.getReadableDatabase();
            // A return inside try still runs finally, so the database closes right after the row
            // is read.
            return ZChannel.getChannel(sqLiteDatabase, zpk);
        } finally {
            if (sqLiteDatabase != null)
                sqLiteDatabase.close();
            if (dbInstance != null)
                dbInstance.close();
        }
    }

    /**
     * Channels in the order of the ids given; ids with no row are left out.
     */
    public static List<ZChannel> getChannels(Context context, List<Long> zpks) {
        List<ZChannel> channels = new ArrayList<>();
        if (zpks == null)
            return channels;
        DBInstance dbInstance = null;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            dbInstance = new DBInstance(context);
            sqLiteDatabase = dbInstance.getReadableDatabase();
            // One database serves the whole loop. Example: ids [5, null, 9] where 9 has no row
            // give only channel 5.
            for (Long zpk : zpks) {
                if (zpk == null)
                    continue;
                ZChannel channel = ZChannel.getChannel(sqLiteDatabase, zpk);
                if (channel != null)
                    channels.add(channel);
            }
            return channels;
        } finally {
            if (sqLiteDatabase != null)
                sqLiteDatabase.close();
            if (dbInstance != null)
                dbInstance.close();
        }
    }

    /**
     * ZICON holds the bundled logo's drawable id as text (0 when there is none). Without a usable
     * id the default channel picture is returned.
     */
    public static Drawable getChannelIcon(Context context, String iconId) {
        // Examples: " 123 " trims and parses to 123; "abc" or null stays 0 and gets the default
        // picture.
        int resId = 0;
        try {
            if (iconId != null)
                resId = Integer.parseInt(iconId.trim());
        } catch (NumberFormatException e) {
            resId = 0;
        }
        // 0 is never a valid resource id, so it stands for no logo.
        if (resId != 0) {
            try {
                Drawable drawable = ContextCompat.getDrawable(context, resId);
                if (drawable != null)
                    return drawable;
            } catch (Exception e) {
                // not a drawable of this build: fall back to the default picture
            }
        }
        // The default picture is loaded on every call; nothing is cached here.
        return ContextCompat.getDrawable(context, R.drawable.pic_1_0_1_0_0_0_0_0_0_0);
    }
}
