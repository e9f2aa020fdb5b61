/*
 * Click handler that toggles the server-side subscription of one LiteratureBean and mirrors the
 * result locally. onClick checks the network and the login, then serializes the bean with
 * XConverter and fastjson. It calls addSub or delSub depending on the bean's LiteraSubStatus; each
 * posts the JSON as the issue parameter and routes the response to one success or failure method.
 * On success the returned timestamp is stored, and CommonVariables.sLiteraSubCodes and the
 * Literature table are updated. Every completion dismisses the shared loading dialog, shows a
 * toast and, when an ILiteratureResult was supplied, notifies it.
 */
package com.drarorel.cpad.listener;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.drarorel.cpad.act.LoginActivity;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.database.table.Literature;
import com.drarorel.cpad.dialog.LoadingDialog;
import com.drarorel.cpad.utils.NetUtil;
import com.drarorel.cpad.utils.ToastUtils;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.converter.XConverter;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.sputil.SPUtil;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.drarorel.cpad.variable.enums.LiteraSubStatus;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文献这边按钮点击事件
 *
 */
public class OnLiteraSubscribeBtnClickListener implements View.OnClickListener {

    private Context mContext;

    /**
     * Public and static, so every instance shares it: addSub and delSub add the bean's code before
     * posting, and each completion method removes it again.
     */
    public static HashSet<String> sLiteraSubCodes = new HashSet<String>();
    /**
     * Holds only the constructor's bean, the same object as mBean; it is serialized as a
     * one-element list, and its first entry supplies the code and name used on completion.
     */
    private ArrayList<LiteratureBean> mSubBeans = new ArrayList<LiteratureBean>();
    /**
     * Optional listener that stays null with the two-argument constructor, so every notification
     * is guarded by a null check.
     */
    private ILiteratureResult mResult;

    private LiteratureBean mBean;

    public OnLiteraSubscribeBtnClickListener(Context context,
            LiteratureBean bean, ILiteratureResult iLiteratureResult) {
        this.mSubBeans.add(bean);
        this.mBean = bean;
        this.mContext = context;
        this.mResult = iLiteratureResult;
    }

    public OnLiteraSubscribeBtnClickListener(Context context,
            LiteratureBean bean) {
        this.mSubBeans.add(bean);
        this.mBean = bean;
        this.mContext = context;
    }

    /**
     * 文献点击自订阅事件
     */
    @Override
    public void onClick(View v) {
        // start is reported before the network and login checks, so a listener can receive start
        // with no later result if either check fails.
        if (mResult != null) {
            mResult.start();
        }
        // 检查网路连接!
        if (NetUtil.checkNet(mContext)) {
            // 检测登录状态!
            if (AccountUtil.isUserLogin(mContext)) {
                // 向服务器发送订阅请求!
                String issue =
                        JSON.toJSONString(XConverter.toLiteraIssueBeans(mSubBeans));
                // The status is looked up from the bean's code; statuses other than 未订阅 and 已订阅
                // send no request.
                switch (LiteraSubStatus.getStatus(mBean.getCode())) {
                case 未订阅:
                    addSub(issue);
                    break;
                case 已订阅:
                    delSub(issue);
                    break;
                default:
                    break;
                }
            } else {
                // When the user is not logged in, LoginActivity is started and no request is sent.
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        } else {
            ToastUtils.defineToast(mContext, "网络连接错误");
        }
    }

    /**
     * 取消订阅!
     */
    private void delSub(String issue) {
        // The dialog is kept in LoadingDialog's static field so that the completion methods, which
        // run later from the response handler, can dismiss it.
        LoadingDialog.mLoadingDialog = LoadingDialog.create(mContext)
                .setMsg("正在取消订阅，请稍后...");
        LoadingDialog.mLoadingDialog.show();
        sLiteraSubCodes.add(mBean.getCode());
        // The serialized issue list is sent as one form field named issue to the delete URL.
        RequestParams params = new RequestParams("issue", issue);
        CnkiRestClient.post(CommonWebService.packCourseDelUrl(mContext),
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        Log.d("sam", " success " + response.toString());
                        try {
                            // Only an errorCode of E0001 counts as success. Any other code goes to
                            // the failure path, and so does a missing errorCode or timestamp key,
                            // because getString then throws JSONException.
                            String ErrorCode = response.getString("errorCode");
                            if ("E0001".equals(ErrorCode)) {
                                String Timestamp =
                                        response.getString("timestamp");
                                // The server's timestamp is saved under rsstimestamp in the device
                                // preferences before local state is updated.
                                SPUtil.putString(mContext, "device",
                                        "rsstimestamp", Timestamp);
                                onDelSubSuccess();
                            } else {
                                onDelSubFailure();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onDelSubFailure();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        // Both onFailure overloads are needed: the handler calls the JSONObject
                        // one when the error body parses as JSON and the String one otherwise.
                        onDelSubFailure();
                        Log.d("sam", " failure " + errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        onDelSubFailure();
                        Log.d("sam", " failure " + responseString);
                    }
                });
    }

    /**
     * 添加订阅!
     */
    private void addSub(String issue) {
        LoadingDialog.mLoadingDialog = LoadingDialog.create(mContext)
                .setMsg("正在添加订阅，请稍后...");
        LoadingDialog.mLoadingDialog.show();
        sLiteraSubCodes.add(mBean.getCode());
        RequestParams params = new RequestParams("issue", issue);
        CnkiRestClient.post(CommonWebService.packCourseAddUrl(mContext),
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        Log.d("sam", " success " + response.toString());
                        try {
                            String ErrorCode = response.getString("errorCode");
                            if ("E0001".equals(ErrorCode)) {
                                String Timestamp =
                                        response.getString("timestamp");
                                SPUtil.putString(mContext, "device",
                                        "rsstimestamp", Timestamp);
                                onAddSubSuccess();
                            } else {
                                onAddSubFailure();
                            }
                        } catch (JSONException e) {
                            // Unlike in delSub, a JSONException here goes straight to the failure
                            // method without printing the stack trace.
                            onAddSubFailure();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        onAddSubFailure();
                        Log.d("sam", " failure " + errorResponse);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable throwable) {
                        onAddSubFailure();
                        Log.d("sam", " failure " + responseString);
                    }
                });
    }

    /**
     * 添加订阅成功!
     */
    protected void onAddSubSuccess() {
        // Clears the pending mark, records the code in the app-wide CommonVariables set and
        // inserts a row for the current user so the subscription is known locally.
        sLiteraSubCodes.remove(mSubBeans.get(0).getCode());
        CommonVariables.sLiteraSubCodes.add(mSubBeans.get(0).getCode());
        LiteratureBean bean =
                new LiteratureBean(AccountUtil.getUserName(mContext), mSubBeans
                        .get(0).getCode(), mSubBeans.get(0).getName());
        Literature.getInstance(mContext).insertLiterature(bean);
        LoadingDialog.mLoadingDialog.dismiss();
        ToastUtils.defineToast(mContext, "添加成功");
        if (mResult != null) {
            mResult.AddSuccess();
        }
    }

    /**
     * 添加订阅失败!
     */
    protected void onAddSubFailure() {
        // Only the pending mark is cleared; CommonVariables and the Literature table are not
        // touched.
        sLiteraSubCodes.remove(mBean.getCode());
        LoadingDialog.mLoadingDialog.dismiss();
        ToastUtils.defineToast(mContext, "添加订阅失败，请稍后重试！");
        if (mResult != null) {
            mResult.AddFailure();
        }
    }

    /**
     * 取消订阅成功
     */
    protected void onDelSubSuccess() {
        // Mirror of onAddSubSuccess: the code leaves both sets and the user's row is deleted,
        // passed as a one-element list to deleteLiterature.
        sLiteraSubCodes.remove(mSubBeans.get(0).getCode());
        CommonVariables.sLiteraSubCodes.remove(mSubBeans.get(0).getCode());
        ArrayList<LiteratureBean> beans = new ArrayList<LiteratureBean>();
        LiteratureBean bean =
                new LiteratureBean(AccountUtil.getUserName(mContext), mSubBeans
                        .get(0).getCode(), mSubBeans.get(0).getName());
        beans.add(bean);
        Literature.getInstance(mContext).deleteLiterature(beans);
        LoadingDialog.mLoadingDialog.dismiss();
        ToastUtils.defineToast(mContext, "取消成功");
        if (mResult != null) {
            mResult.delSuccess();
        }
    }

    /**
     * 取消订阅失败!
     */
    protected void onDelSubFailure() {
        // As in onAddSubFailure, only the pending mark is cleared before the dialog, the toast and
        // the listener are handled.
        sLiteraSubCodes.remove(mSubBeans.get(0).getCode());
        LoadingDialog.mLoadingDialog.dismiss();
        ToastUtils.defineToast(mContext, "取消订阅失败，请稍后重试！");
        if (mResult != null) {
            mResult.delFailure();
        }
    }

    /**
     * Lets the caller react to a click: start comes on every click, then at most one of the four
     * results once the server responds.
     */
    public interface ILiteratureResult {
        public void start();

        public void AddSuccess();

        public void AddFailure();

        public void delSuccess();

        public void delFailure();
    }
}
