/*
 * Stand-in for ListViewAnimations' old package (com.haarman.listviewanimations.itemmanipulation.
 * OnDismissCallback): the dismiss callback with a ListView, as the app calls it; AnimateDismissAdapter
 * hands on to the served com.nhaarman 2.6.0 one.
 */
package com.haarman.listviewanimations.itemmanipulation;

import android.widget.ListView;

public interface OnDismissCallback {

	/** Called after the rows at reverseSortedPositions (highest first) were animated out. */
	void onDismiss(ListView listView, int[] reverseSortedPositions);
}
