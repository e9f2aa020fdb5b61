/*
 * Shows the payment or recharge prompt for a download, driven entirely by broadcasts. onCreate
 * registers an inner receiver for action "send" and onDestroy unregisters it. Each broadcast
 * carries an ErrorCode extra; the receiver closes the screen, or fills the texts from a
 * PayMentInfo parcelable and switches panels. It also stores the code in currentErrorCode and, for
 * the pay case, the fileName. The confirm button then acts on that stored code, so a matching
 * broadcast must arrive before the button does anything.
 */
package com.drarorel.cpad.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.PayMentInfo;
import com.drarorel.cpad.utils.AuthorLoginUtil;

public class DownLoadingActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Created and registered in regiRecr during onCreate; onDestroy unregisters this same
	 * instance, so it must not be replaced in between.
	 */
	private DownErrorMsgReceiver downErrorMsgReceiver;
	
	private Button btn_journal_summary_cancle,btn_journal_summary_recharge;
	private LinearLayout ll_journal_summary_paying,ll_journal_summary_warning,ll_journal_summary_insufficient_balance;
	
	private TextView tv_journal_summary_title,tv_journal_summary_payinfo,tv_journal_summary_actinfo,tv_journal_summary_accountinfo;
	/**
	 * Both are null until the receiver handles E0007 or E0008, and while null neither branch of
	 * the recharge click matches. fileName is written only by E0007 and keeps its old value
	 * through an E0008.
	 */
	private String fileName,currentErrorCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_normal_down_loading);
		init();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing the registration done in onCreate.
		unregisterReceiver(downErrorMsgReceiver);
		super.onDestroy();
	}
	
	private void init(){
		regiRecr();
		initView();
	}
	
	private void regiRecr(){
		downErrorMsgReceiver = new DownErrorMsgReceiver();
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("send");
	    // On API 33 (TIRAMISU) and later, RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out;
	    // older versions register without the flag.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	        registerReceiver(downErrorMsgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	    } else {
	        registerReceiver(downErrorMsgReceiver, intentFilter);
	    }
	}
	
	private void initView(){
		ll_journal_summary_paying = (LinearLayout)this.findViewById(R.id.ll_journal_summary_paying);
		ll_journal_summary_warning = (LinearLayout)this.findViewById(R.id.ll_journal_summary_warning);
		ll_journal_summary_insufficient_balance = (LinearLayout)this.findViewById(R.id.ll_journal_summary_insufficient_balance);
		
		tv_journal_summary_title = (TextView)this.findViewById(R.id.tv_journal_summary_title);
		tv_journal_summary_payinfo = (TextView)this.findViewById(R.id.tv_journal_summary_payinfo);
		tv_journal_summary_actinfo = (TextView)this.findViewById(R.id.tv_journal_summary_actinfo);
		tv_journal_summary_accountinfo = (TextView)this.findViewById(R.id.tv_journal_summary_accountinfo);
		
		btn_journal_summary_cancle = (Button)this.findViewById(R.id.btn_journal_summary_cancle);
		btn_journal_summary_recharge = (Button)this.findViewById(R.id.btn_journal_summary_recharge);
		
		btn_journal_summary_cancle.setOnClickListener(this);
		btn_journal_summary_recharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
			case R.id.btn_journal_summary_cancle:
				finish();
				break;
			case R.id.btn_journal_summary_recharge:
				// The two checks are independent, but currentErrorCode holds one value, so at most
				// one runs. The caller gets result code 1 with a "fileName" extra in
				// onActivityResult.
				if("E0007".equals(currentErrorCode)){
					//支付并下载
					Intent data = new Intent();
					data.putExtra("fileName", fileName);
					setResult(1, data);
					finish();
				}
				if("E0008".equals(currentErrorCode)){
					//充值
					AuthorLoginUtil.doRecharge(this);
					finish();
				}
				break;
		
			default:
				break;
		}
	
	}
	
	/**
	 * An inner class so it can write the activity's views and fields directly.
	 */
	class DownErrorMsgReceiver extends BroadcastReceiver {
		   @Override
		   public void onReceive(Context context, Intent intent) {
			   // 管理异常
				String ErrorCode =  intent.getStringExtra("ErrorCode");
				// Separate ifs: a code matching none of the three is ignored and leaves the screen
				// as it was.
				if("E0000".equals(ErrorCode)){
					finish();
				}
				if("E0007".equals(ErrorCode)){
					//需要支付
					currentErrorCode = "E0007";
					// A broadcast with E0007 or E0008 must carry a PaymentInfo extra; its getters
					// are called with no null check.
					PayMentInfo payMentInfo = intent.getParcelableExtra("PaymentInfo");
					fileName = payMentInfo.getFileName();
					tv_journal_summary_title.setText(payMentInfo.getArticlename());
					// Html.fromHtml renders the total inside a red font tag; the other lines are
					// plain text.
					tv_journal_summary_payinfo.setText(Html.fromHtml("应付金额：<font color = #dd0000>" + payMentInfo.getTotalPrice()  + "</font>元"));
					tv_journal_summary_actinfo.setText("（文章" + payMentInfo.getPageCount() + "页，" + payMentInfo.getPagePrice()  + "元/页）");
					tv_journal_summary_accountinfo.setText("账户余额：" + payMentInfo.getBalance()  + "元，券" + payMentInfo.getTicket() + "元");
					// INVISIBLE, not GONE, keeps the insufficient-balance row's space so the
					// layout does not shift between the two cases.
					ll_journal_summary_insufficient_balance.setVisibility(View.INVISIBLE);
					btn_journal_summary_recharge.setText("支付并下载");
					ll_journal_summary_warning.setVisibility(View.VISIBLE);
					ll_journal_summary_paying.setVisibility(View.GONE);
				}
				if("E0008".equals(ErrorCode)){
					//余额不足
					currentErrorCode = "E0008";
					PayMentInfo payMentInfo = intent.getParcelableExtra("PaymentInfo");
					tv_journal_summary_title.setText(payMentInfo.getArticlename());
					tv_journal_summary_payinfo.setText(Html.fromHtml("应付金额：<font color = #dd0000>" + payMentInfo.getTotalPrice()  + "</font>元"));
					tv_journal_summary_actinfo.setText("（文章" + payMentInfo.getPageCount() + "页，" + payMentInfo.getPagePrice()  + "元/页）");
					tv_journal_summary_accountinfo.setText("账户余额：" + payMentInfo.getBalance()  + "元，券" + payMentInfo.getTicket() + "元");
					// E0008 differs from E0007 only in showing this row, the button label and not
					// storing fileName.
					ll_journal_summary_insufficient_balance.setVisibility(View.VISIBLE);
					btn_journal_summary_recharge.setText("充值");
					ll_journal_summary_warning.setVisibility(View.VISIBLE);
					ll_journal_summary_paying.setVisibility(View.GONE);
				}
		   }
	   }
	
}
