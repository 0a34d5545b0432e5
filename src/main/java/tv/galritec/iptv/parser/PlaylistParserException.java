/*
 * Checked exception for parse failures; the two-argument form keeps the underlying cause.
 */
package tv.galritec.iptv.parser;

/**
 * A playlist text that cannot be turned into channels.
 */
public class PlaylistParserException extends Exception {

    public PlaylistParserException(String message) {
        super(message);
    }

    public PlaylistParserException(String message, Throwable cause) {
        super(message, cause);
    }
}
