/*
 * A two-step recharge screen for phone top-up cards. Step one lets the user pick an amount from a
 * grid. Step two takes the card number and password and checks each as a non-empty digit string
 * when its field loses focus. Confirm builds a RechargeInfo and passes it, with the progress
 * overlay and mHandler, to RechargeOrderUtils.createOrder. An E0051 reply makes mHandler store the
 * trade number and query the result, which handlerResult turns into a result screen or a toast.
 * The back view and back key share actionBack, and a finish-broadcast receiver lives from creation
 * to onDestroy.
 */
package com.drarorel.cpad.recharge.act;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import com.drarorel.cpad.recharge.adapter.MoneySelectAdapter;
import com.drarorel.cpad.recharge.entity.Money;
import com.drarorel.cpad.utils.RechargeOrderUtils;
import com.drarorel.cpad.utils.TextHelper;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActPhoneRechargeCenter extends BaseActivity implements OnClickListener,OnFocusChangeListener,OnItemClickListener{
	private LinearLayout mPhoneRechargeStepOneView,mPhoneRechargeStepTwoView;
	private View mDialogView;
	private EditText mRechargePhoneNumInputView,mRechargePhonePasInputView;
	private Button mRechargePhoneConfirmView,mRechargePhoneNextStepView;
	private GridView mRechargeGridView;
	private IRechargeService mRechargeService;
	private MoneySelectAdapter mMoneySelectAdapter;
	private ArrayList<Money> mMoneys;
	private TextView mRechargePhoneIntro2;
	private LinearLayout mBackView;
	private ActFinishBroadCastReceiver mActFinishBroadCastReceiver;
	/**
	 * Set by mHandler on an E0051 reply and forwarded to the result screen; null until the first
	 * order succeeds.
	 */
	private String mTradeNum;
	/**
	 * Read from the launching intent and passed on unchanged to the result screen; null when the
	 * extra is absent.
	 */
	private String RechargeSourceFlag;
	/**
	 * Last clicked grid index, so a second tap on the same item clears the selection; 0 matches
	 * the adapter's initial selection in initView.
	 */
	private int mTempPosition=0;
	/**
	 * Index of the chosen amount, or -1 after a deselect; showStepTwo checks the adapter's Money
	 * for this index against null before moving on.
	 */
	private int mSelectPosition=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatService.onEvent(this, "进入手机充值卡充值", "进入手机充值卡充值", 1);
		setContentView(R.layout.recharge_phone_layout);
		init();
	}
	/**
	 * initData must run first: initView hands mMoneys to the adapter, and regiRecr registers the
	 * receiver that initData creates.
	 */
	private void init() {
		initData();
		initView();
		regiRecr();
	}
	 private void initData() {
		 packageMoneyOptions();
		 mRechargeService=CnkiTradeService.CreateService(this);
		 mActFinishBroadCastReceiver=new ActFinishBroadCastReceiver(this);
		 RechargeSourceFlag= getIntent().getStringExtra("RechargeSourceFlag");
	 }

	/**
	 * Four fixed options; the entry at index 0 is the default selection.
	 */
	private void packageMoneyOptions() {
		mMoneys=new ArrayList<Money>();
		mMoneys.add(new Money(50,"50元"));
		mMoneys.add(new Money(100, "另赠20元知网券"));
		mMoneys.add(new Money(300, "另赠100元知网券"));
		mMoneys.add(new Money(500, "另赠200元知网券"));
	}

	private void initView() {
		mDialogView = findViewById(R.id.phone_progressdialog);
		// Lets the overlay swallow touches while a request is in progress.
		mDialogView.setOnTouchListener(new onTouchListener());
		
		mRechargePhoneIntro2=(TextView) findViewById(R.id.tv_recharge_phone_intro2);
		SpannableString msp = new SpannableString(TextHelper.BanjiaoToQuanjiao(getResources().getString(R.string.recharge_phone_intro2)));
		// All three spans use the same fixed character range, so the underline, colour and dial
		// link line up. The range counts characters in the converted full-width text, so editing
		// the string resource can shift it or overrun its length, and setSpan throws when it does.
		msp.setSpan(new UnderlineSpan(), 107, 119, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.c0197bc)), 107, 119, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new URLSpan("tel:01055501234"), 107, 119, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mRechargePhoneIntro2.setText(msp);
		// Without LinkMovementMethod the URLSpan would draw but not react to taps.
		mRechargePhoneIntro2.setMovementMethod(LinkMovementMethod.getInstance());
		mBackView=(LinearLayout) findViewById(R.id.recharge_phone_back);
		mBackView.setOnClickListener(this);
		mPhoneRechargeStepOneView=(LinearLayout) findViewById(R.id.ll_phone_recharge_step_one);
		mPhoneRechargeStepTwoView=(LinearLayout) findViewById(R.id.ll_phone_recharge_step_two);
		mRechargePhoneNumInputView=(EditText) findViewById(R.id.et_recharge_phone_num);
		mRechargePhonePasInputView=(EditText) findViewById(R.id.et_recharge_phone_pas);
		mRechargePhoneNumInputView.addTextChangedListener(new InputWatcher(mRechargePhoneNumInputView));
		mRechargePhonePasInputView.addTextChangedListener(new InputWatcher(mRechargePhonePasInputView));
		mRechargePhoneNumInputView.setOnFocusChangeListener(this);
		mRechargePhonePasInputView.setOnFocusChangeListener(this);
		mRechargePhoneConfirmView=(Button) findViewById(R.id.btn_recharge_phone_confirm);
		mRechargePhoneNextStepView=(Button) findViewById(R.id.btn_recharge_phone_nextstep);
		mRechargePhoneConfirmView.setOnClickListener(this);
		mRechargePhoneNextStepView.setOnClickListener(this);
		mRechargeGridView=(GridView) findViewById(R.id.lv_mobile_recharge_card);
		mMoneySelectAdapter = new MoneySelectAdapter(this);
		mMoneySelectAdapter.setData(mMoneys);
		mMoneySelectAdapter.setSelectPosition(0);
		mRechargeGridView.setAdapter(mMoneySelectAdapter);
		mRechargeGridView.setOnItemClickListener(this);
	} 
	 /**
	  * Set by focus-loss validation and cleared on entering step two; confirm submits only when
	  * both are true.
	  */
	 private boolean mNumFlag;
	 private boolean mPasswordFlag;
	private void checkInputCardNum() {
		String num=mRechargePhoneNumInputView.getText().toString();
		// The pattern also accepts the empty string, so the length test rejects it: "123" passes,
		// while "12a" and "" fail and show the notice.
		Pattern pattern=Pattern.compile("^[0-9]*$");
		Matcher mc=pattern.matcher(num);
		if (mc.matches()&&num.length()>0) {
			mNumFlag=true;
		} else {
			mNumFlag=false;
			showNumError();
		}
	}
	private void checkInputPassword() {
		String password=mRechargePhonePasInputView.getText().toString();
		Pattern pattern=Pattern.compile("^[0-9]*$");
		Matcher mc=pattern.matcher(password);
		if (mc.matches()&&password.length()>0) {
			mPasswordFlag=true;
		} else {
			mPasswordFlag=false;
			showPasswordError();
		}
	}
	private void showNumError() {
		Toast.makeText(this, R.string.recharge_phone_num_notice, Toast.LENGTH_SHORT).show();
	}
	private void showPasswordError() {
		Toast.makeText(this, R.string.recharge_phone_password_notice, Toast.LENGTH_SHORT).show();
	}
	private void showStepOne() {
		mPhoneRechargeStepOneView.setVisibility(View.VISIBLE);
		mPhoneRechargeStepTwoView.setVisibility(View.GONE);
	}
	private void showStepTwo() {
		// Refuses to advance when the selection was cleared by tapping the selected item a second
		// time.
		if (mMoneySelectAdapter.getSelectMoney(mSelectPosition)==null) {
			Toast.makeText(this, "请您选择相应充值金额", Toast.LENGTH_SHORT).show();
		}else {
			mPhoneRechargeStepOneView.setVisibility(View.GONE);
			mPhoneRechargeStepTwoView.setVisibility(View.VISIBLE);
			// Clearing the text does not trigger focus validation, so the flags are reset by hand
			// and each visit needs fresh input.
			mRechargePhoneNumInputView.setText("");
			mRechargePhonePasInputView.setText("");
			mNumFlag=false;
			mPasswordFlag=false;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_phone_back:
			actionBack();
			hideSoftInput(v);
			break;
		case R.id.btn_recharge_phone_nextstep:
			showStepTwo();
			break;
		case R.id.btn_recharge_phone_confirm:
			// Moving focus to the container takes it from the active field, which runs
			// onFocusChange validation for that field so its flag reflects the current text before
			// the check below.
			mPhoneRechargeStepTwoView.setFocusable(true);
			mPhoneRechargeStepTwoView.setFocusableInTouchMode(true);
			mPhoneRechargeStepTwoView.requestFocus();
			if (mNumFlag&&mPasswordFlag) {
				hideSoftInput(v);
				postRechargeInfo();
			} else {
				// Both notices can show when both fields are invalid.
				if (!mNumFlag) {
					showNumError();
				}
				if (!mPasswordFlag) {
					showPasswordError();
				}
			}
			break;
		default:
			break;
		}
	}
	 private void postRechargeInfo() {
		RechargeInfo mRechargeInfo = new RechargeInfo();
	    mRechargeInfo.setCardNumber(mRechargePhoneNumInputView.getText().toString());
		mRechargeInfo.setCardPassword(mRechargePhonePasInputView.getText().toString());
		mRechargeInfo.setRechargeMethod(CnkiRechargeMethod.手机充值卡);
		// The amount goes out as the decimal string of the selected option's getSums().
		mRechargeInfo.setProductAmount(String.valueOf(mMoneySelectAdapter.getSelectMoney(mSelectPosition).getSums()));
		// Replies to this request arrive in mHandler, and the overlay is passed along with it.
		RechargeOrderUtils.createOrder(getApplicationContext(), mRechargeService, mRechargeInfo, mDialogView, mHandler);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Toggle selection: starting at 0, tapping 0 sets -1 (nothing selected); tapping 0 again
		// then selects it, because -1 differs from 0; tapping 2 selects 2.
		if (mTempPosition==position) {
			DebugLog.e("ZHANGSAN", "您当前点击的位置和之前的位置是一样的，需要把这个位置不选中了！"+position);
			mMoneySelectAdapter.setSelectPosition(-1);
			mTempPosition=-1;
			mSelectPosition=-1;
		} else{
			DebugLog.e("ZHANGSAN", "您当前点击的位置和之前的位置不一样，选择新的选择位置,然后把记录位置指向当下位置！"+position);
			mTempPosition=position;
			mSelectPosition=position;
			mMoneySelectAdapter.setSelectPosition(position);
		}
		// Redraws the grid so the highlight follows the new index.
		mMoneySelectAdapter.notifyDataSetChanged();
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_recharge_phone_num:
			// Validation runs only when the field loses focus, not while typing.
			if (!mRechargePhoneNumInputView.hasFocus()) {
				checkInputCardNum();
			}
			break;
		case R.id.et_recharge_phone_pas:
			if (!mRechargePhonePasInputView.hasFocus()) {
				checkInputPassword();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Before each edit, makes the step-two container unfocusable and the edited field focusable
	 * again, undoing the focus grab made by the confirm button so typing continues in the field.
	 */
	private class InputWatcher implements TextWatcher {
		private EditText editText;
		public InputWatcher(EditText editText) {
			this.editText = editText;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			mPhoneRechargeStepTwoView.setFocusable(false);
			mPhoneRechargeStepTwoView.setFocusableInTouchMode(false);
			editText.setFocusableInTouchMode(true);
			editText.setFocusable(true);
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			if (mRechargePhoneNumInputView==editText) {
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	/**
	 * Returns true while the overlay is visible, consuming the touch so views beneath ignore it;
	 * otherwise false passes it on.
	 */
	private class onTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mDialogView.getVisibility() == View.VISIBLE ? true : false;
		}
	}
	/**
	 * Receives the result query started from mHandler. With what 1, E0056 opens the result screen
	 * with flag 0 and E0057 with flag 1; any other code, and what 0, hides the overlay and toasts
	 * the message.
	 */
	Handler handlerResult = new Handler() {
		public void handleMessage(Message msg) {
			ErrorMessageEntity message=(ErrorMessageEntity) msg.obj;
			switch (msg.what) {
			case 1:
				if (message.getErrorCode().equals("E0056")) {
					toResult(0);
				} else if (message.getErrorCode().equals("E0057")) {
					toResult(1);
				} else if (message.getErrorCode().equals("E0058")) {
					mDialogView.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), message.getErrorMessage(),Toast.LENGTH_LONG).show();
				} else {
					mDialogView.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), message.getErrorMessage(),Toast.LENGTH_LONG).show();
				}
				break;
			case 0:
				mDialogView.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), message.getErrorMessage(),Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Hides the overlay and opens the result screen; this activity stays in the back stack.
	 */
	private void toResult(int mRechargeFlag){
		mDialogView.setVisibility(View.GONE);
		Intent intentResult=new Intent(this,ActRechargeResult.class);
		intentResult.putExtra("RechargeFlag", mRechargeFlag);
		intentResult.putExtra("TradeNum", mTradeNum);
		intentResult.putExtra("RechargeSourceFlag", RechargeSourceFlag);
		startActivity(intentResult);
	};
	/**
	 * Receives createOrder replies. Only what 1 with E0051 chains to the result query and keeps
	 * the overlay showing; every other reply hides it and toasts the message.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			ErrorMessageEntity message=(ErrorMessageEntity) msg.obj;
			// Dereferences msg.obj for every message, so each reply must carry a non-null
			// ErrorMessageEntity.
			Log.e("ZHANGSAN", "ErrorMessageEntity [msg.what = " + msg.what + ", ErrorCode="+ message.getErrorCode() + ", ErrorMessage="+ message.getErrorMessage() + ", TradeNumber="+ message.getTradeNumber());
			switch (msg.what) {
			case 1:
				if (message.getErrorCode().equals("E0051")) {
					mTradeNum=message.getTradeNumber();
					// The stored trade number is reused by toResult, so it must be set before this
					// query.
					mRechargeService.CnkiRechargeResult(mTradeNum, handlerResult);
				} else {
					mDialogView.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), message.getErrorMessage(),Toast.LENGTH_LONG).show();
				}
				break;
			case 0:
				mDialogView.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), message.getErrorMessage(),Toast.LENGTH_LONG).show();
				break;
			case 2:
				mDialogView.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), message.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			case -1:
				mDialogView.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), message.getErrorMessage(), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean back = false;
	        // Handles only the first, non-repeated back press; held-key repeats and all other keys
	        // go to the base class.
	        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN&& event.getRepeatCount() == 0) {
	        	actionBack();
	            back = true;
	        } else {
	            back = super.onKeyDown(keyCode, event);
	        }
	        return back;
	    }
		/**
		 * From step two it hides any visible overlay and returns to step one, even while a request
		 * is pending; from step one it closes the screen with a slide-out animation.
		 */
		private void actionBack() {
			if (mPhoneRechargeStepTwoView.getVisibility()==View.VISIBLE) {
				if (mDialogView.getVisibility()==View.VISIBLE) {
					mDialogView.setVisibility(View.GONE);
				}
				showStepOne();
			} else if (mPhoneRechargeStepOneView.getVisibility()==View.VISIBLE) {
				finish();
				overridePendingTransition(0, R.anim.slide_out_to_right);
			}
		}
		/**
			 * 隐藏软键盘
			 */
			private void hideSoftInput(View v) {
				// Any failure, such as a missing input service or window token, is silently
				// ignored.
				try {
					InputMethodManager imm = (InputMethodManager) this
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				} catch (Exception e) {

				}
		}
		 /**
		  * Listens for CommonVariables.actFinishAction; onDestroy must unregister it, or the
		  * receiver leaks with the activity.
		  */
		 private void regiRecr() {
				IntentFilter filter = new IntentFilter();
				filter.addAction(CommonVariables.actFinishAction);
				registerReceiver(mActFinishBroadCastReceiver, filter);
			}
		 @Override
			protected void onDestroy() {
				// Unregisters before super.onDestroy, pairing with regiRecr called from onCreate.
				unregisterReceiver(mActFinishBroadCastReceiver);
				super.onDestroy();
			}
}
