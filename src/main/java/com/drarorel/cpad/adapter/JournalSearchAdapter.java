/*
 * Turns a list of journal search results into rows showing name, cycle, organizer and a subscribe
 * toggle, and draws null entries as a shared loading footer. Tapping a row's toggle checks the
 * network and the login, then doSubscribeAction opens LoadingActivity, posts the journal's source
 * info to the subscribe or cancel URL, and passes the JSON reply to checkSubscribeResult. That
 * method updates CommonVariables.subscribePykmList and the local database through DBOprator, then
 * reports the outcome to the Handler given by setHandler. Callers must call setData before the
 * list is drawn and setHandler before any reply arrives, since both fields start null.
 */
package com.drarorel.cpad.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.act.LoadingActivity;
import com.drarorel.cpad.act.LoginActivity;
import com.drarorel.cpad.bean.JournalSearchResultEntity;
import com.drarorel.cpad.bean.JournalsEntity;
import com.drarorel.cpad.bean.SourceInfoEntity;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.DeviceUtils;
import com.drarorel.cpad.utils.NetUtil;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅搜索结果适配器
 * 
 */
public class JournalSearchAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<JournalSearchResultEntity> mJournalsResults;
	/**
	 * Receives message 5 with an Object[] of order and position when a change succeeds, 6 when it
	 * fails, and 7 for the E0070 reply.
	 */
	private Handler mHandler;

	private DBOprator mOprator;
	/**
	 * Set by each doSubscribeAction call just before the post that reads it.
	 */
	private String mSubscribeActionURL;

	/**
	 * One footer instance is built in the constructor and returned for every null entry.
	 */
	private View mFooterView;
	private LayoutInflater mInflater;
	/**
	 * One client serves every request, and doSubscribeAction adds its headers again before each
	 * post.
	 */
	private AsyncHttpClient mClient;

	/**
	 * These two values pick the URL, go into the LoadingActivity "order" extra and come back in
	 * the success message.
	 */
	public static String ORDER_INSERT = "insert";
	public static String ORDER_DELETE = "delete";
	/**
	 * Sent as SourceTypeName in every request, and null until setSourceTypeName is called.
	 */
	private String mSourceTypeName;

	@SuppressWarnings("static-access")
	public JournalSearchAdapter(Context context) {
		this.mContext = context;
		this.mOprator = new DBOprator(context);
		this.mClient = new AsyncHttpClient();
		// Must run before the footer layout params below, which read DeviceUtils.screenWidth.
		DeviceUtils.getScreenInfo(context);
		mInflater = LayoutInflater.from(context);
		mFooterView = (LinearLayout) mInflater.inflate(R.layout.layout_loadingmore_list_footer, null);
		AbsListView.LayoutParams pl = new AbsListView.LayoutParams(DeviceUtils.screenWidth, AbsListView.LayoutParams.WRAP_CONTENT);
		mFooterView.setLayoutParams(pl);
	}

	public void setData(ArrayList<JournalSearchResultEntity> journalsResults) {
		this.mJournalsResults = journalsResults;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public void setSourceTypeName(String sourceTypeName) {
		this.mSourceTypeName = sourceTypeName;
	}

	@Override
	public int getCount() {
		// Throws if setData was never called; null entries in the list count as rows and render as
		// the footer.
		return mJournalsResults.size();
	}

	@Override
	public Object getItem(int position) {
		return mJournalsResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final JournalSearchResultEntity resultEntity = (JournalSearchResultEntity) getItem(position);
		if (resultEntity == null) {
			view = mFooterView;
		} else {
			ViewHolder drawholder;
			// A recycled footer carries no ViewHolder tag, so it cannot be rebound and a fresh row
			// is inflated instead.
			if (view == null || (view != null && view == mFooterView)) {
				drawholder = new ViewHolder();
				view = mInflater.inflate(R.layout.item_journal_search_result, null);
				drawholder.ll_container = (LinearLayout) view.findViewById(R.id.ll_journal_search_container);
				drawholder.tv_cnname = (TextView) view.findViewById(R.id.tv_cnname);
				drawholder.tv_cycle = (TextView) view.findViewById(R.id.tv_cycle);
				drawholder.tv_organizer = (TextView) view.findViewById(R.id.tv_organizer);
				drawholder.ll_add_bg = (LinearLayout) view.findViewById(R.id.ll_add_bg);
				drawholder.iv_add_state = (ImageView) view.findViewById(R.id.iv_add_state);
				drawholder.iv_line_vertical = (ImageView) view.findViewById(R.id.iv_journal_search_line_vertical);
				drawholder.tv_add_substate = (TextView) view.findViewById(R.id.tv_add_substate);
				view.setTag(drawholder);

			} else {
				drawholder = (ViewHolder) view.getTag();
			}
			final JournalSearchResultEntity entity = mJournalsResults.get(position);
			drawholder.tv_cnname.setText(entity.getName());
			drawholder.tv_cycle.setText("周期：" + entity.getPeriodName());
			drawholder.tv_organizer.setText("主办：" + entity.getOrganizers());
			// Only the exact string "true" shows the added state; null or any other value shows
			// the add button.
			if ("true".equals(entity.getSubState())) {
				drawholder.iv_add_state.setImageResource(R.drawable.btn_journal_center_already_add);
				drawholder.tv_add_substate.setText(R.string.journal_add_ok);
				drawholder.tv_add_substate.setTextColor(mContext.getResources().getColor(R.color.cababab));
			} else {
				drawholder.iv_add_state.setImageResource(R.drawable.btn_journal_center_add);
				drawholder.tv_add_substate.setText(R.string.journal_add_text);
				drawholder.tv_add_substate.setTextColor(mContext.getResources().getColor(R.color.ce49616));
			}

			// Positions pair up to share a background: 0 and 1 get cf7f4eb (0/2%2 is 0, and
			// (1+1)/2%2 is 1), 2 and 3 get white, 4 and 5 get cf7f4eb again; only even positions
			// show the vertical line.
			if (position % 2 == 0) {
				drawholder.iv_line_vertical.setVisibility(View.VISIBLE);
				if ((position / 2) % 2 == 0) {
					drawholder.ll_container.setBackgroundColor(mContext.getResources().getColor(R.color.cf7f4eb));
				} else {
					drawholder.ll_container.setBackgroundColor(mContext.getResources().getColor(R.color.cffffff));
				}
			} else {
				drawholder.iv_line_vertical.setVisibility(View.GONE);
				if ((position + 1) / 2 % 2 == 1) {
					drawholder.ll_container.setBackgroundColor(mContext.getResources().getColor(R.color.cf7f4eb));
				} else {
					drawholder.ll_container.setBackgroundColor(mContext.getResources().getColor(R.color.cffffff));
				}
			}
			// A new listener is set on every bind so that a recycled row acts on the entity and
			// position of its current item.
			drawholder.ll_add_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetUtil.checkNet(mContext)) {
						if (AccountUtil.isUserLogin(mContext)) {
							StatService.onEvent(mContext, "订阅期刊", "订阅期刊", 1);
							// The toggle direction is read from SubState at tap time, not at bind
							// time.
							if ("true".equals(entity.getSubState())) {
								doSubscribeAction(position, ORDER_DELETE);
							} else {
								doSubscribeAction(position, ORDER_INSERT);
							}
						} else {
							Intent intentLogin = new Intent(mContext, LoginActivity.class);
							mContext.startActivity(intentLogin);
						}
					} else {
						Toast.makeText(mContext, "网络不给力，请检查后重试", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		return view;
	}

	/**
	 * 为某个期刊添加(取消)订阅
	 * 
	 */
	protected void doSubscribeAction(final int position, final String order) {
		// LoadingActivity is started before the request goes out, with the order passed as its
		// "order" extra.
		if (ORDER_INSERT.equals(order)) {
			Intent subIntent = new Intent(mContext, LoadingActivity.class);
			subIntent.putExtra("order", ORDER_INSERT);
			mContext.startActivity(subIntent);
			mSubscribeActionURL = CommonWebService.Subscription;

		} else if (ORDER_DELETE.equals(order)) {
			Intent subIntent = new Intent(mContext, LoadingActivity.class);
			subIntent.putExtra("order", ORDER_DELETE);
			mContext.startActivity(subIntent);
			mSubscribeActionURL = CommonWebService.CancelSubscription;
		}
		final JournalSearchResultEntity entity = (JournalSearchResultEntity) getItem(position);

		// 构造Client
		mClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
		// Account values are read from AccountUtil on every call, so the current login is used.
		mClient.addHeader("Accept", "application/json");
		mClient.addHeader("AppKey", CommonVariables.AppKey);
		mClient.addHeader("AppSecret", CommonVariables.AppSecret);
		mClient.addHeader("SecretKey", AccountUtil.getSecretKey(mContext));
		mClient.addHeader("TokenSecret", AccountUtil.getTokenSecret(mContext));
		mClient.addHeader("UID", AccountUtil.getLoginUID(mContext));

		// 构造主体参数
		RequestParams params = new RequestParams();
		// The whole SourceInfoEntity becomes one JSON string in the "SourceInfo" form field.
		SourceInfoEntity sourceInfoEntity = new SourceInfoEntity();
		sourceInfoEntity.setPushID(DeviceUtils.getDeviceId(mContext));
		sourceInfoEntity.setPushAlias("");
		sourceInfoEntity.setSourceCode("");
		sourceInfoEntity.setSourceTypeName(mSourceTypeName);
		// The journal's code replaces the empty SourceCode set two lines above.
		sourceInfoEntity.setSourceCode(entity.getCode());
		sourceInfoEntity.setSourceName(entity.getName());
		sourceInfoEntity.setPlatformType("android");
		sourceInfoEntity.setClientType("pad");
		params.put("SourceInfo", sourceInfoEntity.getJsonStr());

		// 发送请求
		mClient.post(mSubscribeActionURL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				DebugLog.e("JournalSearchAdapter", "doSubscribeAction response = " + response);
				// The reply is turned back into a string and parsed again inside
				// checkSubscribeResult.
				checkSubscribeResult(response.toString(), order, position);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Transport errors and replies that are not JSON both end here and send message 6.
				super.onFailure(statusCode, headers, responseString, throwable);
				// 操作失败
				mHandler.obtainMessage(6).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// 操作失败
				mHandler.obtainMessage(6).sendToTarget();
			}

		});

	}

	/**
	 * 检查订阅(取消订阅)的结果
	 * 
	 */
	protected void checkSubscribeResult(String response, String order, int position) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// A missing ErrorCode or ErrorMessage throws into the catch below, so no message is
			// sent.
			String ErrorCode = jsonObject.getString("ErrorCode");
			String ErrorMessage = jsonObject.getString("ErrorMessage");
			// E0001 takes the success path for both orders; its branches keep the shared code list
			// and the local database in step with the server.
			if ("E0001".equals(ErrorCode)) {
				if (ORDER_DELETE.equals(order)) {
					// 手动同步本地数据库
					JournalSearchResultEntity entity = (JournalSearchResultEntity) getItem(position);
					String Uname = AccountUtil.getUserName(mContext);
					String PYKM = entity.getCode();
					JournalsEntity journals = new JournalsEntity();
					journals.setUname(Uname);
					journals.setPykm(PYKM);
					// The code leaves the shared list before the database sync.
					CommonVariables.subscribePykmList.remove(PYKM);
					this.mOprator.SynSubscribeToLocalDB(journals, order);

					// 操作成功
					Object[] pobject = { order, position };
					// Nothing here changes the entity's SubState; the receiver gets the order and
					// position in the message object.
					mHandler.obtainMessage(5, pobject).sendToTarget();

				} else if (ORDER_INSERT.equals(order)) {
					// 手动同步本地数据库
					JournalsEntity journals = new JournalsEntity();
					// Every field is read before anything changes, so a missing key aborts with
					// neither the list nor the database touched.
					JSONObject object = jsonObject.getJSONObject("LatestMagaKanQi");
					String PYKM = object.getString("PYKM");
					String Year = object.getString("Year");
					String Period = object.getString("Period");
					String CNName = object.getString("CNName");
					String ThName = object.getString("ThName");
					String CoverUrl = object.getString("CoverUrl");
					String BookUrl = object.getString("BookUrl");
					String IsLatest = object.getString("IsLatest");
					journals.setUname(AccountUtil.getUserName(mContext));
					journals.setPykm(PYKM);
					journals.setYear(Year);
					journals.setPeriod(Period);
					journals.setCnname(CNName);
					journals.setThname(ThName);
					journals.setCoverurl(CoverUrl);
					journals.setBookurl(BookUrl);
					journals.setIslatest(IsLatest);
					CommonVariables.subscribePykmList.add(PYKM);
					this.mOprator.SynSubscribeToLocalDB(journals, order);

					// 操作成功
					Object[] pobject = { order, position };
					mHandler.obtainMessage(5, pobject).sendToTarget();

				}
			} else if ("E0070".equals(ErrorCode)) {
				// Sends message 7 and shows the server's own ErrorMessage text.
				mHandler.obtainMessage(7).sendToTarget();
				Toast.makeText(mContext, ErrorMessage, Toast.LENGTH_SHORT).show();
			} else {
				// 操作失败
				mHandler.obtainMessage(6).sendToTarget();
			}
		} catch (JSONException e) {
			// A parse failure is only printed; the Handler receives no message in this case.
			e.printStackTrace();
		}
	}

	/**
	 * Caches a row's child views in its tag so that rebinding skips findViewById.
	 */
	public final class ViewHolder {
		public TextView tv_cnname;
		public TextView tv_organizer;
		public TextView tv_cycle;
		public LinearLayout ll_add_bg;
		public ImageView iv_add_state;
		public LinearLayout ll_container;
		public ImageView iv_line_vertical;
		public TextView tv_add_substate;
	}
}
