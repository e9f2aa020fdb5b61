package com.drarorel.cpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.JournalSubscribeEntity;

import java.util.ArrayList;

/**
 * Cells of one subscription pack's grid: each shows an entity's name beside a colour patch.
 * colorType 0, 1 and 2 give blue, green and yellow, as in LiteGroupAdapter. Cells keep the
 * list's order, since the grid click reads the entity by position.
 */
public class JournalSubscribeAdapter extends BaseAdapter {
	private static final int[] PATCH_COLORS = { 0xFF3A7BD5, 0xFF4CAF50, 0xFFF2B705 };

	private LayoutInflater inflater;
	private int colorType;
	private ArrayList<JournalSubscribeEntity> list;

	public JournalSubscribeAdapter(Context ctx, int colorType, ArrayList<JournalSubscribeEntity> list) {
		inflater = LayoutInflater.from(ctx);
		this.colorType = colorType;
		this.list = list == null ? new ArrayList<JournalSubscribeEntity>() : list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public JournalSubscribeEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_title;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_journal_subscribe, parent, false);
			View iv_patches = convertView.findViewById(R.id.iv_patches);
			if (iv_patches != null) {
				iv_patches.setBackgroundColor(PATCH_COLORS[Math.abs(colorType) % PATCH_COLORS.length]);
			}
			tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(tv_title);
		} else {
			tv_title = (TextView) convertView.getTag();
		}
		tv_title.setText(list.get(position).getName());
		return convertView;
	}
}
