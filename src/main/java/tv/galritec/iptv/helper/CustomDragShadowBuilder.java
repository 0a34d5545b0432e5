/*
 * Supplies the picture that follows the finger while a row is dragged. The platform first asks
 * onProvideShadowMetrics for the shadow size and touch point, then gives onDrawShadow a canvas of
 * that size to paint the row into.
 */
package tv.galritec.iptv.helper;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

/**
 * Drag shadow of the given size, showing the dragged row scaled into it, touched at its centre.
 */
public class CustomDragShadowBuilder extends View.DragShadowBuilder {

    private final int width;
    private final int height;

    public CustomDragShadowBuilder(View item, int width, int height) {
        super(item);
        // Falls back to the row's own size when a size is not known yet.
        this.width = width > 0 ? width : (item != null ? Math.max(item.getWidth(), 1) : 1);
        this.height = height > 0 ? height : (item != null ? Math.max(item.getHeight(), 1) : 1);
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
        shadowSize.set(width, height);
        // Integer halves of the size, so a 301 by 80 shadow is held at 150, 40.
        shadowTouchPoint.set(width / 2, height / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        View view = getView();
        // A row that has not been laid out has no size to scale from, so nothing is drawn and the
        // shadow stays blank.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0)
            return;
        canvas.save();
        // Each axis is stretched on its own: a 200 by 50 row in a 100 by 50 shadow is drawn at 0.5
        // by 1.0. Save and restore keep that scale off the canvas afterwards.
        canvas.scale((float) width / view.getWidth(), (float) height / view.getHeight());
        view.draw(canvas);
        canvas.restore();
    }
}
