/*
 * Robolectric tests that drive real screens against the server CommonWebService points to,
 * checking the rejection and failure branches of the account, recharge, push, update, feedback and
 * device-binding features. Each test seeds account state through AccountUtil, with signIn or
 * exitAccount, then builds an activity and clicks its views. Results that depend on the server are
 * awaited with waitFor rather than asserted at once. setUp calls TestApp.server before every test.
 * Toast, push and HTTP-body helpers are borrowed from AccountJobsTest and MessagesJobTest.
 */
package com.drarorel.cpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.drarorel.cpad.act.LoginActivity;
import com.drarorel.cpad.act.MoreActivity;
import com.drarorel.cpad.act.UcenterActivity;
import com.drarorel.cpad.database.table.PushMesage;
import com.drarorel.cpad.recharge.act.ActMobileMsgCenter;
import com.drarorel.cpad.recharge.act.ActRechargeCenter;
import com.drarorel.cpad.services.VersionService;
import com.drarorel.cpad.utils.VersionUpdateUtils;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.variable.CommonWebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** The rules, branches and error paths the account, collection, message, recharge and More jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreRulesTest {
	/**
	 * Application context, fetched again in setUp for every test.
	 */
	private Context app;

	@Before
	public void setUp() {
		TestApp.server();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Writes the three stored account values directly instead of going through the login screen,
	 * so a test can start as any user, including one the server does not know.
	 */
	private void signIn(String name, String password, String uid) {
		AccountUtil.putUserName(app, name);
		AccountUtil.putPassWord(app, password);
		AccountUtil.putLoginUID(app, uid);
	}

	private static void waitFor(Callable<Boolean> condition) {
		// Every wait in this class shares a five-second limit.
		TestApp.waitFor(condition, 5000);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** E0031 from the balance query: the account is dropped and the login screen opens. */
	@Test
	public void expiredSessionOnBalanceQueryLogsOut() {
		// The UID here is not one the server holds, which is what makes the balance request come
		// back with E0031.
		signIn("ghost@cpad.example", "ghost1", "no-such-uid");
		final UcenterActivity ucenter = Robolectric.buildActivity(UcenterActivity.class).setup().get();
		ucenter.findViewById(R.id.btn_ucenter_check_balances).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !AccountUtil.isUserLogin(ucenter);
			}
		});
		// Logging out clears the stored password as well as the login flag.
		assertEquals("", AccountUtil.getPassWord(ucenter));
		assertEquals(View.VISIBLE, ucenter.findViewById(R.id.layout_ucenter_login).getVisibility());
		// The next started activity must be the login screen, which shows the logout redirected.
		assertEquals(LoginActivity.class.getName(), shadowOf(ucenter).getNextStartedActivity().getComponent().getClassName());
	}

	/** A name already taken: the server's message is shown and nobody is logged in. */
	@Test
	public void registeringATakenNameIsRefused() {
		AccountUtil.exitAccount(app);
		// The isRegisterMode extra opens LoginActivity directly on its registration page.
		Activity register = Robolectric.buildActivity(LoginActivity.class,
				new Intent(app, LoginActivity.class).putExtra("isRegisterMode", true)).setup().get();
		// Runs pending main-thread work before the form is filled in.
		TestApp.idle();
		((EditText) register.findViewById(R.id.et_register_email)).setText(AccountJobsTest.DEMO);
		((EditText) register.findViewById(R.id.et_email_register_password)).setText("another1");
		// DEMO is the account AccountJobsTest logs into, so this name already exists on the
		// server.
		register.findViewById(R.id.btn_email_register).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该用户名已注册".equals(AccountJobsTest.toast());
			}
		});
		// A refused registration must not leave anyone logged in.
		assertFalse(AccountUtil.isUserLogin(register));
	}

	/** Without the right to recharge the centre shows its notice; logged out, no order is placed. */
	@Test
	public void rechargeNeedsRightAndLogin() {
		// The unknown account has no right to recharge, so the switcher should settle on its
		// Notices page.
		signIn("ghost@cpad.example", "ghost1", "no-such-uid");
		final ActRechargeCenter centre = Robolectric.buildActivity(ActRechargeCenter.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The switcher's pages follow the order of RechargeState, so the enum ordinal is
				// the expected child index.
				return ((ViewAnimator) centre.findViewById(R.id.recharge_switcher)).getDisplayedChild()
						== ActRechargeCenter.RechargeState.Notices.ordinal();
			}
		});
		// Both the login state and the stored name are cleared, so the mobile recharge screen sees
		// no user at all.
		AccountUtil.exitAccount(app);
		AccountUtil.putUserName(app, "");
		Activity mobile = Robolectric.buildActivity(ActMobileMsgCenter.class).setup().get();
		((EditText) mobile.findViewById(R.id.activity_recharge_mobilemsg_num)).setText("13800138000");
		// The redirect is asserted straight after the click, with no wait, because no request
		// should start.
		mobile.findViewById(R.id.activity_recharge_mobile_confirm).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(mobile).getNextStartedActivity().getComponent().getClassName());
		// The progress view staying hidden shows that no order request was begun.
		assertEquals(View.GONE, mobile.findViewById(R.id.mobile_progressdialog).getVisibility());
	}

	/** Journal news for a journal not on the user's shelf, and a type the app does not know, are dropped. */
	@Test
	public void pushesWithoutSubscriptionOrKnownTypeAreDropped() {
		signIn(AccountJobsTest.DEMO, AccountJobsTest.PASSWORD, "");
		// A P-type push for a journal the demo user has not subscribed to.
		MessagesJobTest.push("期刊更新", "{\"type\":\"P\",\"code\":\"JSJY\",\"title\":\"计算机应用研究\",\"year\":\"2016\",\"period\":\"04\"}");
		// Type X is not a known letter, so MsgType.getMsgType maps it to U.
		MessagesJobTest.push("其他", "{\"type\":\"X\",\"code\":\"1\",\"title\":\"未知\"}");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Neither push may raise a notification or be stored for the user.
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(PushMesage.getInstance(app).queryPushMesage(AccountJobsTest.DEMO).isEmpty());
	}

	/** The installed version is the newest: no update dialog. */
	@Test
	public void upToDateVersionShowsNoDialog() {
		// Sets the installed versionName to 9.0.0, so the version the server offers is not newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "9.0.0";
		final Activity screen = Robolectric.buildActivity(MoreActivity.class).setup().get();
		new VersionUpdateUtils(screen).checkUpdate();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// An empty download URL marks that the check finished without finding an update.
				return "".equals(VersionUpdateUtils.loadAPkUrl);
			}
		});
		// No popup window means no update dialog was shown.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	/** A contact that is neither a phone number nor an e-mail address: nothing is sent. */
	@Test
	public void feedbackWithBadContactIsNotSent() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.iv_fedback).performClick();
		TestApp.idle();
		((EditText) more.findViewById(R.id.et_feedback_content)).setText("内容");
		((EditText) more.findViewById(R.id.et_feedback_contact)).setText("12345");
		// 12345 is neither a phone number nor an e-mail address, so validation must stop the
		// submit.
		more.findViewById(R.id.btn_feedback_submit).performClick();
		TestApp.idle();
		assertEquals("联系方式格式错误，请填写正确格式的手机号码或邮箱", ShadowToast.getTextOfLatestToast());
		// Exactly one toast: the format error, with no later send result.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** VersionService shows the download's progress and removes the notice once it is complete. */
	@Test
	public void versionServiceFollowsTheDownload() {
		// VersionService reads this static progress value. Below 100 it keeps running and shows a
		// notice.
		VersionUpdateUtils.loading_process = 40;
		ServiceController<VersionService> service = Robolectric.buildService(VersionService.class).create();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress notice is posted under id 0.
		assertTrue(shadowOf(notifications).getNotification(0) != null);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		// Reaching 100 should make the service stop itself and cancel its notice.
		VersionUpdateUtils.loading_process = 100;
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(service.get()).isStoppedBySelf();
			}
		}, 5000);
		assertNull(shadowOf(notifications).getNotification(0));
		// Resets the shared static so later tests do not see a finished download.
		VersionUpdateUtils.loading_process = 0;
	}

	/** A device the server already holds for the user is shown as bound. */
	@Test
	public void boundDeviceIsShownBound() throws Exception {
		// Pins ANDROID_ID, the fallback XSystem.getDeviceId uses, so the device identity is the
		// same on every run.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "cpad-test-device");
		signIn(AccountJobsTest.DEMO, AccountJobsTest.PASSWORD, "");
		// Binds the device over plain HTTP, with the account's SecretKey and TokenSecret headers,
		// before the screen checks.
		HttpURLConnection bind = (HttpURLConnection) new URL(CommonWebService.BindDevice).openConnection();
		bind.setRequestMethod("POST");
		bind.setRequestProperty("SecretKey", AccountUtil.getSecretKey(app));
		bind.setRequestProperty("TokenSecret", AccountUtil.getTokenSecret(app));
		// The response must contain E0001. The screen's later check should then find the device
		// already bound.
		assertTrue(AccountJobsTest.fetchBody(bind).contains("E0001"));
		final MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// Opens the settings panel, where the bind-check button lives.
		more.findViewById(R.id.iv_setting).performClick();
		TestApp.idle();
		more.findViewById(R.id.btn_check_is_bind).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The state label becomes visible only once the answer has arrived.
				return more.findViewById(R.id.tv_bind_state).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("已绑定", text(more, R.id.tv_bind_state));
	}
}
