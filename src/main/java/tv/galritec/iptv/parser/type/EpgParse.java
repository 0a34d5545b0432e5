/*
 * Makes one XmlPullParser pass over a buffered file stream. readDoc tracks the current programme,
 * the child element being collected and its text, then sorts the list and fills in missing stop
 * times. parseTime and channelId use fields of the instance, the UTC calendar and the id cache,
 * which carry over between calls on the same object.
 */
package tv.galritec.iptv.parser.type;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tv.galritec.iptv.model.ZEpg;

/**
 * Streams an XMLTV file: every {@code <programme start stop channel>} with its title, sub-title
 * and desc becomes a ZEpg (times in epoch ms, channel id lower-cased). The result is ordered by
 * channel, then start, so rows of one channel are inserted in time order.
 */
public class EpgParse {

    private static final String TAG_PROGRAMME = "programme";
    private static final String TAG_TITLE = "title";
    private static final String TAG_SUBTITLE = "sub-title";
    private static final String TAG_DESC = "desc";

    /**
     * UTC, so fields set from the digits are read as UTC before the numeric offset is applied. It
     * is cleared on every use.
     */
    private final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    /**
     * Maps a trimmed channel attribute to its lower-cased id. Repeated channels then share one
     * string, and each distinct name is lower-cased only once.
     */
    private final HashMap<String, String> channelIds = new HashMap<>();

    public EpgParse() {
    }

    public List<ZEpg> parse(File file) throws XmlPullParserException, IOException {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file), 65536);
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, getName returns the tag exactly as written, prefix included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            try {
                // Tolerates undeclared entities such as &nbsp; found in real guides.
                parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            } catch (Exception ex) {
                // not supported by this parser
            }
            // A null encoding lets the parser take it from the XML declaration or the byte order
            // mark.
            parser.setInput(in, null);
            return readDoc(parser);
        } finally {
            // Closed even when parsing throws.
            if (in != null)
                in.close();
        }
    }

    private List<ZEpg> readDoc(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<ZEpg> list = new ArrayList<>();

        // The programme being filled. It is null outside a programme and for one whose channel or
        // start is unusable, so that programme's children are ignored.
        ZEpg current = null;
        // Name of the title, sub-title or desc element whose text is being gathered; null when
        // none is open.
        String field = null;
        StringBuilder text = new StringBuilder();

        boolean closedRoot = false;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (TAG_PROGRAMME.equals(name)) {
                    // Cleared first so a rejected programme cannot pass its children on to the
                    // previous one.
                    current = null;
                    String channel = parser.getAttributeValue(null, "channel");
                    Long start = parseTime(parser.getAttributeValue(null, "start"));
                    // Channel and start are required. Stop is optional and may stay null here
                    // until the pass after sorting.
                    if (channel != null && channel.trim().length() > 0 && start != null) {
                        current = new ZEpg();
                        current.ZCHANNELID = channelId(channel);
                        current.ZSTART = start;
                        current.ZSTOP = parseTime(parser.getAttributeValue(null, "stop"));
                    }
                } else if (current != null && (TAG_TITLE.equals(name) || TAG_SUBTITLE.equals(name) || TAG_DESC.equals(name))) {
                    field = name;
                    // One buffer per field element; several TEXT events, such as text split around
                    // an entity, are joined in it.
                    text.setLength(0);
                }
            } else if (eventType == XmlPullParser.TEXT) {
                if (field != null && parser.getText() != null)
                    text.append(parser.getText());
            } else if (eventType == XmlPullParser.END_TAG) {
                String name = parser.getName();
                // At an END_TAG the depth is that of the element being closed, so 1 means the
                // root. Every END_TAG overwrites the flag, so it is true only when the root was
                // the last element closed.
                closedRoot = parser.getDepth() == 1;
                // An element nested inside a field has a different name and does not end the
                // field; its text is still gathered.
                if (field != null && field.equals(name)) {
                    String value = text.toString().trim();
                    // The first non-empty element of each kind wins (several languages may follow).
                    if (TAG_TITLE.equals(name) && current.ZTITLE == null && value.length() > 0)
                        current.ZTITLE = value;
                    else if (TAG_SUBTITLE.equals(name) && current.ZSUBTITLE == null && value.length() > 0)
                        current.ZSUBTITLE = value;
                    else if (TAG_DESC.equals(name) && current.ZDESC == null && value.length() > 0)
                        current.ZDESC = value;
                    field = null;
                } else if (TAG_PROGRAMME.equals(name) && current != null) {
                    // Only programmes that passed the attribute check reach the list.
                    list.add(current);
                    current = null;
                    field = null;
                }
            }
            eventType = parser.next();
        }
        // The relaxed parser ends a cut-off file without an error: a guide must close its root.
        if (parser.getDepth() != 0 || !closedRoot)
            throw new XmlPullParserException("Unexpected end of the XMLTV file", parser, null);

        Collections.sort(list, new Comparator<ZEpg>() {
            @Override
            public int compare(ZEpg a, ZEpg b) {
                // Channel ids compare as plain strings; programmes of the same channel are ordered
                // by start time.
                int c = a.ZCHANNELID.compareTo(b.ZCHANNELID);
                if (c != 0)
                    return c;
                return a.ZSTART.compareTo(b.ZSTART);
            }
        });

        // A programme without a stop time ends where the next one of its channel starts, or
        // where it starts when it is the last one.
        for (int i = 0; i < list.size(); i++) {
            ZEpg epg = list.get(i);
            // For example, programmes of one channel starting at 1000 and 5000 with no stop: the
            // first gets stop 5000 and the last gets stop 1000.
            if (epg.ZSTOP == null) {
                ZEpg next = (i + 1 < list.size()) ? list.get(i + 1) : null;
                epg.ZSTOP = (next != null && next.ZCHANNELID.equals(epg.ZCHANNELID)) ? next.ZSTART : epg.ZSTART;
            }
        }
        return list;
    }

    private String channelId(String channel) {
        String key = channel.trim();
        // The key is the trimmed attribute, so " abc" and "abc" share one entry, while "ABC" and
        // "abc" are separate keys that both map to "abc".
        String id = channelIds.get(key);
        if (id == null) {
            id = key.toLowerCase();
            channelIds.put(key, id);
        }
        return id;
    }

    /**
     * XMLTV time "yyyyMMddHHmmss +zzzz" to epoch ms. Missing trailing fields count as zero and a
     * missing offset as UTC. Null when the text is not such a time.
     */
    Long parseTime(String value) {
        if (value == null)
            return null;
        String v = value.trim();
        int n = 0;
        // Counts up to 14 leading digits; whatever follows them is read as the offset.
        while (n < v.length() && n < 14 && Character.isDigit(v.charAt(n)))
            n++;
        // Fewer than 8 digits cannot hold year, month and day, so the value is rejected.
        if (n < 8)
            return null;
        String digits = v.substring(0, n);
        // Missing fields are padded with zeros: 10 digits gain "0000", making minutes and seconds
        // zero.
        while (digits.length() < 14)
            digits += "0";

        int year = Integer.parseInt(digits.substring(0, 4));
        int month = Integer.parseInt(digits.substring(4, 6));
        int day = Integer.parseInt(digits.substring(6, 8));
        int hour = Integer.parseInt(digits.substring(8, 10));
        int minute = Integer.parseInt(digits.substring(10, 12));
        int second = Integer.parseInt(digits.substring(12, 14));

        // Clearing drops every field from the previous call, milliseconds included, so the result
        // always has zero milliseconds.
        calendar.clear();
        // Calendar months are 0-based. The calendar is lenient by default, so out-of-range fields
        // roll over instead of failing.
        calendar.set(year, month - 1, day, hour, minute, second);
        long millis = calendar.getTimeInMillis();

        String rest = v.substring(n).trim();
        // Needs a sign and four digits. A shorter offset such as "+01" is ignored and the time
        // stays UTC.
        if (rest.length() >= 5 && (rest.charAt(0) == '+' || rest.charAt(0) == '-')) {
            try {
                int hh = Integer.parseInt(rest.substring(1, 3));
                int mm = Integer.parseInt(rest.substring(3, 5));
                long offset = (hh * 60L + mm) * 60000L;
                // Local time minus its offset gives UTC. "+0130" gives (60 + 30) * 60000 =
                // 5,400,000 ms subtracted, and "-0500" adds 18,000,000 ms.
                millis -= (rest.charAt(0) == '+') ? offset : -offset;
            } catch (NumberFormatException ex) {
                // no usable offset: UTC
            }
        }
        return millis;
    }
}
