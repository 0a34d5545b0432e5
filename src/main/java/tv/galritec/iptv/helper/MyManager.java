/*
 * Runs a repeating background check: a worker thread pauses, asks Play licensing through
 * LicenseChecker and, if allowed, posts device data to a JSON endpoint; a denial or a negative
 * server answer opens AlertActivity. The worker and the callbacks share syncToken: run blocks on
 * it after each check, and the callback paths that finish a check call wakeThread, which notifies
 * it and, when passed true, ends the loop. One static MyManager is reused through start, and
 * lCheck holds the time of the last passed server check so that start skips launching a new thread
 * within twelve hours of it.
 */
package tv.galritec.iptv.helper;

import android.app.Activity;
import android.content.Intent;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.Date;

import org.json.JSONObject;

import tv.galritec.iptv.AlertActivity;
import tv.galritec.iptv.R;
import tv.galritec.iptv.restService.HttpService;

public class MyManager implements Runnable {

    MyLicenseCheckerCallback mLicenseCheckerCallback;
    private static final byte[] SALT = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    Activity activity;
    Thread thread;
    final Object syncToken = new Object();
    /**
     * Cleared only by wakeThread(true); the loop then exits once the current round finishes.
     */
    boolean running = false;
    /**
     * Epoch milliseconds of the last server reply with check true; 0 means none yet.
     */
    long lCheck = 0;

    static MyManager manager;

    MyManager(Activity activity) {
        this.mLicenseCheckerCallback = new MyLicenseCheckerCallback(this);
        this.activity = activity;

    }

    /**
     * Creates the shared manager on the first call; later calls keep that first Activity.
     * Synchronized so concurrent callers cannot create two managers.
     */
    public static synchronized void start(Activity activity, MyManagerResponse r) {
        if (manager == null)
            manager = new MyManager(activity);
        manager.start();
    }


    void start() {
        if (thread == null)
            thread = new Thread(this);

        if (thread.isAlive() == false) {
            Date date = new Date();
            long time = date.getTime();
            // Twelve hours is 43,200,000 ms; while lCheck is still 0 the difference is the whole
            // current time, so a first start goes ahead.
            if ((time - lCheck) < (1000 * 60 * 60 * 12))
                return;
            // A Thread that has finished cannot be restarted, so a fresh one is created.
            thread = new Thread(this);
            thread.start();

        }

    }

    @Override
    public void run() {

        running = true;

        LicenseChecker mChecker = null;
        while (running) {
            try {
                // Each round opens with a 20-second pause; while offline the loop just sleeps
                // again.
                Thread.sleep(20000);
                if (Utility.isConnected(activity)) {
                    mChecker = checkG();
                    synchronized (syncToken) {
                        // Blocks until a callback calls wakeThread; any exception here, including
                        // interruption, is swallowed and the loop goes round again.
                        syncToken.wait();
                    }
                }
            } catch (Exception ex) {


            } finally {
                if (mChecker != null) {
                    // Releases the checker after each round, whether the wait ended normally or by
                    // exception.
                    mChecker.onDestroy();
                }

            }
        }
    }

    void wakeThread(boolean b) {
        if (b)
            running = false;

        synchronized (syncToken) {
            try {
                syncToken.notify();
            } catch (Exception ex) {
            }

        }
    }


    LicenseChecker checkG() {

        LicenseChecker mChecker = new LicenseChecker(
                activity.getApplicationContext(), new ServerManagedPolicy(
                activity.getApplicationContext(),
                new AESObfuscator(SALT, activity
                        .getPackageName(), Utility
                        .getDeviceId(activity))),
                activity.getResources().getString(
                        R.string.purchase_billing_key));

        mChecker.checkAccess(mLicenseCheckerCallback);
        return mChecker;

    }

    void checkMy() throws Exception {

        HttpService.httpResponse response = new HttpService.httpResponse() {
            @Override
            public void success(JSONObject res) {

                boolean b = false;
                try {

                    // Trace: success false leaves b false, so the loop keeps running; success true
                    // stops the loop, either after showing the alert (check false) or after
                    // stamping lCheck (check true).
                    if (res.getBoolean("success")) {

                        b = true;

                        if (!res.getBoolean("check")) {
                            Intent i = new Intent(activity,
                                    AlertActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        } else {
                            Date date = new Date();
                            lCheck = date.getTime();
                        }
                    }

                } catch (Exception ex) {

                } finally {
                    wakeThread(b);
                }


            }

            @Override
            public void success(String res) {

            }

            @Override
            public void error(String res) {
                wakeThread(false);

            }

        };

        // The request carries the device id, the value from Utility.getGet and the version code
        // 46.
        JSONObject j = new JSONObject();
        j.put("deviceId", Utility.getDeviceId(activity));
        j.put("check", Utility.getGet(activity));
        j.put("version", 46);
        HttpService.initialize(activity).jSonCall(activity, activity.getString(R.string.api_url) + "/iptv/kcehc.php", false, j, response);

    }

    public interface MyManagerResponse {
        public void success(String data);

        public void error(String message);
    }

    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        MyManager manager;

        public MyLicenseCheckerCallback(MyManager manager) {
            this.manager = manager;
        }

        @Override
        public void allow(int policyReason) {

            try {
                // Only a licensed result reaches the server check; if building the request throws,
                // the worker is woken but keeps running.
                manager.checkMy();

            } catch (Exception ex) {

                manager.wakeThread(false);
            }


        }

        @Override
        public void dontAllow(int policyReason) {
            boolean b = false;


            try {
                Intent i = new Intent(activity, AlertActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
                // b turns true only once the alert has started, so a failed launch leaves the loop
                // running.
                b = true;

            } catch (Exception ex) {

            } finally {

                manager.wakeThread(b);
            }

        }

        @Override
        public void applicationError(int errorCode) {

            // The loop keeps running and retries after the next 20-second pause.
            manager.wakeThread(false);
        }
    }

}
