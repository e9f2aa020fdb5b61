/*
 * Shows the logged-in user's subscribed journals as a grid of tiles, with an ADD tile at the end
 * that opens the subscription center. The list is read from the local database at creation. It is
 * rebuilt when a login, subscription-change or sync-finished broadcast arrives. Long-pressing a
 * journal posts a cancel request to the server, and an E0001 reply hands the journal to the
 * database helper. A login by a different user fetches the whole subscription list from the server
 * and writes it locally. Each reload refreshes CommonVariables.subscribePykmList before appending
 * the ADD tile, and the back key exits only when pressed twice within two seconds.
 */
package com.drarorel.cpad.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.JournalSearchAdapter;
import com.drarorel.cpad.adapter.ShelfGridViewAdapter;
import com.drarorel.cpad.app.AgentApp;
import com.drarorel.cpad.bean.JournalsEntity;
import com.drarorel.cpad.bean.SourceInfoEntity;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.DeviceUtils;
import com.drarorel.cpad.utils.NetUtil;
import com.drarorel.cpad.utils.ToastUtils;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架界面
 *
 */
public class BookShelfActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	// 广播
	public static String subChangeAction = "com.drarorel.cpad.act.bookshelf.subchange";
	/**
	 * SynSubToLocalDBSuccessReceiver reloads the grid from the database when this action is
	 * broadcast; subChangeAction above triggers the same reload through SubChangeReceiver.
	 */
	public static String synSubSuccessAction = "com.drarorel.cpad.act.bookshelf.synsubsuccess";
	
	private ShelfGridViewAdapter shelfGridViewAdapter;
	private LayoutInflater inflater;
	/**
	 * User whose journals are shown. It is null when no account is stored, and then the grid holds
	 * only the ADD tile. Only LoginSuccessReceiver changes it after creation.
	 */
	private String uname;
	/**
	 * Backs the grid. It holds the journals in display order with the ADD placeholder as the last
	 * element, so a grid position indexes it directly. Reloads assign a new list to it rather than
	 * refilling the old one, and each reload hands the new list to the adapter.
	 */
	private ArrayList<JournalsEntity> JournalsList;
	/**
	 * Database helper shared by the initial load, the latest-flag update, the delete result and
	 * both reload receivers.
	 */
	private DBOprator oprator;
	private LoginSuccessReceiver loginSuccessReceiver;
	private SubChangeReceiver subChangeReceiver;
	private SynSubToLocalDBSuccessReceiver synSubToLocalDBSuccessReceiver;
	private GridView gdBookshelf;

	// 删除订阅
	private PopupWindow popDeleteDialog;
	private LinearLayout ll_parent;
	private Button btn_dialog_del_yes;
	private Button btn_dialog_del_cancel;
	
	/**
	 * These fields drive double-back-to-exit. isExit marks that a first back press was seen.
	 * hasTask turns true once task has run: a TimerTask can be scheduled only once, and scheduling
	 * it again would throw IllegalStateException, so exitApp then replaces it with a new one.
	 */
	private volatile Boolean isExit = false;  
    private volatile Boolean hasTask = false;  
    /**
     * Runs task once, 2000 ms after a first back press; it is cancelled in onDestroy.
     */
    private Timer tExit = new Timer();  
    private TimerTask task = new TimerTask() {  
        @Override  
        public void run() {  
            isExit = false;  
            hasTask = true;  
        }  
    };  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chanel_bookshelf);
		init();
	}

	/**
	 * Receivers are registered first, then data is loaded, then the grid is wired; initView needs
	 * the JournalsList and shelfGridViewAdapter created in initData.
	 */
	private void init() {
		regiRecr();
		initData();
		initView();
	}

	/**
	 * Each filter holds a single action, and each of the three receivers is unregistered in
	 * onDestroy.
	 */
	private void regiRecr() {
		loginSuccessReceiver = new LoginSuccessReceiver();
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(CommonVariables.loginSuccessAction);
		this.registerReceiver(loginSuccessReceiver, filter1);

		subChangeReceiver = new SubChangeReceiver();
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction(subChangeAction);
		this.registerReceiver(subChangeReceiver, filter2);
		
		synSubToLocalDBSuccessReceiver = new SynSubToLocalDBSuccessReceiver();
		IntentFilter filter3 = new IntentFilter();
		filter3.addAction(synSubSuccessAction);
		this.registerReceiver(synSubToLocalDBSuccessReceiver, filter3);
	}

	/**
	 * Publishes the stored journals' pykm codes before the ADD tile is appended, so the shared
	 * list names only real journals. With no user name, nothing is read and the grid is just the
	 * ADD tile.
	 */
	private void initData() {
		uname = AccountUtil.getUserName(BookShelfActivity.this);
		shelfGridViewAdapter = new ShelfGridViewAdapter(
				BookShelfActivity.this);
		JournalsList = new ArrayList<JournalsEntity>();
		inflater = LayoutInflater.from(BookShelfActivity.this);
		
		oprator = new DBOprator(BookShelfActivity.this);
		if (uname != null) {
			JournalsList = oprator.queryAllJournals(uname);
			CommonVariables.subscribePykmList.clear();
			CommonVariables.subscribePykmList = getSubscribePykm(JournalsList);
		}
		JournalsList.add(new JournalsEntity("ADD",
				"http://www.shelf.example/add.png", "false"));
	}

	private void initView() {
		SharedPreferences preferences = getSharedPreferences("appConfig", 0);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		gdBookshelf = (GridView) findViewById(R.id.gdBookshelf);
		// The column count comes from the appConfig preferences, or 4 if none is stored.
		gdBookshelf.setNumColumns(preferences.getInt("numColumns", 4));
		shelfGridViewAdapter.setData(JournalsList);
		gdBookshelf.setAdapter(shelfGridViewAdapter);
		gdBookshelf.setOnItemClickListener(this);
		gdBookshelf.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight into JournalsList because the adapter was given this same
		// list.
		JournalsEntity Journals = JournalsList.get(position);
		String pykm = Journals.getPykm();
		String islatest = Journals.getIslatest();
		// The ADD placeholder opens the subscription center instead of a journal.
		if (pykm != null && "ADD".equals(pykm)) {
			Intent intent = new Intent(getApplicationContext(),
					JournalSubCenterActivityB.class);
			startActivity(intent);
			getParent().overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.hold_still);
		} else {
			// Opening a journal flagged as latest clears the flag in memory and in the database,
			// and redraws the tile before the list screen opens.
			if ("true".equals(islatest)) {
				JournalsList.get(position).setIslatest("false");
				oprator.updateIslatestToBookshelf(JournalsList.get(position));
				shelfGridViewAdapter.notifyDataSetChanged();
			}
			Intent intent = new Intent(BookShelfActivity.this,
					BookListActivity.class);
			intent.putExtra("JournalsEntity", Journals);
			this.startActivity(intent);
			getParent().overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.hold_still);
		}
	}

	/**
	 * Only logged-in users can delete; anyone else is sent to the login screen, and the ADD tile
	 * never offers deletion. Returning true consumes the long press so no click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
	
		if (AccountUtil.isUserLogin(BookShelfActivity.this)) {
			if (JournalsList.get(position).getPykm() != null && !"ADD".equals(JournalsList.get(position).getPykm())) {
				showDeleteDialog(position);
			}
		} else {
			Intent intentLogin = new Intent(BookShelfActivity.this, LoginActivity.class);
			startActivity(intentLogin);
		}
		return true;
	}

	/**
	 * 删除订阅弹层
	 */
	private void showDeleteDialog(final int position) {
		// Builds a full-screen popup naming the journal. Yes cancels the subscription when the
		// network is up; otherwise it dismisses the popup and shows a toast. Each call creates a
		// new PopupWindow in popDeleteDialog, and both buttons dismiss whichever popup that field
		// holds.
		JournalsEntity Journals = JournalsList.get(position);
	    View contentView = inflater.inflate(R.layout.dialog_delete, null);
	    TextView tv_dialog_delete_info = (TextView)contentView.findViewById(R.id.tv_dialog_delete_info);
	    tv_dialog_delete_info.setText("《" + Journals.getCnname() + "》");
	    
		btn_dialog_del_yes = (Button) contentView.findViewById(R.id.btn_dialog_del_yes);
		btn_dialog_del_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(NetUtil.checkNet(getApplicationContext())){
					doCancelSubscriptionAction(position);
				} else {
					popDeleteDialog.dismiss();
					ToastUtils.defineToast(getApplicationContext(), "网络连接错误，请联网删除订阅源");
				}
			}
		});

		btn_dialog_del_cancel = (Button) contentView.findViewById(R.id.btn_dialog_del_cancel);
		btn_dialog_del_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popDeleteDialog.dismiss();
			}
		});

		popDeleteDialog = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popDeleteDialog.setBackgroundDrawable(new BitmapDrawable());
		popDeleteDialog.setFocusable(true);
		popDeleteDialog.showAtLocation(ll_parent, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 取消订阅
	 */
	protected void doCancelSubscriptionAction(final int position) {
		// The callbacks below use the journal chosen here, whatever its index is when the response
		// arrives.
		popDeleteDialog.dismiss();
		
		final JournalsEntity Journals = JournalsList.get(position);
		// Headers carry the app keys and the logged-in user's keys and UID. The body is one
		// SourceInfo form field holding the JSON built from SourceInfoEntity.
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/x-www-form-urlencoded");
		client.addHeader("Accept", "application/json");
		client.addHeader("AppKey", CommonVariables.AppKey);
		client.addHeader("AppSecret", CommonVariables.AppSecret);
		client.addHeader("SecretKey", AccountUtil.getSecretKey(this));
		client.addHeader("TokenSecret", AccountUtil.getTokenSecret(this));
		client.addHeader("UID", AccountUtil.getLoginUID(this));
		
		RequestParams params = new RequestParams();
		SourceInfoEntity sourceInfoEntity = new SourceInfoEntity();
		sourceInfoEntity.setPushID(DeviceUtils.getDeviceId(this));
		sourceInfoEntity.setPushAlias("");
		sourceInfoEntity.setSourceCode("");
		sourceInfoEntity.setSourceTypeName(CommonVariables.AcadMaga);
		// This call replaces the empty source code set above, so the request carries the journal's
		// pykm.
		sourceInfoEntity.setSourceCode(Journals.getPykm());
		sourceInfoEntity.setSourceName(Journals.getCnname());
		sourceInfoEntity.setPlatformType("android");
		sourceInfoEntity.setClientType("pad");
		
		params.put("SourceInfo", sourceInfoEntity.getJsonStr());
		client.post(CommonWebService.CancelSubscription, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						DebugLog.e("shelflog", "书架删除结果 = " + response);
						checkSubscribeResult(response, JournalSearchAdapter.ORDER_DELETE, Journals);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// Both failure overloads show the same toast, whether the error body came
						// back as text or as JSON.
						super.onFailure(statusCode, headers, responseString, throwable);
						ToastUtils.defineToast(BookShelfActivity.this, "《" + Journals.getCnname() + "》删除失败，请重试！");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						ToastUtils.defineToast(BookShelfActivity.this, "《" + Journals.getCnname() + "》删除失败，请重试！");
					}
				});
	}

	/**
	 * 处理删除订阅结果
	 */
	protected void checkSubscribeResult(JSONObject jsonObject, String order, final JournalsEntity journal) {
		// Only ErrorCode decides the outcome. On E0001 the journal and the order (ORDER_DELETE on
		// the cancel path) go to the database helper, and the grid itself is not changed here. Any
		// other code shows the failure toast. A missing ErrorCode throws JSONException, which is
		// only printed.
		try {
			String ErrorCode = jsonObject.getString("ErrorCode");
			if ("E0001".equals(ErrorCode)) {
				//同步订阅源到本地数据库
				oprator.SynSubscribeToLocalDB(journal, order);
			} else {
				ToastUtils.defineToast(BookShelfActivity.this, "《" + journal.getCnname() + "》删除失败，请重试！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批量同步服务端订阅源到本地
	 */
	public void synSubscribeInfo(final String username) {
		// Posts with no parameters and waits up to 120000 ms (two minutes). Unlike the cancel
		// request, it sends no UID header. Failures only reach the superclass handlers, so the
		// grid keeps its current content.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(120000);
		client.addHeader("Content-Type", "application/x-www-form-urlencoded");
		client.addHeader("Accept", "application/json");
		client.addHeader("AppKey", CommonVariables.AppKey);
		client.addHeader("AppSecret", CommonVariables.AppSecret);
		client.addHeader("SecretKey", AccountUtil.getSecretKey(this));
		client.addHeader("TokenSecret", AccountUtil.getTokenSecret(this));

		client.post(CommonWebService.SynSubscribeInfo, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				checkSynSubscribeResult(response, username);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	/**
	 * On E0001 it rebuilds JournalsList from KanQiList, tags each entry with the given user name,
	 * then stores and shows it. On E0042 it removes the user's journals locally and leaves only
	 * the ADD tile. Any other code changes nothing.
	 */
	protected void checkSynSubscribeResult(JSONObject jsonObject, String Uname) {
		try {
			String ErrorCode = jsonObject.getString("ErrorCode");
			if ("E0001".equals(ErrorCode)) {
				JournalsList.clear();
				JournalsList = new ArrayList<JournalsEntity>();
				
				JSONArray jsonArray = jsonObject.getJSONArray("KanQiList");
				// An empty KanQiList gives an empty list, which refreshUI turns into a grid
				// holding only the ADD tile.
				for (int i = 0; i < jsonArray.length(); i++) {
					JournalsEntity journal = new JournalsEntity();
					
					JSONObject item = jsonArray.getJSONObject(i);
					// isNull is true for both a missing key and an explicit JSON null, so absent
					// fields become null instead of making getString throw.
					String PYKM = item.isNull("PYKM") ? null : item.getString("PYKM");
					String Year = item.isNull("Year") ? null : item.getString("Year");
					String Period = item.isNull("Period") ? null : item.getString("Period");
					String CNName = item.isNull("CNName") ? null : item.getString("CNName");
					String ThName = item.isNull("ThName") ? null : item.getString("ThName");
					String CoverUrl = item.isNull("CoverUrl") ? null : item.getString("CoverUrl");
					String BookUrl = item.isNull("BookUrl") ? null : item.getString("BookUrl");
					String IsLatest = item.isNull("IsLatest") ? null : item.getString("IsLatest");

					journal.setUname(Uname);
					journal.setPykm(PYKM);
					journal.setYear(Year);
					journal.setPeriod(Period);
					journal.setCnname(CNName);
					journal.setThname(ThName);
					journal.setCoverurl(CoverUrl);
					journal.setBookurl(BookUrl);
					journal.setIslatest(IsLatest);					
					
					JournalsList.add(journal);
				}
				SynSubscribeInfoToLocalDB(JournalsList, Uname);
			} else if ("E0042".equals(ErrorCode)) {
				JournalsList.clear();
				oprator.deleteAllJournalsByUname(uname);
				CommonVariables.subscribePykmList.clear();
				// The list was just cleared, so the shared pykm list ends up empty.
				CommonVariables.subscribePykmList = getSubscribePykm(JournalsList);
				JournalsList.add(new JournalsEntity("ADD",
				"http://www.shelf.example/add.png", "false"));
				shelfGridViewAdapter.setData(JournalsList);
				shelfGridViewAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the fetched list through its own DBOprator before calling refreshUI. Because
	 * refreshUI appends the ADD tile afterwards, the placeholder is never stored.
	 */
	private void SynSubscribeInfoToLocalDB(ArrayList<JournalsEntity> journalsList, String Uname) {
		DBOprator oprator = new DBOprator(BookShelfActivity.this);
		oprator.SynSubscribeToLocalDB(journalsList);
		refreshUI(journalsList, Uname);
	}
	
	/**
	 * 刷新视图
	 */
	private void refreshUI(ArrayList<JournalsEntity> journalsList, String uname) {
		// The ADD tile is appended to the caller's list, which is also the list handed to the
		// adapter. The pykm list is built before it, so it names only real subscriptions.
		CommonVariables.subscribePykmList.clear();
		CommonVariables.subscribePykmList = getSubscribePykm(journalsList);
		journalsList.add(new JournalsEntity("ADD",
				"http://www.shelf.example/add.png", "false"));
		shelfGridViewAdapter.setData(journalsList);
		shelfGridViewAdapter.notifyDataSetChanged();
	}
	
	/*
	 * 获取订阅刊物的拼音库名
	 */
	private ArrayList<String>  getSubscribePykm(ArrayList<JournalsEntity> journalsList) {
		// Returns one pykm per journal in list order, keeping null pykm values. A null or empty
		// input yields an empty list, never null.
		ArrayList<String> pykmList = new ArrayList<String>();
		if (journalsList != null && journalsList.size() > 0) {
			pykmList = new ArrayList<String>();
			for (int i = 0; i < journalsList.size(); i++) {
				pykmList.add(journalsList.get(i).getPykm());
			}
			return pykmList;
		} else {
			return pykmList;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the three receivers registered in regiRecr, and cancels the timer so a pending
		// reset task does not run after destruction.
		this.unregisterReceiver(loginSuccessReceiver);
		this.unregisterReceiver(subChangeReceiver);
		this.unregisterReceiver(synSubToLocalDBSuccessReceiver);
		tExit.cancel();
		super.onDestroy();
	}

	/**
	 * 登录成功后的广播
	 */
	public class LoginSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Syncs from the server only when the stored user name differs from the one shown, so
			// logging in again as the same user reloads nothing.
			if (intent.getAction().equals(CommonVariables.loginSuccessAction)) {
				String username = AccountUtil.getUserName(BookShelfActivity.this);
				if (!username.equals(uname)) {
					uname = username;
					synSubscribeInfo(uname);
				}
			}
		}
	}

	/**
	 * Reloads the grid from the local database for the current user, with the same pykm-then-ADD
	 * order as refreshUI.
	 */
	public class SubChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BookShelfActivity.subChangeAction)) {
				JournalsList.clear();
				JournalsList = oprator.queryAllJournals(uname);
				
				CommonVariables.subscribePykmList.clear();
				CommonVariables.subscribePykmList = getSubscribePykm(JournalsList);
				
				JournalsList.add(new JournalsEntity("ADD",
						"http://www.shelf.example/add.png", "false"));
				shelfGridViewAdapter.setData(JournalsList);
				shelfGridViewAdapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * Performs the same database reload as SubChangeReceiver, triggered when the sync-finished
	 * action arrives.
	 */
	public class SynSubToLocalDBSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BookShelfActivity.synSubSuccessAction)) {
				JournalsList.clear();
				JournalsList = oprator.queryAllJournals(uname);
				
				CommonVariables.subscribePykmList.clear();
				CommonVariables.subscribePykmList = getSubscribePykm(JournalsList);
				
				JournalsList.add(new JournalsEntity("ADD",
						"http://www.shelf.example/add.png", "false"));
				shelfGridViewAdapter.setData(JournalsList);
				shelfGridViewAdapter.notifyDataSetChanged();
			}
		}

	}
	
	/**
	 * The first back press sets isExit, shows the exit toast and schedules task to reset isExit
	 * after 2000 ms. A second press inside that window terminates through AgentApp. For example,
	 * presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms each only show the
	 * toast.
	 */
	public void exitApp() {
		 if (!isExit) {  
			 isExit = true;
			 ToastUtils.defineToast(this, getResources().getString(R.string.exit_app));
			 if (hasTask) {
				 // The earlier task has already run and cannot be scheduled again, so a new one replaces it.
				 task = new TimerTask() {
					 @Override
					 public void run() {
						 isExit = false;
						 hasTask = true;
					 }
				 };
				 hasTask = false;
			 }
			 if (!hasTask) {  
				 // task has not run yet here: one that had was replaced above.
				 tExit.schedule(task, 2000);
			 }  
		 } else {
			 AgentApp agent = (AgentApp) getApplication();
			 agent.onTerminate();
		 }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press counts; key repeats from holding the button go
		// to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
