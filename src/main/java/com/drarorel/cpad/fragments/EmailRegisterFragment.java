/*
 * A fragment for signing up with an email and password: it checks both fields as the user types
 * and when they leave a field, then posts a registration request. On success it saves the
 * credentials and returned UID and broadcasts a login. onCreateView inflates the root view or
 * reuses it, and onViewCreated then calls initView, which finds the widgets through that root and
 * wires the listeners. A click on the register button runs checkEmail and checkPwd, then register,
 * whose async callback passes the reply to checkStrResult. The isSendRequest flag is shared
 * between register and its callbacks, and stops overlapping requests.
 */
package com.drarorel.cpad.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 邮箱注册
 */
public class EmailRegisterFragment extends Fragment implements OnClickListener, OnCheckedChangeListener {
	
	/**
	 * Cached across onCreateView calls so the same inflated hierarchy, and the text already typed,
	 * survive when the fragment's view is recreated; findViewById needs it to be non-null.
	 */
	private View mRootView;
	
	private EditText mEmailView;
	private TextView mEmailErrorText;
	private EditText  mPwdView;
	private TextView mPwdErrorText;
	private CheckBox mLookPwdBox;
	private View  mRegisterView;
	private ProgressBar mLoadingView;
	
	/**
	 * Set by register before posting and cleared in every success and failure callback; while it
	 * is true, clicks send nothing, so at most one request is in flight.
	 */
	private boolean isSendRequest = false;
	
	/**
	 * Keeps the values that were sent, so checkStrResult saves those and not whatever the fields
	 * hold when the reply arrives.
	 */
	private RegisterInfoentity mRegisterInfo = new RegisterInfoentity();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated once only; with attachToRoot false, the container only supplies layout params.
		if (mRootView == null) {
			mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_email_register, container, false);
		}
		
		// A reused root may still be attached to the previous container, and returning it while it
		// still has a parent would make the framework throw when it is added again.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent  !=  null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Runs after onCreateView, so mRootView is already set for the lookups in initView.
		initView();
	}
	
	private void initView() {
		mEmailView = (EditText) findViewById(R.id.et_register_email);
		mEmailErrorText = (TextView) findViewById(R.id.iv_register_email_error_text);
		mPwdView = (EditText) findViewById(R.id.et_email_register_password);
		mPwdErrorText = (TextView) findViewById(R.id.iv_register_email_password_error_text);
		mLookPwdBox = (CheckBox) findViewById(R.id.cb_lookpwd_phone_register);
		mRegisterView = findViewById(R.id.btn_email_register);
		mLoadingView = (ProgressBar) findViewById(R.id.pb_email_register_loading);
		
		mRegisterView.setOnClickListener(this);
		mLookPwdBox.setOnCheckedChangeListener(this);
		
		mEmailView.setOnFocusChangeListener(new CommOnFocusChangeListener());
		mPwdView.setOnFocusChangeListener(new CommOnFocusChangeListener());
		
		mEmailView.addTextChangedListener(new CommTextWatcher(mEmailView));
		mPwdView.addTextChangedListener(new CommTextWatcher(mPwdView));
		
	}
	
	/**
	 * Searches only this fragment's cached root, not the whole activity.
	 */
	public View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_email_register:
				// The non-short-circuit & runs both checks, so both error labels update together;
				// for example, an empty email and an empty password show both messages at once.
				if (checkEmail() & checkPwd()) {
					register();
				}
				break;

			default:
				break;
		}
	}
	
	private void register() {
		if (!isSendRequest) {
			isSendRequest = true;
			mLoadingView.setVisibility(View.VISIBLE);
			mRegisterInfo.setUserName(mEmailView.getText().toString().trim());
			mRegisterInfo.setUserPassword(mPwdView.getText().toString().trim());
			mRegisterInfo.setUserType("个人用户");
			mRegisterInfo.setPlatform("android");
			// The serialized entity goes to the server as a single form field named "Register".
			String registerJson = mRegisterInfo.getJson();
			
			RequestParams params = new RequestParams();
			params.put("Register", registerJson);
			
			AsynchronousHttpClientUtil.post(CommonWebService.Register, params, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					DebugLog.e("sam", response.toString());
					
					// The flag and spinner are reset before parsing, so an exception in
					// checkStrResult still leaves the button usable.
					isSendRequest = false;
					mLoadingView.setVisibility(View.GONE);
					checkStrResult(response.toString());
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// String.valueOf keeps a null error body from breaking the log call.
					DebugLog.e("sam", String.valueOf(errorResponse));
					
					isSendRequest = false;
					mLoadingView.setVisibility(View.GONE);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					DebugLog.e("sam", responseString);
					
					isSendRequest = false;
					mLoadingView.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * "E0001" is handled as success and "E0002" shows the server's message as a toast; any other
	 * code changes nothing visible. JSON exceptions are caught and only printed, so if UID is
	 * missing after E0001, the username and password stay saved but no UID is stored.
	 */
	private void checkStrResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String errorCode = jsonObject.getString("ErrorCode");
			
			if("E0001".equalsIgnoreCase(errorCode)){
				// 设置用户名和密码
				AccountUtil.putUserName(getActivity(), mRegisterInfo.getUserName());
				AccountUtil.putPassWord(getActivity(), mRegisterInfo.getUserPassword());
				String loginUID = jsonObject.getString("UID");
				AccountUtil.putLoginUID(getActivity(), loginUID);
				// The cast throws if ErrorMessage is not a string; the catch below absorbs that.
				String errorMessage = (String) jsonObject.get("ErrorMessage");
				Log.d("sam", "login success " + errorMessage);
				// 发送广播，登录成功
				BroadcastSender.sendLoginSuccessAction(getActivity());
				AuthorLoginUtil.loginSuccessCheckIn(getActivity());
				StatService.onEvent(getActivity(), "邮箱注册成功", "邮箱注册成功", 1);
				
			} else if ("E0002".equalsIgnoreCase(errorCode)) {
				String errorMessage = jsonObject.getString("ErrorMessage");
				ToastUtils.defineCenterToast(getActivity(), errorMessage);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Text that is empty after trimming gets the empty message; otherwise RegularUtil decides, and
	 * the label is cleared or set to match the result.
	 */
	private boolean checkEmail() {
		boolean isEmail;
		
		if (TextUtils.isEmpty(mEmailView.getText().toString().trim())) {
			mEmailErrorText.setText("邮箱为空");
			isEmail = false;
		} else {
			isEmail = RegularUtil.isEmail(mEmailView.getText().toString().trim());
			if (isEmail) {
				mEmailErrorText.setText("");
			} else {
				mEmailErrorText.setText("邮箱格式不正确");
			}
		}
		
		return isEmail;
	}
	
	private boolean checkPwd() {
		boolean isLegalPassWord;
		
		// Same pattern as checkEmail: empty after trimming first, then the RegularUtil rule on the
		// trimmed text.
		if (TextUtils.isEmpty(mPwdView.getText().toString().trim())) {
			mPwdErrorText.setText("密码为空");
			isLegalPassWord = false;
		} else {
			isLegalPassWord = RegularUtil.isLegalPassWord(mPwdView.getText().toString().trim());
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
			//设置EditText的显示方式为可见的
			mPwdView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
		} else {
			//设置EditText的显示方式为隐藏的
			mPwdView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		//让光标始终在最后
		mPwdView.setSelection(mPwdView.getText().toString().length());
	}
	
	/**
	 * 输入框获得失去焦点
	 */
	class CommOnFocusChangeListener implements OnFocusChangeListener {

		/**
		 * Validation runs only when a field loses focus, so an error shows once the user leaves
		 * the field, not while they are still in it.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			switch (v.getId()) {
				case R.id.et_register_email:
					if (!hasFocus)
						checkEmail();
					break;
				case R.id.et_email_register_password:
					if (!hasFocus)
						checkPwd();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 文本改变监听
	 */
	class CommTextWatcher implements TextWatcher {
		
		/**
		 * One watcher class serves both fields; the stored EditText's id picks which rules apply.
		 */
		private EditText mEditText;
		
		public CommTextWatcher(EditText editText) {
			mEditText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit clears that field's error label, and the text turns red while RegularUtil
			// rejects it. The check here uses the untrimmed text, unlike checkEmail and checkPwd.
			switch (mEditText.getId()) {
				case R.id.et_register_email:
					mEmailErrorText.setText("");
					if (RegularUtil.isEmail(s.toString())) {
						mEditText.setTextColor(getResources().getColor(R.color.c3D3D3D));
					} else {
						mEditText.setTextColor(getResources().getColor(R.color.cff0000));
					}
					break;
				case R.id.et_email_register_password:
					mPwdErrorText.setText("");
					if (RegularUtil.isLegalPassWord(s.toString())) {
						mEditText.setTextColor(getResources().getColor(R.color.c404040));
					} else {
						mEditText.setTextColor(getResources().getColor(R.color.cff0000));
					}
					break;
				default:
					break;
			}
		}
	}
	
}
