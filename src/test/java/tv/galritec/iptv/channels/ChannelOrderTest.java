/*
 * Tests that reordering and deleting channels reach the database: deleting from the swipe menu,
 * dragging rows in the list with and without a bouquet picked, SmoothListViewScroller's scrolling
 * while a drag leaves the list, and dragging cards in the Movies grid. Menu item 1 is clicked
 * before each drag, after which the drag handles are visible. Drops and grid moves go straight to
 * the fragment's drag listener and ItemTouchHelper callback, so no touch gestures are simulated.
 */
package tv.galritec.iptv.channels;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import tv.galritec.iptv.Host;
import tv.galritec.iptv.R;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.ui.dialog.SmoothListViewScroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelOrderTest {

    long playlist;

    @Before
    public void store() throws Exception {
        playlist = ChannelsHost.storePlaylist("My TV", "/channels/playlist.m3u");
    }

    /** The stored names in display order, keeping only those given. */
    List<String> stored(String... names) {
        List<String> keep = java.util.Arrays.asList(names);
        List<String> out = new ArrayList<>();
        for (String n : ChannelsHost.storedNames(playlist)) {
            if (keep.contains(n)) {
                out.add(n);
            }
        }
        return out;
    }

    /** Delivers a drop at the row of this position to the list's drag listener. */
    static void dropOn(ListView list, int position) {
        View target = ChannelsHost.row(list, position);
        // DragEvent's constructor is private, so one is made by reflection and its action and
        // coordinates are set directly. y is one pixel below the target row's top, so the drop
        // falls inside that row.
        DragEvent drop = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(drop, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(drop, "mX", 10f);
        ReflectionHelpers.setField(drop, "mY", (float) target.getTop() + 1);
        // The listener is read from View's mListenerInfo field and called with the list as the
        // view, as the framework would deliver a drop to it.
        Object listeners = ReflectionHelpers.getField(list, "mListenerInfo");
        View.OnDragListener listener = ReflectionHelpers.getField(listeners, "mOnDragListener");
        listener.onDrag(list, drop);
        Host.idle(200);
    }

    @Test
    public void deleteFromTheSwipeMenuAndDragInTheListAreKeptInTheDatabase() {
        ChannelListFragment f = ChannelsHost.open("My TV");
        ChannelsHost.swipeAction(f, "News Two", "Delete");
        assertEquals(-1, ChannelsHost.position(f, "News Two"));
        assertNull(ChannelsHost.stored(playlist, "News Two"));

        shadowOf(f.getActivity()).clickMenuItem(1);
        Host.idle(200);
        ListView list = ChannelsHost.list(f);
        View handle = ChannelsHost.row(list, ChannelsHost.position(f, "Sport News")).findViewById(R.id.theDrag);
        // A VISIBLE handle confirms that menu item 1 turned the drag handles on.
        assertEquals(View.VISIBLE, handle.getVisibility());
        handle.performLongClick();
        dropOn(list, ChannelsHost.position(f, "News One"));

        // Dropping Sport News on News One's row puts it where News One was and pushes News One
        // down; the database then shows the same relative order, with News Two already deleted.
        assertEquals("[News, Sport News, News One, Sport, Sport One, Movie Trailer]",
                ChannelListTest.names(f).subList(0, 6).toString());
        assertEquals("[News, Sport News, News One, Sport, Sport One]",
                stored("News", "News One", "Sport", "Sport One", "Sport News").toString());
    }

    @Test
    public void aDropWithABouquetPickedMovesTheDraggedChannelOnly() {
        ChannelListFragment f = ChannelsHost.open("My TV");
        ChannelListTest.pickBouquet(f, "Sport");
        shadowOf(f.getActivity()).clickMenuItem(1);
        Host.idle(200);
        ListView list = ChannelsHost.list(f);
        ChannelsHost.row(list, ChannelsHost.position(f, "Sport News")).findViewById(R.id.theDrag).performLongClick();
        dropOn(list, ChannelsHost.position(f, "Sport One"));

        // With Sport picked, only Sport News changes place in the database; News, News One and
        // News Two keep their stored positions.
        assertEquals("[Sport, Sport News, Sport One]", ChannelListTest.names(f).toString());
        assertEquals("[News, News One, News Two, Sport, Sport News, Sport One]",
                stored("News", "News One", "News Two", "Sport", "Sport One", "Sport News").toString());
    }

    private static DragEvent drag(int action, float y) {
        // x is always 10; only the action and y differ between events.
        return DragEventBuilder.newBuilder().setAction(action).setX(10).setY(y).build();
    }

    @Test
    public void aDragLeavingTheListThroughItsBottomScrollsItDownOnTheUiThread() {
        final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
        // Records each scroll step's offset and whether it ran on the main looper's thread,
        // instead of scrolling.
        ListView list = new ListView(RuntimeEnvironment.getApplication()) {
            @Override
            public void smoothScrollByOffset(int offset) {
                steps.add(offset + (Looper.myLooper() == Looper.getMainLooper() ? " on the UI thread" : " elsewhere"));
            }
        };
        // Setting the list as an activity's content gives it a window to belong to.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(list);
        // frames 16 ms apart, as on a device
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        SmoothListViewScroller scroller = new SmoothListViewScroller(list);
        // entered and exited events carry no position
        scroller.start(drag(DragEvent.ACTION_DRAG_STARTED, 40));
        scroller.start(drag(DragEvent.ACTION_DRAG_ENTERED, 0));
        scroller.start(drag(DragEvent.ACTION_DRAG_LOCATION, 40));
        // A move from y 40 to 300 followed by EXITED is the drag leaving through the bottom, which
        // is the case that should start scrolling.
        scroller.start(drag(DragEvent.ACTION_DRAG_LOCATION, 300));
        scroller.start(drag(DragEvent.ACTION_DRAG_EXITED, 0));
        // 200 ms with the drag outside the list lets several scroll steps run.
        Host.idle(200);
        scroller.start(drag(DragEvent.ACTION_DRAG_ENDED, 0));
        Host.idle(100);
        // The count is taken after ENDED and 100 ms more. The further 200 ms must add nothing,
        // showing that scrolling stopped with the drag.
        int count = steps.size();
        Host.idle(200);

        assertEquals(count, steps.size());
        assertTrue(count > 0);
        // Every recorded step has the same offset, 2, and every one ran on the UI thread.
        assertEquals(Collections.singleton("2 on the UI thread"), new HashSet<>(steps));
    }

    @Test
    public void aGridCardDraggedAcrossARowLandsThereInTheDatabase() throws Exception {
        // One row down in a 3-column grid: a single move from 0 to 3.
        assertEquals("[Small Film, Old Film, New Film, Big Film]", dragFirstCardOver(3));
    }

    @Test
    public void aGridCardDraggedOverSeveralCellsLandsWhereItIsLetGo() throws Exception {
        // One row down (0 to 3), then one cell back (3 to 2), before the card is let go.
        assertEquals("[Small Film, Old Film, Big Film, New Film]", dragFirstCardOver(3, 2));
    }

    /**
     * Drags the first card of the "Movies" grid over the given cells, lets it go and gives the
     * stored order of the four films.
     */
    private String dragFirstCardOver(int... cells) throws Exception {
        ChannelListFragment f = ChannelsHost.open("My TV");
        ChannelListTest.pickBouquet(f, "Movies");
        shadowOf(f.getActivity()).clickMenuItem(1);
        Host.idle(200);

        RecyclerView grid = (RecyclerView) f.getView().findViewById(R.id.rvChannels);
        // Measuring and laying out at 1080 by 5000 px creates the view holders, since
        // findViewHolderForAdapterPosition only finds laid-out items. The tall height keeps the
        // cards needed within the grid.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 5000);
        // The callback is driven directly. Each onMove is one hover over a cell, with card as the
        // same dragged holder every time, and clearView is the release, after which the stored
        // order is read.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(f, "simpleItemTouchCallback");
        RecyclerView.ViewHolder card = grid.findViewHolderForAdapterPosition(0);
        for (int cell : cells)
            drag.onMove(grid, card, grid.findViewHolderForAdapterPosition(cell));
        drag.clearView(grid, card);
        // Only the four films are kept, in database order; after a single move from 0 to 3, Big
        // Film comes last.
        return stored("Big Film", "Small Film", "Old Film", "New Film").toString();
    }
}
