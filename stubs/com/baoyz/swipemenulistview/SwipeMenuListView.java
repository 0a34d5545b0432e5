// Stand-in for the SwipeMenuListView library (not served by any registry): only the members this app calls.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows reveal a menu of buttons when swiped to the left (or opened with
 * smoothOpenMenu). The menu is built by the SwipeMenuCreator when it opens; a click on one of its
 * items calls OnMenuItemClickListener.onMenuItemClick(position, menu, index), and a false result
 * closes the menu.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private OnMenuStateChangeListener mOnMenuStateChangeListener;

    private SwipeMenuLayout mOpenView;
    private int mOpenPosition = INVALID_POSITION;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownPosition = INVALID_POSITION;
    private boolean mSwiping;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        closeOpenMenu();
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        mOnMenuStateChangeListener = listener;
    }

    /**
     * Opens the menu of the row at this adapter position, if the row is on screen and its menu
     * has items. Any other open menu is closed first.
     */
    public void smoothOpenMenu(int position) {
        if (position < getFirstVisiblePosition() || position > getLastVisiblePosition()) {
            return;
        }
        View view = getChildAt(position - getFirstVisiblePosition());
        if (view instanceof SwipeMenuLayout) {
            // Opens at once, while the real list animates the row sliding open.
            openMenu((SwipeMenuLayout) view, position);
        }
    }

    public void smoothCloseMenu() {
        closeOpenMenu();
    }

    private void openMenu(SwipeMenuLayout layout, int position) {
        closeOpenMenu();
        if (mMenuCreator == null || getAdapter() == null) {
            return;
        }
        SwipeMenu menu = new SwipeMenu(getContext());
        menu.setViewType(getAdapter().getItemViewType(position));
        mMenuCreator.create(menu);
        if (menu.getMenuItems().isEmpty()) {
            return;
        }
        SwipeMenuView menuView = new SwipeMenuView(menu);
        menuView.setOnSwipeItemClickListener(new SwipeMenuView.OnSwipeItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
                boolean keepOpen = false;
                if (mOnMenuItemClickListener != null) {
                    keepOpen = mOnMenuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
                }
                if (!keepOpen) {
                    closeOpenMenu();
                }
            }
        });
        layout.setPosition(position);
        layout.openMenu(menuView);
        mOpenView = layout;
        mOpenPosition = position;
        if (mOnMenuStateChangeListener != null) {
            mOnMenuStateChangeListener.onMenuOpen(position);
        }
    }

    private void closeOpenMenu() {
        if (mOpenView == null) {
            return;
        }
        SwipeMenuLayout view = mOpenView;
        int position = mOpenPosition;
        mOpenView = null;
        mOpenPosition = INVALID_POSITION;
        view.closeMenu();
        if (mOnMenuStateChangeListener != null) {
            mOnMenuStateChangeListener.onMenuClose(position);
        }
    }

    private void recordDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        mSwiping = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordDown(ev);
                if (mOpenView != null && mDownPosition != mOpenPosition) {
                    // A touch on another row only closes the open menu.
                    closeOpenMenu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwiping || isHorizontalSwipe(ev)) {
                    if (!mSwiping) {
                        mSwiping = true;
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onSwipeStart(mDownPosition);
                        }
                        // The list must not treat this gesture as a click or a scroll.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    float dx = ev.getX() - mDownX;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        // Any leftward swipe past the touch slop opens the menu on release, and
                        // the row does not follow the finger, while the real row scrolls with the
                        // finger and opens only after a fling or a drag past half the menu's
                        // width.
                        if (dx < 0) {
                            smoothOpenMenu(mDownPosition);
                        } else {
                            closeOpenMenu();
                        }
                    }
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mDownPosition);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        if (mDownPosition == INVALID_POSITION) {
            return false;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        return dx > mTouchSlop && dx > dy;
    }
}
