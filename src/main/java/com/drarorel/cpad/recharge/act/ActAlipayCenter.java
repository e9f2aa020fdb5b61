/*
 * Runs one Alipay recharge from choosing an amount to the result screen. A grid cell tap sets
 * mSelectPosition. The confirm button turns that Money into a RechargeInfo and passes it, the
 * overlay view and mHandler to RechargeOrderUtils.createOrder. mHandler then asks the service for
 * the order state, and that answer arrives on handlerResult. handlerResult either opens
 * ActRechargeResult through toResult or hides the overlay and shows the service's message. The
 * finish-broadcast receiver is registered while the activity is built and unregistered in
 * onDestroy.
 */
package com.drarorel.cpad.recharge.act;

import android.content.Intent;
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

import java.util.ArrayList;

/**
 * Lets the user pick a fixed amount and pay with Alipay. The order is created by
 * RechargeOrderUtils; once created (E0051) its state is asked for at once, and E0056 (paid) or
 * E0057 (still in progress) opens the result screen, as on the card screens.
 */
public class ActAlipayCenter extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private GridView mGrideView;
	private LinearLayout mBackView;
	private Button mConfirmRechargeView;
	private LinearLayout mDialogView;

	private MoneySelectAdapter mMoneyAdapter;
	private ArrayList<Money> mMoneys;

	/** Last tapped cell; tapping it again clears the selection (-1). */
	private int mTempPosition = 0;
	/**
	 * Index into mMoneys used for the order, or -1 when the selection was cleared. It starts at 0
	 * to match the adapter's initial selection.
	 */
	private int mSelectPosition = 0;

	/**
	 * Set from the created order and passed on to the result screen.
	 */
	private String mTradeNum;
	/** Passed on unchanged to the result screen. May be null. */
	private String RechargeSourceFlag;

	private IRechargeService mRechargeService;
	private ActFinishBroadCastReceiver mActFinishBroadCastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_alipay_layout);
		init();
	}

	private void init() {
		// Data comes first because initView hands mMoneys to the adapter.
		initData();
		initView();
		regiRecr();
	}

	private void initData() {
		packageMoneyOptions();
		mRechargeService = CnkiTradeService.CreateService(this);
		mActFinishBroadCastReceiver = new ActFinishBroadCastReceiver(this);
		RechargeSourceFlag = getIntent().getStringExtra("RechargeSourceFlag");
	}

	private void initView() {
		mDialogView = (LinearLayout) findViewById(R.id.ali_progressdialog);
		mDialogView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Blocks the page while the order is being created.
				return mDialogView.getVisibility() == View.VISIBLE;
			}
		});
		mGrideView = (GridView) findViewById(R.id.grideview_recharge_fee);
		mBackView = (LinearLayout) findViewById(R.id.recharge_alipay_back);
		mConfirmRechargeView = (Button) findViewById(R.id.btn_alipay_client);

		mMoneyAdapter = new MoneySelectAdapter(this);
		mMoneyAdapter.setData(mMoneys);
		mMoneyAdapter.setSelectPosition(0);
		mGrideView.setAdapter(mMoneyAdapter);
		mGrideView.setOnItemClickListener(this);

		mConfirmRechargeView.setOnClickListener(this);
		mBackView.setOnClickListener(this);
	}

	/**
	 * Grid positions index this list in order, so position 2 is the 100 yuan option.
	 */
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
		case R.id.recharge_alipay_back:
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);
			break;
		case R.id.btn_alipay_client:
			// A null Money for the current position means no amount is chosen; only a hint is
			// shown and no order is created.
			if (mMoneyAdapter.getSelectMoney(mSelectPosition) == null) {
				Toast.makeText(this, "请您选择相应充值金额", Toast.LENGTH_SHORT).show();
			} else {
				// The order outcome comes back on mHandler, which also hides mDialogView when
				// creation fails.
				RechargeOrderUtils.createOrder(getApplicationContext(), mRechargeService,
						pKRechargeInfo(mMoneyAdapter.getSelectMoney(mSelectPosition)), mDialogView, mHandler);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: with cell 0 selected, a tap on cell 2 selects it. A second tap on 2 gives -1
		// and nothing is selected. A third tap selects 2 again, because mTempPosition is then -1.
		if (mTempPosition == position) {
			position = -1;
		}
		mTempPosition = position;
		mSelectPosition = position;
		mMoneyAdapter.setSelectPosition(position);
		// Redraws the cells so the new selection shows.
		mMoneyAdapter.notifyDataSetChanged();
	}

	/** Result of creating the order. */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final ErrorMessageEntity entity = (ErrorMessageEntity) msg.obj;
			DebugLog.e("PayDebug", "支付宝支付获取订单返回信息为：" + entity.toString() + ", msg.what = " + msg.what);
			// Both a success code and E0051 are needed. Any other outcome hides the overlay and
			// shows the entity's message.
			if (msg.what == 1 && "E0051".equals(entity.getErrorCode())) {
				// The overlay stays up while the order state is asked for.
				mTradeNum = entity.getTradeNumber();
				// The early return keeps the overlay up until handlerResult decides.
				mRechargeService.CnkiRechargeResult(mTradeNum, handlerResult);
				return;
			}
			mDialogView.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
		}
	};

	/** State of the order: E0056 paid, E0057 in progress; anything else only shows its message. */
	Handler handlerResult = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final ErrorMessageEntity entity = (ErrorMessageEntity) msg.obj;
			DebugLog.e("PayDebug", "查询支付宝充值结果返回的：" + entity.toString() + ", msg.what = " + msg.what);
			if (msg.what == 1 && "E0056".equals(entity.getErrorCode())) {
				toResult(0);
			} else if (msg.what == 1 && "E0057".equals(entity.getErrorCode())) {
				toResult(1);
			} else {
				mDialogView.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
			}
		}
	};

	/** flag 0: paid, 1: still in progress. */
	private void toResult(int flag) {
		// The overlay is hidden before leaving. This activity is not finished here, so it stays
		// beneath the result screen.
		mDialogView.setVisibility(View.GONE);
		Intent intentResult = new Intent(ActAlipayCenter.this, ActRechargeResult.class);
		intentResult.putExtra("RechargeFlag", flag);
		intentResult.putExtra("TradeNum", mTradeNum);
		intentResult.putExtra("RechargeSourceFlag", RechargeSourceFlag);
		startActivity(intentResult);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_still);
	}

	/** The amount is the yuan value as text ("100.0"); the product name is the cell text. */
	private RechargeInfo pKRechargeInfo(Money mMoney) {
		RechargeInfo mRechargeInfo = new RechargeInfo();
		// Card and phone fields are empty because this is not a card recharge.
		mRechargeInfo.setCardNumber("");
		mRechargeInfo.setCardPassword("");
		mRechargeInfo.setProductAmount(String.valueOf(mMoney.getSums()));
		mRechargeInfo.setProductCode("编码");
		mRechargeInfo.setProductName(mMoney.getDescription());
		mRechargeInfo.setMobilePhoneNumber("");
		mRechargeInfo.setRechargeMethod(CnkiRechargeMethod.支付宝);
		return mRechargeInfo;
	}

	private void regiRecr() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(CommonVariables.actFinishAction);
		// Must be matched by the unregisterReceiver call in onDestroy.
		registerReceiver(mActFinishBroadCastReceiver, mFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mActFinishBroadCastReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		// The slide-out animation is set right after finish, as the back button does.
		overridePendingTransition(0, R.anim.slide_out_to_right);
		super.onBackPressed();
	}
}
