/*
 * Robolectric tests of channel playback, driven through PlayHost and Host. A channel tapped in
 * ChannelListFragment either starts VlcSdkActivity full screen or, with the zapping panel
 * expanded, plays a preview inside the fragment itself. nextStarted returns the intent of the next
 * started activity, or null when none was started, so a test can check whether a tap launched a
 * player. PlayHost.setUp and tearDown run around every test. Timing checks depend on Host.idle and
 * on Host.waitFor, which polls a condition up to a bound given in milliseconds.
 */
package tv.galritec.iptv.play;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import tv.galritec.iptv.Host;
import tv.galritec.iptv.R;
import tv.galritec.iptv.VlcSdkActivity;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.helper.ChannelManager;
import tv.galritec.iptv.helper.SharedPreferencesManager;
import tv.galritec.iptv.model.ZChannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tv.galritec.iptv.play.PlayHost.nextStarted;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Before
    public void setUp() throws Exception {
        PlayHost.setUp();
    }

    @After
    public void tearDown() {
        PlayHost.tearDown();
    }

    /**
     * Returns the view's text only while the view is VISIBLE, and null otherwise, so assertNull on
     * an error view means the view is hidden, not that its text is empty.
     */
    private static String text(ActivityController<VlcSdkActivity> player, int id) {
        TextView view = (TextView) player.get().findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void rowTapPlaysFullScreenSwitchesChannelAndSavesProgress() {
        ChannelListFragment list = PlayHost.openChannelList();
        // Discards the activity start that opening the list leaves behind, so the next nextStarted
        // call reports only what the tap started.
        nextStarted();

        PlayHost.tapChannel(list, "Live One");
        Intent intent = nextStarted();
        assertEquals(VlcSdkActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch the started intent by itself; building the activity from
        // that intent and calling setup runs it through create, start and resume.
        ActivityController<VlcSdkActivity> player = Robolectric.buildActivity(VlcSdkActivity.class, intent).setup();
        Host.waitFor("full-screen playback", PlayHost.playing(player.get()), 10000);
        assertTrue(VlcSdkActivity.isAlive());
        assertEquals("Live One", text(player, R.id.vlcChannelName));
        assertNull(text(player, R.id.vlcPlaybackError));

        // A running player takes the next channel from the sticky event; no second player starts.
        PlayHost.tapChannel(list, "Live Two");
        assertNull(nextStarted());
        assertEquals("Live Two", text(player, R.id.vlcChannelName));
        Host.waitFor("the switched channel", PlayHost.playing(player.get()), 10000);

        // The played position is set to 40 before the teardown so that destroying the activity has
        // a position to store for "Live Two".
        PlayHost.player(player.get()).setPosition(40);
        player.pause().stop().destroy();
        assertFalse(VlcSdkActivity.isAlive());
        // Reads the channel back from the database by its Z_PK, so the assertion below checks the
        // progress saved when the player was destroyed, not the in-memory object.
        ZChannel stored = ChannelManager.getChannel(RuntimeEnvironment.getApplication(),
                PlayHost.channel(list, "Live Two").Z_PK);
        SharedPreferencesManager.setChannelDetails(stored);
        assertEquals(40, stored.getPlayedProgress());
    }

    @Test
    public void previewPlaysInThePanelPausesResumesAndOpensThePlayer() {
        ChannelListFragment list = PlayHost.openChannelList();
        nextStarted();

        // Expanding turns on the zapping panel; from here on a tap plays inside the fragment and
        // starts no activity, which the null from nextStarted confirms.
        PlayHost.click(list, R.id.expandIcon);
        assertTrue(PlayHost.visible(list, R.id.zappingView));
        PlayHost.tapChannel(list, "Live One");
        assertNull(nextStarted());
        Host.waitFor("preview playback", PlayHost.playing(list), 10000);
        assertTrue(PlayHost.visible(list, R.id.surfaceContainer));
        assertEquals("Live One", ((TextView) list.getView().findViewById(R.id.channelText)).getText().toString());

        // The pause icon stops the preview and brings up the playView overlay.
        PlayHost.click(list, R.id.playViewIcon);
        assertFalse(PlayHost.player(list).isPlaying());
        assertTrue(PlayHost.visible(list, R.id.playView));
        // Resuming needs the zapping purchase: unpaid, the store dialog opens instead.
        PlayHost.click(list, R.id.surfaceContainer);
        assertFalse(PlayHost.player(list).isPlaying());
        assertTrue(Host.dialogTexts().toString(),
                Host.dialogTexts().contains(list.getString(R.string.zappingTitle)));

        // The plus icon hands the preview's channel to the full-screen player through the intent's
        // NAME extra.
        PlayHost.click(list, R.id.plusViewIcon);
        Intent intent = nextStarted();
        assertEquals(VlcSdkActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Live One", intent.getStringExtra("NAME"));

        // Collapsing the panel hides it and must also leave the preview player stopped.
        PlayHost.click(list, R.id.expandIcon);
        assertFalse(PlayHost.visible(list, R.id.zappingView));
        assertFalse(PlayHost.player(list).isPlaying());
    }

    @Test
    public void unpaidPreviewPausesAfterFiveSecondsAndAnOlderTimerLeavesANewerPreview() {
        final ChannelListFragment list = PlayHost.openChannelList();
        PlayHost.click(list, R.id.expandIcon);
        PlayHost.tapChannel(list, "Live One");
        Host.waitFor("first preview", PlayHost.playing(list), 10000);
        // Wall-clock start of the first preview, used to idle until just past that preview's own
        // free-time timer.
        long firstStarted = System.currentTimeMillis();
        Host.idle(2000);

        PlayHost.tapChannel(list, "Live Two");
        Host.waitFor("second preview", PlayHost.playing(list), 10000);
        long secondStarted = System.currentTimeMillis();
        // Idles until 6000 ms after the first preview began, one second past its five-second
        // limit. The second preview started at about 2000 ms or later, so it is still inside its
        // own five seconds and must keep playing.
        Host.idle(firstStarted + 6000 - System.currentTimeMillis());
        assertTrue("the first preview's timer paused the second", PlayHost.player(list).isPlaying());
        assertFalse(PlayHost.visible(list, R.id.playView));

        // Then polls up to 8000 ms for the pause overlay, which only the second preview's own
        // timer may bring up.
        Host.waitFor("the free preview's end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PlayHost.visible(list, R.id.playView);
            }
        }, 8000);
        // The pause must not come earlier than about five seconds after the second preview
        // started; 4900 rather than 5000 leaves 100 ms of slack for the timing.
        assertTrue(System.currentTimeMillis() - secondStarted >= 4900);
        assertFalse(PlayHost.player(list).isPlaying());
    }

    @Test
    public void aPreviewTappedWhileTheStoppedOneIsStillReleasedPlays() throws Exception {
        ChannelListFragment list = PlayHost.openChannelList();
        PlayHost.click(list, R.id.expandIcon);
        PlayHost.tapChannel(list, "Live One");
        Host.waitFor("first preview", PlayHost.playing(list), 10000);

        // The screen's stop releases the player on a thread; the old player's lock holds that
        // thread back until the next tap is done.
        Object old = ReflectionHelpers.getField(PlayHost.player(list), "mMediaPlayer");
        // Both the asynchronous release and the tap run inside the lock, so the tap always
        // completes before the old player's release can go ahead.
        synchronized (old) {
            PlayHost.player(list).asyncRelease();
            PlayHost.tapChannel(list, "Live Two");
        }
        Host.waitFor("the new preview", PlayHost.playing(list), 10000);
        // After the new preview plays, 500 ms of idling lets the held-back release finish; the new
        // preview must still be playing afterwards.
        Host.idle(500);
        assertTrue("the old player's release stopped the new one", PlayHost.player(list).isPlaying());
    }

    @Test
    public void aStreamThatCannotBeOpenedShowsPlaybackFailedWithoutTheSpinner() {
        ChannelListFragment list = PlayHost.openChannelList();
        nextStarted();

        PlayHost.tapChannel(list, "Broken");
        ActivityController<VlcSdkActivity> player = Robolectric.buildActivity(VlcSdkActivity.class, nextStarted()).setup();
        // The error view is looked up once, and the waitFor below only polls its visibility.
        final TextView error = (TextView) player.get().findViewById(R.id.vlcPlaybackError);
        Host.waitFor("the player's error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        }, 10000);
        assertEquals(player.get().getString(R.string.PLAYBACK_FAILED), error.getText().toString());
        // Once the error shows, the spinner must be GONE rather than left running.
        assertEquals(View.GONE, player.get().findViewById(R.id.vlcProgressBar).getVisibility());
        // The full-screen player is destroyed before the second half, so the preview path is
        // checked on its own.
        player.pause().stop().destroy();

        // In the preview panel the same failure is reported as a toast, so the check compares the
        // latest toast text with PLAYBACK_FAILED.
        PlayHost.click(list, R.id.expandIcon);
        PlayHost.tapChannel(list, "Broken");
        Host.waitFor("the preview's error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getString(R.string.PLAYBACK_FAILED).equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000);
        assertFalse(PlayHost.visible(list, R.id.progressBar));
    }
}
