/*
 * Drives one long scenario through the More tab of a launched home screen, asserting on texts,
 * stored preferences and started intents. It stores a demo account and waits for the update popup
 * shown at startup. It then walks the about, settings, bind check, update check, device info and
 * feedback panels. The update popup captured early is reused near the end to start the download,
 * which is checked through the started VersionService intent and the installer intent's file. The
 * back-key presses come last because the second press kills the process and finishes both
 * activities, so no step can follow them.
 */
package com.drarorel.cpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorel.cpad.act.DeviceInfoActivity;
import com.drarorel.cpad.act.HomeActivity;
import com.drarorel.cpad.act.MoreActivity;
import com.drarorel.cpad.services.VersionService;
import com.drarorel.cpad.utils.account.AccountUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** The More channel, the update check and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobTest {

	/**
	 * Returns the popup most recently shown anywhere in the application, so a caller must read it
	 * right after the action that opens the popup it wants.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Casts the found view to TextView, so an id naming another kind of view throws
	 * ClassCastException, and an id not under root throws NullPointerException.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void moreChannelUpdateAndExit() throws Exception {
		HomeActivity home = TestApp.launch();
		AccountUtil.putUserName(home, AccountJobsTest.DEMO);
		AccountUtil.putPassWord(home, AccountJobsTest.PASSWORD);
		// Name and password are stored while the login UID is left empty.
		AccountUtil.putLoginUID(home, "");
		// The update popup appears asynchronously after launch; the check looks for the update
		// title inside the popup because some other popup could also be the latest one.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return popup() != null && popup().getContentView().findViewById(R.id.tv_update_title) != null;
			}
		}, 5000);
		// Kept in a local because later popups replace the latest popup; the download step near
		// the end clicks a button inside this saved view.
		PopupWindow update = popup();
		assertEquals("中国知网V9.0.0新版发布", text(update.getContentView(), R.id.tv_update_title));

		final MoreActivity more = TestApp.embed(home, HomeActivity.TAB_TAG_MORE);
		assertEquals("Version 1.0", text(more.getWindow().getDecorView(), R.id.tv_aboutus_version));
		more.findViewById(R.id.iv_more_aboutus_help).performClick();
		assertEquals("http://help.cpad.example/", shadowOf(more).getNextStartedActivity().getDataString());

		more.findViewById(R.id.iv_setting).performClick();
		TestApp.idle();
		assertEquals(AccountJobsTest.DEMO, text(more.getWindow().getDecorView(), R.id.tv_username));
		more.findViewById(R.id.iv_is_download_img_in_2G3G).performClick();
		// Each click flips the stored flag; the default passed to getBoolean is the opposite of
		// the expected value, so each assertion also fails if the key was never written.
		assertEquals(false, more.getSharedPreferences("setConfig", Context.MODE_PRIVATE).getBoolean("isDownImgIn2G3G", true));
		more.findViewById(R.id.iv_is_download_img_in_2G3G).performClick();
		assertEquals(true, more.getSharedPreferences("setConfig", Context.MODE_PRIVATE).getBoolean("isDownImgIn2G3G", false));
		more.findViewById(R.id.btn_check_is_bind).performClick();
		// The bind state label only becomes visible once the check has answered, so the wait is on
		// visibility and the text is read afterwards.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return more.findViewById(R.id.tv_bind_state).getVisibility() == View.VISIBLE;
			}
		}, 5000);
		assertEquals("未绑定", text(more.getWindow().getDecorView(), R.id.tv_bind_state));

		more.findViewById(R.id.iv_cupdate).performClick();
		TestApp.idle();
		assertEquals("Version 9.0.0", text(more.getWindow().getDecorView(), R.id.tv_checkupdate_version));
		assertEquals(View.VISIBLE, more.findViewById(R.id.btn_update_soft).getVisibility());
		// Device info opens on a long press; a plain click is not what this asserts.
		more.findViewById(R.id.iv_logo_device_info).performLongClick();
		DeviceInfoActivity device = AccountJobsTest.next(more, DeviceInfoActivity.class);
		assertTrue(text(device.getWindow().getDecorView(), R.id.tv_device_width).startsWith("Device.width = "));

		more.findViewById(R.id.iv_fedback).performClick();
		TestApp.idle();
		more.findViewById(R.id.btn_feedback_submit).performClick();
		// The empty-content toast is asserted without waiting, so it must be raised synchronously
		// by the click.
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) more.findViewById(R.id.et_feedback_content)).setText("希望支持夜间模式");
		((EditText) more.findViewById(R.id.et_feedback_contact)).setText("reader@example.org");
		more.findViewById(R.id.btn_feedback_submit).performClick();
		// The success toast comes only after the submission completes, hence the wait.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "反馈提交成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000);

		// The update dialog: download now, continue in the background with VersionService.
		update.getContentView().findViewById(R.id.btn_update_now).performClick();
		// The download-now click opens a second popup, which popup() now returns instead of the
		// saved update popup.
		popup().getContentView().findViewById(R.id.btn_load_background).performClick();
		// Robolectric only records the service intent, so the service is built by hand further
		// down from this same intent.
		Intent service = shadowOf(home).getNextStartedService();
		assertEquals(VersionService.class.getName(), service.getComponent().getClassName());
		final Intent[] install = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so the one found inside the
		// polling loop is kept in a one-element array that the anonymous class can write to.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				install[0] = shadowOf(home).getNextStartedActivity();
				return install[0] != null;
			}
		}, 5000);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(install[0].getData().getPath().endsWith("CNKIPAD_Version9.0.0.apk"));
		// kept in the app's own folder, readable by the installer
		java.io.File apk = new java.io.File(install[0].getData().getPath());
		assertEquals(home.getFilesDir(), apk.getParentFile());
		// getPosixFilePermissions throws on file systems without POSIX attributes, so this check
		// depends on the host running the tests having them.
		assertTrue(java.nio.file.Files.getPosixFilePermissions(apk.toPath()).contains(java.nio.file.attribute.PosixFilePermission.OTHERS_READ));
		// Only create is run, and the service must already have stopped itself by then.
		ServiceController<VersionService> progress = Robolectric.buildService(VersionService.class, service).create();
		assertTrue(shadowOf(progress.get()).isStoppedBySelf());

		// A first press whose window ran out only warns, each time.
		for (int press = 0; press < 2; press++) {
			more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", AccountJobsTest.toast());
			TestApp.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !(Boolean) ReflectionHelpers.getField(more, "isExit");
				}
			}, 5000);
		}
		// After both passes the process is still alive, so a press after the window has expired
		// never counts as the second press.
		assertEquals(false, ShadowProcess.wasKilled(Process.myPid()));

		// Back twice leaves the app: the first press only warns.
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", AccountJobsTest.toast());
		assertEquals(false, ShadowProcess.wasKilled(Process.myPid()));
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Both the host activity and the embedded tab activity must be finishing, not only the one
		// that received the key.
		assertTrue(home.isFinishing() && more.isFinishing());
	}
}
