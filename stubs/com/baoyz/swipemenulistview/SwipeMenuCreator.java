// Stand-in for the SwipeMenuListView library (not served by any registry): only the members this app calls.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row; menu.getViewType() tells which kind of row it is.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
