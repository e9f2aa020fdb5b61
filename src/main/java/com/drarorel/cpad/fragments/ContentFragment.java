/*
 * Builds one of four "more" menu pages (settings, update check, about, feedback) from a single
 * fragment class, choosing the layout by a view id stored in the arguments bundle by getInstance.
 * onCreateView inflates that layout and hands it to initView, which registers this fragment as the
 * click and long-click listener; onClick and onLongClick then dispatch on the clicked view's id to
 * the action methods. Several actions find their views again through the fragment manager instead
 * of keeping references. The feedback page keeps its two input fields in instance fields, which
 * the submit and validation methods read. Feedback is validated, packed into a JSON string,
 * posted, and judged by the reply's ErrorCode.
 */
package com.drarorel.cpad.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.act.DeviceInfoActivity;
import com.drarorel.cpad.services.VersionService;
import com.drarorel.cpad.utils.DeviceUtils;
import com.drarorel.cpad.utils.NetUtil;
import com.drarorel.cpad.utils.VersionUpdateUtils;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ContentFragment.java
 * @Description: 更多菜单模块
 */
public class ContentFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    //联系方式
    private EditText et_feedback_contact;
    //反馈内容
    private EditText et_feedback_content;

    /**
     * Set by checkPhone or checkEmail, and only when they match. doFeedbackSubmitAction resets
     * both to empty before it validates, so a value from an earlier submit never reaches packJson.
     */
    private String sPhone;
    private String sEmail;

    /** 获得按钮传过来的 index 值 */
    public int getIndex() {
        // Falls back to the settings page id when the bundle has no "index". getArguments() must
        // not be null, so the fragment has to be created through getInstance, or given arguments,
        // before onCreateView or onResume reads the index.
        return this.getArguments().getInt("index", R.id.iv_setting);
    }

    /** 返回实例的碎片 */
    public static ContentFragment getInstance(int index) {
        // The index travels in the arguments bundle rather than a field, because the framework
        // keeps arguments when it re-creates a fragment.
        ContentFragment newFragment = new ContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //点击的是设置按钮
        int index = getIndex();
        // If the index matches none of the four ids, layout stays null and the fragment returns no
        // view.
        LinearLayout layout = null;
        if (R.id.iv_setting == index) {
            // Inflated with a null root, so the parent's layout params are not applied, and the
            // cast requires each of these layouts to have a LinearLayout as its root element.
            layout = (LinearLayout) inflater.inflate(R.layout.fragment_setting, null);
            initView(R.id.iv_setting, layout);
        } else if (R.id.iv_cupdate == index) { //点击的是检查更新按钮
            layout = (LinearLayout) inflater.inflate(R.layout.fragment_cupdate, null);
            initView(R.id.iv_cupdate, layout);
        } else if (R.id.iv_aboutus == index) { //点击的是关于我们按钮
            layout = (LinearLayout) inflater.inflate(R.layout.fragment_aboutus, null);
            initView(R.id.iv_aboutus, layout);
        } else if (R.id.iv_fedback == index) { //点击的是意见反馈按钮
            layout = (LinearLayout) inflater.inflate(R.layout.fragment_fedback, null);
            initView(R.id.iv_fedback, layout);
        }
        return layout;
    }

    /**
     * @method:initView
     * @description: 初始化页面
     */
    private void initView(int index, LinearLayout layout) {

        //初始化设置页面
        if (R.id.iv_setting == index) {
            initSettingView(layout);
        } else if (R.id.iv_cupdate == index) { //初始化检查更新页面
            initCupdateView(layout);
        } else if (R.id.iv_aboutus == index) { //初始化关于我们页面
            initAboutusView(layout);
        } else if (R.id.iv_fedback == index) { //初始化意见反馈页面
            initFedbackView(layout);
        }
    }

    /**
     * @method:initSettingView
     * @description: 初始化设置页面
     */
    private void initSettingView(LinearLayout layout) {
        // 未登录模块
        RelativeLayout rl_module_not_logged_in = (RelativeLayout) layout.findViewById(R.id
                .rl_module_not_logged_in);
        //已登录模块
        RelativeLayout rl_module_has_logged_in = (RelativeLayout) layout.findViewById(R.id
                .rl_module_has_logged_in);
        //检查绑定状态
        Button btn_check_is_bind = (Button) layout.findViewById(R.id.btn_check_is_bind);
        //用户名
        TextView tv_username = (TextView) layout.findViewById(R.id.tv_username);
        // Every listener here is this fragment. onClick tells them apart by view id, so each id
        // wired in the init methods needs a matching case there.
        btn_check_is_bind.setOnClickListener(this);

        //清除缓存
        Button btn_purge_cache = (Button) layout.findViewById(R.id.btn_purge_cache);
        btn_purge_cache.setOnClickListener(this);

        //初始化按钮图片
        ImageView iv_is_download_img_in_2G3G = (ImageView) layout.findViewById(R.id
                .iv_is_download_img_in_2G3G);
        // The switch image is not drawn here. onResume reads the stored preference and sets the
        // drawable, and it runs after onCreateView.
        iv_is_download_img_in_2G3G.setOnClickListener(this);

        //设置用户信息
        if (AccountUtil.isUserLogin(getActivity())) {
            rl_module_has_logged_in.setVisibility(View.VISIBLE);
            rl_module_not_logged_in.setVisibility(View.GONE);
            tv_username.setText(AccountUtil.getUserName(getActivity()));
        } else {
            rl_module_not_logged_in.setVisibility(View.VISIBLE);
            rl_module_has_logged_in.setVisibility(View.GONE);
        }

    }

    /**
     * @method:initCupdateView
     * @description: 初始化检查更新页面
     */
    private void initCupdateView(LinearLayout layout) {
        //logo图片
        ImageView iv_logo_device_info = (ImageView) layout.findViewById(R.id.iv_logo_device_info);
        //检查更新版本
        TextView tv_checkupdate_version = (TextView) layout.findViewById(R.id
                .tv_checkupdate_version);
        //有版本更新
        TextView tv_has_update_notice = (TextView) layout.findViewById(R.id.tv_has_update_notice);
        //没有版本更新
        TextView tv_no_update_notice = (TextView) layout.findViewById(R.id.tv_no_update_notice);
        //更新按钮
        Button btn_update_soft = (Button) layout.findViewById(R.id.btn_update_soft);

        //长按logo图片事件
        iv_logo_device_info.setOnLongClickListener(this);

        //更新按钮事件
        btn_update_soft.setOnClickListener(this);

        //检查是否有更新信息
        if (checkUpdateInfo()) {
            // The update branch shows the new version's name from the VersionUpdateUtils statics;
            // the other branch shows the installed version from DeviceUtils.
            tv_checkupdate_version.setText("Version " + VersionUpdateUtils.newVersionName);
            // A null updateContent is shown as empty text. The literal string "null" never reaches
            // this line, because checkUpdateInfo rejects it.
            tv_has_update_notice.setText(VersionUpdateUtils.updateContent == null ?
                    "" : VersionUpdateUtils.updateContent);
            tv_has_update_notice.setVisibility(View.VISIBLE);
            tv_no_update_notice.setVisibility(View.GONE);
            btn_update_soft.setVisibility(View.VISIBLE);
        } else {
            tv_checkupdate_version.setText("Version " + DeviceUtils.getVersionName(getActivity()));
            tv_no_update_notice.setVisibility(View.VISIBLE);
            tv_has_update_notice.setVisibility(View.GONE);
            btn_update_soft.setVisibility(View.GONE);
        }
    }

    /**
     * @method:initAboutusView
     * @description: 初始化关于我们页面
     */
    private void initAboutusView(LinearLayout layout) {
        // 应用版本
        TextView tv_aboutus_version = (TextView) layout.findViewById(R.id.tv_aboutus_version);
        tv_aboutus_version.setText("Version " + DeviceUtils.getVersionName(getActivity()));

        //帮助
        ImageView iv_more_aboutus_help = (ImageView) layout.findViewById(R.id.iv_more_aboutus_help);
        iv_more_aboutus_help.setOnClickListener(this);

        //指南
        ImageView iv_more_guider = (ImageView) layout.findViewById(R.id.iv_more_guider);
        iv_more_guider.setOnClickListener(this);

    }

    /**
     * @method:initFedbackView
     * @description: 初始化意见反馈页面
     */
    private void initFedbackView(LinearLayout layout) {
        // A new Typeface is created from the asset each time this page is built, and the two
        // notice texts share it.
        Typeface mTypefaceThin = Typeface.createFromAsset(getActivity().getAssets(),
                   "fonts/FZLTHJW.TTF");
        TextView tv_notice = (TextView) layout.findViewById(R.id.tv_notice);
        tv_notice.setTypeface(mTypefaceThin);
        tv_notice.setText(R.string.fedback_notice);

        TextView tv_notice_contact = (TextView) layout.findViewById(R.id.tv_notice_contact);
        tv_notice_contact.setTypeface(mTypefaceThin);
        tv_notice_contact.setText(R.string.fedback_contact);

        //反馈内容
        et_feedback_content = (EditText) layout.findViewById(R.id.et_feedback_content);

        //联系方式
        et_feedback_contact = (EditText) layout.findViewById(R.id.et_feedback_contact);

        //提交反馈
        Button btn_feedback_submit = (Button) layout.findViewById(R.id.btn_feedback_submit);
        // The two EditText fields are assigned only here. The submit button that leads to reading
        // them is also wired only on this page.
        btn_feedback_submit.setOnClickListener(this);
    }

    @Override
    public void onResume() {

        //点击的是设置按钮
        int index = getIndex();
        // Only the settings page refreshes on resume. It redraws the login block and the
        // image-switch icon, so a login state or preference changed while the page was away is
        // shown on return.
        if (R.id.iv_setting == index) {
            // Reaches this fragment's own view through the fragment manager by its container id.
            // The lookup returns whatever fragment currently occupies that id.
            Fragment f = getFragmentManager().findFragmentById(getId());
            View layout = f.getView();
            // 未登录模块
            RelativeLayout rl_module_not_logged_in = (RelativeLayout) layout.findViewById(R.id
                    .rl_module_not_logged_in);
            //已登录模块
            RelativeLayout rl_module_has_logged_in = (RelativeLayout) layout.findViewById(R.id
                    .rl_module_has_logged_in);
            //用户名
            TextView tv_username = (TextView) layout.findViewById(R.id.tv_username);
            //下载图片开关
            ImageView iv_is_download_img_in_2G3G = (ImageView) layout.findViewById(R.id
                    .iv_is_download_img_in_2G3G);

            //设置登录用户信息
            if (AccountUtil.isUserLogin(getActivity())) {
                rl_module_has_logged_in.setVisibility(View.VISIBLE);
                rl_module_not_logged_in.setVisibility(View.GONE);
                tv_username.setText(AccountUtil.getUserName(getActivity()));
            } else {
                rl_module_not_logged_in.setVisibility(View.VISIBLE);
                rl_module_has_logged_in.setVisibility(View.GONE);
            }

            //设置下载图片开关
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("setConfig", Context
                    .MODE_PRIVATE);
            // The default of true means a device with no stored value treats image download on
            // 2G/3G as enabled and shows the checked drawable.
            boolean bl = sharedPreferences.getBoolean("isDownImgIn2G3G", true);
            if (bl) {
                iv_is_download_img_in_2G3G.setImageResource(R.drawable.bacground_more_setting_check);
            } else {
                iv_is_download_img_in_2G3G.setImageResource(R.drawable.bacground_more_setting_ucheck);
            }
        }
        // The superclass call comes after the refresh, which only touches views already created in
        // onCreateView.
        super.onResume();
    }

    public void onClick(View v) {
        // Dispatches on the view id. Ids without a case fall to default and do nothing.
        switch (v.getId()) {
            case R.id.iv_more_aboutus_help:

                //跳转到帮助
                doHelpAction();
                break;

            case R.id.iv_more_guider:
                //跳转到指南
                doGuideAction();
                break;

            case R.id.btn_update_soft:
                //版本更新
                doUpdateSoftAction();
                break;

            case R.id.btn_feedback_submit:
                //提交反馈
                doFeedbackSubmitAction();
                break;
            case R.id.btn_check_is_bind:
                //检查绑定情况
                doCheckBindAction();
                break;

            case R.id.btn_purge_cache:
                //清除缓存
                doPurgeCacheAction();
                break;

            case R.id.iv_is_download_img_in_2G3G:
                //切换图片开关
                doChangeImgDownModelAction();
                break;
            default:
                break;
        }

    }

    /**
     * @method:doCheckBindAction
     * @description: 检查绑定情况
     */
    private void doCheckBindAction() {
        // Runs only from the settings page button, so these ids exist in the view that the
        // fragment manager lookup returns.
        Fragment f = getFragmentManager().findFragmentById(getId());
        View layout = f.getView();
        // 绑定信息
        final TextView tv_bind_state = (TextView) layout.findViewById(R.id.tv_bind_state);
        //检查绑定情况按钮
        final Button btn_check_is_bind = (Button) layout.findViewById(R.id.btn_check_is_bind);
        //加载中
        final LinearLayout ll_checking_is_bind = (LinearLayout) layout.findViewById(R.id
                .ll_checking_is_bind);
        //先设置正在检查
        tv_bind_state.setVisibility(View.GONE);
        btn_check_is_bind.setVisibility(View.GONE);
        ll_checking_is_bind.setVisibility(View.VISIBLE);

        // Creates a new client on each tap. The identity headers are read from CommonVariables and
        // AccountUtil at that moment, and the post body is null.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Accept", "application/json");// 告诉服务器，客户接受什么类型的响应
        client.addHeader("AppKey", CommonVariables.AppKey);
        client.addHeader("AppSecret", CommonVariables.AppSecret);
        client.addHeader("SecretKey", AccountUtil.getSecretKey(getActivity()));
        client.addHeader("TokenSecret", AccountUtil.getTokenSecret(getActivity()));
        client.addHeader("UID", AccountUtil.getLoginUID(getActivity()));

        // The JSON handler passes a parsed object to onSuccess. Errors go to one of the two
        // onFailure overloads, and both of them bring the button back so the user can retry.
        client.post(CommonWebService.VerifyDevice, null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                DebugLog.e("jdoe", response.toString());
                try {
                    String ErrorCode = response.getString("ErrorCode");
                    // Only ErrorCode "E0204" is shown as bound; every other code is shown as
                    // unbound. If the key is missing, getString throws, and the catch block leaves
                    // the loading row visible.
                    if ("E0204".equals(ErrorCode)) {
                        tv_bind_state.setText("已绑定");
                        tv_bind_state.setVisibility(View.VISIBLE);
                        btn_check_is_bind.setVisibility(View.GONE);
                        ll_checking_is_bind.setVisibility(View.GONE);
                    } else {
                        tv_bind_state.setText("未绑定");
                        tv_bind_state.setVisibility(View.VISIBLE);
                        btn_check_is_bind.setVisibility(View.GONE);
                        ll_checking_is_bind.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The views are changed without a getActivity check, while the toast checks it
                // first because it needs a Context.
                tv_bind_state.setVisibility(View.GONE);
                ll_checking_is_bind.setVisibility(View.GONE);
                btn_check_is_bind.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "操作失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This overload is called when the body is not JSON and arrives as a string. It
                // restores the UI the same way as the other failure path.
                super.onFailure(statusCode, headers, responseString, throwable);
                tv_bind_state.setVisibility(View.GONE);
                ll_checking_is_bind.setVisibility(View.GONE);
                btn_check_is_bind.setVisibility(View.VISIBLE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "操作失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void doPurgeCacheAction() {
    }

    /**
     * @method:doChangeImgDownModelAction
     * @description: //切换图片开关
     */
    private void doChangeImgDownModelAction() {
        // Runs only from the settings page, where the switch image exists.
        Fragment f = getFragmentManager().findFragmentById(getId());
        View layout = f.getView();
        //下载图片开关
        ImageView iv_is_download_img_in_2G3G = (ImageView) layout.findViewById(R.id
                .iv_is_download_img_in_2G3G);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("setConfig", Context
                .MODE_PRIVATE);
        // Reads the current value (default true), writes the opposite value, and sets the matching
        // drawable. commit writes the change synchronously before it returns. Example: with
        // nothing stored, the first tap stores false and shows the unchecked image.
        boolean bl = sharedPreferences.getBoolean("isDownImgIn2G3G", true);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (bl) {
            iv_is_download_img_in_2G3G.setImageResource(R.drawable.bacground_more_setting_ucheck);
            editor.putBoolean("isDownImgIn2G3G", false);
            editor.commit();
        } else {
            iv_is_download_img_in_2G3G.setImageResource(R.drawable.bacground_more_setting_check);
            editor.putBoolean("isDownImgIn2G3G", true);
            editor.commit();
        }

    }

    /**
     * @method:doUpdateSoftAction
     * @description:更新版本
     */
    private void doUpdateSoftAction() {
        // With a network, sets the static flag CommonVariables.curActIsMore, starts a load through
        // VersionUpdateUtils using the static loadAPkUrl, and starts VersionService. Without a
        // network, it only shows a toast.
        if (NetUtil.checkNet(getActivity())) {
            CommonVariables.curActIsMore = true;
            VersionUpdateUtils obj = new VersionUpdateUtils(getActivity());
            obj.threadLoadApk(VersionUpdateUtils.loadAPkUrl);

            // 启动服务下载更新版本
            Intent intent_download_newversion = new Intent(getActivity(), VersionService.class);
            getActivity().startService(intent_download_newversion);
        } else {
            Toast.makeText(getActivity(), "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * @method:doHelpAction
     * @description: 打开帮助页面
     */
    private void doHelpAction() {
        // After a network check, opens the page in whatever app handles ACTION_VIEW for the URI.
        // startActivity throws ActivityNotFoundException if no app can handle it.
        if (NetUtil.checkNet(getActivity())) {
            Uri uri = Uri.parse("http://help.cpad.example/");
            Intent helpIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(helpIntent);
        } else {
            Toast.makeText(getActivity(), "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @method:doGuideAction
     * @description: 打开指南页面
     */
    private void doGuideAction() {
        // Follows the same pattern as doHelpAction: a network check, then an ACTION_VIEW intent
        // for a fixed page.
        if (NetUtil.checkNet(getActivity())) {
            Uri uri = Uri.parse("http://guide.cpad.example/ereb/startguide.html");
            Intent guiderIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(guiderIntent);
        } else {
            Toast.makeText(getActivity(), "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @method:doFeedbackSubmitAction
     * @description: //上传反馈信息
     */
    private void doFeedbackSubmitAction() {
        //反馈内容
        String sContent = et_feedback_content.getText().toString().trim();
        //联系方式
        String sContact = et_feedback_contact.getText().toString().trim();
        // checkEmail and checkPhone set these only on a match, so after this reset whichever kind
        // did not match stays empty in the JSON.
        sPhone = "";
        sEmail = "";
        //获取版本号
        String sVersionName = DeviceUtils.getVersionName(getActivity());
        // There are three cases. If content and contact are both present, the contact must be a
        // valid email or phone. If only content is present, it is posted with an empty Tel and
        // Email. If content is empty, the feedback is rejected whatever the contact holds.
        // Example: content "slow" with contact "13812345678" fails checkEmail, passes checkPhone,
        // and posts Tel 13812345678 with an empty Email.
        if ((sContent.length() > 0) && (sContact.length() > 0)) {
            if (checkDataLegitimacy()) {
                // The version name is passed to packJson in both version slots.
                String sJSON = packJson(sContent, sPhone, sVersionName, sEmail, sVersionName);
                // 网络判断
                if (NetUtil.checkNet(getActivity())) {
                    postFeedback(sJSON);
                } else {
                    Toast.makeText(getActivity(), "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "联系方式格式错误，请填写正确格式的手机号码或邮箱", Toast
                        .LENGTH_SHORT).show();
            }
        } else if ((sContent.length() > 0) && (sContact.length() == 0)) {
            // The contact is empty here, so sPhone and sEmail keep the empty values set by the
            // reset.
            String sJSON = packJson(sContent, sPhone, sVersionName, sEmail, sVersionName);
            // 网络判断
            if (NetUtil.checkNet(getActivity())) {
                postFeedback(sJSON);
            } else {
                Toast.makeText(getActivity(), "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
            }

        } else {
            // Reached whenever the trimmed content is empty, even if a contact was entered.
            Toast.makeText(getActivity(), "反馈内容不能为空", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * @method:postFeedback
     * @description: //提交反馈信息
     */
    private void postFeedback(String sJSON) {
        RequestParams params = new RequestParams();
        // The whole JSON text is sent as a single form parameter named Suggestion.
        params.put("Suggestion", sJSON);
        CnkiRestClient.post(CommonWebService.Feedback, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // 验证返回结果
                if (getActivity() != null) {
                    checkResponse(response.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "反馈提交失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "反馈提交失败", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    // 验证返回结果
    protected void checkResponse(String response) {
        try {
            // Re-parses the response text. Only ErrorCode "E0001" counts as success, and it is
            // also recorded as a StatService event with a count of 1. A body without ErrorCode
            // throws here and is only logged, so the user sees no toast.
            JSONObject object = new JSONObject(response);
            String ErrorCode = object.getString("ErrorCode");
            if ("E0001".equals(ErrorCode)) {

                Toast.makeText(getActivity(), "反馈提交成功", Toast.LENGTH_SHORT).show();
                // 百度统计
                StatService.onEvent(getActivity(), "提交意见反馈", "提交意见反馈", 1);
            } else {
                Toast.makeText(getActivity(), "反馈提交失败", Toast.LENGTH_SHORT).show();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @method:checkDataLegitimacy
     * @description: //检测联系方式是否合法
     */
    private boolean checkDataLegitimacy() {

        boolean isOk = false;
        // Email is tried first. Because || short-circuits, checkPhone runs only when checkEmail
        // fails, so at most one of sEmail and sPhone is set per submit.
        isOk = checkEmail() || checkPhone();

        return isOk;
    }

    /**
     * @method:checkEmail
     * @description: //检测邮箱是否合法
     */
    private boolean checkEmail() {
        boolean bl = true;
        // Reads the trimmed field, like doFeedbackSubmitAction.
        String email = et_feedback_contact.getText().toString().trim();
        // Only lengths from 1 to 40 reach the regex. For example, a 41-character address is
        // rejected without matching.
        if (!(email.length() > 40 || email.length() < 1)) {
            Pattern p;
            Matcher mc;
            String check = "^[a-zA-Z0-9][a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
            p = Pattern.compile(check);
            mc = p.matcher(email);
            bl = mc.matches();
            if (bl) {
                sEmail = email;
            }
        } else {
            bl = false;
        }

        return bl;
    }

    /**
     * @method:checkPhone
     * @description: //检测手机号码是否合法
     */
    private boolean checkPhone() {
        boolean bl = true;
        String phone = et_feedback_contact.getText().toString().trim();
        // Only exactly 11 characters reach the regex. The number must start with 1, its second
        // digit must be one of 3, 4, 5, 7, 8 or 9, and the rest must be nine digits. "13812345678"
        // matches and "12812345678" does not.
        if (phone.length() == 11) {
            Pattern p;
            Matcher mc;
            String check = "^1[345789][0-9]{9}$";
            p = Pattern.compile(check);
            mc = p.matcher(phone);
            bl = mc.matches();
            if (bl) {
                sPhone = phone;
            }
        } else {
            bl = false;
        }

        return bl;
    }

    /**
     * 检测是否包含更新信息
     */
    private boolean checkUpdateInfo() {
        // True only when the download URL is not blank, updateContent is not the literal string
        // "null", and no update is in progress. A null updateContent still passes, and
        // initCupdateView then shows empty text.
        if (((VersionUpdateUtils.loadAPkUrl != null) && (VersionUpdateUtils.loadAPkUrl.trim().length() > 0))
                && (!"null".equals(VersionUpdateUtils.updateContent) && !VersionUpdateUtils.isUpdating)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @method:packJson
     * @description: //封装反馈信息
     */
    private String packJson(String sContent, String sPhone, String sVersionName, String sEmail,
                            String sVersion) {
        // 反馈内容为用户输入，需转义后再拼入JSON
        return "{\"Expressno\":\"1000\",\"Content\":" + JSONObject.quote(sContent) + ",\"Tel\":\"" + sPhone
                + "\",\"UserName\":\"CPAD：" + sVersionName + "\",\"Email\":\"" + sEmail + "\","
                + "\"Title\":\"Android" + sVersionName + "\"}";

    }

    /**
     * @Method:onLongClick
     * @Description:查看设备信息
     */
    public boolean onLongClick(View v) {
        // Only the logo on the update page registers for long clicks, and this opens the device
        // info screen.
        switch (v.getId()) {
            case R.id.iv_logo_device_info:
                //跳转到设备信息界面
                Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
                startActivity(intent);
                break;
        }
        // Returns false even after starting the activity, so the long click is reported to the
        // view as not consumed.
        return false;
    }
}
