/*
 * Prepares the EPG tests. reset() fixes NOW_START and clears the app's statics, and
 * storePlaylist() stores the M3U channels. guideXml(), guideFile() and gzip() produce the guide as
 * text, as a file or compressed, for startEpgService() or serveFiles() to serve. Every guide time
 * is derived from NOW_START, a static that starts at zero, so reset() must run before any guide is
 * built.
 */
package tv.galritec.iptv.epg;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import standin.EpgService;
import tv.galritec.iptv.Host;
import tv.galritec.iptv.helper.PlaylistManager;
import tv.galritec.iptv.model.ZPlayList;

/**
 * Set-up shared by the EPG tests: resets the app's static singletons for the test's own
 * Application, stores a playlist through PlaylistManager, writes an XMLTV guide around now and
 * serves files over HTTP on 127.0.0.1.
 */
final class EpgTestSupport {

    /**
     * Channel One carries the tvg-id Chan.One while the guide's channel ids are lower case;
     * Channel Two carries no tvg-id at all.
     */
    static final String M3U = "#EXTM3U\n"
            + "#EXTINF:-1 tvg-id=\"Chan.One\" group-title=\"News\",Channel One\n"
            + "http://127.0.0.1:8767/live/1.ts\n"
            + "#EXTINF:-1 group-title=\"News\",Channel Two\n"
            + "http://127.0.0.1:8767/live/2.ts\n";

    /** The start of the programme on air now: the guide is laid out around it. */
    static long NOW_START;
    static final long HOUR = 3600000L;

    private EpgTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh singletons for this test's Application: billing, jobs, settings and the EPG caches. */
    static void reset() {
        // Floors the clock to the whole minute and steps back twenty minutes: at 10:47:33 this
        // gives 10:27:00, so the Now Show began twenty minutes ago and runs until 11:27.
        NOW_START = (System.currentTimeMillis() / 60000L) * 60000L - 20 * 60000L;
        Host.resetStatics();
    }

    /** Stores the test playlist with the app's parser and PlaylistManager; returns it with its Z_PK. */
    static ZPlayList storePlaylist() {
        return Host.storePlaylist("Test list", "http://127.0.0.1:8767/test.m3u", ZPlayList.PLAYLIST_TYPE.MANUAL, M3U, 20000);
    }

    static String xmltvTime(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss Z");
        // The offset is fixed rather than taken from the local zone, so an instant at 10:00 UTC is
        // written with hour 12 and the suffix +0200 on any machine.
        f.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
        return f.format(new Date(ms));
    }

    /**
     * An XMLTV guide: per channel a programme before, the one on air now, the next one and one a
     * day later. Times are written at +0200.
     */
    static String guideXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n"
                + "<channel id=\"chan.one\"><display-name>Channel One</display-name></channel>\n"
                + "<channel id=\"chan.two\"><display-name>Channel Two</display-name></channel>\n");
        for (String ch : new String[]{"chan.one", "chan.two"}) {
            // With NOW_START at 10:27, each channel gets 09:27 to 10:27, 10:27 to 11:27, 11:27 to
            // 12:27 and 12:27 to 13:27 of the next day, with no programme in the gap before the
            // last one.
            programme(sb, ch, NOW_START - HOUR, NOW_START, "Earlier Show");
            programme(sb, ch, NOW_START, NOW_START + HOUR, "Now Show");
            programme(sb, ch, NOW_START + HOUR, NOW_START + 2 * HOUR, "Next Show");
            programme(sb, ch, NOW_START + 26 * HOUR, NOW_START + 27 * HOUR, "Tomorrow Show");
        }
        return sb.append("</tv>\n").toString();
    }

    private static void programme(StringBuilder sb, String ch, long start, long stop, String title) {
        // Sub-title and description are both derived from the title, so one name checks all three
        // fields. Titles are appended without escaping, so they must not contain XML special
        // characters.
        sb.append("<programme start=\"").append(xmltvTime(start)).append("\" stop=\"").append(xmltvTime(stop))
                .append("\" channel=\"").append(ch).append("\"><title lang=\"en\">").append(title)
                .append("</title><sub-title>").append(title).append(" part</sub-title><desc>About ")
                .append(title).append("</desc></programme>\n");
    }

    static File guideFile() throws IOException {
        File f = File.createTempFile("guide", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), guideXml().getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bos);
        gz.write(text.getBytes(StandardCharsets.UTF_8));
        // close() writes the gzip trailer; reading bos before it would give a truncated stream.
        gz.close();
        return bos.toByteArray();
    }

    static int port(int stringRes) throws Exception {
        // URL.getPort gives -1 when the resource's URL names no port.
        return new URL(app().getString(stringRes)).getPort();
    }

    /** The EPG service stand-in on the port of R.string.epg_api_url, serving the test guide. */
    static EpgService startEpgService() throws Exception {
        final File guide = guideFile();
        // The guide file is written before the service starts, so it exists from the first
        // request.
        final int port = port(tv.galritec.iptv.R.string.epg_api_url);
        return Host.retryBind(() -> EpgService.start(port, guide));
    }

    /** Serves fixed files (path to bytes; others 404) on 127.0.0.1:port. */
    static HttpServer serveFiles(int port, final Map<String, byte[]> files) throws Exception {
        // The map is copied, so later changes to the caller's map do not alter what is served.
        return Host.serve(port, new HashMap<>(files)::get);
    }
}
