/*
 * Presents a username/password login form, pre-filled from stored account values, and posts the
 * credentials as a JSON string to the login service. A click on the login button or on the failure
 * layout runs doLoginAction, which checks the network and that both fields are non-blank, fills
 * the shared loginEntity and calls postLoginRequest; that shows the loading overlay and sends the
 * request. The HTTP callbacks hand the response to checkStrResult, which stores account data on
 * one error code and posts a message to handler, so every on-screen outcome runs in handleMessage.
 * The third-party login and registration buttons are passed to the hosting activity through
 * OnChangeActivity.
 */
package com.drarorel.cpad.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.LoginEntity;
import com.drarorel.cpad.interfaces.OnChangeActivity;
import com.drarorel.cpad.utils.AuthorLoginUtil;
import com.drarorel.cpad.utils.DeviceUtils;
import com.drarorel.cpad.utils.NetUtil;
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

/***
 * 普通账号登录界面
 */

public class FragmentLogin extends Fragment implements View.OnClickListener {
	/**
	 * Message codes handled by handler; SOCKET_TIME_OUT_EXCEPTION is also sent for every HTTP
	 * failure callback and for one server error code, not only for timeouts.
	 */
	private static final int SHOW_LOGIN_FAIL_NOTICE = 0;
	private static final int CUT_TO_LOGIN_SUCCESS_PAGE = 1;
	protected static final int SOCKET_TIME_OUT_EXCEPTION = 2;
	private SharedPreferences preferences;
	private EditText et_login_username;
	private EditText et_login_password;
	private Button btn_login_cancle;
	private TextView tv_findpassword;
	private ImageView iv_login_account_clean;
	private ImageView iv_login_password_clean;
	private LinearLayout btn_login_regist;
	private LinearLayout btn_login_login;
	private LinearLayout layout_qq_login;
	private LinearLayout layout_sina_login;
	/**
	 * Overlay shown during a request; its visibility also decides whether onTouchListener swallows
	 * touches.
	 */
	private LinearLayout layout_login_loading;
	private LinearLayout layout_login_failure;
	private ProgressBar pb_login_loading;
	/**
	 * Set in onAttach by casting the host activity, so a host that does not implement
	 * OnChangeActivity makes onAttach throw ClassCastException.
	 */
	private OnChangeActivity onChangeActivity;
	/**
	 * Created in initData and reused across attempts; doLoginAction overwrites its fields, and
	 * checkStrResult and handler read them back.
	 */
	private LoginEntity loginEntity;
	private Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_login, container, false);
		// initView must run before initData, which is called later from onActivityCreated and
		// writes into the views found here.
		initView(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the edit texts exist when stored credentials are loaded into
		// them.
		initData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		onChangeActivity = (OnChangeActivity) activity;
	}

	// 初始化
	private void initView(View v) {
		tv_findpassword = (TextView) v.findViewById(R.id.tv_findpassword);
		tv_findpassword.setText("提示：找回密码请用电脑访问 http://account.example");
		// Lets the TextView handle clicks on link spans in its text.
		tv_findpassword.setMovementMethod(LinkMovementMethod.getInstance());
		btn_login_cancle = (Button) v.findViewById(R.id.btn_login_cancle);
		btn_login_cancle.setOnClickListener(this);
		layout_login_loading = (LinearLayout) v
				.findViewById(R.id.layout_login_loading);
		// The overlay's touch listener consumes touches while it is visible, so the form under it
		// cannot be used mid-request.
		layout_login_loading.setOnTouchListener(new onTouchListener());
		pb_login_loading = (ProgressBar) v.findViewById(R.id.pb_login_loading);
		layout_login_failure = (LinearLayout) v
				.findViewById(R.id.layout_login_failure);
		// Tapping the failure layout retries through the same path as the login button.
		layout_login_failure.setOnClickListener(this);
		et_login_username = (EditText) v.findViewById(R.id.et_login_username);
		iv_login_account_clean = (ImageView) v
				.findViewById(R.id.iv_login_account_clean);
		// Each field has its own watcher that toggles its clear icon; the icon's click in onClick
		// empties the field.
		et_login_username.addTextChangedListener(new EditTextWatcher(
				et_login_username, iv_login_account_clean));
		iv_login_account_clean.setOnClickListener(this);

		et_login_password = (EditText) v.findViewById(R.id.et_login_password);
		iv_login_password_clean = (ImageView) v
				.findViewById(R.id.iv_login_password_clean);
		et_login_password.addTextChangedListener(new EditTextWatcher(
				et_login_password, iv_login_password_clean));
		iv_login_password_clean.setOnClickListener(this);

		// 获取注册登录按钮
		btn_login_regist = (LinearLayout) v.findViewById(R.id.btn_login_regist);
		btn_login_regist.setOnClickListener(this);
		btn_login_login = (LinearLayout) v.findViewById(R.id.btn_login_login);
		btn_login_login.setOnClickListener(this);

		layout_qq_login = (LinearLayout) v.findViewById(R.id.layout_qq_login);
		layout_qq_login.setOnClickListener(this);

		layout_sina_login = (LinearLayout) v
				.findViewById(R.id.layout_sina_login);
		layout_sina_login.setOnClickListener(this);
	}

	// 初始化Data
	private void initData() {
		loginEntity = new LoginEntity();
	 
		// Either value may be null when nothing is stored; each non-null value goes into its field
		// with the cursor at the end, e.g. a stored name of 5 characters gets selection 5.
		String loginUserName = AccountUtil.getUserName(getActivity());
		String loginPassword = AccountUtil.getPassWord(getActivity());
		if (loginUserName != null) {
			et_login_username.setText(loginUserName);
			et_login_username.setSelection(loginUserName.length());
		}
		if (loginPassword != null) {
			et_login_password.setText(loginPassword);
			et_login_password.setSelection(loginPassword.length());
		}

	}

	// 自定义的Toast提示
	private void defineToast(String content) {
		// Inflates a custom view into a short toast centred on screen; it uses the attached
		// activity, so it needs onAttach to have run.
		View toastRoot = LayoutInflater.from(activity).inflate(
				R.layout.layout_toast, null);
		TextView tv_toast_info = (TextView) toastRoot
				.findViewById(R.id.tv_toast_info);
		tv_toast_info.setText(content);
		Toast toast = new Toast(activity);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_cancle:// 点击了关闭按钮
			// Closing finishes the whole host activity, not just this fragment.
			activity.finish();
			break;
		case R.id.iv_login_account_clean:
			et_login_username.setText("");
			break;
		case R.id.iv_login_password_clean:
			et_login_password.setText("");
			break;
		case R.id.btn_login_regist:// 点击注册按钮，进入注册界面
			doRegisterAction();
			break;
		case R.id.btn_login_login:// 点击登陆按钮
			doLoginAction();
			break;
		case R.id.layout_qq_login:// 点击qq登陆,切换到第三方登录的页面

			// Both third-party buttons open FragmentThirdLogin with the provider's URL and a login
			// type string in the bundle; with no network only a toast appears.
			if (NetUtil.checkNet(activity)) {
				Bundle bundle = new Bundle();
				bundle.putString("OAuthorLoginURL",
						CommonWebService.OAuthorLoginURL_QQ);
				bundle.putString("logintype", "QQ");
				onChangeActivity.addFragment(new FragmentThirdLogin(), bundle);
			} else {
				defineToast("网络连接失败，请检查网络设置");
			}
			break;
		case R.id.layout_sina_login:// 点击新浪登陆,切换到第三方登录的页面
			if (NetUtil.checkNet(activity)) {
				Bundle bundle = new Bundle();
				bundle.putString("OAuthorLoginURL",
						CommonWebService.OAuthorLoginURL_Sina);
				bundle.putString("logintype", "Sina");
				onChangeActivity.addFragment(new FragmentThirdLogin(), bundle);
			} else {
				defineToast("网络连接失败，请检查网络设置");
			}

			break;
		case R.id.layout_login_failure:
			doLoginAction();
			break;
		default:
			break;
		}

	}

	// 上面是输入文本的输入，有x提示监听类
	class EditTextWatcher implements TextWatcher {

		/**
		 * The watched field and the clear icon that is shown or hidden to match its content.
		 */
		private EditText editText;
		private ImageView iv_clean;
		private String content = "";

		public EditTextWatcher(EditText editText, ImageView iv_clean) {
			this.editText = editText;
			this.iv_clean = iv_clean;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Uses the trimmed text, so a field holding only spaces hides its clear icon even
			// though it is not empty.
			content = editText.getText().toString().trim();
			if (content.length() > 0) {
				iv_clean.setVisibility(View.VISIBLE);
			} else {
				iv_clean.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	/**
	 * Created with the no-argument constructor, so it delivers messages on the looper of the
	 * thread that constructs the fragment; checkStrResult and the HTTP callbacks post here, and
	 * only handleMessage touches the views for the outcome.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int key = msg.what;
			switch (key) {
			// Hides the loading overlay and shows the text carried in msg.obj, which is either the
			// server's ErrorMessage or the fixed parse-failure text.
			case SHOW_LOGIN_FAIL_NOTICE:
				layout_login_loading.setVisibility(View.GONE);
				pb_login_loading.setVisibility(View.GONE);
				String errorMessage = (String) msg.obj;
				defineToast(errorMessage);

				break;
			case CUT_TO_LOGIN_SUCCESS_PAGE:
				// On success the activity is checked in, a broadcast with the user name goes out
				// under loginSuccessAction, a stat event is recorded, and the activity finishes.
				AuthorLoginUtil.loginSuccessCheckIn(activity);
				defineToast("登录成功");
				// 发送广播
				Intent intentLoginSuccess = new Intent();
				intentLoginSuccess.putExtra("UserName",
						loginEntity.getUserName());
				intentLoginSuccess.setAction(CommonVariables.loginSuccessAction);
				activity.sendBroadcast(intentLoginSuccess);
				// 发送登录成功统计
				StatService.onEvent(activity, "用户登录成功", "用户登录成功", 1);
 
				activity.finish();
				break;
			// Hides the overlay like the failure case, but shows a fixed timeout text.
			case SOCKET_TIME_OUT_EXCEPTION:
				layout_login_loading.setVisibility(View.GONE);
				pb_login_loading.setVisibility(View.GONE);
				defineToast("登录超时，请重新登录！");
				break;
			default:
				break;
			}
		}
	};

	// 加载中时拦截触摸事件
	private class onTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the event so nothing under the visible overlay reacts;
			// otherwise the touch passes on.
			if (layout_login_loading.getVisibility() == View.VISIBLE) {
				return true;
			} else {
				return false;
			}
		}
	}

	// 校验输入并发起登陆请求
	private void doLoginAction() {
		// The keyboard is hidden before any check, so it closes even when validation fails.
		hideSoftInput();
		if (NetUtil.checkNet(activity)) {
			// Blankness is checked after trimming, but the values stored below are the untrimmed
			// text, e.g. " bob " is sent with its spaces while "   " is rejected.
			if (et_login_username.getText().toString().trim().length() > 0
					&& et_login_password.getText().toString().trim().length() > 0) {

				String username = et_login_username.getText().toString();
				String password = et_login_password.getText().toString();
				loginEntity.setUserName(username);
				loginEntity.setUserPassword(password);
				// User type and platform are fixed for every request from this form.
				loginEntity.setUserType("个人用户");
				loginEntity.setPlatform("android");
				postLoginRequest(loginEntity);
			} else {
				defineToast("用户名或密码不能为空");
			}
		} else {
			defineToast("网络连接失败，请检查网络设置");
		}

	}

	// 登陆请求
	private void postLoginRequest(LoginEntity loginEntity) {

		// The overlay stays visible until handler receives one of its three messages; the success
		// case finishes the activity instead of hiding the overlay.
		layout_login_loading.setVisibility(View.VISIBLE);
		pb_login_loading.setVisibility(View.VISIBLE);

		// The entity is serialised to one JSON string and sent as the single form parameter
		// UserInfo.
		String loginJson = loginEntity.getJson();

		RequestParams params = new RequestParams();
		params.put("UserInfo", loginJson);
		CnkiRestClient.post(CommonWebService.Login, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);

						// Either failure overload, whatever the status code, is reported as a
						// timeout.
						handler.obtainMessage(SOCKET_TIME_OUT_EXCEPTION)
								.sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						handler.obtainMessage(SOCKET_TIME_OUT_EXCEPTION)
								.sendToTarget();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						DebugLog.i("info", "---登录成功--" + response);

						// The parsed response is turned back into a string and parsed again in
						// checkStrResult.
						checkStrResult(response.toString());
					}
				});
	}

	// 检查返回的结果是否登陆成功
	protected void checkStrResult(String strResult) {
 
		DebugLog.i("info", "---登录返回结果---" + strResult);
		JSONObject jsonObject;
		try {

			jsonObject = new JSONObject(strResult);
			// getString throws JSONException when ErrorCode is missing, which lands in the catch
			// and shows the generic failure text.
			String errorCode = jsonObject.getString("ErrorCode");
			// Only on ErrorCode E0012, in any letter case, are the trimmed name and password and
			// the response's UID saved; if UID is missing, getString throws after name and
			// password are already stored, and the catch shows the failure text.
			if ("E0012".equalsIgnoreCase(errorCode)) {
				AccountUtil.putUserName(activity, loginEntity.getUserName()
						.trim());
				AccountUtil.putPassWord(activity, loginEntity
						.getUserPassword().trim());
				AccountUtil
						.putLoginUID(activity, jsonObject.getString("UID"));
				handler.obtainMessage(CUT_TO_LOGIN_SUCCESS_PAGE).sendToTarget();
			} else if ("E0010".equalsIgnoreCase(errorCode)) {
				// E0010 reuses the timeout message.
				handler.obtainMessage(SOCKET_TIME_OUT_EXCEPTION).sendToTarget();
			} else {
				// Any other code uses ErrorMessage as the toast text; a missing ErrorMessage
				// throws JSONException and falls to the catch.
				String errorMessage = (String) jsonObject.get("ErrorMessage");
				handler.obtainMessage(SHOW_LOGIN_FAIL_NOTICE, errorMessage)
						.sendToTarget();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			handler.obtainMessage(SHOW_LOGIN_FAIL_NOTICE, "登录失败，请重新登录！")
					.sendToTarget();
		}

	}

	// 点击了注册按钮
	private void doRegisterAction() {
		// The network check here goes through DeviceUtils; when connected, the host's changeAct
		// switches to FragmentRegister with no bundle.
		if (DeviceUtils.isNetworkConnected(activity)) {
 
			onChangeActivity.changeAct(new FragmentRegister(), null);
 
		} else {
			defineToast("网络连接失败，请检查网络设置");
		}
	}

	// 收起输入法键盘
	private void hideSoftInput() {
		// Hides the keyboard for whichever view holds focus in the activity; if no view has focus,
		// nothing is done.
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		View focusView = activity.getCurrentFocus();
		if (focusView == null) {
			return;
		}
		imm.hideSoftInputFromWindow(focusView.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
