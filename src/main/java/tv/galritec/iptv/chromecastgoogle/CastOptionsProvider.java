/*
 * Supplies the options that the cast framework reads on start-up: the receiver application and
 * media options naming the expanded controller, with no additional session providers.
 */
package tv.galritec.iptv.chromecastgoogle;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

import java.util.List;

/**
 * Named in the manifest meta-data the cast framework reads (CastContext): streams go to the
 * Default Media Receiver, and ExpandedControlsActivity is the expanded controller.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        // The controller is given by its class name, so renaming or moving
        // ExpandedControlsActivity needs no change here.
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // null means no session types beyond the receiver set below.
        return null;
    }
}
