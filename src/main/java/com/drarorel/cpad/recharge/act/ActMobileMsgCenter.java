/*
 * Collects a phone number and one of two amounts, places a text-message recharge order, and on
 * success opens the second step. onCreate runs init, which reads the intent flag, creates the
 * service and the two Money options, binds views, registers the finish receiver and measures the
 * amount selector. Clicking the selector opens a PopupWindow that is built on first use; its
 * SortClickListener writes mCurrentMoney and the shown sum. The confirm button validates the
 * number and hands a RechargeInfo to RechargeOrderUtils.createOrder, whose reply reaches mHandler,
 * which hides the loading view and either shows a toast or starts ActMobileMsgStepTwo.
 */
package com.drarorel.cpad.recharge.act;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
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
import com.drarorel.cpad.recharge.entity.Money;
import com.drarorel.cpad.utils.RechargeOrderUtils;
import com.drarorel.cpad.utils.RegularUtil;
import com.drarorel.cpad.utils.ViewUtil;
import com.drarorel.cpad.variable.CommonVariables;

import java.util.ArrayList;

/**
 * 手机短信充值
 */
public class ActMobileMsgCenter extends BaseActivity implements View.OnClickListener {
	
	/** 返回*/
	private LinearLayout mBackView;
	/** 确认充值*/
	private Button mConfirmRecharge;
	/** 输入手机号码*/
	private EditText mPhoneNumView;
	/** 显示充值金额*/
	private TextView mRechargeSumView;
	/** 选择充值金额框*/
	private LinearLayout mPriceChoiceView;
	/** 选择框右边箭头*/
	private ImageView mPriceChiceMarkView;
	/** 选择框的宽度*/
	private int mPopSelectorWidth;
	/** 选择列表的上次消失时间*/
	private long mPopDismissTime;
	/** popupwindow*/
	private PopupWindow mPricePopupWindow;
	
	/**
	 * Views inside the popup, set by createPopupWindow; they stay null until the selector is first
	 * clicked, so setTextColorAndPoint can only run after that.
	 */
	private TextView mLowTextView;
	private ImageView mLowPointView;
	private TextView mHignTextView;
	private ImageView mHighPointView;
	/** 默认显示充值金额*/
	private double mCurrentMoney = 10;
	/** 充值金额参数列表*/
	private ArrayList<Money> mMoneys;
	/**
	 * Created once in initData and reused for every order placed from this screen.
	 */
	private IRechargeService rechargeService;
	/**
	 * Registered in regiRecr during onCreate and unregistered in onDestroy; the two calls must
	 * stay paired, because unregisterReceiver throws for a receiver that is not registered.
	 */
	private ActFinishBroadCastReceiver mActFinishBroadCastReceiver;
	/**充值入口标识，用来区分 图书自助机和移动客户端充值*/
	private String RechargeSourceFlag;
	
	/**编辑页面加载对话框*/
	private LinearLayout mDialogView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.onEvent(this, "进入移动短信充值", "进入移动短信充值", 1);
		setContentView(R.layout.recharge_mobilemsg_layout);
		// init must follow setContentView because initView and initPuWi look up views in the
		// inflated layout.
		init();
	}
	/**
	 * 初始化
	 */
	private void init() {
		// Order matters: initData builds the receiver that regiRecr registers, and initView must
		// set mPriceChoiceView before initPuWi attaches to its tree observer.
		initData();
		initView();
		regiRecr();
		initPuWi();// 初始化选择框
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// May be null when the caller sets no extra; here it is only passed on unchanged to the
		// second step.
		RechargeSourceFlag = getIntent().getStringExtra("RechargeSourceFlag");
		rechargeService = CnkiTradeService.CreateService(this);
		mActFinishBroadCastReceiver = new ActFinishBroadCastReceiver(this);
		packageMoneyOptions();
	}
	
	/**
	 * 拼接PopItem
	 */
	private void packageMoneyOptions() {
		// Position 0 holds the 10 option and position 1 the 30 option; SortClickListener reads
		// them by these positions, so reordering or removing entries changes which amount each row
		// selects.
		mMoneys = new ArrayList<Money>();
		mMoneys.add(new Money(10, "10元"));
		mMoneys.add(new Money(30, "30元"));
	}
	/**
	 * 初始化View
	 */
	private void initView() {
		this.mBackView = (LinearLayout) findViewById(R.id.recharge_mobilemsg_back);
		mBackView.setOnClickListener(this);
		this.mConfirmRecharge = (Button) findViewById(R.id.activity_recharge_mobile_confirm);
		mConfirmRecharge.setOnClickListener(this);
		this.mPhoneNumView = (EditText) findViewById(R.id.activity_recharge_mobilemsg_num);
		mRechargeSumView=(TextView)findViewById(R.id.recharge_mobilemsg_sum);
		this.mPriceChoiceView = (LinearLayout) findViewById(R.id.recharge_mobilemsg_choice);
		mPriceChoiceView.setOnClickListener(this);
		mPriceChiceMarkView=(ImageView)findViewById(R.id.recharge_mobilemsg_choice_mark);
		mDialogView=(LinearLayout)findViewById(R.id.mobile_progressdialog);
	}
	/***
	 * 初始化PopupWindow
	 */
	private void initPuWi(){
		ViewTreeObserver vtolibrary = mPriceChoiceView.getViewTreeObserver();
		vtolibrary.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on the first layout pass, so the width is read once;
				// createPopupWindow uses whatever value mPopSelectorWidth holds when the popup is
				// first built.
				mPriceChoiceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				mPopSelectorWidth = mPriceChoiceView.getWidth();// 获取选择框宽度
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_mobilemsg_back:
			hideSoftInput(v);
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);
			break;
		case R.id.recharge_mobilemsg_choice:
			// Built on the first click only and then reused, so the width it captures is fixed
			// from then on.
			if (mPricePopupWindow == null) {
				mPricePopupWindow = createPopupWindow();
			}
			// A tap on the selector while the list is open dismisses it as an outside touch, and
			// the click would otherwise reopen it at once; the 500 ms guard blocks that. Example:
			// dismissed at t=1000 ms and clicked at 1200 ms gives 200, which is not over 500, so
			// the list stays closed.
			if (System.currentTimeMillis() - mPopDismissTime > 500) {
				mPricePopupWindow.showAsDropDown(v,
						-ViewUtil.dpToPx(this, 0), 0);
				// Pressed background and up arrow mark the open state; onDismiss restores both.
				mPriceChoiceView.setBackgroundResource(R.drawable.select_recharge_money_click);
				mPriceChiceMarkView.setImageResource(R.drawable.my_recharge_arror_up);
			}
			break;
		case R.id.activity_recharge_mobile_confirm:
			hideSoftInput(v);
			ExecuNext();
			break;
		}
	}
	/** 
	 * 开始执行充值
	 */
	private void ExecuNext(){
		// Checks run in order, empty input first and then RegularUtil.isPhone; the order is only
		// built when both pass.
		if(TextUtils.isEmpty(mPhoneNumView.getText())){
			Toast.makeText(this, "请您输入手机号", Toast.LENGTH_SHORT).show();
		}else if(!RegularUtil.isPhone(mPhoneNumView.getText().toString())){
			Toast.makeText(this, "请输入正确的移动手机号", Toast.LENGTH_SHORT).show();
		}else {
			RechargeInfo mRechargeInfo=new RechargeInfo();
			mRechargeInfo.setMobilePhoneNumber(mPhoneNumView.getText().toString());
			mRechargeInfo.setRechargeMethod(CnkiRechargeMethod.移动短信);
			// String.valueOf on the double gives, for example, "10.0" for the default amount, not
			// "10".
			mRechargeInfo.setProductAmount(String.valueOf(mCurrentMoney));
			// The dialog view and mHandler go to createOrder; mHandler below handles the what
			// values 0, 1, 2 and -1.
			RechargeOrderUtils.createOrder(this, 
            		rechargeService, 
            		mRechargeInfo, 
            		mDialogView, 
            		mHandler);
		}
	}
	/** 
	 * 强制隐藏键盘
	 * @param v
	 */
	private void hideSoftInput(View v) {
		// Exceptions are swallowed so that the back or confirm action after this call still runs.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}
	/**
	 * PopupWindow
	 * @return
	 */
	private PopupWindow createPopupWindow() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_mobilemsg_price_choice, null);
		View lowView = (View) contentView.findViewById(R.id.activity_telecom_low_price);
		mLowPointView=(ImageView)contentView.findViewById(R.id.activity_telecom_low_price_point);
		mLowTextView=(TextView)contentView.findViewById(R.id.activity_telecom_low_price_text);
		View highView = (View) contentView.findViewById(R.id.activity_telecom_high_price);
		mHighPointView=(ImageView)contentView.findViewById(R.id.activity_telecom_high_price_point);
		mHignTextView=(TextView)contentView.findViewById(R.id.activity_telecom_high_price_text);
		SortClickListener sortListener = new SortClickListener();
		lowView.setOnClickListener(sortListener);
		highView.setOnClickListener(sortListener);
		// The width comes from the measured selector so the list matches it; passing true makes
		// the popup focusable.
		PopupWindow pop = new PopupWindow(contentView, mPopSelectorWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set together with outside-touchable so that touches outside the
		// list dismiss it and run the listener below.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Recorded for the 500 ms reopen guard in onClick.
				mPopDismissTime = System.currentTimeMillis();
				mPriceChoiceView.setBackgroundResource(R.drawable.select_recharge_money_nomal);
				mPriceChiceMarkView.setImageResource(R.drawable.my_recharge_arror_down);
			}
		});
		return pop;
	}
	
	/**
	 * Resets both rows to grey with hidden markers, then marks only the given row red with a
	 * visible marker.
	 */
	public void setTextColorAndPoint(TextView currentText,ImageView currentImage){
		mLowTextView.setTextColor(Color.parseColor("#787775"));
		mLowPointView.setVisibility(View.INVISIBLE);
		mHignTextView.setTextColor(Color.parseColor("#787775"));
		mHighPointView.setVisibility(View.INVISIBLE);
		currentText.setTextColor(Color.parseColor("#ff0000"));
		currentImage.setVisibility(View.VISIBLE);
	}
	
	class SortClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_telecom_low_price:
				// Takes the amount from mMoneys position 0, which packageMoneyOptions fills with
				// 10, and shows it in the sum view.
				mCurrentMoney = mMoneys.get(0).getSums();
				mRechargeSumView.setText("10");
				setTextColorAndPoint(mLowTextView, mLowPointView);
				break;
			case R.id.activity_telecom_high_price:
				mCurrentMoney = mMoneys.get(1).getSums();
				mRechargeSumView.setText("30");
				setTextColorAndPoint(mHignTextView, mHighPointView);
				break;
			}
			// Dismissing runs onDismiss, which stamps mPopDismissTime and restores the selector's
			// normal look.
			mPricePopupWindow.dismiss();
		}
	}
	
	/**
	 * 重写Onkeydown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on its first down event with no repeat and closes the screen with the
		// slide-out animation; repeats, up events and other keys get the default handling.
		boolean toReturn = true;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			if(event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0){
				finish();
				overridePendingTransition(0, R.anim.slide_out_to_right);
			} else {
				toReturn = super.onKeyDown(keyCode, event);
			}
		} else {
			toReturn = super.onKeyDown(keyCode, event);
		}
		return toReturn;
	}
	
	/** 注册广播*/
	private void regiRecr() {
		// Listens for CommonVariables.actFinishAction with the ActFinishBroadCastReceiver built
		// around this activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonVariables.actFinishAction);
		registerReceiver(mActFinishBroadCastReceiver, filter);
	}
	
	/** 注销广播*/
	private void unregRecr() {
		unregisterReceiver(mActFinishBroadCastReceiver);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, matching the registration made in init.
		unregRecr();
		super.onDestroy();
	}
	
	/**
	 * Created on the main thread as a field, so its messages are handled on the UI thread; msg.obj
	 * must be an ErrorMessageEntity, and each handled case hides mDialogView.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ErrorMessageEntity entity = (ErrorMessageEntity) msg.obj;
			switch (msg.what) {
			case 0:
				mDialogView.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			case 1:
				// Only code E0051 moves to step two, carrying the phone number, trade number,
				// current fee (e.g. "30.0") and source flag; E0060 shows a fixed unavailable
				// message, and any other code shows the entity's message.
				if (entity.getErrorCode().equals("E0051")) {
					mDialogView.setVisibility(View.GONE);
					Intent intentStepTwo = new Intent(getApplicationContext(), 
							ActMobileMsgStepTwo.class);
					intentStepTwo.putExtra("PhoneNum", mPhoneNumView.getText().toString());
					intentStepTwo.putExtra("TradeNum", entity.getTradeNumber());
					intentStepTwo.putExtra("TotalFee", String.valueOf(mCurrentMoney));
					intentStepTwo.putExtra("RechargeSourceFlag", RechargeSourceFlag);
					startActivity(intentStepTwo);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_still);
				}else if (entity.getErrorCode().equals("E0060")) {
					mDialogView.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), "移动充值功能\n暂时不可使用", Toast.LENGTH_LONG).show();
				} else {
					mDialogView.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				mDialogView.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			case -1:
				mDialogView.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
}
