/*
 * Shows a waiting screen while a journal subscription is added or cancelled, and closes itself
 * when the actFinishLoading broadcast arrives. init registers the inner receiver before it reads
 * the "order" extra and sets the notice text. onDestroy unregisters that receiver, so registration
 * and unregistration must stay paired.
 */
package com.drarorel.cpad.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.JournalCenterContentAdapter;
import com.drarorel.cpad.variable.CommonVariables;

public class LoadingActivity extends BaseActivity {
	private FinishLoadingReceiver finshSelfReceiver;
	private TextView tv_subscribing_notice;
	private String order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_normal_loading);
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
		finshSelfReceiver = new FinishLoadingReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonVariables.actFinishLoading);
		registerReceiver(finshSelfReceiver, filter);
	}

	private void initData() {
		order = getIntent().getStringExtra("order");
	}

	private void initView() {
		/*
		 * 初始化控件
		 */
		tv_subscribing_notice = (TextView) findViewById(R.id.tv_subscribing_notice);
		// The order constants come from JournalCenterContentAdapter; a null or unknown order keeps
		// the layout's default text.
		if (JournalCenterContentAdapter.ORDER_INSERT.equals(order)) {
			tv_subscribing_notice.setText("正在添加订阅");
		}
		if (JournalCenterContentAdapter.ORDER_DELETE.equals(order)) {
			tv_subscribing_notice.setText("正在取消订阅");
		}
	}

	class FinishLoadingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any intent delivered here finishes the activity, since the filter admits only the
			// actFinishLoading action.
			LoadingActivity.this.finish();
		}
	}
}
