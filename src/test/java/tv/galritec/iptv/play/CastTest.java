/*
 * Robolectric tests of casting from the VLC player. play() taps a channel and builds the player
 * from the resulting start request, and tap() sends a real touch to a view. createStarted() turns
 * every pending start request into a live activity the way one task would. The session test keeps
 * its controllers in created, so later requests can reach an existing controls screen through
 * onNewIntent, and controls() reads the live ones from that list. PlayHost.setUp() and tearDown()
 * give each test fresh statics and its own stream server.
 */
package tv.galritec.iptv.play;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.galritec.iptv.Host;
import tv.galritec.iptv.R;
import tv.galritec.iptv.VlcSdkActivity;
import tv.galritec.iptv.chromecastgoogle.ExpandedControlsActivity;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.store.StoreActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tv.galritec.iptv.play.PlayHost.nextStarted;

@RunWith(RobolectricTestRunner.class)
public class CastTest {

    @Before
    public void setUp() throws Exception {
        PlayHost.setUp();
    }

    @After
    public void tearDown() {
        PlayHost.tearDown();
    }

    private static ActivityController<VlcSdkActivity> play(ChannelListFragment list, String name) {
        // Takes one pending start request off the queue, so the call after the tap sees the
        // player's intent.
        nextStarted();
        PlayHost.tapChannel(list, name);
        ActivityController<VlcSdkActivity> player = Robolectric.buildActivity(VlcSdkActivity.class, nextStarted()).setup();
        // Waits up to 10000 ms until the player reports playing, so the cast button acts on a
        // running stream.
        Host.waitFor("playback", PlayHost.playing(player.get()), 10000);
        return player;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (1, 1) go through the view's touch handling, which
        // performClick would bypass. Idling afterwards lets a dialog opened by the tap appear.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.idle(100);
    }

    @Test
    public void unpaidCastButtonOffersTheChromecastSubscription() {
        ActivityController<VlcSdkActivity> player = play(PlayHost.openChannelList(), "Live One");

        tap(player.get().findViewById(R.id.vlcCastButton));
        // The unpaid cast tap leaves its offer as the latest dialog, whose store link is clicked
        // directly.
        View goToStore = ShadowDialog.getLatestDialog().findViewById(R.id.tvGoToStore);
        goToStore.performClick();
        assertEquals(StoreActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The activities created for the app's start requests, in the order they were created. */
    private final List<ActivityController<? extends Activity>> created = new ArrayList<>();

    /**
     * Creates each activity the app asked to start, as the system does in one task: a singleTask
     * activity that is alive gets the intent in onNewIntent, the activities above it finish;
     * finished ones are destroyed.
     */
    private void createStarted() throws Exception {
        // Each nextStarted() removes one request, so the loop ends only when no start request is
        // left, including ones made while earlier ones were handled.
        for (Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            int target = -1;
            // The last live singleTask instance of the class wins. For example, with created
            // holding a destroyed player and one live controls screen, a new controls request
            // targets index 1 and nothing above it is finished.
            for (int i = 0; i < created.size(); i++) {
                if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && type.isInstance(created.get(i).get()) && !created.get(i).get().isDestroyed()) {
                    target = i;
                }
            }
            if (target < 0) {
                created.add(Robolectric.buildActivity(type, intent).setup());
            } else {
                // Activities above the target are only marked finishing here; the sweep below
                // tears them down.
                for (ActivityController<? extends Activity> above : created.subList(target + 1, created.size())) {
                    above.get().finish();
                }
                created.get(target).newIntent(intent);
            }
            // Idles so that finish() calls made while starting or handling the intent take effect
            // before the sweep.
            Host.idle(100);
            for (ActivityController<? extends Activity> c : created) {
                // Activities already destroyed are skipped, so no controller is driven through
                // destroy twice.
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
        }
    }

    private List<ExpandedControlsActivity> controls() {
        List<ExpandedControlsActivity> alive = new ArrayList<>();
        for (ActivityController<? extends Activity> c : created) {
            // Destroyed screens stay in created, so this filter makes a test count only the live
            // controls screens.
            if (c.get() instanceof ExpandedControlsActivity && !c.get().isDestroyed()) {
                alive.add((ExpandedControlsActivity) c.get());
            }
        }
        return alive;
    }

    @Test
    public void aSessionHandsTheChannelToTheDeviceAndChannelEventsSwitchIt() throws Exception {
        ChannelListFragment list = PlayHost.openChannelList();
        ActivityController<VlcSdkActivity> player = play(list, "Live One");
        // The player is added by hand because play() built it outside createStarted().
        created.add(player);

        // The user picks the Chromecast: the player opens the expanded controls, which close it.
        SessionManager sessions = CastContext.getSharedInstance(player.get()).getSessionManager();
        CastSession session = sessions.startSession();
        final List<String> loads = new ArrayList<>();
        // Records the content id at each status update, and the test expects exactly one per load.
        // It is registered before createStarted(), so the first load is caught too.
        session.getRemoteMediaClient().registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                loads.add(session.getRemoteMediaClient().getMediaInfo().getContentId());
            }
        });
        createStarted();
        // createStarted() destroys only activities that are finishing, so this shows the player
        // finished itself once the session began.
        assertTrue(player.get().isDestroyed());
        assertEquals(1, controls().size());
        ExpandedControlsActivity eca = controls().get(0);
        assertEquals("Live One", ((TextView) eca.findViewById(R.id.tvTitle)).getText().toString());

        MediaLoadRequestData load = session.getRemoteMediaClient().getLoadRequestData();
        assertNotNull("nothing was loaded on the device", load);
        MediaInfo media = load.getMediaInfo();
        // The device gets the stream's URL on the test server, typed as HLS, titled after the
        // channel, with one image and autoplay on.
        assertEquals(PlayHost.url("/live.m3u8"), media.getContentId());
        assertEquals("application/x-mpegURL", media.getContentType());
        assertEquals("Live One", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(1, media.getMetadata().getImages().size());
        assertTrue(load.getAutoplay());

        // While casting, each channel picked in the list is loaded once on the one controls screen.
        PlayHost.tapChannel(list, "Live Two");
        // Each channel tap is handled by createStarted(). A second controls screen made for it
        // would show up in controls() and fail the check below.
        createStarted();
        PlayHost.tapChannel(list, "Broken");
        createStarted();
        // Broken's URL is handed to the device as well, whatever stream stands behind it.
        assertEquals(Arrays.asList(PlayHost.url("/live.m3u8"), PlayHost.url("/live.m3u8?two"), PlayHost.url("/missing.m3u8")), loads);
        assertEquals(Arrays.asList(eca), controls());
        assertEquals("Broken", ((TextView) eca.findViewById(R.id.tvTitle)).getText().toString());

        // Picture-in-picture needs the zapping purchase; unpaid, the store dialog opens.
        eca.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(Host.dialogTexts().contains(eca.getString(R.string.zappingTitle)));

        eca.onBackPressed();
        // Back on the controls screen both ends the cast session and finishes the screen.
        assertNull(sessions.getCurrentCastSession());
        assertTrue(eca.isFinishing());
    }
}
