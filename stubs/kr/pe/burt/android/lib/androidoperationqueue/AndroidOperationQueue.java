// Stand-in for the AndroidOperationQueue library (kr.pe.burt, not served by any registry): only the members this app calls.
package kr.pe.burt.android.lib.androidoperationqueue;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

/**
 * A serial queue: operations run one after another, in the order added, on the queue's own
 * HandlerThread (named after the queue). Operations added while the queue is stopped wait until
 * start(). stop() drops the operations not yet begun and ends the thread once the running one
 * (if any) returns.
 */
public class AndroidOperationQueue {

    private final String name;
    private final List<Operation> waiting = new ArrayList<Operation>();
    private HandlerThread thread;
    private Handler handler;

    public AndroidOperationQueue(String name) {
        this.name = name;
    }

    public synchronized void start() {
        if (handler != null) {
            return;
        }
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
        for (Operation operation : waiting) {
            post(operation);
        }
        waiting.clear();
    }

    public synchronized void stop() {
        waiting.clear();
        if (handler == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
        handler = null;
        thread = null;
    }

    public synchronized boolean isActivated() {
        return handler != null;
    }

    public synchronized void addOperation(Operation operation) {
        if (handler == null) {
            waiting.add(operation);
        } else {
            post(operation);
        }
    }

    private void post(final Operation operation) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                operation.run(AndroidOperationQueue.this, new Bundle());
            }
        });
    }
}
