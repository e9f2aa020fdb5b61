/*
 * Both public methods build the same short toast from layout_toast through makeToast. They differ
 * only in whether gravity is set to centre before show.
 */
package com.drarorel.cpad.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.cpad.R;

/**
 * 自定义样式的Toast，任意Context均可使用
 */
public class ToastUtils {

	/** 默认位置显示 */
	public static void defineToast(Context context, String content) {
		makeToast(context, content).show();
	}

	/** 屏幕居中显示 */
	public static void defineCenterToast(Context context, String content) {
		Toast toast = makeToast(context, content);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private static Toast makeToast(Context context, String content) {
		// Inflated without a parent, since a toast's view is attached later by the toast itself.
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
		TextView tv_toast_info = (TextView) toastRoot.findViewById(R.id.tv_toast_info);
		tv_toast_info.setText(content);
		// A plain Toast with setView is used instead of makeText so the custom layout replaces the
		// standard look.
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastRoot);
		return toast;
	}
}
