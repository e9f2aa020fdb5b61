package com.drarorel.cpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.cpad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a filter popup, one label each, in list order. popType 1 is the yellow filter popup of
 * the search screens, popType 2 the library selector of the literature screen; it picks the
 * row text colour.
 */
public class LiteSearchFilterAdapter extends BaseAdapter {
	/** 黄色筛选弹出框 */
	public static final int POP_TYPE_FILTER = 1;
	/** 文献库选择弹出框 */
	public static final int POP_TYPE_LIBRARY = 2;

	private List<String> items;
	private LayoutInflater inflater;
	private int popType;

	public LiteSearchFilterAdapter(Context ctx, List<String> items, int popType) {
		this.items = items == null ? new ArrayList<String>() : items;
		this.popType = popType;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_filter_title;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lite_search_filter, parent, false);
			tv_filter_title = (TextView) convertView.findViewById(R.id.tv_filter_title);
			tv_filter_title.setTextColor(popType == POP_TYPE_FILTER ? 0xFF6B4E00 : 0xFF333333);
			convertView.setTag(tv_filter_title);
		} else {
			tv_filter_title = (TextView) convertView.getTag();
		}
		tv_filter_title.setText(items.get(position));
		return convertView;
	}
}
