/*
 * Shows the user-center screen: a login and register panel when no account is logged in, otherwise
 * the user name, a balance-check button and links to downloads, collections, messages and
 * recharge. A balance check sends the stored login UID to a web service. The response is parsed in
 * checkUserAccountResult, which posts one of three message codes to the handler, and the handler
 * alone switches the loading, check and info views or signs the user out. The unread-message badge
 * is filled at start-up and refreshed by two broadcast receivers that live from onCreate to
 * onDestroy. The Back key is intercepted so that two presses within 2000 ms end the app.
 */
package com.drarorel.cpad.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.cpad.R;
import com.drarorel.cpad.app.AgentApp;
import com.drarorel.cpad.database.table.PushMesage;
import com.drarorel.cpad.interfaces.IDataViewCallBacks;
import com.drarorel.cpad.recharge.act.ActRechargeCenter;
import com.drarorel.cpad.utils.AuthorLoginUtil;
import com.drarorel.cpad.utils.ToastUtils;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.utils.system.XSystem;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.drarorel.cpad.widget.badgeview.BadgeView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心
 */
public class UcenterActivity extends BaseActivity implements View.OnClickListener,
        IDataViewCallBacks {

    private Button btn_login;
    private Button btn_register;
    private Button btn_logoff;
    // 显示检查账户信息按钮
    private Button btn_ucenter_check_balances;
    // 跳转到充值中心
    private Button btn_recharge;
    private LinearLayout layout_ucenter_collect;

    private ImageView iv_account_icon;
    private LinearLayout layout_ucenter_login;
    private LinearLayout layout_account;
    private TextView tv_username;
    // 加载账户模块容器
    private LinearLayout ll_check_module;
    private LinearLayout ll_loading_module;
    private LinearLayout ll_account_info;
    private TextView tv_account_info;
    // 加载失败提示文本
    private TextView tv_failure_check_notice;

    // 获取账户信息成功
    private static final int SUCCESS_GET_ACCOUNT_INFO = 0;
    // 获取账户信息失败
    private static final int FAILURE_GET_ACCOUNT_INFO = 1;
    // 获取账户信息超时
    private static final int TIME_OUT = 2;
    /**
     * UID of the logged-in account, set only in the logged-in branch of resetAccount and sent as
     * the uid parameter of the balance request; it stays null until such a resume has run.
     */
    private String loginUID;
    private LinearLayout layout_ucenter_download;
    private LinearLayout layout_ucenter_msgcenter;
    private ImageView mCounterBadgeTargetView;
    private BadgeView mCounterBadge;
    /**
     * First element of XSystem.getScreenSize, taken as the screen width; every tile size and badge
     * margin in initView is derived from it.
     */
    private int mScreenWidth;

    /**
     * Registered in regiRecr and unregistered in onDestroy, together with mLoginSuccessReceiver;
     * both only recount unread messages.
     */
    private MesageChangeReceiver mMesageChangeReceiver;

    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity. The
     * HTTP callbacks post here, which keeps every view change for the balance check in one place.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS_GET_ACCOUNT_INFO:
                    // msg.obj is the HTML string from packageAccountInfo, so fromHtml renders its
                    // coloured amounts. The check module stays hidden after success until the next
                    // onResume resets it.
                    tv_account_info.setText(Html.fromHtml((String) msg.obj));
                    tv_account_info.setVisibility(View.VISIBLE);
                    ll_loading_module.setVisibility(View.GONE);
                    break;
                case FAILURE_GET_ACCOUNT_INFO:
                    // Restores the check button hidden in onClick, so the user can retry, and
                    // shows the failure notice beside it.
                    ll_check_module.setVisibility(View.VISIBLE);
                    tv_failure_check_notice.setVisibility(View.VISIBLE);
                    ll_loading_module.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),
                            msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case TIME_OUT: // 请求标识码失败，跳转到到登录页面
                    // The stored password is blanked and the account exited before LoginActivity
                    // opens. resetAccount in the next onResume then finds no login and shows the
                    // login panel.
                    AccountUtil.putPassWord(getApplicationContext(), "");
                    AccountUtil.exitAccount(getApplicationContext());
                    ll_check_module.setVisibility(View.GONE);
                    tv_failure_check_notice.setVisibility(View.GONE);
                    ll_loading_module.setVisibility(View.GONE);
                    layout_account.setVisibility(View.GONE);
                    layout_ucenter_login.setVisibility(View.VISIBLE);
                    loginAction();
                    break;
            }
        }
    };
    private LoginSuccessReceiver mLoginSuccessReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chanel_ucenter);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the screen reflects a login or logout done in LoginActivity or
        // elsewhere.
        resetAccount();
    }

    /**
     * initData must run first: initView reads mScreenWidth, mCounterBadge and mMsgCount, which
     * initData sets.
     */
    private void init() {
        initData();
        initView();
        regiRecr();
    }

    private void initData() {
        mCounterBadge = new BadgeView(this);
        mScreenWidth = XSystem.getScreenSize(this)[0];
        // Unread count for the current user name, shown on the badge in initView.
        mMsgCount = PushMesage.getInstance(this).queryMsgCount(AccountUtil.getUserName(this));
    }

    private void initView() {
        iv_account_icon = (ImageView) findViewById(R.id.iv_account_icon);
        layout_ucenter_login = (LinearLayout) findViewById(R.id.layout_ucenter_login);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        layout_account = (LinearLayout) findViewById(R.id.layout_account);
        tv_username = (TextView) findViewById(R.id.tv_username);
        ll_check_module = (LinearLayout) findViewById(R.id.ll_check_module);
        btn_ucenter_check_balances = (Button) findViewById(R.id.btn_ucenter_check_balances);
        btn_ucenter_check_balances.setOnClickListener(this);

        tv_failure_check_notice = (TextView) findViewById(R.id.tv_failure_check_notice);
        ll_loading_module = (LinearLayout) findViewById(R.id.ll_loading_module);

        ll_account_info = (LinearLayout) findViewById(R.id.ll_account_info);
        tv_account_info = (TextView) findViewById(R.id.tv_account_info);

        btn_logoff = (Button) findViewById(R.id.btn_logoff);
        btn_logoff.setOnClickListener(this);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        btn_recharge.setOnClickListener(this);

        // Integer sizes from the screen width. For a width of 1080: tile width 1080*23/100 = 248,
        // tile height 1080/4 = 270, margin 1080/33 = 32.
        int WidgetWidth = mScreenWidth * 23 / 100;
        int WidgetHigth = mScreenWidth * 1 / 4;
        int widgetMargin = mScreenWidth / 33;

        // The same params object is passed to all three tiles, with the margins set on it between
        // the calls.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WidgetWidth, WidgetHigth);
        params.rightMargin = widgetMargin;
        layout_ucenter_download = (LinearLayout) findViewById(R.id.layout_ucenter_download);
        layout_ucenter_download.setLayoutParams(params);
        layout_ucenter_download.setOnClickListener(this);

        layout_ucenter_collect = (LinearLayout) findViewById(R.id.layout_ucenter_collect);
        params.leftMargin = widgetMargin;
        layout_ucenter_collect.setLayoutParams(params);
        layout_ucenter_collect.setOnClickListener(this);

        layout_ucenter_msgcenter = (LinearLayout) findViewById(R.id.layout_ucenter_msgcenter);
        params.leftMargin = widgetMargin;
        layout_ucenter_msgcenter.setLayoutParams(params);
        layout_ucenter_msgcenter.setOnClickListener(this);

        mCounterBadgeTargetView = (ImageView) findViewById(R.id.activity_msg_center_icon);

        // Badge offsets from the tile width, in integer division. For a width of 248: top 248/10 =
        // 24, right 248/9 = 27.
        int TopMargin = WidgetWidth * 1 / 10;
        int RightMarg = WidgetWidth * 1 / 9;

        mCounterBadge.setBadgeCount(mMsgCount);
        mCounterBadge.setTargetView(layout_ucenter_msgcenter);
        mCounterBadge.setBadgeMargin(0, TopMargin, RightMarg, 0);
    }

    /**
     * Each receiver is tied to one custom action string. Both must stay registered until
     * unregisReceiver runs in onDestroy, because unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private void regiRecr() {
        mMesageChangeReceiver = new MesageChangeReceiver();
        IntentFilter mesageChangefilter = new IntentFilter();
        mesageChangefilter.addAction("com.drarorel.cpad.mesage.change");
        registerReceiver(mMesageChangeReceiver, mesageChangefilter);

        mLoginSuccessReceiver = new LoginSuccessReceiver();
        IntentFilter loginSucFilter = new IntentFilter();
        loginSucFilter.addAction("com.drarorel.cpad.login.success");
        registerReceiver(mLoginSuccessReceiver, loginSucFilter);
    }

    /**
     * 判断是否登录成功
     */
    private void resetAccount() {
        // The logged-in branch hides the login panel and shows the check button. The account info
        // text is made INVISIBLE rather than GONE, so it keeps its space in both branches.
        if (AccountUtil.isUserLogin(UcenterActivity.this)) {
            layout_ucenter_login.setVisibility(View.GONE);
            iv_account_icon.setVisibility(View.GONE);
            layout_account.setVisibility(View.VISIBLE);
            // The UID is refreshed here on each resume, so a later balance check uses the account
            // that is logged in now.
            loginUID = AccountUtil.getLoginUID(this);
            String uName = AccountUtil.getUserName(this);
            tv_username.setText(uName);
            ll_check_module.setVisibility(View.VISIBLE);
            btn_ucenter_check_balances.setVisibility(View.VISIBLE);
            tv_failure_check_notice.setVisibility(View.GONE);
            tv_account_info.setVisibility(View.INVISIBLE);
        } else {
            layout_ucenter_login.setVisibility(View.VISIBLE);
            iv_account_icon.setVisibility(View.VISIBLE);
            layout_account.setVisibility(View.GONE);
            ll_check_module.setVisibility(View.GONE);
            btn_ucenter_check_balances.setVisibility(View.GONE);
            tv_failure_check_notice.setVisibility(View.GONE);
            tv_account_info.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * <strong>Description:</strong>获取账户余额信息<br>
     *
     * @param LoginUID
     */
    private void getUserAccountInfo(String LoginUID) {
        // The UID is sent as the only query parameter. The handlers below run asynchronously, and
        // each outcome ends as a handler message.
        RequestParams params = new RequestParams();
        params.put("uid", LoginUID);

        CnkiRestClient.get(CommonWebService.CheckBalances, params, this,
                new JsonHttpResponseHandler() {
                    // JsonHttpResponseHandler calls this overload when an error body parses as a
                    // JSON object and the String overload below otherwise. Both post the same
                    // fixed failure text.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        handler.obtainMessage(FAILURE_GET_ACCOUNT_INFO,
                                "获取账户信息失败，请稍后重试。")
                                .sendToTarget();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        handler.obtainMessage(FAILURE_GET_ACCOUNT_INFO,
                                "获取账户信息失败，请稍后重试。")
                                .sendToTarget();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        DebugLog.i("info", "----余额信息---" + response);
                        // Parsing and the choice of message code are left to
                        // checkUserAccountResult.
                        checkUserAccountResult(response);
                    }
                });
    }

    /**
     * <strong>Description:</strong>验证获取账户信息结果<br>
     *
     * @param jsonObject
     */
    private void checkUserAccountResult(JSONObject jsonObject) {
        try {
            // getString throws if a key is missing. In that case the failure text is sent to the
            // handler, so the check button returns.
            String errorCode = jsonObject.getString("ErrorCode");
            String errorMsg = jsonObject.getString("ErrorMessage");
            // Codes are compared ignoring case, so "e0001" also counts as success. Only success
            // reads Content, so other codes need no Content field.
            if ("E0001".equalsIgnoreCase(errorCode)) {
                // Content must be a JSON object, or getJSONObject throws.
                JSONObject object = jsonObject.getJSONObject("Content");
                String Balance = object.getString("Balance");
                String Coupon = object.getString("Coupon");
                String accountInfo = packageAccountInfo(Balance, Coupon);
                handler.obtainMessage(SUCCESS_GET_ACCOUNT_INFO, accountInfo)
                        .sendToTarget();
            } else if ("E0031".equalsIgnoreCase(errorCode)) {
                handler.obtainMessage(TIME_OUT).sendToTarget();
            } else {
                // Any other code shows the server's own ErrorMessage as the toast text.
                handler.obtainMessage(FAILURE_GET_ACCOUNT_INFO, errorMsg)
                        .sendToTarget();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.obtainMessage(FAILURE_GET_ACCOUNT_INFO,
                    "获取账户信息失败，请稍后重试。")
                    .sendToTarget();
        }
    }

    private String packageAccountInfo(String balance, String coupon) {
        // Values are inserted unchanged between colour tags. For example, balance "12.50" and
        // coupon "3" give "账户余额：<font color = '#d80101'>12.50</font>元", four non-breaking spaces,
        // then "赠券余额：<font color = '#d80101'>3</font>元".
        return "账户余额：" + "<font color = '#d80101'>" + balance + "</font>"
                + "元" + "&nbsp;&nbsp;&nbsp;&nbsp;" + "赠券余额：" + "<font color = '#d80101'>" + coupon + "</font>" + "元";
    }

    @Override
    public void onClick(View v) {
        // Buttons and tiles all share this listener and are told apart by view id.
        int id = v.getId();
        switch (id) {
            case R.id.btn_login:
                loginAction();
                break;
            case R.id.btn_register:
                Intent inetntRegister = new Intent(getApplicationContext(),
                        LoginActivity.class);
                inetntRegister.putExtra("isRegisterMode", true);
                startActivity(inetntRegister);
                break;
            case R.id.btn_logoff:
                // Logging off changes only the account and login panels here; the other views are
                // reset by resetAccount on the next resume.
                AccountUtil.exitAccount(getApplicationContext());
                layout_account.setVisibility(View.GONE);
                layout_ucenter_login.setVisibility(View.VISIBLE);
                iv_account_icon.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_ucenter_check_balances:
                // The loading view is shown and the check button hidden before the request. The
                // handler later swaps them back on failure, or shows the info on success.
                ll_loading_module.setVisibility(View.VISIBLE);
                ll_check_module.setVisibility(View.GONE);
                getUserAccountInfo(loginUID);
                break;
            case R.id.btn_recharge:
                Intent intentRecharge = new Intent(getApplicationContext(), ActRechargeCenter.class);
                // The flag tells the recharge center that it was opened from the user center.
                intentRecharge.putExtra("RechargeSourceFlag", CommonVariables.RECHARGE_SOURCE_FLAG_UCENTER);
                startActivity(intentRecharge);
                ExecuInoTrans();
                break;
            case R.id.layout_ucenter_download:
                Intent downloadIntent = new Intent(getApplicationContext(), MyDownloadActivity.class);
                startActivity(downloadIntent);
                ExecuInoTrans();
                break;
            case R.id.layout_ucenter_collect:
                Intent collectIntent = new Intent(getApplicationContext(), MyCollectionActivity.class);
                startActivity(collectIntent);
                ExecuInoTrans();
                break;
            case R.id.layout_ucenter_msgcenter:
                // Messages are marked read and the badge hidden before the message center opens.
                // The badge becomes visible again only through code that calls setVisibility.
                PushMesage.getInstance(this).updateMsgReadStatus(AccountUtil.getUserName(this));
                mCounterBadge.setVisibility(View.GONE);
                Intent msgCenterIntent = new Intent(this, MessageCenterActivity.class);
                startActivity(msgCenterIntent);
                ExecuInoTrans();
                break;
        }
    }

    /**
     * <strong>Description:</strong>页面转场动画<br>
     */
    public void ExecuInoTrans() {
        // The transition is applied through getParent(), so this activity must be hosted inside a
        // parent activity; getParent() returns null otherwise. It is called right after
        // startActivity so that it applies to that launch.
        getParent().overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_still);
    }

    private void loginAction() {
        Intent inetntLogin = new Intent(getApplicationContext(),
                LoginActivity.class);
        startActivity(inetntLogin);
    }

    /**
     * The timer task writes these flags on the Timer's own thread while exitApp reads them on the
     * UI thread, hence volatile.
     */
    private volatile Boolean isExit = false;
    private volatile Boolean hasTask = false;
    /**
     * Holds a background thread for the exit timeout until tExit.cancel() in onDestroy.
     */
    private Timer tExit = new Timer();
    /**
     * Clears isExit 2000 ms after the first press. exitApp schedules a fresh one for each first
     * press, because a TimerTask cannot be scheduled twice.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            isExit = false;
            hasTask = true;
        }
    };

    public void exitApp() {
        // The first press arms exit for 2000 ms and shows a hint. A second press before the task
        // clears isExit calls AgentApp.onTerminate directly.
        if (isExit == false) {
            isExit = true;
            ToastUtils.defineToast(UcenterActivity.this,
                    getResources().getString(R.string.exit_app));
            // A fresh task is scheduled for each first press, since a TimerTask cannot be
            // scheduled twice.
            task = new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    hasTask = true;
                }
            };
            // The delay is the window for the second Back press.
            tExit.schedule(task, 2000);
        } else {
            ((AgentApp) getApplication()).onTerminate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Only the first ACTION_DOWN of Back is taken, so auto-repeats from holding the key do not
        // count as a second press. Returning true stops the default Back handling from finishing
        // the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            exitApp();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void Success(Object obj) {
        // IDataViewCallBacks success callback; the received object is ignored and a recharge is
        // started through AuthorLoginUtil.
        AuthorLoginUtil.doRecharge(getApplicationContext());
    }

    @Override
    public void Failure(String errorMsg) {
        // The given errorMsg is not shown; the toast text is always the same network-failure
        // message.
        Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络设置",
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Unread message count for the current user name, written by initData and updateMsgCount.
     */
    private int mMsgCount;

    private void updateMsgCount(Context context) {
        // The count is queried again for whichever user is logged in now, so after a login
        // broadcast the badge follows the new account.
        mMsgCount = PushMesage.getInstance(context).queryMsgCount(AccountUtil.getUserName(context));
        mCounterBadge.setBadgeCount(mMsgCount);
    }

    class MesageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter allows only this action.
            if (intent.getAction().equals("com.drarorel.cpad.mesage.change")) {
                updateMsgCount(context);
            }
        }
    }

    class LoginSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A login success recounts messages because the count is per user name.
            if (intent.getAction().equals("com.drarorel.cpad.login.success")) {
                updateMsgCount(context);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Receivers are unregistered and the timer thread is stopped before super.onDestroy, so no
        // broadcast or exit task outlives the activity.
        unregisReceiver();
        tExit.cancel();
        super.onDestroy();
    }

    private void unregisReceiver() {
        // Must pair with regiRecr; each receiver is unregistered exactly once here.
        unregisterReceiver(mMesageChangeReceiver);
        unregisterReceiver(mLoginSuccessReceiver);
    }
}
