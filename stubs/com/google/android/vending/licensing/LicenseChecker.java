// Stand-in for the Play Licensing library (LVL; its licence server cannot be reached here): only the members this app calls. It always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * checkAccess never grants a licence: after checkAccess has returned, a background thread calls
 * callback.dontAllow(Policy.NOT_LICENSED), as the real checker answers from its own thread once
 * the (here unreachable) licence server has replied.
 */
public class LicenseChecker {

    private static final long REPLY_DELAY_MS = 100;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        Thread reply = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(REPLY_DELAY_MS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Waits for checkAccess to return (it holds this lock until then).
                synchronized (LicenseChecker.this) {
                }
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        }, "LicenseChecker");
        reply.start();
    }

    public synchronized void onDestroy() {
    }
}
