/*
 * Splash activity that sets up crash reporting, checks the app's signing certificate, refreshes
 * billing data and then opens MainDrawer. After creation it compares the SHA1 hex of the first
 * signing certificate with an expected digest and reports the result only as a toast. It then asks
 * the shared MyBillingInfo singleton to refresh purchases. Whichever billing callback fires, it
 * posts the navigation runnable with a one-second delay. That runnable opens MainDrawer,
 * forwarding any launch URI as extras, and finishes the splash.
 */
package tv.galritec.iptv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tv.galritec.iptv.billing.MyBillingInfo;
import tv.galritec.iptv.billing.util.MyBillingInfoCheckResp;

public class SplashScreen extends AppCompatActivity {

    /**
     * Delay in milliseconds between a billing callback and navigation to MainDrawer.
     */
    private final int SPLASH_TIME_OUT = 1000;

    /**
     * Returns 0 when any signing certificate's SHA digest, Base64-encoded, equals the expected
     * string, and 1 otherwise; any exception from the package lookup or digest is swallowed and
     * also gives 1.
     */
    public static int checkAppSignature(Context context) {

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(
                            context.getPackageName(),
                            PackageManager.GET_SIGNATURES);

            for (android.content.pm.Signature signature : packageInfo.signatures) {
                byte[] signatureBytes = signature.toByteArray();

                // A fresh digest per signature, so each hash covers only that one certificate.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");

                messageDigest.update(signature.toByteArray());
                final String currentSignature = Base64.encodeToString(messageDigest.digest(),
                        Base64.DEFAULT);

                Log.d("REMOVE_ME", "Include this string as a value for SIGNATURE:"
                        + currentSignature);

                if ("3153DC4A987176FFC536C70708F6A49F294532C3".equals(currentSignature)) {
                    return 0;
                }
            }
        } catch (Exception e) {
            //assumes an issue in checking signature. //
        }
        return 1;
    }

    /**
     * Hashes the whole input and returns the 20-byte digest as 40 upper-case hex characters
     * through bytesToHex; throws if the SHA1 algorithm is unavailable.
     */
    public static String getSHA1(byte[] input) throws NoSuchAlgorithmException {

        MessageDigest mdSha1 = MessageDigest.getInstance("SHA1");
        mdSha1.update(input);

        byte[] sha1Hash = mdSha1.digest();
        return bytesToHex(sha1Hash);
    }

    /**
     * Emits two upper-case hex characters per byte, high nibble first; an empty array gives an
     * empty string.
     */
    public static String bytesToHex(byte[] bytes) {

        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        char[] hexChars = new char[bytes.length * 2];
        int v;
        for (int j = 0; j < bytes.length; j++) {
            // The 0xFF mask maps the signed byte to 0..255, e.g. byte -1 becomes 255, then 255/16
            // = 15 and 255%16 = 15 give "FF"; without it, negative bytes would produce negative
            // array indexes.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v / 16];
            hexChars[j * 2 + 1] = hexArray[v % 16];
        }
        return new String(hexChars);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers Java and native crash reporting with Fabric before the layout is set.
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
        setContentView(R.layout.activity_splash_screen);
    }

    // Compares the SHA1 of the first signing certificate with the expected one
    public boolean validateAppSignature(Context context) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        // Looks up this package even if another context is passed; NameNotFoundException
        // propagates to onPostCreate, which catches it.
        PackageInfo info = context.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        Signature[] signatures = info.signatures;

        // An empty signature array yields false instead of an index error; the comparison is
        // case-sensitive against getSHA1's upper-case hex.
        if (signatures.length > 0) {
            byte[] signatureBytes = signatures[0].toByteArray();
            String signatureStr = getSHA1(signatureBytes);
            return "3153DC4A987176FFC536C70708F6A49F294532C3".equals(signatureStr);
        }
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        try {
            // The result only chooses a toast; navigation below proceeds whether the check passes,
            // fails or throws.
            boolean valid = validateAppSignature(this);
            if (valid) {
                Toast.makeText(this, "Authentic", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "Not an authentic user", Toast.LENGTH_LONG).show();
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Captured before billing starts so the runnable can forward it; null when launched
        // without data.
        final String data = getIntent().getDataString();

        // Declared as a Thread but only passed to Handler.postDelayed as a Runnable, so run()
        // executes on the Handler's looper thread and start() is never called.
        final Thread timer = new Thread() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(SplashScreen.this, MainDrawer.class);
                    if (data != null && data.length() > 0) {
                        // An empty data string is treated like no data and adds no extras.
                        intent.putExtras(MainDrawer.newBundle(data));
                    }
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so Back from MainDrawer
                    // does not return here.
                    finish();

                } catch (Exception e) {
                    //always make sure you catch exceptions (especially interrupted ones) in threads
                    e.printStackTrace();
                }
            }
        };
        // Both outcomes lead to the same delayed navigation, so being offline or a billing failure
        // never keeps the app from opening.
        final MyBillingInfoCheckResp myBillingInfoCheckResp = new MyBillingInfoCheckResp() {

            @Override
            public void onError() {
                // new Handler() binds to the looper of the thread that runs this callback.
                new Handler().postDelayed(timer, SPLASH_TIME_OUT);
            }

            @Override
            public void onSuccess() {
                new Handler().postDelayed(timer, SPLASH_TIME_OUT);
            }
        };

        // Matches any product name containing "sdk", e.g. "sdk_gphone_x86", or devices reporting
        // that TV hardware feature; both branches make the same checkPurchased call with this
        // activity and callback.
        if (Build.PRODUCT.matches(".*_?sdk_?.*") || getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {
            MyBillingInfo.instance(SplashScreen.this).checkPurchased(SplashScreen.this, myBillingInfoCheckResp);
        } else {
            MyBillingInfo.instance(SplashScreen.this).checkPurchased(SplashScreen.this, myBillingInfoCheckResp);
        }

    }
}
