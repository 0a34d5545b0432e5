package tv.galritec.iptv.ui.dialog;

import android.view.DragEvent;
import android.widget.ListView;

/**
 * Keeps scrolling a ListView after a drag leaves it. The direction depends on where the pointer
 * exits compared with where the drag started or entered. Entered and exited events carry no
 * position (their y is 0), so location events give both points. It runs on the UI thread, which
 * delivers the drag events.
 */
public class SmoothListViewScroller implements Runnable {

    ListView listView;
    float currentYDrag = -1;
    float lastYDrag = -1;
    boolean smoothStop = true;
    boolean smoothdirectionUp = true;

    public SmoothListViewScroller(ListView listView) {
        this.listView = listView;
    }


    public void start(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                smoothStop = true;
                currentYDrag = -1;
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                smoothStop = true;
                // The next location event records where the drag entered.
                currentYDrag = -1;
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                if (currentYDrag < 0) currentYDrag = event.getY();
                lastYDrag = event.getY();
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // The last location inside the list stands for the exit point.
                // Exiting below the recorded y scrolls down, and exiting at or above it scrolls
                // up.
                smoothdirectionUp = lastYDrag <= currentYDrag;
                smoothStop = false; //set this to false when you start scrolling
                // Every exit starts the scrolling steps on the UI thread, in place of any still
                // queued from an earlier exit. They go on until a drop, enter, end or start event
                // sets smoothStop.
                listView.removeCallbacks(this);
                listView.post(this);
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                smoothStop = true;
                currentYDrag = -1;
                break;
            case DragEvent.ACTION_DRAG_STARTED:
                smoothStop = true;
                currentYDrag = event.getY();
                break;
        }
    }

    @Override
    public void run() {
        // Scrolls by two positions before each check of the flag, so at least one step always
        // runs; the next step comes with the next animation frame.
        if (smoothdirectionUp) {
            listView.smoothScrollByOffset(-2);
        } else {
            listView.smoothScrollByOffset(2);
        }
        try {
            if (!smoothStop) {
                listView.postOnAnimation(this);
            }
        } catch (Exception e) {
            smoothStop = true;
        }
    }
}
