/*
 * Binds the recharge amounts to grid cells sized from the screen width, highlighting the one
 * selected position and showing the bonus line and description only for amounts whose description
 * mentions 知网券. The activity supplies the list through setData and the selection through
 * setSelectPosition, then calls notifyDataSetChanged to redraw.
 */
package com.drarorel.cpad.recharge.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.recharge.entity.Money;
import com.drarorel.cpad.utils.system.XSystem;

import java.util.ArrayList;

public class MoneySelectAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<Money> moneys;
    /**
     * Selected index; -1 matches no cell, so nothing is highlighted.
     */
    private int position;
    private int myScreenWidth; // 定义布局控件大小

    public MoneySelectAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // The context must be an Activity, since it is cast for XSystem.getScreenSize; element 0
        // of the result is taken as the width.
        myScreenWidth = XSystem.getScreenSize((Activity) context)[0];// 根据类型传入当前屏幕宽度
    }

    public void setData(ArrayList<Money> moneys) {
        this.moneys = moneys;
    }

    public Money getSelectMoney(int mPosition){
    	// -1 yields null for no selection; any other value must be a valid index into moneys.
    	return mPosition == -1?null:moneys.get(mPosition);
    }
    
    public void setSelectPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCount() {
        return moneys.size();
    }

    @Override
    public Money getItem(int position) {
        return moneys.get(position);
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
            convertView = inflater.inflate(R.layout.recharge_item_money_select, null);
            // Each cell is a quarter of the screen width wide and a seventh of it tall, e.g. 1080
            // px gives 270 by 154.
            convertView.setLayoutParams(new AbsListView.LayoutParams(myScreenWidth / 4, (myScreenWidth) / 7));
            holder.mLayout = (LinearLayout) convertView.findViewById(R.id.ll_select_view);

            holder.select_line = convertView.findViewById(R.id.select_line);

            holder.tv_select_money = (TextView) convertView.findViewById(R.id.tv_select_money);
            holder.tv_select_des = (TextView) convertView.findViewById(R.id.tv_select_des);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set visibility because a recycled view keeps the state of the row it last
        // showed.
        if (!moneys.get(position).getDescription().contains("知网券")) {
            holder.select_line.setVisibility(View.GONE);
            holder.tv_select_des.setVisibility(View.GONE);
        } else {
            holder.select_line.setVisibility(View.VISIBLE);
            holder.tv_select_des.setVisibility(View.VISIBLE);
        }

        if (position == this.position) {
            holder.mLayout.setBackgroundResource(R.drawable.item_recharge_bg_select);
        } else {
            holder.mLayout.setBackgroundResource(R.drawable.item_recharge_bg_normal);
        }

        // The whole-yuan part is cut at the decimal point of the double's string form, e.g. 300.0
        // gives "300.0", the point is at index 3, and the cell shows "¥ 300".
        int mSplit = String.valueOf((moneys.get(position).getSums())).indexOf(".");
        holder.tv_select_des.setText(moneys.get(position).getDescription());
        holder.tv_select_money.setText("¥ " + String.valueOf(moneys.get(position).getSums()).substring(0, mSplit));
        return convertView;
    }

    public final class ViewHolder {
        public LinearLayout mLayout;
        public View select_line;
        public TextView tv_select_money;
        public TextView tv_select_des;
    }
}
