/*
 * Starts the process and lazily builds a single analytics tracker. Other classes reach the context
 * and the onEvent LiveData through the static field, so both are usable only after onCreate has
 * run.
 */
package tv.galritec.iptv;

import android.app.Application;
import android.arch.lifecycle.MutableLiveData;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import tv.galritec.iptv.helper.MyAppInfo;
import tv.galritec.iptv.helper.SharedPreferencesManager;
import tv.galritec.iptv.helper.TheJobManager;

/**
 * The application: keeps itself in {@link #app} for code without a Context, runs the start-up
 * set-up of settings, version records and the job queue, and holds the analytics tracker.
 */
public class IPTVApp extends Application {

    public static IPTVApp app;

    /** true asks the channel list to rebuild its toolbar bouquet action. */
    public final MutableLiveData<Boolean> onEvent = new MutableLiveData<>();

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls, so they and anything they trigger can already read
        // IPTVApp.app.
        app = this;
        // Preferences are initialised first, ahead of the app info and the job queue.
        SharedPreferencesManager.init(this);
        MyAppInfo.init(this);
        TheJobManager.init(this);
    }

    /**
     * synchronized so that two threads asking at the same time still share one tracker, built on
     * first use from the ga_tracking_id string.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return tracker;
    }
}
