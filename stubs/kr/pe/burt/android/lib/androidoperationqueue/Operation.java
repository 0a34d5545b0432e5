// Stand-in for the AndroidOperationQueue library (kr.pe.burt, not served by any registry): only the members this app calls.
package kr.pe.burt.android.lib.androidoperationqueue;

import android.os.Bundle;

/** One unit of work; run on the queue's own background thread. */
public interface Operation {
    void run(AndroidOperationQueue queue, Bundle args);
}
