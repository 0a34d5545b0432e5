// Stand-in for the AndroidOperationQueue library (kr.pe.burt, not served by any registry): only the members this app calls.
package kr.pe.burt.android.lib.androidoperationqueue;

import android.os.Handler;
import android.os.Looper;

/** Helpers for work that must run on the main (UI) thread. */
public final class AndroidOperation {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private AndroidOperation() {
    }

    /** Posts the runnable to the main looper; it runs there later, after the caller returns. */
    public static void runOnUiThread(Runnable runnable) {
        UI_HANDLER.post(runnable);
    }
}
