/*
 * Fills literature search result rows and lets the user start a download or open an article from
 * each row's download area. Unlike a database-only check, the downloaded icon needs the entity's
 * isDownloaded flag to be true, and the two updateView overloads set that flag from the database
 * once a download ends. On a click, a downloaded article opens in the reader. Otherwise the
 * handler checks the network, the login and the in-progress list, then builds a
 * DownLoadConditionEntity that carries the row position. It stores the row view in
 * CommonVariables.mapView, shows the transparent overlay and passes everything, including the
 * handler, to UserPayCenterUtil.getPayInfo. The handler's messages later hide the overlay or show
 * the progress state.
 */
package com.drarorel.cpad.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.cpad.R;
import com.drarorel.cpad.act.LoginActivity;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.bean.LiteSearchBaseInfoEntity;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.DeviceUtils;
import com.drarorel.cpad.utils.OpenReaderUtils;
import com.drarorel.cpad.utils.TextViewUtils;
import com.drarorel.cpad.utils.UserPayCenterUtil;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.variable.CommonVariables;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiteSearchAdapter extends BaseAdapter {

    /**
     * The constructor puts an empty list in place of null; notifyData stores the given reference
     * without copying it.
     */
    private List<LiteSearchBaseInfoEntity> entities;
    private LayoutInflater inflater;
    private Context context;
    private String KeyWords;

    private DBOprator operator;
    /**
     * Overwritten by each getView call and each three-argument updateView call, so message 2 acts
     * on the last row bound or passed in, not necessarily the row that was clicked.
     */
    private TextView pb_loading_pay;
    private ImageView iv_lite_download;
    private DownLoadConditionEntity downLoadConditionEntity;

    /**
     * The root view is only passed on to the payment flow.
     */
    private View rootView;
    private LinearLayout layout_transpa;

    /**
     * A Handler built without a Looper uses the looper of the thread that creates the adapter, so
     * the view changes below run on that thread. Message 1 hides the overlay shown on a click.
     * Message 2 shows progress and redraws, and the redraw sets each row's state again from the
     * in-progress list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    layout_transpa.setVisibility(View.GONE);
                    break;
                case 2:
                    pb_loading_pay.setVisibility(View.VISIBLE);
                    iv_lite_download.setVisibility(View.GONE);
                    notifyDataSetChanged();
                    break;
            }

        }
    };

    public LiteSearchAdapter(Context context,
                             List<LiteSearchBaseInfoEntity> entities, String KeyWords, View rootView, LinearLayout layout_transpa) {
        this.context = context;
        this.rootView = rootView;
        this.KeyWords = KeyWords;
        this.layout_transpa = layout_transpa;
        if (entities == null) {
            this.entities = new ArrayList<LiteSearchBaseInfoEntity>();
        } else {
            this.entities = entities;
        }
        inflater = LayoutInflater.from(context);
        operator = new DBOprator(context);

    }

    public void notifyData(List<LiteSearchBaseInfoEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    /**
     * The position comes from the condition entity as stored at click time. The flag is set only
     * while that position is still within the list and holds the same article.
     */
    public void updateView(DownLoadConditionEntity conditionEntity,
                           TextView pb, ImageView iv) {
        this.pb_loading_pay = pb;
        this.iv_lite_download = iv;
        pb_loading_pay.setVisibility(View.GONE);
        iv_lite_download.setVisibility(View.VISIBLE);

        if (operator.IsLiteDownLoaded(conditionEntity.getCode())) {
            Toast.makeText(context, conditionEntity.getTitle() + "下载成功",
                    Toast.LENGTH_SHORT).show();
            setDownloadedAt(conditionEntity, true);
        } else {
            Toast.makeText(context, conditionEntity.getTitle() + "下载失败，请重新下载",
                    Toast.LENGTH_SHORT).show();
            setDownloadedAt(conditionEntity, false);
        }
        notifyDataSetChanged();
    }

    private void setDownloadedAt(DownLoadConditionEntity conditionEntity, boolean downloaded) {
        int position = conditionEntity.getPosition();
        if (position >= 0 && position < entities.size() && conditionEntity.getCode() != null
                && conditionEntity.getCode().equals(entities.get(position).getCode())) {
            entities.get(position).isDownloaded = downloaded;
        }
    }

    /**
     * Only checks that the position is below the list size, and writes the database result into
     * whichever entity is now at that position without comparing codes.
     */
    public void updateView(DownLoadConditionEntity conditionEntity) {
        if (conditionEntity.getPosition() < entities.size()) {
            if (operator.IsLiteDownLoaded(conditionEntity.getCode())) {
                entities.get(conditionEntity.getPosition()).isDownloaded = true;
            } else {
                entities.get(conditionEntity.getPosition()).isDownloaded = false;
            }
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when notifyData replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final LiteSearchBaseInfoEntity infoEntity = entities.get(position);
        // A new row is inflated on every call, because convertView is ignored.
        View view = inflater.inflate(R.layout.item_literature_search_list, null);
        TextView tv_literature_search_title = (TextView) view
                .findViewById(R.id.tv_literature_search_title);
        TextView tv_literature_search_publishdate = (TextView) view
                .findViewById(R.id.tv_literature_search_publishdate);
        TextView tv_literature_search_abstracts = (TextView) view
                .findViewById(R.id.tv_literature_search_abstracts);
        TextView tv_literature_search_datasources = (TextView) view
                .findViewById(R.id.tv_literature_search_datasources);
        TextView tv_literature_search_refe_download_count = (TextView) view
                .findViewById(R.id.tv_literature_search_refe_download_count);

        LinearLayout layout_lite_search_dwonload = (LinearLayout) view.findViewById(R.id.layout_lite_search_dwonload);
        // The download area is three twentieths of the screen width, computed in integers with the
        // multiplication first; on a 1080-pixel screen that is 3240 / 20 = 162 pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceUtils.screenWidth * 3 / 20, LinearLayout.LayoutParams.MATCH_PARENT);
        layout_lite_search_dwonload.setLayoutParams(layoutParams);

        iv_lite_download = (ImageView) view.findViewById(R.id.iv_lite_download);
        pb_loading_pay = (TextView) view.findViewById(R.id.pb_loading_pay);

        // Backgrounds cycle every three rows; for example, position 5 gives 5 % 3 = 2, which is
        // yellow.
        if (position % 3 == 0) {
            layout_lite_search_dwonload
                    .setBackgroundResource(R.drawable.selector_blue);
        } else if (position % 3 == 1) {
            layout_lite_search_dwonload
                    .setBackgroundResource(R.drawable.selector_green);
        } else if (position % 3 == 2) {
            layout_lite_search_dwonload
                    .setBackgroundResource(R.drawable.selector_yellow);
        }

        // getView never reads the downloaded state from the database itself. A row whose flag is
        // false shows the download icon even when a record exists, until updateView sets the flag.
        DownLoadConditionEntity downLoadCondition = operator.getLiteDownLoadByCode(infoEntity.getCode());
        if (infoEntity != null && infoEntity.isDownloaded && downLoadCondition != null) {
            String savePath = downLoadCondition.getSavePath();
            if (savePath != null) {
                File file = new File(savePath);
                if (file != null && file.exists()) {
                    iv_lite_download.setBackgroundResource(R.drawable.open_book);
                } else {
                    // A record whose file has gone missing is deleted from the database, so the
                    // next click starts a new download instead of opening the reader. A null save
                    // path leaves the icon as inflated.
                    operator.DeleteLiteDownLoadByCode(infoEntity.getCode());
                    iv_lite_download.setBackgroundResource(R.drawable.lite_search_download_icon);
                }
            }
        } else {
            // Codes still in the shared in-progress list show the progress text in place of the
            // icon.
            if (CommonVariables.downLoadingList.contains(infoEntity.getCode())) {
                pb_loading_pay.setVisibility(View.VISIBLE);
                iv_lite_download.setVisibility(View.GONE);
            } else {
                iv_lite_download.setVisibility(View.VISIBLE);
                iv_lite_download.setBackgroundResource(R.drawable.lite_search_download_icon);
                pb_loading_pay.setVisibility(View.GONE);
            }
        }

        String title = infoEntity.getName();
        setFormatText(tv_literature_search_title, KeyWords, title);

        String publishDate = "";
        if (infoEntity.getPublishdata() == null) {
            publishDate = "";
        } else {
            publishDate = infoEntity.getPublishdata();
        }
        tv_literature_search_publishdate.setText(publishDate);

        String periodical = infoEntity.getPeriodical();
        String year = infoEntity.getYear();
        String period = infoEntity.getPeriod();
        String date = "";
        // Only empty strings are tested. Year "2015" with period "3" gives "2015年3期", and an empty
        // period gives "2015年".
        if (!"".equals(year) && !"".equals(period)) {
            date = year + "年" + period + "期";
        } else if ("".equals(year)) {
            date = "";
        } else if ("".equals(period)) {
            date = year + "年";
        }

        String periodcalinfo = periodical + "  " + date;
        String sources = infoEntity.getDataBaseSource();
        setPeriodCalName(tv_literature_search_datasources, sources, periodcalinfo, periodical, year);

        String downloadcount = infoEntity.getDownloadCount();
        String refcount = infoEntity.getRefCount();
        String indexinfo = "被引频次(" + refcount + ") | 下载次数(" + downloadcount + ")";
        tv_literature_search_refe_download_count.setText(indexinfo);

        tv_literature_search_abstracts.setText(TextViewUtils.BanjiaoToQuanjiao(infoEntity.getAbstracts()) + "..");

        // A final copy of the row is needed so the click listener can store it in mapView.
        final View itemView = view;

        layout_lite_search_dwonload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click checks the database rather than the entity flag, so an article whose
                // flag has not been set yet still opens if it was downloaded.
                if (operator.IsLiteDownLoaded(infoEntity.getCode())) {
                    DownLoadConditionEntity dbLiteSearchBaseInfoEntity = operator.getLiteDownLoadByCode(infoEntity.getCode());
                    OpenReaderUtils.openReader(context, dbLiteSearchBaseInfoEntity);
                } else {
                    if (DeviceUtils.isNetworkConnected(context)) {

                        boolean isHasLogin = AccountUtil.isUserLogin(context);
                        if (isHasLogin) {
                            // Stops a second request for an article that is already in the shared
                            // in-progress list.
                            if (CommonVariables.downLoadingList.contains(infoEntity.getCode())) {
                                Toast.makeText(context, "文章正在下载中", Toast.LENGTH_SHORT).show();
                            } else {
                                boolean isFromList = true;
                                downLoadConditionEntity = new DownLoadConditionEntity(infoEntity.getCode(), infoEntity.getName(),
                                        infoEntity.getDataBaseSource(), infoEntity.getPublishdata(),
                                        infoEntity.getPeriodical(), infoEntity.getYear(), infoEntity.getPeriod());

                                // The position set here lets updateView find this row's entity
                                // later. mapView is keyed by position, so a later click at the
                                // same position replaces the stored view.
                                downLoadConditionEntity.setPosition(position);
                                CommonVariables.mapView.put(position, itemView);
                                // The overlay stays visible until the handler receives message 1.
                                layout_transpa.setVisibility(View.VISIBLE);

                                UserPayCenterUtil.getPayInfo(context, downLoadConditionEntity, rootView, CommonVariables.DownloadCompleteAction, isFromList, handler);
                            }
                        } else {
                            Intent intentLogin = new Intent(context, LoginActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context
                            // that is not an Activity.
                            intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intentLogin);
                        }
                    } else {
                        Toast.makeText(context, "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return view;
    }

    /**
     * The containment test and the highlight both ignore case; the title's own text is escaped.
     */
    private void setFormatText(TextView tv, String keyWord, String value) {
        if (value.toLowerCase().contains(keyWord.toLowerCase())) {
            String redFrontStr = "<font color = '#d80101'>";
            String redLaterStr = "</font>";
            // keyword is matched literally, not as a regex
            value = TextViewUtils.highlight(value, keyWord, redFrontStr, redLaterStr);
            tv.setText(Html.fromHtml(value));
        } else {
            tv.setText(value);
        }
    }

    /**
     * Journal and conference sources match by substring, and newspaper and thesis sources must
     * match exactly. Any other source leaves the text as inflated. For example, a conference
     * source with periodical P and year 2016 shows "P  2016年".
     */
    private void setPeriodCalName(TextView tv, String sources, String periodcalinfo, String periodical, String year) {
        if (sources.contains("期刊")) {
            tv.setText(periodcalinfo);
        } else if (sources.equals("报纸")) {
            tv.setText(periodical);
        } else if (sources.equals("硕士") || sources.equals("博士")) {
            tv.setText(periodical + "  " + year + "年" + "  " + sources + "论文");
        } else if (sources.contains("会议")) {
            tv.setText(periodical + "  " + year + "年");
        }
    }

    /**
     * Holds references to one row's views.
     */
    public class ViewHolderLiteSearch {
        TextView tv_literature_search_title;
        TextView tv_literature_search_publishdate;
        TextView tv_literature_search_abstracts;
        TextView tv_literature_search_datasources;
        TextView tv_literature_search_refe_download_count;
        FrameLayout layout_lite_search_dwonload;
        public ImageView iv_lite_download;
        public TextView pb_loading_pay;
    }

}
