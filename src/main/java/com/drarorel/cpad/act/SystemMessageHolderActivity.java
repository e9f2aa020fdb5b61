/*
 * Shows one message in a WebView, taking a MessageBean from the "MessageBean" intent extra. The
 * bean's title fills the header and its code is loaded as the page URL. init reads the data first,
 * then binds the views and sets the title, and loads the page last, since loadData needs the
 * views. A progress bar follows each load, links open inside the same WebView, Back walks the page
 * history before closing, and refresh simply calls loadData again.
 */
package com.drarorel.cpad.act;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.MessageBean;

public class SystemMessageHolderActivity extends BaseActivity implements
		OnClickListener {

	private ProgressBar mProgressBar;
	private WebView mWebView;
	private TextView mTitleView;
	private LinearLayout mBackView;
	private LinearLayout mRefreshView;

	private MessageBean mMsgSubion;
	private String mTitle;
	/**
	 * Passed straight to loadUrl, so it must hold a URL.
	 */
	private String mCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message_holder);
		init();
	}

	private void init() {
		prepData();
		initData();
		initView();
		loadData();
	}

	/**
	 * 准备数据
	 * 
	 */
	private void prepData() {
		mMsgSubion = (MessageBean) getIntent().getSerializableExtra("MessageBean");
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		// Without the extra, the title and URL both stay null.
		if (mMsgSubion != null) {
			mTitle = mMsgSubion.getTitle();
			mCode = mMsgSubion.getCode();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mWebView = (WebView) findViewById(R.id.system_message_holder_webview);
		mTitleView = (TextView) findViewById(R.id.system_message_holder_title);
		mBackView = (LinearLayout) findViewById(R.id.system_message_holder_back);
		mRefreshView = (LinearLayout) findViewById(R.id.system_message_holder_refresh);
		mProgressBar = (ProgressBar) findViewById(R.id.system_message_holder_progress);

		// Both header buttons are routed to onClick, which dispatches on view id.
		mRefreshView.setOnClickListener(this);
		mBackView.setOnClickListener(this);

		mTitleView.setText(mTitle);
	}

	/**
	 * 加载数据
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadData() {
		// Resetting to 0 and showing the bar happens on every load, including a refresh.
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.VISIBLE);

		mWebView.loadUrl(mCode);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);//默认JAVA脚步关闭
		
		// Each call to loadData installs new clients, replacing those set by an earlier call.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(0);
				// Loading the link here and returning true keeps navigation inside this WebView
				// rather than handing the URL elsewhere.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				mProgressBar.setProgress(newProgress);
				// The bar hides only when progress reaches exactly 100.
				if (newProgress == 100)
					mProgressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_message_holder_back:
			finish();
			break;
		case R.id.system_message_holder_refresh:
			loadData();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history; only when there is none left does default
		// handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is released after the base teardown; it is not used after this point.
		mWebView.destroy();
	}
}
