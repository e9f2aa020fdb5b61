/*
 * Hosts the login and registration fragments in one container and lets them swap each other
 * through the OnChangeActivity callbacks. initData picks the first fragment from the
 * "isRegisterMode" extra. changeAct replaces the content without a back-stack entry, addFragment
 * stacks a fragment on top with one, and removeFrag takes a fragment out. onKeyDown uses the back
 * stack built by addFragment to decide whether Back unwinds fragments or goes to the activity.
 */
package com.drarorel.cpad.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.drarorel.cpad.R;
import com.drarorel.cpad.fragments.FragmentLogin;
import com.drarorel.cpad.fragments.FragmentRegister;
import com.drarorel.cpad.interfaces.OnChangeActivity;
import com.drarorel.cpad.utils.log.DebugLog;

/**
 * 这个类是控制登录，注册！
 */
public class LoginActivity extends BaseActivity implements OnChangeActivity {
	/**
	 * Holds the most recent transaction; each method begins a new one because a committed
	 * transaction cannot be reused.
	 */
	private FragmentTransaction fragmentTransaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_mode);
		init();
	}

	private void init() {
		initView();
		initData();
	}

	private void initView() {
	}

	/**
	 * 替换页面内容
	 * */
	private void initData() {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// A missing extra reads as false, so the login fragment is shown by default.
		boolean isRegisterMode = getIntent().getBooleanExtra("isRegisterMode",
				false);
		if (isRegisterMode) {
			Fragment fragmentRegister = new FragmentRegister();
			fragmentTransaction.setCustomAnimations(
					R.anim.slide_in_from_buttom, R.anim.slide_out_from_top);
			fragmentTransaction.replace(R.id.frag_login_content,
					fragmentRegister);
			fragmentTransaction.commit();
		} else {
			Fragment fragmentLogin = new FragmentLogin();
			fragmentTransaction.setCustomAnimations(
					R.anim.slide_in_from_buttom, R.anim.slide_out_from_top);
			fragmentTransaction.replace(R.id.frag_login_content, fragmentLogin);
			fragmentTransaction.commit();
		}
	}

	/**
	 * change the frag, frag to frag
	 * 
	 * @param to
	 * @param bundle
	 */
	@Override
	public void changeAct(Fragment to, Bundle bundle) {
		// Replaces whatever is in the container and records no back-stack entry, so the replaced
		// fragment is not restored by Back.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		fragmentTransaction.replace(R.id.frag_login_content, to);
		fragmentTransaction.commit();
	}

	/**
	 * add the frag to the container
	 * 
	 * @param to
	 * @param bundle
	 */
	@Override
	public void addFragment(Fragment to, Bundle bundle) {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Arguments are set before the commit, while the fragment is not yet attached.
		to.setArguments(bundle);
		fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		fragmentTransaction.add(R.id.frag_login_content, to);
		// The back-stack entry makes the count in onKeyDown non-zero, so Back undoes this add.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * remove the frag from the container
	 * 
	 * @param frag
	 */
	@Override
	public void removeFrag(Fragment frag) {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		fragmentTransaction.remove(frag);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if (keyCode == KeyEvent.KEYCODE_BACK && count > 0) {
			DebugLog.e("info", "back to list " + count);
			// A null name with POP_BACK_STACK_INCLUSIVE pops every entry. With 3 stacked
			// fragments, for example, one Back press returns straight to the base fragment instead
			// of stepping back one at a time.
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
