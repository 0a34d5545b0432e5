/*
 * Holds one process-wide JobManager from the birbit job queue library, built on the first init
 * call. Its logger forwards debug and error output to Logcat under the tag "JOBS" and drops
 * verbose output. init and instance are synchronized on the class, so concurrent callers share one
 * instance, and instance must only be called after init.
 */
package tv.galritec.iptv.helper;

import android.content.Context;
import android.util.Log;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;

public class TheJobManager {
    /**
     * Set once by init and never cleared.
     */
    static TheJobManager theJobManager;
    JobManager jobManager;

    /**
     * Later calls ignore their context and keep the first manager.
     */
    public static synchronized void init(Context context) {
        if (theJobManager == null) {
            theJobManager = new TheJobManager(context);
        }
    }

    public static synchronized JobManager instance() {
        return theJobManager.jobManager;
    }

    private TheJobManager(Context context) {
        Configuration.Builder builder = new Configuration.Builder(context)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";

                    @Override
                    public boolean isDebugEnabled() {
                        // Returning true lets the queue send its debug messages to d.
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        // text is a format pattern, and args fill its placeholders through
                        // String.format.
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }

                    @Override
                    public void v(String text, Object... args) {
                        // suppress
                    }
                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(4)//up to 4 consumers at a time
                .loadFactor(3)//3 jobs per consumer
                .consumerKeepAlive(120);//wait 2 minutes

        // With three jobs per consumer, 6 waiting jobs call for 2 consumers, while 20 call for 7,
        // which is capped at the maximum of 4.
        jobManager = new JobManager(builder.build());
    }

}
