/*
 * Lists journal search results with name, cycle and organizer, plus a button that subscribes to or
 * unsubscribes from each journal. A click checks the network and the login, then doSubscribeAction
 * opens a loading screen, posts the source info to the matching web service and hands the reply to
 * checkSubscribeResult. That method updates CommonVariables.subscribePykmList and the local
 * database through DBOprator. Results reach the screen only as messages on the Handler given by
 * setHandler, so setHandler and setData must be called before rows are drawn or clicked;
 * setSourceTypeName supplies the type name sent with each request.
 */
package com.drarorel.cpad.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JournalCenterContentAdapter extends BaseAdapter {

	/**
	 * These order strings pass between the click handler, the request, the loading screen's intent
	 * extra and the Handler messages, and they choose both the URL and how the reply is applied.
	 */
	public static String ORDER_INSERT = "insert";
	public static String ORDER_DELETE = "delete";
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<JournalSearchResultEntity> mJournalsContent;
	private AsyncHttpClient mClient;
	private DBOprator mOprator;
	private Handler mHandler;
	/**
	 * Set by doSubscribeAction just before each post and read only there.
	 */
	private String mSubscribeActionURL;
	private String mSourceTypeName;

	public JournalCenterContentAdapter(Context context) {
		mContext = context;
		mOprator = new DBOprator(context);
		mClient = new AsyncHttpClient();
		DeviceUtils.getScreenInfo(context);
		mInflater = LayoutInflater.from(context);
	}

	public void setData(ArrayList<JournalSearchResultEntity> JournalsContent) {
		this.mJournalsContent = JournalsContent;
	}
	
	public void setHandler(Handler handler) {
		mHandler = handler;
	}
	
	public void setSourceTypeName(String sourceTypeName) {
		mSourceTypeName = sourceTypeName;
	}

	@Override
	public int getCount() {
		return mJournalsContent.size();
	}

	@Override
	public Object getItem(int position) {
		return mJournalsContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Fetched before binding so the click listener below can capture this row's entity as
		// final.
		final JournalSearchResultEntity contentEntity = (JournalSearchResultEntity) getItem(position);
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_journal_center_content, null);
			holder.tv_cnname = (TextView) convertView.findViewById(R.id.tv_cnname);
			holder.tv_cycle = (TextView) convertView.findViewById(R.id.tv_cycle);
			holder.tv_organizer = (TextView) convertView.findViewById(R.id.tv_organizer);
			holder.ll_substate_bg = (LinearLayout) convertView.findViewById(R.id.ll_substate_bg);
			holder.iv_substate_bg = (ImageView) convertView.findViewById(R.id.iv_substate_bg);
			holder.tv_substate = (TextView) convertView.findViewById(R.id.tv_substate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_cnname.setText(contentEntity.getName());
		holder.tv_cycle.setText("周期：" + contentEntity.getPeriodName());
		holder.tv_organizer.setText("主办：" + contentEntity.getOrganizers());
		
		// Only the exact string true counts as subscribed; null or any other value shows the add
		// button.
		if("true".equals(contentEntity.getSubState())){
			holder.iv_substate_bg.setImageResource(R.drawable.btn_journal_center_already_add);
			holder.tv_substate.setTextColor(mContext.getResources().getColor(R.color.cababab));
			holder.tv_substate.setText(mContext.getResources().getString(R.string.journal_add_ok));
		}else{
			holder.iv_substate_bg.setImageResource(R.drawable.btn_journal_center_add);
			holder.tv_substate.setTextColor(mContext.getResources().getColor(R.color.ce49616));
			holder.tv_substate.setText(mContext.getResources().getString(R.string.journal_add_text));
		}
		
		// A new listener is attached on each bind and replaces the one from the row this recycled
		// view last showed, so a click acts on the current position.
		holder.ll_substate_bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(NetUtil.checkNet(mContext)){
					if(AccountUtil.isUserLogin(mContext)){
						StatService.onEvent(mContext, "订阅期刊", "订阅期刊", 1);
						// The state is read at click time, so the button toggles: subscribed rows
						// send delete and all others send insert.
						if("true".equals(contentEntity.getSubState())){
							doSubscribeAction(position,ORDER_DELETE);
						}else{
							doSubscribeAction(position,ORDER_INSERT);
						}
					}else {
						Intent intentLogin = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intentLogin);
					}
				}else{
					Toast.makeText(mContext, "网络不给力，请检查后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});

		return convertView;
	}
	
	/**
	 * 订阅按钮调用方法
	 * @param position
	 * @param order
	 */
	protected void doSubscribeAction(final int position,final String order) {
		// An order other than insert or delete starts no loading screen and leaves the URL set by
		// the previous call.
		if(ORDER_INSERT.equals(order)){
			Intent subIntent = new Intent(mContext, LoadingActivity.class);
			subIntent.putExtra("order",ORDER_INSERT );
			mContext.startActivity(subIntent);
			mSubscribeActionURL = CommonWebService.Subscription;
		}else if(ORDER_DELETE.equals(order)){
			Intent subIntent = new Intent(mContext, LoadingActivity.class);
			subIntent.putExtra("order", ORDER_DELETE);
			mContext.startActivity(subIntent);
			mSubscribeActionURL = CommonWebService.CancelSubscription;
		}
		final JournalSearchResultEntity entity = (JournalSearchResultEntity) getItem(position);
		// These headers carry the AppKey and AppSecret values from CommonVariables and the current
		// user's keys and UID from AccountUtil.
		mClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
		mClient.addHeader("Accept", "application/json");
		mClient.addHeader("AppKey", CommonVariables.AppKey);
		mClient.addHeader("AppSecret", CommonVariables.AppSecret);
		mClient.addHeader("SecretKey", AccountUtil.getSecretKey(mContext));
		mClient.addHeader("TokenSecret", AccountUtil.getTokenSecret(mContext));
		mClient.addHeader("UID", AccountUtil.getLoginUID(mContext));
		RequestParams params = new RequestParams();
		SourceInfoEntity sourceInfoEntity = new SourceInfoEntity();
		sourceInfoEntity.setPushID(DeviceUtils.getDeviceId(mContext));
		// SourceCode is first set empty and then overwritten with the journal code, so the journal
		// code is what gets sent.
		sourceInfoEntity.setPushAlias("");
		sourceInfoEntity.setSourceCode("");
		sourceInfoEntity.setSourceTypeName(mSourceTypeName);
		sourceInfoEntity.setSourceCode(entity.getCode());
		sourceInfoEntity.setSourceName(entity.getName());
		sourceInfoEntity.setPlatformType("android");
		sourceInfoEntity.setClientType("pad");
		// The entity goes out as the single string returned by getJsonStr, under the SourceInfo
		// form field.
		params.put("SourceInfo", sourceInfoEntity.getJsonStr());
		mClient.post(mSubscribeActionURL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("journaldev", "订阅结果：" + response);
				// The reply is turned back into text and parsed again in checkSubscribeResult;
				// order and position are the values captured when the request started.
				checkSubscribeResult(response.toString(),order,position);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// Both failure overloads post message 6 with the order, the same message sent for
				// an ErrorCode that is not handled.
				mHandler.obtainMessage(6,order).sendToTarget();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				mHandler.obtainMessage(6,order).sendToTarget();
			}
		});
	}
	
	/**
	 * 订阅结果判断方法
	 * @param response
	 * @param order
	 * @param position
	 */
	protected void checkSubscribeResult(String response,String order,int position) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// getString throws JSONException when ErrorCode or ErrorMessage is missing; the catch
			// below only prints the trace, so no Handler message is sent.
			String ErrorCode = jsonObject.getString("ErrorCode");
			String ErrorMessage = jsonObject.getString("ErrorMessage");
			// Only E0001 changes local state; the position is looked up again in the current list,
			// so the list must not change while a request is in flight.
			if("E0001".equals(ErrorCode)){
				if(ORDER_DELETE.equals(order)){
					JournalSearchResultEntity entity = (JournalSearchResultEntity) getItem(position);
					String Uname = AccountUtil.getUserName(mContext);
					String PYKM = entity.getCode();
					JournalsEntity journals = new JournalsEntity();
					journals.setUname(Uname);
					journals.setPykm(PYKM);
					// Removing the code from the shared list and syncing the database keeps both
					// in step with the server before message 5 reports the order and position.
					CommonVariables.subscribePykmList.remove(PYKM);
					mOprator.SynSubscribeToLocalDB(journals, order);
					mHandler.obtainMessage(5,new Object[]{order,position}).sendToTarget();
				}else if(ORDER_INSERT.equals(order)){
					JournalsEntity journals = new JournalsEntity();
					// For insert, the reply's LatestMagaKanQi object supplies the stored record; a
					// missing key throws and skips the list, database and message updates.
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
					mOprator.SynSubscribeToLocalDB(journals, order);
					mHandler.obtainMessage(5,new Object[]{order,position}).sendToTarget();
				}
			}else if("E0070".equals(ErrorCode)){
				// E0070 sends message 7 with no payload and shows the server's ErrorMessage as a
				// short toast, since duration 0 is the short length.
				mHandler.obtainMessage(7).sendToTarget();
				Toast.makeText(mContext, ErrorMessage, 0).show();
			}else{
				mHandler.obtainMessage(6 , order).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches the row's child views so rebinding skips findViewById.
	 */
	public final class ViewHolder {

		public TextView tv_cnname,tv_cycle,tv_organizer,tv_substate;
		public LinearLayout ll_substate_bg;
		public ImageView iv_substate_bg;

	}

}
