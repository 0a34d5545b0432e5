/*
 * Turns the player's position into a whole percentage. A missing player, a non-positive position
 * or any exception all give 0, so callers never have to handle a failure.
 */
package tv.galritec.iptv.helper;

/**
 * Reads how far the player of a VLCPlayerManager has got, as the percentage that
 * ZChannel.playedProgress holds. VLCPlayerManager keeps its MediaPlayer package-private and has
 * no getter, hence this helper in the same package.
 */
public class VLCPlayerProgress {

    /**
     * 0 to 100; 0 without a player or for a stream with no known length.
     */
    public static int getPlayedProgress(VLCPlayerManager playerManager) {
        try {
            if (playerManager == null || playerManager.libvlc == null || playerManager.mMediaPlayer == null)
                return 0;
            float position = playerManager.mMediaPlayer.getPosition();
            if (position <= 0f)
                return 0;
            // getPosition is a fraction of the media length: 0.456 gives round(45.6) = 46. The
            // result is capped at 100.
            return Math.min(100, Math.round(position * 100));
        } catch (Exception e) {
            return 0;
        }
    }
}
