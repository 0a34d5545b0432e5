/*
 * Item decoration that adds one fixed pixel offset around each item of a RecyclerView.
 */
package tv.galritec.iptv.listViewAdapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same offset on every side of every item, so grid cells are evenly spaced.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int itemOffset;

    public ItemOffsetDecoration(Context context, @DimenRes int itemOffsetId) {
        // The dimension is resolved once, to whole pixels for this screen.
        this.itemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Replaces whatever the super call set. With an 8 px offset, two neighbouring cells end up
        // 16 px apart and edge cells sit 8 px from the list border.
        outRect.set(itemOffset, itemOffset, itemOffset, itemOffset);
    }
}
