/*
 * Exercises the journal reader end to end against the test server. downloadOwnedIssue signs in,
 * subscribes, grants ownership, binds the device and downloads the first issue through the book
 * list, and three tests start from the list it returns. Other tests build ReaderActivity directly
 * from a temp file written by pdf and open. These cover rendering across documents and a file the
 * reader rejects. The failed-download test skips the UI: it seeds the database, enqueues two
 * downloads on the home screen's queue and waits for both completion broadcasts. Tests touch
 * shared static state such as Gvariable.lock, TaskPool.parseTasks and
 * CommonVariables.downLoadingList.
 */
package com.drarorel.cpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarorel.cpad.act.BookListActivity;
import com.drarorel.cpad.act.HomeActivity;
import com.drarorel.cpad.act.ReaderActivity;
import com.drarorel.cpad.bean.DownLoadObjEntity;
import com.drarorel.cpad.bean.JournalEntity;
import com.drarorel.cpad.bean.JournalSummary;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.module.reader.fragment.TaskPool;
import com.drarorel.cpad.module.reader.proxy.Gvariable;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import server.Grants;

/** An owned issue's download and the reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

	@Test
	public void ownedIssueBindsDownloadsAndOpens() throws Exception {
		BookListActivity books = downloadOwnedIssue("owner@cpad.example");
		// Position 0 is the issue just downloaded; the click passes null parent and view and must
		// still start the reader.
		books.onItemClick(null, null, 0, 0);
		Intent read = shadowOf(books).getNextStartedActivity();
		assertEquals(ReaderActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("《计算机应用研究》2016年04期", read.getStringExtra("fileName"));
		// The reader is handed the downloaded file, which must exceed the same 1024-byte size that
		// pdf pads its documents past.
		assertTrue(new File(read.getStringExtra("filePath")).length() > 1024);
	}

	@Test
	public void readerCountsPagesSeeksTurnsAndSwitchesOrientation() throws Exception {
		// Each test uses its own account, so every call to downloadOwnedIssue goes through a fresh
		// bind offer.
		BookListActivity books = downloadOwnedIssue("reader@cpad.example");
		books.onItemClick(null, null, 0, 0);
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class,
				shadowOf(books).getNextStartedActivity()).setup().get();
		TextView page = (TextView) reader.findViewById(R.id.activity_page_detail_tv_readpage);
		// The downloaded issue has five pages, and the counter is one-based.
		assertEquals("1/5", page.getText().toString());
		// the seek bar, dragged to page 3
		SeekBar bar = (SeekBar) reader.findViewById(R.id.activity_page_detail_textseekbar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		// Progress is set just below half of max; with a max of 100 that is 40, and the pager must
		// land on index 2, the third of five pages. The listener is driven by hand in the start,
		// change, stop order of a real drag, with fromUser true.
		bar.setProgress(bar.getMax() / 2 - 10);
		drag.onProgressChanged(bar, bar.getProgress(), true);
		drag.onStopTrackingTouch(bar);
		ViewPager pager = (ViewPager) reader.findViewById(R.id.activity_reader_viewpager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/5", page.getText().toString());
		// the page turn to the last page
		pager.setCurrentItem(4);
		assertEquals("5/5", page.getText().toString());
		assertEquals(bar.getMax(), bar.getProgress());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.activity_reader_notice_end).getVisibility());
		// the orientation switch
		TextView direction = (TextView) reader.findViewById(R.id.activity_page_detail_tv_control_direction);
		assertEquals("横屏", direction.getText().toString());
		// The button shows the orientation it will switch to, so its text flips after the click.
		direction.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		assertEquals("竖屏", direction.getText().toString());
	}

	@Test
	public void deletedIssueDownloadsAgainOnTheBoundDevice() throws Exception {
		BookListActivity books = downloadOwnedIssue("again@cpad.example");
		final GridView issues = (GridView) books.findViewById(R.id.gd_book_list);
		// The path is read from the database before the delete, because afterwards the test checks
		// that this exact file is gone.
		String path = new DBOprator(books).queryJournalsByYear("again@cpad.example", "JSJY", "2016").get(0).getBookpath();
		// long press, delete: the file goes, the issue is bought but not on the device
		books.onItemLongClick(issues, null, 0, 0);
		View delete = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("计算机应用研究 2016年第04期", ((TextView) delete.findViewById(R.id.tv_dialog_delete_info)).getText().toString());
		delete.findViewById(R.id.btn_dialog_del_yes).performClick();
		assertTrue(!new File(path).exists());
		// A fresh row view is asked of the adapter so the mark reflects the state after the
		// delete.
		ImageView mark = (ImageView) issues.getAdapter().getView(0, null, issues).findViewById(R.id.iv_notice);
		assertEquals(R.drawable.bacground_book_shelf_item_abuy, shadowOf(mark.getDrawable()).getCreatedFromResId());
		// the device is bound already (E0204): no bind offer, straight to the download prompt
		books.onItemClick(issues, null, 0, 0);
		// The bind popup is saved so the wait can detect a different popup replacing it; its offer
		// text stays empty, showing the bound device skipped the offer.
		final View bind = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView() != bind;
			}
		}, 5000);
		assertEquals("", ((TextView) bind.findViewById(R.id.tv_uname_device_bind_info)).getText().toString());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_dialog_down_yes) != null);
	}

	@Test
	public void aPageRenderedForAClosedDocumentIsNotShownInTheNext() throws Exception {
		TestApp.newProcess();
		// The renderer's lock, held here, keeps a page of the first document rendering until it has closed.
		synchronized (Gvariable.lock) {
			// The whole lifecycle, down to destroy, runs while the lock is held, so the first
			// document is closed while its page is still waiting to render.
			Robolectric.buildActivity(ReaderActivity.class, open(pdf(600, 800))).setup().pause().stop().destroy();
		}
		// After the lock is released the pending work drains; waiting for an empty task pool keeps
		// it from overlapping the second document.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TaskPool.parseTasks.isEmpty();
			}
		}, 5000);
		// The second document is 300 by 900 points, a height-to-width ratio of 3.
		ReaderActivity next = Robolectric.buildActivity(ReaderActivity.class, open(pdf(300, 900))).setup().get();
		ViewPager pager = (ViewPager) next.findViewById(R.id.activity_reader_viewpager);
		// The pager holds pages 1 and 2; each shows the second document's page, three times as high as wide.
		for (int position = 0; position < 2; position++) {
			final ImageView page = (ImageView) ((Fragment) pager.getAdapter().instantiateItem(pager, position))
					.getView().findViewById(R.id.gesImageView);
			TestApp.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return page.getDrawable() != null;
				}
			}, 5000);
			Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
			// A page from the first document would have a ratio of 800/600, about 1.33, far
			// outside the 0.05 tolerance around 3.0.
			assertEquals(3.0, shown.getHeight() / (double) shown.getWidth(), 0.05);
		}
	}

	@Test
	public void readerRefusesADamagedFile() throws Exception {
		// The text is far below 1024 bytes, so the reader toasts and finishes instead of showing
		// pages.
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, open("%PDF-1.4 too short")).setup().get();
		assertEquals("文件已损坏，请删除后重新下载", ShadowToast.getTextOfLatestToast());
		assertTrue(reader.isFinishing());
	}

	@Test
	public void failedDownloadsAreMarkedAndLeaveNoFile() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TestApp.server();
		TestApp.signIn("again@cpad.example", "cpad123");
		Robolectric.buildActivity(HomeActivity.class).create();
		final List<Intent> done = new ArrayList<Intent>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				done.add(intent);
			}
		};
		// One receiver is registered for both actions, and done collects the broadcasts in arrival
		// order.
		ctx.registerReceiver(receiver, new IntentFilter(BookListActivity.action));
		ctx.registerReceiver(receiver, new IntentFilter("com.drarorel.download.journal.summary.complete"));
		// an issue whose file address answers 404 (not owned)
		JournalEntity issue = new JournalEntity();
		issue.setUname("again@cpad.example");
		issue.setPykm("SXXB");
		issue.setYear("2016");
		issue.setPeriod("03");
		issue.setThname("SXXB201603");
		issue.setPaystatus("true");
		issue.setBookurl(CommonWebService.BASE_URL + "/files/SXXB201603.pdf?uid=" + Grants.uid(TestApp.server(), "again@cpad.example"));
		// The issue row is stored before enqueuing so the download's failure can be written back
		// to it.
		new DBOprator(ctx).updatePeriodList(new ArrayList<JournalEntity>(Arrays.asList(issue)));
		HomeActivity.enqueue(new DownLoadObjEntity(issue, BookListActivity.action));
		// an article not owned
		JournalSummary article = new JournalSummary();
		article.setFilename("SXXB201603001");
		article.setSourceDatabase("期刊");
		// The article's name is put in downLoadingList as an active download; the end asserts the
		// failure removed it.
		CommonVariables.downLoadingList.add("SXXB201603001");
		HomeActivity.enqueue(new DownLoadObjEntity(article, "com.drarorel.download.journal.summary.complete"));
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done.size() == 2;
			}
		}, 10000);
		JournalEntity row = new DBOprator(ctx).queryJournalsByYear("again@cpad.example", "SXXB", "2016").get(0);
		assertEquals("FileDownLoadFailure", row.getDownloadstate());
		// Index 1 takes the article's broadcast to be the second to arrive.
		assertEquals("Failure", ((JournalSummary) done.get(1).getSerializableExtra("object")).getDownStatus());
		assertTrue(!new DBOprator(ctx).IsLiteDownLoaded("SXXB201603001"));
		assertTrue(!CommonVariables.downLoadingList.contains("SXXB201603001"));
	}

	/** A two-page PDF's text, its pages width x height points; over 1024 bytes, as the reader wants. */
	private static String pdf(int width, int height) {
		// Two page objects with the given MediaBox, then lines of "%" and a newline; every
		// character is ASCII, so the character count equals the byte count.
		StringBuilder text = new StringBuilder("%PDF-1.4\n");
		for (int i = 1; i <= 2; i++) {
			text.append(i).append(" 0 obj << /Type /Page /MediaBox [0 0 ").append(width).append(' ').append(height).append("] >> endobj\n");
		}
		// The comparison is <=, so the result ends strictly longer than 1024 characters.
		while (text.length() <= 1024) {
			text.append("%\n");
		}
		return text.toString();
	}

	/** The reader's intent for a file holding text. */
	private static Intent open(String text) throws Exception {
		// createTempFile gives a new path on every call, so two documents in one test never
		// overwrite each other.
		File file = File.createTempFile("issue", ".pdf");
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		// The fileName extra is the same for every file, whatever its content.
		return new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
				.putExtra("filePath", file.getPath()).putExtra("fileName", "《计算机应用研究》2016年04期");
	}

	/** Job 5 as the user runs it: an owned issue's bind, file address and download; its book list. */
	private static BookListActivity downloadOwnedIssue(String user) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		TestApp.signIn(user, "cpad123");
		// the device's serial (Robolectric's device has none)
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		TestApp.post("Subscription", user, "SourceInfo", "{\"SourceCode\":\"JSJY\"}");
		Grants.own(TestApp.server(), user, "JSJY201604");
		final BookListActivity books = JournalJobsTest.openJournal(0);
		final GridView issues = (GridView) books.findViewById(R.id.gd_book_list);
		// The grid must show four rows before item 0 is clicked.
		TestApp.waitFor(JournalJobsTest.rows(issues, 4), 5000);
		// the device check offers binding this device
		books.onItemClick(issues, null, 0, 0);
		final View bind = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		final TextView offer = (TextView) bind.findViewById(R.id.tv_uname_device_bind_info);
		// The device check answers asynchronously, so the offer text starts empty and is polled.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offer.getText().length() > 0;
			}
		}, 5000);
		assertEquals("您可以绑定 3 台设备下载阅读，是否绑定本设备？", offer.getText().toString());
		// bind, the file address, the download through the home screen's queue
		bind.findViewById(R.id.btn_popup_bind_and_down).performClick();
		// The bind and file-address requests finish when the bind popup is replaced by the
		// download prompt.
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView() != bind;
			}
		}, 5000);
		View down = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("计算机应用研究 2016年第04期", ((TextView) down.findViewById(R.id.tv_dialog_down_info)).getText().toString());
		down.findViewById(R.id.btn_dialog_down_yes).performClick();
		// Right after the confirm click, the first row's text must already show the downloading
		// label.
		assertEquals("下载中...", JournalJobsTest.rowTexts(issues).split("\n")[0]);
		TestApp.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return JournalJobsTest.rowTexts(issues).startsWith("2016年04期");
			}
		}, 10000);
		// marked downloaded
		ImageView mark = (ImageView) issues.getAdapter().getView(0, null, issues).findViewById(R.id.iv_notice);
		// The row's badge changes to the downloaded drawable once the download completes.
		assertEquals(R.drawable.bacground_book_shelf_item_adown, shadowOf(mark.getDrawable()).getCreatedFromResId());
		return books;
	}
}
