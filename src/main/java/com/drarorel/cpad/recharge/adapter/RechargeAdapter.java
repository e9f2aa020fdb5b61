/*
 * Fills a list of recharge methods from two string-array resources, pairing each title and
 * introduction with a fixed icon by position and hiding the discount badge on the two SMS-based
 * methods.
 */
package com.drarorel.cpad.recharge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.cpad.R;

public class RechargeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] titles = null;
	private String[] intros = null;

	/**
	 * Icons are matched to titles by index alone, so titles may have at most six entries and
	 * intros at least as many as titles, or getView goes out of bounds.
	 */
	private int[] icons = { R.drawable.icon_zhifubao, R.drawable.icon_weixin, R.drawable.icon_zhiwangka, R.drawable.icon_chongzhika,
			R.drawable.icon_zhongguoyidong, R.drawable.icon_zhongguodianxin };

	public RechargeAdapter(Context context) {
		titles = context.getResources().getStringArray(R.array.recharge_ops);
		intros = context.getResources().getStringArray(R.array.recharge_dis);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		// The row count follows the titles array only.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {

		return titles[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holderView;

		if (convertView == null) {
			holderView = new ViewHolder();
			convertView = inflater.inflate(R.layout.recharge_item_recharge, null);
			holderView.iv_charge_icon = (ImageView) convertView.findViewById(R.id.iv_charge_icon);
			holderView.iv_discount_icon = (ImageView) convertView.findViewById(R.id.iv_discount_icon);
			holderView.tv_recharge_catalog = (TextView) convertView.findViewById(R.id.tv_recharge_catalog);
			holderView.tv_recharge_intro = (TextView) convertView.findViewById(R.id.tv_recharge_intro);
			convertView.setTag(holderView);
		} else {
			holderView = (ViewHolder) convertView.getTag();
		}

		// Icon and texts are set on every call because the row may be a recycled view from another
		// position.
		holderView.iv_charge_icon.setBackgroundResource(icons[position]);
		holderView.tv_recharge_catalog.setText(titles[position]);
		holderView.tv_recharge_intro.setText(intros[position]);

		// Matching is on the exact title text from R.array.recharge_ops, so renaming either title
		// changes which rows show the badge; visibility is set in both branches since rows are
		// recycled.
		if (titles[position].equals("移动短信充值") || titles[position].equals("电信短信充值"))
			holderView.iv_discount_icon.setVisibility(View.GONE);
		else
			holderView.iv_discount_icon.setVisibility(View.VISIBLE);

		return convertView;
	}

	class ViewHolder {
		ImageView iv_charge_icon;
		ImageView iv_discount_icon;
		TextView tv_recharge_catalog;
		TextView tv_recharge_intro;
	}
}
