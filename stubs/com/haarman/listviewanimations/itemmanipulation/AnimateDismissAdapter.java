/*
 * Stand-in for ListViewAnimations' old package (com.haarman.listviewanimations.itemmanipulation.
 * AnimateDismissAdapter<T>): a thin generic shim over the served com.nhaarman 2.6.0 adapter, with
 * the old setListView and a ListView callback.
 */
package com.haarman.listviewanimations.itemmanipulation;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class AnimateDismissAdapter<T> extends com.nhaarman.listviewanimations.itemmanipulation.AnimateDismissAdapter {

	public AnimateDismissAdapter(BaseAdapter baseAdapter, final OnDismissCallback callback) {
		super(baseAdapter, new com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback() {
			@Override
			public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
				callback.onDismiss((ListView) listView, reverseSortedPositions);
			}
		});
	}

	/** Must be called before the list's setAdapter, as in the old API. */
	public void setListView(ListView listView) {
		setAbsListView(listView);
	}
}
