/*
 * Opens the app's SQLite database through SQLiteOpenHelper and builds its schema from the
 * statements DBSchema supplies. On first creation it runs the table and index statements for
 * version 0. On an upgrade it runs those for the stored old version. Tables are created before
 * indexes.
 */
package tv.galritec.iptv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBInstance extends SQLiteOpenHelper {

    public static final String DBNAME = "IPTVDB";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
     * database.
     */
    private final static int DBVERSION = 4;
    DBSchema dbSchema = null;

    public DBInstance(Context context) {
        super(context, DBNAME, null, DBVERSION);
        dbSchema = DBSchema.instance();
    }

    public DBInstance(Context context, DBSchema dbSchema) {
        super(context, DBNAME, null, DBVERSION);
        this.dbSchema = dbSchema;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : dbSchema.getTables(0)) {
            db.execSQL(table);
        }

        for (String index : dbSchema.getIndexes(0)) {
            db.execSQL(index);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : dbSchema.getTables(oldVersion)) {
            db.execSQL(table);
        }

        for (String index : dbSchema.getIndexes(oldVersion)) {
            db.execSQL(index);
        }
    }
}
