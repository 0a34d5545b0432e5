/*
 * Single place that hands out a playlist parser to callers.
 */
package tv.galritec.iptv.parser;

import java.util.ArrayList;

import tv.galritec.iptv.model.ZChannel;
import tv.galritec.iptv.model.ZPlayList;
import tv.galritec.iptv.parser.type.M3U8Parser;

/**
 * Chooses the parser for a playlist kind. Every kind arrives as M3U text: a country list (AUTO),
 * a user URL (MANUAL), an Xtream-Codes get.php answer (XSTREAM) or pasted text already normalised
 * by CopyPasteParse (COPYPASTE).
 */
public class PlaylistParser {

    /**
     * A parser takes the whole playlist text and returns its channels, or throws
     * PlaylistParserException.
     */
    public interface TypeParser {
        ArrayList<ZChannel> parse(String content) throws PlaylistParserException;
    }

    /**
     * All kinds share the M3U parser; it posts progress to the handler it is given (see
     * M3U8Parser.setHandler).
     */
    public static TypeParser getParser(ZPlayList.PLAYLIST_TYPE type) {
        // The type argument is not read, so every call returns a fresh M3U8Parser.
        return new M3U8Parser();
    }
}
