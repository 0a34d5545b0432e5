package tv.galritec.iptv.parser.type;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.parser.PlaylistParser;
import tv.galritec.iptv.parser.PlaylistParserException;

/**
 * Reads extended M3U text: {@code #EXTINF:<duration> key="value" ...,<name>} followed by the
 * stream URL line. Channels keep the source order; a group header row
 * (ZChannel.createBouquet) is put before the first channel of each new group-title.
 */
public class M3U8Parser implements PlaylistParser.TypeParser {

    /**
     * A line counts as a stream only if it is a scheme, then ://, then no whitespace, so relative
     * paths such as segment.ts never become channels.
     */
    private static final Pattern STREAM_URL = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://\\S+$");
    // An Enigma2 service reference in a receiver stream URL, e.g. http://box:8001/1:0:19:283D:3FB:1:C00000:0:0:0:
    private static final Pattern SERVICE_REF = Pattern.compile("(?:^|[/=])(\\d+:0:[0-9A-Fa-f]+:[0-9A-Fa-f]+:[0-9A-Fa-f]+:[0-9A-Fa-f]+:[0-9A-Fa-f]+:0:0:0:?)");
    /**
     * Case-insensitive, so bandwidth=1280000 and BANDWIDTH=1280000 both give 1280000; only the
     * first match in the line is used.
     */
    private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)", Pattern.CASE_INSENSITIVE);

    private Handler mHandler = null;
    /**
     * Mirrors mHandler != null, so parse never reaches sendProgress without a handler.
     */
    private boolean postProgress = false;

    public M3U8Parser() {
    }

    /**
     * Progress messages (Bundle progress_status=true, progress=0..100f) go to this handler before
     * the final SUCCESS message; every result handler tells them apart by progress_status.
     */
    public void setHandler(Handler handler) {
        this.mHandler = handler;
        this.postProgress = handler != null;
    }

    /**
     * Holds one parsed #EXTINF line until the URL line that follows it; duration stays null when
     * the field is missing or not a number.
     */
    private static class ExtInf {
        Integer duration;
        String title = "";
        HashMap<String, String> attrs = new HashMap<>();

        /**
         * An attribute that is present but empty, such as tvg-logo="", is reported as null, so
         * callers fall back exactly as when the key is absent.
         */
        String attr(String key) {
            String v = attrs.get(key);
            return (v != null && v.length() > 0) ? v : null;
        }
    }

    @Override
    public ArrayList<ZChannel> parse(String content) throws PlaylistParserException {
        if (content == null || content.trim().length() == 0)
            throw new PlaylistParserException("Empty playlist");

        // Splits on CRLF, CR or LF, so files with any line ending give the same lines; CRLF is
        // tried first so it does not yield an extra empty line.
        String[] lines = content.split("\r\n|\r|\n");
        ArrayList<ZChannel> channels = new ArrayList<>();
        int channelCount = 0;
        String currentGroup = null;
        // pending, extGrp and bandwidth carry tag data forward to the next URL line and are reset
        // after each channel; a second tag of the same kind before the URL replaces the first.
        ExtInf pending = null;
        String extGrp = null;
        Integer bandwidth = null;
        int lastPercent = 0;

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            // A byte order mark decoded as U+FEFF survives trim, so it is stripped here; otherwise
            // the first line would not start with '#'.
            if (line.length() > 0 && line.charAt(0) == '\uFEFF')
                line = line.substring(1).trim();

            if (postProgress) {
                // The long product avoids int overflow. Example: with i = 37 and 200 lines,
                // (37+1)*100/200 = 19, which is posted only if it is at least 5 above the last
                // posted value.
                int percent = (int) ((i + 1) * 100L / lines.length);
                if (percent >= lastPercent + 5) {
                    lastPercent = percent;
                    sendProgress(percent);
                }
            }

            if (line.length() == 0)
                continue;

            if (line.charAt(0) == '#') {
                String upper = line.toUpperCase(Locale.US);
                // The tag is matched on an upper-cased copy, but substring(8) is taken from the
                // original line, so names and values keep their case; "#EXTINF:" and "#EXTGRP:"
                // are both 8 characters long.
                if (upper.startsWith("#EXTINF:"))
                    pending = parseExtInf(line.substring(8));
                else if (upper.startsWith("#EXTGRP:"))
                    extGrp = line.substring(8).trim();
                else if (upper.startsWith("#EXT-X-STREAM-INF:")) {
                    Matcher m = BANDWIDTH.matcher(line);
                    if (m.find()) {
                        try {
                            // A value beyond int range makes valueOf throw; the bandwidth is then
                            // dropped and the parse goes on.
                            bandwidth = Integer.valueOf(m.group(1));
                        } catch (NumberFormatException ex) {
                            bandwidth = null;
                        }
                    }
                }
                continue;
            }

            // Lines that are neither tags nor scheme URLs are skipped without clearing the pending
            // tags.
            if (!STREAM_URL.matcher(line).matches())
                continue;

            ZChannel channel = new ZChannel();
            channel.ZURL = line;
            channel.ZBANDWIDTH = bandwidth;
            channel.ZSERVICE = serviceRef(line);

            String group = null;
            if (pending != null) {
                channel.ZDURATION = pending.duration;
                channel.ZCHANNELID = pending.attr("tvg-id");
                channel.ZLOGOURL = pending.attr("tvg-logo");
                group = pending.attr("group-title");
                // The text after the comma takes precedence over tvg-name; tvg-name is used only
                // when that text is empty.
                channel.ZNAME = pending.title.length() > 0 ? pending.title : pending.attr("tvg-name");
            }
            // A group-title from #EXTINF takes precedence over #EXTGRP.
            if (group == null && extGrp != null && extGrp.length() > 0)
                group = extGrp;
            // The number is channelCount + 1, the 1-based position among channels, with header
            // rows not counted.
            if (channel.ZNAME == null || channel.ZNAME.length() == 0 || channel.ZNAME.equals(channel.ZURL))
                channel.ZNAME = nameFromUrl(line, channelCount + 1);
            channel.ZBOUQUET = group;

            // A header is added only when the group differs from the previous channel's. A channel
            // without a group resets currentGroup, so groups A, none, A give two headers for A.
            if (group != null) {
                if (!group.equals(currentGroup))
                    channels.add(ZChannel.createBouquet(group));
                currentGroup = group;
            } else {
                currentGroup = null;
            }

            channels.add(channel);
            channelCount++;

            pending = null;
            extGrp = null;
            bandwidth = null;
        }

        // Header rows never count, so a file with tags but no URL lines fails here.
        if (channelCount == 0)
            throw new PlaylistParserException("No channels found");

        // Sends a final 100 when the last step fell short, for example when lastPercent ended at
        // 97 and 100 was under 97 + 5.
        if (postProgress && lastPercent < 100)
            sendProgress(100);

        return channels;
    }

    private void sendProgress(float percent) {
        Message msg = mHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putBoolean("progress_status", true);
        b.putFloat("progress", percent);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * The text after "#EXTINF:": the duration, then key=value or key="value" attributes up to the
     * first comma outside quotes, then the channel name.
     */
    private static ExtInf parseExtInf(String rest) {
        ExtInf e = new ExtInf();
        int n = rest.length();
        int i = 0;

        // The duration is the text before the first comma or whitespace; -1 parses, and 10.5 is
        // truncated to 10.
        while (i < n && rest.charAt(i) != ',' && !Character.isWhitespace(rest.charAt(i)))
            i++;
        String duration = rest.substring(0, i).trim();
        if (duration.length() > 0) {
            try {
                e.duration = (int) Float.parseFloat(duration);
            } catch (NumberFormatException ex) {
                e.duration = null;
            }
        }

        // The attribute loop ends at the first comma outside quotes; the quote scan steps over
        // commas inside a value, so group-title="News, Sport" stays whole.
        while (i < n) {
            char c = rest.charAt(i);
            if (c == ',') {
                i++;
                break;
            }
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            int ks = i;
            while (i < n && rest.charAt(i) != '=' && rest.charAt(i) != ',' && !Character.isWhitespace(rest.charAt(i)))
                i++;
            String key = rest.substring(ks, i).toLowerCase(Locale.US);
            // A key without '=' is dropped, and the loop resumes at the character that ended it.
            if (i < n && rest.charAt(i) == '=') {
                i++;
                String value;
                if (i < n && rest.charAt(i) == '"') {
                    // An unclosed quote runs to the end of the text, which leaves no title.
                    int vs = ++i;
                    while (i < n && rest.charAt(i) != '"')
                        i++;
                    value = rest.substring(vs, i);
                    if (i < n)
                        i++;
                } else {
                    int vs = i;
                    while (i < n && rest.charAt(i) != ',' && !Character.isWhitespace(rest.charAt(i)))
                        i++;
                    value = rest.substring(vs, i);
                }
                // Keys are lower-cased, so TVG-ID and tvg-id are the same key; a repeated key
                // keeps its last value.
                e.attrs.put(key, value.trim());
            }
        }

        // Everything after the comma is the title, other commas included. Example: -1
        // tvg-id="a",Rai 1, HD gives "Rai 1, HD".
        e.title = (i < n) ? rest.substring(i).trim() : "";
        return e;
    }

    private static String serviceRef(String url) {
        // Percent-encoded colons are decoded first, so a reference passed as a query value still
        // matches; the match must begin at the start or after '/' or '='.
        Matcher m = SERVICE_REF.matcher(url.replace("%3a", ":").replace("%3A", ":"));
        return m.find() ? m.group(1) : null;
    }

    /**
     * Last path segment without extension, or "Channel n" (also for a service reference); never
     * equal to the URL, which would make the row look like a group header.
     */
    private static String nameFromUrl(String url, int number) {
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0)
            path = path.substring(0, q);
        while (path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        int slash = path.lastIndexOf('/');
        // The slash must lie past the one in "://", so the host part is never taken as a name.
        String name = (slash >= 0 && slash > path.indexOf("://") + 2) ? path.substring(slash + 1) : "";
        int dot = name.lastIndexOf('.');
        if (dot > 0)
            name = name.substring(0, dot);
        // A segment containing a colon, such as a service reference, is replaced by the numbered
        // name.
        if (name.length() == 0 || name.equals(url) || name.indexOf(':') >= 0)
            name = "Channel " + number;
        return name;
    }
}
