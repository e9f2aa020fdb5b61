/*
 * Hosts a third-party OAuth login page in a WebView and turns the provider's redirect into a local
 * login. The page loads the URL passed in the fragment arguments. When a navigation starts at the
 * callback address, the uid query value is cut out and stored, then the account-check web service
 * is queried with it. A successful reply saves the user name, broadcasts the login and closes the
 * hosting activity. Any other error code clears the account and removes the fragment through the
 * host.
 */
package com.drarorel.cpad.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.interfaces.OnChangeActivity;
import com.drarorel.cpad.utils.AuthorLoginUtil;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentThirdLogin extends Fragment implements View.OnClickListener {

    private ImageView iv_third_login_back;
    private TextView tv_third_login_title_name;
    private LinearLayout layout_thirdlogin_loading;
    private LinearLayout layout_thirdlogin_loading_failure;
    private WebView webview_third_login;
    /**
     * Host callback used to remove this fragment from the back button and after a failed account
     * check.
     */
    private OnChangeActivity onChangeActivity;
    private Activity activity;

    private String url;
    private String loginType;
    /**
     * Last page that finished loading, so the failure layout can reload where the user was rather
     * than the start URL.
     */
    private String currentUrl;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The cast throws ClassCastException if the host activity does not implement
        // OnChangeActivity.
        onChangeActivity = (OnChangeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.layout_third_login, container, false);
        // Must run before initView, which reads loginType for the title and url for the first
        // load.
        initData();
        initView(mView);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Requires arguments to have been set, otherwise getArguments() returns null and this throws.
     */
    private void initData(){
        // 需要的登录URL
        this.url = getArguments().getString("OAuthorLoginURL");
        this.loginType = getArguments().getString("logintype");
    }

    private void initView(View mView){
        iv_third_login_back = (ImageView) mView.findViewById(R.id.iv_third_login_back);
        iv_third_login_back.setOnClickListener(this);

        tv_third_login_title_name = (TextView) mView.findViewById(R.id.tv_third_login_title_name);

        // Any other loginType leaves the title from the layout unchanged.
        if("QQ".equals(loginType)) { // "QQ"
            tv_third_login_title_name.setText("腾讯QQ授权");
        } else if("Sina".equals(loginType)) { //Sina
            tv_third_login_title_name.setText("新浪微博授权");
        }

        layout_thirdlogin_loading = (LinearLayout) mView.findViewById(R.id.layout_thirdlogin_loading);
        layout_thirdlogin_loading.setOnClickListener(this);

        layout_thirdlogin_loading_failure = (LinearLayout) mView.findViewById(R.id.layout_thirdlogin_loading_failure);
        layout_thirdlogin_loading_failure.setOnClickListener(this);

        webview_third_login = (WebView) mView.findViewById(R.id.webview_third_login);

        webview_third_login.getSettings().setDefaultTextEncodingName("utf-8");
        webview_third_login.getSettings().setSupportZoom(true);
        // JavaScript is enabled because provider login pages generally rely on it.
        webview_third_login.getSettings().setJavaScriptEnabled(true);
        webview_third_login.setWebViewClient(new MyWebViewClient());
        webview_third_login.setWebChromeClient(new MyWebChromeClient());
        webview_third_login.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条

        // Seeded here so a retry works even before any page has finished loading.
        currentUrl = url;
        webview_third_login.loadUrl(url);
    }

    private class MyWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The loading overlay shows only for progress 1 to 49, e.g. 30 shows it, while 0 or
            // anything from 50 up hides it along with the failure layout.
            if(0 < newProgress && newProgress < 50){
                layout_thirdlogin_loading.setVisibility(View.VISIBLE);
            }else{
                layout_thirdlogin_loading.setVisibility(View.GONE);
                layout_thirdlogin_loading_failure.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Watches every navigation for the callback address and keeps all other links inside this
     * WebView.
     */
    private class MyWebViewClient extends WebViewClient{
        // 第三方登录回调地址，uid 参数即登录用户ID
        private String matchURL = "http://wap.portal.example/wapthirdlogincall.aspx?uid=";

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            DebugLog.i("info", "-----URL----"+ url);
            try{
                // The prefix already ends in "uid=", so a match means the first query parameter is
                // uid.
                if(url.startsWith(matchURL)){

                    String loginUID = "";
                    // For "...wapthirdlogincall.aspx?uid=123&t=1" the split gives the query
                    // "uid=123&t=1", and the loop below finds "uid=123" and keeps "123". A query
                    // with no "&", such as "uid=123", is cut after its first four characters.
                    String[] mTmp = url.split("\\?");
                    if(2<=mTmp.length) {
                        String uidParams = mTmp[1];
                        if (uidParams.contains("&")) {
                            String[] mParamers = uidParams.split("&");
                            for (String paramer : mParamers) {
                                if(paramer.startsWith("uid=")){
                                    loginUID = paramer.substring(4);
                                    break;
                                }
                            }
                        } else {
                            loginUID = uidParams.substring(4);
                        }
                    }

                    DebugLog.i("info", "----截取了UID---"+ loginUID);
                    // Halts the callback page so it is never shown, then logs in locally with the
                    // extracted value, which may be empty.
                    view.stopLoading();
                    doLocalLoginAction(loginUID);
                }
            }catch(Exception e){
                // Any parsing failure is only logged, so the login silently does not proceed.
                DebugLog.i("info", "----e---"+ e);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading here keeps redirects in this view instead of handing
            // them to an external browser.
            webview_third_login.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            currentUrl = url;
            super.onPageFinished(view, url);
        }
    }

    public void doLocalLoginAction(String loginUID){
        // Stores the uid and an empty password before the account check, so a later failed check
        // relies on exitAccount to clear them.
        AccountUtil.putLoginUID(getActivity(), loginUID);
        AccountUtil.putPassWord(getActivity(), "");
        // 获取User用户信息
        getUserAccountInfo(loginUID);
    }

    /**
     * 获取用户账户信息
     */
    private void getUserAccountInfo(String LoginUID){
        RequestParams params = new RequestParams();
        params.put("uid", LoginUID);
        // Asynchronous GET, so the result arrives in the handler callbacks below, after this
        // method has returned.
        CnkiRestClient.get(CommonWebService.CheckBalances, params, activity, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                DebugLog.i("info", "-----请求成功---"+ response);
                // The parsed JSON is turned back into a string and parsed again in
                // checkUserAccountResult.
                checkUserAccountResult(response.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Both failure overloads only log, so the user stays on the WebView with no
                // message.
                DebugLog.d("info", "---获取账户信息失败--"+ errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                DebugLog.d("info", "---获取账户信息失败--"+ responseString);
            }

        });

    }

    /**
     * 验证账户信息的处理结果
     */
    private void checkUserAccountResult(String userAccountResult){
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(userAccountResult);
            String errorCode = jsonObject.getString("ErrorCode");
            // "E0001" is compared ignoring case and is the only code treated as success. A missing
            // ErrorCode key throws JSONException and nothing further happens.
            if ("E0001".equalsIgnoreCase(errorCode)) {
                JSONObject jsonObjectContent = (JSONObject) jsonObject.get("Content");
                String LoginUserName = jsonObjectContent.getString("UserName");
                // A success reply with an empty UserName does nothing, leaving the fragment open
                // with the uid already stored.
                if((LoginUserName)!=null && LoginUserName.length()>0){
                    AccountUtil.putUserName(activity,LoginUserName);
                    // 登录成功回调
                    AuthorLoginUtil.loginSuccessCheckIn(activity);

                    Intent intentLoginSuccess =new Intent();
                    intentLoginSuccess.putExtra("UserName",LoginUserName);
                    intentLoginSuccess.setAction(CommonVariables.loginSuccessAction);
                    // Listeners for loginSuccessAction receive the user name in the "UserName"
                    // extra.
                    activity.sendBroadcast(intentLoginSuccess);


                    // finish() only requests teardown, so the statistics call below still receives
                    // a usable activity.
                    activity.finish();
                    // 百度统计事件埋点
                    StatService.onEvent(activity,"第三方登录成功","第三方登录成功",1);
                }
            } else {
                // Any non-success code clears the stored account and closes the login page.
                AccountUtil.exitAccount(activity);
                onChangeActivity.removeFrag(FragmentThirdLogin.this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // The loading layout also has this listener but matches no case, so a tap on it is
        // consumed and does nothing.
        int id = view.getId();
        switch (id){
            case R.id.iv_third_login_back:// 返回按钮
                onChangeActivity.removeFrag(FragmentThirdLogin.this);
                break;

            case R.id.layout_thirdlogin_loading_failure:
                // Retries the last finished page. The progress callback hides this layout again
                // once loading passes 50.
                webview_third_login.loadUrl(currentUrl);
                break;
        }
    }

    /**
     * 隐藏输入法
     */
    private void hideSoftInput(View edt) {
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        IBinder windowToken = edt.getWindowToken();
        // The token is null when the view is not attached to a window, so the call is skipped
        // then.
        if (windowToken != null) {
            im.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
