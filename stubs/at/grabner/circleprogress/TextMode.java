// Stand-in for the CircleProgressView library (at.grabner, not served by any registry): only the members this app calls.
package at.grabner.circleprogress;

/** What the text in the middle of the circle shows. */
public enum TextMode {
    TEXT,
    PERCENT,
    VALUE
}
