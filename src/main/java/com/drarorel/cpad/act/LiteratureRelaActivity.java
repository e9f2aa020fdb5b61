/*
 * Shows one literature item's detail screen: title, author, a source row, subject categories, the
 * abstract or full text in a WebView, and buttons to download or read the PDF, collect, share and
 * fetch related literature. It is entered in one of two ways. From the collection list, an already
 * stored LiteAbstractEntity is shown with no request. From any other item, the item's code is sent
 * to the abstract service, and the result arrives through handlerAbstract. Related literature is
 * fetched on demand and inflated into nested rows; their index and tag let the download-complete
 * broadcast find a row later. onCreate must call preData and initData before initView, because
 * initView reads the intent fields and the database operator, and the two receivers registered
 * there are unregistered in onDestroy.
 */
package com.drarorel.cpad.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.PageLiteratureAdapter;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.bean.LiteAbstractEntity;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.bean.RelateLitetureEntity;
import com.drarorel.cpad.bean.RelateSubLiteture;
import com.drarorel.cpad.broadcast.ActFinishBroadCastReceiver;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.database.table.Literature;
import com.drarorel.cpad.utils.AsynchronousHttpClientUtil;
import com.drarorel.cpad.utils.DataFormatUtil;
import com.drarorel.cpad.utils.DeviceUtils;
import com.drarorel.cpad.utils.OpenReaderUtils;
import com.drarorel.cpad.utils.TextViewUtils;
import com.drarorel.cpad.utils.UserPayCenterUtil;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.drarorel.cpad.widget.noscrollview.NoScrollListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so onClick handles every top-level button by view id; each
 * related-literature row gets its own MyClickListener instead.
 */
public class LiteratureRelaActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes for handlerAbstract (1 to 3) and handlerRelateLite (4 to 6). Each network
     * callback posts exactly one of them, so every view change after a request goes through a
     * Handler.
     */
    private static final int ABSTRACT_SUCCESS = 1;
    private static final int ABSTRACT_FAILURE = 2;
    private static final int ABSTRACT_NODATA = 3;
    private static final int RELATELITE_SUCCESS = 4;
    private static final int RELATELITE_FAILURE = 5;
    private static final int RELATELITE_NODATA = 6;
    /**
     * Filled only from the "collection" intent extra; when isFromCollection is true it supplies
     * the filename used for collecting, sharing, downloading and related-literature requests.
     */
    public LiteAbstractEntity abstractInfo;// 收藏而来的文章基本信息
    /**
     * Created in initData and registered in onCreate for CommonVariables.DownloadCompleteAction;
     * it updates the main PDF button or a related row when a download ends.
     */
    private DownLoadPDFRelateBroadcastReceiver downLoadBroadcastReceiver;// DownLoadPDF文献的广播
    private LinearLayout layout_lite_subscribing;// 用来阻止下层控件的点击事件
    private NoScrollListView layout_lite_resource;// 页面资源显示控件
    /**
     * Passed to UserPayCenterUtil.getPayInfo as the container the pay prompt is shown in.
     */
    private FrameLayout lite_frag_abs_root;// 用来加载遮罩层
    /**
     * Made visible when a pay flow starts and hidden by what 1 from handlerPay or relaHandlerPay;
     * while visible, onTouchListener swallows touches on the overlay layouts.
     */
    private LinearLayout layout_frag_abs_transparent;// 标识是否显示加载遮罩层
    private ImageView iv_relate_lite_abstracts_back;
    private ImageView iv_rela_home_back;// 返回图标(首页)
    private ImageView iv_rela_share;
    private ImageView iv_download_pdf;
    private TextView tv_lite_abstracts_title;
    private TextView tv__lite_abstracts_author;
    private TextView tv_pdfsize;
    private ImageView iv_collection;// 收藏和取消 收藏
    private TextView tv_downloading_pdf;//正在下载时显示的View
    /**
     * Item passed under "searchinfo"; its code is the filename sent to both web requests and the
     * key checked against the download table and CommonVariables.downLoadingList.
     */
    private RelateSubLiteture searchBaseInfoEntity;
    /**
     * Chooses between abstractInfo and searchBaseInfoEntity/abstractEntity in almost every branch
     * below; read from the intent with a default of false.
     */
    private boolean isFromCollection;
    /**
     * Listens for CommonVariables.actFinishAction, which onClick sends from the home button, so
     * stacked screens can all receive it.
     */
    private ActFinishBroadCastReceiver receiver = null;// 自定义广播，用于销毁该界面

    private LinearLayout layout_lite_abstracts_loading;
    private LinearLayout layout_lite_abstracts_loading_failure;
    private LinearLayout layout_lite_abstracts_loading_nodata;
    private WebView webview_lite_abstracts;
    private SharedPreferences preferences;
    /**
     * Both values are set by getFontStyle right before each loadData and are written into the
     * page's CSS in pt; they start at 0.
     */
    private int lineHeight;//输出的内容的行间距
    private int fontSize;// 获取字体的大小

    private LinearLayout layout_get_relate_area;// 防止点击后出现View的移动
    private LinearLayout btn_getrelate_lite;// 获取相关文献
    private LinearLayout pb_loading_relate_lite;// 转圈显示

    private LinearLayout layout_relatelite;// 显示外部大容器
    /**
     * Null until handlerAbstract receives ABSTRACT_SUCCESS; on the non-collection path the collect
     * and share buttons stay unclickable until then, and pdfDownLoadActionFromLite does nothing
     * while it is null.
     */
    private LiteAbstractEntity abstractEntity;// 存储从网络中获取的文献基本信息
    private LayoutInflater layoutInflater;

    /**
     * Rows for layout_lite_resource: subject categories built by inflaterSubject, followed by the
     * one source row that setValues appends.
     */
    private List<LiteratureBean> mLiteratureList;// 主题分类的集合
    private PageLiteratureAdapter mAdapter;// 页面资源的适配器

    private DBOprator operator;

    /**
     * 获取摘要的Handler
     */
    private Handler handlerAbstract = new Handler() {
        // On success, stores the parsed entity and fills the views first, and only then makes
        // collect and share clickable, because both click paths read abstractEntity. The collect
        // icon shows whether the filename already exists in the collection table. Failure and
        // no-data only switch the loading panels, leaving the buttons disabled.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ABSTRACT_SUCCESS://获取摘要信息成功
                    abstractEntity = (LiteAbstractEntity) msg.obj;
                    setValues(abstractEntity);
                    iv_collection.setClickable(true);
                    iv_rela_share.setClickable(true);
                    iv_rela_share.setBackgroundResource(R.drawable.btn_share);
                    // 进行数据库查询，如果查询到代表此文章已经收藏
                    if (operator.IsExists(abstractEntity.getFilename())) {
                        iv_collection.setBackgroundResource(R.drawable.collection_success);
                    } else {
                        iv_collection.setBackgroundResource(R.drawable.collection_before);
                    }
                    endLoad();
                    break;
                case ABSTRACT_FAILURE:
                    failureLoad();
                    break;
                case ABSTRACT_NODATA:
                    noDataLoad();
                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * 获取相关文献的Handler
     */
    private Handler handlerRelateLite = new Handler() {
        // Builds one outer block per RelateLitetureEntity and up to five inner rows per block,
        // appended in order to layout_relatelite. As long as that container starts empty, the
        // outer index i equals the block's child index, and the inner index j becomes the row tag
        // "RL"+j; the broadcast receiver relies on this pair. Example: groups holding 7, 2 and 0
        // items give three blocks with 5, 2 and 0 rows.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RELATELITE_SUCCESS://获取相关文献成功
                    List<RelateLitetureEntity> litetureEntities = (List<RelateLitetureEntity>) msg.obj;
                    // 动态添加网络获取的数据
                    for (int i = 0; i < litetureEntities.size(); i++) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        LinearLayout mLayoutExternalLiterature = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(
                                R.layout.item_external_realtelite, null);// 大容器布局
                        LinearLayout layout_external_context = (LinearLayout) mLayoutExternalLiterature
                                .findViewById(R.id.layout_external_context);//大容器中的内容Layout
                        TextView tv_external_title = (TextView) mLayoutExternalLiterature
                                .findViewById(R.id.tv_external_relatelite_title);
                        tv_external_title.setText(litetureEntities.get(i).getTitle());
                        mLayoutExternalLiterature.setTag("exter" + i);
                        layout_external_context.setTag("ext content" + i);

                        List<RelateSubLiteture> iteminfos = litetureEntities.get(i).getSubLitetures();
                        int size;
                        // size is the smaller of the item count and five, so 8 items show 5 rows
                        // and 3 items show 3.
                        if (iteminfos.size() > 5) {
                            size = 5;
                        } else {
                            size = iteminfos.size();
                        }
                        for (int j = 0; j < size; j++) {
                            LinearLayout.LayoutParams itemparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                                    1);
                            LinearLayout mLayoutInternalLiterature = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(
                                    R.layout.item_internal_relatelite, null);
                            mLayoutInternalLiterature.setTag("RL" + j);
                            TextView tv_title = (TextView) mLayoutInternalLiterature.findViewById(R.id.tv_internal_relatelite_title);
                            ImageView iv_download = (ImageView) mLayoutInternalLiterature.findViewById(R.id.iv_relatelite_download);
                            TextView tv_downloading = (TextView) mLayoutInternalLiterature.findViewById(R.id.tv_relatelite_downloading_pdf);
                            // html标签：标题后接来源和期次
                            String wenxiantitle;
                            // Null title and name become empty strings, because Java string
                            // concatenation would otherwise print the text "null" in the row.
                            if (iteminfos.get(j).getTitle() == null) {
                                wenxiantitle = "";
                            } else {
                                wenxiantitle = iteminfos.get(j).getTitle();
                            }
                            String name;
                            if (iteminfos.get(j).getName() == null) {
                                name = "";
                            } else {
                                name = iteminfos.get(j).getName();
                            }
                            String period = iteminfos.get(j).getPeriod();
                            // HTML line: the title, four non-breaking spaces, then name and period
                            // inside a black font tag; Html.fromHtml turns it into styled text.
                            // Example: title "A", name "B" and period "3" render as A, a gap, then
                            // B, a gap and 3 in black.
                            String laiyuan = wenxiantitle + "&nbsp;&nbsp;&nbsp;&nbsp;" + "<font color = '#000000'>" + name
                                    + "&nbsp;&nbsp;&nbsp;&nbsp;" + period + "</font>";
                            tv_title.setText(Html.fromHtml(laiyuan));
                            // The title listener opens another instance of this screen for the
                            // item; the icon listener downloads or reads it and keeps i and j so
                            // the completion broadcast can find this row.
                            tv_title.setOnClickListener(new MyClickListener(iteminfos.get(j)));// 文字点击事件
                            iv_download.setOnClickListener(new MyClickListener(iteminfos.get(j), iv_download, tv_downloading, i, j));
                            layout_external_context.addView(mLayoutInternalLiterature, itemparams);
                        }
                        layout_relatelite.addView(mLayoutExternalLiterature, params);
                    }
                    // On success the fetch area is hidden for good and the built list is shown, so
                    // related literature is fetched once per screen.
                    layout_get_relate_area.setVisibility(View.GONE);
                    layout_relatelite.setVisibility(View.VISIBLE);
                    break;
                case RELATELITE_FAILURE:
                    // Restores the fetch button and hides the spinner so the user can tap it again
                    // after the timeout toast.
                    layout_get_relate_area.setVisibility(View.VISIBLE);
                    btn_getrelate_lite.setVisibility(View.VISIBLE);
                    pb_loading_relate_lite.setVisibility(View.GONE);
                    layout_relatelite.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "访问超时，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case RELATELITE_NODATA:
                    // No data hides both the fetch area and the list, so the fetch button cannot
                    // be tapped again.
                    layout_get_relate_area.setVisibility(View.GONE);
                    layout_relatelite.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "抱歉，没有相关文献数据", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * 接收支付中心消息的Hanlder
     */
    private Handler handlerPay = new Handler() {
        // Receives pay-flow events from UserPayCenterUtil.getPayInfo for the main PDF: what 1
        // removes the touch-blocking overlay, and what 2 swaps the download icon for the
        // "downloading" text. For what 2, msg.obj is cast to DownLoadConditionEntity and only its
        // title is logged.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 弹框消失
                    layout_frag_abs_transparent.setVisibility(View.GONE);
                    break;
                case 2:// 点击购买后进入下载状态，iv->tv
                    DownLoadConditionEntity conditionEntity = (DownLoadConditionEntity) msg.obj;
                    iv_download_pdf.setVisibility(View.GONE);
                    tv_downloading_pdf.setVisibility(View.VISIBLE);
                    DebugLog.i("info", "---正在下载的文章名--" + conditionEntity.getTitle());
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: preData and initData set operator and the intent fields, initView reads
        // them and may start the abstract request, and the receivers are registered last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_relative_literature_abs);
        preData();
        initData();
        initView();
        regiRecr();
        regiActFinishRecr();
    }

    /**
     * Binds views, sets the download button from the download table and the in-progress list, then
     * either shows the collected entity at once or starts the abstract request.
     */
    private void initView() {
        layoutInflater = LayoutInflater.from(this);
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/FZLTHJW.TTF");
        // 摘要的标题
        TextView tv_abstracts_title = (TextView) findViewById(R.id.tv_re_abstracts_title);
        tv_abstracts_title.setTypeface(face);
        tv_abstracts_title.setText(R.string.lite_tv_abstracts_title_text);
        layout_lite_subscribing = (LinearLayout) findViewById(R.id.layout_lite_subscribing);
        // Both overlay layouts use onTouchListener, which consumes touches only while
        // layout_frag_abs_transparent is visible.
        layout_lite_subscribing.setOnTouchListener(new onTouchListener());
        layout_lite_resource = (NoScrollListView) findViewById(R.id.layout_lite_resource);
        // 首页按钮返回事件的绑定
        iv_rela_home_back = (ImageView) findViewById(R.id.iv_rela_home_back);
        iv_rela_home_back.setOnClickListener(this);
        iv_relate_lite_abstracts_back = (ImageView) findViewById(R.id.iv_relate_lite_abstracts_back);
        iv_relate_lite_abstracts_back.setOnClickListener(this);

        layout_get_relate_area = (LinearLayout) findViewById(R.id.layout_get_relate_area);
        pb_loading_relate_lite = (LinearLayout) findViewById(R.id.pb_loading_relate_lite);
        btn_getrelate_lite = (LinearLayout) findViewById(R.id.btn_getrelate_lite);
        btn_getrelate_lite.setOnClickListener(this);

        lite_frag_abs_root = (FrameLayout) findViewById(R.id.lite_frag_abs_root);//摘要加载背景
        layout_frag_abs_transparent = (LinearLayout) findViewById(R.id.layout_frag_abs_transparent);
        layout_frag_abs_transparent.setOnTouchListener(new onTouchListener());
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        iv_collection.setOnClickListener(this);
        iv_rela_share = (ImageView) findViewById(R.id.iv_rela_share);
        iv_rela_share.setOnClickListener(this);
        // 摘要的加载和失败
        layout_lite_abstracts_loading = (LinearLayout) findViewById(R.id.layout_lite_abstracts_loading);
        layout_lite_abstracts_loading_failure = (LinearLayout) findViewById(R.id.layout_lite_abstracts_loading_failure);
        layout_lite_abstracts_loading_failure.setOnClickListener(this);
        layout_lite_abstracts_loading_nodata = (LinearLayout) findViewById(R.id.layout_lite_abstracts_loading_nodata);

        tv_lite_abstracts_title = (TextView) findViewById(R.id.tv_lite_abstracts_title);
        tv__lite_abstracts_author = (TextView) findViewById(R.id.tv__lite_abstracts_author);
        tv_pdfsize = (TextView) findViewById(R.id.tv_pdfsize);//显示PDF文件大小
        tv_downloading_pdf = (TextView) findViewById(R.id.tv_downloading_pdf);
        iv_download_pdf = (ImageView) findViewById(R.id.iv_download_pdf);
        // The download button has three outcomes. A recorded download whose file still exists
        // shows the read icon. A record whose file is gone is deleted and reverts to the download
        // icon. With no record, it shows the downloading text when the code is in
        // CommonVariables.downLoadingList, or else the clickable download icon. A record with no
        // save path leaves the icon as laid out.
        if (isFromCollection) {
            if (abstractInfo != null && operator.IsLiteDownLoaded(abstractInfo.getFilename())) {
                // 注意在这里如果有了下载数据，一定要从数据库中获取下载的路径。因为进入此界面我们可以直接点击“阅读”从服务器下载数据
                DownLoadConditionEntity dbLiteSearchBaseInfoEntity = operator.getLiteDownLoadByCode(abstractInfo.getFilename());
                if (dbLiteSearchBaseInfoEntity != null && dbLiteSearchBaseInfoEntity.getSavePath() != null) {
                    // File.exists checks the real path on storage, so a PDF removed outside the
                    // app is noticed here and its record is dropped.
                    File collPdfFile = new File(dbLiteSearchBaseInfoEntity.getSavePath());
                    if (collPdfFile != null && collPdfFile.exists()) {
                        iv_download_pdf.setBackgroundResource(R.drawable.selector_read_pdf);
                    } else {
                        // 文件被删除也要去除掉数据库中的数据
                        operator.DeleteLiteDownLoadByCode(abstractInfo.getFilename());
                        iv_download_pdf.setBackgroundResource(R.drawable.selector_download_btn);
                        DebugLog.i("info", "----文件不存在.删除数据库数据---");
                    }
                }
            } else {
                DebugLog.i("info", "-----表示没下载的操作----");
                // While the code is being downloaded, the icon is hidden and unclickable, so a
                // second download of the same code cannot be started from this button.
                if (CommonVariables.downLoadingList.contains(abstractInfo.getFilename())) {
                    tv_downloading_pdf.setVisibility(View.VISIBLE);
                    iv_download_pdf.setVisibility(View.GONE);
                    iv_download_pdf.setClickable(false);
                } else {
                    tv_downloading_pdf.setVisibility(View.GONE);
                    iv_download_pdf.setVisibility(View.VISIBLE);
                    iv_download_pdf.setBackgroundResource(R.drawable.selector_download_btn);
                    iv_download_pdf.setClickable(true);
                }

            }
        } else {
            // 根据数据库的DownLoadPDF表的结果判断，是否已经下载了该文档。如果下载了就显示“阅读”，反之则显示 “下载”
            if (searchBaseInfoEntity != null && operator.IsLiteDownLoaded(searchBaseInfoEntity.getCode())) {
                // 注意在这里如果有了下载数据，一定要从数据库中获取下载的路径。因为进入此界面我们可以直接点击“阅读”从服务器下载数据
                DownLoadConditionEntity dbLiteSearchBaseInfoEntity = operator.getLiteDownLoadByCode(searchBaseInfoEntity.getCode());
                if (dbLiteSearchBaseInfoEntity != null && dbLiteSearchBaseInfoEntity.getSavePath() != null) {
                    File litePdfFile = new File(dbLiteSearchBaseInfoEntity.getSavePath());
                    if (litePdfFile != null && litePdfFile.exists()) {
                        iv_download_pdf.setBackgroundResource(R.drawable.selector_read_pdf);
                    } else {
                        // 文件被删除也要去除掉数据库中的数据
                        operator.DeleteLiteDownLoadByCode(searchBaseInfoEntity.getCode());
                        DebugLog.i("info", "=====文件不存在.删除数据库数据====");
                        iv_download_pdf.setBackgroundResource(R.drawable.selector_download_btn);
                    }
                }
            } else {
                // Same three-way choice as the collection branch, keyed by the search item's code
                // instead of the collected filename.
                if (CommonVariables.downLoadingList.contains(searchBaseInfoEntity.getCode())) {
                    tv_downloading_pdf.setVisibility(View.VISIBLE);
                    iv_download_pdf.setVisibility(View.GONE);
                    iv_download_pdf.setClickable(false);
                } else {
                    tv_downloading_pdf.setVisibility(View.GONE);
                    iv_download_pdf.setVisibility(View.VISIBLE);
                    iv_download_pdf.setBackgroundResource(R.drawable.selector_download_btn);
                    iv_download_pdf.setClickable(true);
                }
            }
        }
        iv_download_pdf.setOnClickListener(this);
        webview_lite_abstracts = (WebView) findViewById(R.id.webview_lite_abstracts);
        webview_lite_abstracts.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // setFocusable(false) keeps the WebView out of focus handling on this page.
        webview_lite_abstracts.setFocusable(false);
        // 动态添加相关文献
        layout_relatelite = (LinearLayout) findViewById(R.id.layout_relatelite);

        // Collected entries are shown from the stored entity with no request, the collect button
        // is hidden and share is clickable at once. Other entries show disabled collect and share
        // icons until ABSTRACT_SUCCESS, and initNet starts the request.
        if (isFromCollection) {
            if (abstractInfo != null) {
                setValues(abstractInfo);
            } else {
                noDataLoad();
            }
            // 如果是从收藏页面进入的 ，首先屏蔽掉收藏按钮
            iv_collection.setVisibility(View.GONE);
            iv_collection.setClickable(true);
            iv_rela_share.setClickable(true);

            // The collect icon is still set to match the collection table even though the button
            // is hidden on this path.
            if (operator.IsExists(abstractInfo.getFilename())) {
                iv_collection.setBackgroundResource(R.drawable.collection_success);
            } else {
                iv_collection.setBackgroundResource(R.drawable.collection_before);
            }

        } else {
            iv_collection.setVisibility(View.VISIBLE);
            iv_collection.setClickable(false);
            iv_collection.setBackgroundResource(R.drawable.collection_unclick);

            iv_rela_share.setVisibility(View.VISIBLE);
            iv_rela_share.setClickable(false);
            iv_rela_share.setBackgroundResource(R.drawable.btn_share_unclick);

            initNet();
        }
    }

    private void initData() {
        // getExtras() is dereferenced directly, so every caller must put a Bundle in the intent;
        // "isFromCollection" defaults to false when absent, as it is for startRelaLiteAct.
        operator = new DBOprator(this);
        preferences = getSharedPreferences("config", MODE_PRIVATE);

        abstractInfo = (LiteAbstractEntity) getIntent().getExtras().getSerializable("collection");// 收藏页面传递过来的数据
        searchBaseInfoEntity = (RelateSubLiteture) getIntent().getExtras().getSerializable("searchinfo");// 摘要传递过来的数据
        isFromCollection = getIntent().getExtras().getBoolean("isFromCollection", false);// 收藏收藏界面传递过来的判别是否是从收藏界面判断
        // CommonVariables.isUcenter is shared state read by the home button; it is set here but
        // never cleared in this class, so later screens also return to the user-center tab.
        if (isFromCollection) {
            CommonVariables.isUcenter = true;
        }
        // Receivers are only created here; registration happens in onCreate after initView.
        downLoadBroadcastReceiver = new DownLoadPDFRelateBroadcastReceiver();
        receiver = new ActFinishBroadCastReceiver(this);

    }

    /**
     * 初始化数据的查询等配置数据的索引工作
     * 查询的订阅结果放在CommonVariables.sLiteraSubCodes中
     */
    private void preData() {
        // Loads the user's subscription codes into the shared CommonVariables.sLiteraSubCodes,
        // only when a user name exists and the list is still null, so later screens reuse the
        // first result. initData creates a new DBOprator right after, replacing this one.
        operator = new DBOprator(this);
        String uName = AccountUtil.getUserName(this);
        if (uName != null) {
            // 查询订阅
            if (CommonVariables.sLiteraSubCodes == null) {
                CommonVariables.sLiteraSubCodes = Literature.getInstance(this).querySubscribeCode(uName);
            }
        }
    }

    private void initNet() {
        // Shows the loading panel, then requests the abstract by the search item's code; onClick
        // also calls this when the failure panel is tapped, as a retry.
        startLoad();// 加载

        getAbstractInfo(searchBaseInfoEntity.getCode());

    }

    // 为控件设置值
    private void setValues(LiteAbstractEntity absInfo) {
        // Fills title, author, WebView body, source row and PDF size from one entity. Title,
        // author and full text fall back to empty strings, and sourcedatabase chooses both the
        // WebView text and the source row format.
        String title;
        if (absInfo.getTitle() == null) {
            title = "";
        } else {
            title = absInfo.getTitle();
        }
        String abstracts = absInfo.getAbstracts();
        String fullText;
        if (absInfo.getFulltext() == null) {
            fullText = "";
        } else {
            fullText = absInfo.getFulltext();
        }
        String author;
        if (absInfo.getAuthor() == null) {
            author = "";
        } else {
            author = absInfo.getAuthor();
        }
        tv_lite_abstracts_title.setText(TextViewUtils.BanjiaoToQuanjiao(title));
        tv__lite_abstracts_author.setText(TextViewUtils.BanjiaoToQuanjiao(author));

        // Shown in grey under the body; for example, refcount 12 and downloadcount 340 give
        // "(被引:12  |  下载:340)".
        String downloadinfo = "(被引:" + absInfo.getRefcount() + "  |  下载:" + absInfo.getDownloadcount() + ")";

        // 文章来源：journalName
        String sourcedatabase = absInfo.getSourcedatabase();
        // For the "报纸" source the full text is loaded instead of the abstract.
        if (sourcedatabase.equals("报纸")) {
            loadData(fullText, downloadinfo);
        } else {
            loadData(abstracts, downloadinfo);
        }
        //explain=文章来源：《中国财政》+ 2014年第12期
        String journalname = "文章来源：" + (absInfo.getJournalname() == null ? "" : absInfo.getJournalname());
        //动态添加主题分类数据
        String subject = absInfo.getSubject();
        // inflaterSubject replaces mLiteratureList, so the subject rows must be built before the
        // source row is appended below them.
        if (subject != null && !"".equals(subject)) {
            inflaterSubject(subject);
        }
        // The source row depends on sourcedatabase. "报纸" gives the name plus the publish date. A
        // value containing "期刊" with a non-empty period gives the name, year and period; year 2014
        // and period 12 give "2014年12期". An empty value, "论文", "博士", "硕士" or one containing "会议"
        // gives the name and year. Anything else, including "期刊" with an empty period, leaves the
        // row empty.
        String source = "";
        if (sourcedatabase.equals("报纸")) {
            source = journalname + "     " + absInfo.getPublishdata();
        } else if (sourcedatabase.contains("期刊") && !absInfo.getPeriod().equals("")) {
            source = journalname + "     " + absInfo.getYear() + "年" + absInfo.getPeriod() + "期";
        } else if (sourcedatabase.equals("") || sourcedatabase.equals("论文") || sourcedatabase.contains("会议") || sourcedatabase.equals("博士")
                || sourcedatabase.equals("硕士")) {
            source = journalname + "     " + absInfo.getYear() + "年";
        }
        // The list is created here only when no subject was found; each call appends one source
        // row and sets a new adapter on the list.
        if (mLiteratureList == null) {
            mLiteratureList = new ArrayList<LiteratureBean>();
        }
        mLiteratureList.add(new LiteratureBean("", "", source));
        mAdapter = new PageLiteratureAdapter(this, mLiteratureList);
        layout_lite_resource.setAdapter(mAdapter);
        // 显示PDF文件大小
        tv_pdfsize.setText(absInfo.getFilesize());

    }

    // 获取单个文章简要信息的数据
    private void getAbstractInfo(String code) {
        // Sends code as the "filename" parameter. Both failure overloads post ABSTRACT_FAILURE,
        // and a success whose body LiteAbstractEntity.parseAbstract turns into null posts
        // ABSTRACT_NODATA, so the loading panel ends in the success, failure or no-data state.
        RequestParams params = new RequestParams();
        params.put("filename", code);
        CnkiRestClient.get(CommonWebService.GetAbstract_Url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handlerAbstract.obtainMessage(ABSTRACT_FAILURE).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handlerAbstract.obtainMessage(ABSTRACT_FAILURE).sendToTarget();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LiteAbstractEntity parsedEntity = LiteAbstractEntity.parseAbstract(response.toString());
                if (parsedEntity != null) {
                    handlerAbstract.obtainMessage(ABSTRACT_SUCCESS, parsedEntity).sendToTarget();
                } else {
                    handlerAbstract.obtainMessage(ABSTRACT_NODATA).sendToTarget();
                }

            }
        });
    }

    // 获取相关文献信息
    private void getRelateLite(String code) {
        // Same request shape as getAbstractInfo but through AsynchronousHttpClientUtil. A null or
        // empty parse result counts as no data, so RELATELITE_SUCCESS always carries at least one
        // group.
        RequestParams params = new RequestParams();
        params.put("filename", code);
        AsynchronousHttpClientUtil.get(CommonWebService.GetRelateLite_Url, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handlerRelateLite.obtainMessage(RELATELITE_FAILURE).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handlerRelateLite.obtainMessage(RELATELITE_FAILURE).sendToTarget();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                List<RelateLitetureEntity> relateLitetureEntities = RelateLitetureEntity.parseCnkiJie(response.toString());
                if (relateLitetureEntities != null && relateLitetureEntities.size() > 0) {
                    handlerRelateLite.obtainMessage(RELATELITE_SUCCESS, relateLitetureEntities).sendToTarget();
                } else {
                    handlerRelateLite.obtainMessage(RELATELITE_NODATA).sendToTarget();
                }
            }
        });
    }

    /**
     * 动态添加主题分类数据到集合中
     *
     * @param subjectCode 以分号分隔的主题分类代码
     */
    private void inflaterSubject(String subjectCode) {
        // Splits on ';' and looks each code up in the local database between OpenDataBase and
        // CloseDataBase, replacing mLiteratureList. Example: "A;B;C" adds three beans in order,
        // "A;" splits to one element and adds one, and "A" with no separator adds one. A value of
        // just ";" splits to no elements and adds nothing.
        operator.OpenDataBase();

        mLiteratureList = new ArrayList<LiteratureBean>();
        if (subjectCode.contains(";")) {
            String[] subjects = subjectCode.split(";");
            if (subjects.length > 1) {
                for (int i = 0; i < subjects.length; i++) {
                    mLiteratureList.add(operator.queryLiteratureBeanByCode(subjects[i]));
                }
            } else if (subjects.length == 1) {
                mLiteratureList.add(operator.queryLiteratureBeanByCode(subjects[0]));
            }
        } else {
            mLiteratureList.add(operator.queryLiteratureBeanByCode(subjectCode));
        }

        operator.CloseDataBase();
    }

    // 加载下一个的数据
    private void startRelaLiteAct(RelateSubLiteture subLiteture) {
        // Opens a new instance of this activity with only "searchinfo", so isFromCollection is
        // false there and that screen fetches its own abstract; this screen stays on the back
        // stack.
        Intent intent = new Intent(this, LiteratureRelaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("searchinfo", subLiteture);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 正在加载
     */
    private void startLoad() {
        // Each of the four panel methods sets all three panels at once, leaving one of them
        // visible or, in endLoad, none, so they can be called in any order.
        layout_lite_abstracts_loading.setVisibility(View.VISIBLE);
        layout_lite_abstracts_loading_failure.setVisibility(View.GONE);
        layout_lite_abstracts_loading_nodata.setVisibility(View.GONE);
    }

    /**
     * 加载结束
     */
    private void endLoad() {
        layout_lite_abstracts_loading.setVisibility(View.GONE);
        layout_lite_abstracts_loading_failure.setVisibility(View.GONE);
        layout_lite_abstracts_loading_nodata.setVisibility(View.GONE);
    }

    /**
     * 加载失败
     */
    private void failureLoad() {
        layout_lite_abstracts_loading.setVisibility(View.GONE);
        layout_lite_abstracts_loading_failure.setVisibility(View.VISIBLE);
        layout_lite_abstracts_loading_nodata.setVisibility(View.GONE);
    }

    /**
     * 暂无数据
     */
    private void noDataLoad() {
        layout_lite_abstracts_loading.setVisibility(View.GONE);
        layout_lite_abstracts_loading_failure.setVisibility(View.GONE);
        layout_lite_abstracts_loading_nodata.setVisibility(View.VISIBLE);
    }

    /**
     * 获取字体类型
     */
    protected void getFontStyle() {
        // Reads "FontStyle" from the "config" preferences, defaulting to "middle". The pairs are
        // line height then font size, in pt: small gives 22 and 15, middle gives 30 and 17, and
        // big gives 27 and 18. An unknown value keeps the previous numbers.
        String fontStyle = preferences.getString("FontStyle", "middle");
        if ("small".equals(fontStyle)) {
            lineHeight = 22;
            fontSize = 15;
        } else if ("middle".equals(fontStyle)) {
            lineHeight = 30;
            fontSize = 17;
        } else if ("big".equals(fontStyle)) {
            lineHeight = 27;
            fontSize = 18;
        }
    }

    /**
     * 加载HTML文件到WebView中
     */
    private void loadData(String text, String downloadInfo) {
        // Reads the font preference again on every call so the CSS uses the current setting,
        // formats the text with DataFormatUtil.format, and wraps it in a page whose body carries
        // the spacing and size, with the download counts in a grey font tag after the body text.
        getFontStyle();
        String data = DataFormatUtil.format(text);
        String title = "<html><head><meta http-equiv=\"Content-Type\" content=\"application/xhtml+xml; charset=UTF-8\" /><title></title></head><body bgcolor=\"#efefec\""
                + "+ style=\"Letter-spacing:1px;"
                + "Line-height:"
                + lineHeight
                + "pt;"
                + "font-size:"
                + fontSize + "pt;" + "word-wrap:break-word;word-break:break-all;\">";
        webview_lite_abstracts.loadDataWithBaseURL("", title + data + "<font color=#999a9a size=4>" + downloadInfo + "</font>" + "</body></html>",
                "text/html", "utf-8", "");
        webview_lite_abstracts.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {
        // Dispatches top-level buttons by view id; related rows are handled by MyClickListener.
        switch (v.getId()) {
            case R.id.iv_relate_lite_abstracts_back:
                finish();
                break;
            case R.id.iv_rela_home_back:
                // Sends actFinishAction, which every registered ActFinishBroadCastReceiver
                // receives, including this screen's own. It then switches the static
                // HomeActivity.mTabHost to the user-center tab when isUcenter is set, or else to
                // the literature tab.
                Intent intent = new Intent();
                intent.setAction(CommonVariables.actFinishAction);
                sendBroadcast(intent);

                if (CommonVariables.isUcenter) {
                    HomeActivity.mTabHost.setCurrentTabByTag(HomeActivity.TAB_TAG_UCENTER);
                } else {
                    // 返回到文献页
                    HomeActivity.mTabHost.setCurrentTabByTag(HomeActivity.TAB_TAG_LITERATURE);
                }
                break;
            case R.id.iv_collection:// 点击此图标收藏或取消收藏文章
                // Toggles the collection record keyed by filename: it deletes the record when
                // present and inserts it otherwise, then updates the icon to match. The collection
                // path uses abstractInfo, and the other path uses abstractEntity, which the button
                // only becomes clickable for after ABSTRACT_SUCCESS. Only the collection path
                // records an analytics event.
                if (isFromCollection) {
                    if (operator.IsExists(abstractInfo.getFilename())) {
                        operator.DeleteCollectByCode(abstractInfo.getFilename());
                        iv_collection.setBackgroundResource(R.drawable.collection_before);
                        Toast.makeText(getApplicationContext(), "收藏已取消", Toast.LENGTH_SHORT).show();
                    } else {
                        operator.insertCollection(abstractInfo);
                        iv_collection.setBackgroundResource(R.drawable.collection_success);
                        Toast.makeText(getApplicationContext(), "文章收藏成功", Toast.LENGTH_SHORT).show();
                        StatService.onEvent(this, "收藏文献", "收藏文献", 1);
                    }
                } else {
                    if (operator.IsExists(abstractEntity.getFilename())) {
                        operator.DeleteCollectByCode(abstractEntity.getFilename());
                        iv_collection.setBackgroundResource(R.drawable.collection_before);
                        Toast.makeText(getApplicationContext(), "收藏已取消", Toast.LENGTH_SHORT).show();
                    } else {
                        operator.insertCollection(abstractEntity);
                        iv_collection.setBackgroundResource(R.drawable.collection_success);
                        Toast.makeText(getApplicationContext(), "文章收藏成功", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.iv_rela_share:// 如果点击这个图标就会调用系统的第三方应用提供服务
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/plain");
                intentShare.putExtra(Intent.EXTRA_SUBJECT, "分享");
                // Maps sourcedatabase to a segment of the shared text. A value containing "期刊"
                // gives qikan, "报纸" gives baozhi, one containing "会议" gives huiyi, and "硕士" or
                // "博士" gives lunwen. Anything else leaves flag empty, so the segment then starts
                // with "-".
                String flag = "";
                String sourceDatabase;
                if (isFromCollection) {
                    sourceDatabase = abstractInfo.getSourcedatabase();
                    if (sourceDatabase.contains("期刊")) {
                        flag = "qikan";
                    } else if ("报纸".equals(sourceDatabase)) {
                        flag = "baozhi";
                    } else if (sourceDatabase.contains("会议")) {
                        flag = "huiyi";
                    } else if ("硕士".equals(sourceDatabase) || "博士".equals(sourceDatabase)) {
                        flag = "lunwen";
                    }
                    intentShare
                            .putExtra(
                                    Intent.EXTRA_TEXT,
                                    "【" + abstractInfo.getTitle() + "】— 手机知网  http://wap.cnki.net/" + flag + "-" + abstractInfo.getFilename()
                                            + ".html。用客户端阅读全文 http://wap.cnki.net/cnkiapp.aspx");
                } else {
                    sourceDatabase = abstractEntity.getSourcedatabase();
                    if (sourceDatabase.contains("期刊")) {
                        flag = "qikan";
                    } else if ("报纸".equals(sourceDatabase)) {
                        flag = "baozhi";
                    } else if (sourceDatabase.contains("会议")) {
                        flag = "huiyi";
                    } else if ("硕士".equals(sourceDatabase) || "博士".equals(sourceDatabase)) {
                        flag = "lunwen";
                    }
                    intentShare
                            .putExtra(Intent.EXTRA_TEXT,
                                    "【" + abstractEntity.getTitle() + "】— 手机知网  http://wap.cnki.net/" + flag + "-"
                                            + abstractEntity.getFilename() + ".html。用客户端阅读全文 http://wap.cnki.net/cnkiapp.aspx");
                }

                // createChooser lets the user pick the receiving app each time instead of using a
                // default.
                startActivity(Intent.createChooser(intentShare, "请选择分享方式"));
                StatService.onEvent(this, "分享文章", "分享文章", 1);
                break;
            case R.id.layout_lite_abstracts_loading_failure:// 重新加载摘要
                initNet();
                break;
            case R.id.iv_download_pdf:// pdf下载按钮的点击事件
                // 判断是从收藏进入还是从其它的文章按钮进入的
                if (isFromCollection) {
                    pdfDownLoadActionFromCollection();
                } else {
                    pdfDownLoadActionFromLite();
                }
                break;
            case R.id.btn_getrelate_lite:// 获取相关文献
                // 判断是否有网络
                if (DeviceUtils.isNetworkConnected(getApplicationContext())) {
                    btn_getrelate_lite.setVisibility(View.GONE);
                    pb_loading_relate_lite.setVisibility(View.VISIBLE);
                    if (isFromCollection) {
                        getRelateLite(abstractInfo.getFilename());
                    } else {
                        getRelateLite(searchBaseInfoEntity.getCode());
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 直接从摘要页点击下载按钮的处理
     */
    private void pdfDownLoadActionFromLite() {
        // 如果之前下载过，注意此时直接打开时，上面传递过来的实体信息是为空的，所以不要直接用吧上面的数据当成缓存放到下载表中。而是直接去下载表里面取对应的数据
        if (searchBaseInfoEntity != null && operator.IsLiteDownLoaded(searchBaseInfoEntity.getCode())) {
            // 注意在这里如果有了下载数据，一定要从数据库中获取下载的路径。因为进入此界面我们可以直接点击“阅读”从服务器下载数据
            DownLoadConditionEntity dbLiteSearchBaseInfoEntity = operator.getLiteDownLoadByCode(searchBaseInfoEntity.getCode());
            // A recorded download opens the entity stored in the download table in the reader, not
            // the intent's data, because that record holds the saved path.
            OpenReaderUtils.openReader(this, dbLiteSearchBaseInfoEntity);
        } else {
            // 判断网络，是否登录
            if (!DeviceUtils.isNetworkConnected(getApplicationContext())) {// 如果没有网络就提示
                Toast.makeText(getApplicationContext(), "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
                return;
            }
            // 如果网络可用
            if (AccountUtil.isUserLogin(getApplicationContext())) {// 如果已经登录，再判断是否在下载中
                // When logged in and not already downloading, this shows the overlay and builds a
                // DownLoadConditionEntity from abstractEntity. It hands that to getPayInfo with
                // DownloadCompleteAction, so pay events come back through handlerPay and
                // completion through DownLoadPDFRelateBroadcastReceiver. While the abstract has
                // not loaded, nothing happens.
                if (CommonVariables.downLoadingList.contains(searchBaseInfoEntity.getCode())) {
                    Toast.makeText(this, "文章正在下载中", Toast.LENGTH_SHORT).show();
                } else if (abstractEntity != null) {
                    layout_frag_abs_transparent.setVisibility(View.VISIBLE);
                    // 创建一个下载队列的实体，并且传递到支付中心
                    DownLoadConditionEntity downLoadConditionEntity = new DownLoadConditionEntity(abstractEntity.getFilename(),
                            abstractEntity.getTitle(), abstractEntity.getSourcedatabase(), abstractEntity.getPublishdata(),
                            abstractEntity.getJournalname(), abstractEntity.getYear(), abstractEntity.getPeriod());
                    UserPayCenterUtil.getPayInfo(getApplicationContext(), downLoadConditionEntity, lite_frag_abs_root,
                            CommonVariables.DownloadCompleteAction, false, handlerPay);
                }
            } else {// 先去登录
                // Without a login the user is sent to LoginActivity, and this click does nothing
                // more.
                Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
                intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentLogin);
            }
        }
    }

    /**
     * 直接从收藏的文献处点击下载按钮的处理
     */
    private void pdfDownLoadActionFromCollection() {
        // 如果之前下载过，注意此时直接打开时，上面传递过来的实体信息是为空的，所以不要直接用吧上面的数据当成缓存放到下载表中。而是直接去下载表里面取对应的数据
        if (abstractInfo != null && operator.IsLiteDownLoaded(abstractInfo.getFilename())) {
            // Same flow as pdfDownLoadActionFromLite but keyed by and built from abstractInfo, so
            // there is no wait for an abstract request.
            DownLoadConditionEntity dbLiteSearchBaseInfoEntity = operator.getLiteDownLoadByCode(abstractInfo.getFilename());
            OpenReaderUtils.openReader(this, dbLiteSearchBaseInfoEntity);
        } else {
            // 判断网络，是否登录
            if (!DeviceUtils.isNetworkConnected(getApplicationContext())) {// 如果没有网络就提示
                Toast.makeText(getApplicationContext(), "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
                return;
            }
            // 如果网络可用
            if (AccountUtil.isUserLogin(getApplicationContext())) {// 如果已经登录，再判断是否在下载中
                if (CommonVariables.downLoadingList.contains(abstractInfo.getFilename())) {
                    Toast.makeText(this, "文章正在下载中", Toast.LENGTH_SHORT).show();
                } else {
                    layout_frag_abs_transparent.setVisibility(View.VISIBLE);
                    // 创建一个下载队列的实体，并且传递到支付中心
                    DownLoadConditionEntity downLoadConditionEntity = new DownLoadConditionEntity(abstractInfo.getFilename(),
                            abstractInfo.getTitle(), abstractInfo.getSourcedatabase(), abstractInfo.getPublishdata(), abstractInfo.getJournalname(),
                            abstractInfo.getYear(), abstractInfo.getPeriod());
                    UserPayCenterUtil.getPayInfo(getApplicationContext(), downLoadConditionEntity, lite_frag_abs_root,
                            CommonVariables.DownloadCompleteAction, false, handlerPay);
                }
            } else {// 先去登录
                Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
                intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentLogin);
            }
        }
    }

    /**
     * Returning true consumes the event, so while the pay overlay is visible touches on these
     * layouts do not reach the views below; otherwise they pass through.
     */
    private class onTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (layout_frag_abs_transparent.getVisibility() == View.VISIBLE) {
                return true;
            } else {
                return false;
            }
        }

    }

    // 注册广播
    private void regiRecr() {
        // Every download started here passes DownloadCompleteAction to getPayInfo, so this one
        // filter covers both the main PDF and the related rows.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonVariables.DownloadCompleteAction);
        registerReceiver(downLoadBroadcastReceiver, filter);
    }

    // 注销广播
    private void uregRecr() {
        unregisterReceiver(downLoadBroadcastReceiver);
    }

    /**
     * 注册销毁指定Activity的broadCastReceiver
     */
    private void regiActFinishRecr() {
        // Pairs with uregActFinishRecr in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonVariables.actFinishAction);
        registerReceiver(receiver, filter);
    }

    /**
     * 注销销毁指定Activity的broadCastReceiver
     */
    private void uregActFinishRecr() {
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        // Both receivers registered in onCreate are unregistered here; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so registration and this
        // call must stay paired.
        super.onDestroy();
        uregActFinishRecr();
        uregRecr();
    }

    // 内部类，对下载过的文章进行更新显示
    public class DownLoadPDFRelateBroadcastReceiver extends BroadcastReceiver {
        /**
         * isDwonFromFrag in the broadcast entity says which view to update. 0 means the main PDF
         * button, changed only when the code matches this screen's item. 1 means a related row
         * found by exPosition, the child of layout_relatelite, and inPosition, the tag "RL"+n. The
         * download table then decides the result: a recorded code shows the read icon, and
         * otherwise the download icon returns with a failure toast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 摘要界面
            if (intent.getAction().equals(CommonVariables.DownloadCompleteAction)) {
                DownLoadConditionEntity conditionEntity = (DownLoadConditionEntity) intent.getSerializableExtra("object");
                int isFromFrag = conditionEntity.getIsDwonFromFrag();
                ImageView iv_rela_download = null;
                switch (isFromFrag) {
                    case 0:
                        // Several instances of this screen can be stacked through startRelaLiteAct
                        // and each one receives the broadcast, so the code comparison stops other
                        // screens' downloads from changing this button.
                        String ownCode = isFromCollection ? abstractInfo.getFilename() : searchBaseInfoEntity.getCode();
                        if (!ownCode.equals(conditionEntity.getCode())) {
                            return;
                        }
                        tv_downloading_pdf.setVisibility(View.GONE);
                        iv_download_pdf.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        // 获取外层View的索引
                        int exPosition = conditionEntity.getExPosition();
                        // 获取内层View的索引
                        int inPosition = conditionEntity.getInPosition();
                        // getChildAt returns null for an index out of range, such as when this
                        // screen never loaded related literature; that case returns with no toast.
                        LinearLayout exView = (LinearLayout) layout_relatelite.getChildAt(exPosition);
                        if (exView != null) {
                            DebugLog.d("info", "-----exter----" + exView.getTag());
                            LinearLayout layout_external_context = (LinearLayout) exView.findViewById(R.id.layout_external_context);
                            LinearLayout layout_external_context_inner = (LinearLayout) layout_external_context.findViewWithTag("RL" + inPosition);
                            DebugLog.d("info", "-----inter----" + (layout_external_context_inner != null ? layout_external_context_inner.getTag() : null));
                            if (layout_external_context_inner != null) {
                                iv_rela_download = (ImageView) layout_external_context_inner.findViewById(R.id.iv_relatelite_download);
                                TextView tv_rela_downloading = (TextView) layout_external_context_inner
                                        .findViewById(R.id.tv_relatelite_downloading_pdf);
                                if (iv_rela_download != null && tv_rela_downloading != null) {
                                    iv_rela_download.setVisibility(View.VISIBLE);
                                    tv_rela_downloading.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            return;
                        }
                        break;
                    default:
                        break;
                }
                // 注意，如果从LiteratureDownLoad中找不到的化，就说明此文章没有下载成功，不过这里是从LiteratureDownLoad中去找的
                if (!operator.IsLiteDownLoaded(conditionEntity.getCode())) {
                    Toast.makeText(context, conditionEntity.getTitle() + "下载失败，请重新下载", Toast.LENGTH_SHORT).show();
                    if (isFromFrag == 0 && iv_download_pdf != null) {
                        iv_download_pdf.setBackgroundResource(R.drawable.selector_download_btn);
                    } else if (isFromFrag == 1 && iv_rela_download != null) {
                        iv_rela_download.setBackgroundResource(R.drawable.selector_rela_download_pdf);
                    }
                } else {
                    Toast.makeText(context, conditionEntity.getTitle() + "下载成功", Toast.LENGTH_SHORT).show();
                    if (isFromFrag == 0 && iv_download_pdf != null) {
                        iv_download_pdf.setBackgroundResource(R.drawable.selector_read_pdf);
                    } else if (isFromFrag == 1 && iv_rela_download != null) {
                        iv_rela_download.setBackgroundResource(R.drawable.selector_rela_read_pdf);
                    }

                }
            }
        }

    }

    /**
     * 内部类，用来实现文字图标的点击事件
     */
    class MyClickListener implements View.OnClickListener {
        /**
         * One listener per related row: the one-argument constructor serves title taps, and the
         * five-argument one serves the download icon, keeping the row's views and indexes for pay
         * events and the broadcast.
         */
        private RelateSubLiteture subLiteture;
        private ImageView iv_download;
        private TextView tv_downloading;
        private int exPosition;// 标识是点击了这个父容器
        private int inPosition;// 标识是第几个文字的位置
        // 支付监听接口
        private Handler relaHandlerPay = new Handler() {
            // Per-row counterpart of handlerPay: what 2 swaps this row's icon and text instead of
            // the main PDF button, so each pay flow changes only the row that started it.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:// 弹框消失
                        layout_frag_abs_transparent.setVisibility(View.GONE);
                        break;
                    case 2:// 点击购买后进入下载状态，iv->tv
                        iv_download.setVisibility(View.GONE);
                        tv_downloading.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        };

        MyClickListener(RelateSubLiteture subLiteture) {
            this.subLiteture = subLiteture;
        }

        MyClickListener(RelateSubLiteture subLiteture, ImageView iv_download, TextView tv_downloading, int exPosition, int inPosition) {
            this.subLiteture = subLiteture;
            this.iv_download = iv_download;
            this.tv_downloading = tv_downloading;
            this.exPosition = exPosition;
            this.inPosition = inPosition;
        }

        @Override
        public void onClick(View v) {
            // Both the title and the icon use this class, so the clicked view's id chooses between
            // opening the item and downloading it.
            switch (v.getId()) {
                case R.id.tv_internal_relatelite_title://跳转到下一个文献
                    startRelaLiteAct(subLiteture);
                    break;
                case R.id.iv_relatelite_download:
                    downloadRelaLite(subLiteture);
                    break;
                default:
                    break;
            }
        }

        /**
         * 点击图标实现下载操作
         *
         * @param relateSubLiteture 要下载的相关文献
         */
        private void downloadRelaLite(RelateSubLiteture relateSubLiteture) {
            // 数据库中有下载记录，就说明之前下载过
            if (operator.IsLiteDownLoaded(relateSubLiteture.getCode())) {
                // 注意在这里如果有了下载数据，一定要从数据库中获取下载的路径。因为进入此界面我们可以直接点击“阅读”从服务器下载数据
                DownLoadConditionEntity dbLiteSearchBaseInfoEntity = operator.getLiteDownLoadByCode(relateSubLiteture.getCode());
                // A recorded download opens the stored entity in the reader, started with the
                // application context.
                OpenReaderUtils.openReader(getApplicationContext(), dbLiteSearchBaseInfoEntity);
            } else {
                // 判断网络，是否登录
                if (!DeviceUtils.isNetworkConnected(getApplicationContext())) {// 如果没有网络就提示
                    Toast.makeText(getApplicationContext(), "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 如果网络可用
                if (AccountUtil.isUserLogin(getApplicationContext())) {// 如果已经登录，再判断是否在下载中
                    if (CommonVariables.downLoadingList.contains(relateSubLiteture.getCode())) {
                        Toast.makeText(getApplicationContext(), "文章正在下载中", Toast.LENGTH_SHORT).show();
                    } else {
                        layout_frag_abs_transparent.setVisibility(View.VISIBLE);
                        // 创建一个下载队列的实体(注意，所有的文章的下载都需要重新加入队列)，并且传递到支付中心
                        DownLoadConditionEntity downLoadConditionEntity = new DownLoadConditionEntity(relateSubLiteture.getCode(),
                                relateSubLiteture.getTitle(), relateSubLiteture.getType(), relateSubLiteture.getName(), relateSubLiteture.getPeriod(),
                                "yes");
                        // Tagged with isDwonFromFrag 1 plus exPosition and inPosition so
                        // DownLoadPDFRelateBroadcastReceiver can find this row when the download
                        // ends; position is read from the static
                        // LiteratureAbstractsActivity.CurrentPage.
                        downLoadConditionEntity.setPosition(LiteratureAbstractsActivity.CurrentPage);
                        downLoadConditionEntity.setExPosition(exPosition);// 设置是那个父容器的position
                        downLoadConditionEntity.setInPosition(inPosition);// 设置是父容器里面第几个view
                        downLoadConditionEntity.setIsDwonFromFrag(1);// 标识是由相关文献控件下载的数据
                        UserPayCenterUtil.getPayInfo(getApplicationContext(), downLoadConditionEntity, lite_frag_abs_root,
                                CommonVariables.DownloadCompleteAction, false, relaHandlerPay);
                    }
                } else {// 先去登录
                    // Without a login the user is sent to LoginActivity; the download is not
                    // retried afterwards.
                    Intent intentLogin = new Intent(getApplicationContext(), LoginActivity.class);
                    intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intentLogin);
                }
            }
        }

    }

}
