/*
 * Shows each CataLog from the list given to setData as one row with its title text, reusing rows
 * through a ViewHolder kept in each row's tag.
 */
package com.drarorel.cpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.CataLog;

import java.util.ArrayList;

public class CataLogAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private ArrayList<CataLog> cataLogs;

	public CataLogAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list reference without copying it, so getCount and getView read it
	 * directly.
	 */
	public void setData(ArrayList<CataLog> cataLogs) {
		this.cataLogs = cataLogs;
	}

	@Override
	public int getCount() {
		return cataLogs.size();
	}

	@Override
	public Object getItem(int position) {
		return cataLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Inflates the row and caches its title view only when no recycled row is offered;
		// otherwise the cached holder is reused and only the text changes.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_journal_details_catalog, null);
			holder.tv_catalog_title = (TextView) convertView.findViewById(R.id.tv_catalog_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_catalog_title.setText(cataLogs.get(position).getTitle());

		return convertView;
	}

	public final class ViewHolder {

		public TextView tv_catalog_title;

	}

}
