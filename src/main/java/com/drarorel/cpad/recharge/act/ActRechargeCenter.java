/*
 * Shows the recharge method grid only after two server checks pass; otherwise it switches a
 * ViewAnimator to a loading, failure or notice panel. onCreate runs init, which reads the source
 * flag, binds views, registers a receiver for actFinishAction and starts loadData. loadData shows
 * Loading and calls checkRechargePermission. An E0001 reply there chains into CheckUserStatus,
 * whose reply picks Success or Failure. Tapping the failure panel reruns loadData, and picking a
 * grid item opens that method's screen with the source flag passed along.
 */
package com.drarorel.cpad.recharge.act;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.act.BaseActivity;
import com.drarorel.cpad.act.LoginActivity;
import com.drarorel.cpad.bean.CheckUserStatusEntity;
import com.drarorel.cpad.broadcast.ActFinishBroadCastReceiver;
import com.drarorel.cpad.recharge.adapter.RechargeAdapter;
import com.drarorel.cpad.utils.DeviceUtils;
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

/**
 * 描述：充值选择页面
 * 
 */
public class ActRechargeCenter extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout mBackView;
	private ViewAnimator mSwitcherView;
	private LinearLayout mFailureView;

	/**
	 * Each constant's ordinal is passed to setDisplayedChild, so the order Loading, Success,
	 * Failure, Notices must match the child order of recharge_switcher: Loading is child 0 and
	 * Notices is child 3.
	 */
	public enum RechargeState {
		Loading, Success, Failure, Notices;
	}

	private GridView mRechargeView;
	/**
	 * Read from the starting intent and forwarded unchanged to whichever payment screen is opened;
	 * it is null when the extra is absent.
	 */
	private String mRechargeSourceFlag;

	/**
	 * Registered in init and unregistered in onDestroy; it listens for actFinishAction, the action
	 * ActRechargeResult broadcasts from its return buttons.
	 */
	private ActFinishBroadCastReceiver mActFinishBroadCastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.onEvent(this, "进入充值中心", "进入充值中心", 1);
		setContentView(R.layout.recharge_charge_layout);
		init();
	}

	/**
	 * initData must run before regiRecr, which registers the receiver initData creates, and
	 * initView must run before loadData, which drives mSwitcherView.
	 */
	private void init() {
		initData();
		initView();
		regiRecr();
		loadData();

	}

	private void initData() {
		mActFinishBroadCastReceiver = new ActFinishBroadCastReceiver(this);
		mRechargeSourceFlag = getIntent()
				.getStringExtra("RechargeSourceFlag");
	}

	private void initView() {
		mBackView = (LinearLayout) findViewById(R.id.recharge_back);
		mBackView.setOnClickListener(this);

		mFailureView = (LinearLayout) findViewById(R.id.recharge_failture);
		mFailureView.setOnClickListener(this);

		mSwitcherView = (ViewAnimator) findViewById(R.id.recharge_switcher);
		mRechargeView = (GridView) findViewById(R.id.recharge_way);
		mRechargeView.setAdapter(new RechargeAdapter(this));
		mRechargeView.setOnItemClickListener(this);

	}

	private void loadData() {
		// Loading is shown first, so each retry from the failure panel replaces the previous
		// Failure or Notices panel while the requests run.
		mSwitcherView.setDisplayedChild(RechargeState.Loading.ordinal());
		checkRechargePermission();
	}

	/**
	 * 从后台抓取用户是否有权限充值的信息，若没有权限，则在充值中心显示通知 有权限，才显示充值页面
	 */
	private void checkRechargePermission() {
		CnkiRestClient.get(CommonWebService.packUserTypeUrl(this), null, this,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							String ErrorCode = response.getString("ErrorCode");
							// Only E0001 goes on to the login-status check. Any other ErrorCode
							// value shows Notices, and a reply lacking ErrorCode throws
							// JSONException and shows Failure.
							if ("E0001".equals(ErrorCode)) {
								// 用户有权限充值，然后去检查用户的登录状态
								DebugLog.e("ZHANGSAN", "用户有权限充值，然后去检查用户的登录状态");
								// The application context is passed here rather than this
								// Activity, so any activity CheckUserStatus starts from it is
								// started from a non-Activity context.
								CheckUserStatus(getApplicationContext());
							} else {
								mSwitcherView
										.setDisplayedChild(RechargeState.Notices
												.ordinal());
							}
						} catch (JSONException e) {
							mSwitcherView
									.setDisplayedChild(RechargeState.Failure
											.ordinal());
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Both failure overloads show Failure, whose panel is clickable and reruns
						// loadData.
						mSwitcherView.setDisplayedChild(RechargeState.Failure
								.ordinal());
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mSwitcherView.setDisplayedChild(RechargeState.Failure
								.ordinal());
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

				});
	}

	/**
	 * E0003 opens the login screen and shows Failure. Any other code shows Success, and a changed
	 * UID is stored first. A reply without UID or ErrorCode throws JSONException, and the switcher
	 * shows Failure.
	 */
	public void CheckUserStatus(final Context context) {
		// The packed entity is sent as JSON under the UserInfo parameter of a POST.
		RequestParams params = new RequestParams();
		final CheckUserStatusEntity statusEntity = PKCheckUserStatus(context);
		String requestJson = statusEntity.getJson();
		params.put("UserInfo", requestJson);
		CnkiRestClient.post(CommonWebService.CheckUserStatusURL, params,
				context, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							String UID;
							// getString throws when UID is absent, so UID ends up either empty or
							// the returned value, never null.
							if (response.getString("UID").isEmpty()) {
								UID = "";
							} else {
								UID = response.getString("UID");
							}
							// 检查返回的Errorcode 的值是否为E0003
							if (response.getString("ErrorCode").equals("E0003")) {
								Intent inetntLogin = new Intent(context,
										LoginActivity.class);
								// Starting an activity from a context that is not an Activity
								// needs FLAG_ACTIVITY_NEW_TASK, which applies to the application
								// context checkRechargePermission passes.
								inetntLogin
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(inetntLogin);
								mSwitcherView
										.setDisplayedChild(RechargeState.Failure
												.ordinal());
							} else if (UID != null
									&& !UID.equalsIgnoreCase(
											statusEntity.getUid())) {
								// 返回的UID跟原来的不一样，需要重新更新本地的UID
								DebugLog.e("ZHANGSAN", "新返回的UID和原来的不一样，然后把新取的UID拿来使用");
								// The comparison ignores case. For example, a stored 'ab12' and a
								// returned 'AB12' fall to the plain Success branch without
								// rewriting the stored UID.
								AccountUtil.putLoginUID(context, UID);
								mSwitcherView
										.setDisplayedChild(RechargeState.Success
												.ordinal());
							} else {
								DebugLog.e("ZHANGSAN", "提示成功，用户可以正常充值");
								mSwitcherView
										.setDisplayedChild(RechargeState.Success
												.ordinal());
							}
						} catch (JSONException e) {
							mSwitcherView
									.setDisplayedChild(RechargeState.Failure
											.ordinal());
							e.printStackTrace();
						}
						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mSwitcherView.setDisplayedChild(RechargeState.Failure
								.ordinal());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mSwitcherView.setDisplayedChild(RechargeState.Failure
								.ordinal());
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_back:
			// The back view and onBackPressed both finish with the same slide-out animation;
			// passing 0 as the enter animation leaves the screen underneath unanimated.
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);
			break;
		// recharge_failture is the failure panel, so tapping it restarts the whole two-request
		// check from Loading.
		case R.id.recharge_failture:
			loadData();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Positions 0 to 5 are taken to follow the item order of RechargeAdapter; a position
		// outside that range leaves the intent without a target class.
		switch (position) {
		case 0: // 支付宝支付
			intent.setClass(getApplicationContext(), ActAlipayCenter.class);
			break;
		case 1:// 微信支付
			intent.setClass(getApplicationContext(), ActWxPayCenter.class);
			break;
		case 2: // 充值卡充值
			intent.setClass(getApplicationContext(), ActCNKICardCenter.class);
			break;
		case 3: // 手机充值卡充值
			intent.setClass(getApplicationContext(),
					ActPhoneRechargeCenter.class);
			break;
		case 4: // 移动短信充值
			intent.setClass(getApplicationContext(), ActMobileMsgCenter.class);
			break;

		case 5: // 电信短信充值
			intent.setClass(getApplicationContext(), ActTelecomMsgCenter.class);
			break;
		}

		// Every payment screen receives the flag this screen was started with; ActRechargeResult
		// reads an extra under the same key to choose which return button to show.
		intent.putExtra("RechargeSourceFlag", mRechargeSourceFlag);

		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_still);
	}

	/***
	 * 对于需要做身份校验的地方，我们需要打包一个需要做安全校验的实体，这个方法的目的就为了打包这个实体
	 */
	private static CheckUserStatusEntity PKCheckUserStatus(Context context) {
		// Values are read through AccountUtil at call time, plus fixed platform and user type
		// values, so each CheckUserStatus call sends the currently stored UID that its reply is
		// compared against.
		CheckUserStatusEntity statusEntity = new CheckUserStatusEntity();
		String uName = AccountUtil.getUserName(context);
		String uPassword = AccountUtil.getPassWord(context);
		String loginUID = AccountUtil.getLoginUID(context);

		statusEntity.setUid(loginUID);
		statusEntity.setUserName(uName);
		statusEntity.setPlatform("android");
		statusEntity.setUserType("个人用户");
		statusEntity.setDeviceSn(DeviceUtils.getDeviceId(context));
		statusEntity.setUserPassword(uPassword);
		return statusEntity;
	}

	private void regiRecr() {
		IntentFilter intent = new IntentFilter();
		intent.addAction(CommonVariables.actFinishAction);
		registerReceiver(mActFinishBroadCastReceiver, intent);
	}

	private void unregRecr() {
		unregisterReceiver(mActFinishBroadCastReceiver);
	}

	@Override
	protected void onDestroy() {
		// Balances the single registerReceiver call made in init.
		unregRecr();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.slide_out_to_right);
		super.onBackPressed();
	}
}
