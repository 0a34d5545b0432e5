/*
 * Holds two shared integer limits named for use without a purchase.
 */
package tv.galritec.iptv.configurations;

public class Values {

    public static final int maxPlaylistNoPurchase = 2;
    public static final int maxCopyPasteNoPurchase = 7;
}
