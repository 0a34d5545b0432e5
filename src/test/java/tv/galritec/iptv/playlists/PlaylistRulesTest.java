/*
 * Checks PlaylistParser directly on M3U text, and through MainDrawer and the same local server as
 * PlaylistJobsTest, the forms' validation messages, refused downloads and the limits that apply
 * without purchases. It reuses openAddForm and swipeMenu from PlaylistJobsTest and the query
 * helpers of PlaylistsHost. Errors are read as dialog texts through dialogTexts, and each dialog
 * is dismissed through ShadowDialog before the next step, so later checks see only fresh dialogs.
 * The private helpers at the end wrap the repeated cycles of typing, saving and checking.
 */
package tv.galritec.iptv.playlists;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.XtreamPanel;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.fragments.OperationFragment;
import tv.galritec.iptv.fragments.PlayListFragment;
import tv.galritec.iptv.fragments.PlaylistManLoadFragment;
import tv.galritec.iptv.fragments.PlaylistPasteLoadFragment;
import tv.galritec.iptv.fragments.PlaylistXstreamLoadFragment;
import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.parser.PlaylistParser;
import tv.galritec.iptv.parser.PlaylistParserException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static tv.galritec.iptv.Host.dialogTexts;
import static tv.galritec.iptv.Host.storePlaylist;
import static tv.galritec.iptv.Host.waitFor;
import static tv.galritec.iptv.playlists.PlaylistJobsTest.openAddForm;
import static tv.galritec.iptv.playlists.PlaylistJobsTest.swipeMenu;
import static tv.galritec.iptv.playlists.PlaylistsHost.click;
import static tv.galritec.iptv.playlists.PlaylistsHost.playlists;
import static tv.galritec.iptv.playlists.PlaylistsHost.shown;
import static tv.galritec.iptv.playlists.PlaylistsHost.str;
import static tv.galritec.iptv.playlists.PlaylistsHost.type;

/** The parser's rules, the forms' error paths and the free limits. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

    @Before
    public void setUp() throws Exception {
        PlaylistsHost.setUp();
    }

    @After
    public void stopServer() {
        PlaylistsHost.tearDown();
    }

    @Test
    public void m3uAttributesAndGroupHeaders() throws Exception {
        // The input starts with a byte order mark and mixes CRLF and LF line endings, and the
        // parser must accept both.
        List<ZChannel> list = PlaylistParser.getParser(ZPlayList.PLAYLIST_TYPE.MANUAL).parse("\uFEFF#EXTM3U\r\n"
                + "#EXTINF:-1 tvg-id=\"a.it\" tvg-logo=\"http://127.0.0.1:8767/a.png\" group-title=\"G1, HD\",A, the first\r\n"
                + "http://127.0.0.1:8767/a.ts\r\n"
                + "#EXTINF:10 tvg-name=\"Bee\" group-title=\"G1, HD\",\r\n"
                + "http://127.0.0.1:8767/b.ts\r\n"
                + "#EXTGRP:G2\n#EXTINF:-1,Cee\nhttp://127.0.0.1:8767/c.ts\n"
                + "# a comment\nnot a stream\n"
                + "#EXTINF:-1 group-title=\"G1, HD\",Dee\nhttp://127.0.0.1:8767/d.ts\n");
        List<String> rows = new ArrayList<>();
        for (ZChannel c : list) {
            // Group headers print as [name]; channels print name, URL, channel id, logo, bouquet
            // and duration.
            rows.add((c.isBouquet() ? "[" + c.ZNAME + "]" : c.ZNAME + "|" + c.ZURL + "|" + c.ZCHANNELID + "|"
                    + c.ZLOGOURL + "|" + c.ZBOUQUET + "|" + c.ZDURATION));
        }
        // A header precedes a channel whenever the group changes, so "G1, HD" appears again after
        // G2. Group titles and names keep their commas. An empty name falls back to tvg-name
        // "Bee". #EXTGRP sets G2 for Cee. The comment line and "not a stream" yield nothing, and
        // the duration is the EXTINF number, 10 for Bee.
        assertEquals(Arrays.asList(
                "[G1, HD]",
                "A, the first|http://127.0.0.1:8767/a.ts|a.it|http://127.0.0.1:8767/a.png|G1, HD|-1",
                "Bee|http://127.0.0.1:8767/b.ts|null|null|G1, HD|10",
                "[G2]",
                "Cee|http://127.0.0.1:8767/c.ts|null|null|G2|-1",
                "[G1, HD]",
                "Dee|http://127.0.0.1:8767/d.ts|null|null|G1, HD|-1"), rows);
    }

    @Test
    public void textWithoutChannelsIsRefused() {
        // Empty text, blank text, an entry whose next line is not a URL, and an HTML page must
        // each raise PlaylistParserException.
        for (String bad : new String[]{"", "  \n", "#EXTM3U\n#EXTINF:-1,Lost\nnot a url\n", "<html><body>Login</body></html>"}) {
            try {
                PlaylistParser.getParser(ZPlayList.PLAYLIST_TYPE.MANUAL).parse(bad);
                fail("parsed: " + bad);
            } catch (PlaylistParserException expected) {
                // refused
            }
        }
    }

    @Test
    public void parserProgressIsNotTakenForTheResult() {
        // 8000 channels in groups of 100 (i / 100 gives G0 to G79) add 80 header rows, which is
        // why the count at the end is 8080.
        StringBuilder big = new StringBuilder("#EXTM3U\n");
        for (int i = 0; i < 8000; i++) {
            big.append("#EXTINF:-1 group-title=\"G").append(i / 100).append("\",C").append(i)
                    .append("\nhttp://127.0.0.1:8767/c").append(i).append(".ts\n");
        }
        PlaylistsHost.files.put("/countries/it.m3u", big.toString());
        MainDrawer main = PlaylistsHost.start();
        PlaylistJobsTest.addItaly(main);
        // The flag is ORed on every poll, so an error message that shows only briefly is still
        // caught.
        boolean[] error = {false};
        waitFor("back on the list", () -> {
            error[0] |= dialogTexts().contains(str(R.string.SOMETHING_WENT_WRONG));
            return shown(main) instanceof PlayListFragment && !playlists().isEmpty();
        }, 20000);
        assertFalse("the dialog showed an error", error[0]);
        assertEquals(Arrays.asList("8080"), PlaylistsHost.query("SELECT COUNT(*) FROM ZCHANNEL"));
    }

    @Test
    public void urlFormMessages() {
        MainDrawer main = PlaylistsHost.start();
        View form = openAddForm(main, R.string.MANUAL_CHANNELS, PlaylistManLoadFragment.class);
        // An empty name counts as an incomplete form.
        assertSaveShows(form, "", "http://127.0.0.1:8767/lists/news.m3u", R.string.FORM_IS_NOT_COMPLETE_TITLE);
        // A URL of a single space is also incomplete, so the URL must be trimmed before it is
        // checked.
        assertSaveShows(form, "News", " ", R.string.FORM_IS_NOT_COMPLETE_TITLE);
        // A URL without a scheme is reported as invalid rather than incomplete.
        assertSaveShows(form, "News", "news.m3u", R.string.INVALID_URL_TITLE);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a valid form stops at the connection alert.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertSaveShows(form, "News", "http://127.0.0.1:8767/lists/news.m3u", R.string.ALERT_CONNECTION_TITLE);
        assertEquals(Collections.emptyList(), playlists());
    }

    @Test
    public void refusedDownloadsStoreNothing() throws Exception {
        // login.html returns an HTML page, while missing.m3u is never served; both must end in the
        // download error.
        PlaylistsHost.files.put("/lists/login.html", "<html><body>Login</body></html>");
        MainDrawer main = PlaylistsHost.start();
        View form = openAddForm(main, R.string.MANUAL_CHANNELS, PlaylistManLoadFragment.class);
        for (String url : new String[]{"http://127.0.0.1:8767/lists/missing.m3u", "http://127.0.0.1:8767/lists/login.html"}) {
            type(form, R.id.my_playlist_name, "News");
            type(form, R.id.my_playlist_url, url);
            click(form, R.id.button__playlist_save);
            waitForError(url);
        }

        XtreamPanel panel = XtreamPanel.start(0, PlaylistsHost.resourceFile("xtream/accounts.txt"));
        try {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_playlists, 0);
            waitFor("playlists", () -> shown(main) instanceof PlayListFragment && shown(main).getView() != null, 20000);
            form = openAddForm(main, R.string.XTREAM_CODES_ACCOUNT, PlaylistXstreamLoadFragment.class);
            // Both accounts are tried with a password that is not theirs, so the panel refuses
            // each login.
            for (String user : new String[]{"alice", "mallory"}) {
                type(form, R.id.my_playlist_name, "Alice");
                type(form, R.id.my_playlist_url, "http://127.0.0.1:" + panel.port());
                type(form, R.id.my_playlist_username, user);
                type(form, R.id.my_playlist_password, "hunter2"); // bob's password
                click(form, R.id.button__playlist_save);
                waitForError(user);
            }
        } finally {
            panel.stop();
        }
        // Neither the refused downloads nor the refused logins may leave a stored playlist.
        assertEquals(Collections.emptyList(), playlists());
    }

    @Test
    public void freeLimits() {
        MainDrawer main = PlaylistsHost.start();
        View form = openAddForm(main, R.string.PASTE_CHANNELS, PlaylistPasteLoadFragment.class);
        StringBuilder eight = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            eight.append("http://127.0.0.1:8767/").append(i).append(".ts\n");
        }
        type(form, R.id.my_playlist_name, "Eight");
        type(form, R.id.my_playlist_paste, eight.toString());
        // Eight pasted URLs exceed what is free: the dialog shows notPurchasedCopyAndPaste and
        // nothing is stored.
        click(form, R.id.button__playlist_save);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(str(R.string.notPurchasedCopyAndPaste)));
        assertEquals(Collections.emptyList(), playlists());

        storePlaylist("One", "http://127.0.0.1:8767/1.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, "#EXTM3U\nhttp://127.0.0.1:8767/1.ts\n", 20000);
        storePlaylist("Two", "http://127.0.0.1:8767/2.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, "#EXTM3U\nhttp://127.0.0.1:8767/2.ts\n", 20000);
        // With two stored playlists, a playlist link opens the purchase dialog instead of the
        // form, and the screen stays on the list.
        MainDrawer linked = PlaylistsHost.start(PlaylistsHost.link("http://127.0.0.1:8767/lists/news.m3u"));
        assertTrue(dialogTexts().toString(), dialogTexts().contains(str(R.string.PLAYLIST_TITLE)));
        assertTrue(String.valueOf(shown(linked)), shown(linked) instanceof PlayListFragment);

        // The dialog is dismissed so the next check sees only the one the country entry opens.
        ShadowDialog.getLatestDialog().dismiss();
        ((NavigationView) linked.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_country_playlist, 0);
        tv.galritec.iptv.Host.idle(200);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(str(R.string.PLAYLIST_TITLE)));
        assertTrue(String.valueOf(shown(linked)), shown(linked) instanceof PlayListFragment);

        // A drawer started with the playlist purchase's SKU passes the limit, and add opens the
        // operation list.
        MainDrawer bought = PlaylistsHost.start(tv.galritec.iptv.Host.launcherIntent(), str(R.string.purchase_sku_playlist));
        click(shown(bought).getView(), R.id.playlist_add);
        waitFor("operation list", () -> shown(bought) instanceof OperationFragment, 20000);
    }

    @Test
    public void eachLinkFormIsCheckedOnSave() {
        storePlaylist("One", "http://127.0.0.1:8767/1.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, "#EXTM3U\nhttp://127.0.0.1:8767/1.ts\n", 20000);
        // With only one stored playlist, both link forms still open.
        MainDrawer a = PlaylistsHost.start(PlaylistsHost.link("http://127.0.0.1:8767/lists/news.m3u"));
        MainDrawer b = PlaylistsHost.start(PlaylistsHost.link("http://127.0.0.1:8767/countries/it.m3u"));
        for (MainDrawer main : new MainDrawer[]{a, b}) {
            waitFor("link form", () -> shown(main) instanceof PlaylistManLoadFragment && shown(main).getView() != null, 20000);
        }
        View formA = shown(a).getView();
        type(shown(b).getView(), R.id.my_playlist_name, "B");
        click(shown(b).getView(), R.id.button__playlist_save);
        // Saving B brings the count to two while A's form is still open.
        waitFor("second playlist", () -> playlists().size() == 2, 20000);

        type(formA, R.id.my_playlist_name, "A");
        // A's form opened below the limit, but the check runs again on save and shows the limit
        // dialog.
        click(formA, R.id.button__playlist_save);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(str(R.string.PLAYLIST_TITLE)));
        // Idles 1000 ms so that a late save of A would show up in names.
        tv.galritec.iptv.Host.idle(1000);
        assertEquals(Arrays.asList("One", "B"), names());
    }

    @Test
    public void editsAtTheLimitAreSaved() throws Exception {
        XtreamPanel panel = XtreamPanel.start(0, PlaylistsHost.resourceFile("xtream/accounts.txt"));
        try {
            // A pasted playlist with an empty URL and the Xtream account below make two playlists,
            // which is the limit.
            storePlaylist("Pasted", "", ZPlayList.PLAYLIST_TYPE.COPYPASTE, "#EXTM3U\n#EXTINF:-1,Rai 1\nhttp://127.0.0.1:8767/rai1.ts\n", 20000);
            MainDrawer main = PlaylistsHost.start();
            View form = openAddForm(main, R.string.XTREAM_CODES_ACCOUNT, PlaylistXstreamLoadFragment.class);
            type(form, R.id.my_playlist_name, "Alice");
            type(form, R.id.my_playlist_url, "http://127.0.0.1:" + panel.port());
            type(form, R.id.my_playlist_username, "alice");
            type(form, R.id.my_playlist_password, "s3cret");
            click(form, R.id.button__playlist_save);
            waitFor("two playlists", () -> shown(main) instanceof PlayListFragment && names().size() == 2, 20000);

            editAndSave(main, "Alice", 1, PlaylistXstreamLoadFragment.class, "Alice 2"); // edit
            editAndSave(main, "Pasted", 0, PlaylistPasteLoadFragment.class, "Pasted 2"); // refresh opens the editor
            // Names in Z_PK order show that both original rows were renamed and that no row was
            // added.
            assertEquals(Arrays.asList("Pasted 2", "Alice 2"), names());
        } finally {
            panel.stop();
        }
    }

    /** Opens this swipe-menu item of the named row, renames the playlist in its form and saves. */
    private static void editAndSave(MainDrawer main, String name, int item, Class<?> form, String newName) {
        waitFor("playlists", () -> shown(main) instanceof PlayListFragment && shown(main).getView() != null, 20000);
        SwipeMenuListView list = (SwipeMenuListView) shown(main).getView().findViewById(R.id.listView);
        int position = 0;
        // The name must be in the adapter, because the loop has no other stop.
        while (!name.equals(((ZPlayList) list.getAdapter().getItem(position)).ZNAME)) {
            position++;
        }
        swipeMenu(list, position, item);
        waitFor(form.getSimpleName(), () -> form.isInstance(shown(main)) && shown(main).getView() != null, 20000);
        type(shown(main).getView(), R.id.my_playlist_name, newName);
        click(shown(main).getView(), R.id.button__playlist_save);
        // Waits until the list shows again and the new name is stored.
        waitFor(newName, () -> shown(main) instanceof PlayListFragment && names().contains(newName), 20000);
    }

    private static List<String> names() {
        // Ordered by Z_PK, the names follow the order the rows were inserted.
        return PlaylistsHost.query("SELECT ZNAME FROM ZPLAYLIST ORDER BY Z_PK");
    }

    /**
     * Types both fields, saves, checks that the dialog holds the expected title, then dismisses it
     * so it does not remain for the next call.
     */
    private static void assertSaveShows(View form, String name, String url, int title) {
        type(form, R.id.my_playlist_name, name);
        type(form, R.id.my_playlist_url, url);
        click(form, R.id.button__playlist_save);
        List<String> dialog = dialogTexts();
        assertTrue(url + " " + dialog, dialog.contains(str(title)));
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** The progress dialog ends on the error message; then it is closed. */
    private static void waitForError(String what) {
        waitFor("error for " + what, () -> {
            for (String text : dialogTexts()) {
                // startsWith allows the error message to be followed by more text.
                if (text.startsWith(str(R.string.SOMETHING_WENT_WRONG))) {
                    return true;
                }
            }
            return false;
        }, 20000);
        // Closes the dialog so the next attempt starts without it.
        ShadowDialog.getLatestDialog().dismiss();
    }
}
