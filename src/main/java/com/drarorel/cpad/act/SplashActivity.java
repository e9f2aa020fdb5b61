/*
 * Shows the splash screen for a fixed three-second delay and then opens HomeActivity, doing
 * start-up work in the meantime. That work is push registration, a saved column-count preference
 * for small dense screens, and a subscription sync. The sync runs only when a stored user name
 * exists and a network is active. It posts to the server, turns the returned list into
 * JournalsEntity objects and writes them through DBOprator, or clears the user's local entries on
 * one error code. The timer does not wait for the sync, so the screen switch can happen before or
 * after the response arrives.
 */
package com.drarorel.cpad.act;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.JournalsEntity;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.DeviceUtils;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	private DBOprator oprator;
	private String Uname;
	private ArrayList<JournalsEntity> JournalsList;
	/**
	 * Delay in milliseconds before cutToMainUI runs: 3000 ms is three seconds.
	 */
	private final long arrangementTime = 3000;
	/**
	 * Kept as a field so onDestroy can cancel the pending switch.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_normal_splash);

		// init runs prepData before initData, so oprator exists before a sync response can reach
		// checkSynSubscribeResult.
		init();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the scheduled task from starting HomeActivity after the splash is
		// already gone, for example when the user leaves within the three seconds.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * 初始化方法
	 */
	private void init() {
		// 初始化线程
		initTask();
		// 【信鸽推送】注册信鸽推送
		registMsgPushs();
		// 数据准备
		prepData();
		// 初始化数据（同步订阅信息）
		initData();
	}

	/**
	 * 初始化线程
	 */
	private void initTask() {
		timer = new Timer();
		// The task fires once, on the Timer's own background thread, whatever the state of the
		// sync request.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				cutToMainUI("正常进入");
			}
		}, arrangementTime);
	}

	private void registMsgPushs() {
		XGPushConfig.enableDebug(this, true);
		// The outcome of registration is only logged and does not affect start-up.
		XGPushManager.registerPush(getApplicationContext(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						DebugLog.e("WENCONG", "【信鸽推送】注册成功，注册码为：" + data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						DebugLog.e("WENCONG", "【信鸽推送】注册失败，错误码为：" + errCode
								+ ",错误信息为：" + msg);
					}
				});
	}

	/**
	 * 数据准备(创建设备数据库实体对象)
	 */
	private void prepData() {
		prepDisplayinfo();
		oprator = new DBOprator(this);
	}

	private void prepDisplayinfo() {
		DeviceUtils.getScreenInfo(this);

		// 屏幕密度不低于 1.3 且宽度不超过 800 时按三列显示
		if (1.3 <= DeviceUtils.screenDensity && 800 >= DeviceUtils.screenWidth) {
			// Example: density 1.5 and width 720 writes 3. Density 1.0, or a width of 1080, writes
			// nothing and keeps any value stored earlier.
			SharedPreferences preferences = getSharedPreferences("appConfig",
					MODE_PRIVATE);
			preferences.edit().putInt("numColumns", 3).commit();
		}
	}

	/**
	 * 初始化数据（同步订阅信息）
	 */
	private void initData() {
		// 如果用户名存在，网络可访问，那么发送快期同步
		if (isUserNameExist() && isNetAvailable()) {
			synSubscribeInfo();
		}
	}

	/**
	 * 查看本地用户名是否存在
	 * 
	 * @return 本地用户名存在true；不存在false
	 */
	private boolean isUserNameExist() {
		// Side effect: Uname is stored here and later used to tag each synced entity and to choose
		// whose entries to delete.
		Uname = AccountUtil.getUserName(this);
		if (Uname != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查看网络信息
	 * 
	 * @return 网络可访问true;网络不可访问false
	 */
	private boolean isNetAvailable() {
		ConnectivityManager cmanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when no network is connected, which the check below treats as unavailable.
		NetworkInfo info = cmanager.getActiveNetworkInfo();
		// info == null 没网 或者 没办法联网
		// info.isAvailable() 可用的联网方式
		if (info != null && info.isAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * 向服务器请求同步当前用户的订阅信息
	 */
	private void synSubscribeInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		// 30 * 1000 gives a 30-second timeout.
		client.setTimeout(30 * 1000);
		client.addHeader("Content-Type", "application/x-www-form-urlencoded");
		client.addHeader("Accept", "application/json");
		client.addHeader("AppKey", CommonVariables.AppKey);
		client.addHeader("AppSecret", CommonVariables.AppSecret);
		// Account credentials go in headers, and the request body is null.
		client.addHeader("SecretKey", AccountUtil.getSecretKey(this));
		client.addHeader("TokenSecret", AccountUtil.getTokenSecret(this));

		client.post(CommonWebService.SynSubscribeInfo, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						DebugLog.e("sunzn", response.toString());
						// Only a JSON object body reaches the parser; on either failure callback
						// nothing is synced or deleted.
						checkSynSubscribeResult(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable e, JSONObject errorResponse) {
					}

				});
	}

	/**
	 * 订阅同步Response处理方法
	 * 
	 * @param jsonObject
	 */
	protected void checkSynSubscribeResult(JSONObject jsonObject) {
		try {
			// getString throws if ErrorCode is absent; the catch below then leaves the local data
			// unchanged.
			String ErrorCode = jsonObject.getString("ErrorCode");
			if ("E0001".equals(ErrorCode)) {
				JournalsList = new ArrayList<JournalsEntity>();
				JSONArray jsonArray = jsonObject.getJSONArray("KanQiList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JournalsEntity journals = new JournalsEntity();
					JSONObject jsonSubscribe = jsonArray.getJSONObject(i);
					// isNull is true for a missing key or a JSON null, so such fields become Java
					// null instead of throwing or becoming text.
					String PYKM = jsonSubscribe.isNull("PYKM") ? null
							: jsonSubscribe.getString("PYKM");
					String Year = jsonSubscribe.isNull("Year") ? null
							: jsonSubscribe.getString("Year");
					String Period = jsonSubscribe.isNull("Period") ? null
							: jsonSubscribe.getString("Period");
					String CNName = jsonSubscribe.isNull("CNName") ? null
							: jsonSubscribe.getString("CNName");
					String ThName = jsonSubscribe.isNull("ThName") ? null
							: jsonSubscribe.getString("ThName");
					String CoverUrl = jsonSubscribe.isNull("CoverUrl") ? null
							: jsonSubscribe.getString("CoverUrl");
					String BookUrl = jsonSubscribe.isNull("BookUrl") ? null
							: jsonSubscribe.getString("BookUrl");
					String isLatest = jsonSubscribe.isNull("IsLatest") ? null
							: jsonSubscribe.getString("IsLatest");
					journals.setUname(Uname);
					journals.setPykm(PYKM);
					journals.setYear(Year);
					journals.setPeriod(Period);
					journals.setCnname(CNName);
					journals.setThname(ThName);
					journals.setCoverurl(CoverUrl);
					journals.setBookurl(BookUrl);
					journals.setIslatest(isLatest);

					// If a later element fails to parse, the whole list is dropped, because the
					// database write happens only after the loop finishes.
					JournalsList.add(journals);
				}
				// The full list goes in one call; an empty KanQiList passes an empty list.
				SynSubscribeInfoToLocalDB(JournalsList);
			} else if ("E0042".equals(ErrorCode)) {
				// 清空该用户的所有订阅信息，因为用户的本地缓存订阅信息是错误的
				oprator.deleteAllJournalsByUname(Uname);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void SynSubscribeInfoToLocalDB(
			ArrayList<JournalsEntity> journalsList) {
		oprator.SynSubscribeToLocalDB(journalsList);
	}

	protected void cutToMainUI(String string) {
		// finish removes the splash so Back from HomeActivity does not return to it.
		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(intent);
		finish();
		// 应用启动
		StatService.onEvent(this, "启动应用", "启动应用", 1);
	}
}
