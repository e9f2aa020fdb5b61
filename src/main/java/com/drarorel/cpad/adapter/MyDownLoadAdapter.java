/*
 * Lists downloaded documents in rows with alternating backgrounds, showing the download date and a
 * source line. Each row also shows either a file-type logo or a selection checkbox. The public
 * visibility field switches every row between logo mode and checkbox mode, and each entity's
 * isChecked picks the checkbox image. Callers must notify the adapter after changing either.
 * setData must run before use, because downLoads starts null.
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
import com.drarorel.cpad.bean.DownLoadConditionEntity;

import java.util.ArrayList;

public class MyDownLoadAdapter extends BaseAdapter {

    /**
     * Held by reference from setData; callers that change it must call notifyDataSetChanged.
     */
    public ArrayList<DownLoadConditionEntity> downLoads;
    /**
     * iv_download_item显示控制属性
     **/
    public int visibility = View.GONE;
    private LayoutInflater inflater;

    public MyDownLoadAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<DownLoadConditionEntity> downLoads) {
        this.downLoads = downLoads;
    }

    @Override
    public int getCount() {
        return downLoads.size();
    }

    @Override
    public Object getItem(int position) {
        return downLoads.get(position);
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
            convertView = (LinearLayout) inflater.inflate(R.layout.item_mydownload_list_view, null);
            holdview.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holdview.tv_filename = (TextView) convertView.findViewById(R.id.tv_filename);
            holdview.tv_download_time = (TextView) convertView.findViewById(R.id.tv_download_time);
            holdview.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
            holdview.iv_download_logo = (ImageView) convertView.findViewById(R.id.iv_download_logo);
            holdview.iv_download_item = (ImageView) convertView.findViewById(R.id.iv_download_item);
            convertView.setTag(holdview);
        } else {
            holdview = (ViewHolder) convertView.getTag();
        }

        DownLoadConditionEntity downLoad = (DownLoadConditionEntity) getItem(position);

        // Position 0 gets the even background and position 1 the odd one. Both branches set it, so
        // recycled rows never keep the wrong stripe.
        if (position % 2 == 0) {
            holdview.ll_item.setBackgroundResource(R.drawable.collection_even_item_bg);
        } else {
            holdview.ll_item.setBackgroundResource(R.drawable.collection_odd_item_bg);
        }

        holdview.tv_filename.setText(downLoad.getTitle());
        // Year, month and day are joined with "-" exactly as the getters return them.
        holdview.tv_download_time.setText(downLoad.getInsertYear() + "-" + downLoad.getInsertMonth() + "-" + downLoad.getInsertDay());

        // The source database must not be null; equals and contains below would throw.
        String fileCataLog = downLoad.getDatabaseSource();
        String journalname = "";
        if (downLoad.getJournalName() == null) {
            journalname = "";
        } else {
            journalname = downLoad.getJournalName();
        }
        // A null marker becomes "", so only the exact text "yes" selects the related-item format.
        String fileCataLogPeriod = "";
        if (downLoad.getIsFromRela() == null) {
            fileCataLogPeriod = "";
        } else {
            fileCataLogPeriod = downLoad.getIsFromRela();
        }


        // Related items show only the journal name and the period, and skip the source database
        // rules.
        if (fileCataLogPeriod != null && "yes".equals(fileCataLogPeriod)) {
            holdview.tv_source.setText(journalname + "     " + downLoad.getPeriod());
        } else {
            // The first matching rule wins. "报纸" shows the publish date. Text containing "期刊" with
            // a non-empty period shows year and period. Empty, "论文", text containing "会议", "博士" or
            // "硕士" show the year only. Any other source keeps a recycled row's text.
            if (fileCataLog.equals("报纸")) {
                holdview.tv_source.setText(journalname + "     " + downLoad.getPublishDate());
            } else if (fileCataLog.contains("期刊") && !downLoad.getPeriod().equals("")) {
                holdview.tv_source.setText(journalname + "   " + downLoad.getYear() + "年" + downLoad.getPeriod() + "期");
            } else if (fileCataLog.equals("") || fileCataLog.equals("论文") || fileCataLog.contains("会议") ||
                    fileCataLog.equals("博士") || fileCataLog.equals("硕士")) {
                holdview.tv_source.setText(journalname + "   " + downLoad.getYear() + "年");
            }
        }

        // "硕士" and "博士" get the caj logo; every other source, including "", gets the pdf logo.
        if (!fileCataLog.equals("硕士") && !fileCataLog.equals("博士")) {
            holdview.iv_download_logo.setBackgroundResource(R.drawable.mydownload_pdf);
        } else {
            holdview.iv_download_logo.setBackgroundResource(R.drawable.mydownload_caj);
        }

        // The image follows isChecked at bind time, so a change shows only after the list
        // refreshes.
        if (downLoad.isChecked) {
            holdview.iv_download_item.setBackgroundResource(R.drawable.login_checkbox_btn_pressed);
        } else {
            holdview.iv_download_item.setBackgroundResource(R.drawable.login_checkbox_btn);
        }
        // Only View.VISIBLE enters checkbox mode. Any other value, including View.INVISIBLE, hides
        // the checkbox and shows the logo, so the two images never show together.
        if (visibility == View.VISIBLE) {
            holdview.iv_download_logo.setVisibility(View.GONE);
            holdview.iv_download_item.setVisibility(View.VISIBLE);
        } else {
            holdview.iv_download_item.setVisibility(View.GONE);
            holdview.iv_download_logo.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Cached on each row view through setTag, so findViewById runs only when a row is first
     * inflated.
     */
    public class ViewHolder { // 缓存列表项控件来加快listview的加载速度
        LinearLayout ll_item;
        TextView tv_filename;
        /**
         * 下载的时间
         **/
        TextView tv_download_time;
        /**
         * 来源
         **/
        TextView tv_source;
        ImageView iv_download_logo;
        public ImageView iv_download_item;
    }
}
