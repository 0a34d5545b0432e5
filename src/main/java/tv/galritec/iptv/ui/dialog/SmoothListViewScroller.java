package tv.galritec.iptv.ui.dialog;

import android.view.DragEvent;
import android.widget.ListView;

/**
 * Keeps scrolling a ListView after a drag leaves it. The direction depends on where the pointer
 * exits compared with where the drag started or entered.
 */
public class SmoothListViewScroller implements Runnable {

    ListView listView;
    float currentYDrag = -1;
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
                currentYDrag = event.getY();
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                float y = event.getY();
                // Exiting below the recorded y scrolls down, and exiting at or above it scrolls
                // up.
                smoothdirectionUp = y > currentYDrag ? false : true;
                smoothStop = false; //set this to false when you start thread
                // Every exit starts a new thread. It scrolls until a drop, enter, end or start
                // event sets smoothStop.
                new Thread(this).start();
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
        // runs.
        while (true) {
            if (smoothdirectionUp) {
                listView.smoothScrollByOffset(-2);
            } else {
                listView.smoothScrollByOffset(2);
            }
            try {
                if (smoothStop) {
                    break;
                }
            } catch (Exception e) {
                smoothStop = true;
            }
        }
    }
}
