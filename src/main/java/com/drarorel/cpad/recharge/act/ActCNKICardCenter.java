/*
 * Lets the user redeem a prepaid card by entering its number and password. onCreate creates the
 * recharge service, the close-page receiver and the views. Each field's validity flag is set when
 * that field loses focus, and the confirm button checks both flags. Valid input is sent through
 * RechargeOrderUtils.createOrder, which reports back to mHandler. On certain codes mHandler asks
 * the service for the trade result, which arrives at handlerResult and either opens
 * ActRechargeResult or shows the message. mDialogView acts as a busy overlay that swallows touches
 * while visible; the receiver registered in init is unregistered in onDestroy.
 */
package com.drarorel.cpad.recharge.act;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cnkipayservice.CnkiRechargeMethod;
import com.drarorel.cnkipayservice.CnkiTradeService;
import com.drarorel.cnkipayservice.ErrorMessageEntity;
import com.drarorel.cnkipayservice.IRechargeService;
import com.drarorel.cnkipayservice.RechargeInfo;
import com.drarorel.cpad.R;
import com.drarorel.cpad.act.BaseActivity;
import com.drarorel.cpad.broadcast.ActFinishBroadCastReceiver;
import com.drarorel.cpad.utils.RechargeOrderUtils;
import com.drarorel.cpad.utils.RegularUtil;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;

/**
 * 知网卡充值
 */

public class ActCNKICardCenter extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	/** 顶部返回 */
	private LinearLayout mBackView;
	/** 购买知网卡 */
	private LinearLayout mRechargeCnkicardBuyView;
	/** 联系热线 */
	private LinearLayout mRechargeCnkicardPhoneBt;
	/** 确认充值 */
	private Button mRechargeCnkicardConfirm;
	/** 知网卡卡号输入区域父级界面 */
	private LinearLayout mCnkicardInputParentView;
	/** 知网卡卡号输入框 */
	private EditText mCnkicardNumInputView;
	/** 卡号输入框标志：如果为true代表输入正确 */
	private boolean mNumFlag;
	/** 知网卡密码输入框 */
	private EditText mCnkicardPasInputView;
	/** 密码输入框标志：如果为true代表输入正确 */
	private boolean mPasFlag;
	/** 弹出对话框父级 */
	private View mDialogView;
	/** 充值流水号 */
	private String mTradeNum;
	/** 关闭页面广播接收器 */
	private ActFinishBroadCastReceiver mActFinishBroadCastReceiver;
	/** 充值服务 */
	private IRechargeService mRechargeService;
	/** 页面来源标识 */
	private String RechargeSourceFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Records a statistics event each time the page is created.
		StatService.onEvent(this, "进入知网卡充值", "进入知网卡充值", 1); // 记录统计.
		setContentView(R.layout.recharge_cnkicard_layout);

		init();
	}

	/**
	 * initData must run before regiRecr, because the receiver it registers is created there.
	 */
	private void init() {
		initData();
		initView();
		regiRecr();
	}

	private void initData() {
		// The same service instance is used both to create the order and to query its result.
		mRechargeService = CnkiTradeService.CreateService(this);
		mActFinishBroadCastReceiver = new ActFinishBroadCastReceiver(this);
		// May be null if the starting intent lacks this extra; it is passed on unchanged to the
		// result page.
		RechargeSourceFlag = getIntent().getStringExtra("RechargeSourceFlag");
	}

	private void initView() {
		mDialogView = findViewById(R.id.cnkicard_progressdialog);
		// Installs a touch listener that consumes touches while the overlay is shown, so views
		// underneath cannot be used during a request.
		mDialogView.setOnTouchListener(new onTouchListener());

		mBackView = (LinearLayout) findViewById(R.id.recharge_cnki_back);
		mBackView.setOnClickListener(this);
		mCnkicardInputParentView = (LinearLayout) findViewById(R.id.ll_cnkicard_input_parent);
		mCnkicardNumInputView = (EditText) findViewById(R.id.et_recharge_cnkicard_num);
		mCnkicardPasInputView = (EditText) findViewById(R.id.et_recharge_cnkicard_pas);

		// Each field gets its own watcher bound to that field.
		mCnkicardNumInputView.addTextChangedListener(new InputWatcher(mCnkicardNumInputView));
		mCnkicardPasInputView.addTextChangedListener(new InputWatcher(mCnkicardPasInputView));
		mCnkicardNumInputView.setOnFocusChangeListener(this);
		mCnkicardPasInputView.setOnFocusChangeListener(this);

		mRechargeCnkicardPhoneBt = (LinearLayout) findViewById(R.id.ll_recharge_cnkicard_phone);
		mRechargeCnkicardConfirm = (Button) findViewById(R.id.btn_recharge_cnkicard_confirm);
		mRechargeCnkicardBuyView = (LinearLayout) findViewById(R.id.ll_recharge_cnkicard_buy);

		mRechargeCnkicardConfirm.setOnClickListener(this);
		mRechargeCnkicardBuyView.setOnClickListener(this);
		mRechargeCnkicardPhoneBt.setOnClickListener(this);
	}

	
	/**
	 * On every edit, makes the parent container unfocusable again and the edited field focusable.
	 * This undoes what the confirm click does when it moves focus to the parent.
	 */
	private class InputWatcher implements TextWatcher {

		private EditText editText;

		public InputWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			mCnkicardInputParentView.setFocusable(false);
			mCnkicardInputParentView.setFocusableInTouchMode(false);
			editText.setFocusable(true); 
			editText.setFocusableInTouchMode(true);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (mCnkicardNumInputView != editText) {
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
	private class onTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the event; once the overlay is gone, touches pass through.
			return (mDialogView.getVisibility() == View.VISIBLE);
		}
	}

	/**
	 * Receives the outcome of the order submission and hides the overlay first. Codes -1, 0 and 2
	 * only show the returned message. Code 1 starts a result query when the error code is E0051 or
	 * E0056, and otherwise shows the message.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mDialogView != null) {
				mDialogView.setVisibility(View.GONE);
			}
			// Each message must carry an ErrorMessageEntity in obj, since its getters are called
			// unconditionally for the log line.
			ErrorMessageEntity entity = (ErrorMessageEntity) msg.obj;
			DebugLog.e("WENCONG", "充值处理返回结果是：ErrorMessageEntity [msg.what = " + msg.what + ", ErrorCode="
					+ entity.getErrorCode() + ", ErrorMessage=" + entity.getErrorMessage() + ", TradeNumber="
					+ entity.getTradeNumber());
			switch (msg.what) {
			case -1: // 充值出现异常
				Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			case 0: // 充值处理失败
				Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			case 1: // 充值处理成功
				if (entity.getErrorCode().equals("E0051")
						|| entity.getErrorCode().equals("E0056")) {
					// Stored so that both the query below and toResult use the same trade number.
					mTradeNum = entity.getTradeNumber();
					// 查询交易结果
					mRechargeService.CnkiRechargeResult(mTradeNum, handlerResult);
				} else {
					Toast.makeText(ActCNKICardCenter.this, entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the trade-result query. With code 1, E0056 opens the result page with flag 0 and
	 * E0057 with flag 1. Every other code, E0058 included, hides the overlay and shows the
	 * message. what 0 also just hides the overlay and shows the message.
	 */
	Handler handlerResult = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ErrorMessageEntity entity = (ErrorMessageEntity) msg.obj;
			DebugLog.e("WENCONG", "查询知网卡充值结果返回的：ErrorMessageEntity [msg.what = " + msg.what + ", ErrorCode="
					+ entity.getErrorCode() + ", ErrorMessage=" + entity.getErrorMessage() + ", TradeNumber="
					+ entity.getTradeNumber());
			switch (msg.what) {
			case 0: // 查询失败
				mDialogView.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			case 1: // 查询成功
				if (entity.getErrorCode().equals("E0056")){
					toResult(0);
				}else if (entity.getErrorCode().equals("E0057")){
					toResult(1);
				}else if (entity.getErrorCode().equals("E0058")){
					mDialogView.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				}else {
					mDialogView.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the request from the raw field text. The amount is the fixed string "-1" rather than
	 * a user value. The overlay view and mHandler are handed to createOrder, so the reply arrives
	 * at mHandler.
	 */
	private void postRechargeInfo() {
		RechargeInfo mRechargeInfo = new RechargeInfo();
		mRechargeInfo.setCardNumber(mCnkicardNumInputView.getText().toString());
		mRechargeInfo.setCardPassword(mCnkicardPasInputView.getText().toString());
		mRechargeInfo.setRechargeMethod(CnkiRechargeMethod.知网卡);
		mRechargeInfo.setProductAmount("-1");
		// 创建并提交交易单
		RechargeOrderUtils.createOrder(getApplicationContext(), mRechargeService, mRechargeInfo, mDialogView, mHandler);
	}

	/**
	 * flag is 0 or 1 as chosen by handlerResult. The trade number and source flag travel with it
	 * as extras.
	 */
	private void toResult(int flag) {
		mDialogView.setVisibility(View.GONE);
		/** 到交易结果界面 */
		Intent intentResult = new Intent(ActCNKICardCenter.this, ActRechargeResult.class);
		intentResult.putExtra("RechargeFlag", flag);
		intentResult.putExtra("TradeNum", mTradeNum);
		intentResult.putExtra("RechargeSourceFlag", RechargeSourceFlag);
		startActivity(intentResult);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_still);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_cnki_back:
			hideSoftInput(v);
			this.finish(); 
			overridePendingTransition(0,R.anim.slide_out_to_right);
			break;
		case R.id.btn_recharge_cnkicard_confirm: // 确认充值
			// Moving focus to the parent takes it away from whichever field held it. That fires
			// onFocusChange and refreshes that field's flag before the check below.
			mCnkicardInputParentView.setFocusable(true);
			mCnkicardInputParentView.setFocusableInTouchMode(true);
			mCnkicardInputParentView.requestFocus();
			// Both flags start false, so a field that never gained and lost focus counts as
			// invalid. If both are invalid, both toasts are shown.
			if (mNumFlag && mPasFlag) { // 卡号和密码输入正确才允许充值
				hideSoftInput(v);
				postRechargeInfo();
			} else {
				if (!mNumFlag) {
					showNumError();
				}
				if (!mPasFlag) {
					showPasswordError();
				}
			}
			break;
		case R.id.ll_recharge_cnkicard_phone: // 联系热线
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// Opens the dialer with the number prefilled rather than placing the call.
			intent.setData(Uri.parse("tel:4000000000"));
			startActivity(intent);
			break;
		case R.id.ll_recharge_cnkicard_buy: // 购买知网卡
			Intent intentCard = new Intent(getApplicationContext(), ActCNKICardOnlineCenter.class);
			startActivity(intentCard);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_still);
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_recharge_cnkicard_num:
			// Validation runs only when the field loses focus, not while typing.
			if (!mCnkicardNumInputView.hasFocus()) {
				checkInputText();
			}
			break;

		case R.id.et_recharge_cnkicard_pas:
			if (!mCnkicardPasInputView.hasFocus()) {
				checkInputPassword();
			}
			break;

		default:
			break;
		}
	}

	// 检查卡号输入格式
	private void checkInputText() {
		String num = mCnkicardNumInputView.getText().toString();
		if (RegularUtil.isCnkiCardNums(num)) {
			mNumFlag = true;
		} else {
			mNumFlag = false;
		}
	}

	// 检查密码输入格式
	private void checkInputPassword() {
		String password = mCnkicardPasInputView.getText().toString();
		if (RegularUtil.isCnkiCardPass(password)) {
			mPasFlag = true;
		} else {
			mPasFlag = false;
		}
	}

	private void showNumError() {
		Toast.makeText(this, "知网卡卡号格式填写错误或为空", Toast.LENGTH_SHORT).show();
	}

	private void showPasswordError() {
		Toast.makeText(this, "知网卡密码格式填写错误或为空", Toast.LENGTH_SHORT).show();
	}

	/** 隐藏软键盘 */
	private void hideSoftInput(View v) {
		// Any exception is ignored so that failing to hide the keyboard never blocks going back or
		// submitting.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		this.finish(); // 返回
		overridePendingTransition(0,R.anim.slide_out_to_right);
		super.onBackPressed();
	}

	private void regiRecr() {
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action reaches a receiver that was created with this activity.
		filter.addAction(CommonVariables.actFinishAction);
		registerReceiver(mActFinishBroadCastReceiver, filter);
	}

	private void unregRecr() {
		unregisterReceiver(mActFinishBroadCastReceiver);
	}

	@Override
	protected void onDestroy() {
		// Balances the registration made in init; it must run exactly once per registration.
		unregRecr();
		super.onDestroy();
	}
}
