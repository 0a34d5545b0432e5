package tv.galritec.iptv.playlists;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import standin.XtreamPanel;
import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.fragments.ChannelListFragment;
import tv.galritec.iptv.fragments.OperationFragment;
import tv.galritec.iptv.fragments.PlayListFragment;
import tv.galritec.iptv.fragments.PlaylistAutoLoadFragment;
import tv.galritec.iptv.fragments.PlaylistManLoadFragment;
import tv.galritec.iptv.fragments.PlaylistPasteLoadFragment;
import tv.galritec.iptv.fragments.PlaylistXstreamLoadFragment;
import tv.galritec.iptv.helper.Utility;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.services.PlaylistLoaderResponse;
import tv.galritec.iptv.services.PlaylistLoaderService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static tv.galritec.iptv.Host.dialogTexts;
import static tv.galritec.iptv.Host.storePlaylist;
import static tv.galritec.iptv.Host.waitFor;
import static tv.galritec.iptv.playlists.PlaylistsHost.channels;
import static tv.galritec.iptv.playlists.PlaylistsHost.click;
import static tv.galritec.iptv.playlists.PlaylistsHost.clickRow;
import static tv.galritec.iptv.playlists.PlaylistsHost.playlists;
import static tv.galritec.iptv.playlists.PlaylistsHost.query;
import static tv.galritec.iptv.playlists.PlaylistsHost.row;
import static tv.galritec.iptv.playlists.PlaylistsHost.shown;
import static tv.galritec.iptv.playlists.PlaylistsHost.str;
import static tv.galritec.iptv.playlists.PlaylistsHost.type;

/** The jobs of the playlist screen, each from MainDrawer against servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistJobsTest {

    /**
     * URL of the news list on the local server; tests that save or refresh against it expect
     * NEWS_CHANNELS.
     */
    private static final String NEWS_URL = "http://127.0.0.1:8767/lists/news.m3u";
    /**
     * The five rows channels("News") must hold once the news list is loaded, group rows such as
     * "News" and "Sport" included; five is also the count the playlist row shows.
     */
    private static final List<String> NEWS_CHANNELS = Arrays.asList(
            "News|News|null|null",
            "Rai 1|News|Rai1.it|http://127.0.0.1:8767/logos/rai1.png",
            "Rai 2|News|Rai2.it|null",
            "Sport|Sport|null|null",
            "Sport 1|Sport|Sport1.de|null");

    @Before
    public void setUp() throws Exception {
        PlaylistsHost.setUp();
    }

    @After
    public void stopServer() {
        PlaylistsHost.tearDown();
    }

    @Test
    public void listAndSearch() {
        // News is seeded with the full resource file and Sport with a single stream, so the list
        // shows the counts 5 and 1 checked below.
        storePlaylist("News", NEWS_URL, ZPlayList.PLAYLIST_TYPE.MANUAL, PlaylistsHost.resource("www/lists/news.m3u"), 20000);
        storePlaylist("Sport", "http://127.0.0.1:8767/lists/sport.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, "#EXTM3U\nhttp://127.0.0.1:8767/s.ts\n", 20000);
        MainDrawer main = PlaylistsHost.start();
        View v = shown(main).getView();
        List<String> screen = Host.screen(main);
        assertTrue(screen.toString(), screen.containsAll(Arrays.asList("News", "5", "Sport", "1")));

        // The search ignores case: "SPO" here and "spo" later both leave only Sport.
        type(v, R.id.search_my_playlist, "SPO");
        ListView list = (ListView) v.findViewById(R.id.listView);
        // Polls because the filtered count can change after type returns.
        waitFor("filtered", () -> list.getAdapter().getCount() == 1, 20000);
        assertEquals("Sport", ((ZPlayList) list.getAdapter().getItem(0)).ZNAME);
        assertEquals(View.VISIBLE, v.findViewById(R.id.searchAnnulla).getVisibility());

        // The clear button empties the field, hides itself and brings both rows back.
        click(v, R.id.searchAnnulla);
        waitFor("unfiltered", () -> list.getAdapter().getCount() == 2, 20000);
        assertEquals("", ((android.widget.EditText) v.findViewById(R.id.search_my_playlist)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.searchAnnulla).getVisibility());

        type(v, R.id.search_my_playlist, "spo");
        waitFor("filtered again", () -> list.getAdapter().getCount() == 1, 20000);
        // Tapping the only filtered row must open Sport, so position 0 of the filtered adapter has
        // to map to Sport rather than to the first stored playlist.
        clickRow(list, 0);
        waitFor("channel list", () -> shown(main) instanceof ChannelListFragment, 20000);
        assertEquals("Sport", ((ZPlayList) shown(main).getArguments().getParcelable("CHANNEL_INFO")).ZNAME);
    }

    @Test
    public void addFromUrl() {
        MainDrawer main = PlaylistsHost.start();
        View form = openAddForm(main, R.string.MANUAL_CHANNELS, PlaylistManLoadFragment.class);
        type(form, R.id.my_playlist_name, "News");
        type(form, R.id.my_playlist_url, NEWS_URL);
        click(form, R.id.button__playlist_save);

        waitFor("back on the list", () -> shown(main) instanceof PlayListFragment && !playlists().isEmpty(), 20000);
        // Rows read name|type|url; type 1 goes with a URL playlist, while the other tests store 2
        // for Xtream, 3 for pasted text and 0 for a country.
        assertEquals(Arrays.asList("News|1|" + NEWS_URL), playlists());
        assertEquals(NEWS_CHANNELS, channels("News"));
        // Loading the list also fills ZCHANNELIDSERVICE with two channel-id and service pairs.
        assertEquals(Arrays.asList("Rai1.it|1:0:1:D49:1450:13E:820000:0:0:0:", "Canale5.it|1:0:1:1F4:1450:13E:820000:0:0:0:"),
                query("SELECT ZCHANNELID, ZSERVICE FROM ZCHANNELIDSERVICE ORDER BY Z_PK"));
        assertTrue(Host.screen(main).contains("News"));
    }

    @Test
    public void addXtreamAccount() throws Exception {
        // The panel binds port 0 and answers from accounts.txt; port() gives the real port, which
        // the server URL in the form must use.
        XtreamPanel panel = XtreamPanel.start(0, PlaylistsHost.resourceFile("xtream/accounts.txt"));
        try {
            MainDrawer main = PlaylistsHost.start();
            View form = openAddForm(main, R.string.XTREAM_CODES_ACCOUNT, PlaylistXstreamLoadFragment.class);
            String server = "http://127.0.0.1:" + panel.port();
            type(form, R.id.my_playlist_name, "Alice");
            type(form, R.id.my_playlist_url, server);
            type(form, R.id.my_playlist_username, "alice");
            type(form, R.id.my_playlist_password, "s3cret");
            click(form, R.id.button__playlist_save);

            waitFor("back on the list", () -> shown(main) instanceof PlayListFragment && !playlists().isEmpty(), 20000);
            // ZURL is built from the server, user name and password as a get.php query with
            // type=m3u_plus and output=ts, while ZSERVERURL keeps the bare server.
            assertEquals(Arrays.asList("Alice|2|" + server + "/get.php?username=alice&password=s3cret&type=m3u_plus&output=ts|" + server),
                    query("SELECT ZNAME, ZTYPE, ZURL, ZSERVERURL FROM ZPLAYLIST"));
            assertEquals(Arrays.asList(
                    "IT | Generalisti|IT | Generalisti|null|null",
                    "IT: Rai 1|IT | Generalisti|Rai1.it|http://127.0.0.1:8767/logos/rai1.png",
                    "IT: Canale 5|IT | Generalisti|Canale5.it|null",
                    "VOD | Film|VOD | Film|null|null",
                    "Film 1|VOD | Film|null|null"), channels("Alice"));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the panel running for later
            // tests.
            panel.stop();
        }
    }

    @Test
    public void importPastedText() {
        MainDrawer main = PlaylistsHost.start();
        View form = openAddForm(main, R.string.PASTE_CHANNELS, PlaylistPasteLoadFragment.class);
        type(form, R.id.my_playlist_name, "Pasted");
        // The first pasted line is a bare name and URL pair, and the second is a proper M3U entry.
        type(form, R.id.my_playlist_paste, "Rai 1 http://127.0.0.1:8001/1:0:1:D49:1450:13E:820000:0:0:0:\n"
                + "#EXTINF:-1 tvg-id=\"Rai2.it\" group-title=\"RAI\",Rai 2\nhttp://127.0.0.1:8767/rai2.ts\n");
        click(form, R.id.button__playlist_save);

        waitFor("back on the list", () -> shown(main) instanceof PlayListFragment && !playlists().isEmpty(), 20000);
        // A pasted playlist has type 3 and an empty URL.
        assertEquals(Arrays.asList("Pasted|3|"), playlists());
        // The text is stored in normalised form: an #EXTM3U header is added and the bare line
        // becomes "#EXTINF:-1,Rai 1" above its URL, while the M3U entry is kept as typed.
        assertEquals(Arrays.asList("#EXTM3U\n#EXTINF:-1,Rai 1\nhttp://127.0.0.1:8001/1:0:1:D49:1450:13E:820000:0:0:0:\n"
                        + "#EXTINF:-1 tvg-id=\"Rai2.it\" group-title=\"RAI\",Rai 2\nhttp://127.0.0.1:8767/rai2.ts\n"),
                query("SELECT ZPASTEM3U8 FROM ZPLAYLIST"));
        // the receiver's service reference is mapped to its channel id by the Rytec list
        assertEquals(Arrays.asList("Rai 1|null|Rai1.it|null", "RAI|RAI|null|null", "Rai 2|RAI|Rai2.it|null"), channels("Pasted"));
    }

    @Test
    public void addByCountryFromTheDrawer() {
        MainDrawer main = PlaylistsHost.start();
        addItaly(main);

        waitFor("back on the list", () -> shown(main) instanceof PlayListFragment && !playlists().isEmpty(), 20000);
        // The country form stores the code "it" in ZCOUNTRYCODE and the country file's URL in
        // ZURL.
        assertEquals(Arrays.asList("Italia|0|http://127.0.0.1:8767/countries/it.m3u|it"),
                query("SELECT ZNAME, ZTYPE, ZURL, ZCOUNTRYCODE FROM ZPLAYLIST"));
        assertEquals(Arrays.asList("Italia|Italia|null|null", "Rai 1|Italia|Rai1.it|null", "Canale 5|Italia|Canale5.it|null"),
                channels("Italia"));
    }

    @Test
    public void refreshThenReorderByDragging() {
        // News starts with one old stream, while the served file has the full list, so the refresh
        // must replace the channels and not merely add to them.
        storePlaylist("News", NEWS_URL, ZPlayList.PLAYLIST_TYPE.MANUAL, "#EXTM3U\nhttp://127.0.0.1:8767/old.ts\n", 20000);
        storePlaylist("Sport", "http://127.0.0.1:8767/lists/sport.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, "#EXTM3U\nhttp://127.0.0.1:8767/s.ts\n", 20000);
        MainDrawer main = PlaylistsHost.start();
        SwipeMenuListView list = (SwipeMenuListView) shown(main).getView().findViewById(R.id.listView);

        swipeMenu(list, 0, 0); // refresh "News": the server now has 3 channels
        waitFor("refreshed list", () -> {
            System.gc(); // the device collects garbage while the download runs
            // Polls the visible texts until the count 5 appears.
            return Host.screen(main).contains("5");
        }, 20000);
        assertEquals(NEWS_CHANNELS, channels("News"));

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(0, 0); // drag mode
        Host.idle(100);
        View sportRow = row(list, 1);
        View handle = sportRow.findViewById(R.id.theDrag);
        assertEquals(View.VISIBLE, sportRow.findViewById(R.id.slideDrag).getVisibility());
        // A long click on Sport's handle starts the drag.
        handle.performLongClick();
        // The drag listener sits in View's private mListenerInfo, so it is read by reflection, and
        // the drop is then delivered to it by hand.
        View.OnDragListener drop = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "mListenerInfo"), "mOnDragListener");
        View newsRow = row(list, 0);
        // The drop lands 10 px inside the News row, which makes position 0 the target.
        drop.onDrag(list, DragEventBuilder.newBuilder().setAction(android.view.DragEvent.ACTION_DROP)
                .setX(newsRow.getLeft() + 10).setY(newsRow.getTop() + 10).build());
        Host.idle(100);
        assertEquals("Sport", ((ZPlayList) list.getAdapter().getItem(0)).ZNAME);
        assertEquals("News", ((ZPlayList) list.getAdapter().getItem(1)).ZNAME);
    }

    @Test
    public void aFailedLoadShowsOnTheDialogAndReachesTheCaller() {
        storePlaylist("News", NEWS_URL, ZPlayList.PLAYLIST_TYPE.MANUAL, "#EXTM3U\nhttp://127.0.0.1:8767/n.ts\n", 20000);
        PlaylistsHost.files.put("/lists/news.m3u", "#EXTM3U\n"); // the list now holds no channel
        MainDrawer main = PlaylistsHost.start();
        swipeMenu((SwipeMenuListView) shown(main).getView().findViewById(R.id.listView), 0, 0);
        // A failed refresh from the swipe menu ends in a SOMETHING_WENT_WRONG toast.
        waitFor("the refresh's error", () -> str(R.string.SOMETHING_WENT_WRONG).equals(ShadowToast.getTextOfLatestToast()), 20000);

        // Given no dialog, the service shows a failed download on its own.
        ZPlayList missing = new ZPlayList();
        // Nothing is served at this path, so the download itself fails.
        missing.ZURL = "http://127.0.0.1:8767/lists/missing.m3u";
        // A one-element array lets the anonymous callback record the error code.
        final String[] told = new String[1];
        // The null second argument is the missing dialog the comment above refers to.
        new PlaylistLoaderService(main, null, missing, ZPlayList.PLAYLIST_TYPE.MANUAL).execute(new PlaylistLoaderResponse() {
            @Override
            public void isSuccess() {
            }

            @Override
            public void isError(String errCode) {
                told[0] = errCode;
            }
        });
        // Both must hold: the caller received an error code, and a dialog shows the message.
        waitFor("the download's error", () -> told[0] != null && dialogTexts().contains(str(R.string.SOMETHING_WENT_WRONG)), 20000);
    }

    @Test
    public void editAndDeleteTheRowsShownBySearch() {
        storePlaylist("Apple", "http://127.0.0.1:8767/lists/apple.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, "#EXTM3U\nhttp://127.0.0.1:8767/a.ts\n", 20000);
        storePlaylist("News", NEWS_URL, ZPlayList.PLAYLIST_TYPE.MANUAL, "#EXTM3U\nhttp://127.0.0.1:8767/n.ts\n", 20000);
        storePlaylist("Nature", "http://127.0.0.1:8767/lists/nature.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, "#EXTM3U\nhttp://127.0.0.1:8767/t.ts\n", 20000);
        MainDrawer main = PlaylistsHost.start();
        View v = shown(main).getView();
        SwipeMenuListView list = (SwipeMenuListView) v.findViewById(R.id.listView);
        // "n" matches News and Nature but not Apple, which leaves two rows.
        type(v, R.id.search_my_playlist, "n");
        waitFor("filtered", () -> list.getAdapter().getCount() == 2, 20000);

        swipeMenu(list, 1, 2); // delete "Nature", the second row shown
        // Deletion acts on the filtered row: Nature goes, Apple and News stay stored, and the
        // filtered adapter drops to one row.
        assertEquals(Arrays.asList("Apple|1|http://127.0.0.1:8767/lists/apple.m3u", "News|1|" + NEWS_URL), playlists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("News", ((ZPlayList) list.getAdapter().getItem(0)).ZNAME);

        swipeMenu(list, 0, 1); // edit "News"
        waitFor("edit form", () -> shown(main) instanceof PlaylistManLoadFragment && shown(main).getView() != null, 20000);
        View form = shown(main).getView();
        assertEquals(NEWS_URL, ((android.widget.TextView) form.findViewById(R.id.my_playlist_url)).getText().toString());
        // Renaming keeps the URL and type; the playlist count stays 2, so an edit updates the row
        // instead of inserting one, and the channels move under the new name.
        type(form, R.id.my_playlist_name, "News 24");
        click(form, R.id.button__playlist_save);
        waitFor("back on the list", () -> shown(main) instanceof PlayListFragment && playlists().contains("News 24|1|" + NEWS_URL), 20000);
        assertEquals(2, playlists().size());
        assertEquals(NEWS_CHANNELS, channels("News 24"));
    }

    @Test
    public void openPlaylistLink() {
        // A link to the list URL opens the manual form with the URL filled in, and the user only
        // adds a name.
        MainDrawer main = PlaylistsHost.start(PlaylistsHost.link(NEWS_URL));
        waitFor("prefilled form", () -> shown(main) instanceof PlaylistManLoadFragment && shown(main).getView() != null, 20000);
        View form = shown(main).getView();
        assertEquals(NEWS_URL, ((android.widget.TextView) form.findViewById(R.id.my_playlist_url)).getText().toString());
        type(form, R.id.my_playlist_name, "Linked");
        click(form, R.id.button__playlist_save);

        waitFor("back on the list", () -> shown(main) instanceof PlayListFragment && !playlists().isEmpty(), 20000);
        assertEquals(Arrays.asList("Linked|1|" + NEWS_URL), playlists());
        assertEquals(NEWS_CHANNELS, channels("Linked"));
    }

    @Test
    public void thirdPlaylistWithoutPurchaseOpensTheStore() {
        storePlaylist("One", "http://127.0.0.1:8767/1.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, "#EXTM3U\nhttp://127.0.0.1:8767/1.ts\n", 20000);
        storePlaylist("Two", "http://127.0.0.1:8767/2.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, "#EXTM3U\nhttp://127.0.0.1:8767/2.ts\n", 20000);
        MainDrawer main = PlaylistsHost.start();
        // With two stored playlists and no purchase, the add button shows the store dialog and the
        // screen stays on PlayListFragment.
        click(shown(main).getView(), R.id.playlist_add);

        List<String> dialog = dialogTexts();
        assertTrue(dialog.toString(), dialog.contains(str(R.string.PLAYLIST_TITLE)) && dialog.contains(str(R.string.GO_TO_STORE)));
        assertTrue(shown(main) instanceof PlayListFragment);
    }

    @Test
    public void onTvTheFocusedOperationIconGrowsAndShrinksBackOnceWhenFocusLeaves() {
        Utility.isAndroidTv = true;
        MainDrawer main = PlaylistsHost.start();
        click(shown(main).getView(), R.id.playlist_add);
        waitFor("operation list", () -> shown(main) instanceof OperationFragment && shown(main).getView() != null, 20000);
        ListView ops = ((OperationFragment) shown(main)).getListView();
        ViewGroup.LayoutParams first = row(ops, 0).findViewById(R.id.ivIcon).getLayoutParams();
        // Row 2 has never been focused, so its icon height is the base size.
        int size = ops.getChildAt(2).findViewById(R.id.ivIcon).getLayoutParams().height;
        AdapterView.OnItemSelectedListener focus = ops.getOnItemSelectedListener();
        // Selecting row 0 must grow its icon by 20.
        focus.onItemSelected(ops, ops.getChildAt(0), 0, 0);
        assertEquals(size + 20, first.height);
        focus.onNothingSelected(ops); // focus leaves the list
        // Selecting row 1 after focus has left must shrink row 0 exactly once; the assertion
        // expects size, not size - 20, so shrinking twice would fail.
        focus.onItemSelected(ops, ops.getChildAt(1), 1, 1);
        assertEquals(size, first.height);
    }

    /** Opens the country form from the drawer and saves "Italia" for Italy. */
    static void addItaly(MainDrawer main) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_country_playlist, 0);
        waitFor("country form", () -> shown(main) instanceof PlaylistAutoLoadFragment && shown(main).getView() != null, 20000);
        View form = shown(main).getView();
        Spinner countries = (Spinner) form.findViewById(R.id.country_spinner);
        // Position 1 of the spinner must be Italy before it is selected.
        assertEquals("Italy", countries.getItemAtPosition(1));
        countries.setSelection(1);
        type(form, R.id.my_playlist_name, "Italia");
        click(form, R.id.button__playlist_save);
    }

    /** Taps add, then the row with this title in the operation list; returns the form's view. */
    static View openAddForm(MainDrawer main, int title, Class<?> form) {
        click(shown(main).getView(), R.id.playlist_add);
        waitFor("operation list", () -> shown(main) instanceof OperationFragment && shown(main).getView() != null, 20000);
        ListView ops = ((OperationFragment) shown(main)).getListView();
        int position = -1;
        // Scans every row and keeps the last title that matches; position stays -1 when none
        // matches, which the assertion turns into a failure.
        for (int i = 0; i < ops.getAdapter().getCount(); i++) {
            View row = row(ops, i);
            if (str(title).equals(((android.widget.TextView) row.findViewById(R.id.tvTitle)).getText().toString())) {
                position = i;
            }
        }
        assertFalse("no row " + str(title), position < 0);
        clickRow(ops, position);
        // Waits until the shown fragment is an instance of the given form class and its view
        // exists.
        waitFor(form.getSimpleName(), () -> form.isInstance(shown(main)) && shown(main).getView() != null, 20000);
        return shown(main).getView();
    }

    /** Opens the swipe menu of the row shown at this position and taps its item. */
    static void swipeMenu(SwipeMenuListView list, int position, int item) {
        // row is called only for its effect before the menu opens; its return value is dropped.
        row(list, position);
        list.smoothOpenMenu(position);
        // getChildAt counts visible children only, so the first visible position is subtracted:
        // position 5 with 3 first visible gives child 2.
        SwipeMenuLayout layout = (SwipeMenuLayout) list.getChildAt(position - list.getFirstVisiblePosition());
        ((ViewGroup) layout.getMenuView()).getChildAt(item).performClick();
        // Idles 100 ms so the menu item's action can run before the caller checks.
        Host.idle(100);
    }
}
