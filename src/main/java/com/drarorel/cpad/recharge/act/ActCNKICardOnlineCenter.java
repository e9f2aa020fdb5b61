/*
 * Shows the card purchase web page in a WebView, starting at CommonWebService.CnkiCard_Order_Url.
 * Every navigation goes through loadurl, which calls loadUrl on a new thread. It then posts
 * message 1 to show the loading overlay, or message 3 on an exception to show the failure view.
 * The chrome client posts message 2 at full progress to hide both. tempUrl keeps the last started
 * page, so tapping the failure view reloads it.
 */
package com.drarorel.cpad.recharge.act;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.drarorel.cpad.R;
import com.drarorel.cpad.act.BaseActivity;
import com.drarorel.cpad.variable.CommonWebService;

/**
 * 知网卡购买
 */

public class ActCNKICardOnlineCenter extends BaseActivity implements View.OnClickListener{

	/** web 页面 */
	private WebView mCardorderWebView;
	/** 加载异常视图 */
	private LinearLayout mLoadFaliureView;
	/** 加载页面的URL */
	private String orderUrl =  CommonWebService.CnkiCard_Order_Url;
	/**
	 * Set in onPageStarted and null until the first page starts; the retry click reloads this URL.
	 */
	private String tempUrl;
	/**弹出对话框父级 */
	private View mDialogView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.recharge_cnki_card);
		initView();
	}
	
	private void initView(){
		mLoadFaliureView =(LinearLayout) findViewById(R.id.layout_cardloadfaliure);
		mLoadFaliureView.setOnClickListener(this);
		
		mDialogView = findViewById(R.id.cardorder_progressdialog);
		mDialogView.setOnTouchListener(new onTouchListener());
		
		mCardorderWebView = (WebView) findViewById(R.id.webview_cardorder);
		mCardorderWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mCardorderWebView.getSettings().setSupportZoom(true);
		mCardorderWebView.getSettings().setJavaScriptEnabled(true);
		mCardorderWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		loadurl(mCardorderWebView, orderUrl); 
		mCardorderWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);
				// Returning true keeps links inside this WebView and routes them through loadurl,
				// so each link shows the overlay again.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				tempUrl = url;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}
		});

		mCardorderWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress reaches 100 once per page, which is the only point that clears the
				// overlay.
				if (newProgress == 100) {
					/** 发送消息去掉 加载中动画 */
					mHandler.sendEmptyMessage(2);
				}
			}
		});
	}
	
	public void loadurl(final WebView view, final String url) {
		new Thread() {
			public void run() {
				try {
					view.loadUrl(url);
					/** 发送消息去 显示加载中动画 */
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}
	
	/**
	 * what 1 shows the overlay, 2 hides both the overlay and the failure view, and 3 hides the
	 * overlay and shows the failure view. Other values are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mDialogView.setVisibility(View.VISIBLE);
				break;
			case 2:
				mDialogView.setVisibility(View.GONE);
				mLoadFaliureView.setVisibility(View.GONE);
				break;
			case 3:
				mDialogView.setVisibility(View.GONE);
				mLoadFaliureView.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_cardloadfaliure:
			loadurl(mCardorderWebView, tempUrl);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		this.finish(); // 返回
		overridePendingTransition(0,R.anim.slide_out_to_right);
		super.onBackPressed();
	}
	
	private class onTouchListener implements View.OnTouchListener {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Swallows touches while the overlay is visible, so the page cannot be used during a
			// load.
			return (mDialogView.getVisibility() == View.VISIBLE);
		}
	}
}
