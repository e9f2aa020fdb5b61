/*
 * Shows a recharge page by loading the URL from the "URL" intent extra into a WebView with
 * JavaScript enabled. Every link the page follows is loaded in the same WebView, and the address
 * of the last page that finished loading is kept so that a tap on the failure panel can load it
 * again. A loading panel is shown while the reported progress is under 50 percent.
 */
package com.drarorel.cpad.act;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.cpad.R;

/**
 * Name：RechargeActivity
 * Descrip： 充值界面
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_third_login_title_name;
	private WebView webview_third_login;
	private ImageView iv_third_login_back;
	private String url;
	private ImageView line;
	private LinearLayout layout_thirdlogin_loading;
	private LinearLayout layout_thirdlogin_loading_failure;
	private RelativeLayout rl_title_bg;
	/**
	 * Set only when a page finishes loading, so it stays null until the first page completes.
	 */
	private String currentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_recharge);
		init();
	}

	private void init() {
		// initData must run first, because initView loads the url that it reads.
		initData();
		initView();
	}

	private void initView() {
		iv_third_login_back = (ImageView) findViewById(R.id.iv_third_login_back);
		iv_third_login_back.setOnClickListener(this);
		tv_third_login_title_name = (TextView) findViewById(R.id.tv_third_login_title_name);
		tv_third_login_title_name.setText("充值中心");
		layout_thirdlogin_loading = (LinearLayout) findViewById(R.id.layout_thirdlogin_loading);
		layout_thirdlogin_loading.setOnClickListener(this);
		layout_thirdlogin_loading_failure = (LinearLayout) findViewById(R.id.layout_thirdlogin_loading_failure);
		layout_thirdlogin_loading_failure.setOnClickListener(this);

		webview_third_login = (WebView) findViewById(R.id.webview_third_login);
		webview_third_login.getSettings().setDefaultTextEncodingName("utf-8");
		webview_third_login.getSettings().setSupportZoom(true);
		webview_third_login.getSettings().setJavaScriptEnabled(true);

		webview_third_login.setWebViewClient(new MyWebViewClient());
		webview_third_login.setWebChromeClient(new MyWebChromeClient());
		webview_third_login.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview_third_login.loadUrl(url);

	}

	private void initData() {
		url = getIntent().getStringExtra("URL");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_third_login_back:
			finish();
			break;
		case R.id.layout_thirdlogin_loading_failure:
			webview_third_login.loadUrl(currentUrl);
			break;

		default:
			break;
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps navigation inside this WebView
			// instead of passing it to another app.
			webview_third_login.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			currentUrl = url;
			super.onPageFinished(view, url);
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The loading panel shows only for progress from 1 to 49; from 50 percent on, and at
			// 0, both the loading panel and the failure panel are hidden.
			if (newProgress > 0 && newProgress < 50) {
				layout_thirdlogin_loading.setVisibility(View.VISIBLE);
			} else {
				layout_thirdlogin_loading.setVisibility(View.GONE);
				layout_thirdlogin_loading_failure.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
