/*
 * Reports the outcome of a payment and shows the account's balances. init reads the source flag,
 * trade number and recharge flag from the intent, binds views, registers a receiver for
 * actFinishAction, then fetches balances for the stored UID. A RechargeFlag of 0 shows the success
 * panel and 1 the still-recharging panel. Tapping the recharging panel queries the trade on a
 * background thread, and the reply returns through handlerResult, which can switch to success and
 * refetch balances. A failed balance request shows a panel that retries on tap.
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
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.cnkipayservice.CnkiTradeService;
import com.drarorel.cnkipayservice.ErrorMessageEntity;
import com.drarorel.cnkipayservice.IRechargeService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.act.BaseActivity;
import com.drarorel.cpad.broadcast.ActFinishBroadCastReceiver;
import com.drarorel.cpad.utils.TextHelper;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ActRechargeResult extends BaseActivity implements View.OnClickListener {

	private LinearLayout mBackView;

	private String mRechargeSourceFlag;
	private String mTradeNum;
	/**
	 * Set to -1 when the extra is absent. Only 0 and 1 change the panels in initView; any other
	 * value leaves both as the layout sets them.
	 */
	private int mRechargeFlag;
	/**
	 * Created once in initData and used from GetRechargeStatusTask's background thread.
	 */
	private IRechargeService mRechargeService;

	private TextView mResultIntroView;

	private LinearLayout mResultLoadView;
	private LinearLayout mLoadFailView;
	private LinearLayout mResultRechargingView;
	private LinearLayout mRechargeResultSuccessView;

	private TextView mRechargeUsername;
	private TextView mAccountBalances;
	private TextView mCouponBalances;

	private Button mBackToMycnki;
	private Button mBackToArticl;

	private ActFinishBroadCastReceiver mActfinishBroadCastRece;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_result_layout);
		init();
	}

	private void init() {
		initData();
		initView();
		regiRecr();
		getAccoutInfo();
	}

	private void initData() {
		mRechargeSourceFlag = getIntent().getStringExtra("RechargeSourceFlag");
		mTradeNum = getIntent().getStringExtra("TradeNum");
		mRechargeFlag = getIntent().getIntExtra("RechargeFlag", -1);

		mRechargeService = CnkiTradeService.CreateService(this);

		mActfinishBroadCastRece = new ActFinishBroadCastReceiver(this);
	}

	private void initView() {
		mResultIntroView = (TextView) findViewById(R.id.tv_result_intro);
		SpannableString msp = new SpannableString(
				TextHelper.BanjiaoToQuanjiao(getResources().getString(
						R.string.recharge_result_intro)));
		// Both spans cover character 35 to the end of the converted string, so the string must be
		// at least 35 characters long or setSpan throws. LinkMovementMethod below makes the
		// URLSpan tappable so it opens a tel: link.
		msp.setSpan(new UnderlineSpan(), 35, msp.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new URLSpan("tel:4001234567"), 35, msp.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mResultIntroView.setText(msp);
		mResultIntroView.setMovementMethod(LinkMovementMethod.getInstance());

		mResultLoadView = (LinearLayout) findViewById(R.id.layout_result_loading);
		mLoadFailView = (LinearLayout) findViewById(R.id.layout_result_loading_faliure);
		mResultRechargingView = (LinearLayout) findViewById(R.id.ll_result_recharging);
		mRechargeResultSuccessView = (LinearLayout) findViewById(R.id.ll_result_recharge_success);
		mRechargeUsername = (TextView) findViewById(R.id.tv_recharge_result_uname);
		mAccountBalances = (TextView) findViewById(R.id.tv_recharge_result_account_balances);
		mCouponBalances = (TextView) findViewById(R.id.tv_recharge_result_coupon_balances);
		mBackToMycnki = (Button) findViewById(R.id.btn_recharge_back_to_mycnki);

		mBackToArticl = (Button) findViewById(R.id.btn_recharge_back_to_article);

		// UCENTER hides the back-to-article button. Any other value, null included, hides the
		// back-to-mycnki button instead, and ARTICLE also relabels the remaining button, so one of
		// the two buttons is always hidden.
		if (mRechargeSourceFlag != null
				&& mRechargeSourceFlag
						.equals(CommonVariables.RECHARGE_SOURCE_FLAG_UCENTER)) {
			mBackToArticl.setVisibility(View.GONE);
		} else {
			if (CommonVariables.RECHARGE_SOURCE_FLAG_ARTICLE
					.equals(mRechargeSourceFlag)) {
				mBackToArticl.setText("返回");
			}
			mBackToMycnki.setVisibility(View.GONE);
		}

		mBackView = (LinearLayout) findViewById(R.id.recharge_result_back);

		if (mRechargeFlag == 0) {
			mRechargeResultSuccessView.setVisibility(View.VISIBLE);
			mResultRechargingView.setVisibility(View.GONE);
		} else if (mRechargeFlag == 1) {
			mRechargeResultSuccessView.setVisibility(View.GONE);
			mResultRechargingView.setVisibility(View.VISIBLE);
		}

		mBackView.setOnClickListener(this);
		mBackToMycnki.setOnClickListener(this);
		mBackToArticl.setOnClickListener(this);

		mResultRechargingView.setOnClickListener(this);
		mLoadFailView.setOnClickListener(this);
	}

	private void getAccoutInfo() {
		RequestParams params = new RequestParams();
		// Results fill the three text views; on failure the clickable failure panel replaces the
		// loading panel.
		params.put("uid", AccountUtil.getLoginUID(this));
		CnkiRestClient.get(CommonWebService.CheckBalances, params, this,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Both panels are hidden before parsing, so a reply with a non-E0001 code
						// or bad JSON leaves the previous texts in place with nothing signalling
						// the problem.
						mResultLoadView.setVisibility(View.GONE);
						mLoadFailView.setVisibility(View.GONE);
						checkUserAccountResult(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						mResultLoadView.setVisibility(View.GONE);
						mLoadFailView.setVisibility(View.VISIBLE);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						mResultLoadView.setVisibility(View.GONE);
						mLoadFailView.setVisibility(View.VISIBLE);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

				});
	}

	private void getRechargeStatus() {
		new GetRechargeStatusTask().execute();
	}

	/**
	 * CnkiRechargeResult runs off the main thread; its outcome comes back through handlerResult,
	 * not through this task's return value.
	 */
	class GetRechargeStatusTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			mRechargeService
					.CnkiRechargeResult(mTradeNum, handlerResult);
			return null;
		}

	}

	// 查询交易结果返回
	Handler handlerResult = new Handler() {
		// The Handler uses the no-argument constructor while the activity is being constructed,
		// which binds it to the main looper so handleMessage may update views. A what of 0 only
		// toasts and leaves the loading panel visible. For example, E0056 shows the success panel,
		// hides the recharging one and refetches balances, whose callbacks later hide the loading
		// panel. E0057 hides loading without a message, and E0058 and every other code hide
		// loading and toast the message.
		@Override
		public void handleMessage(Message msg) {
			// msg.what
			// 0失败
			// 1成功
			// msg.obj
			ErrorMessageEntity entity = (ErrorMessageEntity) msg.obj;
			switch (msg.what) {
			case 0:
				Toast.makeText(getApplicationContext(),
						entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			case 1:
				if (entity.getErrorCode().equals("E0056")) {
					mRechargeResultSuccessView.setVisibility(View.VISIBLE);
					mResultRechargingView.setVisibility(View.GONE);
					getAccoutInfo();

				} else if (entity.getErrorCode().equals("E0057")) {
					mResultLoadView.setVisibility(View.GONE);

				} else if (entity.getErrorCode().equals("E0058")) {
					mResultLoadView.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(),
							entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				} else {
					mResultLoadView.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(),
							entity.getErrorMessage(), Toast.LENGTH_LONG).show();
				}

				break;
			default:
				break;
			}
		}
	};

	protected void checkUserAccountResult(JSONObject response) {
		try {
			String errorCode = response.getString("ErrorCode");
			if ("E0001".equalsIgnoreCase(errorCode)) {
				// Balances are read from the nested Content object only when ErrorCode equals
				// E0001 ignoring case. A JSONException from a missing key is printed and can leave
				// the views partly filled, for example UserName set but Balance unchanged.
				JSONObject object = (JSONObject) response.get("Content");
				mRechargeUsername.setText(object.getString("UserName"));
				mAccountBalances.setText(object.getString("Balance"));
				mCouponBalances.setText(object.getString("Coupon"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * toMyCnki and toMyProductList send the same broadcast, and this activity's own receiver is
	 * registered for that action too.
	 */
	private void toMyCnki() {
		Intent intent = new Intent();
		intent.setAction(CommonVariables.actFinishAction);
		sendBroadcast(intent);
	}

	private void toMyProductList() {
		Intent intent = new Intent();
		intent.setAction(CommonVariables.actFinishAction);
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_result_back:
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);
			break;
		// Retry: the loading panel returns and the balance request is sent again.
		case R.id.layout_result_loading_faliure:
			mResultLoadView.setVisibility(View.VISIBLE);
			mLoadFailView.setVisibility(View.GONE);
			getAccoutInfo();
			break;
		// Queries the trade by mTradeNum; mLoadFailView is hidden so only the loading panel shows
		// during the query.
		case R.id.ll_result_recharging:
			mResultLoadView.setVisibility(View.VISIBLE);
			mLoadFailView.setVisibility(View.GONE);
			getRechargeStatus();
			break;
		case R.id.btn_recharge_back_to_mycnki:
			toMyCnki();
			break;
		case R.id.btn_recharge_back_to_article:
			toMyProductList();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.slide_out_to_right);
		super.onBackPressed();
	}

	private void regiRecr() {
		IntentFilter intent = new IntentFilter();
		intent.addAction(CommonVariables.actFinishAction);
		registerReceiver(mActfinishBroadCastRece, intent);
	}

	private void unregActFinRecr() {
		unregisterReceiver(mActfinishBroadCastRece);
	}

	@Override
	protected void onDestroy() {
		// Balances the receiver registration made in init.
		unregActFinRecr();
		super.onDestroy();
	}
}
