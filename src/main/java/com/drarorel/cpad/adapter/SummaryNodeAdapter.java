/*
 * Shows journal summary nodes in a list, one row per node with its title and a second line joining
 * its name and period; a recycled row is reused through its ViewHolder tag.
 */
package com.drarorel.cpad.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.JournalSummaryNode;

import java.util.ArrayList;

public class SummaryNodeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<JournalSummaryNode> nodes;
	
	/**
	 * Keeps the given list by reference. It must not be null, because getCount calls size on it
	 * directly.
	 */
	public SummaryNodeAdapter(LayoutInflater inflater,ArrayList<JournalSummaryNode> nodes){
		this.nodes = nodes;
		this.inflater = inflater;
	}
	
	@Override
	public int getCount() {
		return nodes.size();
	}

	@Override
	public Object getItem(int position) {
		return nodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_journal_summary_node, null);
			holder.tv_journal_summary_title = (TextView) convertView.findViewById(R.id.tv_journal_summary_title);
			holder.tv_journal_summary_name_period = (TextView) convertView.findViewById(R.id.tv_journal_summary_name_period);
			convertView.setTag(holder);
		} else { 
			holder = (ViewHolder) convertView.getTag(); 
		}
		holder.tv_journal_summary_title.setText(nodes.get(position).getTitle());
		// Name and period are joined with three spaces, so a node with name "A" and period "3"
		// shows "A   3". Through string concatenation, a null part appears as the text "null".
		holder.tv_journal_summary_name_period.setText(nodes.get(position).getName()+"   "+nodes.get(position).getPeriod());
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView tv_journal_summary_title;
		public TextView tv_journal_summary_name_period;
	}

}
