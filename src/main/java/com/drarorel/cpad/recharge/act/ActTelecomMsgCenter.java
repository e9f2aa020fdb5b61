/*
 * Runs the first step of a telecom SMS recharge. The user enters a phone number, picks one of
 * three fixed amounts from a drop-down popup, and confirms. Picking an option stores the amount in
 * mCurrentMoney. ExecuNext then copies that amount and the number into a RechargeInfo and passes
 * it to RechargeOrderUtils.createOrder, together with mDialogView and mHandler. mHandler reads the
 * reply: code E0051 opens ActTelecomMsgStepTwo with the phone number, trade number, amount and
 * source flag, and other replies hide the dialog and show a toast. A receiver for
 * CommonVariables.actFinishAction is registered in init and unregistered in onDestroy.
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
import android.util.Log;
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

public class ActTelecomMsgCenter extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the launching intent and forwarded unchanged to the next step; it is null when the
     * extra is absent.
     */
    private String RechargeSourceFlag;

    private LinearLayout mBackView;// 返回

    private EditText mPhoneNumView;// 手机号码

    private TextView mRechargeSumView;// 充值金额

    /**
     * Filled by packageMoneyOptions and read by SortClickListener through fixed indexes 0, 1 and
     * 2, so the low, middle and high options depend on this insertion order.
     */
    private ArrayList<Money> mMoneys;// 金额选项

    private LinearLayout mDialogView;// 充值中的对话框

    private LinearLayout mPriceChoiceView;// 价格选择

    private ImageView mPriceChiceMarkView;// 价格选择指示

    private Button mConfirmRecharge;// 确认充值

    private IRechargeService rechargeService;

    private ActFinishBroadCastReceiver mActFinishBroadCastReceiver;

    // 当前金额
    private double mCurrentMoney = 10;

    // 价格选择器的宽度（与选择指示一致）
    private int mPopSelectorWidth;

    /**
     * Created on the first click of the selector and reused for every later click.
     */
    private PopupWindow mPricePopupWindow;

    /**
     * Time in milliseconds of the last popup dismissal, set in onDismiss and compared in onClick
     * so that a selector tap within 500 ms of a dismissal does not reopen the popup.
     */
    private long mPopDismissTime;

    /**
     * These six option views are assigned only in createPopupWindow, so setTextColorAndPoint can
     * run only after the popup has been built.
     */
    private TextView mLowTextView;

    private ImageView mLowPointView;

    private TextView mMiddTextView;

    private ImageView mMiddPointView;

    private TextView mHignTextView;

    private ImageView mHighPointView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatService.onEvent(this, "进入电信短信充值", "进入电信短信充值", 1);

        setContentView(R.layout.recharge_telecom_layout);
        init();
    }

    /**
     * Order matters: initData creates the receiver that regiRecr registers, and initView looks up
     * mPriceChoiceView before initPuWi attaches a listener to it.
     */
    private void init() {
        initData();
        initView();
        regiRecr();
        initPuWi();
    }

    private void initData() {
        RechargeSourceFlag = this.getIntent().getStringExtra("RechargeSourceFlag");

        rechargeService = CnkiTradeService.CreateService(ActTelecomMsgCenter.this);
        mActFinishBroadCastReceiver = new ActFinishBroadCastReceiver(this);
        packageMoneyOptions();
    }

    // 建立金额选项
    private void packageMoneyOptions() {
        // Each Money pairs a numeric sum with its display label; the sum is what becomes the order
        // amount.
        mMoneys = new ArrayList<Money>();
        mMoneys.add(new Money(10, "10元"));
        mMoneys.add(new Money(15, "15元"));
        mMoneys.add(new Money(30, "30元"));
    }

    private void initView() {
        mBackView = (LinearLayout) findViewById(R.id.recharge_mobilemsg_back);
        mBackView.setOnClickListener(this);
        mConfirmRecharge = (Button) findViewById(R.id.activity_recharge_mobile_confirm);
        mConfirmRecharge.setOnClickListener(this);
        mPhoneNumView = (EditText) findViewById(R.id.activity_recharge_mobilemsg_num);
        mRechargeSumView = (TextView) findViewById(R.id.recharge_mobilemsg_sum);
        mPriceChoiceView = (LinearLayout) findViewById(R.id.recharge_mobilemsg_choice);
        mPriceChoiceView.setOnClickListener(this);
        mPriceChiceMarkView = (ImageView) findViewById(R.id.recharge_mobilemsg_choice_mark);
        mDialogView = (LinearLayout) findViewById(R.id.mobile_progressdialog);
    }

    // 获得价格选择器的宽度
    private void initPuWi() {
        // The selector has width zero until its first layout pass, so the width is captured in a
        // global layout listener; the popup takes this width when it is first created.
        ViewTreeObserver vto = mPriceChoiceView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before reading the width, so it runs only once and
                // later layouts do not change mPopSelectorWidth.
                mPriceChoiceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mPopSelectorWidth = mPriceChoiceView.getWidth();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_mobilemsg_back:
                hideSoftInput(v);
                this.finish();
                this.overridePendingTransition(0, R.anim.slide_out_to_right);
                break;
            case R.id.recharge_mobilemsg_choice:
                // Because the popup is built lazily, its width is whatever mPopSelectorWidth holds
                // at the first click.
                if (mPricePopupWindow == null)
                    mPricePopupWindow = createPopupWindow();
                // Example: a dismissal at 1000 ms followed by a selector tap at 1300 ms gives 300,
                // which is not above 500, so nothing opens; a tap at 1600 ms gives 600 and the
                // popup shows.
                if ((System.currentTimeMillis() - mPopDismissTime) > 500) {// 上次选项隐藏时间间隔大于500ms，弹出选项
                    mPricePopupWindow.showAsDropDown(v, -ViewUtil.dpToPx(this, 0.0F), 0);
                    // The selector switches to its pressed background with an up arrow while the
                    // popup is open; onDismiss restores both.
                    mPriceChoiceView.setBackgroundResource(R.drawable.select_recharge_money_click);
                    mPriceChiceMarkView.setImageResource(R.drawable.my_recharge_arror_up);
                }
                break;
            case R.id.activity_recharge_mobile_confirm:
                hideSoftInput(v);
                ExecuNext();
                break;
            default:
                break;
        }
    }

    // 确认充值事件
    private void ExecuNext() {
        // There are three outcomes: an empty field shows a prompt, a number accepted by
        // RegularUtil.isTelecomPhone places the order, and any other text shows a format message.
        if (TextUtils.isEmpty(mPhoneNumView.getText())) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (RegularUtil.isTelecomPhone(mPhoneNumView.getText().toString())) {
            RechargeInfo mRechargeInfo = new RechargeInfo();
            mRechargeInfo.setMobilePhoneNumber(mPhoneNumView.getText().toString());
            mRechargeInfo.setRechargeMethod(CnkiRechargeMethod.电信短信);
            // The amount is sent as String.valueOf of a double, so the default 10 goes out as
            // "10.0".
            mRechargeInfo.setProductAmount(String.valueOf(mCurrentMoney));
            // createOrder receives the dialog view and mHandler; each what value that mHandler
            // handles hides the dialog again.
            RechargeOrderUtils.createOrder(ActTelecomMsgCenter.this, rechargeService, mRechargeInfo, mDialogView,
                    mHandler);
        } else {
            Toast.makeText(this, "请输入正确的电信手机号", Toast.LENGTH_SHORT).show();
        }
    }

    // 隐藏键盘
    private void hideSoftInput(View v) {
        // Any exception from the input method service is swallowed, so hiding the keyboard cannot
        // stop the back or confirm action that follows.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    // 建立价格选择器
    private PopupWindow createPopupWindow() {
        // Inflated without a parent because the PopupWindow, not the activity layout, hosts this
        // view.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_telecom_price_choice, null);

        View lowView = view.findViewById(R.id.activity_telecom_low_price);
        mLowPointView = (ImageView) view.findViewById(R.id.activity_telecom_low_price_point);
        mLowTextView = (TextView) view.findViewById(R.id.activity_telecom_low_price_text);
        View middleView = view.findViewById(R.id.activity_telecom_middle_price);
        mMiddPointView = (ImageView) view.findViewById(R.id.activity_telecom_middle_price_point);
        mMiddTextView = (TextView) view.findViewById(R.id.activity_telecom_middle_price_text);
        View highView = view.findViewById(R.id.activity_telecom_high_price);
        mHighPointView = (ImageView) view.findViewById(R.id.activity_telecom_high_price_point);
        mHignTextView = (TextView) view.findViewById(R.id.activity_telecom_high_price_text);
        // 各选项点击事件
        SortClickListener sortListener = new SortClickListener();
        // One listener serves all three options and tells them apart by view id.
        lowView.setOnClickListener(sortListener);
        middleView.setOnClickListener(sortListener);
        highView.setOnClickListener(sortListener);

        // 建立价格选择器
        PopupWindow pop = new PopupWindow(view, mPopSelectorWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new BitmapDrawable());// 点击外面popupWindow消失
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {// popupWindow消失后，将背景和指示图标改回原样
            @Override
            public void onDismiss() {
                // Stamped here for the 500 ms check in onClick, whether the popup closed by an
                // option choice or by an outside touch.
                mPopDismissTime = System.currentTimeMillis();
                mPriceChoiceView.setBackgroundResource(R.drawable.select_recharge_money_nomal);
                mPriceChiceMarkView.setImageResource(R.drawable.my_recharge_arror_down);
            }
        });
        return pop;
    }

    // 修改金额选项文本色及指针图片
    public void setTextColorAndPoint(TextView currentText, ImageView currentImage) {
        // Resets all three options to the unselected colour with hidden pointers, then marks only
        // the passed pair, so exactly one option is highlighted afterwards.
        mLowTextView.setTextColor(Color.parseColor("#787775"));
        mLowPointView.setVisibility(View.INVISIBLE);
        mMiddTextView.setTextColor(Color.parseColor("#787775"));
        mMiddPointView.setVisibility(View.INVISIBLE);
        mHignTextView.setTextColor(Color.parseColor("#787775"));
        mHighPointView.setVisibility(View.INVISIBLE);
        currentText.setTextColor(Color.parseColor("#ff0000"));
        currentImage.setVisibility(View.VISIBLE);
    }

    // 返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first ACTION_DOWN of the back key is consumed here; repeats and other keys go
        // to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            this.finish();
            this.overridePendingTransition(0, R.anim.slide_out_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class SortClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_telecom_low_price:
                    // The amount comes from mMoneys, while the visible label is a separate
                    // literal, so both must be changed together if the options change.
                    mCurrentMoney = mMoneys.get(0).getSums();
                    mRechargeSumView.setText("10");
                    setTextColorAndPoint(mLowTextView, mLowPointView);
                    break;
                case R.id.activity_telecom_middle_price:
                    mCurrentMoney = mMoneys.get(1).getSums();
                    mRechargeSumView.setText("15");
                    setTextColorAndPoint(mMiddTextView, mMiddPointView);
                    break;
                case R.id.activity_telecom_high_price:
                    mCurrentMoney = mMoneys.get(2).getSums();
                    mRechargeSumView.setText("30");
                    setTextColorAndPoint(mHignTextView, mHighPointView);
                    break;
                default:
                    break;
            }
            // Runs for every click, including the default case; dismissing fires onDismiss, which
            // stamps the time and restores the selector's look.
            mPricePopupWindow.dismiss();
        }
    }

    // 生命周期事件
    private void regiRecr() {
        // Registered in init and unregistered in onDestroy; these calls must stay paired, because
        // unregisterReceiver throws for a receiver that is not registered.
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

    // 处理创建订单的回调结果
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast and dereferenced for logging before the switch, so every message
            // sent to this handler must carry a non-null ErrorMessageEntity.
            ErrorMessageEntity errorMessageEntity = (ErrorMessageEntity) msg.obj;
            Log.e("WENCONG", "返回结果回调为：" + errorMessageEntity.toString());
            Log.e("WENCONG", "msg.what：" + msg.what);

            // The what values -1, 0 and 2 all hide the dialog and show the entity's message. Only
            // 1 inspects the error code, and any other value leaves the dialog visible.
            switch (msg.what) {
                case -1:
                    mDialogView.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), errorMessageEntity
                            .getErrorMessage(), Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    mDialogView.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), errorMessageEntity
                            .getErrorMessage(), Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    // Within what 1, E0051 continues to step two, E0060 shows a fixed
                    // "unavailable" message, and any other code shows the returned message.
                    if (errorMessageEntity.getErrorCode().equals("E0051")) {
                        mDialogView.setVisibility(View.GONE);
                        // 新建并配置下一步Activity所需数据
                        Intent intentStepTwo = new Intent(getApplicationContext(), ActTelecomMsgStepTwo.class);
                        intentStepTwo.putExtra("PhoneNum", mPhoneNumView.getText().toString());
                        intentStepTwo.putExtra("TradeNum", errorMessageEntity.getTradeNumber());
                        // TotalFee is the same String.valueOf(mCurrentMoney) that was sent with
                        // the order, for example "15.0" after the middle option was chosen.
                        intentStepTwo.putExtra("TotalFee", String.valueOf(mCurrentMoney));
                        intentStepTwo.putExtra("RechargeSourceFlag", RechargeSourceFlag);
                        ActTelecomMsgCenter.this.startActivity(intentStepTwo);
                        ActTelecomMsgCenter.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_still);
                    } else if (errorMessageEntity.getErrorCode().equals("E0060")) {
                        mDialogView.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "电信充值功能\n暂时不可使用", Toast.LENGTH_LONG).show();
                    } else {
                        mDialogView.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), errorMessageEntity
                                .getErrorMessage(), Toast.LENGTH_LONG).show();
                    }

                    break;
                case 2:
                    mDialogView.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), errorMessageEntity
                            .getErrorMessage(), Toast.LENGTH_LONG).show();
                    break;
            }
        }

    };

}
