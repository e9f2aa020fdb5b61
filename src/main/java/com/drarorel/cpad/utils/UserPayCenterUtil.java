/*
 * Asks the payment web service about one document, then acts on the error code in the JSON reply.
 * It either queues the download, shows a payment popup, opens the login screen, or shows the
 * server's message in a toast. The popup's buttons call getPayInfo again through PopupBtnListener.
 * The static isPay flag makes that repeat request send action PAY instead of check. The static
 * errorCode tells the listener whether to pay or to recharge. The caller's handler gets message 1
 * whenever a request finishes, and message 2 with the entity when a download is queued.
 */
package com.drarorel.cpad.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.act.HomeActivity;
import com.drarorel.cpad.act.LoginActivity;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.bean.DownLoadObjEntity;
import com.drarorel.cpad.bean.PaymentInfoEntity;
import com.drarorel.cpad.interfaces.IDataViewCallBacks;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/*
 * desc：通过GetPayHandler获取文献价格、账户余额、点券等，并处理支付
 */
public class UserPayCenterUtil {
	/**
	 * Only one payment popup is kept; the listener always dismisses whichever popup was shown most
	 * recently.
	 */
	private static PopupWindow popPaymentDialog;
	/**
	 * One-shot flag. The pay button sets it just before calling getPayInfo, and getPayInfo clears
	 * it at once, so only that one request carries PAY.
	 */
	private static boolean isPay = false;
	/**
	 * Error code of the reply that opened the current popup, saved so PopupBtnListener can branch
	 * on it after the reply is gone.
	 */
	private static String errorCode;

	/**
	 * Sends fn (the document code), uid and action, and returns immediately; the result arrives
	 * later in one of the callbacks below.
	 */
	public static void getPayInfo(final Context context,
			final DownLoadConditionEntity infoEntity, final View view,
			final String action, final boolean isFromLiteSearchList,
			final Handler handlerPay) {
		RequestParams params = new RequestParams();
		params.put("fn", infoEntity.getCode());
		params.put("uid", AccountUtil.getLoginUID(context));
		if (isPay) {
			DebugLog.i("info", "-----pay----");
			params.put("action", "PAY");
			// Cleared before the request goes out, so a failed PAY request does not make the next
			// call pay as well.
			isPay = false;
		} else {
			DebugLog.i("info", "-----check----");
			params.put("action", "check");
		}
		DebugLog.i("info", "-----params----" + params.toString());

		// Asynchronous GET; the callbacks run when the service answers or fails.
		CnkiRestClient.get(CommonWebService.GetPayHandler_Url, params, context,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Message 1 is sent in both failure overloads and in onSuccess, so the
						// caller can end its waiting state whatever the outcome.
						handlerPay.obtainMessage(1).sendToTarget();
						DebugLog.i("info", "--获取账户信息失败--" + statusCode
								+ "--return--" + responseString);
						Toast.makeText(context, "下载信息获取失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						handlerPay.obtainMessage(1).sendToTarget();
						DebugLog.i("info", "--获取账户信息失败--" + statusCode
								+ "--return--" + errorResponse);
						Toast.makeText(context, "下载信息获取失败，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						handlerPay.obtainMessage(1).sendToTarget();
						// The full reply is passed on as text and parsed again in checkPayEment.
						checkPayEment(response.toString(), context, infoEntity,
								view, action, isFromLiteSearchList, handlerPay);
					}

				});
	}

	/**
	 * Chooses the next step from the reply's error code: E0001 downloads; E0007 or E0008 opens the
	 * payment popup; a missing code, the text "null", E0010 or E0047 opens login; any other code
	 * shows the server's message.
	 */
	private static void checkPayEment(String jsonStr, Context context,
			DownLoadConditionEntity infoEntity, View view, String action,
			boolean isFromLiteSearchList, Handler handler) {
		DebugLog.i("info", "----支付返回结果成功----" + jsonStr);
		PaymentInfoEntity payinfo = PaymentInfoEntity.paserPaymentInfo(jsonStr);
		String errorCode = payinfo.getErrorCode();
		if (payinfo != null) {
			if ("E0001".equals(errorCode)) {
				downLoadPDF(infoEntity, action, handler);
			} else if ("E0007".equals(errorCode) || "E0008".equals(errorCode)) {// E0007
																				// 文章未购买,E0008
																				// 余额点券不足
				showPaymentDialog(payinfo, context, infoEntity, view, action,
						isFromLiteSearchList, handler);
			} else if (errorCode == null || "null".equalsIgnoreCase(errorCode)
					|| "E0010".equals(errorCode) || "E0047".equals(errorCode)) { // E0010用户未登录提示重新登录;E0047
																					// 账户已过期
				Intent intentLogin = new Intent(context, LoginActivity.class);
				// The context here may not be an Activity, and Android needs
				// FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
				intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentLogin);
			} else {
				Toast.makeText(context, payinfo.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/*
	 * desc：确认支付
	 */
	private static void showPaymentDialog(PaymentInfoEntity paymentInfo,
			Context context, DownLoadConditionEntity infoEntity, View rootview,
			String action, boolean isFromLiteSearchList, Handler handler) {

		// Stored statically because the button listener reads it later, when the user clicks.
		errorCode = paymentInfo.getErrorCode();
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.popup_pay, null);
		Button btn_cancle = (Button) contentView.findViewById(R.id.btn_cancle);
		Button btn_pay = (Button) contentView.findViewById(R.id.btn_pay);
		ImageView download_catagory = (ImageView) contentView
				.findViewById(R.id.download_catagory);
		String sourcedatabase = infoEntity.getDatabaseSource();
		// These two source values get the CAJ icon; every other source, including one that matches
		// neither, gets the PDF icon.
		if (sourcedatabase.equals("硕士") || sourcedatabase.equals("博士")) {
			download_catagory.setBackgroundResource(R.drawable.caj_logo);
		} else
			download_catagory.setBackgroundResource(R.drawable.pdf_logo);
		TextView ll_insufficient_balance = (TextView) contentView
				.findViewById(R.id.ll_insufficient_balance);
		// E0007 hides the shortfall line and labels the button "pay and download". E0008 or E0003
		// shows that line and labels the button "recharge". INVISIBLE keeps the line's space, so
		// the layout does not shift.
		if ("E0007".equals(errorCode)) {
			ll_insufficient_balance.setVisibility(View.INVISIBLE);
			btn_pay.setText("支付并下载");
		} else if ("E0008".equals(errorCode) || "E0003".equals(errorCode)) {
			ll_insufficient_balance.setVisibility(View.VISIBLE);
			btn_pay.setText("去充值");
		}

		TextView tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		tv_title.setText(paymentInfo.getArticlename());
		TextView tv_payinfo = (TextView) contentView
				.findViewById(R.id.tv_payinfo);
		// The price sits inside a font tag so that Html.fromHtml shows it in red.
		tv_payinfo.setText(Html.fromHtml("应付金额：" + "<font color = #dd0000>"
				+ paymentInfo.getTotalPrice() + "</font>" + "元"));
		TextView tv_actinfo = (TextView) contentView
				.findViewById(R.id.tv_actinfo);
		tv_actinfo.setText(TextViewUtils.BanjiaoToQuanjiao("（文章"
				+ paymentInfo.getPageCount() + "页，" + paymentInfo.getPagePrice()
				+ "元/页）"));
		TextView tv_accountinfo = (TextView) contentView
				.findViewById(R.id.tv_accountinfo);
		tv_accountinfo.setText("账户余额：" + paymentInfo.getBalance() + "元，券"
				+ paymentInfo.getTicket() + "元");

		// The popup fills the parent. A background drawable is set so that touches outside the
		// content can dismiss it.
		popPaymentDialog = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popPaymentDialog.setBackgroundDrawable(new BitmapDrawable());
		popPaymentDialog.setContentView(contentView);
		popPaymentDialog.setFocusable(true);
		popPaymentDialog.setOutsideTouchable(true);
		popPaymentDialog.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		// Both buttons get the same kind of listener, which branches on the clicked view's id and
		// keeps the original request arguments.
		btn_pay.setOnClickListener(new PopupBtnListener(context, infoEntity,
				rootview, action, isFromLiteSearchList, handler));
		btn_cancle.setOnClickListener(new PopupBtnListener(context, infoEntity,
				rootview, action, isFromLiteSearchList, handler));
	}

	/**
	 * The document code is added to the shared downLoadingList before enqueueing, so a second
	 * success for the same code is skipped at 191. Only DownloadCompleteAction enqueues anything;
	 * any other action with a code not yet listed does nothing.
	 */
	private static void downLoadPDF(DownLoadConditionEntity infoEntity,
			String action, Handler handler) {
		if (CommonVariables.downLoadingList.contains(infoEntity.getCode())) {
			DebugLog.i("info", "----已经在下载队列中了---");
		} else if (action.equals(CommonVariables.DownloadCompleteAction)) {
			CommonVariables.downLoadingList.add(infoEntity.getCode());
			// Message 2 carries the entity, so the caller learns which document entered the queue.
			handler.obtainMessage(2, infoEntity).sendToTarget();
			HomeActivity.enqueue(new DownLoadObjEntity(infoEntity,
					CommonVariables.DownloadCompleteAction));
		}
	}

	/**
	 * Handles clicks on the payment popup. It also serves as the callback for the user-status
	 * check that comes before recharging: Success starts the recharge flow, and Failure shows a
	 * network toast.
	 */
	private static class PopupBtnListener implements View.OnClickListener,
			IDataViewCallBacks {
		private Context context;
		private DownLoadConditionEntity infoEntity;
		private View view;
		private String action;
		private Handler handler;
		private boolean isFromLiteSearchList;

		public PopupBtnListener(Context activity,
				DownLoadConditionEntity infoEntity, View rootview,
				String action, boolean isFromLiteSearchList, Handler handler) {
			this.context = activity;
			this.infoEntity = infoEntity;
			this.view = rootview;
			this.action = action;
			this.handler = handler;
		}

		@Override
		public void Success(Object obj) {
			AuthorLoginUtil.doRecharge(context);
		}

		@Override
		public void Failure(String msg) {
			Toast.makeText(context, "网络连接失败，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancle:
				popPaymentDialog.dismiss();
				break;
			case R.id.btn_pay:
				// Pay: sets isPay and repeats getPayInfo with the same arguments. The PAY
				// request's reply then goes through checkPayEment again, so a later E0001 reply
				// leads to the download.
				if ("E0007".equals(errorCode)) {
					StatService
							.onEvent(context, "支付并下载文献", "支付并下载文献", 1);
					popPaymentDialog.dismiss();
					isPay = true;
					getPayInfo(context, infoEntity, view, action,
							isFromLiteSearchList, handler);
				} else if ("E0008".equals(errorCode)
						|| "E0003".equals(errorCode)) {
					if (popPaymentDialog != null && popPaymentDialog.isShowing())
						popPaymentDialog.dismiss();
					// The user status is checked first; passing this makes Success or Failure
					// above run on the outcome.
					AuthorLoginUtil.CheckUserStatus(context, this);
				}
			default:
				break;
			}
		}

	}

}
