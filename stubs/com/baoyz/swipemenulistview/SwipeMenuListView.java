/*
 * Stand-in for baoyz SwipeMenuListView (com.baoyz.swipemenulistview.SwipeMenuListView), kept
 * simple: each row is wrapped in a MenuRow, and swiping a row left reveals its menu (built by the
 * creator) as a row of buttons on its right; swiping right closes it. Tapping a button closes the
 * menu and calls the listener with the row's adapter position and the item index. Rows stay the
 * list's direct children, so getPositionForView keeps working.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * Menus open and close at once, by showing or hiding a row of buttons added to the right of the
 * row's content. The library's SwipeMenuLayout instead scrolls the menu into view with an
 * animation, so smoothOpenMenu and smoothCloseMenu here do no smoothing, and the content narrows
 * instead of sliding aside.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int GESTURE_UNDECIDED = 0;
	private static final int GESTURE_SWIPE = 1;
	private static final int GESTURE_OTHER = 2;

	private final int mTouchSlop;
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/** Adapter position of the row whose menu is open, or INVALID_POSITION. */
	private int mOpenPosition = INVALID_POSITION;
	private float mDownX;
	private float mDownY;
	private int mGesture;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenPosition = INVALID_POSITION;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	/** Opens the menu of the row at adapter position position (closing any other). */
	public void smoothOpenMenu(int position) {
		ListAdapter adapter = getAdapter();
		if (mMenuCreator != null && adapter != null && position >= 0 && position < adapter.getCount()) {
			showMenu(position);
		}
	}

	public void smoothCloseMenu() {
		showMenu(INVALID_POSITION);
	}

	private void showMenu(int position) {
		mOpenPosition = position;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof MenuRow) {
				((MenuRow) child).setMenuOpen(((MenuRow) child).mPosition == position);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mGesture = GESTURE_UNDECIDED;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mGesture == GESTURE_UNDECIDED) {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					mGesture = GESTURE_SWIPE;
					if (dx < 0) {
						smoothOpenMenu(pointToPosition((int) mDownX, (int) mDownY) - getHeaderViewsCount());
					} else {
						smoothCloseMenu();
					}
					// A swipe is no tap: cancel the list's own pressed and click state.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				} else if (Math.abs(dy) > mTouchSlop) {
					mGesture = GESTURE_OTHER;
				}
			}
			break;
		default:
			break;
		}
		return mGesture == GESTURE_SWIPE || super.onTouchEvent(ev);
	}

	/** A row: the adapter's view, then the menu buttons (shown only while open). */
	private class MenuRow extends LinearLayout {

		View mContent;
		int mPosition;
		SwipeMenu mMenu;
		private LinearLayout mMenuView;

		MenuRow(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}

		void setContent(View content) {
			if (content == mContent) {
				return;
			}
			if (mContent != null) {
				removeView(mContent);
			}
			if (content.getParent() instanceof ViewGroup) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			mContent = content;
			addView(content, 0, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}

		void setMenuOpen(boolean open) {
			if (open && mMenuView == null) {
				buildMenu();
			}
			if (mMenuView != null) {
				mMenuView.setVisibility(open ? VISIBLE : GONE);
			}
		}

		private void buildMenu() {
			mMenu = new SwipeMenu();
			mMenuCreator.create(mMenu);
			mMenuView = new LinearLayout(getContext());
			List<SwipeMenuItem> items = mMenu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				if (item.getBackground() != null && item.getBackground().getConstantState() != null) {
					button.setBackgroundDrawable(item.getBackground().getConstantState().newDrawable());
				}
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						smoothCloseMenu();
						if (mOnMenuItemClickListener != null) {
							mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
						}
					}
				});
				mMenuView.addView(button, new LinearLayout.LayoutParams(
						item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
			addView(mMenuView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
	}

	/** Wraps the app's adapter so each row view sits in a MenuRow. */
	private class MenuAdapter extends BaseAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
			row.setContent(mAdapter.getView(position, row.mContent, parent));
			row.mPosition = position;
			row.setMenuOpen(position == mOpenPosition);
			// A dismiss animation leaves its row at height 0; a reused row gets its height back.
			ViewGroup.LayoutParams lp = row.getLayoutParams();
			if (lp != null && lp.height == 0) {
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				row.setLayoutParams(lp);
			}
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
