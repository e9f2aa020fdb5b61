package com.drarorel.cpad.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures all of its rows and never scrolls itself. Used for the node lists of
 * the journal summary page, which scrolls as a whole; item clicks work as in any ListView.
 */
public class SlistView extends ListView {

	public SlistView(Context context) {
		super(context);
	}

	public SlistView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlistView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size lets the list measure the full height of all rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
