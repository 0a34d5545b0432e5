/*
 * A lazy singleton maps resource ids to constant states, loading each id from the application
 * context on its first request. Both methods are synchronized, so callers on any thread share one
 * map.
 */
package tv.galritec.iptv.helper;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import tv.galritec.iptv.IPTVApp;

/**
 * Drawables loaded once from the application's resources. Each call returns a new drawable from
 * the cached constant state, so views never share one drawable's bounds and state.
 */
public class CachedResources {

    private static CachedResources instance;

    private final SparseArray<Drawable.ConstantState> drawables = new SparseArray<>();

    public static synchronized CachedResources instance() {
        if (instance == null) {
            instance = new CachedResources();
        }
        return instance;
    }

    public synchronized Drawable getDrawable(int resId) {
        Drawable.ConstantState state = drawables.get(resId);
        if (state == null) {
            Drawable drawable = ContextCompat.getDrawable(IPTVApp.app, resId);
            state = drawable.getConstantState();
            if (state == null) {
                // A drawable without a constant state is returned as loaded and is not cached, so
                // it is loaded again on every call.
                return drawable;
            }
            drawables.put(resId, state);
        }
        return state.newDrawable(IPTVApp.app.getResources());
    }
}
