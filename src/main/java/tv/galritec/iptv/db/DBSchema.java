/*
 * Builds ordered lists of SQL statements that create or upgrade a database for playlists,
 * channels, programme-guide entries and movie/TV metadata. Each statement is a constant field.
 * getTables and getIndexes pick statements by the schema version the database is at, so version 0
 * gets the full schema and versions 1 to 3 get only the steps they lack. The index list for a
 * version refers to tables and columns that the matching table list creates or adds, so the table
 * statements must run first. Any version other than 0 to 3 yields two empty lists.
 */
package tv.galritec.iptv.db;

import java.util.ArrayList;

public class DBSchema {

	/**
	 * Every CREATE TABLE here starts with the same Z_PK, Z_ENT and Z_OPT columns before its own
	 * columns.
	 */
	private final String ZPLAYLIST = "CREATE TABLE ZPLAYLIST ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZREFRESH_TIME INTEGER, ZDISPLAYORDER INTEGER, ZFAVOURITE INTEGER, ZISCHANNELSFAVOURITESELECTED INTEGER, ZISCHANNELSSPLITTED INTEGER, ZPARENTALCONTROL INTEGER, ZTYPE INTEGER, ZCOUNTRYCODE VARCHAR, ZNAME VARCHAR, ZPASSWORD VARCHAR, ZPASTEM3U8 VARCHAR, ZSERVERURL VARCHAR, ZURL VARCHAR, ZUSERNAME VARCHAR )";

	private final String ZCHANNEL = "CREATE TABLE ZCHANNEL ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZBANDWIDTH INTEGER, ZDISPLAYORDER INTEGER, ZFAVOURITE INTEGER, ZPARENTALCONTROL INTEGER, ZPLAYLIST INTEGER, ZABSTRACT VARCHAR, ZBOUQUET VARCHAR, ZCHANNELID VARCHAR, ZDURATION VARCHAR, ZICON VARCHAR, ZLOGOURL VARCHAR, ZNAME VARCHAR, ZSERVICE VARCHAR, ZTYPE VARCHAR, ZURL VARCHAR )";

	private final String ZCHANNELIDSERVICE = "CREATE TABLE ZCHANNELIDSERVICE ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZCHANNELID VARCHAR, ZSERVICE VARCHAR )";

	/**
	 * Guide rows refer to a channel both by the integer ZCHANNEL and by the string ZCHANNELID;
	 * getIndexes indexes both, plus ZSTART and ZSTOP.
	 */
	private final String ZEPG = "CREATE TABLE ZEPG ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZCHANNEL INTEGER, ZSTART INTEGER, ZSTOP INTEGER, ZCHANNELID VARCHAR, ZDESC VARCHAR, ZSUBTITLE VARCHAR, ZTITLE VARCHAR )";

	private final String ZRYTEC_SOURCES = "CREATE TABLE ZRYTEC_SOURCES ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZDESCRIPTION VARCHAR,ZURL VARCHAR,ZURL_1 VARCHAR,ZURL_2 VARCHAR,ZURL_3 VARCHAR)";

	/**
	 * ZGENRES_DESC is left out here because ALTER_TABLE_ZIMDB adds it after every creation of this
	 * table; putting it here too would make that ALTER fail on a duplicate column.
	 */
	private final String ZIMDB = "CREATE TABLE ZIMDB ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER,"
			+ "  ZTITLE VARCHAR, ZADULT INTEGER, ZBACKDROP_PATH VARCHAR, ZCURRENT_LANGUAGE VARCHAR, ZIMDB_ID INTEGER, ZMEDIA_TYPE VARCHAR, ZORIGINAL_LANGUAGE VARCHAR, ZORIGINAL_TITLE VARCHAR, ZOVERVIEW VARCHAR, ZPOPULARITY REAL, ZPOSTER_PATH VARCHAR, ZRELEASE_DATE LONG, ZTHEMOVIEDB_ID INTEGER, ZVOTE_AVERAGE REAL, ZVOTE_COUNT INTEGER,ZCHANNEL INTEGER,"
			+ "ZGENRE INTEGER,ZINSERT_DATE LONG)";

	/**
	 * GENREID and MOVIETYPE are left out here and added by the two ALTER_TABLE_ZGENRE statements,
	 * which every upgrade path runs.
	 */
	private final String ZGENRE = "CREATE TABLE ZGENRE ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZGENRE_NAME VARCHAR)";

	private final String ZCREW = "CREATE TABLE ZCREW ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZTVID INTEGER,"
			+ "ZID INTEGER,ZCREDIT_ID VARCHAR,ZNAME VARCHAR,ZDEPARTMENT VARCHAR,ZJOB VARCHAR,ZPROFILE_PATH VARCHAR)";

	private final String ZTV = "CREATE TABLE ZTV ( Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER,Z_OPT INTEGER, "
			+ "ZTHEMOVIEDB_ID INTEGER,ZEPISODE_NUMBER INTEGER,ZNAME VARCHAR,ZOVERVIEW VARCHAR,ZID INTEGER,ZPRODUCTION_CODE VARCHAR,ZSEASON_NUMBER INTEGER,ZSTILL_PATH VARCHAR,ZVOTE_AVERAGE REAL,"
			+ "ZAIR_DATE LONG,ZVOTE_COUNT INTEGER)";

	private final String ZCHANNEL_ZPLAYLIST_INDEX = "CREATE INDEX ZCHANNEL_ZPLAYLIST_INDEX ON ZCHANNEL(ZPLAYLIST)";

	private final String ZEPG_ZCHANNEL_INDEX = "CREATE INDEX ZEPG_ZCHANNEL_INDEX ON ZEPG(ZCHANNEL)";

	private final String ZCHANNEL_ZCHANNELID_INDEX = "CREATE INDEX ZCHANNEL_ZCHANNELID_INDEX ON ZCHANNEL(ZCHANNELID)";

	private final String ZEPG_ZCHANNELID_INDEX = "CREATE INDEX ZEPG_ZCHANNELID_INDEX ON ZEPG(ZCHANNELID)";

	private final String ZEPG_ZSTART_INDEX = "CREATE INDEX ZEPG_ZSTART_INDEX ON ZEPG(ZSTART)";

	private final String ZEPG_ZSTOP_INDEX = "CREATE INDEX ZEPG_ZSTOP_INDEX ON ZEPG(ZSTOP)";

	private final String ZIMDB_ZCHANNEL_INDEX = "CREATE INDEX ZIMDB_ZCHANNEL_INDEX ON ZIMDB(ZCHANNEL)";

	private final String ZIMDB_ZGENRE_INDEX = "CREATE INDEX ZIMDB_ZGENRE_INDEX ON ZIMDB(ZGENRE)";

	/**
	 * Only versions 1 and 2 use this; they drop ZIMDB and create it again, so its existing rows
	 * are lost.
	 */
	private final String DROP_ZIMDB = "DROP TABLE ZIMDB";

	/**
	 * ZCHANNEL's CREATE string has no ZTHEMOVIEDB_ID, so this ALTER is the only source of that
	 * column, and ZCHANNEL_ZTHEMOVIEDB_ID_INDEX depends on it.
	 */
	private final String ALTER_TABLE_ZCHANNEL_2 = "ALTER TABLE ZCHANNEL ADD COLUMN ZTHEMOVIEDB_ID INTEGER";

	private final String ZCHANNEL_ZTHEMOVIEDB_ID_INDEX = "CREATE INDEX ZCHANNEL_ZTHEMOVIEDB_ID_INDEX ON ZCHANNEL(ZTHEMOVIEDB_ID)";

	/**
	 * The SQL index name, ZIMDB_TITLE_INDEX, differs from this field's name, as it also does for
	 * ZCURRENT_LANGUAGE_INDEX below; any statement that refers to these indexes needs the SQL
	 * names.
	 */
	private final String ZIMDB_ZTITLE_INDEX = "CREATE INDEX ZIMDB_TITLE_INDEX ON ZIMDB(ZTITLE)";

	private final String ZIMDB_ZCURRENT_LANGUAGE_INDEX = "CREATE INDEX ZCURRENT_LANGUAGE_INDEX ON ZIMDB(ZCURRENT_LANGUAGE)";

	private final String ZIMDB_ZTHEMOVIEDB_ID_INDEX = "CREATE INDEX ZIMDB_ZTHEMOVIEDB_ID_INDEX ON ZIMDB(ZTHEMOVIEDB_ID)";

	private final String ZTV_ZNAME_INDEX = "CREATE INDEX ZTV_ZNAME_INDEX ON ZTV(ZNAME)";

	private final String ZTV_ZTHEMOVIEDB_ID_INDEX = "CREATE INDEX ZTV_ZTHEMOVIEDB_ID_INDEX ON ZTV(ZTHEMOVIEDB_ID)";

	private final String ZTV_ZEPISODE_NUMBER_INDEX = "CREATE INDEX ZTV_ZEPISODE_NUMBER_INDEX ON ZTV(ZEPISODE_NUMBER)";

	private final String ZTV_ZSEASON_NUMBER_INDEX = "CREATE INDEX ZTV_ZSEASON_NUMBER_INDEX ON ZTV(ZSEASON_NUMBER)";

	private final String ZCREW_ZTVID_INDEX = "CREATE INDEX ZCREW_ZTVID_INDEX ON ZCREW(ZTVID)";

	// ALTER TABLE ZGENRE
	private final String ALTER_TABLE_ZGENRE_1 = "ALTER TABLE ZGENRE ADD COLUMN GENREID INTEGER";
	private final String ALTER_TABLE_ZGENRE_2 = "ALTER TABLE ZGENRE ADD COLUMN MOVIETYPE VARCHAR";

	private final String ALTER_TABLE_ZIMDB = "ALTER TABLE ZIMDB ADD COLUMN ZGENRES_DESC VARCHAR";

	private final String ZGENRE_GENREID_INDEX = "CREATE INDEX ZGENRE_GENREID_INDEX ON ZGENRE(GENREID)";

	private final String ZGENRE_MOVIETYPE_INDEX = "CREATE INDEX ZGENRE_MOVIETYPE_INDEX ON ZGENRE(MOVIETYPE)";

	private DBSchema() {

	}

	/**
	 * Each call returns a new object; since instances hold only constant strings, any instance
	 * gives the same lists.
	 */
	public static DBSchema instance() {
		return new DBSchema();
	}

	/**
	 * For example, getTables(3) returns just the three ALTER statements, while getTables(0)
	 * returns nine CREATE TABLE statements followed by four ALTERs.
	 */
	public ArrayList<String> getTables(int oldVersion) {
		ArrayList<String> tables = new ArrayList<String>();

		switch (oldVersion) {
		case 0: {
			tables.add(ZPLAYLIST);
			tables.add(ZCHANNEL);
			tables.add(ZCHANNELIDSERVICE);
			tables.add(ZEPG);
			tables.add(ZGENRE);
			tables.add(ZIMDB);
			tables.add(ZRYTEC_SOURCES);
			tables.add(ZCREW);
			tables.add(ZTV);
			// Each ALTER has to come after the CREATE of the table it changes, which is why the
			// ALTERs end the list.
			tables.add(ALTER_TABLE_ZCHANNEL_2);

			// Add new colums
			tables.add(ALTER_TABLE_ZGENRE_1);
			tables.add(ALTER_TABLE_ZGENRE_2);
			tables.add(ALTER_TABLE_ZIMDB);

			break;
		}
		case 1:
		case 2: {
			// The drop must come first, or CREATE TABLE ZIMDB fails because the table already
			// exists.
			tables.add(DROP_ZIMDB);
			tables.add(ZIMDB);

			// ZCREW and ZTV are created without a drop, so this path expects databases at versions
			// 1 and 2 not to have them yet.
			tables.add(ZCREW);
			tables.add(ZTV);

			tables.add(ALTER_TABLE_ZCHANNEL_2);

			// Add new colums
			tables.add(ALTER_TABLE_ZGENRE_1);
			tables.add(ALTER_TABLE_ZGENRE_2);
			tables.add(ALTER_TABLE_ZIMDB);

			break;
		}
		case 3: {
			// Add new colums
			tables.add(ALTER_TABLE_ZGENRE_1);
			tables.add(ALTER_TABLE_ZGENRE_2);
			tables.add(ALTER_TABLE_ZIMDB);

			break;
		}
		}

		return tables;
	}

	/**
	 * Each branch matches the same branch of getTables and indexes only tables and columns that
	 * exist once those statements have run.
	 */
	public ArrayList<String> getIndexes(int oldVersion) {
		ArrayList<String> indexes = new ArrayList<String>();

		switch (oldVersion) {
			case 0: {
				indexes.add(ZCHANNEL_ZPLAYLIST_INDEX);
				indexes.add(ZEPG_ZCHANNEL_INDEX);
				indexes.add(ZCHANNEL_ZCHANNELID_INDEX);
				indexes.add(ZEPG_ZCHANNELID_INDEX);
				indexes.add(ZEPG_ZSTART_INDEX);
				indexes.add(ZEPG_ZSTOP_INDEX);
				indexes.add(ZIMDB_ZCHANNEL_INDEX);
				indexes.add(ZIMDB_ZGENRE_INDEX);

				indexes.add(ZCHANNEL_ZTHEMOVIEDB_ID_INDEX);
				indexes.add(ZIMDB_ZTITLE_INDEX);
				indexes.add(ZIMDB_ZCURRENT_LANGUAGE_INDEX);
				indexes.add(ZIMDB_ZTHEMOVIEDB_ID_INDEX);
				indexes.add(ZTV_ZNAME_INDEX);
				indexes.add(ZTV_ZTHEMOVIEDB_ID_INDEX);
				indexes.add(ZTV_ZEPISODE_NUMBER_INDEX);
				indexes.add(ZTV_ZSEASON_NUMBER_INDEX);
				indexes.add(ZCREW_ZTVID_INDEX);

				// Add new indexes
				indexes.add(ZGENRE_GENREID_INDEX);
				indexes.add(ZGENRE_MOVIETYPE_INDEX);

				break;
			}
			case 1:
			case 2: {
				// The ZIMDB indexes are created again because dropping ZIMDB in getTables also
				// removes its indexes. The ZCHANNEL and ZEPG indexes from version 0 are skipped
				// because those tables are kept.
				indexes.add(ZIMDB_ZCHANNEL_INDEX);
				indexes.add(ZIMDB_ZGENRE_INDEX);

				indexes.add(ZCHANNEL_ZTHEMOVIEDB_ID_INDEX);
				indexes.add(ZIMDB_ZTITLE_INDEX);
				indexes.add(ZIMDB_ZCURRENT_LANGUAGE_INDEX);
				indexes.add(ZIMDB_ZTHEMOVIEDB_ID_INDEX);
				indexes.add(ZTV_ZNAME_INDEX);
				indexes.add(ZTV_ZTHEMOVIEDB_ID_INDEX);
				indexes.add(ZTV_ZEPISODE_NUMBER_INDEX);
				indexes.add(ZTV_ZSEASON_NUMBER_INDEX);
				indexes.add(ZCREW_ZTVID_INDEX);

				// Add new indexes
				indexes.add(ZGENRE_GENREID_INDEX);
				indexes.add(ZGENRE_MOVIETYPE_INDEX);

				break;
			}
			case 3: {
				// Add new indexes
				indexes.add(ZGENRE_GENREID_INDEX);
				indexes.add(ZGENRE_MOVIETYPE_INDEX);

				break;
			}
		}

		return indexes;
	}
}
