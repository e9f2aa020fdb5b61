/*
 * Shows a waiting screen while a literature subscription is added or cancelled, then waits for a
 * broadcast to close it. onCreate registers the receiver first, then reads the "order" extra and
 * sets the notice text from it. onDestroy unregisters the same receiver.
 */
package com.drarorel.cpad.act;

import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.broadcast.ActFinshSubHandlerReceiver;
import com.drarorel.cpad.variable.CommonVariables;

/**
 * 添加或取消文献订阅时显示的等待页面
 */
public class LiteratureSubHandlerActivity extends BaseActivity {
	private ActFinshSubHandlerReceiver finshSelfReceiver;
	private TextView tv_literature_subscribing_notice;
	private String order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_normal_literature_subhadler);
		init();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(finshSelfReceiver);
		super.onDestroy();
	}

	private void init() {
		regiRecr();
		initData();
		initView();
	}

	/**
	 * 注册关闭本页面的receiver
	 */
	private void regiRecr() {
		// The receiver is given this activity and is registered only for the
		// CommonVariables.actFinishSubHandler action.
		finshSelfReceiver = new ActFinshSubHandlerReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonVariables.actFinishSubHandler);
		registerReceiver(finshSelfReceiver, filter);
	}

	private void initData() {
		order = getIntent().getStringExtra("order");
	}

	private void initView() {
		/*
		 * 初始化控件
		 */
		tv_literature_subscribing_notice = (TextView) findViewById(R.id.tv_literature_subscribing_notice);
		// The two checks are independent, so an order equal to neither constant, or a missing
		// extra, leaves the layout's default text.
		if (JournalSummaryActivity.ORDER_INSERT.equals(order)) {
			tv_literature_subscribing_notice.setText("正在添加订阅");
		}
		if (JournalSummaryActivity.ORDER_DELETE.equals(order)) {
			tv_literature_subscribing_notice.setText("正在取消订阅");
		}
	}

}
