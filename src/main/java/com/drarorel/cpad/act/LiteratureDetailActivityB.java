/*
 * Shows one literature library's search results as a scrolling list, fetched page by page from a
 * remote search service, and lets the user open the abstracts screen for a row or start a keyword
 * search in another screen. onCreate runs init, which reads the LiteratureBean from the intent,
 * builds the views, requests page 1 and registers two broadcast receivers that onDestroy
 * unregisters. Every request goes through getLiteratureResult with the shared
 * getLitesearchHandler. Its callbacks turn the JSON reply into a message for handlerLiteSearch,
 * which updates the adapter and the loading, failure and no-data panels on the main thread. The
 * fields pageIndex, totalPage, isLoadFinished, flag and isFromChildAct are read and written by the
 * scroll listener, onResume, onActivityResult and the retry click, and together decide which page
 * is fetched next and when the loading footer is removed.
 */
package com.drarorel.cpad.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.LiteSearchAdapter;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.bean.LiteSearchBaseInfoEntity;
import com.drarorel.cpad.bean.LiteSearchEntity;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.bean.PostSearchInfoEntity;
import com.drarorel.cpad.bean.SearchConditionEntity;
import com.drarorel.cpad.broadcast.ActFinishBroadCastReceiver;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.DeviceUtils;
import com.drarorel.cpad.utils.XmlLiteratureSubjects;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click, list item click and scroll listener, so onClick dispatches on
 * view ids and the two scroll callbacks drive paging.
 */
public class LiteratureDetailActivityB extends BaseActivity implements OnClickListener,
        OnItemClickListener, OnScrollListener
{

    /**
     * 请求成功
     */
    private static final int    SUCCESS           = 0;

    /**
     * 请求失败
     */
    private static final int    FAILURE           = 1;

    /**
     * 请求无数据
     */
    private static final int    NODATA            = 2;

    /**
     * 加载更多
     */
    private static final int    LOADMORE          = 3;

    /**
     * Set from the "literature" extra in initData. Its code selects the library in every request
     * and its name fills the title, so it must be set before initView and initNet run.
     */
    private LiteratureBean      literatureBean;                                                  // 文献Bean对象

    private ImageView           iv_lite_detail_back;                                            // 返回按钮

    private ImageView           iv_intro;                                                       // 文献简介

    private LinearLayout        ll_litesearch_area;                                             // 搜索区域

    private LinearLayout        layout_search_bar;                                              // 搜索栏

    /**
     * Overlay that is also handed to the adapter. While it is visible, onTouchListener consumes
     * every touch on it, so the views beneath get no events.
     */
    private LinearLayout        layout_litedetail_transparent;

    private LinearLayout        ll_lite_title;                                                   // 顶部标题栏

    private TextView            tv_literature_name;                                             // 文献名称

    private EditText            et_lite_detail;                                                 // 搜索输入

    private TextView            btn_lite_deatail_search;                                        // 搜索

    private LinearLayout        layout_literature_detail_shadow;                                // 阴影遮罩栏

    /**
     * At most one of these three panels is visible at a time. startLoad, failureLoad and
     * loadNoData each show one of them, and endLoad hides all three.
     */
    private LinearLayout        layout_detail_loading, layout_detail_loading_failure,
            layout_detail_loading_nodata;

    private LinearLayout        ll_container;

    /**
     * Root frame passed to the adapter. It is the same view the intro popup is centred in.
     */
    FrameLayout                 lite_detail_root;

    /**
     * A new popup is built on each tap of the intro icon, and dismissing it also hides the shadow
     * layer.
     */
    private PopupWindow         popupintro;

    /**
     * Footer row inflated once in initView. It is added only on a first-page success when
     * totalPage is above 1, and removed once the last page is reached or before a retry.
     */
    private LinearLayout        layout_loading_more;                                            // 加载更多布局

    private boolean             enableRefresh;                                                   // 刷新标志
    
    private ListView            list_literature_detail;                                         // 内容展示列表

    private LiteSearchAdapter   searchAdapter;                                                  // 搜索适配器

    private ActFinishBroadCastReceiver recever          = null;                                 // 广播接收器，关闭所有相关Activity

    private DownLoadPDFBroadcastReceiver downLoadBroadcastReceiver;                              // 广播接收器

    /**
     * Rows shown by the list. A first-page reply replaces the reference, later pages are appended
     * in the LOADMORE branch, and a return from the abstracts screen swaps in the list it sent
     * back.
     */
    private List<LiteSearchBaseInfoEntity> baseInfoEntities    = new ArrayList<LiteSearchBaseInfoEntity>(); // 文献结果对象集合

    /**
     * Row index returned by the abstracts screen; onResume scrolls the list to it.
     */
    private int                 currentPosition;                                                 // 当前项

    /**
     * True while no page request is pending. onScrollStateChanged fetches only while it is true
     * and sets it false before requesting, and each handler branch sets it back to true.
     */
    private boolean             isLoadFinished      = true;                                     // 加载完毕标志

    private SearchConditionEntity conditionEntity;                                              // 查询条件类

    private String              keyWord             = "";                                       // 关键字

    /**
     * pageIndex is the last page requested, starting at 1, and totalPage comes from each usable
     * reply. Page 1 replaces the list; any higher page is appended to it.
     */
    private int                 pageIndex = 1, totalPage;

    /**
     * Makes the "all loaded" toast and footer removal in onScrollStateChanged happen once; the
     * retry click sets it back to true.
     */
    boolean                     flag                = true;

    private DBOprator           dbOprator;                                                      // 本地数据库操作类

    /**
     * Set when the abstracts screen returns a condition. onResume then restores its list, and the
     * next scroll fetch continues from its page instead of pageIndex.
     */
    private boolean      	    isFromChildAct      = false;                                    // 是否从文摘界面过来
    
    /**
     * Subject names looked up once in initData from the library code, for the intro popup.
     */
    private String               mSubjects="";
    
 
    /**
     * 专门处理获取文献检索结果的handler
     */
    private Handler handlerLiteSearch = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // msg.what is one of the four constants above. Each branch ends by clearing the
            // pending-request state through isLoadFinished.
            switch (msg.what)
            {
                case SUCCESS:
                    // The footer is added before setAdapter, because older ListView versions
                    // accept footers only before an adapter is set. With a single page there is no
                    // footer, so the scroll check in onScrollStateChanged can never match.
                    if (totalPage > 1)
                    {
                        list_literature_detail.addFooterView(layout_loading_more);
                    }
                    // 自定义适配器
                    searchAdapter = new LiteSearchAdapter(getApplicationContext(), baseInfoEntities,
                            keyWord, lite_detail_root, layout_litedetail_transparent);
                    // 给listView绑定适配器
                    list_literature_detail.setAdapter(searchAdapter);

                    // A fresh adapter is built on every first-page success, including after a
                    // retry, so the list is bound to the baseInfoEntities just replaced in
                    // onSuccess.
                    isLoadFinished = true;
                    endLoad();
                    break;
                case FAILURE:
                    failureLoad();
                    isLoadFinished = true;
                    break;
                case NODATA:
                    loadNoData();
                    isLoadFinished = true;
                    break;
                case LOADMORE:
                    ArrayList<LiteSearchBaseInfoEntity> infoEntities;
                    // A null payload counts as an empty page, so addAll below never gets null.
                    if (msg.obj == null)
                    {
                        infoEntities = new ArrayList<LiteSearchBaseInfoEntity>();
                    } else
                    {
                        infoEntities = (ArrayList<LiteSearchBaseInfoEntity>) msg.obj;
                    }
                    // The new page is appended to the list and the adapter is told to redraw. The
                    // footer stays attached but is hidden until the next fetch shows it again.
                    baseInfoEntities.addAll(infoEntities);
                    DebugLog.i("info", "-----more---" + baseInfoEntities.size());
                    searchAdapter.notifyDataSetChanged();
                    layout_loading_more.setVisibility(View.GONE);
                    isLoadFinished = true;
                    break;
            }
        }
    };

    /**
     * 文献检索接口请求响应
     */
    AsyncHttpResponseHandler getLitesearchHandler = new JsonHttpResponseHandler()
    {

        // Both failure overloads, one for a text body and one for a JSON error body, end the same
        // way: a FAILURE message that shows the retry panel.
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                Throwable throwable)
        {
            DebugLog.e("info", "---请求失败----" + statusCode);
            DebugLog.e("info", "---请求失败----" + responseString);
            handlerLiteSearch.obtainMessage(FAILURE).sendToTarget();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                JSONObject errorResponse)
        {
            DebugLog.e("info", "---请求失败----" + statusCode);
            DebugLog.e("info", "---请求失败----" + errorResponse);
            handlerLiteSearch.obtainMessage(FAILURE).sendToTarget();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response)
        {
            // The JSON reply is parsed together with dbOprator. A null result means the reply
            // could not be used and is reported as FAILURE.
            LiteSearchEntity searchEntity = LiteSearchEntity.parseLiteSearch(response.toString(),
                    dbOprator);
            if (searchEntity != null)
            {
                totalPage = searchEntity.getTotalPage();
                DebugLog.i("info", "----totalpage----" + totalPage);
                // Only a first-page reply replaces baseInfoEntities. For later pages the new
                // entries travel in the LOADMORE message instead.
                if (pageIndex<=1)
                {
                    baseInfoEntities = searchEntity.getEntities(); // 获取文献结果数据
                }
                
                // Example: page 1 with 20 entries sends SUCCESS, and page 3 with 20 entries sends
                // LOADMORE carrying them. Any page with null or zero entries sends NODATA.
                if (searchEntity.getEntities() != null
                        && searchEntity.getEntities().size() > 0)
                {
                    if (pageIndex<=1)
                    {
                        handlerLiteSearch.obtainMessage(SUCCESS).sendToTarget();
                    } else
                    {
                        handlerLiteSearch.obtainMessage(LOADMORE, searchEntity.getEntities())
                                .sendToTarget();
                    }
                } else
                {
                    handlerLiteSearch.obtainMessage(NODATA).sendToTarget();
                }
            } else
            {
                handlerLiteSearch.obtainMessage(FAILURE).sendToTarget();
            }
        }

    };

   

    /**
     * The layout must be set before init, because initView looks up every view in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.act_literature_detail_list);
       init();
    }

    /**
     * 初始化方法调用方法
     */
    private void init()
    {
         
        // initData must run first: initView reads literatureBean's name, initNet reads its code,
        // and the receivers registered last are created in initData.
        initData();
        initView();
        initNet();
        regiRecr();
        regiActFinishRecr();
    }

    /**
     * 初始化页面
     */
    private void initView()
    {
    	// Blocks touches from reaching the views under the overlay while it is shown.
    	layout_litedetail_transparent=(LinearLayout)findViewById(R.id.layout_litedetail_transparent);
    	layout_litedetail_transparent.setOnTouchListener(new onTouchListener());
        ll_container = (LinearLayout) findViewById(R.id.ll_title);
       
        // The title row is one eleventh of the screen height; for example, a 1920 px screen gives
        // 174 px by integer division. screenHeight is filled by getScreenInfo in initData, which
        // has already run.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.screenHeight / 11);
        ll_container.setLayoutParams(params);
        ll_lite_title = (LinearLayout) findViewById(R.id.ll_lite_title);

        iv_intro = (ImageView) findViewById(R.id.iv_intro);
        
        
        iv_intro.setOnClickListener(this);

        ll_litesearch_area = (LinearLayout) findViewById(R.id.ll_litesearch_area);
        
        layout_search_bar = (LinearLayout) findViewById(R.id.layout_search_bar);

        
        // Tapping the search area hides it and slides the search bar in place of the title bar.
        ll_litesearch_area.setOnClickListener(this);

        iv_lite_detail_back = (ImageView) findViewById(R.id.iv_lite_detail_back);
       
        iv_lite_detail_back.setOnClickListener(this);

        tv_literature_name = (TextView) findViewById(R.id.tv_literature_name);
        tv_literature_name.setText(literatureBean.getName());

        et_lite_detail = (EditText) findViewById(R.id.et_lite_detail);

        btn_lite_deatail_search = (TextView) findViewById(R.id.btn_lite_deatail_search);
        btn_lite_deatail_search.setOnClickListener(this);

        et_lite_detail.setOnClickListener(this);

        layout_literature_detail_shadow = (LinearLayout) findViewById(R.id.layout_literature_detail_shadow);

        layout_detail_loading = (LinearLayout) findViewById(R.id.layout_detail_loading);
        layout_detail_loading_failure = (LinearLayout) findViewById(R.id.layout_detail_loading_failure);
        layout_detail_loading_nodata = (LinearLayout) findViewById(R.id.layout_detail_loading_nodata);
        // Tapping the failure panel restarts loading from page 1 (see the
        // layout_detail_loading_failure case in onClick).
        layout_detail_loading_failure.setOnClickListener(this);

        lite_detail_root = (FrameLayout) findViewById(R.id.lite_detail_root);

        // Inflated without a parent so the same view can be added to and removed from the list as
        // a footer later.
        layout_loading_more = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.layout_loadingmore_list_footer, null);

        list_literature_detail = (ListView) findViewById(R.id.list_literature_detail);
        list_literature_detail.setOnItemClickListener(this);
        list_literature_detail.setOnScrollListener(this);
    }

    /**
     * 初始化对象
     */
    private void initData()
    {
        dbOprator = new DBOprator(this);
        // The intent must carry extras with a Serializable under "literature"; the value is cast
        // straight to LiteratureBean.
        literatureBean = (LiteratureBean) getIntent().getExtras().getSerializable(
                "literature"); // 获取文献简介类
        
        // Subjects are looked up here so the popup can show them without another lookup on each
        // tap.
        mSubjects=XmlLiteratureSubjects.getSubjects(this, literatureBean.getCode());

        // Copies the fixed library names into listLibraries.
        for (int i = 0; i < libraries.length; i++)
        {
            listLibraries.add(libraries[i]);
        }

        // 获取设备分辨率信息
        DeviceUtils.getScreenInfo(this);
        
        // Empty condition that onItemClick fills before each launch of the abstracts screen.
        conditionEntity = new SearchConditionEntity();
        
        // Both receivers are created here and registered at the end of init, after the views
        // exist.
        downLoadBroadcastReceiver = new DownLoadPDFBroadcastReceiver();
        recever = new ActFinishBroadCastReceiver(this); // 创建关闭所有Activity的广播接收器
    }

    /**
     * 网络请求文献检索数据
     */
    private void initNet()
    {
        // The first load always starts at page 1 with keyWord still empty and the fixed order
        // string.
        pageIndex = 1; // 刚开始是第1页数据
        if (DeviceUtils.isNetworkConnected(this))
        {
            startLoad();
            getLiteratureResult(keyWord, "", "发表时间", "", pageIndex, literatureBean.getCode(),
                    getLitesearchHandler); // 自定义获取检索到的文献结果方法
        } else
        {
            // Without a connection no request is sent, and the failure panel offers a retry.
            failureLoad();
        }
    }

    /**
     * 文献简介数据弹窗
     * 
     * @param entity
     */
    private void initIntroPopup(LiteratureBean entity)
    {
        // The popup view is inflated afresh on each call, so the title and subjects are set every
        // time.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_lite_intro,
                null);
        if (view != null)
        {
            // 初始化控件
            TextView tv_title = (TextView) view.findViewById(R.id.tv_lite_intro_name);
            TextView tv_subjects = (TextView) view.findViewById(R.id.tv_intro_subjectnames);
            Button btn_confirm = (Button) view.findViewById(R.id.btn_intro_confirm);
            // 给控件赋值
            tv_title.setText(entity.getName());
            tv_subjects.setText(mSubjects);

            // 初始化弹出窗口

            popupintro = new PopupWindow(view, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);

            // 设置背景，使点击PopupWindow窗口之外的区域可以关闭窗口
            popupintro.setBackgroundDrawable(new BitmapDrawable());

            // 显示PopupWindow窗口
            popupintro.showAtLocation((View) findViewById(R.id.lite_detail_root), Gravity.CENTER, 0, 0);

            // 设置内容视图
            popupintro.setContentView(view);
            // 获得焦点
            popupintro.setFocusable(true);
            // 点击空白退出
            popupintro.setOutsideTouchable(true);
            // update applies the focus and outside-touch settings made after showAtLocation to the
            // popup that is already showing.
            popupintro.update();
            popupintro.setTouchable(true);

            // 确定按钮点击事件
            btn_confirm.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The shadow shown by the iv_intro click is hidden both here and in onDismiss,
                    // which also covers a tap outside the popup.
                    layout_literature_detail_shadow.setVisibility(View.GONE);
                    popupintro.dismiss();
                }
            });
            // 关闭弹窗事件
            popupintro.setOnDismissListener(new PopupWindow.OnDismissListener()
            {

                @Override
                public void onDismiss()
                {
                    layout_literature_detail_shadow.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * post请求获取文献检索结果
     * 
     * @param keyWord
     *            关键字
     * @param searchMode
     *            检索模式
     * @param order
     *            排序方式
     * @param database
     *            数据库
     * @param pageIndex
     *            页码
     * @param libraryCode
     *            文献库code
     * @param resultHandler
     *            请求响应
     */
    private void getLiteratureResult(String keyWord, String searchMode, String order,
            String database, int pageIndex, String libraryCode,
            AsyncHttpResponseHandler resultHandler)
    {
        // 得到POST请求数据类
        PostSearchInfoEntity searchInfoEntity = new PostSearchInfoEntity(keyWord, order, searchMode,
                database, libraryCode, pageIndex);
        // 得到json字符串
        String jsonData = searchInfoEntity.getPostStr(searchInfoEntity);
        // 指定请求key值
        RequestParams params = new RequestParams();
        // The whole search is sent as one JSON string under the SearchInfo form key and posted to
        // Literature_Search_Url through CnkiRestClient; the reply reaches resultHandler.
        params.put("SearchInfo", jsonData);
        CnkiRestClient.post(CommonWebService.Literature_Search_Url, params, resultHandler);
    }

    /**
     * 开始加载
     */
    private void startLoad()
    {

        // Shows only the loading panel while a first-page request is in flight.
        layout_detail_loading.setVisibility(View.VISIBLE);
        layout_detail_loading_failure.setVisibility(View.GONE);
        layout_detail_loading_nodata.setVisibility(View.GONE);

    }

    /**
     * 结束加载
     */
    private void endLoad()
    {

        // Hides every panel so the list is visible after a first-page success.
        layout_detail_loading.setVisibility(View.GONE);
        layout_detail_loading_failure.setVisibility(View.GONE);
        layout_detail_loading_nodata.setVisibility(View.GONE);

    }

    /**
     * 加载失败
     */
    private void failureLoad()
    {

        // Shows only the failure panel, whose click listener retries.
        layout_detail_loading.setVisibility(View.GONE);
        layout_detail_loading_failure.setVisibility(View.VISIBLE);
        layout_detail_loading_nodata.setVisibility(View.GONE);

    }

    /**
     * 加载无数据
     */
    private void loadNoData()
    {

        // Shows only the no-data panel when a reply has no entries.
        layout_detail_loading.setVisibility(View.GONE);
        layout_detail_loading_failure.setVisibility(View.GONE);
        layout_detail_loading_nodata.setVisibility(View.VISIBLE);

    }

    /**
     * Packs the current paging state and the whole result list into conditionEntity, so the
     * abstracts screen can show and page through the same results. arg2 is the tapped row index
     * and is sent as "position".
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        conditionEntity.setKeyWord(keyWord);
        conditionEntity.setPage(pageIndex);
        conditionEntity.setBaseInfoEntities(baseInfoEntities);
        conditionEntity.setTotalPage(totalPage);
        conditionEntity.setLibaraySource(literatureBean.getCode());
        DebugLog.i("info", "----keyword---" + conditionEntity.getKeyWord());
        DebugLog.i("info", "----condition---" + conditionEntity.getCondition());
        DebugLog.i("info", "----order---" + conditionEntity.getOrder());
        DebugLog.i("info", "----source---" + conditionEntity.getDataBaseSource());
        DebugLog.i("info", "----page---" + conditionEntity.getPage());
        DebugLog.i("info", "----list size---" + conditionEntity.getBaseInfoEntities().size());

        // 给文摘展示页传递数据
        // 跳转至详情界面
        Intent intent = new Intent(getApplicationContext(), LiteratureAbstractsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SearchCondition", conditionEntity);
        bundle.putInt("position", arg2);
        intent.putExtras(bundle);
        // Request code 0; onActivityResult reads back the condition and position the abstracts
        // screen returns.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is the value of RESULT_CANCELED. The branch runs only when the child also
        // returned an intent.
        if (resultCode == 0 && data != null)
        {
            DebugLog.i("info", "-=====onActivityResult=====" + resultCode);
            // 文献索引对应
            currentPosition = data.getIntExtra("position", 0);
            DebugLog.i("info", "-=====onActivityResult   currentPosition=====" + currentPosition);
            // The returned condition replaces the one sent, carrying the child's page and list.
            // isFromChildAct makes onResume and the next scroll fetch use them.
            conditionEntity = (SearchConditionEntity) data.getSerializableExtra("SearchCondition");
            isFromChildAct = true;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // searchAdapter stays null until the first page arrives, so none of this runs on the first
        // resume.
        if (searchAdapter != null)
        {
            DebugLog.d("info", "=====执行了Onresume方法====");
            isLoadFinished = true; // 假设数据后面可以有更多
            // Each resume puts the title bar back in place of the search bar.
            layout_search_bar.setVisibility(View.GONE);
            ll_lite_title.setVisibility(View.VISIBLE);
            ll_litesearch_area.setVisibility(View.VISIBLE);
            // 如果页码数和总页数相等
            if (conditionEntity.getPage() == totalPage)
            {
                // When the condition's page equals totalPage, paging stops: isLoadFinished false
                // blocks scroll fetches and the footer is removed. Example: with totalPage 3 and
                // the abstracts screen returning page 3, no further page is requested.
                isLoadFinished = false; // 假如数据后面没有更多
                // 去除底部布局视图
                list_literature_detail.removeFooterView(layout_loading_more);
                Toast.makeText(this, "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG).show();
            }

            if (isFromChildAct)
            {
                // The list from the abstracts screen replaces the local one, including any pages
                // it loaded. notifyData hands it to the adapter, and the list then jumps to the
                // row last viewed there.
                baseInfoEntities = conditionEntity.getBaseInfoEntities();
                if (baseInfoEntities != null && baseInfoEntities.size() > 0)
                {
                    DebugLog.i("info", "-------return---" + baseInfoEntities.size());
                    if (layout_loading_more.getVisibility() == View.VISIBLE)
                    {
                        layout_loading_more.setVisibility(View.GONE);
                    }
                    searchAdapter.notifyData(baseInfoEntities);
                    DebugLog.i("info", "----position---" + currentPosition);
                    list_literature_detail.setSelection(currentPosition);
                }
            }

        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Each case matches a view id that initView registered with this listener.
            case R.id.iv_lite_detail_back:
                finish();
                break;
            case R.id.iv_intro:
                layout_literature_detail_shadow.setVisibility(View.VISIBLE);
                initIntroPopup(literatureBean);
                break;
            case R.id.btn_lite_deatail_search:
                hideSoftInput();
                // Only an exactly empty string is rejected; text of spaces is sent on.
                if ("".equals(et_lite_detail.getText().toString()))
                {
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(getApplicationContext(), "搜索关键字不能为空", 0).show();
                } else
                {
                    // The search runs in LiteratureSearchActivity with the typed words and this
                    // library's code; keyWord here stays unchanged, so this list keeps its
                    // results.
                    isFromChildAct = false;
                    Intent intent = new Intent(getApplicationContext(), LiteratureSearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("KeyWords", et_lite_detail.getText().toString()); // 传关键字到文献库搜索界面
                    bundle.putString("LibraryCode", literatureBean.getCode());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Records one count of the in-library search event through StatService.
                    StatService.onEvent(this, "文献馆内搜索", "文献馆内搜索", 1);

                }
                break;
            case R.id.ll_litesearch_area:
                ll_litesearch_area.setVisibility(View.GONE);
                // ll_lite_title slides out while layout_search_bar slides in.
                startInAnimation(ll_lite_title, layout_search_bar);
                break;

            case R.id.layout_detail_loading_failure:
                // Resets paging to page 1, clears the list and removes the footer before
                // requesting, so the SUCCESS branch rebuilds the adapter and footer from scratch.
                startLoad();
                flag = true;
                pageIndex = 1;
                isFromChildAct = false;
                baseInfoEntities.clear();
                // 去除底部布局,不用判断是否为空，因为父控件知道有没有这个子控件
                list_literature_detail.removeFooterView(layout_loading_more);

                getLiteratureResult(keyWord, "", "发表时间", "", pageIndex, literatureBean.getCode(),
                        getLitesearchHandler);
                break;
        }
    }

    /**
     * 首页切换（进入）动画
     * 
     * @param viewout
     * @param viewin
     */
    public void startInAnimation(final View viewout, final View viewin)
    {
        // viewin is made visible and animated in. viewout's out animation starts when the in
        // animation starts, and viewout is hidden only when the in animation ends.
        final Animation inAnim = AnimationUtils
                .loadAnimation(this, R.anim.push_right_in);
        final Animation outAnim = AnimationUtils
                .loadAnimation(this, R.anim.push_left_out);
        viewin.setVisibility(View.VISIBLE);
        inAnim.setAnimationListener(new AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                viewout.startAnimation(outAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                viewout.setVisibility(View.GONE);
            }
        });
        viewin.startAnimation(inAnim);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput()
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null when no view has focus. Any exception is caught and
            // ignored, so the search click carries on either way.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e)
        {

        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount)
    {
        // Index of the last visible row, counting the footer. Example: 20 items plus a footer
        // occupy rows 0 to 20, so when the footer is in view this is 20.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isLoadFinished)
        {
            // Matches only when the footer row, one past the adapter's last item, is on screen.
            // With 20 items the footer is row 20 and getCount is 20.
            if (visibleLastIndex == searchAdapter.getCount())
            {
                // Cleared before the request so further idle events cannot fetch the same page
                // twice.
                isLoadFinished = false;
                DebugLog.i("info", "----滚动了-----");
                
                if (isFromChildAct)
                {
                    // After a return from the abstracts screen, the next page follows the page
                    // that screen reached.
                    pageIndex=conditionEntity.getPage();
                    isFromChildAct = false;
                }
                
                // Example: with pageIndex 2 the request is for page 3, and its reply reaches the
                // LOADMORE branch.
                pageIndex++;
                DebugLog.i("info", "---page---" + pageIndex);
                // The footer is shown while the request is pending; the LOADMORE branch hides it
                // again.
                layout_loading_more.setVisibility(View.VISIBLE);
                searchAdapter.notifyDataSetChanged();
                getLiteratureResult(keyWord, "", "发表时间", "", pageIndex, literatureBean.getCode(),
                        getLitesearchHandler);
            }
        }
        // 如果页码数和总页数相等
        if (pageIndex == totalPage && flag)
        {
            // 去除底部布局视图
            list_literature_detail.removeFooterView(layout_loading_more);
            // This check runs on every scroll-state change, not only when idle, once pageIndex
            // reaches totalPage; flag keeps the toast and footer removal to once. Duration 1 is
            // Toast.LENGTH_LONG.
            Toast.makeText(getApplicationContext(), "数据全部加载完成，没有更多数据！", 1).show();
            flag = false;
        }
    }

    /**
     * Updated by onScroll and compared with the adapter count in onScrollStateChanged.
     */
    private int     visibleLastIndex = 0;                                                              // 可见的最后一个Item

    /**
     * 注册关闭Activity的广播
     */
    private void regiActFinishRecr()
    {
        // Lets a broadcast of actFinishAction reach the receiver created in initData with this
        // activity.
        IntentFilter homeIntentFilter = new IntentFilter();
        homeIntentFilter.addAction(CommonVariables.actFinishAction);
        registerReceiver(recever, homeIntentFilter); // 注册关闭所有Activity广播接收器
    }

    /**
     * 注销关闭Activity的广播
     */
    private void uregActFinishRecr()
    {
        // Pairs the registration in regiActFinishRecr.
        unregisterReceiver(recever);// 注销关闭所有Activity广播接收器
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Both receivers registered in init are unregistered here, one call for each
        // registerReceiver.
        super.onDestroy();
        uregRecr();
        uregActFinishRecr();
    }

    public void interpolatedTime(float interpolatedTime)
    {
        // Once armed by enableRefresh, it swaps the title and search bars the first time the
        // progress passes 0.5, for example at 0.6, then disarms so later frames do nothing.
        if (enableRefresh && interpolatedTime > 0.5)
        {
            setHint();
            enableRefresh = false;
        }
    }

    public void setHint()
    {
        // Toggles between the title bar and the search bar. If neither is visible, nothing
        // changes.
        if (ll_lite_title.getVisibility() == View.VISIBLE)
        {
            Log.i("info", "---显示Bar");
            ll_lite_title.setVisibility(View.GONE);
            layout_search_bar.setVisibility(View.VISIBLE);

        } else if (layout_search_bar.getVisibility() == View.VISIBLE)
        {
            layout_search_bar.setVisibility(View.GONE);
            ll_lite_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 注册广播接收器
     */
    private void regiRecr()
    {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(CommonVariables.DownloadCompleteAction);
        // Receives download-complete broadcasts so list rows can reflect finished PDF downloads.
        registerReceiver(downLoadBroadcastReceiver, myIntentFilter);
    }

    /**
     * 注销广播接收器
     */
    private void uregRecr()
    {
        unregisterReceiver(downLoadBroadcastReceiver);
    }
    
    
    // 图书馆名称数组
    private String[] libraries = { "全部文献馆", "已购文献馆" };
    
    // 图书馆名称集合
    private List<String> listLibraries = new ArrayList<String>();
    
    /**
     * 下载PDF广播
     */
    public class DownLoadPDFBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The finished download's DownLoadConditionEntity is handed to the adapter. A
            // broadcast that arrives before the first page has loaded is ignored, because there is
            // no adapter yet.
            if (intent.getAction().equals(CommonVariables.DownloadCompleteAction))
            {
                DownLoadConditionEntity entity = (DownLoadConditionEntity) intent.getSerializableExtra("object");
                if (searchAdapter!=null )
                {
                    searchAdapter.updateView(entity);
                }
                
            }

        }

    }
    
    /**
     * 透明遮罩层可见时拦截触摸事件
     */
    private class onTouchListener implements View.OnTouchListener
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the touch while the overlay is visible, so views under it
			// get nothing. Otherwise the event passes on.
			if(layout_litedetail_transparent.getVisibility()==View.VISIBLE)
			{
				return true;
			}else
			{
				return false;
			}
			
			
		}
	}
    
}
