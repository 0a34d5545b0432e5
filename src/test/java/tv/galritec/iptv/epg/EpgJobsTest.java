/*
 * Exercises the EPG loading paths against an EpgService that each test starts and stops in
 * finally. The paths are the Update button on the EPG screen, the load on opening a playlist, the
 * daily load after saving, the sheet's own day load, the now-playing line in channel rows, the
 * reuse of stored programmes and the once-a-day cleaner. service.requests() records each request
 * as a map with channels, start and stop, which names and window decode into channel names and a
 * time span. The tests that load through the app own the EPG SKU, while the sheet test gets a
 * service request without it. openEpgScreen is shared with EpgArchiveTest.
 */
package tv.galritec.iptv.epg;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.android.vending.billing.PlayBillingStandIn;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.EpgService;
import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.VlcSdkActivity;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.fragments.EpgDownload;
import tv.galritec.iptv.fragments.PlayListFragment;
import tv.galritec.iptv.helper.EpgManager;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.helper.SharedPreferencesManager;
import tv.galritec.iptv.jobs.AwsEpgLoaderJob;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZEpg;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.ui.dialog.EpgSheetDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.galritec.iptv.Host.waitFor;
import static tv.galritec.iptv.epg.EpgTestSupport.HOUR;
import static tv.galritec.iptv.epg.EpgTestSupport.app;

/** Issue 6: EPG loads from the EPG service, the sheet, the row line and the cleaner. */
@RunWith(RobolectricTestRunner.class)
public class EpgJobsTest {

    @Before
    public void setUp() throws Exception {
        EpgTestSupport.reset();
    }

    private static void subscribe(PlayBillingStandIn billing) {
        // The SKU is marked owned as a subscription, the condition the EPG loads in these tests
        // depend on.
        billing.setOwned(app().getString(R.string.subscription_sku_epg), "subs");
    }

    static EpgDownload openEpgScreen(ActivityController<MainDrawer> main) {
        NavigationView nav = (NavigationView) main.get().findViewById(R.id.nav_view);
        // The drawer item is selected by calling the listener directly instead of tapping the
        // menu, then the test idles so the fragment transaction runs.
        main.get().onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_epg));
        Host.idle(300);
        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(String.valueOf(shown), shown instanceof EpgDownload);
        return (EpgDownload) shown;
    }

    /** Taps the first row of the playlist list, which opens its channels. */
    private static void openFirstPlaylist(ActivityController<MainDrawer> main) {
        // This expects the playlist list in the content frame, as it is right after launch, and
        // clicks child 0 without laying the list out again.
        PlayListFragment playlists = (PlayListFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView list = (ListView) playlists.getView().findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
    }

    private static ZEpg now(String channelId) {
        // The programme on air for this channel id at the current clock time, or null.
        return EpgManager.findNow(app(), channelId, System.currentTimeMillis());
    }

    private static ZChannel channel(ZPlayList pl, String name) {
        for (ZChannel c : PlaylistManager.getChannels(app(), pl.Z_PK)) {
            if (name.equals(c.ZNAME)) {
                return c;
            }
        }
        throw new AssertionError(name);
    }

    private static List<String> names(Map<String, Object> request) {
        List<String> out = new ArrayList<>();
        // Each request's "channels" entry is a list of maps, and only their "name" values are
        // kept, in request order.
        for (Object c : (List<?>) request.get("channels")) {
            out.add((String) ((Map<?, ?>) c).get("name"));
        }
        return out;
    }

    private static long window(Map<String, Object> request) {
        // The requested span in milliseconds, stop minus start.
        return ((Number) request.get("stop")).longValue() - ((Number) request.get("start")).longValue();
    }

    @Test
    public void updateOnTheEpgScreenReloadsEveryPlaylistFromTheService() throws Exception {
        PlayBillingStandIn billing = Host.installBilling();
        subscribe(billing);
        final ZPlayList pl = EpgTestSupport.storePlaylist();
        EpgService service = EpgTestSupport.startEpgService();
        try {
            EpgDownload screen = openEpgScreen(Host.startFromLauncher(Host.launcherIntent()));
            screen.getView().findViewById(R.id.buttonUpdate).performClick();

            // The wait holds until both channels have a current programme stored.
            waitFor("EPG rows", () -> now("chan.one") != null && now("chan.two") != null, 20000);
            assertEquals("Now Show", now("chan.one").ZTITLE);
            // Channel Two has no tvg-id: the service found it by name and the app stored its id.
            assertEquals("chan.two", channel(pl, "Channel Two").ZCHANNELID);
            // The id found by name is also kept in EpgManager's in-memory cache.
            assertEquals("chan.two", EpgManager.getLoadedChannelFromCache("Channel Two"));
            // After the load neither channel is still marked as being checked.
            assertTrue(!EpgManager.isCheckingChannel("Channel One") && !EpgManager.isCheckingChannel("Channel Two"));
        } finally {
            service.stop();
        }
    }

    @Test
    public void openingAndSavingAPlaylistLoadTheirTimeWindows() throws Exception {
        subscribe(Host.installBilling());
        final ZPlayList pl = EpgTestSupport.storePlaylist();
        final EpgService service = EpgTestSupport.startEpgService();
        try {
            ActivityController<MainDrawer> main = Host.startFromLauncher(Host.launcherIntent());
            // Opening the playlist: the programme now on, for channels with an EPG id.
            openFirstPlaylist(main);
            waitFor("now load", () -> now("chan.one") != null, 20000);
            // The first recorded request is the now load: only Channel One, which has a tvg-id,
            // starting within a minute of the test clock and spanning one hour, with a 1000 ms
            // tolerance.
            Map<String, Object> nowRequest = service.requests().get(0);
            assertEquals("[Channel One]", names(nowRequest).toString());
            long startNow = ((Number) nowRequest.get("start")).longValue();
            assertTrue(Math.abs(startNow - System.currentTimeMillis()) < 60000);
            assertEquals(HOUR, window(nowRequest), 1000);

            // After saving: 12 hours ahead from an hour ago, every live channel.
            EpgManager.startDailyEpgLoaderJob(app(), pl, 12, AwsEpgLoaderJob.Priority.MID, -1, true);
            // The wait needs the second request and Channel Two's programme, which is stored only
            // once its id has come back from the service.
            waitFor("daily load", () -> service.requests().size() == 2 && now("chan.two") != null, 20000);
            Map<String, Object> daily = service.requests().get(1);
            assertEquals("[Channel One, Channel Two]", names(daily).toString());
            assertEquals(13 * HOUR, window(daily), 1000);
            assertEquals("chan.two", channel(pl, "Channel Two").ZCHANNELID);
        } finally {
            service.stop();
        }
    }

    @Test
    public void aChannelTheGuideDoesNotHoldIsNoLongerSearchedAfterALoad() throws Exception {
        subscribe(Host.installBilling());
        // Nessuno TV comes first, so the service answers it before Channel One.
        Host.storePlaylist("Test list", "http://127.0.0.1:8767/test.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, EpgTestSupport.M3U.replace("#EXTM3U\n",
                "#EXTM3U\n#EXTINF:-1 tvg-id=\"nessuno.tv\" group-title=\"News\",Nessuno TV\nhttp://127.0.0.1:8767/live/0.ts\n"), 20000);
        EpgService service = EpgTestSupport.startEpgService();
        try {
            ActivityController<MainDrawer> main = Host.startFromLauncher(Host.launcherIntent());
            openFirstPlaylist(main);
            waitFor("now load", () -> now("chan.one") != null, 20000);
            // Both channels go out in one request, in playlist order.
            assertEquals("[Nessuno TV, Channel One]", names(service.requests().get(0)).toString());
            // Nessuno TV got no programme, yet it is no longer marked as being checked.
            assertFalse(EpgManager.isCheckingChannel("Nessuno TV"));

            ListView rows = (ListView) main.get().findViewById(R.id.channelListView);
            ((BaseAdapter) ((WrapperListAdapter) rows.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
            Host.idle(300);
            List<String> screen = Host.screen(main.get());
            // The row shows the channel id instead of the searching label.
            assertTrue(screen.toString(), screen.contains("nessuno.tv") && !screen.contains("Epg Searching..."));
        } finally {
            service.stop();
        }
    }

    @Test
    public void withoutTheSubscriptionNoEpgIsLoaded() throws Exception {
        Host.installBilling();
        ZPlayList pl = EpgTestSupport.storePlaylist();
        EpgService service = EpgTestSupport.startEpgService();
        try {
            EpgDownload screen = openEpgScreen(Host.startFromLauncher(Host.launcherIntent()));
            screen.getView().findViewById(R.id.buttonUpdate).performClick();
            EpgManager.startDailyEpgLoaderJob(app(), pl, 12, AwsEpgLoaderJob.Priority.MID, -1, true);
            EpgManager.startNowEpgLoaderJob(app(), pl, AwsEpgLoaderJob.Priority.HIGH, -1, true);
            // Idling gives any job time to send a request before the test checks that none
            // arrived.
            Host.idle(3000);

            assertEquals(0, service.requests().size());
            assertNull(now("chan.one"));
            assertTrue(!EpgManager.isCheckingChannel("Channel One"));
        } finally {
            service.stop();
        }
    }

    @Test
    public void theSheetLoadsTheDayWhenNothingIsStoredAndSteps() throws Exception {
        Host.installBilling();
        ZPlayList pl = EpgTestSupport.storePlaylist();
        EpgService service = EpgTestSupport.startEpgService();
        try {
            ActivityController<MainDrawer> main = Host.startFromLauncher(Host.launcherIntent());
            ZChannel one = channel(pl, "Channel One");
            final EpgSheetDialog sheet = new EpgSheetDialog();
            // The sheet is shown straight from the channel's stored fields, without the channel
            // list.
            sheet.show(main.get().getSupportFragmentManager(), one.ZNAME, one.Z_PK, one.ZURL, one.ZBOUQUET, one.ZCHANNELID, one.ZICON);
            main.get().getSupportFragmentManager().executePendingTransactions();
            final Dialog dialog = sheet.getDialog();
            final TextView title = (TextView) dialog.findViewById(R.id.title);

            waitFor("programme now on", () -> "Now Show".equals(title.getText().toString()), 20000);
            // The sheet's own load asks for a 24-hour window.
            assertEquals(24 * HOUR, window(service.requests().get(0)), 1000);
            String time = ((TextView) dialog.findViewById(R.id.time)).getText().toString();
            // The programme began about 20 minutes ago, and the regex allows a minute either way
            // for the clock.
            assertTrue(time, time.matches(app().getString(R.string.STARTED_FROM) + " (19|20|21) min"));
            assertEquals("About Now Show", ((TextView) dialog.findViewById(R.id.desc)).getText().toString());

            dialog.findViewById(R.id.nextchannel).performClick();
            assertEquals("Next Show", title.getText().toString());
            // Stepping back stays within what was loaded: from now on.
            dialog.findViewById(R.id.prevchannel).performClick();
            dialog.findViewById(R.id.prevchannel).performClick();
            assertEquals("Now Show", title.getText().toString());

            // Play from the sheet starts VlcSdkActivity on the MainDrawer that hosts it.
            dialog.findViewById(R.id.playChannel).performClick();
            Intent started = shadowOf(main.get()).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(VlcSdkActivity.class.getName(), started.getComponent().getClassName());
        } finally {
            service.stop();
        }
    }

    @Test
    public void channelRowsShowHowLongTheProgrammeHasBeenOn() throws Exception {
        subscribe(Host.installBilling());
        ZPlayList pl = EpgTestSupport.storePlaylist();
        EpgService service = EpgTestSupport.startEpgService();
        try {
            long t = System.currentTimeMillis();
            // Programmes from an hour ago to 12 hours ahead are loaded before launch, so the rows
            // have data from the start.
            EpgManager.loadChannelEpg(app(), PlaylistManager.getChannels(app(), pl.Z_PK), "en", t - HOUR, t + 12 * HOUR);
            ActivityController<MainDrawer> main = Host.startFromLauncher(Host.launcherIntent());
            openFirstPlaylist(main);
            Host.idle(500);
            assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ChannelListFragment);

            // The line is the started-from text, the minutes, then the title; it must match
            // exactly twice, once per channel.
            final String line = app().getString(R.string.STARTED_FROM) + " (19|20|21) min Now Show";
            waitFor("now-playing lines", () -> {
                int n = 0;
                for (String s : Host.screen(main.get())) {
                    n += s.matches(line) ? 1 : 0;
                }
                return n == 2;
            }, 20000);
        } finally {
            service.stop();
        }
    }

    @Test
    public void storedProgrammesUpToTheLastAskedDayNeedNoReload() throws Exception {
        long t = System.currentTimeMillis();
        // The start of the day after tomorrow in the default time zone, so the row covers the
        // whole day asked for below.
        long dayAfterTomorrow = new DateTime(t).plusDays(2).withTimeAtStartOfDay().getMillis();
        // A single row that began an hour ago and lasts until that midnight.
        EpgManager.add(app(), 0, Collections.singletonList(row(t - HOUR, dayAfterTomorrow, "Marathon")));
        ZChannel x = new ZChannel();
        // The id is mixed-case while the row is stored under "x.ch", and the lookup below still
        // finds it.
        x.ZCHANNELID = "X.ch";

        // No EPG service runs: a reload would throw.
        List<ZEpg> found = EpgManager.findAndLoadEpgs(app(), Collections.singletonList(x), t, 1).get(x);
        assertEquals("Marathon", found.get(0).ZTITLE);
    }

    @Test
    public void theCleanerDeletesWhatStartedOverADayAgoOncePerDay() throws Exception {
        long t = System.currentTimeMillis();
        List<ZEpg> rows = new ArrayList<>();
        // Old started 25 hours ago and ended just over a day ago; Recent started 23 hours ago.
        rows.add(row(t - 25 * HOUR, t - 24 * HOUR - 60000, "Old"));
        rows.add(row(t - 23 * HOUR, t - 22 * HOUR, "Recent"));
        EpgManager.add(app(), 0, rows);

        // Cleaned less than a day ago: not again unless forced.
        SharedPreferencesManager.save("EPG_CLEANER_TIME", t - HOUR);
        // The cleaner is called with false for its second argument.
        EpgManager.startEpgCleaner(app(), false);
        Host.idle(2000);
        // Both rows are still there, so the cleaner did not run.
        assertEquals(2, EpgManager.find(app(), "x.ch", t, 48).size());

        // The last run is now 25 hours back, so the cleaner is due.
        SharedPreferencesManager.save("EPG_CLEANER_TIME", t - 25 * HOUR);
        EpgManager.startEpgCleaner(app(), false);
        // The cleaner stamps EPG_CLEANER_TIME with a time at or after t when it runs, which is
        // what the wait polls for.
        waitFor("cleaner run", () -> SharedPreferencesManager.instance().getLong("EPG_CLEANER_TIME", 0) >= t, 20000);
        List<ZEpg> left = EpgManager.find(app(), "x.ch", t, 48);
        assertEquals(1, left.size());
        assertEquals("Recent", left.get(0).ZTITLE);
    }

    private static ZEpg row(long start, long stop, String title) {
        // Every row is stored under "x.ch", the id the cleaner test queries.
        ZEpg e = new ZEpg();
        e.ZCHANNELID = "x.ch";
        e.ZSTART = start;
        e.ZSTOP = stop;
        e.ZTITLE = title;
        return e;
    }
}
