/*
 * Keeps two static SharedPreferences files: "IPTV_BILLING" for general settings and
 * "CHANNEL_DETAILS" for per-channel state. init must run before the other methods, because both
 * fields stay null until then. Each other method wraps its work in a try/catch, which either
 * ignores an exception or prints its stack trace. Per-channel values are keyed by playlist and
 * name, joined with a separator that differs for each kind of value. The save methods write one
 * field taken from a ZChannel, and setChannelDetails copies all four stored values back into a
 * ZChannel. Writes use apply, so they reach disk asynchronously.
 */
package tv.galritec.iptv.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import tv.galritec.iptv.model.ZChannel;

public class SharedPreferencesManager {

    public static SharedPreferences settings;
    private static SharedPreferences channelDetails;

    /**
     * Only the first call of either overload takes effect, because settings is checked for null.
     * Both files are opened with MODE_PRIVATE.
     */
    public static void init(Activity context) {
        if (settings == null) {
            settings =
                    context.getSharedPreferences("IPTV_BILLING", Context.MODE_PRIVATE);

            channelDetails =
                    context.getSharedPreferences("CHANNEL_DETAILS", Context.MODE_PRIVATE);
        }
    }

    /**
     * Same as the Activity overload, but it accepts any Context, such as an application context.
     */
    public static void init(Context context) {
        if (settings == null) {
            settings =
                    context.getSharedPreferences("IPTV_BILLING", Context.MODE_PRIVATE);

            channelDetails =
                    context.getSharedPreferences("CHANNEL_DETAILS", Context.MODE_PRIVATE);
        }
    }


    /**
     * Any exception, including one from settings being null before init, is caught, and the value
     * is then not saved.
     */
    public static void save(String key, String value) {
        try {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.apply();

        } catch (Exception e) {
        }
    }


    public static void save(String key, int value) {
        try {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            editor.apply();

        } catch (Exception e) {
        }
    }


    public static void save(String key, long value) {
        try {
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(key, value);
            editor.apply();

        } catch (Exception e) {
        }
    }


    public static SharedPreferences instance() {
        return settings;
    }


    /**
     * The key joins playlist and name with "-", so playlist "A" and name "B" give "A-B".
     */
    public static void savePlayedTime(ZChannel zChannel) {
        try {
            String key = String.format("%s-%s", zChannel.ZPLAYLIST, zChannel.ZNAME);
            channelDetails.edit().putInt(key, zChannel.getPlayedProgress()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setPlayedProgressTime(ZChannel zChannel) {
        try {
            String key = String.format("%s-%s", zChannel.ZPLAYLIST, zChannel.ZNAME);
            zChannel.setPlayedProgress(channelDetails.getInt(key, 0));
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    public static void savePosterUrl(ZChannel zChannel) {
        try {
            // The double hyphen keeps poster keys apart from progress keys: "A--B" rather than
            // "A-B".
            String key = String.format("%s--%s", zChannel.ZPLAYLIST, zChannel.ZNAME);
            channelDetails.edit().putString(key, zChannel.posterPath).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setPosterUrl(ZChannel zChannel) {
        try {
            String key = String.format("%s--%s", zChannel.ZPLAYLIST, zChannel.ZNAME);
            // A channel with no stored poster gets an empty string.
            zChannel.posterPath = channelDetails.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void saveFavourite(ZChannel zChannel) {
        try {
            // The "-F-" separator gives keys such as "A-F-B", distinct from the progress, poster
            // and parental keys.
            String key = String.format("%s-F-%s", zChannel.ZPLAYLIST, zChannel.ZNAME);
            channelDetails.edit().putInt(key, zChannel.ZFAVOURITE).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setFavourite(ZChannel zChannel) {
        try {
            String key = String.format("%s-F-%s", zChannel.ZPLAYLIST, zChannel.ZNAME);
            // A missing entry sets the favourite value to 0.
            zChannel.ZFAVOURITE = channelDetails.getInt(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void saveParental(ZChannel zChannel) {
        try {
            // The "-P-" separator gives keys such as "A-P-B".
            String key = String.format("%s-P-%s", zChannel.ZPLAYLIST, zChannel.ZNAME);
            channelDetails.edit().putInt(key, zChannel.ZPARENTALCONTROL).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setParental(ZChannel zChannel) {
        try {
            String key = String.format("%s-P-%s", zChannel.ZPLAYLIST, zChannel.ZNAME);
            zChannel.ZPARENTALCONTROL = channelDetails.getInt(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Overwrites four fields on the given channel, with missing entries becoming 0 or "". Each
     * read catches its own exception, so a failure in one does not stop the rest.
     */
    public static void setChannelDetails(ZChannel zChannel) {
        setPlayedProgressTime(zChannel);
        setPosterUrl(zChannel);
        setFavourite(zChannel);
        setParental(zChannel);
    }
}
