/*
 * Second step of the text-message recharge: it reads the phone number, trade number, fee and
 * source flag passed by ActMobileMsgCenter, shows instructions, and lets the user either query the
 * result or place the order again. A result query calls CnkiRechargeResult on a background
 * AsyncTask and answers through handlerResult, which opens ActRechargeResult for codes E0056 and
 * E0057. Re-ordering goes through RechargeOrderUtils.createOrder with mHandler, which replaces
 * mTradeNum when a new trade comes back, so later queries use the newest trade. A progress overlay
 * is shown during both requests and swallows touches while visible.
 */
package com.drarorel.cpad.recharge.act;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.cnkipayservice.CnkiRechargeMethod;
import com.drarorel.cnkipayservice.CnkiTradeService;
import com.drarorel.cnkipayservice.ErrorMessageEntity;
import com.drarorel.cnkipayservice.IRechargeService;
import com.drarorel.cnkipayservice.RechargeInfo;
import com.drarorel.cpad.R;
import com.drarorel.cpad.act.BaseActivity;
import com.drarorel.cpad.broadcast.ActFinishBroadCastReceiver;
import com.drarorel.cpad.utils.RechargeOrderUtils;
import com.drarorel.cpad.utils.TextHelper;
import com.drarorel.cpad.variable.CommonVariables;

public class ActMobileMsgStepTwo extends BaseActivity implements
		View.OnClickListener {
	/** 返回*/
	private LinearLayout mBackView;
	/**
	 * Filled from intent extras in initData; mTotalFee is the string form of the first screen's
	 * double, such as "10.0", and is sent unchanged when re-ordering.
	 */
	private String mPhoneNum;
	private String mTotalFee;
	/**
	 * Starts as the intent's trade number and is overwritten by mHandler after a re-order returns
	 * E0051, so result queries and toResult use the latest one.
	 */
	private String mTradeNum;
	/** 联系电话说明*/
	private TextView mIntroTextView;
	/** 参考信息*/
	private TextView mMobilePrompt;
	private IRechargeService mRechargeService;
	/** 查看结果*/
	private Button mGetResultView;
	/** 重新下单*/
	private TextView mRepostOrderView;
	/** 进度条*/
	private View mProgressDialog;
	private ActFinishBroadCastReceiver mActFinishBroadCastReceiver;
	/**充值入口标识，用来区分 图书自助机和移动客户端充值*/
	private String RechargeSourceFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_mobilemsg_step_two);
		// init must follow setContentView because initView looks up views in this layout.
		init();
	}

	/** 初始化*/
	private void init() {
		// initData runs first so mActFinishBroadCastReceiver exists before regiRecr registers it.
		initData();
		initView();
		regiRecr();
	}

	private void initView() {
		mIntroTextView = (TextView) findViewById(R.id.mobile_step_two_intro);
		SpannableString msp = new SpannableString(
				TextHelper.BanjiaoToQuanjiao(getResources().getString(
						R.string.recharge_mobile_steptwo_intro)));
		// Underline and a tel: link cover characters 26 to 38 of the converted text; these offsets
		// are fixed, so they depend on the resource string's content, and LinkMovementMethod below
		// makes the range clickable.
		msp.setSpan(new UnderlineSpan(), 26, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new URLSpan("tel:4000000000"), 26, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mIntroTextView.setText(msp);
		mIntroTextView.setMovementMethod(LinkMovementMethod.getInstance()); 
		
		mMobilePrompt = (TextView) findViewById(R.id.activity_mobile_msg_prompt);
		// The account's user name is inserted into the prompt, and the whole text goes through
		// TextHelper.BanjiaoToQuanjiao before display.
		String introInfo = "尊敬的”"
				+ RechargeOrderUtils.getAccountInfo(this).getUserName()
				+ "“用户:\n"
				+ "您稍后将收到由中国移动下发的”10658008...“短信，请按照短信提示进行回复。";
		mMobilePrompt.setText(TextHelper.BanjiaoToQuanjiao(introInfo));

		mBackView = (LinearLayout) findViewById(R.id.recharge_mobilemsg_step_two_back);
		mGetResultView = (Button) findViewById(R.id.activity_recharge_get_result);
		mRepostOrderView = (TextView) findViewById(R.id.recharge_repost_order);
		mProgressDialog = findViewById(R.id.mobile_steptwo_progressdialog);
		// The overlay gets the touch listener so taps behind it are blocked while a request is
		// running.
		mProgressDialog.setOnTouchListener(new onTouchListener());
		mBackView.setOnClickListener(this);
		mGetResultView.setOnClickListener(this);
		mRepostOrderView.setOnClickListener(this);
	}

	/** 初始化数据*/
	private void initData() {
		RechargeSourceFlag = getIntent().getStringExtra("RechargeSourceFlag");
		mTotalFee = getIntent().getStringExtra("TotalFee");
		mPhoneNum = getIntent().getStringExtra("PhoneNum");
		mTradeNum = getIntent().getStringExtra("TradeNum");
		mRechargeService = CnkiTradeService.CreateService(this);
		mActFinishBroadCastReceiver = new ActFinishBroadCastReceiver(this);
	}

	/**
	 * Runs the service call off the UI thread; the service reports to handlerResult, which handles
	 * messages on the main thread because it was created there.
	 */
	class GetRechargeResultTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			mRechargeService.CnkiRechargeResult(mTradeNum, handlerResult);
			return null;
		}

	}

	/** 查看充值结果*/
	private void getRechargeResult() {
		// The overlay is shown before the task starts; handlerResult hides it, either directly or
		// through toResult.
		mProgressDialog.setVisibility(View.VISIBLE);
		new GetRechargeResultTask().execute();
	}

	/**
	 * 重新下单
	 */
	private void rePostTrade() {
		RechargeInfo mRechargeInfo = new RechargeInfo();
		mRechargeInfo.setMobilePhoneNumber(mPhoneNum);
		mRechargeInfo.setRechargeMethod(CnkiRechargeMethod.移动短信);
		// Reuses the stored phone number and fee, so the new order has the same amount as the
		// first one.
		mRechargeInfo.setProductAmount(mTotalFee);
		RechargeOrderUtils
				.createOrder(getApplicationContext(), 
						mRechargeService,
						mRechargeInfo, 
						mProgressDialog, 
						mHandler);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hides the overlay for every message before looking at the result.
			if (mProgressDialog != null) {
				mProgressDialog.setVisibility(View.GONE);
			}
			ErrorMessageEntity entity = (ErrorMessageEntity) msg.obj;
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			case 1:
				Log.i("info", "=====重新提交结果===="+ entity.getErrorCode() + "==="+ entity.getErrorMessage()+"==" + entity.getTradeNumber());
				// A new trade number replaces mTradeNum only on E0051; other codes just show the
				// entity's message.
				if (entity.getErrorCode().equals("E0051")) {
					mTradeNum = entity.getTradeNumber();
				} else {
					Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				}
				break;
			case -1:
				Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Handles the what values 0 and 1; for 1, E0056 leads to result flag 0, E0057 to flag 1, and
	 * any other code hides the overlay and shows the entity's message.
	 */
	Handler handlerResult = new Handler() {
		public void handleMessage(android.os.Message msg) {
			ErrorMessageEntity mEntityResult = (ErrorMessageEntity) msg.obj;
			Log.e("RechargeDebug", "查看充值结果以后返回来的数据为：" + mEntityResult.toString());
			Log.e("RechargeDebug", "msg.what为：" + msg.what);
			switch (msg.what) {
			case 0:
				mProgressDialog.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(),mEntityResult.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			case 1:
				if (mEntityResult.getErrorCode().equals("E0056")) {
					toResult(0);
				} else if (mEntityResult.getErrorCode().equals("E0057")) {
					toResult(1);
				} else if (mEntityResult.getErrorCode().equals("E0058")) {
					mProgressDialog.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(),
							mEntityResult.getErrorMessage(), Toast.LENGTH_LONG)
							.show();
				} else {
					mProgressDialog.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(),
							mEntityResult.getErrorMessage(), Toast.LENGTH_LONG)
							.show();
				}
				break;
			}

		};
	};

	/** 提交给充值结果页*/
	private void toResult(int flag) {
		// Passes the flag, the current trade number and the source flag to ActRechargeResult.
		mProgressDialog.setVisibility(View.GONE);
		Intent intentResult = new Intent(this, ActRechargeResult.class);
		intentResult.putExtra("RechargeFlag", flag);
		intentResult.putExtra("TradeNum", mTradeNum);
		intentResult.putExtra("RechargeSourceFlag", RechargeSourceFlag);
		startActivity(intentResult);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_still);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_mobilemsg_step_two_back:
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);
			break;
		case R.id.activity_recharge_get_result:
			getRechargeResult();
			break;
		case R.id.recharge_repost_order:
			// The overlay is shown here before rePostTrade; mHandler hides it when the reply
			// arrives.
			mProgressDialog.setVisibility(View.VISIBLE);
			rePostTrade();
			break;
		default:
			break;
		}
	}
	
	/** 注册广播*/
	private void regiRecr() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonVariables.actFinishAction);
		registerReceiver(mActFinishBroadCastReceiver, filter);
	}
	
	/** 注销广播*/
	private void unregRecr() {
		unregisterReceiver(mActFinishBroadCastReceiver);
	}

	@Override
	public void onBackPressed() {
		// Finishes with the slide-out animation before the default back handling runs.
		finish();
		overridePendingTransition(0, R.anim.slide_out_to_right);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Matches the registration made in init.
		unregRecr();
		super.onDestroy();
	}

	/**
	 * 用来拦截“查看充值结果”点之后，dialog出来后，不能点击事件
	 */
	private class onTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the touch so it does not reach views under the overlay; once
			// the overlay is hidden, touches pass through.
			if (mProgressDialog.getVisibility() == View.VISIBLE) {
				return true;
			} else
				return false;
		}

	}
}
