/*
 * Checks HomeActivity's download queue by feeding it one article at a time, the way a purchase
 * does. The code goes into CommonVariables.downLoadingList, a DownLoadObjEntity carrying the
 * completion action is enqueued, and a receiver on the application context collects the broadcast
 * that follows. launchListening must run before enqueue or the broadcast is missed. An owned
 * article ends as a PDF on disk with a database row and leaves the downloading list; a refused one
 * is still announced with its code, but with no save path and no row.
 */
package com.drarorel.cpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarorel.cpad.act.HomeActivity;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.bean.DownLoadObjEntity;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.variable.CommonVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.Grants;

/** HomeActivity's download queue, fed as UserPayCenterUtil feeds it. */
@RunWith(RobolectricTestRunner.class)
public class HomeQueueTest {
	private static final String USER = "demo@cpad.example";
	private static final String OWNED = "JSJY201604001";
	/** Granted by no test: the server refuses its file. */
	private static final String NOT_OWNED = "CPFD20140024";

	/**
	 * Broadcasts in order of arrival; enqueue reads only the first, so each test enqueues a single
	 * article.
	 */
	private final List<Intent> announced = new ArrayList<Intent>();

	private HomeActivity launchListening() {
		HomeActivity home = TestApp.launch();
		// The filter matches the action the enqueued entity carries, so only completion broadcasts
		// are collected.
		home.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				announced.add(intent);
			}
		}, new IntentFilter(CommonVariables.DownloadCompleteAction));
		AccountUtil.putUserName(home, USER);
		AccountUtil.putPassWord(home, "cpad123");
		return home;
	}

	private DownLoadConditionEntity enqueue(String code) {
		DownLoadConditionEntity article = new DownLoadConditionEntity(code, "移动互联网流量研究", "期刊",
				"2016-11-22", "计算机应用研究", "2016", "04");
		// The code is marked as downloading before enqueuing, as the caller does; both tests then
		// check that the queue has removed it.
		CommonVariables.downLoadingList.add(code);
		HomeActivity.enqueue(new DownLoadObjEntity(article, CommonVariables.DownloadCompleteAction));
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !announced.isEmpty();
			}
		}, 10000);
		// The announced intent carries the article entity under "object", with its save path set
		// only when the file was saved.
		return (DownLoadConditionEntity) announced.get(0).getSerializableExtra("object");
	}

	@Test
	public void ownedArticleIsSavedRecordedAndAnnounced() {
		HomeActivity home = launchListening();
		// The grant must precede enqueue, otherwise the server refuses the file as it does for
		// NOT_OWNED.
		Grants.own(TestApp.server(), USER, OWNED);

		DownLoadConditionEntity done = enqueue(OWNED);

		File file = new File(done.getSavePath());
		// More than 1024 bytes and a .pdf name tell a saved document from an empty or error
		// response.
		assertTrue(file.length() > 1024);
		assertTrue(file.getName().endsWith(".pdf"));
		assertTrue(new DBOprator(home).IsLiteDownLoaded(OWNED));
		assertEquals(file.getPath(), new DBOprator(home).getLiteDownLoadByCode(OWNED).getSavePath());
		assertFalse(CommonVariables.downLoadingList.contains(OWNED));
	}

	@Test
	public void refusedDownloadIsAnnouncedButNotRecorded() {
		HomeActivity home = launchListening();

		DownLoadConditionEntity done = enqueue(NOT_OWNED);

		assertEquals(NOT_OWNED, done.getCode());
		// A null save path is what marks a refused download in the announcement.
		assertEquals(null, done.getSavePath());
		assertFalse(new DBOprator(home).IsLiteDownLoaded(NOT_OWNED));
		assertFalse(CommonVariables.downLoadingList.contains(NOT_OWNED));
	}
}
