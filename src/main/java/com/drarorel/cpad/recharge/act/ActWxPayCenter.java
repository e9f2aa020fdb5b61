/*
 * Shows a grid of fixed WeChat recharge amounts, lets the user pick or clear one, then asks the
 * recharge service to create an order and, on a successful reply, sends a WeChat payment request.
 * Setup runs once from onCreate: the WeChat API is registered, the amount list, service and finish
 * receiver are built, views are wired, and the receiver is registered. The confirm button checks
 * for a selection and a usable WeChat client before passing the order info, the progress view and
 * mHandler to RechargeOrderUtils.createOrder. mHandler then hides the progress view and acts on
 * msg.what. The receiver registered in init is unregistered in onDestroy.
 */
package com.drarorel.cpad.recharge.act;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cnkipayservice.CnkiRechargeMethod;
import com.drarorel.cnkipayservice.CnkiTradeService;
import com.drarorel.cnkipayservice.ErrorMessageEntity;
import com.drarorel.cnkipayservice.IRechargeService;
import com.drarorel.cnkipayservice.RechargeInfo;
import com.drarorel.cpad.R;
import com.drarorel.cpad.broadcast.ActFinishBroadCastReceiver;
import com.drarorel.cpad.recharge.adapter.MoneySelectAdapter;
import com.drarorel.cpad.recharge.entity.Money;
import com.drarorel.cpad.utils.RechargeOrderUtils;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class ActWxPayCenter extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private GridView mGrideView;

	private LinearLayout mBackView;
	private Button mConfirmRechargeView;

	private MoneySelectAdapter mMoneyAdapter;
	private ArrayList<Money> mMoneys;
	private LinearLayout mDialogView;

	/* 微信相关 */
	private PayReq mWxPayReq;

	/*** 上次点击的位置，再次点击同一项时取消选中 **/
	private int mTempPosition = 0;
	/**
	 * Index passed to getSelectMoney, where -1 means nothing is selected and the confirm button
	 * rejects it with a toast; both positions start at 0 to match the adapter's initial selection
	 * set in initView.
	 */
	private int mSelectPosition = 0;

	/**
	 * Static, so the trade number set in WXPay can be read without an instance of this activity.
	 */
	public static String mWxTradeNum;// 微信支付交易凭证号

	private boolean isHaveWxClient;

	/** 微信充值接口 **/
	private IRechargeService mRechargeService;
	/**
	 * Created by a field initializer with this activity as context, so the API object exists
	 * before onCreate; initWxPm and WXPay both register the app on it.
	 */
	final IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(this, null);
	private ActFinishBroadCastReceiver mActFinishBroadCastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.onEvent(this, "进入微信充值", "进入微信充值", 1);
		setContentView(R.layout.recharge_wxpay_layout);
		init();
	}

	/**
	 * Order matters: initData must run before initView, which hands mMoneys to the adapter, and
	 * before regiRecr, which registers the receiver initData creates.
	 */
	private void init() {
		initWxPm();
		initData();
		initView();
		regiRecr();
	}

	private void initWxPm() {
		mWxPayReq = new PayReq();
		mIWXAPI.registerApp("YOUR_WX_APP_ID");
	}

	private void initData() {
		packageMoneyOptions();
		mRechargeService = CnkiTradeService.CreateService(this);
		mActFinishBroadCastReceiver = new ActFinishBroadCastReceiver(this);
	}

	private void initView() {
		mDialogView = (LinearLayout) findViewById(R.id.wx_progressdialog);
		// Lets the progress view swallow touches while it is shown.
		mDialogView.setOnTouchListener(new onTouchListener());
		mGrideView = (GridView) findViewById(R.id.grideview_recharge_fee);

		mBackView = (LinearLayout) findViewById(R.id.recharge_wxpay_back);

		mConfirmRechargeView = (Button) findViewById(R.id.btn_wxpay_client);
		mMoneyAdapter = new MoneySelectAdapter(this);
		mMoneyAdapter.setData(mMoneys);
		mMoneyAdapter.setSelectPosition(0);
		mGrideView.setAdapter(mMoneyAdapter);
		mGrideView.setOnItemClickListener(this);

		mConfirmRechargeView.setOnClickListener(this);
		mBackView.setOnClickListener(this);
	}

	private void packageMoneyOptions() {
		mMoneys = new ArrayList<Money>();
		mMoneys.add(new Money(30.00, "30元"));
		mMoneys.add(new Money(50.00, "50元"));
		mMoneys.add(new Money(100.00, "另赠20元知网券"));
		mMoneys.add(new Money(200.00, "另赠50元知网券"));
		mMoneys.add(new Money(300.00, "另赠100元知网券"));
		mMoneys.add(new Money(500.00, "另赠200元知网券"));
		mMoneys.add(new Money(1000.00, "另赠450元知网券"));
		mMoneys.add(new Money(2000.00, "另赠1000元知网券"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_wxpay_back:
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);
			break;

		case R.id.btn_wxpay_client:
			// getSelectMoney returns null only for position -1, which happens after the selected
			// item is tapped again.
			if (mMoneyAdapter.getSelectMoney(mSelectPosition) == null) {
				Toast.makeText(this, "请您选择相应充值金额", Toast.LENGTH_SHORT).show();
			} else {
				// No order is created when WeChat is missing or too old; isJudgeHaveWxClient shows
				// its own toast in that case.
				if (isJudgeHaveWxClient())
					RechargeOrderUtils.createOrder(getApplicationContext(), mRechargeService, pKRechargeInfo(mMoneyAdapter.getSelectMoney(mSelectPosition)),
							mDialogView, mHandler);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Returns true while the progress view is visible so touches on it are consumed; once it is
	 * GONE they are left unhandled.
	 */
	private class onTouchListener implements android.view.View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mDialogView.getVisibility() == View.VISIBLE) {
				return true;
			}
			return false;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		// Tapping the selected item clears the selection: with item 2 selected, tapping 2 sets all
		// three positions to -1, while tapping 3 moves them to 3. Because mTempPosition starts at
		// 0, a first tap on item 0 deselects it.
		if (mTempPosition == position) {
			position = -1;
			mTempPosition = position;
			mSelectPosition = position;
			mMoneyAdapter.setSelectPosition(position);
		} else {
			mTempPosition = position;
			mSelectPosition = position;
			mMoneyAdapter.setSelectPosition(position);
		}

		// Forces getView to repaint so the highlight follows the new position.
		mMoneyAdapter.notifyDataSetChanged();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The progress view is hidden for every reply before its content is examined.
			if (mDialogView != null)
				mDialogView.setVisibility(View.GONE);

			// msg.obj must hold an ErrorMessageEntity; if it were null, the toString call on the
			// next line would throw.
			final ErrorMessageEntity entity = (ErrorMessageEntity) msg.obj;
			DebugLog.e("PayDebug", "微信支付获取订单返回信息为：" + entity.toString());
			DebugLog.e("PayDebug", "微信支付获取订单msg.what为：" + msg.what);
			switch (msg.what) {
			case 0:
				// Cases 0, 2 and -1 only show the entity's message; other what values do nothing
				// beyond hiding the progress view.
				Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;

			case 1:
				// Only error code E0051 starts the WeChat payment; any other code under what 1
				// produces no feedback.
				if (entity.getErrorCode().equals("E0051")) {
					DebugLog.e("PayDebug", "TradeNumber : " + entity.getTradeNumber());
					WXPay(entity);
				}
				break;

			case 2:
				Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			case -1:
				Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * 微信支付
	 * 
	 * @param entity
	 *            订单信息实体
	 */
	private void WXPay(ErrorMessageEntity entity) {
		// The trade number is stored before the request is sent; prepayId, nonce, timestamp and
		// sign come from the order reply, while appId, partnerId and packageValue are fixed.
		mWxTradeNum = entity.getTradeNumber();
		mWxPayReq.appId = "YOUR_WX_APP_ID";
		mWxPayReq.partnerId = "YOUR_WX_PARTNER_ID";
		mWxPayReq.prepayId = entity.getPrepayid();
		mWxPayReq.packageValue = "Sign=WXPay";
		mWxPayReq.nonceStr = entity.getNoncestr();
		mWxPayReq.timeStamp = entity.getTimestamp();
		mWxPayReq.sign = entity.getSign();
		mIWXAPI.registerApp("YOUR_WX_APP_ID");
		mIWXAPI.sendReq(mWxPayReq);
	}

	/**
	 * 判断手机是否有微信客户端 以及 是否支持微信SDK
	 * 
	 * @return 是否支持微信
	 */
	private boolean isJudgeHaveWxClient() {
		// Both must hold: WeChat installed and its version supporting the SDK's API; the result is
		// also cached in isHaveWxClient.
		isHaveWxClient = mIWXAPI.isWXAppInstalled() && mIWXAPI.isWXAppSupportAPI();
		if (!isHaveWxClient) {
			Toast.makeText(this, "您当前设备上未安装微信客户端，无法使用微信充值", Toast.LENGTH_LONG).show();
		}
		return isHaveWxClient;
	}

	private RechargeInfo pKRechargeInfo(Money mMoney) {
		RechargeInfo mRechargeInfo = new RechargeInfo();
		// WeChat recharge fills card, password and phone with empty strings; the amount is the sum
		// as text in yuan, e.g. 100.0 becomes "100.0", and the product name is the option's
		// description.
		mRechargeInfo.setCardNumber("");
		mRechargeInfo.setCardPassword("");
		mRechargeInfo.setProductAmount(String.valueOf(mMoney.getSums())); // 单位为：元
		mRechargeInfo.setProductCode("编码");
		mRechargeInfo.setProductName(mMoney.getDescription()); // 收费事由
		mRechargeInfo.setMobilePhoneNumber("");
		mRechargeInfo.setRechargeMethod(CnkiRechargeMethod.微信);
		return mRechargeInfo;
	}

	private void regiRecr() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(CommonVariables.actFinishAction);
		// Paired with unregRecr in onDestroy, so the receiver only listens for
		// CommonVariables.actFinishAction while this activity exists.
		registerReceiver(mActFinishBroadCastReceiver, mFilter);
	}

	private void unregRecr() {
		unregisterReceiver(mActFinishBroadCastReceiver);
	}

	@Override
	protected void onDestroy() {
		unregRecr();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Uses the same finish and slide-out animation as the back view.
		finish();
		overridePendingTransition(0, R.anim.slide_out_to_right);
		super.onBackPressed();
	}
}
