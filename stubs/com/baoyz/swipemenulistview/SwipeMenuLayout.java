// Stand-in for the SwipeMenuListView library (not served by any registry): only the members this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * One list row: the adapter's own row view, and over its right edge the row's menu, shown only
 * while the menu is open.
 */
public class SwipeMenuLayout extends FrameLayout {

    private View mContentView;
    private SwipeMenuView mMenuView;
    private int mPosition;

    public SwipeMenuLayout(Context context, View contentView) {
        super(context);
        setContentView(contentView);
    }

    void setContentView(View contentView) {
        if (mContentView == contentView) {
            return;
        }
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = contentView;
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        int height = lp != null && lp.height > 0 ? lp.height : LayoutParams.WRAP_CONTENT;
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        addView(contentView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public View getContentView() {
        return mContentView;
    }

    /** The open menu, or null while closed. */
    public SwipeMenuView getMenuView() {
        return mMenuView;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
        if (mMenuView != null) {
            mMenuView.setPosition(position);
        }
    }

    public boolean isOpen() {
        return mMenuView != null;
    }

    void openMenu(SwipeMenuView menuView) {
        closeMenu();
        mMenuView = menuView;
        menuView.setPosition(mPosition);
        // The menu appears at once over the row's right edge, while the real layout slides the
        // row's content aside with a scroller.
        addView(menuView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    void closeMenu() {
        if (mMenuView != null) {
            removeView(mMenuView);
            mMenuView = null;
        }
    }
}
