/*
 * Lists the journals under one subscription code, fetched page by page from a web endpoint chosen
 * by the "Guider" extra, in a grid with loading, empty and failure views. Each response is parsed
 * in checkGetAcademicPeriodicalResult on the HTTP callback, and the result is posted to handler,
 * which alone changes JournalsResults and the adapter. The handler is also given to the adapter
 * and handles the subscribe messages. Scrolling to the last item asks for the next page while no
 * load is in progress. The back-home button broadcasts ActionFinishSelf, which the receiver
 * registered here also listens for.
 */
package com.drarorel.cpad.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.JournalSearchAdapter;
import com.drarorel.cpad.bean.JournalSearchResultEntity;
import com.drarorel.cpad.bean.JournalSubscribeEntity;
import com.drarorel.cpad.broadcast.ActFinshSelfReceiver;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学术期刊或者大众杂志界面类
 *
 */
public class JournalSubPageActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    //load
    protected static final int SUCCESS_LOAD_DATA = 0; //判断是否加载期刊成功
    protected static final int EMPTY_LOAD_DATA = 1; //判断是否加载期刊空数据
    protected static final int FAILURE_LOAD_DATA = 2; //判断是否加载期刊失败
    protected static final int SUCCESS_LOAD_MORE_DATA = 3;//加载更多
    /**
     * These three codes are public, unlike the load codes, so code outside this class can build
     * messages for handler.
     */
    public static final int SUBMIT_SUBSCRIBE = 4;
    public static final int SUBSCRIBE_SUCCESS = 5;
    public static final int SUBSCRIBE_FAILURE = 6;

    private LinearLayout loading, load_failure, load_nodata;
    private LinearLayout ll_journal_subdiscipline_back;
    private GridView gv_journal_sub_discipline;//期刊
    private ImageView iv_journal_subpage_backhome;
    private JournalSearchAdapter adapter;
    private JournalSubscribeEntity subscribeEntity;
    private TextView tv_name;
    private LinearLayout ll_content;

    /**
     * Used only for the first request in loadData. Later pages are computed from levelName
     * instead.
     */
    private int currentPage = 1;    //当前页
    private final int pageSize = 20;
    private int totalPage;//总页数

    private ArrayList<JournalSearchResultEntity> JournalsResults;

    private String code;
    /**
     * Holds the page number the server reports in "LevelName". It is 0 until the first response
     * arrives, and onScroll requests levelName + 1.
     */
    private int levelName;//当前已加载的页码
    private String GetPeriodicalUrl;
    /**
     * True when no request is outstanding. onScroll and onStart set it to false, and every load
     * result handled by handler sets it back to true.
     */
    private boolean isLoadFinish = true;

    private ActFinshSelfReceiver finshSelfReceiver;
    private LinearLayout layout_journal_subscribing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_normal_journal_subdiscipline);
        init();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finshSelfReceiver);
        super.onDestroy();
    }

    private void init() {
        regiRecr();
        initData();
        initView();
        loadData();
    }

    //注册广播
    private void regiRecr() {
        finshSelfReceiver = new ActFinshSelfReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonVariables.ActionFinishSelf);
        registerReceiver(finshSelfReceiver, filter);
    }

    private void initData() {
        adapter = new JournalSearchAdapter(this);
        adapter.setHandler(handler);
        JournalsResults = new ArrayList<>();
        // May be null if the extra is missing. In that case code stays null and the title is not
        // set.
        subscribeEntity = (JournalSubscribeEntity) getIntent().getSerializableExtra("JournalSubscribeEntity");
        String Guider = getIntent().getStringExtra("Guider");

        // Both branches set the same source type name and differ only in the endpoint. With any
        // other Guider value, GetPeriodicalUrl stays null and the source type name is not set.
        if ("Academic".equals(Guider)) {
            GetPeriodicalUrl = CommonWebService.GetAcademicPeriodical; //设置学术期刊分类接口
            adapter.setSourceTypeName(CommonVariables.AcadMaga);
        } else if ("Magazine".equals(Guider)) {
            GetPeriodicalUrl = CommonWebService.GetMallMagazinePeriodical; //设置大众杂志分类接口
            adapter.setSourceTypeName(CommonVariables.AcadMaga);
        }
    }

    private void initView() {
        loading = (LinearLayout) findViewById(R.id.loading);
        load_failure = (LinearLayout) findViewById(R.id.load_failure);
        load_nodata = (LinearLayout) findViewById(R.id.load_nodata);
        layout_journal_subscribing = (LinearLayout) findViewById(R.id.layout_journal_subscribing);
        // onTouch always returns true, so this overlay swallows every touch while a subscription
        // is being submitted.
        layout_journal_subscribing.setOnTouchListener(this);

        ll_journal_subdiscipline_back = (LinearLayout) findViewById(R.id.ll_journal_subdiscipline_back);
        ll_journal_subdiscipline_back.setOnClickListener(this);
        //返回首页
        iv_journal_subpage_backhome = (ImageView) findViewById(R.id.iv_journal_subpage_backhome);
        iv_journal_subpage_backhome.setOnClickListener(this);

        tv_name = (TextView) findViewById(R.id.tv_name);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        gv_journal_sub_discipline = (GridView) findViewById(R.id.gv_journal_sub_discipline);
        gv_journal_sub_discipline.setOnScrollListener(new GvOnScrollListener());

        if (subscribeEntity != null) {
            tv_name.setText(subscribeEntity.getName());
            code = subscribeEntity.getCode();
        }
    }

    private void loadData() {
        loadMoreData(currentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_journal_subdiscipline_back:
                finish();
                break;
            case R.id.iv_journal_subpage_backhome:  //返回首页
                // Every registered receiver for this action hears it, including the one registered
                // by this activity in regiRecr.
                Intent intent = new Intent();
                intent.setAction(CommonVariables.ActionFinishSelf);
                sendBroadcast(intent);
                break;
        }
    }

    private void loadMoreData(int page) {
        // 拼装参数
        RequestParams params = new RequestParams();
        params.put("code", code);
        // The page and page size are sent as strings, with a fixed type of "ALL".
        params.put("page", String.valueOf(page));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("type", "ALL");

        CnkiRestClient.get(GetPeriodicalUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // Marks a load as running, even for the first load, which onScroll did not start.
                isLoadFinish = false;
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                DebugLog.e("appdev", response.toString());
                //处理返回的Json数据
                checkGetAcademicPeriodicalResult(response);
            }

            // Both failure overloads, one for a plain-text body and one for a JSON body, post the
            // same failure message.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.obtainMessage(FAILURE_LOAD_DATA).sendToTarget();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                handler.obtainMessage(FAILURE_LOAD_DATA).sendToTarget();
            }
        });
    }

    //处理获得期刊结果信息
    protected void checkGetAcademicPeriodicalResult(JSONObject jsonObject) {
        try {
            // Only "E0001" leads to parsing. Any other code, or a missing key (which throws
            // JSONException), ends in FAILURE_LOAD_DATA.
            String errorCode = jsonObject.getString("ErrorCode");
            if ("E0001".equals(errorCode)) {
                JournalSearchResultEntity resultEntity;
                ArrayList<JournalSearchResultEntity> journalsResult = new ArrayList<JournalSearchResultEntity>();
                String Code = "";
                String Name = "";
                String PeriodName = "";
                String CateLogCode = "";
                String Organizers = "";
                String CBD_403 = "";
                String YZ_502 = "";
                String Issn = "";

                // These two values drive paging in onScroll: totalPage is the upper bound and
                // levelName is the page just received.
                totalPage = Integer.valueOf(jsonObject.getString("TotalPage"));//得到总页数
                levelName = Integer.valueOf(jsonObject.getString("LevelName"));//得到显示的页数,判断要不要进行加载数据的标志
                JSONArray jsonArray = jsonObject.getJSONArray("CateList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    resultEntity = new JournalSearchResultEntity();
                    JSONObject object = jsonArray.getJSONObject(i);
                    Code = object.getString("Code");
                    Name = object.getString("Name");
                    PeriodName = object.getString("PeriodName");
                    CateLogCode = object.getString("CateLogCode");
                    Organizers = object.getString("Organizers");
                    CBD_403 = object.getString("CBD_403");
                    YZ_502 = object.getString("YZ_502");
                    Issn = object.getString("Issn");
                    resultEntity.setCode(Code);
                    resultEntity.setName(Name);
                    resultEntity.setPeriodName(PeriodName);
                    resultEntity.setCateLogCode(CateLogCode);
                    resultEntity.setOrganizers(Organizers);
                    resultEntity.setCBD_403(CBD_403);
                    resultEntity.setYZ_502(YZ_502);
                    resultEntity.setIssn(Issn);

                    //与已订阅的期刊代码比较，标记已订阅的期刊
                    if (CommonVariables.subscribePykmList.contains(Code)) {
                        resultEntity.setSubState("true");  //在订阅
                    }
                    journalsResult.add(resultEntity);
                }

                // Only the first page chooses between success and empty. A later page goes to
                // load-more even when it brings no items, which still removes the placeholder.
                if (Integer.valueOf(levelName) == 1) { //判断是否加载第一页的数据
                    if (journalsResult.size() > 0) {
                        handler.obtainMessage(SUCCESS_LOAD_DATA, journalsResult).sendToTarget(); //加载成功
                    } else {
                        handler.obtainMessage(EMPTY_LOAD_DATA, journalsResult).sendToTarget(); //加载为空
                    }
                } else {
                    //加载更多
                    handler.obtainMessage(SUCCESS_LOAD_MORE_DATA, journalsResult).sendToTarget();
                }
            } else {
                handler.obtainMessage(FAILURE_LOAD_DATA).sendToTarget(); //加载失败
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.obtainMessage(FAILURE_LOAD_DATA).sendToTarget(); //加载失败
        }
    }

    /**
     * The Handler is created in a field initializer, so it is bound to the thread that creates the
     * activity. Every list and view change therefore runs there, not on the HTTP callback.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS_LOAD_DATA: //加载第一页
                    @SuppressWarnings("unchecked")
                    ArrayList<JournalSearchResultEntity> result = (ArrayList<JournalSearchResultEntity>) msg.obj;
                    // The adapter is attached to the grid only here, on the first page; later
                    // pages just call notifyDataSetChanged on it.
                    JournalsResults.addAll(result);
                    adapter.setData(JournalsResults);
                    gv_journal_sub_discipline.setAdapter(adapter);
                    ll_content.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    isLoadFinish = true;
                    break;
                case EMPTY_LOAD_DATA:
                    load_nodata.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    isLoadFinish = true;
                    break;
                case FAILURE_LOAD_DATA:
                    // A failure on the first page has no placeholder, so the last item is removed
                    // only when it is the null that onScroll added.
                    if (!JournalsResults.isEmpty() && JournalsResults.get(JournalsResults.size() - 1) == null) {
                        JournalsResults.remove(JournalsResults.size() - 1);
                        adapter.notifyDataSetChanged();
                    }
                    load_failure.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    isLoadFinish = true;
                    break;
                case SUCCESS_LOAD_MORE_DATA: //加载更多
                    // Assumes the last item is the null placeholder appended in onScroll before
                    // this page was requested.
                    JournalsResults.remove(JournalsResults.size() - 1);
                    @SuppressWarnings("unchecked")
                    ArrayList<JournalSearchResultEntity> resultMore = (ArrayList<JournalSearchResultEntity>) msg.obj;
                    JournalsResults.addAll(resultMore);
                    adapter.notifyDataSetChanged();
                    isLoadFinish = true;
                    break;
                case SUBMIT_SUBSCRIBE: //订刊
                    layout_journal_subscribing.setVisibility(View.VISIBLE);
                    break;
                case SUBSCRIBE_SUCCESS: //退订，订阅都返回这里更新Adapter
                    // obj is an array of an action ("insert" or "delete") and an Integer position
                    // into JournalsResults; any other action leaves the states unchanged but still
                    // refreshes the grid and hides the overlay.
                    Object[] object = (Object[]) msg.obj;
                    if ("insert".equals(object[0])) {
                        JournalsResults.get((Integer) object[1]).setSubState("true");
                    } else if ("delete".equals(object[0])) {
                        JournalsResults.get((Integer) object[1]).setSubState("false");
                    }
                    adapter.notifyDataSetChanged();
                    layout_journal_subscribing.setVisibility(View.GONE);
                    break;
                case SUBSCRIBE_FAILURE:
                    layout_journal_subscribing.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private class GvOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // itemCount equals totalItemCount when the last item is on screen. For example, with
            // levelName 2 and totalPage 3, nextPage is 3 and a load starts. After page 3, nextPage
            // is 4, which is more than 3, so only the done message is logged. Before the first
            // response both values are 0, so nextPage 1 is more than 0 and nothing loads.
            int itemCount = firstVisibleItem + visibleItemCount;
            int nextPage = Integer.valueOf(levelName) + 1;
            if (nextPage <= totalPage && itemCount == totalItemCount && isLoadFinish) {
                // Cleared before the request so that the many onScroll calls made while the last
                // item stays visible cannot start a second load.
                isLoadFinish = false;
                // A null item is appended as the last entry while the page loads, and the
                // load-more or failure handler removes it.
                JournalsResults.add(null);
                adapter.notifyDataSetChanged();
                loadMoreData(nextPage);
            } else if (nextPage > totalPage && itemCount == totalItemCount && isLoadFinish) {
                Log.e("appdev", "已经全部加载完成");
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch event, whichever view it comes from.
        return true;
    }
}
