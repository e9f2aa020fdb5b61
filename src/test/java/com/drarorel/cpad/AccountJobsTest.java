/*
 * End-to-end Robolectric flows through the home screen's user-centre tab: password login,
 * third-party login, logout, e-mail and phone registration, and the balance query. The helpers
 * here (toast, next, resume, fetch, fetchBody and the DEMO account) are also used by
 * AccountCentreRulesTest. Each flow clicks real views and follows started activities with next.
 * Results that come back from the server on other threads are awaited with TestApp.waitFor.
 */
package com.drarorel.cpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.cpad.act.HomeActivity;
import com.drarorel.cpad.act.LoginActivity;
import com.drarorel.cpad.act.UcenterActivity;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.variable.CommonWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Login, register and the balance query from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * An account the server must already hold with this password. The login, balance and
	 * taken-name tests depend on it.
	 */
	static final String DEMO = "demo@cpad.example", PASSWORD = "cpad123";

	/** The text of the app's own toast layout shown last, or "". */
	static String toast() {
		// Only works for toasts built from the app's layout, whose text sits in tv_toast_info.
		if (ShadowToast.getLatestToast() == null) {
			return "";
		}
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_info);
		return text.getText().toString();
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the next intent the activity started, checks its target class, and builds that
		// activity from the same intent so its extras carry over.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs a screen's onResume, as returning to it does. */
	static void resume(Activity activity) {
		// onResume is protected, so it is called by reflection. This refreshes a screen without
		// driving the full lifecycle.
		ReflectionHelpers.callInstanceMethod(activity, "onResume");
	}

	@Test
	public void loginFromUserCentre() throws Exception {
		HomeActivity home = TestApp.launch();
		UcenterActivity ucenter = TestApp.embed(home, HomeActivity.TAB_TAG_UCENTER);
		ucenter.findViewById(R.id.btn_login).performClick();
		final LoginActivity login = next(ucenter, LoginActivity.class);
		TestApp.idle();
		((EditText) login.findViewById(R.id.et_login_username)).setText(DEMO);
		((EditText) login.findViewById(R.id.et_login_password)).setText("");
		login.findViewById(R.id.btn_login_login).performClick();
		// An empty password is rejected locally, so the toast is already shown and no wait is
		// needed.
		assertEquals("用户名或密码不能为空", toast());
		((EditText) login.findViewById(R.id.et_login_password)).setText("wrong1");
		login.findViewById(R.id.btn_login_login).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A wrong password has to reach the server, hence the wait.
				return toast().equals("用户名或密码错误");
			}
		}, 5000);
		((EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
		login.findViewById(R.id.btn_login_login).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A successful login closes the login screen.
				return login.isFinishing();
			}
		}, 5000);
		assertEquals("登录成功", toast());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast is the login-success one, and it carries the user name as the
		// UserName extra.
		assertEquals(DEMO, sent.get(sent.size() - 1).getStringExtra("UserName"));
		// The shelf channel and the user centre act on it.
		StringBuilder receivers = new StringBuilder();
		// Collects the class names of every receiver registered for that intent.
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent.get(sent.size() - 1))) {
			receivers.append(receiver.getClass().getName()).append(' ');
		}
		assertTrue(receivers.toString().contains("BookShelfActivity$LoginSuccessReceiver"));
		assertTrue(receivers.toString().contains("UcenterActivity$LoginSuccessReceiver"));
		assertTrue(AccountUtil.isUserLogin(ucenter));
		// The embedded user centre is not resumed when the login screen finishes, so onResume is
		// forced to refresh its views.
		resume(ucenter);
		assertEquals(View.VISIBLE, ucenter.findViewById(R.id.layout_account).getVisibility());
		assertEquals(DEMO, ((TextView) ucenter.findViewById(R.id.tv_username)).getText().toString());
		ucenter.findViewById(R.id.btn_logoff).performClick();
		// Logoff takes effect at once, with no request to wait for.
		assertFalse(AccountUtil.isUserLogin(ucenter));
		assertEquals(View.VISIBLE, ucenter.findViewById(R.id.layout_ucenter_login).getVisibility());

		// Third-party login: the provider's page, then its callback address carrying the UID.
		ucenter.findViewById(R.id.btn_login).performClick();
		final LoginActivity third = next(ucenter, LoginActivity.class);
		TestApp.idle();
		third.findViewById(R.id.layout_qq_login).performClick();
		TestApp.idle();
		WebView page = (WebView) third.findViewById(R.id.webview_third_login);
		// Tapping the provider button loads its login URL into the embedded WebView.
		assertEquals(CommonWebService.OAuthorLoginURL_QQ, shadowOf(page).getLastLoadedUrl());
		// Fetches the provider page directly with a nick, and takes its first href: the callback
		// address carrying the UID.
		Matcher callback = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(CommonWebService.OAuthorLoginURL_QQ + "?nick=reader"));
		assertTrue(callback.find());
		// Passing the callback to onPageStarted stands in for the WebView navigating there.
		shadowOf(page).getWebViewClient().onPageStarted(page, callback.group(1), null);
		// back pressed while the account request is still out: the page goes, the login still completes
		third.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Advances the main looper one second so delayed UI work from the back press runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return third.isFinishing();
			}
		}, 5000);
		// The stored name joins a provider prefix to the nick given to the provider page.
		assertEquals("QQ_reader", AccountUtil.getUserName(ucenter));
		assertTrue(AccountUtil.isUserLogin(ucenter));

		// a password login whose screen is closed while the request is out still completes
		ucenter.findViewById(R.id.btn_logoff).performClick();
		ucenter.findViewById(R.id.btn_login).performClick();
		// Keeps the controller so the screen can later be driven through pause, stop and destroy.
		ActivityController<LoginActivity> closed = Robolectric.buildActivity(LoginActivity.class, shadowOf(ucenter).getNextStartedActivity()).setup();
		TestApp.idle();
		type(closed.get(), R.id.et_login_username, DEMO);
		type(closed.get(), R.id.et_login_password, PASSWORD);
		closed.get().findViewById(R.id.btn_login_login).performClick();
		closed.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Destroys the screen while the login request is still out.
		closed.pause().stop().destroy();
		// The login must still be stored after its screen is gone.
		TestApp.waitFor(() -> AccountUtil.isUserLogin(ucenter), 5000);
		assertEquals(DEMO, AccountUtil.getUserName(ucenter));
	}

	/** The body of a GET, as text. */
	static String fetch(String url) throws java.io.IOException {
		// Opens a plain GET connection and reads its whole body.
		return fetchBody((java.net.HttpURLConnection) new java.net.URL(url).openConnection());
	}

	/** The body of a request, as text. */
	static String fetchBody(java.net.HttpURLConnection request) throws java.io.IOException {
		try (java.io.InputStream in = request.getInputStream()) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token. An empty body throws NoSuchElementException.
			return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits for the register screen to show its success page for this account. */
	private static void waitRegistered(final Activity screen, final String account) {
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The success page shows the registered account name, and the wait ends when it
				// matches.
				return text(screen, R.id.tv_register_success_account_info).equals(account);
			}
		}, 5000);
		assertEquals("注册成功", text(screen, R.id.tv_register_title));
		// Registering also logs the new account in.
		assertTrue(AccountUtil.isUserLogin(screen));
	}

	@Test
	public void registerByEmailAndByPhone() throws Exception {
		HomeActivity home = TestApp.launch();
		UcenterActivity ucenter = TestApp.embed(home, HomeActivity.TAB_TAG_UCENTER);
		ucenter.findViewById(R.id.btn_register).performClick();
		LoginActivity register = next(ucenter, LoginActivity.class);
		TestApp.idle();
		type(register, R.id.et_register_email, "reader.example.org");
		type(register, R.id.et_email_register_password, "12345");
		register.findViewById(R.id.btn_email_register).performClick();
		// Both field errors appear from one click, before any request is made.
		assertEquals("邮箱格式不正确", text(register, R.id.iv_register_email_error_text));
		assertEquals("密码格式不正确", text(register, R.id.iv_register_email_password_error_text));
		type(register, R.id.et_register_email, "reader@example.org");
		type(register, R.id.et_email_register_password, "reader1");
		register.findViewById(R.id.btn_email_register).performClick();
		waitRegistered(register, "reader@example.org");

		AccountUtil.exitAccount(ucenter);
		ucenter.findViewById(R.id.btn_register).performClick();
		register = next(ucenter, LoginActivity.class);
		TestApp.idle();
		// Switches the form to phone registration.
		register.findViewById(R.id.btn_phone_area_register).performClick();
		TestApp.idle();
		type(register, R.id.et_register_phone, "1380013");
		register.findViewById(R.id.btn_phone_register_code).performClick();
		// A seven-digit number fails the phone format check before any code is requested.
		assertEquals("手机号格式不正确", text(register, R.id.tv_register_phone_error_text));
		type(register, R.id.et_register_phone, "13800138000");
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The activation code is printed to System.out in this JVM, so output is redirected into
		// log to read it.
		System.setOut(new PrintStream(log, true));
		try {
			register.findViewById(R.id.btn_phone_register_code).performClick();
			TestApp.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return log.toString().contains("activation code for 13800138000");
				}
			}, 5000);
		} finally {
			// Restores the real stream even if the wait fails.
			System.setOut(out);
		}
		// Takes the six-digit code printed after the number.
		Matcher code = Pattern.compile("13800138000: (\\d{6})").matcher(log.toString());
		assertTrue(code.find());
		type(register, R.id.et_phone_register_password, "reader2");
		// Picks a code sure to differ from the real one: 000001 if the real code is 000000,
		// otherwise 000000.
		type(register, R.id.et_code_register, code.group(1).equals("000000") ? "000001" : "000000");
		register.findViewById(R.id.btn_phone_register).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The server rejects the wrong code.
				return toast().equals("验证码错误");
			}
		}, 5000);
		type(register, R.id.et_code_register, code.group(1));
		register.findViewById(R.id.btn_phone_register).performClick();
		waitRegistered(register, "13800138000");
	}

	@Test
	public void balanceQuery() throws Exception {
		TestApp.server();
		HomeActivity home = TestApp.launch();
		AccountUtil.putUserName(home, DEMO);
		AccountUtil.putPassWord(home, PASSWORD);
		// The stored UID is left empty for this query.
		AccountUtil.putLoginUID(home, "");
		final UcenterActivity ucenter = TestApp.embed(home, HomeActivity.TAB_TAG_UCENTER);
		ucenter.findViewById(R.id.btn_ucenter_check_balances).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ucenter.findViewById(R.id.tv_account_info).getVisibility() == View.VISIBLE;
			}
		}, 5000);
		// The label may contain non-breaking spaces, so they are turned into plain spaces before
		// comparing.
		assertEquals("账户余额：0.00元    赠券余额：0.00元", text(ucenter, R.id.tv_account_info).replace('\u00a0', ' '));
	}
}
