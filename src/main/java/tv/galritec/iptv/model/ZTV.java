/*
 * Maps a TV episode record in the ZTV table, keyed by ZTHEMOVIEDB_ID plus season and episode
 * numbers. add inserts a row under a given id, exists checks for a matching row, and find loads
 * the first match into a new object. The getters capitalize text and format the air date for
 * display.
 */
package tv.galritec.iptv.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ZTV {
    public Integer Z_ENT;
    public Integer Z_OPT;
    public Long Z_PK; //primary key
    public String ZNAME;
    public String ZOVERVIEW;
    public Integer ZEPISODE_NUMBER;
    public Integer ZID;
    public String ZPRODUCTION_CODE;
    public Integer ZSEASON_NUMBER;
    public String ZSTILL_PATH;
    public Integer ZTHEMOVIEDB_ID;
    public Double ZVOTE_AVERAGE;
    public Integer ZVOTE_COUNT;
    /**
     * Air time in milliseconds since the epoch, as getDate reads it.
     */
    public Long ZAIR_DATE;

    /**
     * Returns only the year, formatted in the device's default locale. A null ZAIR_DATE fails
     * while unboxing, and the exception is caught so the method returns an empty string.
     */
    public String getDate() {
        try {
            Date date = new Date();
            date.setTime(ZAIR_DATE);
            String pattern = "yyyy";
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            return format.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * StringUtils.capitalize upper-cases only the first character and returns null for a null
     * name.
     */
    public String getZNAME() {
        return StringUtils.capitalize(ZNAME);
    }

    public String getZOVERVIEW() {
        return StringUtils.capitalize(ZOVERVIEW);
    }

    /**
     * Overwrites ZTHEMOVIEDB_ID with id before building the row, so the stored value always
     * matches the argument. insertOrThrow throws on failure, and the new row key is not copied
     * into Z_PK.
     */
    public void add(SQLiteDatabase db, int id) {
        ContentValues values = new ContentValues();
        ZTHEMOVIEDB_ID = id;

        values.put("ZTHEMOVIEDB_ID", ZTHEMOVIEDB_ID);
        values.put("ZEPISODE_NUMBER", ZEPISODE_NUMBER);
        values.put("ZNAME", ZNAME);
        values.put("ZOVERVIEW", ZOVERVIEW);
        values.put("ZID", ZID);
        values.put("ZPRODUCTION_CODE", ZPRODUCTION_CODE);
        values.put("ZSEASON_NUMBER", ZSEASON_NUMBER);
        values.put("ZSTILL_PATH", ZSTILL_PATH);
        values.put("ZVOTE_AVERAGE", ZVOTE_AVERAGE);
        values.put("ZVOTE_COUNT", ZVOTE_COUNT);
        values.put("ZAIR_DATE", ZAIR_DATE);

        db.insertOrThrow("ZTV", null, values);
    }

    /**
     * Returns true when at least one row matches all three numbers. The values are bound as
     * arguments, and the cursor is closed in finally whether the query succeeds or throws.
     */
    public static boolean exists(SQLiteDatabase db, int id, int seasonId, int episodeId)
    {
        Cursor cursor = null;
        try {
            String[] columns = {"Z_PK"};
            String[] whereArgs = {String.valueOf(id), String.valueOf(seasonId), String.valueOf(episodeId)};
            cursor = db.query("ZTV", columns, " ZTHEMOVIEDB_ID = ? AND ZSEASON_NUMBER=? AND ZEPISODE_NUMBER=?", whereArgs, null, null, null, null);
            return cursor.moveToFirst();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns null when nothing matches, otherwise a ZTV built from the first matching row.
     * Columns are located by name through getColumnIndex, so the result does not depend on the
     * table's column order.
     */
    public static ZTV find(SQLiteDatabase db, int id, int seasonId, int episodeId) {
        ZTV tvDetails = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM ZTV WHERE ZTHEMOVIEDB_ID=? AND ZSEASON_NUMBER=? AND ZEPISODE_NUMBER=?", new String[]{String.valueOf(id), String.valueOf(seasonId), String.valueOf(episodeId)});
            if (cursor.moveToFirst()) {
                tvDetails = new ZTV();
                tvDetails.Z_PK = cursor.getLong(cursor.getColumnIndex("Z_PK"));
                tvDetails.Z_ENT = cursor.getInt(cursor.getColumnIndex("Z_ENT"));
                tvDetails.Z_OPT = cursor.getInt(cursor.getColumnIndex("Z_OPT"));
                tvDetails.ZTHEMOVIEDB_ID = cursor.getInt(cursor.getColumnIndex("ZTHEMOVIEDB_ID"));
                tvDetails.ZEPISODE_NUMBER = cursor.getInt(cursor.getColumnIndex("ZEPISODE_NUMBER"));
                tvDetails.ZNAME = cursor.getString(cursor.getColumnIndex("ZNAME"));
                tvDetails.ZOVERVIEW = cursor.getString(cursor.getColumnIndex("ZOVERVIEW"));
                tvDetails.ZID = cursor.getInt(cursor.getColumnIndex("ZID"));
                tvDetails.ZPRODUCTION_CODE = cursor.getString(cursor.getColumnIndex("ZPRODUCTION_CODE"));
                tvDetails.ZSEASON_NUMBER = cursor.getInt(cursor.getColumnIndex("ZSEASON_NUMBER"));
                tvDetails.ZSTILL_PATH = cursor.getString(cursor.getColumnIndex("ZSTILL_PATH"));
                tvDetails.ZVOTE_AVERAGE = cursor.getDouble(cursor.getColumnIndex("ZVOTE_AVERAGE"));
                tvDetails.ZVOTE_COUNT = cursor.getInt(cursor.getColumnIndex("ZVOTE_COUNT"));
                tvDetails.ZAIR_DATE = cursor.getLong(cursor.getColumnIndex("ZAIR_DATE"));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return tvDetails;
    }
}
