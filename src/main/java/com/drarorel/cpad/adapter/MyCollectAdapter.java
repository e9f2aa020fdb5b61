/*
 * Lists collected literature entries in rows with alternating backgrounds. Each row shows the
 * insert date, a source line whose format depends on the entity's source database text, and a
 * checkbox image. Callers drive selection through two public members: the visibility field shows
 * or hides the checkbox on every row, and each entity's isChecked picks its checked image. Callers
 * must notify the adapter after changing either. setData must run before use, because collects
 * starts null.
 */
package com.drarorel.cpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.LiteAbstractEntity;

import java.util.ArrayList;

public class MyCollectAdapter extends BaseAdapter {

    public ArrayList<LiteAbstractEntity> collects;
    /**
     * Applied to every row's checkbox on each bind; View.GONE keeps all checkboxes hidden until a
     * caller changes it.
     */
    public int visibility = View.GONE;
    private LayoutInflater inflater;

    public MyCollectAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<LiteAbstractEntity> collects) {
        this.collects = collects;
    }

    @Override
    public int getCount() {
        return collects.size();
    }

    @Override
    public Object getItem(int position) {
        return collects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holdview = null;

        if (convertView == null) {
            holdview = new ViewHolder();
            // Inflating with a null parent ignores the layout parameters set on the item layout's
            // root.
            convertView = (LinearLayout) inflater.inflate(R.layout.item_mycollect_list_view, null);
            holdview.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holdview.tv_filename = (TextView) convertView.findViewById(R.id.tv_filename);
            holdview.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holdview.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
            holdview.iv_collection_item = (ImageView) convertView.findViewById(R.id.iv_collection_item);
            convertView.setTag(holdview);
        } else {
            holdview = (ViewHolder) convertView.getTag();
        }

        LiteAbstractEntity collect = (LiteAbstractEntity) getItem(position);

        // Position 0 gets the even background and position 1 the odd one. Both branches set it, so
        // recycled rows never keep the wrong stripe.
        if (position % 2 == 0) {
            holdview.ll_item.setBackgroundResource(R.drawable.collection_even_item_bg);
        } else {
            holdview.ll_item.setBackgroundResource(R.drawable.collection_odd_item_bg);
        }

        holdview.tv_filename.setText(collect.getTitle());
        // The three insert parts are joined with "-" exactly as the getters return them, with no
        // reformatting.
        holdview.tv_time.setText(collect.getInsertyear() + "-" + collect.getInsertmonth()
                + "-" + collect.getInsertday());

        // The source database must not be null; equals below would throw. A null journal name is
        // replaced by "" so it does not print as "null".
        String fileCataLog = collect.getSourcedatabase();
        String journalname = "";
        if (collect.getJournalname() == null) {
            journalname = "";
        } else {
            journalname = collect.getJournalname();
        }

        // The first matching rule wins. "报纸" shows the publish data. Text containing "期刊" with a
        // non-empty period shows year and period, and a null period throws. Empty, "论文", text
        // containing "会议", "博士" or "硕士" show the year only. Any other source leaves tv_source with
        // a recycled row's text.
        if (fileCataLog.equals("报纸")) {
            holdview.tv_source.setText(journalname + "     " + collect.getPublishdata());
        } else if (fileCataLog.contains("期刊") && !collect.getPeriod().equals("")) {
            holdview.tv_source.setText(journalname + "   " + collect.getYear() + "年" + collect.getPeriod() + "期");
        } else if (fileCataLog.equals("") || fileCataLog.equals("论文") || fileCataLog.contains("会议") ||
                fileCataLog.equals("博士") || fileCataLog.equals("硕士")) {
            holdview.tv_source.setText(journalname + "   " + collect.getYear() + "年");
        }
        // Reads the same entity as collect; the image follows isChecked at bind time, so a toggle
        // needs a refresh to show.
        if (collects.get(position).isChecked) {
            holdview.iv_collection_item.setBackgroundResource(R.drawable.login_checkbox_btn_pressed);
        } else {
            holdview.iv_collection_item.setBackgroundResource(R.drawable.login_checkbox_btn);
        }
        holdview.iv_collection_item.setVisibility(visibility);
        return convertView;
    }

    public class ViewHolder { // 缓存列表项控件来加快listview的加载速度
        LinearLayout ll_item;
        TextView tv_filename;
        TextView tv_time;
        TextView tv_source;
        public ImageView iv_collection_item;
    }
}
