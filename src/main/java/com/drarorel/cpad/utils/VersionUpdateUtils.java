/*
 * Checks the update service for a newer app version and, if there is one, downloads the APK and
 * launches the system installer. checkUpdate stores the reply's text, version and APK URL in
 * static fields. It then posts message 1 to handler, which shows the update popup. "Update now"
 * opens a progress popup and starts a worker thread running loadFile. The worker streams the file
 * into the app's files directory. Through sendMsg it posts progress (1), close-popup (3), install
 * (2) or error (-1) messages to handlerProgress. Both handlers are created when the object is
 * built, so they run on that thread's looper.
 */
package com.drarorel.cpad.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.services.VersionService;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * desc：版本更新工具类
 */
public class VersionUpdateUtils {
	private PopupWindow popUpdateDialog, popLoadingDialog;
	private ProgressBar pb;
	private long count;
	private Context context;
	private TextView tv_load_progress;
	/**
	 * Percentage last received by handlerProgress, kept static so other screens can read it even
	 * when this popup's views are not updated.
	 */
	public static int loading_process;// 当前下载进度
	/**
	 * Set by the update-now button; cleared after the installer starts or when the download
	 * throws.
	 */
	public static boolean isUpdating = false;// 当前是否正在更新
	public static String updateContent;
	/**
	 * Filled from the reply's "ErrorCode" field. It is used in the popup titles and in the APK
	 * file name, so the download and install steps must see the same value.
	 */
	public static String newVersionName;
	public static String loadAPkUrl;

	public VersionUpdateUtils(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		// The current version name is appended to the check URL, and no query parameters are sent.
		CnkiRestClient.get(
				CommonWebService.CheckSoftUpdate
						+ DeviceUtils.getVersionName(context), null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						DebugLog.i("info", "-------res------" + response);
						try {
							String ErrorMessage = response
									.getString("ErrorMessage");
							updateContent = response
									.getString("ErrorContent");
							DebugLog.i("info", "--------content-------"
									+ updateContent);
							newVersionName = response
									.getString("ErrorCode");
							loadAPkUrl = response.getString("Sources");
							// All static fields are already set by this point, but only this exact
							// message shows the popup; any other message leaves them set and shows
							// nothing.
							if ("有新版本更新".equalsIgnoreCase(ErrorMessage))
								handler.obtainMessage(1).sendToTarget();
						} catch (JSONException e) {
							// A missing key throws JSONException and becomes message 2, which the
							// handler ignores, just as it ignores network failures.
							handler.obtainMessage(2).sendToTarget();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						handler.obtainMessage(2).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						handler.obtainMessage(2).sendToTarget();
					}

				});
	}

	/**
	 * new Handler() without arguments uses the constructing thread's Looper, so this object must
	 * be built on a thread that has one, such as the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
		// 检查版本更新失败
		case 2:
			break;
		case 1:
			showUpdateDialog();
			break;
		}
	}
};

/*
 * desc：显示更新提示框
 */
private void showUpdateDialog() {
	// Fills the update popup from the static fields set by checkUpdate; both buttons go to
	// PopupBtnListener, which branches on the view id.
	View contentView = LayoutInflater.from(context).inflate(
			R.layout.popup_update, null);
	Button btn_cancle = (Button) contentView
			.findViewById(R.id.btn_update_later);
	Button btn_update = (Button) contentView.findViewById(R.id.btn_update_now);
	TextView tv_title = (TextView) contentView
			.findViewById(R.id.tv_update_title);
	TextView tv_content = (TextView) contentView
			.findViewById(R.id.tv_update_content);
	tv_title.setText("中国知网V" +newVersionName + "新版发布");
	tv_content.setText(updateContent);
	popUpdateDialog = new PopupWindow(contentView,
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	popUpdateDialog.setBackgroundDrawable(new BitmapDrawable());
	popUpdateDialog.setFocusable(true);
	popUpdateDialog.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	btn_cancle.setOnClickListener(new PopupBtnListener(context));
	btn_update.setOnClickListener(new PopupBtnListener(context));
}

/**
 * Sets the pb and tv_load_progress fields, which handlerProgress case 1 writes to. The update-now
 * button calls this before starting the download thread, so the views exist before progress
 * arrives.
 */
private void showLoadingDialog() {
	View contentView = LayoutInflater.from(context).inflate(
			R.layout.popup_loading_newapk, null);
	Button btn_load_background = (Button) contentView
			.findViewById(R.id.btn_load_background);
	TextView tv_title = (TextView) contentView
			.findViewById(R.id.tv_update_title);
	tv_load_progress = (TextView) contentView
			.findViewById(R.id.tv_load_progress);
	pb = (ProgressBar) contentView.findViewById(R.id.pb_apk_loading);
	tv_title.setText("中国知网V" +newVersionName + "新版发布");
	popLoadingDialog = new PopupWindow(contentView,
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	popLoadingDialog.setBackgroundDrawable(new BitmapDrawable());
	popLoadingDialog.setFocusable(true);
	popLoadingDialog.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	btn_load_background.setOnClickListener(new PopupBtnListener(context));
}

/**
 * loadFile does blocking network and file I/O, so it runs on its own thread; all UI work goes back
 * through handlerProgress.
 */
public void threadLoadApk(final String apkUrl) {
	new Thread() {
		@Override
		public void run() {
			loadFile(apkUrl);
		}
	}.start();
}

/**
 * 下载服务器的文件
 * 
 * @param url 安装包地址
 */
public void loadFile(String url) {

	HttpClient client = new DefaultHttpClient();// HtpClient接口，是客户端接口，用于发送Http请求
	HttpGet get = new HttpGet(url);// HttpGet类，用于发送get请求
	try {
		HttpResponse response = client.execute(get);// 调用execute方法,获得response
		HttpEntity entity = response.getEntity();// 获得HttpEntity
		// The content length is negative when the server does not send a length; the loop below
		// handles that case separately.
		long length = entity.getContentLength();// 得到文件对应的输入流的长度
		InputStream is = entity.getContent();// 获取输入流
		if (is != null) {
			try {
			// handlerProgress case 2 rebuilds this same path from newVersionName to hand it to the
			// installer.
			File file = new File(context.getFilesDir(),
					"CNKIPAD_Version" + newVersionName + ".apk");// in the app's own folder, where no other app can write
			FileOutputStream fileOutputStream = new FileOutputStream(file);// 保存文件的输出流
			file.setReadable(true, false);// the installer reads it from there
			try {
			byte[] buf = new byte[1024];
			int ch = -1;
			// Reset for each download because count is an instance field.
			count = 0;
			while (true) {
				ch = is.read(buf);
				// At end of stream, completion is only signalled here when the length is unknown.
				// With a known length, the count == length branch has already sent the messages,
				// and this only breaks.
				if (ch == -1) {
					if (length < 0) {
						fileOutputStream.close();
						sendMsg(1, 100);
						sendMsg(3, 0);
						sendMsg(2, 0);
					}
					break;
				}
				fileOutputStream.write(buf, 0, ch);
				count += ch;
				// Example: length 2048 with full 1024-byte reads. After the first read, count is
				// 1024 and progress is 1024*100/2048 = 50. After the second, count equals length
				// and messages 1 (100), 3 and 2 are sent. The next read returns -1 and ends the
				// loop.
				if (count == length) {
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					sendMsg(1, 100);
					sendMsg(3, 0);
					sendMsg(2, 0);
				} else if (length > 0) {
					Log.e("sunzn", count + ":" + length);
					// count*100 is computed as a long before dividing, so large files do not
					// overflow before the percentage is cast to int.
					sendMsg(1, (int) (count * 100 / length));
				}
			}
			} finally {
				fileOutputStream.close();
			}
			} finally {
				is.close();
			}
		}
	} catch (Exception e) {
		// Any failure clears the updating flag, closes the progress popup, and sends the exception
		// text in the message bundle under "error".
		isUpdating = false;
		sendMsg(3, 0);
		Message msg = new Message();
		msg.what = -1;
		msg.getData().putString("error", String.valueOf(e));
		handlerProgress.sendMessage(msg);
	}
}
private Handler handlerProgress=new Handler(){
		
		@Override
		public void handleMessage(android.os.Message msg) {
			// Checks the interrupt status of the handler's own thread, not of the download thread.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
					case 1:
						loading_process=msg.arg1;
						
						// When curActIsMore is true, only loading_process is updated; the progress
						// views are left alone.
						if(!CommonVariables.curActIsMore){//下载进度
							pb.setProgress(msg.arg1);
							tv_load_progress.setText("已为您加载了："+loading_process+"%");
						}
						break;
					case -1:
						String error = msg.getData().getString("error");
						DebugLog.e("sunzn", error);
						break;
					case 2:// 下载安装包完成时，开始安装
						// 转到系统安装页面
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The MIME type marks the file as an APK, so the system installer
							// handles the VIEW intent.
							intent.setDataAndType(
									Uri.fromFile(new File(context
											.getFilesDir(),
											"CNKIPAD_Version"+ 
													newVersionName + ".apk")),
									"application/vnd.android.package-archive");
							context.startActivity(intent);
							isUpdating = false;
							// Cleared after the installer is started so that a later checkUpdate
							// starts from empty fields.
							updateContent = null;
							newVersionName = null;
							loadAPkUrl = null;
							StatService.onEvent(context,"更新版本","更新版本", 1);
						break;
					case 3:// 下载安装包完成时，关闭下载提示框
						if(!CommonVariables.curActIsMore)
							popLoadingDialog.dismiss();
						break;
					default:
						break;
				}
			}			
			super.handleMessage(msg);
		}
	};
	/**
	 * 更新UI
	 * 
	 * @param flag
	 *            信息标示
	 * @param c
	 *            下载进度
	 */
	private void sendMsg(int flag, int c) {
		// A new Message is built for each call; arg1 carries the percentage for message 1 and is 0
		// for the others.
		Message msg = new Message();
		msg.what = flag;
		msg.arg1 = c;
		handlerProgress.sendMessage(msg);
	}

	private class PopupBtnListener implements View.OnClickListener {

		private Context context;

		public PopupBtnListener(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_update_later:
				popUpdateDialog.dismiss();
				break;
			case R.id.btn_update_now:
				// The download uses the static URL set by checkUpdate, so it only works after a
				// successful check.
				isUpdating = true;
				popUpdateDialog.dismiss();
				showLoadingDialog();
				threadLoadApk(loadAPkUrl);
				break;
			case R.id.btn_load_background:
				// Starts VersionService and closes the popup; the download thread started by
				// update-now is not stopped here.
				Intent intent_download_newversion=new Intent(context, VersionService.class);
				context.startService(intent_download_newversion);
				popLoadingDialog.dismiss();
				break;

			default:
				break;
			}
		}

	}

}
