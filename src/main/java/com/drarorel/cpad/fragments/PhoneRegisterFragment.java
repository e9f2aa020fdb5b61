/*
 * Runs sign-up by phone number: the user enters a phone number, a verification code and a
 * password, requests the code, then posts the registration. Each field is checked in three places.
 * While typing, CommTextWatcher colours the text and clears the error. On losing focus, and when a
 * button is pressed, checkPhone, checkCode and checkPwd write the error labels. Requesting a code
 * starts a 60-second CountDownTimer that keeps its button disabled. register posts a
 * RegisterInfoentity, using isSendRequest to allow one request at a time, and checkStrResult then
 * stores the account on success or shows the server's message.
 */
package com.drarorel.cpad.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.RegisterInfoentity;
import com.drarorel.cpad.utils.AsynchronousHttpClientUtil;
import com.drarorel.cpad.utils.AuthorLoginUtil;
import com.drarorel.cpad.utils.RegularUtil;
import com.drarorel.cpad.utils.ToastUtils;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.broadcast.BroadcastSender;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.utils.system.XSystem;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class PhoneRegisterFragment extends Fragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private View mRootView;
	private EditText mPhoneView;// 手机号码输入栏
	private TextView mPhoneErrorText;// 手机号码错误提示
	private EditText mCodeView;// 验证码输入框
	private TextView mCodeErrorText;// 验证码错误提示
	private Button mCodeBtn;// 获取验证码按钮
	private EditText mPwdView;// 密码输入框
	private TextView mPwdErrorText;// 密码错误提示
	private CheckBox mLookPwdBox;// 查看密码选框
	private View mRegisterView;// 注册
	private ProgressBar mLoadingView;// 注册过程中正在向服务器请求数据的等待动画

	/**
	 * Set when a registration post starts and cleared in the success handler and in both failure
	 * handlers, so a second tap while waiting sends nothing.
	 */
	private boolean isSendRequest = false;// 用户是否点击注册按钮向服务器发送请求,false代表没有点击
	/**
	 * Reused across attempts; checkStrResult reads the user name and password back from it after
	 * the server answers.
	 */
	private RegisterInfoentity mRegisterInfo=new RegisterInfoentity();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and kept across view recreations.
		if (mRootView == null) {
			mRootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_phone_register, container, false);
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		// A view can have only one parent, so the kept root is detached from any earlier container
		// before it is returned again.
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	private void initView() {
		mPhoneView = (EditText) findViewById(R.id.et_register_phone);
		mPhoneErrorText = (TextView) findViewById(R.id.tv_register_phone_error_text);
		mCodeView = (EditText) findViewById(R.id.et_code_register);
		mCodeErrorText = (TextView) findViewById(R.id.tv_register_code_error_text);
		mCodeBtn = (Button) findViewById(R.id.btn_phone_register_code);
		mPwdView = (EditText) findViewById(R.id.et_phone_register_password);
		mPwdErrorText = (TextView) findViewById(R.id.tv_register_phone_password_error_text);
		mLookPwdBox = (CheckBox) findViewById(R.id.cb_lookpwd_phone_register);
		mRegisterView = findViewById(R.id.btn_phone_register);
		mLoadingView = (ProgressBar) findViewById(R.id.pb_phone_register_loading);
		mRegisterView.setOnClickListener(this);
		mLookPwdBox.setOnCheckedChangeListener(this);
		mCodeBtn.setOnClickListener(this);
		mPhoneView.setOnFocusChangeListener(new CommOnFocusChangeListener());
		mCodeView.setOnFocusChangeListener(new CommOnFocusChangeListener());
		mPwdView.setOnFocusChangeListener(new CommOnFocusChangeListener());

		// 添加监听
		mPhoneView.addTextChangedListener(new CommTextWatcher(mPhoneView));
		mCodeView.addTextChangedListener(new CommTextWatcher(mCodeView));
		mPwdView.addTextChangedListener(new CommTextWatcher(mPwdView));
	}

	/**
	 * Looks up views in the kept root; initView depends on onCreateView having set mRootView
	 * first.
	 */
	public View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_phone_register_code:
			if (checkPhone()) {
				// The button is disabled here and re-enabled only by the timer's onFinish, giving
				// at most one code request per 60 seconds.
				timer.start();
				mCodeBtn.setEnabled(false);
				String phone = mPhoneView.getText().toString().trim();
				requestCode(phone);
			}
			break;
		case R.id.btn_phone_register:
			// The non-short-circuit & runs all three checks, so every invalid field shows its
			// error at once; with an empty phone and a bad password both messages appear.
			if (checkPhone() & checkCode() & checkPwd()) {
				register();
			}
			break;
		}
	}

	/**
	 * @param phone
	 *            手机号码 请求验证码
	 */
	private void requestCode(String phone) {
		String devicesn = XSystem.getDeviceId(getActivity());
		// Phone number and device id are appended as path segments, giving
		// GetActivationCode/phone/deviceId.
		String scodeurl = CommonWebService.GetActivationCode + "/" + phone
				+ "/" + devicesn;
		CnkiRestClient.get(scodeurl, null, new JsonHttpResponseHandler() {
			// Failures and successes are only passed to the base handler or logged; the UI does
			// not change either way.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d("sam", "success" + response.toString());
			}

		});
	}

	/**
	 * 用户点击注册按钮，向服务器请求注册
	 */
	private void register() {
		// Skips the whole request while an earlier one is still pending.
		if (isSendRequest == false) {
			isSendRequest = true;
			mLoadingView.setVisibility(View.VISIBLE);
			mRegisterInfo.setUserName(mPhoneView.getText().toString().trim());
			mRegisterInfo.setUserPassword(mPwdView.getText().toString().trim());
			// The phone number serves as both user name and telephone, with fixed user type and
			// platform values.
			mRegisterInfo.setUserType("mobile");
			mRegisterInfo.setPlatform("android");
			mRegisterInfo.setCaptcha(mCodeView.getText().toString().trim());
			mRegisterInfo.setDeviceSn(XSystem.getDeviceId(getActivity()));
			mRegisterInfo.setTelephone(mPhoneView.getText().toString().trim());
			String registerJson = mRegisterInfo.getJson();
			RequestParams params = new RequestParams();
			// The whole registration is sent as one JSON string under the Register form key.
			params.put("Register", registerJson);
			AsynchronousHttpClientUtil.post(CommonWebService.Register, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							DebugLog.e("sam", response.toString());
							isSendRequest = false;
							mLoadingView.setVisibility(View.GONE);
							// The handler is reset before parsing, so a second attempt is possible
							// even if the result is not a success.
							checkStrResult(response.toString());
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							DebugLog.e("sam", String.valueOf(errorResponse));
							mLoadingView.setVisibility(View.GONE);
							isSendRequest = false;
						}

						// This overload covers responses that are not JSON objects; it resets the
						// same state as the one above.
						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							DebugLog.e("sam", responseString);
							mLoadingView.setVisibility(View.GONE);
							isSendRequest = false;
						}
					});
		}
	}

	/**
	 * @param result
	 *            注册接口请求完成后的返回的json数据处理操作
	 */
	private void checkStrResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String ErrorCode = jsonObject.getString("ErrorCode");
			// E0001 is treated as success: it stores the user name, password and UID from the
			// response, checks the user in, broadcasts login success and logs a statistics event.
			if ("E0001".equalsIgnoreCase(ErrorCode)) {
				AccountUtil.putUserName(getActivity(), mRegisterInfo.getUserName());
				AccountUtil.putPassWord(getActivity(),
						mRegisterInfo.getUserPassword());
				String loginUID = jsonObject.getString("UID");
				AccountUtil.putLoginUID(getActivity(), loginUID);
				String ErrorMessage = (String) jsonObject
						.get("ErrorMessage");
				Log.d("sam", "login success "+ErrorMessage);
				// 登入成功返回
				AuthorLoginUtil.loginSuccessCheckIn(getActivity());
				BroadcastSender.sendLoginSuccessAction(getActivity());
				StatService.onEvent(getActivity(), "手机号注册成功", "手机号注册成功", 1);
			} else if ("E0002".equalsIgnoreCase(ErrorCode)) {
				// 服务器返回的错误信息，以吐丝形式提示
				String ErrorMessage = jsonObject.getString("ErrorMessage");
				// E0002 and E0039 show the server's ErrorMessage as a centred toast; any other
				// code leaves the screen unchanged.
				ToastUtils.defineCenterToast(getActivity(), ErrorMessage);
			} else if ("E0039".equalsIgnoreCase(ErrorCode)) {
				// 服务器返回的错误信息，以吐丝形式提示
				String ErrorMessage = jsonObject.getString("ErrorMessage");
				ToastUtils.defineCenterToast(getActivity(), ErrorMessage);
			}
		} catch (Exception e) {
			// A missing key or malformed JSON lands here and is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码按钮的60秒倒计时
	 */
	CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the remaining time; 59999 ms shows as 59.
			mCodeBtn.setText("发送验证码(" + millisUntilFinished / 1000 + ")");
		}

		@Override
		public void onFinish() {
			mCodeBtn.setText("发送验证码");
			mCodeBtn.setEnabled(true);
		}
	};

	/**
	 * 验证手机号码
	 * 
	 * @return 是否满足条件？
	 */
	private boolean checkPhone() {
		// Besides returning the result, each check writes its own error label: an empty-field
		// message, a format message, or an empty string when valid.
		boolean isPhone = false;
		if (TextUtils.isEmpty(mPhoneView.getText())) {
			isPhone = false;
			mPhoneErrorText.setText("手机号为空");
		} else {
			// Unlike checkCode and checkPwd, the phone text is validated untrimmed here, while
			// requestCode and register trim it.
			isPhone = RegularUtil.isPhone(mPhoneView.getText().toString());
			if (isPhone) {
				mPhoneErrorText.setText("");
			} else {
				mPhoneErrorText.setText("手机号格式不正确");
			}
		}
		return isPhone;
	}

	/**
	 * 验证验证码
	 * 
	 * @return 是否满足条件
	 */
	private boolean checkCode() {
		boolean isCode = false;
		if (TextUtils.isEmpty(mCodeView.getText().toString().trim())) {
			isCode = false;
			mCodeErrorText.setText("验证码为空");
		} else {
			isCode = RegularUtil.isCode(mCodeView.getText().toString().trim());
			if (isCode) {
				mCodeErrorText.setText("");
			} else {
				mCodeErrorText.setText("验证码格式不正确");
			}
		}
		return isCode;
	}

	/**
	 * 验证密码
	 * 
	 * @return 是否满足条件
	 */
	private boolean checkPwd() {
		boolean isLegalPassWord = false;
		if (TextUtils.isEmpty(mPwdView.getText().toString().trim())) {
			isLegalPassWord = false;
			mPwdErrorText.setText("密码为空");
		} else {
			isLegalPassWord = RegularUtil.isLegalPassWord(mPwdView.getText()
					.toString().trim());
			if (isLegalPassWord) {
				mPwdErrorText.setText("");
			} else {
				mPwdErrorText.setText("密码格式不正确");
			}
		}
		return isLegalPassWord;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Toggles between visible and masked password input.
			mPwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			mPwdView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Puts the cursor back at the end of the text once the input type has changed.
		mPwdView.setSelection(mPwdView.getText().toString().length());
	}

	/**
	 * 监听焦点变化
	 */
	class CommOnFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
			case R.id.et_register_phone:
				// Each field is validated when it loses focus, so its error appears as soon as the
				// user moves on.
				if (!hasFocus) {// 失去焦点时验证电话号码有效性
					checkPhone();
				}
				break;
			case R.id.et_code_register:
				if (!hasFocus) {// 失去焦点时验证验证码有效性
					checkCode();
				}
				break;
			case R.id.et_phone_register_password:
				if (!hasFocus) {// 失去焦点时验证密码有效性
					checkPwd();
				}
				break;
			}
		}
	}

	/**
	 * 监听输入变化
	 * 
	 * @ClassName: CommTextWatcher
	 */
	class CommTextWatcher implements TextWatcher {
		/**
		 * One watcher per field; the field's id decides which label to clear and which rule to
		 * apply.
		 */
		private EditText mEditText;

		public CommTextWatcher(EditText editText) {
			mEditText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			switch (mEditText.getId()) {
			case R.id.et_register_phone:
				// Editing clears any earlier error text, and the text turns red until the value
				// passes the same rule used by checkPhone.
				mPhoneErrorText.setText("");
				if (RegularUtil.isPhone(s.toString().trim())) {
					mEditText.setTextColor(getResources().getColor(
							R.color.c3D3D3D));
				} else {
					mEditText.setTextColor(getResources().getColor(
							R.color.cff0000));
				}
				break;
			case R.id.et_code_register:
				mCodeErrorText.setText("");
				if (RegularUtil.isCode(s.toString().trim())) {
					mEditText.setTextColor(getResources().getColor(
							R.color.c3D3D3D));
				} else {
					mEditText.setTextColor(getResources().getColor(
							R.color.cff0000));
				}
				break;
			case R.id.et_phone_register_password:
				// Colour follows RegularUtil.isLegalPassWord on the trimmed text, matching the
				// test checkPwd applies on submit.
				mPwdErrorText.setText("");
				if (RegularUtil.isLegalPassWord(s.toString().trim())) {
					mEditText.setTextColor(getResources().getColor(
							R.color.c3D3D3D));
				} else {
					mEditText.setTextColor(getResources().getColor(
							R.color.cff0000));
				}
				break;
			}
		}
	}

}
