/*
 * Tests the XMLTV source list and archive import against a local HttpServer from serve, which
 * hands out the SOURCES list and a gzipped guide. openWithSources launches the app and waits until
 * the EPG screen's spinner holds its prompt plus two sources. In the download test, choosing a
 * source makes the app try its URLs until one loads, then store programmes joined to the
 * playlist's tvg-id. Each test stops its server in finally, so the port is free for the next test.
 * The last test calls EpgParse directly on time-zone offsets and on a cut-off file.
 */
package tv.galritec.iptv.epg;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.galritec.iptv.Host;
import tv.galritec.iptv.MainDrawer;
import tv.galritec.iptv.R;
import tv.galritec.iptv.fragments.EpgDownload;
import tv.galritec.iptv.helper.EpgManager;
import tv.galritec.iptv.helper.RytecSourcesManager;
import tv.galritec.iptv.model.ZEpg;
import tv.galritec.iptv.parser.type.EpgParse;
import tv.galritec.iptv.services.LoaderResponse;
import tv.galritec.iptv.services.RytecSourcesLoaderService;
import tv.galritec.iptv.ui.dialog.IPTVProgressDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static tv.galritec.iptv.Host.waitFor;
import static tv.galritec.iptv.epg.EpgTestSupport.app;

/** Issue 7: the Rytec source list and the XMLTV archive import. */
@RunWith(RobolectricTestRunner.class)
public class EpgArchiveTest {

    /**
     * An "ok" line comes before the XML. Only two entries are gen_xmltv with a url, so the spinner
     * shows just those after its prompt, ordered by description: Alpha before Beta. Beta's first
     * URL has no file on the server, so a download must move on to its second.
     */
    private static final String SOURCES = "ok\n<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<sources>\n"
            + "<source type=\"gen_xmltv\" channels=\"c.xml\"><description>Beta guide</description>"
            + "<url>http://127.0.0.1:8767/rytec/missing.xml.gz</url><url>http://127.0.0.1:8767/rytec/guide.xml.gz</url></source>\n"
            + "<source type=\"gen_xmltv\"><description>Alpha guide</description><url>http://127.0.0.1:8767/rytec/alpha.xml.gz</url></source>\n"
            + "<source type=\"gen_xmltv\"><description>No url</description></source>\n"
            + "<source><description>No type</description><url>http://127.0.0.1:8767/y.gz</url></source>\n"
            + "<source type=\"other\"><description>Other kind</description><url>http://127.0.0.1:8767/x.gz</url></source>\n"
            + "</sources>\n";

    @Before
    public void setUp() throws Exception {
        EpgTestSupport.reset();
    }

    private HttpServer serve() throws Exception {
        // Only these two paths have content; every other URL named in SOURCES is left unserved.
        Map<String, byte[]> files = new HashMap<>();
        files.put("/rytec/sources.xml", SOURCES.getBytes(StandardCharsets.UTF_8));
        files.put("/rytec/guide.xml.gz", EpgTestSupport.gzip(EpgTestSupport.guideXml()));
        // The port comes from the app's rytec_sources string, so the server listens where the app
        // fetches the list.
        return EpgTestSupport.serveFiles(EpgTestSupport.port(R.string.rytec_sources), files);
    }

    private static EpgDownload openWithSources() {
        Host.installBilling();
        final EpgDownload screen = EpgJobsTest.openEpgScreen(Host.startFromLauncher(Host.launcherIntent()));
        final Spinner spinner = (Spinner) screen.getView().findViewById(R.id.epgSpinner);
        // A count of 3 means the prompt plus the two usable sources.
        waitFor("sources in the spinner", () -> spinner.getCount() == 3, 20000);
        return screen;
    }

    @Test
    public void theEpgScreenLoadsTheXmltvSourcesIntoItsSpinner() throws Exception {
        HttpServer server = serve();
        try {
            Spinner spinner = (Spinner) openWithSources().getView().findViewById(R.id.epgSpinner);
            assertEquals(app().getString(R.string.SELECT_EPG), spinner.getItemAtPosition(0).toString());
            assertEquals("Alpha guide", spinner.getItemAtPosition(1).toString());
            assertEquals("Beta guide", spinner.getItemAtPosition(2).toString());
            // loadAll's index 1 is Beta guide, stored with both of its URLs.
            assertEquals(2, RytecSourcesManager.loadAll(app()).get(1).urls.size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theSourcesLoaderTellsAResponseNothingElseHoldsAndClosesItsOwnDialog() throws Exception {
        HttpServer server = serve();
        try {
            Host.installBilling();
            MainDrawer main = Host.startFromLauncher(Host.launcherIntent()).get();
            // The one-element array lets the anonymous listener hand a value to the lambda that
            // polls for it.
            final Class<?>[] told = new Class<?>[1];
            new RytecSourcesLoaderService(main, null).execute(new LoaderResponse() {
                @Override
                public void isSuccess(Class cls) {
                    told[0] = cls;
                }

                @Override
                public void isError(Class cls, String errCode) {
                }
            });
            // The loader shows its progress dialog as soon as execute is called.
            final Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof IPTVProgressDialog);
            waitFor("the loader's answer", () -> {
                // The main looper is idled on every poll so the loader's callbacks posted there
                // can run.
                shadowOf(Looper.getMainLooper()).idle();
                System.gc(); // the device collects garbage while the sources are stored
                return told[0] != null;
            }, 20000);
            // The listener is told the loader's own class as the source of the success.
            assertEquals(RytecSourcesLoaderService.class, told[0]);
            waitFor("its own dialog closed", () -> !dialog.isShowing(), 20000);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadTriesTheMirrorsAndImportsTheProgrammes() throws Exception {
        EpgTestSupport.storePlaylist();
        HttpServer server = serve();
        try {
            EpgDownload screen = openWithSources();
            ((Spinner) screen.getView().findViewById(R.id.epgSpinner)).setSelection(2);
            screen.getView().findViewById(R.id.buttonDownloadEpg).performClick();

            // The playlist's tvg-id is "Chan.One": programmes join it lower-cased.
            waitFor("imported programmes", () -> EpgManager.findNow(app(), "Chan.One", System.currentTimeMillis()) != null, 20000);
            ZEpg now = EpgManager.findNow(app(), "Chan.One", System.currentTimeMillis());
            assertEquals("Now Show", now.ZTITLE);
            assertEquals("Now Show part", now.ZSUBTITLE);
            assertEquals("About Now Show", now.ZDESC);
            // The programme starts at NOW_START, the start time EpgTestSupport gives its current
            // programme.
            assertEquals(EpgTestSupport.NOW_START, (long) now.ZSTART);
            assertEquals("Next Show", EpgManager.findNext(app(), now).ZTITLE);
            // The dialog shows the result, then closes.
            final Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog is an IPTVProgressDialog that stays up to show the result before it
            // closes.
            assertTrue(dialog instanceof IPTVProgressDialog);
            waitFor("result dialog closed", () -> !dialog.isShowing(), 20000);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void epgParseReadsTimeZonesAndRejectsAMalformedFile() throws Exception {
        // A temp file holds three programmes with offsets of +0200, -0530 and none.
        File f = File.createTempFile("xmltv", ".xml");
        Files.write(f.toPath(), ("<tv>"
                + "<programme start=\"20250301120000 +0200\" stop=\"20250301130000 +0200\" channel=\"A.b\"><title>East</title></programme>"
                + "<programme start=\"20250301120000 -0530\" stop=\"20250301123000 -0530\" channel=\"c\"><title>West</title></programme>"
                + "<programme start=\"20250301120000\" stop=\"20250301124500\" channel=\"d\"><title>Plain</title></programme>"
                + "</tv>").getBytes(StandardCharsets.UTF_8));
        List<ZEpg> list = new EpgParse().parse(f);
        assertEquals(3, list.size());
        long noonUtc = 1740830400000L; // 2025-03-01T12:00:00Z
        // Channel ids are lower-cased: "A.b" is stored as "a.b".
        assertEquals("a.b", list.get(0).ZCHANNELID);
        // Local noon at +0200 is two hours ahead of UTC, so start is noonUtc minus 2 hours. At
        // -0530 it is noonUtc plus 5.5 hours, and a time with no offset is read as UTC.
        assertEquals(noonUtc - 2 * EpgTestSupport.HOUR, (long) list.get(0).ZSTART);
        assertEquals(noonUtc - EpgTestSupport.HOUR, (long) list.get(0).ZSTOP);
        assertEquals(noonUtc + 5 * EpgTestSupport.HOUR + 30 * 60000L, (long) list.get(1).ZSTART);
        assertEquals(noonUtc, (long) list.get(2).ZSTART);
        assertEquals(noonUtc + 45 * 60000L, (long) list.get(2).ZSTOP);

        // The file is cut off in the middle of a closing tag, so the XML is not well formed.
        Files.write(f.toPath(), "<tv><programme start=\"20250301120000 +0000\" channel=\"a\"><title>Cut</titl".getBytes(StandardCharsets.UTF_8));
        try {
            new EpgParse().parse(f);
            fail("a malformed file must not parse");
        } catch (XmlPullParserException expected) {
            // the import reports the failure instead of replacing the guide
        }
        f.delete();
    }
}
