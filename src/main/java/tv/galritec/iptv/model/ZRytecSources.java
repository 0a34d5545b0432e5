/*
 * Holds a described source with up to four URLs, stored in the columns of the ZRYTEC_SOURCES
 * table, plus the same URLs as a list for callers. The constructor spreads a list over the four
 * URL fields and add inserts them. The two loaders read the table sorted by description, one
 * returning only the descriptions and one returning full objects.
 */
package tv.galritec.iptv.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class ZRytecSources
{
    public Integer Z_ENT;
    public Integer Z_OPT;
    public Long Z_PK = null;
    public String ZDESCRIPTION;
    public String ZURL;
    public String ZURL_1;
    public String ZURL_2;
    public String ZURL_3;

    /**
     * In-memory list of URLs, not a column; it may hold more than four entries, though only the
     * first four reach the table.
     */
    public ArrayList<String> urls;

    /**
     * Fills ZURL to ZURL_3 from the first four list entries and leaves a field null when the list
     * is shorter. urls keeps a reference to the caller's list itself, so later changes to either
     * one are shared.
     */
    public ZRytecSources(String descr, ArrayList<String> strs)
    {
        this.ZDESCRIPTION = descr;
        if (strs.size() > 0)
            ZURL = strs.get(0);
        if (strs.size() > 1)
            ZURL_1 = strs.get(1);
        if (strs.size() > 2)
            ZURL_2 = strs.get(2);
        if (strs.size() > 3)
            ZURL_3 = strs.get(3);
        urls = strs;
    }

    public void add(SQLiteDatabase db)
    {
        ContentValues values = new ContentValues();
        values.put("ZDESCRIPTION", ZDESCRIPTION);
        values.put("ZURL", ZURL);
        values.put("ZURL_1", ZURL_1);
        values.put("ZURL_2", ZURL_2);
        values.put("ZURL_3", ZURL_3);

        // Throws if the insert fails; on success Z_PK holds the new row key.
        Z_PK = db.insertOrThrow("ZRYTEC_SOURCES", null, values);
    }

    @Override
    public String toString(){
        // Lets anything that renders items through toString, such as a simple list adapter, show
        // the description.
        return ZDESCRIPTION;
    }

    public static ArrayList<String> loadAllDescriptions(SQLiteDatabase db)
    {
        String query = "SELECT ZDESCRIPTION FROM ZRYTEC_SOURCES order by ZDESCRIPTION ASC";
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<String> list = new ArrayList<String>();
        try
        {
            if (cursor.moveToFirst()){
                do {
                    list.add(cursor.getString(0));
                }while(cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        return list;
    }

    public static ArrayList<ZRytecSources> loadAll(SQLiteDatabase db){
        String query = "SELECT  Z_PK,Z_ENT,Z_OPT,ZDESCRIPTION,ZURL,ZURL_1,ZURL_2,ZURL_3 FROM ZRYTEC_SOURCES order by ZDESCRIPTION ASC";

        Cursor cursor = db.rawQuery(query, null);
        ArrayList<ZRytecSources> list = new ArrayList<ZRytecSources>();
        try
        {
            if (cursor.moveToFirst()){
                do {
                    // A fresh empty list is passed so that urls ends up holding only the non-empty
                    // URL columns in column order. For example, ZURL "a", ZURL_1 "" and ZURL_2 "c"
                    // give [a, c], while the four fields still keep the raw values, empty strings
                    // included.
                    ZRytecSources source = new ZRytecSources(cursor.getString(3), new ArrayList<String>());
                    source.Z_PK = cursor.getLong(0);
                    source.Z_ENT = cursor.getInt(1);
                    source.Z_OPT = cursor.getInt(2);
                    source.ZDESCRIPTION = cursor.getString(3);
                    source.ZURL = cursor.getString(4);
                    if((source.ZURL!=null)&&(source.ZURL.length()>0))
                        source.urls.add(source.ZURL);
                    source.ZURL_1 = cursor.getString(5);
                    if((source.ZURL_1!=null)&&(source.ZURL_1.length()>0))
                        source.urls.add(source.ZURL_1);
                    source.ZURL_2 = cursor.getString(6);
                    if((source.ZURL_2!=null)&&(source.ZURL_2.length()>0))
                        source.urls.add(source.ZURL_2);
                    source.ZURL_3 = cursor.getString(7);
                    if((source.ZURL_3!=null)&&(source.ZURL_3.length()>0))
                        source.urls.add(source.ZURL_3);

                    list.add(source);
                }while(cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        return list;
    }

}
