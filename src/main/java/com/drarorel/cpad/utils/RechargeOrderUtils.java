/*
 * Starts a card recharge through an IRechargeService only when a user is stored as logged in and a
 * network is active; otherwise it opens LoginActivity. checkLoginStatus combines the stored UID
 * and user name with the connectivity check. getAccountInfo packs the stored UID, name and
 * password into an AccountEntity. That entity goes to the service together with a fixed captcha
 * string and the caller's Handler.
 */
package com.drarorel.cpad.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;

import com.drarorel.cnkipayservice.AccountEntity;
import com.drarorel.cnkipayservice.IRechargeService;
import com.drarorel.cnkipayservice.RechargeInfo;
import com.drarorel.cpad.act.LoginActivity;
import com.drarorel.cpad.utils.account.AccountUtil;

public class RechargeOrderUtils {

	public static void createOrder(Context context, IRechargeService mService, RechargeInfo mRechargeInfo, View mLoadingLayout, Handler mHandler) {
		// Being logged out and having no network both lead to the login screen, so a logged-in
		// user who is offline is also sent there.
		if (checkLoginStatus(context)) {
			String CaptchaCode = "ACNKI";
			// The loading view is optional; a null view skips the visibility change.
			if (mLoadingLayout != null) {
				mLoadingLayout.setVisibility(View.VISIBLE);
			}
			mService.CnkiCardRecharge(getAccountInfo(context), mRechargeInfo, CaptchaCode, mHandler);
		} else {
			startLoginAct(context);
		}
	}

	private static boolean checkLoginStatus(Context context) {
		String LoginUID = AccountUtil.getLoginUID(context);
		String UserName = AccountUtil.getUserName(context);
		// Only null is rejected for the UID, while the user name must also be non-empty; for
		// example, UID "" with name "abc" and a network returns true.
		if (LoginUID != null && UserName != null && !UserName.isEmpty() && checkNet(context)) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean checkNet(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager cmanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接管理的对象,如果为空则没网
		NetworkInfo info = cmanager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		}
		return false;
	}

	private static void startLoginAct(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// NEW_TASK is added because the context passed in may not be an Activity.
		intent.putExtra("Order", "back");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static AccountEntity getAccountInfo(Context context) {
		String LoginUID = AccountUtil.getLoginUID(context);
		String UserName = AccountUtil.getUserName(context);
		String Password = AccountUtil.getPassWord(context);
		AccountEntity mAccountEntity = new AccountEntity(LoginUID, UserName, Password);
		return mAccountEntity;
	}
}
