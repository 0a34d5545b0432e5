/*
 * A singleton keeps a map in step with the table. A download rewrites both and stamps the time
 * used by the 24-hour check; otherwise the map is filled from the table the first time a logo is
 * looked up with a database at hand. Lookups without a database only read the map, so they give
 * null until one of those fills has run. Logo lookups by name are cached, misses included.
 */
package tv.galritec.iptv.helper;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import tv.galritec.iptv.IPTVApp;
import tv.galritec.iptv.restService.RytecChannels;

/**
 * Maps Enigma2 service references to Rytec (XMLTV) channel ids through table ZCHANNELIDSERVICE,
 * with an in-memory copy for lookups that have no database at hand. Service references are
 * compared in a normalised form: the first ten fields, hex without leading zeros, upper case, the
 * first field (1, 4097, 5001, ...) taken as 1.
 */
public class ChannelServiceIdManager {

    private static final String PREF_LAST_UPDATE = "CHANNEL_SERVICE_ID_TIME";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long UPDATE_INTERVAL = 24L * 60 * 60 * 1000;

    private static ChannelServiceIdManager instance = null;

    private final HashMap<String, String> serviceToChannelId = new HashMap<>();
    /**
     * Resource lookups by logo name; a missing logo is stored as 0, so getIdentifier is not asked
     * again for that name.
     */
    private final HashMap<String, Integer> drawableIds = new HashMap<>();
    /**
     * Set by a full load or by an update and never reset.
     */
    private boolean loaded = false;

    public static synchronized ChannelServiceIdManager instance() {
        if (instance == null)
            instance = new ChannelServiceIdManager();
        return instance;
    }

    private ChannelServiceIdManager() {
    }

    /**
     * True when the table was never filled or was filled more than 24 hours ago.
     */
    public synchronized boolean isTimeToUpdate() {
        SharedPreferences prefs = SharedPreferencesManager.instance();
        // Without initialised preferences an update is always due.
        if (prefs == null)
            return true;
        long last = prefs.getLong(PREF_LAST_UPDATE, 0);
        // Example: a stamp 25 hours old exceeds 86,400,000 ms and returns true; a stamp exactly 24
        // hours old does not.
        return last == 0 || new Date().getTime() - last > UPDATE_INTERVAL;
    }

    /**
     * Replaces the table content with the given pairs. Runs inside the caller's transaction.
     */
    public synchronized void updateChannelServiceId(SQLiteDatabase db, List<RytecChannels.Info> infos) {
        // All old rows are deleted first, within the caller's transaction; the map is cleared as
        // well and refilled as rows are written.
        db.delete("ZCHANNELIDSERVICE", null, null);
        serviceToChannelId.clear();
        for (RytecChannels.Info info : infos) {
            String service = normalize(info.getService());
            String channelId = info.getChannelId();
            // Pairs whose service is not a valid reference, or whose id is empty, go into neither
            // the table nor the map.
            if (service == null || channelId == null || channelId.length() == 0)
                continue;
            ContentValues values = new ContentValues();
            values.put("ZCHANNELID", channelId);
            values.put("ZSERVICE", service);
            db.insertOrThrow("ZCHANNELIDSERVICE", null, values);
            // For a duplicate service the first pair wins in the map, as in ensureLoaded's load by
            // ascending Z_PK, while the table keeps every pair.
            if (!serviceToChannelId.containsKey(service))
                serviceToChannelId.put(service, channelId);
        }
        loaded = true;
        if (SharedPreferencesManager.instance() != null)
            SharedPreferencesManager.save(PREF_LAST_UPDATE, new Date().getTime());
    }

    /**
     * Id of a bundled drawable named "logo_" + the channel id (lower case, other characters than
     * a-z, 0-9 and _ replaced by _), or 0 when there is none. Without a channel id, the one mapped
     * to the service reference is used.
     */
    public synchronized int getdrawableId(SQLiteDatabase db, String service, String channelId) {
        ensureLoaded(db);
        String id = channelId;
        // An empty channel id counts as missing.
        if (id == null || id.length() == 0) {
            String norm = normalize(service);
            id = (norm != null) ? serviceToChannelId.get(norm) : null;
        }
        if (id == null || id.length() == 0 || IPTVApp.app == null)
            return 0;

        // Example: channel id "Das.Erste.de" gives "logo_das_erste_de".
        String name = "logo_" + id.toLowerCase().replaceAll("[^a-z0-9_]", "_");
        Integer resId = drawableIds.get(name);
        if (resId == null) {
            // getIdentifier returns 0 when no drawable has that name, and that 0 is cached like a
            // hit.
            resId = IPTVApp.app.getResources().getIdentifier(name, "drawable", IPTVApp.app.getPackageName());
            drawableIds.put(name, resId);
        }
        return resId;
    }

    /**
     * The Rytec channel id for an Enigma2 service reference, or null.
     */
    public synchronized String getChannelIdFromServiceId(String service) {
        String norm = normalize(service);
        if (norm == null)
            return null;
        return serviceToChannelId.get(norm);
    }

    private void ensureLoaded(SQLiteDatabase db) {
        // Without a database nothing is loaded and loaded stays false, so a later call with a
        // database still loads.
        if (loaded || db == null)
            return;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT ZCHANNELID, ZSERVICE FROM ZCHANNELIDSERVICE ORDER BY Z_PK ASC", null);
            while (cursor.moveToNext()) {
                String channelId = cursor.getString(0);
                String service = normalize(cursor.getString(1));
                if (service != null && channelId != null && !serviceToChannelId.containsKey(service))
                    serviceToChannelId.put(service, channelId);
            }
            loaded = true;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * "4097:0:19:283d:3fb:1:c00000:0:0:0:http%3a//..." gives "1:0:19:283D:3FB:1:C00000:0:0:0:".
     * Null when the text is not a service reference.
     */
    static String normalize(String service) {
        if (service == null)
            return null;
        String[] parts = service.trim().split(":");
        // Fewer than ten colon-separated fields is not a reference; fields after the tenth, such
        // as a stream URL, are dropped.
        if (parts.length < 10)
            return null;
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < 10; i++) {
                // Any field that is not hex makes the whole reference invalid; values are written
                // back by Long.toHexString without leading zeros, e.g. "00c0" becomes "C0".
                long v = Long.parseLong(parts[i].trim(), 16);
                // The first field is parsed only to check that it is hex, then replaced by 1, so
                // all service types share one key.
                if (i == 0)
                    v = 1;
                sb.append(Long.toHexString(v).toUpperCase()).append(':');
            }
        } catch (NumberFormatException ex) {
            return null;
        }
        return sb.toString();
    }
}
