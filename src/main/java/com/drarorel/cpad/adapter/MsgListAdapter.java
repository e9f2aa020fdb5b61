/*
 * Shows push messages handed in through setData, picking an icon and title format from each
 * message's type. setData must run before the list queries the adapter, because mMessages starts
 * null and getCount would throw. setData does not notify the list, so callers refresh it
 * themselves. remove deletes the message from the PushMesage store and from the list, then
 * refreshes.
 */
package com.drarorel.cpad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.MessageBean;
import com.drarorel.cpad.database.table.PushMesage;
import com.drarorel.cpad.variable.enums.MsgType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MsgListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<MessageBean> mMessages;
    private DateFormat mDateFormat;
    private Context mContext;

    public MsgListAdapter(Context context) {
        super();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // SimpleDateFormat built from a pattern alone uses the default locale and time zone, so
        // the shown day follows the device's zone.
        this.mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    public void setData(ArrayList<MessageBean> beans) {
        this.mMessages = beans;
    }

    /**
     * The store delete must come first: it reads getItem(position) while the item is still in the
     * list. Removing from the list first would make it delete the next message instead.
     */
    public void remove(int position) {
        PushMesage.getInstance(mContext).deleteSubscribe(getItem(position));
        mMessages.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMessages.size();
    }

    @Override
    public MessageBean getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holdview;
        if (convertView == null) {
            holdview = new ViewHolder();
            convertView = mInflater
                    .inflate(R.layout.msg_center_listview_item, null);
            holdview.cover = (ImageView) convertView.findViewById(R.id.iv_msgcenter_listview_item_cover);
            holdview.title = (TextView) convertView.findViewById(R.id.tv_msgcenter_listview_item_title);
            holdview.time = (TextView) convertView.findViewById(R.id.tv_msgcenter_listview_item_time);
            convertView.setTag(holdview);
        } else
            holdview = (ViewHolder) convertView.getTag();

        MessageBean bean = getItem(position);
        // Message types P, G, J and S each set the icon, title and time. Any other type leaves a
        // recycled row showing its previous content.
        switch (MsgType.getMsgType(bean.getType())) {
            case P:
                holdview.cover.setImageResource(R.drawable.msg_center_journal_icon);
                // A title "T" gives "期刊《T》更新至", followed by the year, "年", the period and "期".
                holdview.title.setText("期刊《" + bean.getTitle() + "》更新至"
                        + bean.getYear() + "年" + bean.getPeriod() + "期");
                // The Long from the modify time is passed to DateFormat.format, which reads a
                // Number as milliseconds since the epoch.
                holdview.time.setText(mDateFormat.format(Long.valueOf(bean
                        .getModifytime())));
                break;
            case G: // 课程
                holdview.cover.setImageResource(R.drawable.msg_center_cource_icon);
                holdview.title.setText(bean.getTitle() + " 文献馆有更新");
                holdview.time.setText(mDateFormat.format(Long.valueOf(bean
                        .getModifytime())));
                break;
            case J:
                holdview.cover.setImageResource(R.drawable.msg_center_hownet_icon);
                // Concatenating with "" turns the title into a String; a null title shows as the
                // text "null".
                holdview.title.setText(""+bean.getTitle());
                holdview.time.setText(mDateFormat.format(Long.valueOf(bean
                        .getModifytime())));
                break;
            case S:
                holdview.cover.setImageResource(R.drawable.msg_center_sys_icon);
                holdview.title.setText(""+bean.getTitle());
                holdview.time.setText(mDateFormat.format(Long.valueOf(bean
                        .getModifytime())));
                break;

            default:
                break;
        }
        return convertView;
    }

    /**
     * Cached on each row view through setTag, so findViewById runs only when a row is first
     * inflated.
     */
    public final class ViewHolder { // 缓存列表项控件来加快listview的加载速度
        public TextView title;
        public TextView time;
        public ImageView cover;

    }

}
