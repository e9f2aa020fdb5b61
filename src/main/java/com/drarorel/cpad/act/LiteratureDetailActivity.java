/*
 * Shows the search results of one literature library as a grid, loading them page by page from a
 * web service and keeping the grid, the loading panels and the title bar in step. onCreate runs
 * init, which reads the library from the launching intent, binds the views, posts the first-page
 * request and registers a finish receiver. Each HTTP reply goes through getLitesearchHandler,
 * which parses it and posts a SUCCESS, LOADMORE, NODATA or FAILURE message to handlerLiteSearch,
 * where the row list and the panels are updated. Scrolling to the end of the grid requests the
 * next page. Tapping an item hands the whole result state to an abstracts screen, which can return
 * an updated state.
 */
package com.drarorel.cpad.act;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.LiteDetailAdapter;
import com.drarorel.cpad.bean.LiteSearchBaseInfoEntity;
import com.drarorel.cpad.bean.LiteSearchEntity;
import com.drarorel.cpad.bean.LiteratureEntity;
import com.drarorel.cpad.bean.PostSearchInfoEntity;
import com.drarorel.cpad.bean.SearchConditionEntity;
import com.drarorel.cpad.broadcast.ActFinishBroadCastReceiver;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.DeviceUtils;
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
 * Acts as its own click, item-click and scroll listener. The state it shares is baseInfoEntities,
 * page, totalPage and conditionEntity, which are read and written by these listeners, the HTTP
 * callback and the handler.
 */
public class LiteratureDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private DBOprator dbOprator;
    private LiteratureEntity literatureEntity;
    /**
     * Result rows shown in the grid. While a next page loads, the last element is a null
     * placeholder for the footer. A first-page reply replaces this reference, and onResume
     * replaces it with the list returned by the child screen.
     */
    private List<LiteSearchBaseInfoEntity> baseInfoEntities = new ArrayList<LiteSearchBaseInfoEntity>();
    private PopupWindow popupintro;
    private LiteDetailAdapter searchAdapter;
    /**
     * Adapter position of the last visible grid cell. onScroll keeps it current, and it is
     * compared with the adapter's last position to detect the end of the grid.
     */
    private int visibleLastIndex = 0;
    /**
     * Message codes for handlerLiteSearch, sent from getLitesearchHandler.
     */
    private static final int SUCCESS = 0;
    private static final int FAILURE = 1;
    private static final int NODATA = 2;
    private static final int LOADMORE = 3;
    /**
     * Page count reported by the last parsed reply; paging stops when the current page reaches it.
     */
    private int totalPage;
    private String KeyWords = "";
    /**
     * Number of the page most recently requested, starting at 1. onSuccess reads it to tell a
     * first-page reply from a load-more reply.
     */
    private int page = 1;
    private int currentPosition;
    /**
     * Set when the abstracts screen returns a condition. While it is set, the next page number is
     * taken from conditionEntity instead of page.
     */
    private boolean isFromChildAct = false;
    private GridView grid_literature_detail;
    private String[] libraries = new String[]{"全部文献馆", "已购文献馆"};
    private List<String> listLibraries = new ArrayList<String>();
    private TextView btn_lite_deatail_search;
    private ImageView iv_lite_detail_back;
    private LinearLayout layout_detail_loading, layout_detail_loading_failure, layout_detail_loading_nodata;
    private EditText et_lite_detail;
    private LinearLayout layout_literature_detail_shadow;
    private TextView tv_literature_name;
    private LinearLayout ll_lite_title;
    private SearchConditionEntity conditionEntity;
    /**
     * Lets the all-loaded toast in onScrollStateChanged appear only once; the retry click sets it
     * back to true.
     */
    boolean flag = true;
    private ImageView iv_intro;
    private LinearLayout ll_container;
    private LinearLayout ll_litesearch_area, layout_search_bar;
    /**
     * False while a load-more request is pending.
     */
    private boolean isLoadFinished = true;
    private ActFinishBroadCastReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_literature_detail);
        init();
    }

    /**
     * The order matters: initView needs literatureEntity from initData, initNet toggles the
     * loading panels that initView binds, and registering the receiver needs the instance created
     * in initData.
     */
    private void init() {
        initData();
        initView();
        initNet();
        regiActFinishRecr();
    }

    private void initView() {
        ll_container = (LinearLayout) findViewById(R.id.ll_title);
        // The title bar height is an integer share of the screen height; for example, 1920 / 11
        // gives 174 pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (DeviceUtils.screenHeight / 11));
        ll_container.setLayoutParams(layoutParams);
        ll_lite_title = (LinearLayout) findViewById(R.id.ll_lite_title);
        iv_intro = (ImageView) findViewById(R.id.iv_intro);
        iv_intro.setOnClickListener(this);
        ll_litesearch_area = (LinearLayout) findViewById(R.id.ll_litesearch_area);
        layout_search_bar = (LinearLayout) findViewById(R.id.layout_search_bar);
        ll_litesearch_area.setOnClickListener(this);
        iv_lite_detail_back = (ImageView) findViewById(R.id.iv_lite_detail_back);
        iv_lite_detail_back.setOnClickListener(this);
        tv_literature_name = (TextView) findViewById(R.id.tv_literature_name);
        // literatureEntity is already set here because initData runs before initView.
        tv_literature_name.setText(literatureEntity.getName());
        et_lite_detail = (EditText) findViewById(R.id.et_lite_detail);
        btn_lite_deatail_search = (TextView) findViewById(R.id.btn_lite_deatail_search);
        btn_lite_deatail_search.setOnClickListener(this);
        et_lite_detail.setOnClickListener(this);
        layout_literature_detail_shadow = (LinearLayout) findViewById(R.id.layout_literature_detail_shadow);
        layout_detail_loading = (LinearLayout) findViewById(R.id.layout_detail_loading);
        layout_detail_loading_failure = (LinearLayout) findViewById(R.id.layout_detail_loading_failure);
        layout_detail_loading_nodata = (LinearLayout) findViewById(R.id.layout_detail_loading_nodata);
        layout_detail_loading_failure.setOnClickListener(this);
        grid_literature_detail = (GridView) findViewById(R.id.grid_literature_detail);
        grid_literature_detail.setOnItemClickListener(this);
        grid_literature_detail.setOnScrollListener(this);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        dbOprator = new DBOprator(this);
        // The launching intent must carry extras with a serializable "literature" entry. Without
        // extras, getExtras() returns null and this line throws.
        literatureEntity = (LiteratureEntity) getIntent().getExtras().getSerializable("literature");
        for (int i = 0; i < libraries.length; i++) {
            listLibraries.add(libraries[i]);
        }
        // Runs before initView, which reads DeviceUtils.screenHeight to size the title bar.
        DeviceUtils.getScreenInfo(this);
        conditionEntity = new SearchConditionEntity();
        receiver = new ActFinishBroadCastReceiver(this);

    }

    /**
     * 初始化网络请求
     */
    private void initNet() {
        // Always restarts from the first page. Without a network connection the failure panel is
        // shown at once, and the user can tap it to retry.
        page = 1;
        boolean network = DeviceUtils.isNetworkConnected(this);
        if (network) {
            startLoad();
            // The keyword is still empty here, and condition and database are empty strings. The
            // first page therefore lists the library's contents, sorted by the fixed order literal
            // that every request in this class passes.
            getLiteratureResult(KeyWords, "", "发表时间", "", page, literatureEntity.getCode(), getLitesearchHandler);
        } else {
            failureLoad();
        }
    }


    /**
     * 初始化介绍的popup
     *
     * @param literatureEntity
     */
    private void initIntroPopup(LiteratureEntity literatureEntity) {
        // A new popup is built on every intro click. onClick has already shown the shadow layer,
        // and both the confirm button and the dismiss listener hide it again.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popup_lite_intro, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_lite_intro_name);
        TextView tv_subjects = (TextView) view.findViewById(R.id.tv_intro_subjectnames);
        TextView tv_pemission = (TextView) view.findViewById(R.id.tv_intro_pemission);

        Button btn_confirm = (Button) view.findViewById(R.id.btn_intro_confirm);
        tv_title.setText(literatureEntity.getName());
        tv_subjects.setText(literatureEntity.getSubSubjects());
        tv_pemission.setText(literatureEntity.getPermissionInfo());
        popupintro = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background drawable lets the PopupWindow close on an outside touch, which
        // fires the dismiss listener set below.
        popupintro.setBackgroundDrawable(new BitmapDrawable());
        popupintro.showAtLocation((View) findViewById(R.id.lite_detail_root), Gravity.CENTER, 0, 0);
        popupintro.setContentView(view);
        popupintro.setFocusable(true);
        popupintro.setOutsideTouchable(true);
        popupintro.update();
        popupintro.setTouchable(true);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_literature_detail_shadow.setVisibility(View.GONE);
                popupintro.dismiss();
            }
        });
        popupintro.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                layout_literature_detail_shadow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * post请求服务器获取数据
     */
    private void getLiteratureResult(final String keyword, String condition, final String order, String database, int page, String subject, AsyncHttpResponseHandler responseHandler) {
        // Packs the search parameters into a PostSearchInfoEntity, serializes it with getPostStr
        // and sends it as the single form field SearchInfo. The reply arrives later at
        // responseHandler, so callers set page before calling.
        PostSearchInfoEntity postInfo = new PostSearchInfoEntity(keyword, order, condition, database, subject, page);
        String requestJson = postInfo.getPostStr(postInfo);
        RequestParams paramsList = new RequestParams();
        paramsList.put("SearchInfo", requestJson);
        CnkiRestClient.post(CommonWebService.Literature_Search_Url, paramsList, responseHandler);

    }


    /**
     * 开始数据加载，显示正在加载的界面
     */
    private void startLoad() {
        // startLoad, endLoad, failureLoad and loadNoData each set all three panels, so at most one
        // is visible whatever the previous state was.
        layout_detail_loading.setVisibility(View.VISIBLE);
        layout_detail_loading_failure.setVisibility(View.GONE);
        layout_detail_loading_nodata.setVisibility(View.GONE);
    }

    /**
     * 结束数据加载
     */
    private void endLoad() {
        layout_detail_loading.setVisibility(View.GONE);
        layout_detail_loading_failure.setVisibility(View.GONE);
        layout_detail_loading_nodata.setVisibility(View.GONE);
    }

    /**
     * 加载失败
     */
    private void failureLoad() {
        layout_detail_loading.setVisibility(View.GONE);
        layout_detail_loading_failure.setVisibility(View.VISIBLE);
        layout_detail_loading_nodata.setVisibility(View.GONE);

    }

    /**
     * 数据为空
     */
    private void loadNoData() {
        layout_detail_loading.setVisibility(View.GONE);
        layout_detail_loading_failure.setVisibility(View.GONE);
        layout_detail_loading_nodata.setVisibility(View.VISIBLE);
    }

    /**
     * 移除加载更多的占位项
     */
    private void removeFooter() {
        // The footer check keeps a real row from being removed, because the placeholder exists
        // only while the footer is enabled and it is always the last element.
        if (searchAdapter != null && searchAdapter.isFooterViewEnable()) {
            baseInfoEntities.remove(baseInfoEntities.size() - 1);
            searchAdapter.setFooterViewEnable(false);
            searchAdapter.notifyDataSetChanged();
        }
    }


    /**
     * gridview条目点击事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Snapshots the paging state (keyword, page, rows, page count and library code) into
        // conditionEntity so the abstracts screen can page through the same results.
        conditionEntity.setKeyWord(KeyWords);
        conditionEntity.setPage(page);
        conditionEntity.setBaseInfoEntities(baseInfoEntities);
        conditionEntity.setTotalPage(totalPage);
        conditionEntity.setLibaraySource(literatureEntity.getCode());

        DebugLog.i("info", "----keyword---" + conditionEntity.getKeyWord());
        DebugLog.i("info", "----condition---" + conditionEntity.getCondition());
        DebugLog.i("info", "----order---" + conditionEntity.getOrder());
        DebugLog.i("info", "----source---" + conditionEntity.getDataBaseSource());
        DebugLog.i("info", "----page---" + conditionEntity.getPage());
        DebugLog.i("info", "----list size---" + conditionEntity.getBaseInfoEntities().size());
        Intent intent = new Intent(getApplicationContext(), LiteratureAbstractsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SearchCondition", conditionEntity);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        // Request code 0. The returned state is read in onActivityResult and applied in onResume,
        // which runs after it.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CANCELED is the default when the child finishes without setting a result. A
        // back press with no data leaves the previous state untouched.
        if (resultCode == RESULT_CANCELED && data != null) {

            // The position defaults to 0 when the extra is missing.
            currentPosition = data.getIntExtra("position", 0);
            // Replaces this screen's condition with the child's, including its page and row list,
            // which onResume then applies.
            conditionEntity = (SearchConditionEntity) data.getSerializableExtra("SearchCondition");
            isFromChildAct = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the state returned from the abstracts screen. The title bar is shown again, the
        // grid gets the child's list, and it scrolls to the position the child last showed.
        if (searchAdapter != null && isFromChildAct) {
            layout_search_bar.setVisibility(View.GONE);
            ll_lite_title.setVisibility(View.VISIBLE);
            ll_litesearch_area.setVisibility(View.VISIBLE);
            // For example, if the child reached page 5 of 5, the user is told that no more pages
            // remain.
            if (conditionEntity.getPage() == totalPage) {
                Toast.makeText(this, "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG).show();
            }
            DebugLog.i("info", "====onresume position====" + currentPosition);
            baseInfoEntities = conditionEntity.getBaseInfoEntities();
            if (baseInfoEntities != null && baseInfoEntities.size() > 0) {
                // setSelection is posted so it runs after notifyData below has refreshed the grid,
                // when currentPosition exists in the adapter.
                grid_literature_detail.post(new Runnable() {

                    @Override
                    public void run() {
                        grid_literature_detail.setSelection(currentPosition);
                    }
                });
                searchAdapter.notifyData(baseInfoEntities);
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_lite_detail_back:
                finish();
                break;
            case R.id.iv_intro:
                layout_literature_detail_shadow.setVisibility(View.VISIBLE);
                initIntroPopup(literatureEntity);
                break;
            case R.id.btn_lite_deatail_search:
                hideSoftInput();//隐藏键盘
                // Only an exactly empty field is rejected. Any other text, spaces included, opens
                // LiteratureSearchActivity with the keyword and this library's code.
                if ("".equals(et_lite_detail.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "搜索关键字不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    //打开搜索详情界面
                    Intent intent = new Intent(getApplicationContext(), LiteratureSearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("KeyWords", et_lite_detail.getText().toString());
                    bundle.putString("LibraryCode", literatureEntity.getCode());
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
                break;
            case R.id.ll_litesearch_area:
                ll_litesearch_area.setVisibility(View.GONE);
                // Hides the tap area, then slides the search bar in while the title slides out.
                startInAnimation(ll_lite_title, layout_search_bar);
                break;
            case R.id.layout_detail_loading_failure:
                // Retrying from the failure panel resets the paging state: the toast flag, page 1,
                // the child-return state and the current rows. It then requests the first page
                // again.
                startLoad();
                flag = true;
                page = 1;
                isFromChildAct = false;
                baseInfoEntities.clear();
                getLiteratureResult(KeyWords, "", "发表时间", "", page, literatureEntity.getCode(), getLitesearchHandler);
                break;
        }
    }

    /**
     * 滑入滑出动画
     *
     * @param viewout
     * @param viewin
     */
    public void startInAnimation(final View viewout, final View viewin) {
        // viewin is made visible first so its slide-in can run. The out animation on viewout
        // starts together with it, and viewout is hidden only when the in animation ends, so both
        // views are on screen during the change.
        Animation mInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        final Animation mOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        viewin.setVisibility(View.VISIBLE);
        mInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                viewout.startAnimation(mOutAnimation);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewin.startAnimation(mInAnimation);
    }

    /**
     * 隐藏输入法
     */
    private void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // If no view has focus, getCurrentFocus returns null and the resulting exception is
            // caught, so the search click continues either way.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }
    }


    /**
     * 处理搜索结果的handler
     */

    private Handler handlerLiteSearch = new Handler() {
        // Built with no Looper argument, so it is bound to the Looper of the thread creating the
        // activity, the main thread, where views may be changed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    DebugLog.i("info", "----size---" + baseInfoEntities.size());
                    DebugLog.i("info", "----zhixingle----");
                    // Handles a first-page reply. A new adapter is built over the list just
                    // assigned in onSuccess and set on the grid, replacing any previous adapter.
                    searchAdapter = new LiteDetailAdapter(getApplicationContext(), baseInfoEntities, KeyWords);
                    grid_literature_detail.setAdapter(searchAdapter);
                    endLoad();
                    break;
                case FAILURE:
                    // FAILURE and NODATA both drop a pending placeholder before switching panels,
                    // and clear the pending flag so that scrolling can request again.
                    removeFooter();
                    failureLoad();
                    isLoadFinished = true;
                    break;
                case NODATA:
                    removeFooter();
                    loadNoData();
                    isLoadFinished = true;
                    break;
                case LOADMORE:
                    // Drops the placeholder before appending. For example, 20 rows plus the null
                    // make 21 elements; removing the last leaves 20, and a 20-row page brings the
                    // list to 40.
                    if (searchAdapter.isFooterViewEnable()) {
                        DebugLog.i("info", "-==========");
                        baseInfoEntities.remove(baseInfoEntities.get(baseInfoEntities.size() - 1));
                    }
                    ArrayList<LiteSearchBaseInfoEntity> liteSearchBaseInfoEntityArrayList;
                    // A missing payload is treated as an empty page.
                    if (msg.obj == null) {
                        liteSearchBaseInfoEntityArrayList = new ArrayList<LiteSearchBaseInfoEntity>();
                    } else {
                        liteSearchBaseInfoEntityArrayList = (ArrayList<LiteSearchBaseInfoEntity>) msg.obj;
                    }
                    baseInfoEntities.addAll(liteSearchBaseInfoEntityArrayList);
                    DebugLog.i("info", "-----more---" + baseInfoEntities.size());

                    // The footer is disabled after appending, matching the placeholder removed
                    // above.
                    searchAdapter.setFooterViewEnable(false);
                    searchAdapter.notifyDataSetChanged();
                    isLoadFinished = true;
                    break;
            }
        }
    };

    AsyncHttpResponseHandler getLitesearchHandler = new JsonHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            DebugLog.e("info", "---请求失败----" + responseString);

            handlerLiteSearch.obtainMessage(FAILURE).sendToTarget();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            DebugLog.e("info", "---请求失败----" + errorResponse);
            handlerLiteSearch.obtainMessage(FAILURE).sendToTarget();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Parses the reply; a null result counts as a failure.
            LiteSearchEntity liteSearchInfoEntity = LiteSearchEntity.parseLiteSearch(response.toString(), dbOprator);
            if (liteSearchInfoEntity != null) {
                // page here is the value when the reply arrives. initNet, the retry click or
                // onScrollStateChanged set it before sending the request.
                totalPage = liteSearchInfoEntity.getTotalPage();
                DebugLog.i("info", "----totalpage----" + totalPage);
                if (page <= 1) {
                    // Only a first-page reply replaces the row list. Later pages are passed to the
                    // handler as the message object and appended there.
                    baseInfoEntities = liteSearchInfoEntity.getEntities();
                }
                if (liteSearchInfoEntity.getEntities() != null && liteSearchInfoEntity.getEntities().size() > 0) {
                    if (page <= 1) {
                        handlerLiteSearch.obtainMessage(SUCCESS).sendToTarget();
                    } else {
                        handlerLiteSearch.obtainMessage(LOADMORE, liteSearchInfoEntity.getEntities()).sendToTarget();
                    }
                } else {
                    // An empty page sends NODATA even for a load-more reply, which shows the
                    // no-data panel.
                    handlerLiteSearch.obtainMessage(NODATA).sendToTarget();
                }

            } else {
                handlerLiteSearch.obtainMessage(FAILURE).sendToTarget();
            }

        }
    };

    /**
     * 滚动时触发
     *
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible item 8 with 6 cells visible gives index 13, which counts as
        // the end when the adapter holds 14 items.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * 滚动状态改变时触发
     *
     * @param view
     * @param scrollState
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling has stopped, no request is pending, more pages
        // remain, and the last visible index is the adapter's last position. isLoadFinished is cleared here and set
        // again by FAILURE, NODATA and LOADMORE, which blocks duplicate requests from repeated
        // idle events.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLoadFinished && (isFromChildAct ? conditionEntity.getPage() : page) < totalPage && visibleLastIndex == (searchAdapter.getCount() - 1)) {
            // Cleared before the request is sent, so further idle events during the load fail the
            // check above.
            isLoadFinished = false;
            DebugLog.i("info", "----滚动了-----");


            if (isFromChildAct) {
                // Continues from the page the child screen reached: if it returned page 3, the
                // next request is for page 4. From then on, page is the source again.
                page = conditionEntity.getPage();
                isFromChildAct = false;
            }
            page++;
            DebugLog.i("info", "---page---" + page);
            // Adds a null placeholder as the footer slot while the next page loads. The LOADMORE,
            // FAILURE and NODATA branches remove it again, so the list must hold exactly one trailing null whenever
            // the footer is enabled.
            baseInfoEntities.add(null);
            // Enabling the footer together with the null row keeps the adapter count one above the
            // real rows until the reply is handled.
            searchAdapter.setFooterViewEnable(true);
            searchAdapter.notifyDataSetChanged();
            getLiteratureResult(KeyWords, "", "发表时间", "", page, literatureEntity.getCode(), getLitesearchHandler);
        }

        // Checked on every scroll-state change, not only after a load. With totalPage 3 and page
        // 2, the call that raises page to 3 sends the request and shows this toast in the same
        // pass.
        if (page == totalPage && flag) {
            Toast.makeText(getApplicationContext(), "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG).show();
            flag = false;
        }
    }


    /**
     * 注册activity销毁广播
     */
    private void regiActFinishRecr() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonVariables.actFinishAction);
        // Registered once during init and unregistered in onDestroy. The two must stay paired,
        // since unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(receiver, filter);
    }


    /**
     * 注销activity销毁广播
     */

    private void uregActFinishRecr() {
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uregActFinishRecr();
    }

    private boolean enableRefresh;

    /**
     * Calls setHint at most once each time enableRefresh is set, the first time the fraction
     * passes 0.5, and then clears the flag.
     */
    public void interpolatedTime(float interpolatedTime) {
        if (enableRefresh && interpolatedTime > 0.5f) {
            setHint();
            enableRefresh = false;
        }
    }


    public void setHint() {
        // Switches between the title bar and the search bar; if neither is visible, nothing
        // changes.
        if (ll_lite_title.getVisibility() == View.VISIBLE) {
            Log.i("info", "---显示Bar");
            ll_lite_title.setVisibility(View.GONE);
            layout_search_bar.setVisibility(View.VISIBLE);
        } else if (layout_search_bar.getVisibility() == View.VISIBLE) {
            layout_search_bar.setVisibility(View.GONE);
            ll_lite_title.setVisibility(View.VISIBLE);
        }


    }


}
