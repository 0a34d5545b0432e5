/*
 * TV variant of the splash screen. It sets the static Utility.isAndroidTv flag and asks the
 * billing singleton to refresh purchases. Either billing callback starts a background thread. That
 * thread sleeps for whatever remains of the splash_screen_ttl resource, counted from onPostCreate,
 * and then opens MainDrawer with any launch URI as extras. The activity finishes itself whenever
 * it is paused.
 */
package tv.galritec.iptv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Date;

import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.billing.util.MyBillingInfoCheckResp;
import tv.galritec.iptv.helper.Utility;

public class SplashScreenTv extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set before the layout so the shared static flag is already true when this screen
        // appears.
        Utility.isAndroidTv = true;
        setContentView(R.layout.activity_splash_screen);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Start time is taken before billing begins, so billing time counts toward the splash
        // duration.
        final Date start = new Date();
        final String data = getIntent().getDataString();
        final Thread timer = new Thread() {
            @Override
            public void run() {
                try {
                    // Remaining wait is ttl minus elapsed, e.g. a ttl of 2000 ms with 1500 ms
                    // spent in billing leaves 500 ms; if billing took longer than the ttl, the
                    // value is zero or negative and no sleep happens.
                    long remaining = getResources().getInteger(R.integer.splash_screen_ttl) - (new Date().getTime() - start.getTime());
                    if (remaining > 0) {
                        sleep(remaining);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Inside finally so that an interrupted sleep still navigates to MainDrawer.
                    Intent intent = new Intent(SplashScreenTv.this, MainDrawer.class);
                    if (data != null && data.length() > 0) {
                        intent.putExtras(MainDrawer.newBundle(data));
                    }
                    startActivity(intent);
                }
            }
        };
        final MyBillingInfoCheckResp myBillingInfoCheckResp = new MyBillingInfoCheckResp() {

            @Override
            public void onError() {
                // Here the thread is actually started, so the sleep runs off the callback's
                // thread.
                timer.start();
            }

            @Override
            public void onSuccess() {
                timer.start();
            }
        };

        MyBillingInfo.instance(this).checkPurchased(this, myBillingInfoCheckResp);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause drops the splash once MainDrawer takes the foreground, or if the user
        // leaves during the wait; finish() does not stop the timer thread.
        this.finish();
    }
}
