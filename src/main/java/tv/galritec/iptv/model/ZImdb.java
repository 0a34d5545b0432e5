/*
 * Maps one row of the ZIMDB table, title metadata keyed by a movie-database id and a language, to
 * a mutable object with insert, existence and lookup helpers. add lowercases the title, original
 * title and original language, and the title lookup lowercases its arguments, so title searches
 * ignore case for rows written by add. Both find overloads select whole rows, map columns by name
 * and return the first match or null, while exists only checks for a row. Display getters
 * capitalise the stored text and turn the release time into a year.
 */
package tv.galritec.iptv.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ZImdb {

    /**
     * The find methods fill these, but add never writes them, leaving their values to the
     * database.
     */
    public Long Z_PK;
    public Integer Z_ENT;
    public Integer Z_OPT;

    public String ZTITLE;
    public Integer ZADULT;
    public String ZBACKDROP_PATH;
    public String ZCURRENT_LANGUAGE;
    public Integer ZIMDB_ID;
    public String ZMEDIA_TYPE;
    public String ZORIGINAL_LANGUAGE;
    public String ZORIGINAL_TITLE;
    public String ZOVERVIEW;
    public String ZPOSTER_PATH;
    /**
     * Milliseconds since the epoch, as getDate passes it straight to Date.setTime.
     */
    public Long ZRELEASE_DATE;
    public Double ZPOPULARITY;
    public Integer ZTHEMOVIEDB_ID;
    public Double ZVOTE_AVERAGE;
    public Integer ZVOTE_COUNT;
    public Long ZCHANNEL;
    public Integer ZGENRE;
    public String ZGENRES_DESC;

    /**
     * season and ztv live only in memory: add does not store them and the find methods do not set
     * them.
     */
    private String season;

    private ZTV ztv;

    public ZTV getZtv() {
        return ztv;
    }

    public ZImdb setZtv(ZTV ztv) {
        this.ztv = ztv;
        return this;
    }

    public String getSeason() {
        return season;
    }

    public ZImdb setSeason(String season) {
        this.season = season;
        return this;
    }

    /**
     * Formats the release time as a four-digit year in the default time zone, so 0 gives 1970
     * under UTC; a null ZRELEASE_DATE fails on unboxing and the catch turns that into an empty
     * string.
     */
    public String getDate(){
        try{
            Date date = new Date();
            date.setTime(this.ZRELEASE_DATE);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            return simpleDateFormat.format(date);
        }catch (Exception e){
            return "";
        }
    }

    /**
     * StringUtils.capitalize uppercases only the first character and passes null through, so a
     * title add stored as "the matrix" is shown as "The matrix".
     */
    public String getZTITLE(){
        return StringUtils.capitalize(ZTITLE);
    }

    public String getZOVERVIEW(){
        return StringUtils.capitalize(ZOVERVIEW);
    }

    /**
     * ZTITLE, ZORIGINAL_LANGUAGE and ZORIGINAL_TITLE are lowercased and so must be non-null;
     * ZCURRENT_LANGUAGE is stored as given, which matters because the title lookup lowercases the
     * language it binds while the id lookup does not.
     */
    public void add(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("ZTITLE", this.ZTITLE.toLowerCase());
        values.put("ZADULT", this.ZADULT);
        values.put("ZBACKDROP_PATH", this.ZBACKDROP_PATH);
        values.put("ZCURRENT_LANGUAGE", this.ZCURRENT_LANGUAGE);
        values.put("ZIMDB_ID", this.ZIMDB_ID);
        values.put("ZMEDIA_TYPE", this.ZMEDIA_TYPE);
        values.put("ZORIGINAL_LANGUAGE", this.ZORIGINAL_LANGUAGE.toLowerCase());
        values.put("ZORIGINAL_TITLE", this.ZORIGINAL_TITLE.toLowerCase());
        values.put("ZOVERVIEW", this.ZOVERVIEW);
        values.put("ZPOSTER_PATH", this.ZPOSTER_PATH);
        values.put("ZRELEASE_DATE", this.ZRELEASE_DATE);
        values.put("ZPOPULARITY", this.ZPOPULARITY);
        values.put("ZTHEMOVIEDB_ID", this.ZTHEMOVIEDB_ID);
        values.put("ZVOTE_AVERAGE", this.ZVOTE_AVERAGE);
        values.put("ZVOTE_COUNT", this.ZVOTE_COUNT);
        values.put("ZCHANNEL", this.ZCHANNEL);
        values.put("ZGENRE", this.ZGENRE);
        values.put("ZGENRES_DESC", this.ZGENRES_DESC);
        db.insertOrThrow("ZIMDB", null, values);

    }

    public static boolean exists(SQLiteDatabase db, int theMovieDbId, String language) {
        Cursor cursor = null;
        try {
            // Only Z_PK is fetched because presence is all that is needed; moveToFirst is true
            // when at least one row matches, and the finally block still closes the cursor after
            // that value is computed.
            cursor = db.query("ZIMDB", new String[]{"Z_PK"},
                    " ZTHEMOVIEDB_ID = ? AND ZCURRENT_LANGUAGE=? ",
                    new String[]{String.valueOf(theMovieDbId), language}, null, null, null, null);
            return cursor.moveToFirst();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The title is compared exactly after lowercasing, pairing with add: "The Matrix" finds a row
     * stored as "the matrix". The language is lowercased too, so rows whose ZCURRENT_LANGUAGE
     * holds capitals are not found here.
     */
    public static ZImdb find(SQLiteDatabase db, String title, String language, boolean tvOnly) {
        ZImdb imdb = null;
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM ZIMDB WHERE ZTITLE=? AND ZCURRENT_LANGUAGE=? ";
            // A fixed literal, not a bound parameter, limits results to rows whose media type is
            // exactly 'tv'.
            if (tvOnly) {
                query = query + " AND ZMEDIA_TYPE='tv'";
            }
            cursor = db.rawQuery(query,
                    new String[]{title.toLowerCase(), language.toLowerCase()});
            // Only the first row is read and no ORDER BY is given, so with several matches SQLite
            // decides which one comes back; columns are found by name because SELECT * fixes no
            // positions.
            if (cursor.moveToFirst()) {
                imdb = new ZImdb();
                imdb.Z_PK = cursor.getLong(cursor.getColumnIndex("Z_PK"));
                imdb.Z_ENT = cursor.getInt(cursor.getColumnIndex("Z_ENT"));
                imdb.Z_OPT = cursor.getInt(cursor.getColumnIndex("Z_OPT"));
                imdb.ZTITLE = cursor.getString(cursor.getColumnIndex("ZTITLE"));
                imdb.ZADULT = cursor.getInt(cursor.getColumnIndex("ZADULT"));
                imdb.ZBACKDROP_PATH = cursor.getString(cursor.getColumnIndex("ZBACKDROP_PATH"));
                imdb.ZCURRENT_LANGUAGE = cursor.getString(cursor.getColumnIndex("ZCURRENT_LANGUAGE"));
                imdb.ZIMDB_ID = cursor.getInt(cursor.getColumnIndex("ZIMDB_ID"));
                imdb.ZMEDIA_TYPE = cursor.getString(cursor.getColumnIndex("ZMEDIA_TYPE"));
                imdb.ZORIGINAL_LANGUAGE = cursor.getString(cursor.getColumnIndex("ZORIGINAL_LANGUAGE"));
                imdb.ZORIGINAL_TITLE = cursor.getString(cursor.getColumnIndex("ZORIGINAL_TITLE"));
                imdb.ZOVERVIEW = cursor.getString(cursor.getColumnIndex("ZOVERVIEW"));
                imdb.ZPOSTER_PATH = cursor.getString(cursor.getColumnIndex("ZPOSTER_PATH"));
                imdb.ZRELEASE_DATE = cursor.getLong(cursor.getColumnIndex("ZRELEASE_DATE"));
                imdb.ZPOPULARITY = cursor.getDouble(cursor.getColumnIndex("ZPOPULARITY"));
                imdb.ZTHEMOVIEDB_ID = cursor.getInt(cursor.getColumnIndex("ZTHEMOVIEDB_ID"));
                imdb.ZVOTE_AVERAGE = cursor.getDouble(cursor.getColumnIndex("ZVOTE_AVERAGE"));
                imdb.ZVOTE_COUNT = cursor.getInt(cursor.getColumnIndex("ZVOTE_COUNT"));
                imdb.ZCHANNEL = cursor.getLong(cursor.getColumnIndex("ZCHANNEL"));
                imdb.ZGENRE = cursor.getInt(cursor.getColumnIndex("ZGENRE"));
                imdb.ZGENRES_DESC = cursor.getString(cursor.getColumnIndex("ZGENRES_DESC"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imdb;
    }

    /**
     * Same mapping as the title lookup, but keyed by movie-database id and with the language bound
     * exactly as passed, so its case must match the stored value.
     */
    public static ZImdb find(SQLiteDatabase db, int theMovieDbId, String language) {
        ZImdb imdb = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM ZIMDB WHERE ZTHEMOVIEDB_ID=? AND ZCURRENT_LANGUAGE=?",
                    new String[]{String.valueOf(theMovieDbId), language});
            if (cursor.moveToFirst()) {
                imdb = new ZImdb();
                imdb.Z_PK = cursor.getLong(cursor.getColumnIndex("Z_PK"));
                imdb.Z_ENT = cursor.getInt(cursor.getColumnIndex("Z_ENT"));
                imdb.Z_OPT = cursor.getInt(cursor.getColumnIndex("Z_OPT"));
                imdb.ZTITLE = cursor.getString(cursor.getColumnIndex("ZTITLE"));
                imdb.ZADULT = cursor.getInt(cursor.getColumnIndex("ZADULT"));
                imdb.ZBACKDROP_PATH = cursor.getString(cursor.getColumnIndex("ZBACKDROP_PATH"));
                imdb.ZCURRENT_LANGUAGE = cursor.getString(cursor.getColumnIndex("ZCURRENT_LANGUAGE"));
                imdb.ZIMDB_ID = cursor.getInt(cursor.getColumnIndex("ZIMDB_ID"));
                imdb.ZMEDIA_TYPE = cursor.getString(cursor.getColumnIndex("ZMEDIA_TYPE"));
                imdb.ZORIGINAL_LANGUAGE = cursor.getString(cursor.getColumnIndex("ZORIGINAL_LANGUAGE"));
                imdb.ZORIGINAL_TITLE = cursor.getString(cursor.getColumnIndex("ZORIGINAL_TITLE"));
                imdb.ZOVERVIEW = cursor.getString(cursor.getColumnIndex("ZOVERVIEW"));
                imdb.ZPOSTER_PATH = cursor.getString(cursor.getColumnIndex("ZPOSTER_PATH"));
                imdb.ZRELEASE_DATE = cursor.getLong(cursor.getColumnIndex("ZRELEASE_DATE"));
                imdb.ZPOPULARITY = cursor.getDouble(cursor.getColumnIndex("ZPOPULARITY"));
                imdb.ZTHEMOVIEDB_ID = cursor.getInt(cursor.getColumnIndex("ZTHEMOVIEDB_ID"));
                imdb.ZVOTE_AVERAGE = cursor.getDouble(cursor.getColumnIndex("ZVOTE_AVERAGE"));
                imdb.ZVOTE_COUNT = cursor.getInt(cursor.getColumnIndex("ZVOTE_COUNT"));
                imdb.ZCHANNEL = cursor.getLong(cursor.getColumnIndex("ZCHANNEL"));
                imdb.ZGENRE = cursor.getInt(cursor.getColumnIndex("ZGENRE"));
                imdb.ZGENRES_DESC = cursor.getString(cursor.getColumnIndex("ZGENRES_DESC"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imdb;
    }
}
