/*
 * Maps one row of the ZPLAYLIST table to a Java object, keeps its channels in memory, and moves it
 * between the database and Android parcels. add inserts the row, stores the new key in Z_PK, then
 * inserts every channel under that key with display orders counting from 0. update rewrites the
 * row found by Z_PK, deletes all its channel rows and reinserts a filtered list. loadAll and the
 * parcel creator rebuild objects without channels, so zchannels stays empty until the caller fills
 * it. exist, channelCount and setFav are single queries or updates keyed by name or Z_PK.
 */
package tv.galritec.iptv.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class ZPlayList implements Parcelable {
    public String ZNAME;
    public String ZPASSWORD;
    public String ZPASTEM3U8;
    public String ZSERVERURL;
    public String ZURL;
    public String ZUSERNAME;
    public Integer Z_ENT;
    public Integer Z_OPT;
    /**
     * Null until the row is inserted or loaded; update, setFav and channelCount use it to find the
     * row.
     */
    public Long Z_PK = null;
    public Integer ZDISPLAYORDER;
    public Integer ZFAVOURITE;
    public Integer ZISCHANNELSFAVOURITESELECTED;
    public Integer ZISCHANNELSSPLITTED;
    public Integer ZPARENTALCONTROL;
    public Integer ZTYPE;
    public Long ZREFRESH_TIME;
    public String ZCOUNTRYCODE;
    public ArrayList<ZChannel> zchannels; //this is NOT a db field

    /**
     * Reads fields in the exact order writeToParcel writes them. Only the key and six text fields
     * cross the parcel, so every other field keeps its constructor default: empty server URL, zero
     * flags and no channels.
     */
    public static final Parcelable.Creator<ZPlayList> CREATOR = new Parcelable.Creator<ZPlayList>() {
        public ZPlayList createFromParcel(Parcel in) {
            Log.d("PlayListListItem", "createFromParcel.begin");

            ZPlayList o = new ZPlayList();
            o.Z_PK = in.readLong();
            if (o.Z_PK < 0)
                o.Z_PK = null;

            o.ZNAME = in.readString();
            o.ZPASSWORD = in.readString();
            o.ZURL = in.readString();
            o.ZUSERNAME = in.readString();
            o.ZCOUNTRYCODE = in.readString();
            o.ZPASTEM3U8 = in.readString();
            Log.d("PlayListListItem", "createFromParcel.end");
            return o;
        }

        public ZPlayList[] newArray(int size) {
            return new ZPlayList[size];
        }
    };

    public void add(ZChannel zc){
        zchannels.add(zc);
    }
    /**
     * Returns true when at least one ZPLAYLIST row has exactly this name. The name is passed as a
     * bound argument, and the cursor is closed on both branches before returning.
     */
    public static boolean exist(SQLiteDatabase db, String name){
        String [] columns= { "Z_PK"};
        String [] whereArgs={String.valueOf(name)};
        Cursor cursor = db.query("ZPLAYLIST", columns, " ZNAME = ?", whereArgs, null, null, null, null);
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                cursor.close(); return true;
            }
            else
                cursor.close(); return false;
        }
        return false;
    }

    /**
     * Inserts this playlist as a new row and then its channels; insertOrThrow throws on failure,
     * so no channel is written unless the row exists.
     */
    public void add(SQLiteDatabase db){
        ContentValues values = new ContentValues();

        values.put("ZDISPLAYORDER", ZDISPLAYORDER);
        values.put("ZFAVOURITE", ZFAVOURITE);
        values.put("ZISCHANNELSFAVOURITESELECTED", ZISCHANNELSFAVOURITESELECTED);
        values.put("ZISCHANNELSSPLITTED", ZISCHANNELSSPLITTED);
        values.put("ZPARENTALCONTROL", ZPARENTALCONTROL);
        values.put("ZTYPE", ZTYPE);

        values.put("ZCOUNTRYCODE", ZCOUNTRYCODE);
        values.put("ZNAME", ZNAME);
        values.put("ZPASSWORD", ZPASSWORD);
        values.put("ZPASTEM3U8", ZPASTEM3U8);
        values.put("ZSERVERURL", ZSERVERURL);
        values.put("ZURL", ZURL);
        values.put("ZUSERNAME", ZUSERNAME);
        // The refresh column gets the current time in milliseconds, while the ZREFRESH_TIME field
        // of this object is left as it was.
        values.put("ZREFRESH_TIME", new Date().getTime());

        // Channels need the new key before they can be linked, so this assignment must come before
        // the loop.
        Z_PK = db.insertOrThrow("ZPLAYLIST", null, values);
        int index = 0;
        // Every channel is written and renumbered 0, 1, 2 and so on in list order, overwriting any
        // display order it already had.
        for (ZChannel zc: zchannels) {
            zc.ZDISPLAYORDER = index++;
            zc.add( db, Z_PK );
        }
    }

    /**
     * Precondition: Z_PK holds the key of an existing row. Rewrites the same columns as add, then
     * replaces the whole channel set rather than merging it.
     */
    public void update(SQLiteDatabase db){
        String whereClause = "Z_PK=" + Z_PK;
        ContentValues values = new ContentValues();
        values.put("ZDISPLAYORDER", ZDISPLAYORDER);
        values.put("ZFAVOURITE", ZFAVOURITE);
        values.put("ZISCHANNELSFAVOURITESELECTED", ZISCHANNELSFAVOURITESELECTED);
        values.put("ZISCHANNELSSPLITTED", ZISCHANNELSSPLITTED);
        values.put("ZPARENTALCONTROL", ZPARENTALCONTROL);
        values.put("ZTYPE", ZTYPE);

        values.put("ZCOUNTRYCODE", ZCOUNTRYCODE);
        values.put("ZNAME", ZNAME);
        values.put("ZPASSWORD", ZPASSWORD);
        values.put("ZPASTEM3U8", ZPASTEM3U8);
        values.put("ZSERVERURL", ZSERVERURL);
        values.put("ZURL", ZURL);
        values.put("ZUSERNAME", ZUSERNAME);
        values.put("ZREFRESH_TIME", new Date().getTime());
        db.update("ZPLAYLIST", values, whereClause, null);

        String WHERE = "ZPLAYLIST=" + Z_PK;
        // All channel rows of this playlist are removed first, so a channel dropped from zchannels
        // also disappears from the table.
        db.delete("ZCHANNEL", WHERE, null);
        //skip a bouquet that is directly followed by another bouquet
        int index = 0;
        for(int i = 0; i<zchannels.size(); i++){
            ZChannel zc = zchannels.get(i);
            // A channel is kept when it is last, or is not a bouquet, or the next one is not a
            // bouquet. Example: [bouquet A, bouquet B, channel c, bouquet D] drops A and keeps B
            // as 0, c as 1 and D as 2. Display orders stay gapless because index only grows for
            // kept items.
            boolean addMe = ((i+1)>=zchannels.size())||!zc.isBouquet();
            if(!addMe)
                addMe = !zchannels.get(i+1).isBouquet();
            if(!addMe)
                continue;

            zc.ZDISPLAYORDER = index++;
            zc.add( db, Z_PK );
        }
    }
    /**
     * Counts the ZCHANNEL rows linked to this playlist's key in the database, which can differ
     * from zchannels.size().
     */
    public long channelCount(SQLiteDatabase db){
        return DatabaseUtils.queryNumEntries(db, "ZCHANNEL",
                "ZPLAYLIST=?", new String[] { String.valueOf(Z_PK) });
    }

    /**
     * Returns every playlist ordered by ZDISPLAYORDER, or an empty list when the table is empty.
     * The column indexes below follow the order of this SELECT, so both must change together.
     * Channels are not loaded.
     */
    public static ArrayList<ZPlayList> loadAll(SQLiteDatabase db){
        String query = "SELECT  Z_PK,Z_ENT,Z_OPT,ZDISPLAYORDER,ZFAVOURITE,ZISCHANNELSFAVOURITESELECTED,ZISCHANNELSSPLITTED,ZPARENTALCONTROL,ZTYPE,ZCOUNTRYCODE,ZNAME,ZPASSWORD,ZPASTEM3U8,ZSERVERURL,ZURL,ZUSERNAME,ZREFRESH_TIME FROM ZPLAYLIST order by ZDISPLAYORDER ASC";
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<ZPlayList> list = new ArrayList<ZPlayList>();
        try
        {
            if (cursor.moveToFirst()){
                do {
                    ZPlayList zpl = new ZPlayList();
                    zpl.Z_PK = cursor.getLong(0);
                    zpl.Z_ENT = cursor.getInt(1);
                    zpl.Z_OPT = cursor.getInt(2);
                    zpl.ZDISPLAYORDER = cursor.getInt(3);
                    zpl.ZFAVOURITE = cursor.getInt(4);
                    zpl.ZISCHANNELSFAVOURITESELECTED = cursor.getInt(5);
                    zpl.ZISCHANNELSSPLITTED = cursor.getInt(6);
                    zpl.ZPARENTALCONTROL = cursor.getInt(7);
                    zpl.ZTYPE = cursor.getInt(8);
                    zpl.ZCOUNTRYCODE = cursor.getString(9);
                    zpl.ZNAME = cursor.getString(10);
                    zpl.ZPASSWORD = cursor.getString(11);
                    zpl.ZPASTEM3U8 = cursor.getString(12);
                    zpl.ZSERVERURL = cursor.getString(13);
                    zpl.ZURL = cursor.getString(14);
                    zpl.ZUSERNAME = cursor.getString(15);
                    zpl.ZREFRESH_TIME = cursor.getLong(16);
                    list.add(zpl);
                }while(cursor.moveToNext());
            }
        }finally {
            // Closed in finally so the cursor is released even if a read throws.
            cursor.close();
        }
        return list;
    }

    /**
     * Writes 1 or 0 to the row first, then mirrors the same value into ZFAVOURITE, so the object
     * matches the table after a successful call.
     */
    public void setFav(SQLiteDatabase db, boolean onoff){
        String whereClause = "Z_PK=" + Z_PK;
        ContentValues values = new ContentValues();
        values.put("ZFAVOURITE", onoff ? 1 : 0);
        db.update("ZPLAYLIST", values, whereClause, null);
        ZFAVOURITE = onoff ? 1 : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Log.d("PlayListListItem", "writeToParcel.begin");
        // a negative key is read back as null
        dest.writeLong( this.Z_PK != null ? this.Z_PK : -1L);
        dest.writeString(this.ZNAME);
        dest.writeString(this.ZPASSWORD);
        dest.writeString(this.ZURL);
        dest.writeString(this.ZUSERNAME);
        dest.writeString(this.ZCOUNTRYCODE);
        dest.writeString(this.ZPASTEM3U8);
        Log.d("PlayListListItem", "writeToParcel.end");
    }

    /**
     * String fields start empty and flag fields start at 0, so add and update never put null for
     * them. Z_PK, Z_ENT, Z_OPT and ZREFRESH_TIME stay null until loaded.
     */
    public ZPlayList(){
        ZURL = ZPASTEM3U8 = ZUSERNAME = ZPASSWORD = ZNAME = ZCOUNTRYCODE = ZSERVERURL = "";
        ZDISPLAYORDER = ZFAVOURITE = ZISCHANNELSFAVOURITESELECTED = ZISCHANNELSSPLITTED = ZPARENTALCONTROL = ZTYPE = 0;
        zchannels = new ArrayList<ZChannel>();
    }

    public enum PLAYLIST_TYPE { AUTO, MANUAL, XSTREAM, COPYPASTE}
}
