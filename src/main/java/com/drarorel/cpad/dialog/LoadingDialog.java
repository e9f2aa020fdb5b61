/*
 * Wraps a title-less dialog around the dialog_loading layout. Instances come only from create, and
 * setMsg changes its single text view.
 */
package com.drarorel.cpad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.drarorel.cpad.R;

/**
 * 加载提示框
 */
public class LoadingDialog extends Dialog {

	/** 共享的提示框，各处结果回调关闭其当前持有的实例 */
	public static LoadingDialog mLoadingDialog;

	private TextView tv_dialog_loading;

	private LoadingDialog(Context context) {
		super(context);
		// The window feature must be requested before setContentView adds content, or the dialog
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		tv_dialog_loading = (TextView) findViewById(R.id.tv_dialog_loading);
	}

	public static LoadingDialog create(Context context) {
		return new LoadingDialog(context);
	}

	/** 设置提示文字，可链式调用 */
	public LoadingDialog setMsg(String msg) {
		tv_dialog_loading.setText(msg);
		return this;
	}
}
