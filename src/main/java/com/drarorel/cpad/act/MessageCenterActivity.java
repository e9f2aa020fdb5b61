/*
 * Lists the stored push messages for the current user name, with swipe-to-delete and a tap that
 * opens the related journal catalog. init runs in a fixed order: prepData creates the adapters
 * that initView later attaches, regiRecr listens for the message-change broadcast, initData loads
 * the messages, and initMenu adds the swipe menu. A delete swipe runs an animated dismiss whose
 * callback removes the row from MsgListAdapter. A change broadcast reloads the whole list from
 * PushMesage.
 */
package com.drarorel.cpad.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.MsgListAdapter;
import com.drarorel.cpad.bean.MessageBean;
import com.drarorel.cpad.database.table.PushMesage;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.switcher.Switcher;
import com.haarman.listviewanimations.itemmanipulation.AnimateDismissAdapter;
import com.haarman.listviewanimations.itemmanipulation.OnDismissCallback;

import java.util.ArrayList;

/**
 * @Title:消息中心 MessageCenterActivity.java
 */
public class MessageCenterActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeMenuListView.OnMenuItemClickListener {

	private LinearLayout mBackBtn;
	private SwipeMenuListView mMsgList;
	private MsgListAdapter mAdapter;
	private LinearLayout mEpyview;
	private MesageChangeReceiver mMesageChangeReceiver;
	/**
	 * Wraps mAdapter so that rows animate out before they are removed; the list shows this
	 * wrapper, not mAdapter directly.
	 */
	private AnimateDismissAdapter<MessageBean> mAnimateDismissAdapter;
	private ArrayList<MessageBean> mMessages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_center_activity_layout);
		init();
	}

	/**
	 * initialize the views or data bellow
	 */
	private void init() {
		prepData();
		regiRecr();
		initData();
		initView();
		initMenu();
	}

	/**
	 * Runs first in init because initView binds both of these adapters to the list.
	 */
	private void prepData() {
		mAdapter = new MsgListAdapter(this);
		mAnimateDismissAdapter = new AnimateDismissAdapter<MessageBean>(
				mAdapter, new MyOnDismissCallback());
	}

	private void regiRecr() {
		mMesageChangeReceiver = new MesageChangeReceiver();
		// register the broadcast receiver
		IntentFilter mesageChangefilter = new IntentFilter();
		mesageChangefilter.addAction("com.drarorel.cpad.mesage.change");
		registerReceiver(mMesageChangeReceiver, mesageChangefilter);
	}

	private void initData() {
		mMessages = PushMesage.getInstance(this).queryPushMesage(
				AccountUtil.getUserName(this));
	}

	private void initView() {
		mBackBtn = (LinearLayout) findViewById(R.id.action_bar_msg_center_back);
		mEpyview = (LinearLayout) findViewById(R.id.content_msg_center_epyview);
		mMsgList = (SwipeMenuListView) findViewById(R.id.content_msg_center_msglist);

		mMsgList.setOnItemClickListener(this);
		mBackBtn.setOnClickListener(this);
		mMsgList.setEmptyView(mEpyview);
		mAdapter.setData(mMessages);
		mMsgList.setAdapter(mAdapter);
		// The dismiss adapter needs the list view to run its animation. The second setAdapter
		// replaces mAdapter with the wrapper as the list's adapter.
		mAnimateDismissAdapter.setListView(mMsgList);
		mMsgList.setAdapter(mAnimateDismissAdapter);
	}

	/**
	 * initialize the side rolling menu
	 */
	private void initMenu() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Builds one menu per row with a single red "删除" item 80 dp wide. Because it is the
			// only item it has index 0, which is the index onMenuItemClick handles.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x3B,
						0x2F)));
				// set item width
				openItem.setWidth(dp2px(80));
				// set item title
				openItem.setTitle("删除");
				// set item title fontsize
				openItem.setTitleSize(17);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		mMsgList.setMenuCreator(creator);
		mMsgList.setOnMenuItemClickListener(this);
	}

	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		switch (index) {
		case 0:
			// Starts the row's removal animation; the row itself is removed from mAdapter in
			// MyOnDismissCallback once the animation ends.
			mAnimateDismissAdapter.animateDismiss(position);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_msg_center_back:
			finish();
			// Called after finish so that the exit slides to the right instead of using the
			// default transition.
			ExecuOutToTrans();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mMessages != null) {
			MessageBean message = mMessages.get(position);
			guideSubscribe(message);
		}
	}

	/**
	 * 点击消息后跳转到对应的期刊目录界面
	 * 
	 * @param msgbion
	 */
	private void guideSubscribe(MessageBean msgbion) {
		Switcher.switchCatalog(this, msgbion);
	}

	private int dp2px(int dp) {
		// For example, dp2px(80) at density 2.0 returns 160; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * reload the messages from database and refresh adapter
	 */
	public void RefreshAdapter() {
		mMessages.clear();
		// Replaces the field with a freshly queried list and hands it to the adapter before
		// notifying it, so the list redraws with the reloaded rows.
		mMessages = PushMesage.getInstance(this).queryPushMesage(
				AccountUtil.getUserName(this));
		mAdapter.setData(mMessages);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * exit the activity
	 */
	@Override
	public void onBackPressed() {
		finish();
		ExecuOutToTrans();
		super.onBackPressed();
	}

	/**
	 * this method is used to set Screen out from right
	 */
	public void ExecuOutToTrans() {
		// An enter animation of 0 means no animation for the screen shown next; only this screen
		// slides out to the right.
		this.overridePendingTransition(0, R.anim.slide_out_to_right);
	}

	class MesageChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.drarorel.cpad.mesage.change")) {
				RefreshAdapter();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with regiRecr in init, so the receiver stays registered for the activity's whole
		// lifetime.
		unregisterReceiver(mMesageChangeReceiver);
		super.onDestroy();
	}

	private class MyOnDismissCallback implements OnDismissCallback {
		@Override
		public void onDismiss(ListView listView, int[] reverseSortedPositions) {
			// Positions arrive from highest to lowest. Removing [5, 2], for example, takes row 5
			// first, so row 2 still points at the same message.
			for (int position : reverseSortedPositions) {
				mAdapter.remove(position);
			}
		}

	}

}
