/*
 * Shows the signed-in user's subscribed literature libraries as a grid, loaded from the local
 * Literature table. It also offers a keyword search with a filter dropdown, long-press removal of
 * a subscription, and pull-to-refresh that starts CourseSubSynchoService. allDate is the shared
 * list behind the grid: preData fills it, initView builds the grid from it, and updateView reloads
 * it when one of the three registered broadcasts arrives or a deletion succeeds. The sync service
 * reports back through refreshCompleted, which closes whichever pull-to-refresh header is open.
 * The back key needs two presses within two seconds to terminate the app.
 */
package com.drarorel.cpad.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.LiteSearchFilterAdapter;
import com.drarorel.cpad.adapter.LiteratureGridViewAdapter;
import com.drarorel.cpad.app.AgentApp;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.database.table.Literature;
import com.drarorel.cpad.listener.OnLiteraSubscribeBtnClickListener;
import com.drarorel.cpad.services.CourseSubSynchoService;
import com.drarorel.cpad.utils.NetUtil;
import com.drarorel.cpad.utils.ToastUtils;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LiteratureActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,CourseSubSynchoService.SyncListener {

	private EditText et_literature_search;
	private ViewAnimator mSwitcherView;
	private GridView mGridView;

	private TextView tv_literature_filter,tv_literature_search;

	private FrameLayout fl_select_literature;
	private PopupWindow popSelector;
	/**
	 * Set by the global-layout listener to the measured width of the filter box; it stays 0 until
	 * the first layout pass.
	 */
	private int popSelectorWidth;

	private ArrayList<String> literatureSelectorList;
	private Button btn_subscriber_literature;

	//文献单独的广播接收者
	private AddLiteratureBroadCastReceiver addLiteratureBroadCastReceiver;
	private LoginSuccessReceiver loginSuccessReceiver;
	private LiteraChangeReceiver literaChangeReceiver;

	/**
	 * Backs the grid, so grid positions index straight into it. After a non-empty load its last
	 * entry is a placeholder bean named "AddSubscription", which the grid shows as an add tile.
	 */
	ArrayList<LiteratureBean> allDate = new ArrayList<>();

	//PTR 布局
	private PtrClassicFrameLayout mBlackPrtLayout, mSubscPrtLayout;

	private LayoutInflater inflater;
	PopupWindow popDeleteDialog;

	/**
	 * isExit records a first back press inside the two-second window, and hasTask stops a second
	 * reset task from being scheduled while one is pending. Both are volatile because the Timer
	 * thread clears them.
	 */
	private volatile Boolean isExit = false;
	private volatile Boolean hasTask = false;
	/**
	 * Runs the reset task on its own background thread; onDestroy cancels it, after which it
	 * cannot schedule again.
	 */
	private Timer tExit = new Timer();

	/**
	 * User whose subscriptions are shown; when it is null, nothing is read from the database.
	 */
	private String uName;

	/**
	 * A TimerTask instance can be scheduled only once, so exitApp creates a new one for each
	 * window. After it has run, hasTask is false again.
	 */
	private TimerTask task = newExitTask();

	/**
	 * Builds a task that clears both exit flags, so the next back press starts a new two-second
	 * window.
	 */
	private TimerTask newExitTask() {
		return new TimerTask() {
			@Override
			public void run() {
				isExit = false;
				hasTask = false;
			}
		};
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chanel_literature);
		init();
	}

	/**
	 * Order matters: preData must fill allDate before initView builds the grid, and initData must
	 * create the receivers before regiRecr registers them.
	 */
	private void init() {
		preData();
		initView();
		initData();
		regiRecr();
	}

	private void initView() {
		inflater  = LayoutInflater.from(this);
		btn_subscriber_literature = (Button) findViewById(R.id.btn_subscriber_literature);
		btn_subscriber_literature.setOnClickListener(this);
		et_literature_search = (EditText) findViewById(R.id.et_literature_search);
		fl_select_literature = (FrameLayout) findViewById(R.id.fl_select_literature);
		fl_select_literature.setOnClickListener(this);
		tv_literature_filter = (TextView) findViewById(R.id.tv_literature_filter);
		tv_literature_search = (TextView) findViewById(R.id.tv_literature_search);
		tv_literature_search.setOnClickListener(this);

		mSwitcherView = (ViewAnimator)findViewById(R.id.local_litera_gridview_switcher);
		mGridView = (GridView)findViewById(R.id.litera_content_grid_view);
		mBlackPrtLayout = (PtrClassicFrameLayout) findViewById(R.id.blank_ptrframe_holder_view);
		mSubscPrtLayout = (PtrClassicFrameLayout) findViewById(R.id.subsc_ptrframe_holder_view);

		// The placeholder is appended only when there is real data. For example, 3 subscriptions
		// become 4 grid items, the last opening AddLiteratureActivity. An empty list shows child
		// 0, the blank page with its own pull-to-refresh layout.
		if(allDate != null && allDate.size() > 0){
			allDate.add(new LiteratureBean(null,null,"AddSubscription"));
			mGridView.setAdapter(new LiteratureGridViewAdapter(this, allDate));
			mGridView.setOnItemClickListener(this);
			mGridView.setOnItemLongClickListener(this);
			mSwitcherView.setDisplayedChild(1);
		}else{
			mSwitcherView.setDisplayedChild(0);
		}

		// Both pull-to-refresh layouts get the same handler, so whichever switcher child is
		// visible can start a sync. The header stays up until refreshCompleted is called.
		mSubscPrtLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				sysLiterature();
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		mSubscPrtLayout.setResistance(1.7f);
		mSubscPrtLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		mSubscPrtLayout.setDurationToClose(200);
		mSubscPrtLayout.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the refresh begins on release once the pull passes 1.2 times
		// the header height, rather than while still dragging.
		mSubscPrtLayout.setPullToRefresh(false);
		mSubscPrtLayout.setKeepHeaderWhenRefresh(true);
		mSubscPrtLayout.setInterceptEventWhileWorking(true);

		mBlackPrtLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				sysLiterature();
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		mBlackPrtLayout.setResistance(1.7f);
		mBlackPrtLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		mBlackPrtLayout.setDurationToClose(200);
		mBlackPrtLayout.setDurationToCloseHeader(1000);
		mBlackPrtLayout.setPullToRefresh(false);
		mBlackPrtLayout.setKeepHeaderWhenRefresh(true);
		mBlackPrtLayout.setInterceptEventWhileWorking(true);
	}

	private void preData(){
		uName = AccountUtil.getUserName(this);
		if(uName != null){
			allDate = Literature.getInstance(this).queryLiterature(uName);
			// The subscription codes are a static cache shared through CommonVariables. Here they
			// load only when still null, whereas updateView always reloads them.
			if(CommonVariables.sLiteraSubCodes == null){
				CommonVariables.sLiteraSubCodes = Literature.getInstance(this).querySubscribeCode(uName);
			}
		}
	}

	private void initData() {
		addLiteratureBroadCastReceiver = new AddLiteratureBroadCastReceiver();
		loginSuccessReceiver = new LoginSuccessReceiver();
		literaChangeReceiver = new LiteraChangeReceiver();
		getPopSelectorLists();
		getPopSelectorWidth();
	}

	/**
	 * 获得PopupWindow的宽度
	 */
	private void getPopSelectorWidth() {
		// The popup's width is taken from the filter box so the dropdown lines up under it. The
		// listener removes itself so the width is read once, after the first layout.
		ViewTreeObserver vtolibrary = fl_select_literature.getViewTreeObserver();
		vtolibrary.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				fl_select_literature.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				//保存pop 获取之后的宽度
				popSelectorWidth = fl_select_literature.getWidth();
			}
		});
	}

	/**
	 * 得到文献搜索的一些条件
	 */
	private void getPopSelectorLists() {
		// Copies the resource array into a list because the filter adapter takes an ArrayList.
		literatureSelectorList = new ArrayList<String>();
		String[] filters = getResources().getStringArray(R.array.search_filters);
		for (int i = 0; i < filters.length; i++) {
			literatureSelectorList.add(filters[i]);
		}
	}



	/**
	 * 弹出搜索条件筛选框
	 * @param filterList 条件列表
	 * @param filterView 显示的试图
	 * @param popupWidth 弹出框宽度
	 */
	private void showSearchSelector(ArrayList<String> filterList, View filterView, int popupWidth) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_popup_litesearch_filter, null);
		ListView list_search_filter = (ListView) view.findViewById(R.id.list_search_filter);
		list_search_filter.setDivider(getResources().getDrawable(R.drawable.pop_lite_search_line));
		int popType = 2;
		final LiteSearchFilterAdapter libraryAdapter = new LiteSearchFilterAdapter(this, filterList, popType);
		list_search_filter.setAdapter(libraryAdapter);
		// A new PopupWindow is built on every open, and the field keeps the latest one so onClick
		// and onKeyDown can test isShowing on it.
		popSelector = new PopupWindow(view,popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popSelector.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_lite_search_bg));
		popSelector.setContentView(view);

		popSelector.setFocusable(true);
		popSelector.showAsDropDown(filterView);
		popSelector.setOutsideTouchable(true);
		popSelector.update();
		popSelector.setTouchable(true);
		list_search_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen item becomes the filter label, which the search click later sends as
				// "Condition".
				String title = libraryAdapter.getItem(position).toString();
				tv_literature_filter.setText(title);
				popSelector.dismiss();
			}
		});
	}

	/**
	 * 同步文献订阅列表
	 */
	private void sysLiterature() {
		Intent intent = new Intent(this, CourseSubSynchoService.class);
		// The activity registers as the service's static listener before starting it, so the
		// service can call refreshCompleted on this instance.
		CourseSubSynchoService.setListener(this);
		startService(intent);
	}

	/**
	 *隐藏键盘
	 */
	private void hideSoftInput() {
		// getCurrentFocus can return null when no view has focus; the exception that follows is
		// swallowed, so the call simply does nothing.
		try {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fl_select_literature:
				// Clicking the filter box toggles the dropdown: it closes an open popup and opens
				// one otherwise.
				if(popSelector != null && popSelector.isShowing()){
					popSelector.dismiss();
				}else{
					//弹出搜索条件的选择
					showSearchSelector(literatureSelectorList, fl_select_literature, popSelectorWidth);
				}
				break;
			case R.id.tv_literature_search:
				hideSoftInput();
				// The network is checked before the keyword, so offline users see the network
				// toast even when the field is empty.
				if (NetUtil.checkNet(getApplicationContext())) {
					if ("".equals(et_literature_search.getText().toString())) {
						Toast.makeText(getApplicationContext(), "搜索关键字不能为空", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(getApplicationContext(), LiteratureSearchActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("KeyWords", et_literature_search.getText().toString());
						bundle.putString("Condition", tv_literature_filter.getText().toString());
						bundle.putString("LibraryCode", "");
						intent.putExtras(bundle);
						startActivity(intent);
						StatService.onEvent(LiteratureActivity.this, "全局搜索文献", "全局搜索文献", 1);
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_subscriber_literature:
				Intent addIntent = new Intent(getApplicationContext(),AddLiteratureActivity.class);
				startActivityForResult(addIntent, 0);
				StatService.onEvent(LiteratureActivity.this, "去往文献订阅中心", "去往文献订阅中心", 1);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes allDate, the same list the adapter shows. The placeholder name
		// routes to the add screen, any other named bean opens its detail page, and beans with a
		// null name are ignored.
		String name = allDate.get(position).getName();
		Intent intent = new Intent();
		if(name != null && "AddSubscription".equals(name)){
			intent.setClass(getApplicationContext(), AddLiteratureActivity.class);
			startActivity(intent);
			// 去往文献订阅中心
			StatService.onEvent(LiteratureActivity.this, "去往文献订阅中心", "去往文献订阅中心", 1);
		}else if(name != null ){
			Bundle bundle = new Bundle();
			bundle.putSerializable("literature", allDate.get(position));
			intent.putExtras(bundle);
			intent.setClass(getApplicationContext(),LiteratureDetailActivityB.class);
			startActivity(intent);
			// 进入订阅的文献馆
			StatService.onEvent(LiteratureActivity.this, "进入订阅的文献馆", "进入订阅的文献馆", 1);
		}

	}

	/**
	 * 更新视图
	 */
	private void updateView(){
		if(uName != null){
			DebugLog.i("info","---更新视图时的用户名--"+uName);
			// Both the list and the shared subscription codes are re-queried, and a fresh adapter
			// is set rather than notifying the old one.
			allDate = Literature.getInstance(this).queryLiterature(uName);
			DebugLog.i("info","-----刷新数据---"+allDate.size());
			CommonVariables.sLiteraSubCodes = Literature.getInstance(this).querySubscribeCode(uName);
		}
		if(allDate != null && allDate.size() > 0){
			allDate.add(new LiteratureBean(null,null,"AddSubscription"));
			mGridView.setAdapter(new LiteratureGridViewAdapter(this, allDate));
			// '新增'按钮 点击监听
			mGridView.setOnItemClickListener(this);
			// 点击长按监听
			mGridView.setOnItemLongClickListener(this);
			mSwitcherView.setDisplayedChild(1);
		}else{
			mSwitcherView.setDisplayedChild(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the keyword whenever the screen returns to the front, for example after coming
		// back from the search screen.
		et_literature_search.setText("");
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The first press shows the exit toast and schedules the reset after 2000 ms; a second press
	 * before then terminates the app. For example, a press at 0 s and another at 1.5 s exits,
	 * while a second press at 2.5 s only shows the toast again.
	 */
	public void exitApp() {
		if (isExit == false) {
			isExit = true;
			ToastUtils.defineToast(this,getResources().getString(R.string.exit_app));
			if (!hasTask) {
				hasTask = true;
				task = newExitTask();
				tExit.schedule(task, 2000);
			}
		} else {
			((AgentApp) getApplication()).onTerminate();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first down event of a back press counts, not key repeats. When the filter popup
		// is open it is dismissed instead, and the event goes to the superclass.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
			if(popSelector == null || !popSelector.isShowing()){
				exitApp();
				return true;
			}
			popSelector.dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every receiver registered in regiRecr is unregistered here, and cancelling the timer
		// drops any pending reset task.
		uregRecr();
		tExit.cancel();
	}

	/**
	 * 批量注册广播接收者
	 */
	private void regiRecr(){
		//当添加文献时的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonVariables.addLiteratureAction);
		registerReceiver(addLiteratureBroadCastReceiver, filter);

		//当用户登录时的广播
		IntentFilter loginFilter = new IntentFilter();
		loginFilter.addAction(CommonVariables.loginSuccessAction);
		registerReceiver(loginSuccessReceiver, loginFilter);

		IntentFilter filterLiteratureChange = new IntentFilter();
		// This action string is a literal, so it must match the sender exactly.
		filterLiteratureChange.addAction("com.drarorel.cpad.litera.change");
		registerReceiver(literaChangeReceiver, filterLiteratureChange);
	}

	private void uregRecr(){
		unregisterReceiver(addLiteratureBroadCastReceiver);
		unregisterReceiver(loginSuccessReceiver);
		unregisterReceiver(literaChangeReceiver);
	}
	private class AddLiteratureBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals(CommonVariables.addLiteratureAction)) {
				updateView();
			}
		}
	}

	private class LiteraChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.drarorel.cpad.litera.change")){
				updateView();
			}
		}
	}

	private class LoginSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CommonVariables.loginSuccessAction)) {
				String username = AccountUtil.getUserName(LiteratureActivity.this);
				// A sync starts only when a different user has signed in. uName is updated first
				// so that a repeated login broadcast for the same user does nothing.
				if (!username.equals(uName)) {
					uName = username;
					sysLiterature();
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   int position, long id) {
		// The placeholder tile and beans with a null name cannot be deleted. Returning false for
		// them lets the normal item click run.
		if(allDate.get(position).getName() != null && !"AddSubscription".equals(allDate.get(position).getName())){
			showDeleteDialog(position);
			return true;
		}
		return false;
	}

	private void showDeleteDialog(int position) {
		final LiteratureBean bean = allDate.get(position);
		View contentView = inflater.inflate(R.layout.dialog_delete, null);
		TextView tv_dialog_delete_info = (TextView) contentView.findViewById(R.id.tv_dialog_delete_info);
		tv_dialog_delete_info.setText(bean.getName());

		// The full-screen popup is given a background drawable so PopupWindow handles outside
		// touches and the back key for it.
		popDeleteDialog = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		popDeleteDialog.setBackgroundDrawable(new BitmapDrawable());
		popDeleteDialog.setFocusable(true);
		Button btn_dialog_del_yes = (Button) contentView.findViewById(R.id.btn_dialog_del_yes);
		// The confirm button hands the bean and the result callback to
		// OnLiteraSubscribeBtnClickListener, which reports progress through result.
		btn_dialog_del_yes.setOnClickListener(new OnLiteraSubscribeBtnClickListener(this,bean,result));
		Button btn_dialog_del_cancel = (Button) contentView.findViewById(R.id.btn_dialog_del_cancel);
		btn_dialog_del_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popDeleteDialog.dismiss();
			}
		});
		popDeleteDialog.showAtLocation((View) findViewById(R.id.relate_container), Gravity.CENTER, 0, 0);
	}

	/**
	 * Callbacks for the unsubscribe request: start closes the confirm popup, and delSuccess
	 * reloads the grid from the database. The add callbacks have empty bodies.
	 */
	private OnLiteraSubscribeBtnClickListener.ILiteratureResult result = new OnLiteraSubscribeBtnClickListener.ILiteratureResult() {
		@Override
		public void AddSuccess() {

		}

		@Override
		public void AddFailure() {

		}

		@Override
		public void delSuccess() {
			Toast.makeText(getApplicationContext(),"学科馆取消订阅成功",Toast.LENGTH_SHORT).show();
			updateView();
			// 取消文献订阅
			StatService.onEvent(LiteratureActivity.this, "取消订阅文献库", "取消订阅文献库", 1);
		}

		@Override
		public void delFailure() {
			Toast.makeText(getApplicationContext(),"取消订阅失败，请稍后重试！",Toast.LENGTH_SHORT).show();
		}

		@Override
		public void start() {
			if(popDeleteDialog != null){
				popDeleteDialog.dismiss();
			}
		}
	};

	@Override
	public void refreshCompleted() {
		if (mBlackPrtLayout != null) {
			mBlackPrtLayout.refreshComplete();
		}
		if (mSubscPrtLayout != null) {
			mSubscPrtLayout.refreshComplete();
		}
	}
}
