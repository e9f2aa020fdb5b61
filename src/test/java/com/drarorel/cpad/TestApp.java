package com.drarorel.cpad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarorel.cpad.act.HomeActivity;
import com.drarorel.cpad.act.SplashActivity;
import com.drarorel.cpad.database.CreateDBHelper;
import com.drarorel.cpad.database.dbse.CnkiDBHelper;
import com.drarorel.cpad.database.table.Literature;
import com.drarorel.cpad.module.reader.fragment.TaskPool;
import com.drarorel.cpad.module.reader.proxy.MemoryCache;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.variable.CommonWebService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.CpadServer;
import server.Grants;

/**
 * Runs the app as its users do: from the manifest's launcher (SplashActivity) to HomeActivity, with
 * the server replacement on this machine at the address CommonWebService's setting names.
 * Robolectric's TabHost starts no embedded activities, so {@link #embed} does that part of the
 * host's work: it starts a tab's activity with HomeActivity as its parent, inside tabcontent.
 */
public final class TestApp {
	private static CpadServer server;
	private static Activity tab;

	private TestApp() {
	}

	/** The server replacement, started once for the test run. */
	public static synchronized CpadServer server() {
		if (server == null) {
			try {
				server = CpadServer.start(CpadServer.port());
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** Stops the server replacement, as a lost connection would; the next server() starts it anew. */
	static synchronized void dropServer() {
		server().stop();
		server = null;
	}

	/**
	 * On a device each test would be a new process: the app's database helpers, process-wide
	 * singletons, are made anew for this test's data folder instead of the first test's, and the
	 * reader's render queue and page cache drop what earlier tests' readers, which never closed, left.
	 */
	static void newProcess() {
		ReflectionHelpers.setStaticField(CreateDBHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(CnkiDBHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(Literature.class, "instance", null);
		((java.util.Set<?>) ReflectionHelpers.getStaticField(TaskPool.class, "started")).clear();
		TaskPool.parseTasks.clear();
		MemoryCache.getInstance().clearCache();
	}

	/**
	 * Registers the e-mail account on the server if it is new, signs it in there and stores it
	 * as the app's login code does (AccountUtil). Tests use one account each to stay apart.
	 */
	public static void signIn(String user, String password) {
		newProcess();
		String account = "{\"UserName\":\"" + user + "\",\"UserPassword\":\"" + password + "\"}";
		post("Register", null, "Register", account);
		String uid = com.alibaba.fastjson.JSON.parseObject(post("Login", null, "UserInfo", account)).getString("UID");
		Context context = RuntimeEnvironment.getApplication();
		AccountUtil.putUserName(context, user);
		AccountUtil.putPassWord(context, password);
		AccountUtil.putLoginUID(context, uid);
	}

	/**
	 * Posts form fields (name, value, ...) to an API of the server (api may carry a query) as that
	 * user would on another device (null: no UID header); its answer.
	 */
	public static String post(String api, String user, String... form) {
		server();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(CommonWebService.BASE_URL + "/api/" + api).openConnection();
			conn.setDoOutput(true);
			if (user != null) {
				conn.setRequestProperty("UID", Grants.uid(server(), user));
			}
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the app from its launcher and waits for the splash to open the home screen. */
	public static HomeActivity launch() {
		newProcess();
		server();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(splash).getNextStartedActivity();
				return next[0] != null;
			}
		}, 10000);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
		embed(home, HomeActivity.mTabHost.getCurrentTabTag());
		return home;
	}

	/** Starts the activity of the tab with this tag embedded in home, as the host would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T embed(HomeActivity home, String tag) {
		HomeActivity.mTabHost.setCurrentTabByTag(tag);
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(
				shadowOf(HomeActivity.mTabHost).getSpecByTag(tag))).getContentAsIntent();
		Class<T> type;
		try {
			type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		shadowOf(controller.get()).setParent(home);
		// As LocalActivityManager does: the child's window is not shown on its own, its decor view
		// goes into tabcontent.
		T child = controller.create().start().postCreate(null).resume().get();
		FrameLayout content = (FrameLayout) home.findViewById(android.R.id.tabcontent);
		content.removeAllViews();
		content.addView(child.getWindow().getDecorView());
		idle();
		tab = child;
		return child;
	}

	/** The tab activity embedded last (its views are a root namespace home's findViewById skips). */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab() {
		return (T) tab;
	}

	/** Runs what is posted to the main looper, e.g. the answers of the app's HTTP calls. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until condition holds, or fails after timeoutMillis. */
	public static void waitFor(Callable<Boolean> condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		try {
			while (true) {
				idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for the app");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts a view tree shows, one per line, in layout order; hidden views left out. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
