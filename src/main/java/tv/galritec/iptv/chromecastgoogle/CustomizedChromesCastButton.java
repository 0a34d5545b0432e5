/*
 * A cast route button whose click opens the route chooser only after setEnable(true). Until then,
 * and whenever it is disabled, clicks are swallowed and report not handled.
 */
package tv.galritec.iptv.chromecastgoogle;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;

public class CustomizedChromesCastButton extends MediaRouteButton {

    public CustomizedChromesCastButton(Context context) {
        super(context);
    }

    public CustomizedChromesCastButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizedChromesCastButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Controls whether to show the MediaRouter chooser dialog. True to show and false to supress
     * it.
     */

    private boolean enable = false;

    /**
     * Returns this so the call can be chained right after construction or lookup.
     */
    public CustomizedChromesCastButton setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    @Override
    public boolean performClick() {
        // super.performClick shows the chooser and runs click listeners; the false branch skips
        // both.
        if (enable) {
            return super.performClick();
        } else {
            return false;
        }
    }
}
