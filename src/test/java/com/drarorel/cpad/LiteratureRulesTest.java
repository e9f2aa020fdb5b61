/*
 * Checks single rules of the literature features one at a time by building services and activities
 * directly, instead of walking there from the home screen. The rules covered are the search parser
 * on incomplete and empty answers, the subscription sync service and table, the subscribe button's
 * guards, the pay check with an unknown session, the download queue, and the abstracts screen's
 * collect toggle and last-page notice. Some tests change static state: the sync listener and the
 * pending subscribe codes are restored in finally blocks, and the downloading list is expected to
 * be empty again when the queue finishes.
 */
package com.drarorel.cpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.drarorel.cpad.act.AddLiteratureActivity;
import com.drarorel.cpad.act.HomeActivity;
import com.drarorel.cpad.act.LiteratureAbstractsActivity;
import com.drarorel.cpad.act.LoginActivity;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.bean.DownLoadObjEntity;
import com.drarorel.cpad.bean.LiteSearchBaseInfoEntity;
import com.drarorel.cpad.bean.LiteSearchEntity;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.bean.SearchConditionEntity;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.database.table.Literature;
import com.drarorel.cpad.listener.OnLiteraSubscribeBtnClickListener;
import com.drarorel.cpad.services.CourseSubSynchoService;
import com.drarorel.cpad.utils.UserPayCenterUtil;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.sputil.General;
import com.drarorel.cpad.variable.CommonVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import server.Grants;

/** The rules, branches and error paths the literature jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LiteratureRulesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A search answer missing a required key is a failure (null); an empty list is no data. */
	@Test
	public void searchAnswerParsing() {
		DBOprator db = new DBOprator(app);
		// The one CateList entry carries only Code, so the parser returns null instead of a
		// partial result.
		assertNull(LiteSearchEntity.parseLiteSearch("{\"TotalPage\":1,\"TotalCount\":1,\"CateList\":[{\"Code\":\"X\"}]}", db));
		// An empty CateList gives an entity with an empty list, not null, which tells no data
		// apart from a failed answer.
		LiteSearchEntity empty = LiteSearchEntity.parseLiteSearch("{\"TotalPage\":0,\"TotalCount\":0,\"CateList\":[]}", db);
		assertTrue(empty.getEntities().isEmpty());
	}

	/** A first upload with nothing to send (an old table's row without a user) still ends and tells the listener. */
	@Test
	public void firstUploadWithNothingToSendEnds() {
		TestApp.newProcess();
		// The row's null user matches no signed-in account, so the first upload finds nothing to
		// send.
		Literature.getInstance(app).insertLiterature(new LiteratureBean(null, "A001", "数学"));
		// A one-element array lets the lambda count calls, since a captured local must be
		// effectively final.
		final int[] told = {0};
		CourseSubSynchoService.setListener(() -> told[0]++);
		try {
			// The listener is reset in finally so that a failing start cannot leave it set for
			// later tests.
			Robolectric.buildService(CourseSubSynchoService.class).create().startCommand(0, 1);
		} finally {
			CourseSubSynchoService.setListener(null);
		}
		assertEquals(1, told[0]);
		// The first upload is marked as submitted even though nothing was sent.
		assertTrue(General.isCourseSubmit(app));
	}

	/** Syncing keeps exactly the server's libraries: local-only ones go, new ones come. */
	@Test
	public void syncReplacesLocalLibrariesWithTheServers() {
		AccountUtil.putUserName(app, "sync@cpad.example");
		Literature table = Literature.getInstance(app);
		table.insertLiterature(new LiteratureBean("sync@cpad.example", "A001", "数学"));
		table.insertLiterature(new LiteratureBean("sync@cpad.example", "B001", "化学"));
		HashMap<String, LiteratureBean> remote = new HashMap<String, LiteratureBean>();
		remote.put("B001", new LiteratureBean("sync@cpad.example", "B001", "化学"));
		remote.put("C001", new LiteratureBean("sync@cpad.example", "C001", "机械工业"));
		// B001 is on both sides and stays, A001 exists only locally and is removed, and C001
		// exists only remotely and is added.
		table.syncLiterature(remote);
		List<String> codes = table.querySubscribeCode("sync@cpad.example");
		// The codes are sorted through a TreeSet, so the check does not depend on the order the
		// query returns.
		assertEquals(Arrays.asList("B001", "C001"), new ArrayList<String>(new java.util.TreeSet<String>(codes)));
	}

	/** + while logged out opens the login screen; while a request is pending it does nothing. */
	@Test
	public void subscribeButtonLoggedOutAndPending() {
		TestApp.server();
		AddLiteratureActivity center = Robolectric.buildActivity(AddLiteratureActivity.class).setup().get();
		View math = ((ListView) center.findViewById(R.id.listview_sub_subjects)).getChildAt(0).findViewById(R.id.iv_subject_ischecked);
		// Nobody is signed in yet, so the + button starts LoginActivity instead of sending a
		// request.
		math.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());

		TestApp.signIn("pending@cpad.example", "lit123");
		// A001 in the static pending set marks 数学 as already being subscribed, so the click is
		// ignored.
		OnLiteraSubscribeBtnClickListener.sLiteraSubCodes.add("A001");
		try {
			math.performClick();
			TestApp.idle();
			assertNull(shadowOf(center).getNextStartedActivity());
			assertNull(ShadowDialog.getLatestDialog()); // no "正在添加订阅" request
		} finally {
			OnLiteraSubscribeBtnClickListener.sLiteraSubCodes.remove("A001");
		}
	}

	/** A stored session the server does not know (E0010) leads to the login screen, not the dialog. */
	@Test
	public void payCheckWithStaleSessionAsksLogin() {
		TestApp.server();
		AccountUtil.putUserName(app, "demo@cpad.example");
		AccountUtil.putPassWord(app, "wrong1");
		// The name and password are stored together with the UID stale, which the server does not
		// know.
		AccountUtil.putLoginUID(app, "stale");
		DownLoadConditionEntity article = new DownLoadConditionEntity("JSJY201604002", "网络安全协议研究", "期刊", "2016-12-22",
				"计算机应用研究", "2016", "04");
		// A bare View is given as the anchor and a main-looper Handler for the callbacks. The true
		// argument is passed as it stands.
		UserPayCenterUtil.getPayInfo(app, article, new View(app), CommonVariables.DownloadCompleteAction, true,
				new Handler(Looper.getMainLooper()));
		// peekNextStartedActivity leaves the intent queued, so the get on the next line still
		// returns it.
		TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The queue: the server serves only owned articles (an unowned one fails and leaves no row);
	 * theses are saved as CAJ, the rest as PDF.
	 */
	@Test
	public void downloadQueueOwnershipAndFileType() {
		TestApp.signIn("queue@cpad.example", "lit123");
		Grants.own(TestApp.server(), "queue@cpad.example", "CMFD20140001.nh");
		// The home activity is set up first because the download queue that enqueue feeds runs
		// there.
		Robolectric.buildActivity(HomeActivity.class).setup();
		final List<DownLoadConditionEntity> done = new ArrayList<DownLoadConditionEntity>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// One broadcast arrives for each article, whether its download failed or not, so
				// the wait below counts both.
				done.add((DownLoadConditionEntity) intent.getSerializableExtra("object"));
			}
		}, new IntentFilter(CommonVariables.DownloadCompleteAction));
		DownLoadConditionEntity unowned = new DownLoadConditionEntity("JSJY201603001", "无线网络架构分析", "期刊", "2016-08-04",
				"计算机应用研究", "2016", "03");
		DownLoadConditionEntity thesis = new DownLoadConditionEntity("CMFD20140001.nh", "数据库索引性能研究", "硕士", "2014-04-25",
				"清华大学", "2014", "");
		for (DownLoadConditionEntity e : Arrays.asList(unowned, thesis)) {
			// Each code is added to the downloading list before it is queued. The final assertion
			// shows the queue removes codes on both success and failure.
			CommonVariables.downLoadingList.add(e.getCode());
			HomeActivity.enqueue(new DownLoadObjEntity(e, CommonVariables.DownloadCompleteAction));
		}
		TestApp.waitFor(() -> done.size() == 2, 10000);
		DBOprator db = new DBOprator(app);
		assertFalse(db.IsLiteDownLoaded("JSJY201603001"));
		// The unowned article failed, so no save path was set on its entity.
		assertNull(unowned.getSavePath());
		assertTrue(db.IsLiteDownLoaded("CMFD20140001.nh"));
		// The entity of type 硕士 is saved with the .caj extension after its code.
		assertTrue(thesis.getSavePath().endsWith("CMFD20140001.nh.caj") && new File(thesis.getSavePath()).length() > 1024);
		assertTrue(CommonVariables.downLoadingList.isEmpty());
	}

	/** Collect twice cancels the collection; swiping onto the last result of the last page says so. */
	@Test
	public void abstractsCollectToggleAndLastPage() {
		TestApp.server();
		List<LiteSearchBaseInfoEntity> results = new ArrayList<LiteSearchBaseInfoEntity>();
		for (String code : new String[]{"CCND20150325001", "CPFD20140001"}) {
			LiteSearchBaseInfoEntity e = new LiteSearchBaseInfoEntity();
			e.setCode(code);
			results.add(e);
		}
		SearchConditionEntity condition = new SearchConditionEntity();
		condition.setBaseInfoEntities(results);
		condition.setPage(1);
		// Page 1 of 1 means the two results are all there are, so no further page is fetched.
		condition.setTotalPage(1);
		Bundle extras = new Bundle();
		extras.putSerializable("SearchCondition", condition);
		extras.putInt("position", 0);
		LiteratureAbstractsActivity abs = Robolectric.buildActivity(LiteratureAbstractsActivity.class,
				new Intent(app, LiteratureAbstractsActivity.class).putExtras(extras)).setup().get();
		final View collect = abs.findViewById(R.id.iv_abs_collection);
		// The collect button becomes clickable only once the first article's details have loaded.
		TestApp.waitFor(() -> collect.isClickable(), 5000);
		collect.performClick();
		assertTrue(new DBOprator(app).IsExists("CCND20150325001"));
		collect.performClick();
		assertEquals("收藏已取消", ShadowToast.getTextOfLatestToast());
		assertFalse(new DBOprator(app).IsExists("CCND20150325001"));

		((ViewPager) abs.findViewById(R.id.pager_lite_abstracts)).setCurrentItem(1);
		// Landing on item 1, the last result on the last page, shows the last-screen toast instead
		// of fetching.
		assertEquals("已经到最后一屏", ShadowToast.getTextOfLatestToast());
	}
}
