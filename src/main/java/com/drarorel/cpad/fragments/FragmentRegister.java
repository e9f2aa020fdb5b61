/*
 * Hosts a registration screen whose email and phone child fragments are tabs in a FragmentTabHost,
 * switched by a RadioGroup rather than by tab indicators. The root view is inflated once and kept,
 * so later onCreateView calls reuse it after detaching it from its old parent. While the view
 * exists, a broadcast receiver listens for a login success action; on receipt it shows the success
 * title, the stored user name and the ViewAnimator's second child.
 */
package com.drarorel.cpad.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.drarorel.cpad.R;
import com.drarorel.cpad.utils.account.AccountUtil;

/**
 * 
 * 用户注册页面
 * 
 * */
public class FragmentRegister extends Fragment implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * Tab tags, indexed the same as LABELS; onCheckedChanged selects tabs by these tags.
	 */
	private static String TAGS[] = { "email", "phone" };
	private static String LABELS[] = { "email", "phone" };
	private View mRootView;
	private FragmentTabHost mTabHost;
	private RadioGroup mRadioGroup;
	private ViewAnimator mViewSwitcher;
	private TextView mTitleView;
	private TextView mAccountView;
	private LoginReceiver mLoginReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Setup and tab creation happen only on the first call; mRootView outlives view
		// destruction, so tabs are not added twice.
		if (mRootView == null) {
			mRootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_register, container, false);

			mTabHost = (FragmentTabHost) mRootView
					.findViewById(R.id.tabhost_register_fragment);
			mTabHost.setup(getActivity(), getChildFragmentManager(),
					R.id.layout_register_container);

			mTabHost.addTab(
					mTabHost.newTabSpec(TAGS[0]).setIndicator(LABELS[0]),
					EmailRegisterFragment.class, null);
			mTabHost.addTab(
					mTabHost.newTabSpec(TAGS[1]).setIndicator(LABELS[1]),
					PhoneRegisterFragment.class, null);
		}

		// A reused root may still be attached to the previous container, and adding an attached
		// view to a new parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}

		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView runs on every onViewCreated and rebinds the same views; the receiver registered
		// here is unregistered in onDestroyView, keeping one registration per view lifetime.
		this.initView();
		this.registerLoginReceiver();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.unregisterLoginReceiver();
	}

	private void initView() {
		mTitleView = (TextView) findViewById(R.id.tv_register_title);
		mAccountView = (TextView) findViewById(R.id.tv_register_success_account_info);

		mViewSwitcher = (ViewAnimator) findViewById(R.id.va_switcher_register);
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_register);
		mRadioGroup.setOnCheckedChangeListener(this);

		findViewById(R.id.iv_register_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	private void registerLoginReceiver() {
		mLoginReceiver = new LoginReceiver();
		IntentFilter filter = new IntentFilter(
				"com.drarorel.cpad.login.success");
		getActivity().registerReceiver(mLoginReceiver, filter);
	}

	private void unregisterLoginReceiver() {
		try {
			// Any exception is swallowed, e.g. when the receiver is not currently registered.
			getActivity().unregisterReceiver(mLoginReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Looks views up inside the kept root view.
	 */
	private View findViewById(int id) {
		return mRootView.findViewById(id);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Check ids map to tab tags: the mail button to index 0, the phone button to index 1.
		switch (checkedId) {
		case R.id.btn_mail_area_register: {
			mTabHost.setCurrentTabByTag(TAGS[0]);
			break;
		}

		case R.id.btn_phone_area_register: {
			mTabHost.setCurrentTabByTag(TAGS[1]);
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back and OK both finish the host activity.
		case R.id.iv_register_back:
			getActivity().finish();
			break;

		case R.id.btn_ok:
			getActivity().finish();
			break;
		}
	}

	class LoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's extras are ignored; the user name is read from stored account data
			// instead.
			mTitleView.setText("注册成功");
			mAccountView.setText(AccountUtil.getUserName(getActivity()));
			mViewSwitcher.setDisplayedChild(1);

		}
	}
}
