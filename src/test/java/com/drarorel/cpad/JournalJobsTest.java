/*
 * Drives the journal screens against the server replacement: the shelf's add tile opens the
 * subscription centre, a shelf journal opens its issue grid, an issue opens its details and a
 * catalog row opens the article pages. Each test signs in or stays a guest and seeds server state
 * with TestApp.post and Grants.own. It then builds each next screen from the intent the previous
 * one started, because Robolectric only records started activities. Asynchronous loads are awaited
 * with TestApp.waitFor. rows makes a condition on an adapter's count, and show lays a list out
 * tall so its next page loads. openJournal and openIssue chain these steps for tests that start
 * deeper in.
 */
package com.drarorel.cpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.cpad.act.BookListActivity;
import com.drarorel.cpad.act.BookShelfActivity;
import com.drarorel.cpad.act.DownLoadingActivity;
import com.drarorel.cpad.act.JournalDetailsActivity;
import com.drarorel.cpad.act.JournalSearchActivity;
import com.drarorel.cpad.act.JournalSubCenterActivityB;
import com.drarorel.cpad.act.JournalSubPageActivity;
import com.drarorel.cpad.act.JournalSummaryActivity;
import com.drarorel.cpad.act.LoadingActivity;
import com.drarorel.cpad.act.LoginActivity;
import com.drarorel.cpad.act.ReaderActivity;
import com.drarorel.cpad.bean.JournalSubscribeEntity;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.fragments.JournalSummaryFragment;
import com.drarorel.cpad.recharge.act.ActRechargeCenter;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.variable.CommonVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import server.Grants;

/** The subscription centre, a journal's issues, a journal article. */
@RunWith(RobolectricTestRunner.class)
public class JournalJobsTest {

	@Test
	public void subscriptionCentreCategoriesSearchAndPlusButton() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TestApp.signIn("center@cpad.example", "cpad123");
		TestApp.launch();
		BookShelfActivity shelf = TestApp.tab();
		final GridView grid = (GridView) shelf.findViewById(R.id.gdBookshelf);
		// The last tile is the one that opens the centre; with one journal subscribed later the
		// grid holds two tiles, with none just this one.
		shelf.onItemClick(grid, null, grid.getAdapter().getCount() - 1, 0);
		final JournalSubCenterActivityB center = Robolectric.buildActivity(JournalSubCenterActivityB.class,
				shadowOf(shelf).getNextStartedActivity()).setup().get();
		// categories from the local database; the first (基础科学) opens with its journals, page 1
		ExpandableListView menu = (ExpandableListView) center.findViewById(R.id.el_journal_center);
		// Ten top-level categories come from the local database, not from the server.
		assertEquals(10, menu.getExpandableListAdapter().getGroupCount());
		final ListView list = (ListView) center.findViewById(R.id.lv_journal_center_detail_content);
		// The count includes header and footer views, as rows counts them; showing the list's end
		// then brings two more rows, 21 to 23.
		TestApp.waitFor(rows(list, 21), 5000);
		// scrolled to its end, the next page comes
		show(list);
		TestApp.waitFor(rows(list, 23), 5000);
		assertTrue(rowTexts(list).contains("物理学进展（第21辑）"));
		// the + button of 数学学报 subscribes; the shelf then shows it with its new-issue mark
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(TestApp.texts(row).startsWith("数学学报\n"));
		// The + button starts LoadingActivity while the subscription completes in the background;
		// success is seen when the shelf grid grows from one tile to two.
		row.findViewById(R.id.ll_substate_bg).performClick();
		assertEquals(LoadingActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 2;
			}
		}, 5000);
		// The newly subscribed journal takes tile 0 and shows its new-issue mark.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_new).getVisibility());
		assertTrue(TestApp.texts(list.getAdapter().getView(1, null, list)).contains("已订阅"));
		// another category from the menu
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(8)), 0);
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list is looked up and its adapter checked for null on each poll until the
				// new category's first journal, 计算机应用研究, is at position 1.
				ListView l = (ListView) center.findViewById(R.id.lv_journal_center_detail_content);
				return l.getAdapter() != null && TestApp.texts(l.getAdapter().getView(1, null, l)).startsWith("计算机应用研究");
			}
		}, 5000);
		// an empty search word is refused
		center.findViewById(R.id.btn_journal_center_search).performClick();
		// An empty keyword gives a toast and starts nothing.
		assertEquals("检索词不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(center).getNextStartedActivity());
		// search by title: two pages; the same button cancels 数学学报 again
		((EditText) center.findViewById(R.id.et_journal_center_key_word)).setText("学");
		center.findViewById(R.id.btn_journal_center_search).performClick();
		JournalSearchActivity search = Robolectric.buildActivity(JournalSearchActivity.class,
				shadowOf(center).getNextStartedActivity()).setup().get();
		final GridView found = (GridView) search.findViewById(R.id.gv_journal_search_result);
		// The search grid shows 20 results first; laying it out to its end loads the second page,
		// up to 23.
		TestApp.waitFor(rows(found, 20), 5000);
		show(found);
		TestApp.waitFor(rows(found, 23), 5000);
		// Stays -1 if no cell matches, which would make the getView below fail; the loop keeps the
		// last match.
		int at = -1;
		for (int i = 0; i < found.getAdapter().getCount(); i++) {
			if (TestApp.texts(found.getAdapter().getView(i, null, found)).startsWith("数学学报\n")) {
				at = i;
			}
		}
		View hit = found.getAdapter().getView(at, null, found);
		assertTrue(TestApp.texts(hit).contains("已订阅"));
		// In the search results the button cancels the subscription: the shelf drops back to one
		// tile and SXXB leaves CommonVariables.subscribePykmList.
		hit.findViewById(R.id.ll_add_bg).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		}, 5000);
		assertTrue(!CommonVariables.subscribePykmList.contains("SXXB"));
	}

	/** The texts of all rows of a list's adapter. */
	static String rowTexts(AbsListView list) {
		// Each row's texts end in a newline, so the result joins rows as "已购\n2016\n2015\n" and
		// startsWith checks can span several rows.
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(TestApp.texts(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	/** Lays a list out tall enough to show all its rows, as scrolling to its end does. */
	private static void show(View v) {
		// An exact height of 100000 far exceeds any page of rows here, so the last row is laid out
		// as if scrolled to; TestApp.idle follows so the work that triggers can run.
		v.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 800, 100000);
		TestApp.idle();
	}

	@Test
	public void issuesOfAYearDetailsAndQuoteLeadToRecharge() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TestApp.signIn("issue@cpad.example", "cpad123");
		// Subscribing SXXB on the server puts it on the shelf, where openJournal(0) opens it.
		TestApp.post("Subscription", "issue@cpad.example", "SourceInfo", "{\"SourceCode\":\"SXXB\"}");
		// Owning SXXB201502 makes the 2015 grid mark one issue: rows run 04, 03, 02, so it is
		// position 2.
		Grants.own(TestApp.server(), "issue@cpad.example", "SXXB201502");
		BookListActivity books = openJournal(0);
		final GridView issues = (GridView) books.findViewById(R.id.gd_book_list);
		TestApp.waitFor(rows(issues, 4), 5000);
		// The grid opens on the newest year, with the newest issue first.
		assertEquals("2016", ((TextView) books.findViewById(R.id.tv_year_selected)).getText().toString());
		assertTrue(rowTexts(issues).startsWith("2016年04期\n2016年03期"));
		// another year from the year popup: its issues, the bought one marked
		books.findViewById(R.id.booklist_ll_filter).performClick();
		ListView years = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list_year_filter);
		assertEquals("已购\n2016\n2015\n", rowTexts(years));
		// Position 2 of the popup is 2015, after 已购 and 2016.
		years.performItemClick(null, 2, 2);
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowTexts(issues).startsWith("2015年04期");
			}
		}, 5000);
		assertEquals(View.GONE, issues.getAdapter().getView(0, null, issues).findViewById(R.id.iv_notice).getVisibility());
		assertEquals(View.VISIBLE, issues.getAdapter().getView(2, null, issues).findViewById(R.id.iv_notice).getVisibility());
		// Covers load asynchronously; the image becomes a BitmapDrawable only once fetched.
		final ImageView cover = (ImageView) issues.getAdapter().getView(0, null, issues).findViewById(R.id.iv_cover);
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cover.getDrawable() instanceof BitmapDrawable;
			}
		}, 5000);
		// an unpurchased issue opens its details: base information and contents
		books.onItemClick(issues, null, 0, 0);
		final JournalDetailsActivity details = Robolectric.buildActivity(JournalDetailsActivity.class,
				shadowOf(books).getNextStartedActivity()).setup().get();
		final ListView contents = (ListView) details.findViewById(R.id.lv_journal_details_catalog);
		TestApp.waitFor(rows(contents, 3), 5000);
		String shown = TestApp.texts(details.getWindow().getDecorView());
		assertTrue(shown.contains("主办：中国数学会"));
		assertTrue(shown.contains("ISSN："));
		assertTrue(rowTexts(contents).startsWith("图论稳定性研究"));
		// the year's quote; unpaid, the button leads to the recharge centre
		details.findViewById(R.id.btn_journal_details_buy_all).performClick();
		final TextView prompt = (TextView) details.findViewById(R.id.tv_journal_tariff_lack_of_balance);
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prompt.getText().length() > 0;
			}
		}, 5000);
		assertEquals("余额不足，去充值？", prompt.getText().toString());
		assertTrue(((TextView) details.findViewById(R.id.tv_additional_information)).getText().toString().startsWith("（共4期"));
		details.findViewById(R.id.btn_journal_tariff_dialog_del_yes).performClick();
		assertEquals(ActRechargeCenter.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void journalArticleAbstractNodesPayPromptCollectAndShare() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TestApp.signIn("article@cpad.example", "cpad123");
		TestApp.post("Subscription", "article@cpad.example", "SourceInfo", "{\"SourceCode\":\"SXXB\"}");
		// Issue 0 on the default 2016 grid is 2016年04期; its first catalog row is SXXB201604001.
		JournalDetailsActivity details = openIssue(0);
		ListView contents = (ListView) details.findViewById(R.id.lv_journal_details_catalog);
		details.onItemClick(contents, contents.getAdapter().getView(0, null, contents), 0, 0);
		final JournalSummaryActivity article = Robolectric.buildActivity(JournalSummaryActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		// the abstract
		final JournalSummaryFragment page = (JournalSummaryFragment) article.fragments.get(0);
		final View view = page.getView();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.getJsummary() != null;
			}
		}, 5000);
		assertTrue(TestApp.texts(view).startsWith("随机过程稳定性的若干结果\n吴刚静;马涛磊\n"));
		assertTrue(TestApp.texts(view).contains("文章来源：数学学报     2016年04期"));
		// The abstract is rendered as HTML, read from the WebView shadow's last
		// loadDataWithBaseURL call.
		String html = shadowOf((WebView) view.findViewById(R.id.wv_journal_summary_abstract)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("本文围绕随机过程稳定性的若干结果展开讨论") && html.contains("(被引:53  |  下载:428)"));
		// its related nodes
		view.findViewById(R.id.ll_journal_summary_get_nodes).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestApp.texts(view).contains("同来源文献");
			}
		}, 5000);
		// the download check: unpaid, the pay prompt
		view.findViewById(R.id.iv_journal_summary_download).performClick();
		DownLoadingActivity prompt = Robolectric.buildActivity(DownLoadingActivity.class,
				shadowOf(article).getNextStartedActivity()).setup().get();
		final Button pay = (Button) prompt.findViewById(R.id.btn_journal_summary_recharge);
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "支付并下载".equals(pay.getText().toString());
			}
		}, 5000);
		assertTrue(TestApp.texts(prompt.getWindow().getDecorView()).contains("（文章8页，"));
		// paying fails: the balance stays 0
		pay.performClick();
		// Robolectric does not pass results between activities built separately, so the prompt's
		// result code and intent are handed to the article by hand.
		shadowOf(article).receiveResult(prompt.getIntent(), shadowOf(prompt).getResultCode(), shadowOf(prompt).getResultIntent());
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "支付失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000);
		// collect and share
		article.findViewById(R.id.iv_journal_summary_collect).performClick();
		assertEquals("文章收藏成功", ShadowToast.getTextOfLatestToast());
		// The collected article is SXXB201604001, row 0 of 2016年04期.
		assertTrue(new DBOprator(ctx).IsExists("SXXB201604001"));
		article.findViewById(R.id.iv_journal_summary_share).performClick();
		// Sharing starts a chooser, whose EXTRA_INTENT holds the actual send intent with the text.
		Intent share = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("【随机过程稳定性的若干结果】— 手机文献  http://wap.journals.example/qikan-SXXB201604001.html。"
				+ "用客户端阅读全文 http://wap.journals.example/readerapp.aspx", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void guestPlusOpensLoginAndAnAlreadySubscribedOneIsRefused() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TestApp.launch();
		BookShelfActivity shelf = TestApp.tab();
		// A guest's shelf holds only the add tile, so position 0 is the one that opens the centre.
		shelf.onItemClick((GridView) shelf.findViewById(R.id.gdBookshelf), null, 0, 0);
		JournalSubCenterActivityB center = Robolectric.buildActivity(JournalSubCenterActivityB.class,
				shadowOf(shelf).getNextStartedActivity()).setup().get();
		ListView list = (ListView) center.findViewById(R.id.lv_journal_center_detail_content);
		TestApp.waitFor(rows(list, 21), 5000);
		View plus = list.getAdapter().getView(1, null, list).findViewById(R.id.ll_substate_bg);
		plus.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		// logged in, but subscribed meanwhile on another device: the server's E0070 is shown
		TestApp.signIn("forbid@cpad.example", "cpad123");
		// The subscription exists on the server but not in the client's list, so the + button
		// still offers subscribing and the server refuses.
		TestApp.post("Subscription", "forbid@cpad.example", "SourceInfo", "{\"SourceCode\":\"SXXB\"}");
		plus.performClick();
		assertEquals(LoadingActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已订阅".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 5000);
		// The row still ends with the plain subscribe label, and SXXB is not added locally.
		assertTrue(TestApp.texts(list.getAdapter().getView(1, null, list)).endsWith("订阅\n"));
		assertTrue(!CommonVariables.subscribePykmList.contains("SXXB"));
		// a search without hits shows its no-data panel
		((EditText) center.findViewById(R.id.et_journal_center_key_word)).setText("量子");
		center.findViewById(R.id.btn_journal_center_search).performClick();
		final JournalSearchActivity search = Robolectric.buildActivity(JournalSearchActivity.class,
				shadowOf(center).getNextStartedActivity()).setup().get();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return search.findViewById(R.id.journal_search_load_nodata).getVisibility() == View.VISIBLE;
			}
		}, 5000);
	}

	@Test
	public void quoteOnAnExpiredSessionFailsThenRetriesForTheIssue() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TestApp.signIn("session@cpad.example", "cpad123");
		TestApp.post("Subscription", "session@cpad.example", "SourceInfo", "{\"SourceCode\":\"SXXB\"}");
		JournalDetailsActivity details = openIssue(1);
		// A changed password and a stale login UID make the quote request fail with the session
		// notice; signing in again lets the retry succeed.
		AccountUtil.putPassWord(ctx, "changed");
		AccountUtil.putLoginUID(ctx, "expired");
		details.findViewById(R.id.btn_journal_details_buy_this).performClick();
		final TextView notice = (TextView) details.findViewById(R.id.tv_load_data_failure_notice);
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "登录状态获取失败，点击获取或重新登录".equals(notice.getText().toString());
			}
		}, 5000);
		// logged in again, the retry quotes the single issue
		TestApp.signIn("session@cpad.example", "cpad123");
		details.findViewById(R.id.ll_journal_tariff_failure).performClick();
		final TextView price = (TextView) details.findViewById(R.id.tv_amount_payable);
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return price.getText().length() > 0;
			}
		}, 5000);
		// A single issue is quoted at 20.00, and the additional information is hidden, unlike the
		// whole-year quote with its "（共4期" text.
		assertEquals("20.00", price.getText().toString());
		assertEquals(View.INVISIBLE, details.findViewById(R.id.tv_additional_information).getVisibility());
		assertEquals("余额不足，去充值？", ((TextView) details.findViewById(R.id.tv_journal_tariff_lack_of_balance)).getText().toString());
	}

	@Test
	public void ownedArticleDownloadsThroughTheQueueAndOpens() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TestApp.signIn("paid@cpad.example", "cpad123");
		TestApp.post("Subscription", "paid@cpad.example", "SourceInfo", "{\"SourceCode\":\"SXXB\"}");
		// SXXB201604002 is row 1 of 2016年04期, so the article screen opens on fragments.get(1).
		Grants.own(TestApp.server(), "paid@cpad.example", "SXXB201604002");
		JournalDetailsActivity details = openIssue(0);
		ListView contents = (ListView) details.findViewById(R.id.lv_journal_details_catalog);
		details.onItemClick(contents, contents.getAdapter().getView(1, null, contents), 1, 1);
		JournalSummaryActivity article = Robolectric.buildActivity(JournalSummaryActivity.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		final JournalSummaryFragment page = (JournalSummaryFragment) article.fragments.get(1);
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.getJsummary() != null;
			}
		}, 5000);
		// owned: the check queues the download at once; done, the button reads it
		final View button = page.getView().findViewById(R.id.iv_journal_summary_download);
		button.performClick();
		// Even when owned, the check still starts DownLoadingActivity. The download itself goes
		// through the queue, and it is done when the button's background becomes
		// selector_read_pdf.
		assertEquals(DownLoadingActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.selector_read_pdf;
			}
		}, 10000);
		assertTrue(new DBOprator(ctx).IsLiteDownLoaded("SXXB201604002"));
		// The second press reads the file, opening the reader with the saved path.
		button.performClick();
		Intent read = shadowOf(article).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
		assertTrue(new File(read.getStringExtra("filePath")).length() > 1024);
	}

	/**
	 * A magazine category's journals come from GetMallMagazinePeriodical. Nothing in the app starts
	 * JournalSubPageActivity (the shelf opens JournalSubCenterActivityB), so it is started here with
	 * the extras JournalSubCenterActivity gives it for a magazine cell.
	 */
	@Test
	public void magazineCategoryListsItsJournals() {
		TestApp.server();
		JournalSubscribeEntity category = new JournalSubscribeEntity();
		category.setCode("F06");
		category.setName("科普");
		// These are the extras a magazine cell passes; "Guider" set to "Magazine" selects the
		// magazine source.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JournalSubPageActivity.class)
				.putExtra("JournalSubscribeEntity", category).putExtra("Guider", "Magazine");
		JournalSubPageActivity page = Robolectric.buildActivity(JournalSubPageActivity.class, intent).setup().get();
		GridView journals = (GridView) page.findViewById(R.id.gv_journal_sub_discipline);
		TestApp.waitFor(rows(journals, 1), 5000);
		assertTrue(rowTexts(journals).startsWith("科学大观园\n"));
	}

	/** The details of the issue at position on the first shelf journal's grid, its contents loaded. */
	private static JournalDetailsActivity openIssue(int position) {
		BookListActivity books = openJournal(0);
		GridView issues = (GridView) books.findViewById(R.id.gd_book_list);
		TestApp.waitFor(rows(issues, 4), 5000);
		// Issue positions are passed as both position and id.
		books.onItemClick(issues, null, position, position);
		JournalDetailsActivity details = Robolectric.buildActivity(JournalDetailsActivity.class,
				shadowOf(books).getNextStartedActivity()).setup().get();
		// Waits for the three catalog rows, so callers can click a row without waiting again.
		TestApp.waitFor(rows((ListView) details.findViewById(R.id.lv_journal_details_catalog), 3), 5000);
		return details;
	}

	/** Launches the app and opens the journal of the shelf tile at this position. */
	static BookListActivity openJournal(int position) {
		// Each call launches the app again before reading the shelf.
		TestApp.launch();
		BookShelfActivity shelf = TestApp.tab();
		GridView grid = (GridView) shelf.findViewById(R.id.gdBookshelf);
		shelf.onItemClick(grid, null, position, 0);
		return Robolectric.buildActivity(BookListActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get();
	}

	/** Rows of a list's adapter (header and footer views included) reach n. */
	static Callable<Boolean> rows(final AbsListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Before the first load there may be no adapter; that counts as not yet reached
				// instead of failing.
				ListAdapter a = list.getAdapter();
				return a != null && a.getCount() >= n;
			}
		};
	}
}
