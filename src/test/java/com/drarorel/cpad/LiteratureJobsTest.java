/*
 * Drives the literature channel end to end under Robolectric: each test starts from the home
 * screen, embeds the literature tab, and then clicks, pulls, swipes and types through real views
 * while the test server answers. Control passes between screens through next, which takes the
 * intent the current activity or its tab host last started and builds that activity. pick clicks a
 * row of the latest popup list, and search chains the field popup, the keyword and the search
 * button into a shown result list. Most waits poll a condition under a timeout. settle also moves
 * the shadow clock and drains the main looper in small batches, which the pull-to-refresh
 * animation needs.
 */
package com.drarorel.cpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.drarorel.cpad.act.AddLiteratureActivity;
import com.drarorel.cpad.act.LiteratureAbstractsActivity;
import com.drarorel.cpad.act.LiteratureRelaActivity;
import com.drarorel.cpad.act.LoginActivity;
import com.drarorel.cpad.act.MyCollectionActivity;
import com.drarorel.cpad.act.ReaderActivity;
import com.drarorel.cpad.act.UcenterActivity;
import com.drarorel.cpad.adapter.AbstractViewPagerAdapter;
import com.drarorel.cpad.act.HomeActivity;
import com.drarorel.cpad.act.LiteratureActivity;
import com.drarorel.cpad.act.LiteratureDetailActivity;
import com.drarorel.cpad.act.LiteratureDetailActivityB;
import com.drarorel.cpad.act.LiteratureSearchActivity;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.bean.LiteratureEntity;
import com.drarorel.cpad.bean.SearchConditionEntity;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.database.table.Literature;
import com.drarorel.cpad.utils.XpathLiteratureParse;
import com.drarorel.cpad.services.CourseSubSynchoService;
import com.drarorel.cpad.utils.account.AccountUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import java.util.concurrent.Callable;

import server.Grants;

/** The literature jobs, each run from the app's start against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class LiteratureJobsTest {

	/** The activity the given one (or its host) started last, built and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Tab activities embedded in HomeActivity start screens through their parent, so the
		// parent's queue is checked when the activity's own queue is empty. getNextStartedActivity
		// removes the intent it returns, so one click supports only one call to next.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null && from.getParent() != null) {
			intent = shadowOf(from.getParent()).getNextStartedActivity();
		}
		// If neither queue holds an intent, this line throws a NullPointerException rather than an
		// assertion message. A wrong target fails with both class names shown.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create, start, postCreate, resume and makes the activity visible, so its
		// views exist for findViewById and clicks straight away.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits until the view shows the text. */
	static void waitText(final View view, final String text) {
		// The view tree's texts are joined with newlines, as the assertions elsewhere show, so the
		// wanted text may span several views, for example "数学\n订阅".
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestApp.texts(view).contains(text);
			}
		}, 5000);
	}

	/**
	 * Like TestApp.waitFor, but runs the main looper's tasks a few at a time while the clock moves
	 * on: the pull-to-refresh layout re-posts its scroller task until the clock passes its end.
	 */
	static void settle(Callable<Boolean> condition, long timeoutMillis) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The deadline uses wall time, not the shadow clock, because the loop advances the shadow
		// clock itself by 20 ms each round.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			// The batch is capped at 20 tasks because a task that re-posts itself would keep the
			// looper from going idle. The clock could then never pass the scroller's end time.
			for (int i = 0; i < 20 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			if (condition.call()) {
				return;
			}
			// The condition is checked before the deadline, so a condition that is already true
			// returns even when the time is up. The 5 ms sleep gives other threads time to deliver
			// answers.
			assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/** Pulls the view down as a finger would. */
	static void pull(View view) {
		// Every event shares the down time t, and its event time steps by the y offset, so the
		// gesture spans 700 ms of event time without the clock moving. The finger travels from
		// y=10 to y=600 through 20 move events, 30 pixels apart.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void channelGridSubscribeSyncAndDelete() throws Exception {
		// The user signs in first so that the subscription seeded on the server belongs to this
		// account's UID.
		TestApp.signIn("lit1@cpad.example", "lit123");
		// the user subscribed 物理学 on another device
		TestApp.post("packCourseAddUrl?UID=" + AccountUtil.getLoginUID(RuntimeEnvironment.getApplication()), null, "issue",
				"[{\"username\":\"lit1@cpad.example\",\"subjectcode\":\"A002\",\"subjectname\":\"物理学\"}]");
		HomeActivity home = TestApp.launch();
		LiteratureActivity lit = TestApp.embed(home, HomeActivity.TAB_TAG_LITERATURE);
		View screen = lit.getWindow().getDecorView();
		final ViewAnimator switcher = (ViewAnimator) lit.findViewById(R.id.local_litera_gridview_switcher);
		// Child 0 is the switcher's state with no subscriptions: nothing is stored locally yet,
		// and the server-side subscription arrives only through the pull.
		assertEquals(0, switcher.getDisplayedChild());
		pull(lit.findViewById(R.id.blank_ptrframe_holder_view));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// Robolectric runs no started service: run the one the pull started, as the system would
		Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The intent the pull queued is run by hand: create() and then startCommand with flags 0
		// and start id 1.
		Robolectric.buildService(CourseSubSynchoService.class, sync).create().startCommand(0, 1);
		// settle, not waitFor, is used here because the refresh header's scroll animation keeps
		// re-posting until the clock passes its end.
		settle(() -> TestApp.texts(screen).contains("物理学"), 5000);
		final PtrFrameLayout ptr = (PtrFrameLayout) lit.findViewById(R.id.blank_ptrframe_holder_view);
		// Clicks on grid children land on the intended rows only after the refresh has ended and
		// the content is scrolled back to top 0.
		settle(() -> !ptr.isRefreshing() && ptr.getContentView().getTop() == 0, 3000);

		// the add tile opens the library centre; + subscribes 数学, − unsubscribes it again
		GridView grid = (GridView) lit.findViewById(R.id.litera_content_grid_view);
		// Position 1 is the add tile: the single subscription, 物理学, sits at position 0 and the add
		// tile follows it, as the assertion below confirms.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		AddLiteratureActivity center = next(lit, AddLiteratureActivity.class);
		ListView subs = (ListView) center.findViewById(R.id.listview_sub_subjects);
		// The first row of the subject list is 数学, which starts out not subscribed.
		View math = subs.getChildAt(0);
		assertTrue(TestApp.texts(math).startsWith("数学\n订阅"));
		math.findViewById(R.id.iv_subject_ischecked).performClick();
		// The wait is on the channel screen, not the list: 数学 appears there once the subscription
		// has been added to the grid.
		waitText(screen, "数学");
		assertTrue(TestApp.texts(subs.getChildAt(0)).startsWith("数学\n已订阅"));
		subs.getChildAt(0).findViewById(R.id.iv_subject_ischecked).performClick();
		waitText(subs.getChildAt(0), "数学\n订阅");
		// After the unsubscribe, the grid is back to one subscription followed by the add tile.
		assertEquals("物理学\n+ 添加订阅\n", TestApp.texts(grid));

		// a long press deletes 物理学 from the grid, here and on the server
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		// The long press shows a confirmation popup window rather than a dialog, so the popup is
		// read from the application shadow.
		View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		dialog.findViewById(R.id.btn_dialog_del_yes).performClick();
		// Deleting the last subscription sends the switcher back to child 0.
		TestApp.waitFor(() -> switcher.getDisplayedChild() == 0, 5000);
		// An empty content list in the server's sync answer for this UID shows that the delete
		// reached the server as well.
		assertTrue(TestApp.post("packCourseSyncUrl?UID=" + AccountUtil.getLoginUID(lit), null).contains("\"content\":[]"));
	}

	@Test
	public void searchWithFilterOrderSourcePagingAndNoData() throws Exception {
		HomeActivity home = TestApp.launch();
		LiteratureActivity lit = TestApp.embed(home, HomeActivity.TAB_TAG_LITERATURE);
		// an empty keyword stays on the channel with a hint
		lit.findViewById(R.id.tv_literature_search).performClick();
		assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(lit).getNextStartedActivity());

		lit.findViewById(R.id.fl_select_literature).performClick();
		// Entry 1 of the field popup selects title search, which the result screen later shows as
		// 篇名.
		pick(1);
		((EditText) lit.findViewById(R.id.et_literature_search)).setText("流量");
		lit.findViewById(R.id.tv_literature_search).performClick();
		LiteratureSearchActivity search = next(lit, LiteratureSearchActivity.class);
		final TextView count = (TextView) search.findViewById(R.id.tv_lite_search_totalcount);
		final ListView list = (ListView) search.findViewById(R.id.list_literature_search);
		TestApp.waitFor(() -> count.getText().toString().equals("11"), 5000);
		assertEquals("篇名", ((TextView) search.findViewById(R.id.tv_literature_filter)).getText().toString());
		assertEquals(11, list.getCount()); // ten rows and the footer
		AccountJobsTest.resume(search); // back from another app, with no detail opened

		// scrolled to the end, the list fetches page 2
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		search.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The count stays 11 across the page load. Page 1 gives ten rows plus the footer; page 2
		// adds the eleventh row and drops the footer, since 11 results leave no third page.
		TestApp.waitFor(() -> list.getCount() == 11, 5000);
		assertEquals(0, list.getFooterViewsCount()); // the last page: no footer
		assertEquals("数据全部加载完成，没有更多数据！", ShadowToast.getTextOfLatestToast());

		search.findViewById(R.id.layout_order).performClick();
		// Entry 2 of the order popup reorders the list, and the visible count signals that the new
		// answer has arrived.
		pick(2);
		TestApp.waitFor(() -> count.getVisibility() == View.VISIBLE, 5000);
		assertTrue(TestApp.texts(list.getChildAt(0)).startsWith("光纤通信流量分析\n")); // most cited
		search.findViewById(R.id.layout_source).performClick();
		// Entry 1 of the source popup narrows the same search from 11 results to 10.
		pick(1);
		TestApp.waitFor(() -> count.getText().toString().equals("10"), 5000);

		((EditText) search.findViewById(R.id.et_lite_search)).setText("不存在的词");
		search.findViewById(R.id.btn_lite_search).performClick();
		View noData = search.findViewById(R.id.layout_search_loading_nodata);
		// A keyword with no matches shows the no-data layout instead of the list.
		TestApp.waitFor(() -> noData.getVisibility() == View.VISIBLE, 5000);
	}

	@Test
	public void libraryBrowseIntroAndSearchBar() throws Exception {
		TestApp.signIn("lit3@cpad.example", "lit123");
		// A subscription written straight into the local table gives the grid one library tile at
		// position 0 without a sync.
		Literature.getInstance(RuntimeEnvironment.getApplication())
				.insertLiterature(new LiteratureBean("lit3@cpad.example", "I001", "计算机软件及计算机应用"));
		HomeActivity home = TestApp.launch();
		LiteratureActivity lit = TestApp.embed(home, HomeActivity.TAB_TAG_LITERATURE);
		GridView grid = (GridView) lit.findViewById(R.id.litera_content_grid_view);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		LiteratureDetailActivityB library = next(lit, LiteratureDetailActivityB.class);
		final ListView list = (ListView) library.findViewById(R.id.list_literature_detail);
		TestApp.waitFor(() -> list.getCount() == 11, 5000); // ten newest and the footer
		assertTrue(TestApp.texts(list.getChildAt(0)).startsWith("深度学习模型研究\n")); // the newest first
		list.setSelection(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		library.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page brings 20 rows plus the footer, so this library holds more than 20
		// articles.
		TestApp.waitFor(() -> list.getCount() == 21, 5000);

		library.findViewById(R.id.iv_intro).performClick();
		View intro = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The intro popup lists the library's name and its subjects, and its confirm button closes
		// it.
		assertTrue(TestApp.texts(intro).startsWith("计算机软件及计算机应用\n收录学科：\n软件工程；数据库；人工智能\n"));
		intro.findViewById(R.id.btn_intro_confirm).performClick();

		library.findViewById(R.id.ll_litesearch_area).performClick();
		((EditText) library.findViewById(R.id.et_lite_detail)).setText("深度学习");
		// The search from inside a library opens the same result screen, limited to that library.
		library.findViewById(R.id.btn_lite_deatail_search).performClick();
		LiteratureSearchActivity search = next(library, LiteratureSearchActivity.class);
		final TextView count = (TextView) search.findViewById(R.id.tv_lite_search_totalcount);
		TestApp.waitFor(() -> count.getVisibility() == View.VISIBLE, 5000);
		assertEquals("7", count.getText().toString()); // 深度学习 within this library
	}

	/** LiteratureDetailActivity: nothing in the app starts it; run with the entity its parser gives. */
	@Test
	public void libraryBrowseGrid() throws Exception {
		// Only the server is started, with no home screen, because the activity is built directly
		// from an intent.
		TestApp.server();
		// The entity comes from the bundled LiteratureInfo.xml asset, parsed for library code
		// I002.
		LiteratureEntity entity = XpathLiteratureParse.XpathFun(
				RuntimeEnvironment.getApplication().getAssets().open("LiteratureInfo.xml"), "I002");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiteratureDetailActivity.class).putExtra("literature", entity);
		LiteratureDetailActivity library = Robolectric.buildActivity(LiteratureDetailActivity.class, intent).setup().get();
		final GridView grid = (GridView) library.findViewById(R.id.grid_literature_detail);
		TestApp.waitFor(() -> grid.getCount() > 0, 5000);
		// The grid shows exactly 10 articles with no footer cell, unlike the list variant, which
		// shows 11.
		assertEquals(10, grid.getCount());
		assertTrue(TestApp.texts(grid.getChildAt(0)).startsWith("网络安全协议研究\n")); // the newest first
		library.findViewById(R.id.iv_intro).performClick();
		View intro = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(TestApp.texts(intro).startsWith("电信技术\n收录学科：\n移动通信；光纤通信；网络技术\n所有用户可浏览"));
	}

	/** From the channel: searches titles for the keyword and waits for the results list. */
	static LiteratureSearchActivity search(LiteratureActivity lit, String keyword) {
		lit.findViewById(R.id.fl_select_literature).performClick();
		// Entry 1 of the field popup searches titles, as in
		// searchWithFilterOrderSourcePagingAndNoData.
		pick(1);
		((EditText) lit.findViewById(R.id.et_literature_search)).setText(keyword);
		lit.findViewById(R.id.tv_literature_search).performClick();
		LiteratureSearchActivity search = next(lit, LiteratureSearchActivity.class);
		final View count = search.findViewById(R.id.tv_lite_search_totalcount);
		// The total count turns visible only once the first answer has been shown, so the returned
		// list is filled.
		TestApp.waitFor(() -> count.getVisibility() == View.VISIBLE, 5000);
		return search;
	}

	@Test
	public void abstractsSwipeRelatedCollectAndShare() throws Exception {
		HomeActivity home = TestApp.launch();
		LiteratureActivity lit = TestApp.embed(home, HomeActivity.TAB_TAG_LITERATURE);
		LiteratureSearchActivity search = search(lit, "流量");
		ListView list = (ListView) search.findViewById(R.id.list_literature_search);
		// Row 8 is the ninth of the ten results on page 1, one before the last loaded result.
		list.performItemClick(list.getChildAt(8), 8, 8);
		LiteratureAbstractsActivity abs = next(search, LiteratureAbstractsActivity.class);
		final ViewPager pager = (ViewPager) abs.findViewById(R.id.pager_lite_abstracts);
		final AbstractViewPagerAdapter pages = (AbstractViewPagerAdapter) pager.getAdapter();
		// Each pager item is a page object from the adapter. 文章来源 appears once that article's
		// details have loaded.
		waitText(pages.getItem(8, false).getView(), "文章来源");
		assertTrue(TestApp.texts(pages.getItem(8, false).getView()).startsWith("光纤通信流量分析\n郭娜；周磊\n"));

		// swiping onto the last loaded result fetches the next page; landing there again retries a failed one
		TestApp.dropServer();
		// With the server down, landing on item 9, the last loaded result, starts the fetch of
		// page 2, which fails.
		pager.setCurrentItem(9);
		// searchConditionEntity is private, so it is read by reflection. Its page reading 1 marks
		// the state after the failed fetch.
		TestApp.waitFor(() -> ((SearchConditionEntity) ReflectionHelpers.getField(abs, "searchConditionEntity")).getPage() == 1, 5000);
		TestApp.server();
		pager.setCurrentItem(8);
		// Moving away and back lands on item 9 again, which starts the page 2 fetch anew against
		// the restarted server.
		pager.setCurrentItem(9);
		// Eleven pages: ten from page 1 plus the one result on page 2.
		TestApp.waitFor(() -> pages.getCount() == 11, 5000);
		pager.setCurrentItem(10);
		final View last = pages.getItem(10, false).getView();
		waitText(last, "文章来源");
		// The title is the first line of the article's texts and is used both for the share text
		// and for the collection check.
		String title = TestApp.texts(last).split("\n")[0];

		// collect, then find it in my collections; share
		abs.findViewById(R.id.iv_abs_collection).performClick();
		assertEquals("文章收藏成功", ShadowToast.getTextOfLatestToast());
		abs.findViewById(R.id.iv_abs_share).performClick();
		// The share click starts a chooser, which wraps the real send intent in EXTRA_INTENT.
		Intent share = shadowOf(abs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("【" + title + "】"));

		// related literature, and one of them opened in LiteratureRelaActivity
		last.findViewById(R.id.btn_getrelate_lite).performClick();
		final LinearLayout related = (LinearLayout) last.findViewById(R.id.layout_relatelite);
		// Related articles are filled into the layout asynchronously after the button click.
		TestApp.waitFor(() -> related.getChildCount() > 0, 5000);
		assertTrue(TestApp.texts(related).startsWith("同来源文献\n5G通信架构分析"));
		// signed out, a related article's download icon asks for the login
		related.findViewById(R.id.iv_relatelite_download).performClick();
		// The test never signed in, so the download icon starts the login screen instead of a
		// purchase.
		assertEquals(LoginActivity.class.getName(), shadowOf(abs).getNextStartedActivity().getComponent().getClassName());
		TextView first = (TextView) related.findViewById(R.id.tv_internal_relatelite_title);
		first.performClick();
		LiteratureRelaActivity rela = next(abs, LiteratureRelaActivity.class);
		waitText(rela.getWindow().getDecorView(), "郭涛；孙刚；黄涛明\n");
		rela.findViewById(R.id.btn_getrelate_lite).performClick();
		// In LiteratureRelaActivity the related rows, and so the download icon, exist only after
		// the fetch, so the lookup returns null until then.
		TestApp.waitFor(() -> rela.findViewById(R.id.iv_relatelite_download) != null, 5000);
		rela.findViewById(R.id.iv_relatelite_download).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(rela).getNextStartedActivity().getComponent().getClassName());

		// The collection saved above is read from the user centre tab of the same home screen.
		UcenterActivity ucenter = TestApp.embed(home, HomeActivity.TAB_TAG_UCENTER);
		ucenter.findViewById(R.id.layout_ucenter_collect).performClick();
		MyCollectionActivity collections = next(ucenter, MyCollectionActivity.class);
		waitText(collections.getWindow().getDecorView(), title);
	}

	@Test
	public void downloadAsksLoginShowsPriceThenOwnedDownloadsAndOpens() throws Exception {
		HomeActivity home = TestApp.launch();
		LiteratureActivity lit = TestApp.embed(home, HomeActivity.TAB_TAG_LITERATURE);
		// The keyword is the exact title, so row 0 is that article, code JSJY201604001.
		LiteratureSearchActivity search = search(lit, "移动互联网流量研究");
		final ListView list = (ListView) search.findViewById(R.id.list_literature_search);
		Application app = RuntimeEnvironment.getApplication();

		// logged out: the login screen
		list.getChildAt(0).findViewById(R.id.layout_lite_search_dwonload).performClick();
		// The start is checked on the application's shadow, not the activity's, since that is
		// where this click's intent is recorded.
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// logged in, unpaid: the price dialog; paying fails on the empty balance
		TestApp.signIn("lit5@cpad.example", "lit123");
		list.getChildAt(0).findViewById(R.id.layout_lite_search_dwonload).performClick();
		// The latest popup may still be an older one, so the wait lasts until one with a pay
		// button is shown.
		TestApp.waitFor(() -> shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pay) != null, 5000);
		View dialog = shadowOf(app).getLatestPopupWindow().getContentView();
		// The amount is worked out from the page count: 8 pages at 0.50 per page gives 4.00,
		// against a balance and voucher of 0.00.
		assertEquals("移动互联网流量研究\n应付金额：4.00元\n（文章８页，０．５０元／页）\n账户余额：0.00元，券0.00元\n取消\n支付并下载\n",
				TestApp.texts(dialog));
		dialog.findViewById(R.id.btn_pay).performClick();
		// A failed payment replaces the price popup with a new one, so the wait is for a popup
		// other than dialog.
		TestApp.waitFor(() -> shadowOf(app).getLatestPopupWindow().getContentView() != dialog, 5000);
		View recharge = shadowOf(app).getLatestPopupWindow().getContentView();
		assertTrue(TestApp.texts(recharge).endsWith("余额不足，请先充值\n取消\n去充值\n"));
		recharge.findViewById(R.id.btn_cancle).performClick();
		// The cancelled payment leaves no downloaded record for the article.
		assertFalse(new DBOprator(app).IsLiteDownLoaded("JSJY201604001"));

		// owned: downloads through HomeActivity's queue, the row shows it, and it opens in the reader
		Grants.own(TestApp.server(), "lit5@cpad.example", "JSJY201604001");
		list.getChildAt(0).findViewById(R.id.layout_lite_search_dwonload).performClick();
		// The download runs through HomeActivity's queue and ends with a success toast naming the
		// title. It is given 10 seconds.
		TestApp.waitFor(() -> "移动互联网流量研究下载成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		View row = list.getChildAt(0);
		// After the download, the row's icon is built from the open_book drawable.
		assertEquals(R.drawable.open_book, shadowOf(row.findViewById(R.id.iv_lite_download).getBackground()).getCreatedFromResId());
		row.findViewById(R.id.layout_lite_search_dwonload).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		// The second click starts the reader with the saved file's path, and the file holds more
		// than 1024 bytes.
		assertTrue(new File(intent.getStringExtra("filePath")).length() > 1024);
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		assertFalse(reader.isFinishing());
		assertEquals("移动互联网流量研究", ((TextView) reader.findViewById(R.id.tv_article_title)).getText().toString());
	}

	/** Picks an entry of the popup list shown last. */
	static void pick(int position) {
		// getChildAt(position) matches the list position only while the popup list is scrolled to
		// its top, which a fresh popup is.
		ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list_search_filter);
		popup.performItemClick(popup.getChildAt(position), position, position);
	}
}
