/*
 * Covers the bookshelf tab after start. The tests check that a stored user's subscriptions sync
 * into the local database and that the column count follows the screen size. They also check
 * covers and deleting a tile locally and on the server. A local shelf must be cleared when the
 * server reports no subscriptions, and a delete on an expired session must fail. Each test sets up
 * the account through TestApp before launching, and in each the grid count is the subscription
 * count plus one, the add tile.
 */
package com.drarorel.cpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.drarorel.cpad.act.BookShelfActivity;
import com.drarorel.cpad.act.HomeActivity;
import com.drarorel.cpad.act.LoginActivity;
import com.drarorel.cpad.adapter.JournalSearchAdapter;
import com.drarorel.cpad.bean.JournalsEntity;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.account.AccountUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The start and the bookshelf. */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {

	/**
	 * At w533dp-h853dp-hdpi the app must store 3 under numColumns; the default 4 passed to getInt
	 * makes the check fail if nothing was stored.
	 */
	@Test
	@Config(qualifiers = "w533dp-h853dp-hdpi")
	public void startSyncsStoredUsersShelfAndOpensBookshelf() throws Exception {
		final Context ctx = RuntimeEnvironment.getApplication();
		TestApp.signIn("shelf@cpad.example", "cpad123");
		TestApp.post("Subscription", "shelf@cpad.example", "SourceInfo", "{\"SourceCode\":\"SXXB\"}");
		HomeActivity home = TestApp.launch();
		assertEquals(HomeActivity.TAB_TAG_BOOKSHELF, HomeActivity.mTabHost.getCurrentTabTag());
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The sync after launch is asynchronous, so the local table is polled until the
				// one server subscription arrives.
				return new DBOprator(ctx).queryAllJournals("shelf@cpad.example").size() == 1;
			}
		}, 5000);
		ArrayList<JournalsEntity> rows = new DBOprator(ctx).queryAllJournals("shelf@cpad.example");
		assertEquals("SXXB", rows.get(0).getPykm());
		assertEquals(3, ctx.getSharedPreferences("appConfig", 0).getInt("numColumns", 4));
		GridView grid = (GridView) TestApp.tab().findViewById(R.id.gdBookshelf);
		// One subscription plus the add tile.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(3, grid.getNumColumns());
	}

	@Test
	public void shelfShowsCoversDeletesAndSyncsAfterLogin() throws Exception {
		final Context ctx = RuntimeEnvironment.getApplication();
		// an account with a subscription made on another device
		TestApp.post("Register", null, "Register", "{\"UserName\":\"journal@cpad.example\",\"UserPassword\":\"cpad123\"}");
		TestApp.post("Subscription", "journal@cpad.example", "SourceInfo", "{\"SourceCode\":\"JSJY\"}");
		TestApp.launch();
		BookShelfActivity shelf = TestApp.tab();
		final GridView grid = (GridView) shelf.findViewById(R.id.gdBookshelf);
		// Before login the shelf holds only the add tile, even though the account has a
		// subscription on the server.
		assertEquals(1, grid.getAdapter().getCount());
		// a guest's long press opens the login screen; log in there
		shelf.onItemLongClick(grid, null, 0, 0);
		Intent login = shadowOf(shelf).getNextStartedActivity();
		LoginActivity loginAct = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) loginAct.findViewById(R.id.et_login_username)).setText("journal@cpad.example");
		((EditText) loginAct.findViewById(R.id.et_login_password)).setText("cpad123");
		loginAct.findViewById(R.id.btn_login_login).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Logging in triggers a sync that brings the server subscription onto the shelf.
				return grid.getAdapter().getCount() == 2;
			}
		}, 5000);
		// the cover (no new-issue mark: the latest issue is the one seen at subscribing)
		final View tile = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.GONE, tile.findViewById(R.id.iv_new).getVisibility());
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) tile.findViewById(R.id.iv_cover)).getDrawable() instanceof BitmapDrawable;
			}
		}, 5000);
		// long press, delete
		shelf.onItemLongClick(grid, tile, 0, 0);
		View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(TestApp.texts(dialog).contains("《计算机应用研究》"));
		// The confirm removes the tile and the local row, and also sends the delete to the server.
		dialog.findViewById(R.id.btn_dialog_del_yes).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		}, 5000);
		assertTrue(new DBOprator(ctx).queryAllJournals("journal@cpad.example").isEmpty());
		// gone on the server too: subscribing again is no "已订阅"
		assertTrue(TestApp.post("Subscription", "journal@cpad.example", "SourceInfo", "{\"SourceCode\":\"JSJY\"}").contains("E0001"));
	}

	@Test
	public void startClearsTheLocalShelfOfAUserWithoutSubscriptions() {
		Context ctx = RuntimeEnvironment.getApplication();
		TestApp.signIn("empty@cpad.example", "cpad123");
		JournalsEntity kept = new JournalsEntity("SXXB", "", "false");
		kept.setUname("empty@cpad.example");
		// A local row is seeded for a user with no subscriptions on the server.
		new DBOprator(ctx).SynSubscribeToLocalDB(kept, JournalSearchAdapter.ORDER_INSERT);
		TestApp.launch();
		// the server's E0042 empties it: only the add tile is left
		assertTrue(new DBOprator(ctx).queryAllJournals("empty@cpad.example").isEmpty());
		assertEquals(1, ((GridView) TestApp.tab().findViewById(R.id.gdBookshelf)).getAdapter().getCount());
	}

	@Test
	public void deleteOnAnExpiredSessionFailsAndKeepsTheTile() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TestApp.signIn("stale@cpad.example", "cpad123");
		TestApp.post("Subscription", "stale@cpad.example", "SourceInfo", "{\"SourceCode\":\"JSJY\"}");
		TestApp.launch();
		BookShelfActivity shelf = TestApp.tab();
		GridView grid = (GridView) shelf.findViewById(R.id.gdBookshelf);
		assertEquals(2, grid.getAdapter().getCount());
		// the password changed elsewhere: the server no longer knows this session
		AccountUtil.putPassWord(ctx, "changed");
		// Both the stored password and the UID are replaced, so no stored credential can renew the
		// session.
		AccountUtil.putLoginUID(ctx, "expired");
		shelf.onItemLongClick(grid, null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_dialog_del_yes).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The toast's text is read from its own view through TestApp.texts, and the
				// expected string includes its trailing newline.
				return ShadowToast.getLatestToast() != null
						&& "《计算机应用研究》删除失败，请重试！\n".equals(TestApp.texts(ShadowToast.getLatestToast().getView()));
			}
		}, 5000);
		// Both the tile and the local row survive the failed delete.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(1, new DBOprator(ctx).queryAllJournals("stale@cpad.example").size());
	}
}
