/*
 * Runs the second step of the telecom SMS recharge. It greets the account's user by name, shows a
 * help text whose tail is a tel: link, opens an SMS app with a preset recipient and body, and lets
 * the user query the order's result. The phone number, trade number and source flag come from the
 * extras set by ActTelecomMsgCenter. The trade number goes to CnkiRechargeResult, and
 * handlerResult reads the reply: codes E0056 and E0057 open ActRechargeResult with flag 0 or 1,
 * and other replies hide the loading overlay and show the message. While the overlay is visible,
 * its touch listener consumes touches.
 */
package com.drarorel.cpad.recharge.act;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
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
import com.drarorel.cpad.utils.RechargeOrderUtils;
import com.drarorel.cpad.utils.TextHelper;
import com.drarorel.cpad.variable.CommonVariables;

/**
 * 电信短信充值-发送充值短信并查看充值结果
 */
public class ActTelecomMsgStepTwo extends BaseActivity implements View.OnClickListener {

    private String mRechargeSourceFlag;

    private IRechargeService mRechargeService;

    private TextView mTelecomMsgIntro;// 用户称呼

    private TextView mSendRechargeMsgView;// 发送充值短信

    private Button mGetResultView;// 查看充值结果

    private String mPhoneNum;// 用户手机号

    /**
     * Used to query the result and forwarded to ActRechargeResult.
     */
    private String mTradeNum;// 订单号

    private LinearLayout mBackView;// 返回

    private View mProgressDialog;

    private TextView mRechargeSupplement;

    private ActFinishBroadCastReceiver mActFinishBroadCastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recharge_telecommsg_step_two);
        init();
    }

    /**
     * initData must run before regiRecr, because regiRecr registers the receiver that initData
     * creates.
     */
    private void init() {
        initData();
        initView();
        regiRecr();
    }

    private void initData() {
        mRechargeSourceFlag = this.getIntent().getStringExtra("RechargeSourceFlag");
        mPhoneNum = this.getIntent().getStringExtra("PhoneNum");
        mTradeNum = this.getIntent().getStringExtra("TradeNum");
        mRechargeService = CnkiTradeService.CreateService(ActTelecomMsgStepTwo.this);
        mActFinishBroadCastReceiver = new ActFinishBroadCastReceiver(ActTelecomMsgStepTwo.this);
    }

    private void initView() {
        mRechargeSupplement = (TextView) findViewById(R.id.tv_recharge_telecom_intro);
        // The string is converted with BanjiaoToQuanjiao before the spans are set, so offset 33
        // counts characters of the converted text; the underline and the tel: link both run from
        // there to the end.
        SpannableString msp = new SpannableString(TextHelper.BanjiaoToQuanjiao(getResources().getString(R.string.recharge_telecom_intro)));
        msp.setSpan(new UnderlineSpan(), 33, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new URLSpan("tel:4000000000"), 33, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRechargeSupplement.setText(msp);
        // LinkMovementMethod makes the URLSpan respond to taps; without it the link text would
        // only be underlined.
        mRechargeSupplement.setMovementMethod(LinkMovementMethod.getInstance());

        mSendRechargeMsgView = (TextView) findViewById(R.id.tv_send_telecom_msg);
        mSendRechargeMsgView.setOnClickListener(this);
        mTelecomMsgIntro = (TextView) findViewById(R.id.tv_telecom_msg_intro);
        // The greeting embeds the user name returned by RechargeOrderUtils.getAccountInfo and is
        // then converted like the help text.
        String introInfo = "尊敬的“" + RechargeOrderUtils.getAccountInfo(this).getUserName() + "”用户:";
        mTelecomMsgIntro.setText(TextHelper.BanjiaoToQuanjiao(introInfo));
        mBackView = (LinearLayout) findViewById(R.id.recharge_telecom_step_two_back);
        mGetResultView = (Button) findViewById(R.id.btn_recharge_telecom_get_result);
        mProgressDialog = (View) findViewById(R.id.telecom_msg_steptwo_progressdialog);
        // The overlay's listener blocks touches to the views beneath it while a query is loading.
        mProgressDialog.setOnTouchListener(new onTouchListener());
        mBackView.setOnClickListener(this);
        mGetResultView.setOnClickListener(this);
    }

    //打开短信界面
    private void openMsg() {
        // ACTION_SENDTO with an smsto: URI opens an SMS app addressed to that recipient, and
        // sms_body prefills the text; the user still has to send it.
        Uri smsToUri = Uri.parse("smsto:1060000000");
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        if (mIntent != null) {
            mIntent.putExtra("sms_body", "183");
            startActivity(mIntent);
        }
    }

    //查看充值结果
    private void getRechargeResult() {
        // The overlay is shown before the request, and hidden in each handled branch of
        // handlerResult, either directly or through toResult.
        mProgressDialog.setVisibility(View.VISIBLE);
        mRechargeService.CnkiRechargeResult(mTradeNum, handlerResult);
    }

    // 跳转到充值结果页面
    private void toResult(int flag) {
        mProgressDialog.setVisibility(View.GONE);
        Intent intentResult = new Intent(ActTelecomMsgStepTwo.this, ActRechargeResult.class);
        // RechargeFlag is 0 for reply code E0056 and 1 for E0057, as chosen in handlerResult.
        intentResult.putExtra("RechargeFlag", flag);
        intentResult.putExtra("TradeNum", mTradeNum);
        intentResult.putExtra("RechargeSourceFlag", mRechargeSourceFlag);
        startActivity(intentResult);
        ActTelecomMsgStepTwo.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_still);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_telecom_step_two_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_to_right);
                break;
            case R.id.tv_send_telecom_msg:
                openMsg();
                break;
            case R.id.btn_recharge_telecom_get_result:
                getRechargeResult();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
        super.onBackPressed();
    }

    /**
     * Paired with unregRecr in onDestroy, as on the first screen.
     */
    private void regiRecr() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonVariables.actFinishAction);
        registerReceiver(mActFinishBroadCastReceiver, filter);
    }

    private void unregRecr() {
        unregisterReceiver(mActFinishBroadCastReceiver);
    }

    @Override
    protected void onDestroy() {
        unregRecr();
        super.onDestroy();
    }

    // 根据返回码跳转结果页面或提示信息
    Handler handlerResult = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what values 0 and 1 are handled, and both dereference msg.obj, so those
            // messages must carry an ErrorMessageEntity.
            ErrorMessageEntity errorMessageEntity = (ErrorMessageEntity) msg.obj;
            switch (msg.what) {
                case 0:
                    mProgressDialog.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), errorMessageEntity
                            .getErrorMessage(), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // E0056 and E0057 navigate to the result page; E0058 and any other code fall
                    // through to the same toast of the returned message.
                    if (errorMessageEntity.getErrorCode().equals("E0056")) {
                        toResult(0);
                    } else if (errorMessageEntity.getErrorCode().equals("E0057")) {
                        toResult(1);
                    } else if (errorMessageEntity.getErrorCode().equals("E0058")) {
                        mProgressDialog.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), errorMessageEntity
                                .getErrorMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        mProgressDialog.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), errorMessageEntity
                                .getErrorMessage(), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    // 加载中时拦截触摸事件
    private class onTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true while the overlay is visible consumes the touch; once it is hidden,
            // false lets the touch pass through.
            return mProgressDialog.getVisibility() == View.VISIBLE ? true : false;
        }

    }
}
