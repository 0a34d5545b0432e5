// Stand-in for the support MediaRouter's cast button (mediarouter-v7 / the cast framework for the support library is not served): only the members this app calls.
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A plain View; a click only runs the click listener (no route chooser). */
public class MediaRouteButton extends View {

    public MediaRouteButton(Context context) {
        super(context);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only runs the listener; the real button also opens a route dialog.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
