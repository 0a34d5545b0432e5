package tv.galritec.iptv.play;

import android.content.Intent;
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
import static org.robolectric.Shadows.shadowOf;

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

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static ActivityController<VlcSdkActivity> play(ChannelListFragment list, String name) {
        nextStarted();
        PlayHost.tapChannel(list, name);
        ActivityController<VlcSdkActivity> player = Robolectric.buildActivity(VlcSdkActivity.class, nextStarted()).setup();
        Host.waitFor("playback", PlayHost.playing(player.get()), 10000);
        return player;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.idle(100);
    }

    @Test
    public void unpaidCastButtonOffersTheChromecastSubscription() {
        ActivityController<VlcSdkActivity> player = play(PlayHost.openChannelList(), "Live One");

        tap(player.get().findViewById(R.id.vlcCastButton));
        View goToStore = ShadowDialog.getLatestDialog().findViewById(R.id.tvGoToStore);
        goToStore.performClick();
        assertEquals(StoreActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSessionHandsTheChannelToTheDeviceAndChannelEventsSwitchIt() {
        ChannelListFragment list = PlayHost.openChannelList();
        ActivityController<VlcSdkActivity> player = play(list, "Live One");

        // The user picks the Chromecast: the player opens the expanded controls, which close it.
        SessionManager sessions = CastContext.getSharedInstance(player.get()).getSessionManager();
        CastSession session = sessions.startSession();
        Intent controls = nextStarted();
        assertEquals(ExpandedControlsActivity.class.getName(), controls.getComponent().getClassName());
        ActivityController<ExpandedControlsActivity> eca = Robolectric.buildActivity(ExpandedControlsActivity.class, controls).setup();
        Host.idle(100);
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
        assertEquals("Live One", ((TextView) eca.get().findViewById(R.id.tvTitle)).getText().toString());

        MediaLoadRequestData load = session.getRemoteMediaClient().getLoadRequestData();
        assertNotNull("nothing was loaded on the device", load);
        MediaInfo media = load.getMediaInfo();
        assertEquals(PlayHost.url("/live.m3u8"), media.getContentId());
        assertEquals("application/x-mpegURL", media.getContentType());
        assertEquals("Live One", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(1, media.getMetadata().getImages().size());
        assertTrue(load.getAutoplay());

        PlayHost.tapChannel(list, "Live Two");
        assertEquals(PlayHost.url("/live.m3u8?two"), session.getRemoteMediaClient().getMediaInfo().getContentId());

        // Picture-in-picture needs the zapping purchase; unpaid, the store dialog opens.
        eca.get().onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(Host.dialogTexts().contains(eca.get().getString(R.string.zappingTitle)));

        eca.get().onBackPressed();
        assertNull(sessions.getCurrentCastSession());
        assertTrue(eca.get().isFinishing());
    }
}
