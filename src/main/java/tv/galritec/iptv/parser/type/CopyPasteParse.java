/*
 * Normalises pasted text line by line into one M3U document and counts the stream entries.
 * Everything is static and keeps no state between calls.
 */
package tv.galritec.iptv.parser.type;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns pasted text into M3U text for M3U8Parser. The text may be an M3U playlist, bare stream
 * URLs one per line, or "name url" lines; lines without a URL that are not M3U tags are dropped.
 */
public class CopyPasteParse {

    private static final Pattern URL_IN_LINE = Pattern.compile("([A-Za-z][A-Za-z0-9+.-]*://\\S+)");

    public static class ParsedContent {
        /** Number of channel entries (stream URLs) found. */
        public int numLines = 0;
        /** M3U text starting with #EXTM3U, or "" when no entry was found. */
        public String content = "";
    }

    public static ParsedContent parse(String text) {
        ParsedContent parsed = new ParsedContent();
        // Null input gives zero entries and the default content.
        if (text == null)
            return parsed;

        // The header is written once here; any #EXTM3U in the input is skipped below so it does
        // not appear twice.
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        boolean hasInfo = false;

        // Accepts Windows, old Mac and Unix line breaks, even mixed in one text.
        for (String raw : text.split("\r\n|\r|\n")) {
            String line = raw.trim();
            // Removes a byte order mark at the start of a line, which pasted text can carry on its
            // first line.
            if (line.length() > 0 && line.charAt(0) == '\uFEFF')
                line = line.substring(1).trim();
            if (line.length() == 0)
                continue;

            if (line.charAt(0) == '#') {
                String upper = line.toUpperCase(Locale.US);
                if (upper.startsWith("#EXTM3U"))
                    continue;
                // Marks that the next URL already has its #EXTINF line, so none is generated for
                // it.
                if (upper.startsWith("#EXTINF:"))
                    hasInfo = true;
                // Other tags, such as group lines, are kept as they are.
                sb.append(line).append('\n');
                continue;
            }

            Matcher m = URL_IN_LINE.matcher(line);
            if (!m.find())
                continue;

            String url = m.group(1);
            if (!hasInfo) {
                // Text before the URL, without trailing separators, is the channel name; an empty
                // name is filled in by M3U8Parser.
                String name = line.substring(0, m.start()).trim().replaceAll("[,;|\\-\\s]+$", "");
                sb.append("#EXTINF:-1,").append(name).append('\n');
            }
            sb.append(url).append('\n');
            parsed.numLines++;
            // Reset after each URL, so one #EXTINF line covers only the URL that follows it.
            hasInfo = false;
        }

        // Without any URL the content keeps its default instead of a header-only playlist.
        if (parsed.numLines > 0)
            parsed.content = sb.toString();
        return parsed;
    }
}
