/*
 * Maps one row of the ZEPG table, a programme entry for a channel with start and stop values, to
 * an object that can be inserted, looked up and passed through Android parcels. Channel ids are
 * lowercased on insert and by every lookup, so lookups find rows written by add whatever case the
 * caller uses. The instance lookups step to the neighbouring entry of the same channel in
 * primary-key order. The static lookups return either all entries wholly inside a time window or
 * the entry covering one instant. Each query closes its cursor in a finally block and reports no
 * match as null or an empty list.
 */
package tv.galritec.iptv.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ZEpg implements Parcelable {


    /**
     * Z_PK orders entries for findNext and findPrevious; Z_ENT and Z_OPT are written by add but
     * are neither read back by the queries nor parceled.
     */
    public Long Z_PK;
    public Integer Z_ENT;
    public Integer Z_OPT;

    /**
     * Stored by add and parceled, but no query here reads it, so objects built by the find methods
     * leave it null.
     */
    public Integer ZCHANNEL;
    public Long ZSTART;
    public Long ZSTOP;
    public String ZCHANNELID;
    public String ZDESC;
    public String ZSUBTITLE;
    public String ZTITLE;

    /**
     * Channel id is lowercased to match the lowercase value every lookup binds, so ZCHANNELID must
     * be non-null; insertOrThrow raises an SQLException rather than returning -1 when the row
     * cannot be written.
     */
    public void add(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("Z_PK", Z_PK);
        values.put("Z_ENT", Z_ENT);
        values.put("Z_OPT", Z_OPT);
        values.put("ZCHANNEL", ZCHANNEL);
        values.put("ZSTART", ZSTART);
        values.put("ZSTOP", ZSTOP);
        values.put("ZCHANNELID", ZCHANNELID.toLowerCase());
        values.put("ZDESC", ZDESC);
        values.put("ZSUBTITLE", ZSUBTITLE);
        values.put("ZTITLE", ZTITLE);
        db.insertOrThrow("ZEPG", null, values);
    }

    public ZEpg findNext(SQLiteDatabase db) {
        ZEpg epg = null;
        Cursor cursor = null;
        try {
            // Ascending order puts the nearest larger key first, so only that row is read: with
            // keys 5, 8 and 12 on this channel and this entry at 8, the result is 12, and from 12
            // it is null.
            cursor = db.rawQuery("SELECT Z_PK,ZSTART,ZSTOP,ZCHANNELID,ZDESC,ZSUBTITLE,ZTITLE FROM ZEPG WHERE ZCHANNELID=? and Z_PK>? order by Z_PK asc",
                    new String[]{ZCHANNELID.toLowerCase(), String.valueOf(Z_PK)});
            if (cursor.moveToFirst()) {
                epg = new ZEpg();
                epg.Z_PK = cursor.getLong(0);
                epg.ZSTART = cursor.getLong(1);
                epg.ZSTOP = cursor.getLong(2);
                epg.ZCHANNELID = cursor.getString(3);
                epg.ZDESC = cursor.getString(4);
                epg.ZSUBTITLE = cursor.getString(5);
                epg.ZTITLE = cursor.getString(6);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return epg;
    }

    public ZEpg findPrevious(SQLiteDatabase db) {
        ZEpg epg = null;
        Cursor cursor = null;
        try {
            // Descending order makes the first row the nearest smaller key: from 8 among 5, 8 and
            // 12 the result is 5.
            cursor = db.rawQuery("SELECT Z_PK,ZSTART,ZSTOP,ZCHANNELID,ZDESC,ZSUBTITLE,ZTITLE FROM ZEPG WHERE ZCHANNELID=? and Z_PK<? order by Z_PK desc",
                    new String[]{ZCHANNELID.toLowerCase(), String.valueOf(Z_PK)});
            if (cursor.moveToFirst()) {
                epg = new ZEpg();
                epg.Z_PK = cursor.getLong(0);
                epg.ZSTART = cursor.getLong(1);
                epg.ZSTOP = cursor.getLong(2);
                epg.ZCHANNELID = cursor.getString(3);
                epg.ZDESC = cursor.getString(4);
                epg.ZSUBTITLE = cursor.getString(5);
                epg.ZTITLE = cursor.getString(6);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return epg;
    }


    /**
     * Keeps only entries lying wholly inside the window: with bounds 1000 and 2000, an entry from
     * 1500 to 1900 is kept, while 900 to 1100 or 1900 to 2100 is dropped for crossing an edge. No
     * ORDER BY is given, so row order is whatever SQLite returns; no match gives an empty list,
     * never null.
     */
    public static List<ZEpg> find(SQLiteDatabase db, String channel, String jour_global, String jour_plusun) {
        Cursor cursor = null;
        List<ZEpg> retour = new ArrayList<>();
        try {
            cursor = db.rawQuery("SELECT Z_PK,ZSTART,ZSTOP,ZCHANNELID,ZDESC,ZSUBTITLE,ZTITLE FROM ZEPG WHERE ZCHANNELID=? and ZSTART>=? and ZSTOP<=?",
                    new String[]{channel.toLowerCase(), jour_global, jour_plusun});
            if (cursor.moveToFirst()) {
                do {
                    ZEpg epg = new ZEpg();
                    epg.Z_PK = cursor.getLong(0);
                    epg.ZSTART = cursor.getLong(1);
                    epg.ZSTOP = cursor.getLong(2);
                    epg.ZCHANNELID = cursor.getString(3);
                    epg.ZDESC = cursor.getString(4);
                    epg.ZSUBTITLE = cursor.getString(5);
                    epg.ZTITLE = cursor.getString(6);
                    retour.add(epg);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retour;
    }

    /**
     * Matches the entry whose interval contains jour, inclusive at both ends; where one entry
     * stops at the same instant the next starts, both match and only the first row returned is
     * used.
     */
    public static ZEpg find(SQLiteDatabase db, String channel, String jour) {
        ZEpg epg = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT Z_PK,ZSTART,ZSTOP,ZCHANNELID,ZDESC,ZSUBTITLE,ZTITLE FROM ZEPG WHERE ZCHANNELID=? and ZSTART<=? and ZSTOP>=?",
                    new String[]{channel.toLowerCase(), jour, jour});
            if (cursor.moveToFirst()) {
                epg = new ZEpg();
                epg.Z_PK = cursor.getLong(0);
                epg.ZSTART = cursor.getLong(1);
                epg.ZSTOP = cursor.getLong(2);
                epg.ZCHANNELID = cursor.getString(3);
                epg.ZDESC = cursor.getString(4);
                epg.ZSUBTITLE = cursor.getString(5);
                epg.ZTITLE = cursor.getString(6);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return epg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Z_PK, ZCHANNEL, ZSTART and ZSTOP are unboxed here, so each must be non-null; Z_ENT and
        // Z_OPT are not carried across.
        dest.writeLong(this.Z_PK);
        dest.writeInt(this.ZCHANNEL);
        dest.writeLong(this.ZSTART);
        dest.writeLong(this.ZSTOP);
        dest.writeString(this.ZCHANNELID);
        dest.writeString(this.ZDESC);
        dest.writeString(this.ZSUBTITLE);
        dest.writeString(this.ZTITLE);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misaligns every later field.
     */
    public static final Parcelable.Creator<ZEpg> CREATOR = new Parcelable.Creator<ZEpg>() {
        @Override
        public ZEpg createFromParcel(Parcel source) {
            ZEpg epg = new ZEpg();
            epg.Z_PK = source.readLong();
            epg.ZCHANNEL = source.readInt();
            epg.ZSTART = source.readLong();
            epg.ZSTOP = source.readLong();
            epg.ZCHANNELID = source.readString();
            epg.ZDESC = source.readString();
            epg.ZSUBTITLE = source.readString();
            epg.ZTITLE = source.readString();
            return epg;
        }

        @Override
        public ZEpg[] newArray(int size) {
            return new ZEpg[size];
        }
    };
}
