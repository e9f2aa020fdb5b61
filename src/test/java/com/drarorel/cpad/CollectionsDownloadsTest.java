/*
 * Drives the collection and download screens end to end. Each of three articles is collected in
 * the local database, granted on the server and pushed through HomeActivity's download queue, and
 * the test waits until one completion broadcast per article has been sent. Only then is the user
 * centre tab embedded and each list opened from it. On each list the test checks the row count and
 * that tapping row 0 opens the newest entry. It then deletes one row and then the remaining two
 * through the confirm dialog, checking the dialog's count text each time, until the database is
 * empty and the screen's notice panel shows.
 */
package com.drarorel.cpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorel.cpad.act.HomeActivity;
import com.drarorel.cpad.act.LiteratureRelaActivity;
import com.drarorel.cpad.act.MyCollectionActivity;
import com.drarorel.cpad.act.MyDownloadActivity;
import com.drarorel.cpad.act.ReaderActivity;
import com.drarorel.cpad.act.UcenterActivity;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.bean.DownLoadObjEntity;
import com.drarorel.cpad.bean.LiteAbstractEntity;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.TextViewUtils;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import server.Grants;

/** My collections and my downloads. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsDownloadsTest {
	/**
	 * The order counts: the lists show the last inserted article first, so row 0 on screen holds
	 * CODES[2].
	 */
	private static final String[] CODES = {"JSJY201604001", "JSJY201604002", "JSJY201604003"};

	/** Taps a row of a list as the user does (the row view the adapter makes). */
	private static void tap(ListView list, int position, boolean longPress) {
		// getView with no convertView builds the same row the list would show, so listeners get a
		// real row view rather than null.
		View row = list.getAdapter().getView(position, null, list);
		if (longPress) {
			// There is no touch event to turn into a long press, so the listener registered on the
			// list is called directly; the list must have one, which is how both screens enter
			// selection mode.
			list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		} else {
			// The id passed is the position, as the tests' adapters are used here.
			list.performItemClick(row, position, position);
		}
	}

	/** Presses delete, checks the count the dialog shows and confirms. */
	private static void deleteSelected(android.app.Activity screen, int deleteButton, String count) {
		// The latest popup of the whole application is taken as the confirm dialog, so nothing
		// else may open a popup between the click and this lookup.
		screen.findViewById(deleteButton).performClick();
		PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The text counts the selected rows, e.g. "共选中2篇" after a long press on row 0 and a tap on
		// row 1.
		assertEquals(count, ((TextView) dialog.getContentView().findViewById(R.id.tv_dialog_delete_info)).getText().toString());
		dialog.getContentView().findViewById(R.id.btn_dialog_del_yes).performClick();
	}

	@Test
	public void collectionsAndDownloads() throws Exception {
		HomeActivity home = TestApp.launch();
		// Signs in by writing the stored account directly, with the demo account that
		// AccountJobsTest also uses.
		AccountUtil.putUserName(home, AccountJobsTest.DEMO);
		AccountUtil.putPassWord(home, AccountJobsTest.PASSWORD);
		AccountUtil.putLoginUID(home, "");
		final DBOprator db = new DBOprator(home);
		for (String code : CODES) {
			// What the abstract screen collects, and what the pay check enqueues once the article is owned.
			LiteAbstractEntity article = LiteAbstractEntity.parseAbstract(
					AccountJobsTest.fetch(CommonWebService.GetAbstract_Url + "?filename=" + code));
			db.insertCollection(article);
			// Ownership must be granted before the download runs; HomeQueueTest shows that an
			// ungranted code is announced with no save path and no database row.
			Grants.own(TestApp.server(), AccountJobsTest.DEMO, code);
			HomeActivity.enqueue(new DownLoadObjEntity(new DownLoadConditionEntity(code, article.getTitle(), "期刊",
					article.getPublishdata(), article.getJournalname(), article.getYear(), article.getPeriod()),
					CommonVariables.DownloadCompleteAction));
		}
		// Counts every broadcast sent so far with the completion action; the wait ends at three,
		// one per code.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int done = 0;
				for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					done += CommonVariables.DownloadCompleteAction.equals(sent.getAction()) ? 1 : 0;
				}
				return done == CODES.length;
			}
		}, 10000);
		// One database row per finished download, which the download screen later lists.
		assertEquals(CODES.length, db.getAllLiteDownLoads().size());
		UcenterActivity ucenter = TestApp.embed(home, HomeActivity.TAB_TAG_UCENTER);

		ucenter.findViewById(R.id.layout_ucenter_collect).performClick();
		MyCollectionActivity collections = AccountJobsTest.next(ucenter, MyCollectionActivity.class);
		ListView list = (ListView) collections.findViewById(R.id.lv_collect_list);
		assertEquals(3, list.getAdapter().getCount());
		tap(list, 0, false);
		Intent open = shadowOf(collections).getNextStartedActivity();
		assertEquals(LiteratureRelaActivity.class.getName(), open.getComponent().getClassName());
		// The started intent carries the collected entity under "collection"; with the newest
		// first, row 0 gives CODES[2].
		LiteAbstractEntity newest = (LiteAbstractEntity) open.getSerializableExtra("collection");
		assertEquals(CODES[2], newest.getFilename());
		LiteratureRelaActivity opened = Robolectric.buildActivity(LiteratureRelaActivity.class, open).setup().get();
		assertEquals(View.GONE, opened.findViewById(R.id.layout_lite_abstracts_loading).getVisibility());
		// The shown title passes through TextViewUtils.BanjiaoToQuanjiao, so the expected value is
		// converted the same way.
		assertEquals(TextViewUtils.BanjiaoToQuanjiao(newest.getTitle()),
				((TextView) opened.findViewById(R.id.tv_lite_abstracts_title)).getText().toString());
		tap(list, 0, true);
		deleteSelected(collections, R.id.btn_delete_collections, "共选中1篇");
		assertEquals(2, db.getAllCollections().size());
		// After the first delete, two rows remain. A new long press on row 0 restarts selection,
		// and the tap on row 1 adds the second row, so the dialog counts two and the table ends
		// empty.
		tap(list, 0, true);
		tap(list, 1, false);
		deleteSelected(collections, R.id.btn_delete_collections, "共选中2篇");
		assertEquals(0, db.getAllCollections().size());
		assertEquals(View.VISIBLE, collections.findViewById(R.id.ll_mycollect_notice).getVisibility());

		ucenter.findViewById(R.id.layout_ucenter_download).performClick();
		MyDownloadActivity downloads = AccountJobsTest.next(ucenter, MyDownloadActivity.class);
		list = (ListView) downloads.findViewById(R.id.lv_download_list);
		assertEquals(3, list.getAdapter().getCount());
		// The database returns records in the reverse of screen order: its third record (index 2)
		// is the one row 0 shows.
		String first = db.getAllLiteDownLoads().get(2).getSavePath();
		tap(list, 0, false);
		// The reader is started from the application context, not the activity, so its intent is
		// read from the application's shadow.
		open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(first, open.getStringExtra("filePath"));
		tap(list, 0, true);
		deleteSelected(downloads, R.id.btn_delete_downloads, "共选中1篇");
		// Deleting a download removes its saved file as well as its row.
		assertFalse(new File(first).exists());
		tap(list, 0, true);
		tap(list, 1, false);
		deleteSelected(downloads, R.id.btn_delete_downloads, "共选中2篇");
		assertTrue(db.getAllLiteDownLoads().isEmpty());
		assertEquals(View.VISIBLE, downloads.findViewById(R.id.ll_mydownload_notice).getVisibility());
	}
}
