/*
 * Stand-in for baoyz SwipeMenuListView (com.baoyz.swipemenulistview.SwipeMenuCreator): fills the
 * menu of each row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
