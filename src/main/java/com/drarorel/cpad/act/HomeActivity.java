/*
 * Hosts four channel screens as tabs and runs a one-at-a-time download queue behind them. onCreate
 * adds one tab per TAGS entry, each launching its channel Activity, and wires the matching
 * bottom-bar view so a click selects that tab by tag. onTabChanged repaints every bar item from
 * its selected/normal image pair. enqueue hands a job to a static single-thread executor, where
 * downLoad picks the file name and URL by payload type and fetch writes the response to disk. The
 * outcome is posted back to the main thread, where record updates the database, the key leaves
 * downLoadingList and the job's action is broadcast. The worker uses the static appContext that
 * onCreate sets, so jobs need onCreate to have run first.
 */
package com.drarorel.cpad.act;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.bean.DownLoadObjEntity;
import com.drarorel.cpad.bean.JournalEntity;
import com.drarorel.cpad.bean.JournalSummary;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.DwonLoadCataUtils;
import com.drarorel.cpad.utils.VersionUpdateUtils;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 主界面：书架、文献、用户中心、更多四个频道，各频道界面以内嵌Activity运行；
 * 同时持有下载队列（enqueue），在后台线程中逐个下载并广播完成结果。
 */
public class HomeActivity extends TabActivity implements OnClickListener, OnTabChangeListener {

	/**
	 * Each tag is also the tab's indicator label and the key onClick passes to setCurrentTabByTag.
	 */
	public static final String TAB_TAG_BOOKSHELF = "bookshelf";
	public static final String TAB_TAG_LITERATURE = "literature";
	public static final String TAB_TAG_UCENTER = "ucenter";
	public static final String TAB_TAG_MORE = "more";

	/**
	 * Static and public so other screens can switch channel; it refers to the host from the latest
	 * onCreate.
	 */
	public static TabHost mTabHost;

	/**
	 * One worker thread: jobs run strictly one after another, in the order they were enqueued.
	 */
	private static final ExecutorService downLoadQueue = Executors.newSingleThreadExecutor();
	/**
	 * Bound to the main looper so download results are applied on the UI thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Application context saved in onCreate for the worker's database, header and broadcast calls;
	 * null before onCreate runs.
	 */
	private static Context appContext;

	/**
	 * TAGS, CHANNELS, LOGOS, TEXTS and both image tables are parallel arrays, and index i must
	 * mean the same channel in every one.
	 */
	private static final String[] TAGS = { TAB_TAG_BOOKSHELF, TAB_TAG_LITERATURE, TAB_TAG_UCENTER, TAB_TAG_MORE };
	private static final int[] CHANNELS = { R.id.channel_bookshelf, R.id.channel_literature, R.id.channel_ucenter, R.id.channel_more };
	private static final int[] LOGOS = { R.id.imageView_logo_bookshelf, R.id.imageView_logo_literature, R.id.imageView_logo_ucenter, R.id.imageView_logo_more };
	private static final int[] TEXTS = { R.id.imageView_text_bookshelf, R.id.imageView_text_literature, R.id.imageView_text_ucenter, R.id.imageView_text_more };
	/**
	 * Column 0 is the selected image and column 1 the normal one, matching the state value
	 * onTabChanged computes.
	 */
	private static final int[][] LOGO_IMAGES = {
			{ R.drawable.chanel_bookshelf_logo_c, R.drawable.chanel_bookshelf_logo_n },
			{ R.drawable.chanel_literature_logo_c, R.drawable.chanel_literature_logo_n },
			{ R.drawable.chanel_ucenter_logo_c, R.drawable.chanel_ucenter_logo_n },
			{ R.drawable.chanel_more_logo_c, R.drawable.chanel_more_logo_n } };
	private static final int[][] TEXT_IMAGES = {
			{ R.drawable.chanel_bookshelf_text_c, R.drawable.chanel_bookshelf_text_n },
			{ R.drawable.chanel_literature_text_c, R.drawable.chanel_literature_text_n },
			{ R.drawable.chanel_ucenter_text_c, R.drawable.chanel_ucenter_text_n },
			{ R.drawable.chanel_more_text_c, R.drawable.chanel_more_text_n } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_home);
		appContext = getApplicationContext();

		mTabHost = getTabHost();
		// Same order as TAGS, so tab i launches the screen for TAGS[i].
		Class<?>[] channels = { BookShelfActivity.class, LiteratureActivity.class, UcenterActivity.class, MoreActivity.class };
		for (int i = 0; i < TAGS.length; i++) {
			mTabHost.addTab(mTabHost.newTabSpec(TAGS[i]).setIndicator(TAGS[i])
					.setContent(new Intent(this, channels[i])));
			findViewById(CHANNELS[i]).setOnClickListener(this);
		}
		mTabHost.setOnTabChangedListener(this);
		// The listener fires only on later changes, so it is called once by hand to paint the bar
		// for the starting tab.
		onTabChanged(mTabHost.getCurrentTabTag());

		// 检查版本更新，更多频道据此显示更新按钮
		new VersionUpdateUtils(this).checkUpdate();
	}

	@Override
	public void onClick(View v) {
		// View ids are distinct, so at most one channel matches the clicked view.
		for (int i = 0; i < CHANNELS.length; i++) {
			if (v.getId() == CHANNELS[i]) {
				mTabHost.setCurrentTabByTag(TAGS[i]);
			}
		}
	}

	/** 其他界面切换频道时底栏同样随之更新 */
	@Override
	public void onTabChanged(String tabId) {
		for (int i = 0; i < TAGS.length; i++) {
			// Example: tabId "ucenter" gives state 0 for i = 2 and state 1 for the other three, so
			// only that item gets the _c images.
			int state = TAGS[i].equals(tabId) ? 0 : 1;
			findViewById(CHANNELS[i]).setBackgroundResource(state == 0 ? R.drawable.main_chanel_bg_c : R.drawable.main_chanel_bg_n);
			((ImageView) findViewById(LOGOS[i])).setImageResource(LOGO_IMAGES[i][state]);
			((ImageView) findViewById(TEXTS[i])).setImageResource(TEXT_IMAGES[i][state]);
		}
	}

	/**
	 * 加入下载队列：期刊（BookListActivity）、期刊文章（JournalSummaryFragment）、文献（UserPayCenterUtil）。
	 * 下载完成或失败后记录数据库、移出downLoadingList，并以"object"携带实体广播其action。
	 */
	public static void enqueue(final DownLoadObjEntity entity) {
		// Returns at once; the job waits behind any download already running.
		downLoadQueue.execute(new Runnable() {
			@Override
			public void run() {
				downLoad(appContext, entity);
			}
		});
	}

	private static void downLoad(final Context context, DownLoadObjEntity entity) {
		final Serializable obj = entity.getObj();
		final String action = entity.getAction();
		// Downloads go to cpad/download under external storage, created here when missing.
		File dir = new File(Environment.getExternalStorageDirectory(), "cpad/download");
		dir.mkdirs();
		// key stays null for journals, so a journal job removes nothing from downLoadingList.
		String key = null;
		File file = null;
		boolean ok = false;

		if (obj instanceof JournalEntity) {
			JournalEntity journal = (JournalEntity) obj;
			// Name joins pykm, year and period, e.g. "ABCD", "2014", "03" gives ABCD201403.pdf.
			file = new File(dir, journal.getPykm() + journal.getYear() + journal.getPeriod() + ".pdf");
			ok = fetch(context, journal.getBookurl(), file);
		} else if (obj instanceof JournalSummary) {
			JournalSummary summary = (JournalSummary) obj;
			key = summary.getFilename();
			String source = summary.getSourceDatabase();
			// The suffix is chosen by DwonLoadCataUtils from the source database.
			file = new File(dir, key + DwonLoadCataUtils.getDownLoadCata(source));
			ok = fetch(context, articleUrl(key, source), file);
		} else if (obj instanceof DownLoadConditionEntity) {
			DownLoadConditionEntity info = (DownLoadConditionEntity) obj;
			key = info.getCode();
			file = new File(dir, key + DwonLoadCataUtils.getDownLoadCata(info));
			ok = fetch(context, articleUrl(key, info.getDatabaseSource()), file);
		}

		final String downLoadKey = key;
		// A null path means failure, including a payload of none of the three types, where file is
		// null and ok stays false.
		final String path = ok ? file.getPath() : null;
		// Record runs before the broadcast, so receivers see the updated entity and database row.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				record(context, obj, path);
				if (downLoadKey != null) {
					CommonVariables.downLoadingList.remove(downLoadKey);
				}
				// The extra is the same object record just changed (book path or download status).
				context.sendBroadcast(new Intent(action).putExtra("object", obj));
			}
		});
	}

	/** 在主线程记录下载结果（path为null即失败）：界面同在主线程读写数据库，二者不并发 */
	private static void record(Context context, Serializable obj, String path) {
		DBOprator oprator = new DBOprator(context);
		if (obj instanceof JournalEntity) {
			JournalEntity journal = (JournalEntity) obj;
			journal.setBookpath(path);
			// A failed journal is stored with a null path and the failure status.
			oprator.updateJournalDownLoadStatus2BookList(journal, path != null ? "FileDownLoadSuccess" : "FileDownLoadFailure");
		} else if (obj instanceof JournalSummary) {
			JournalSummary summary = (JournalSummary) obj;
			// Only a successful article is inserted; a failure just gets its status set below.
			if (path != null) {
				summary.setSavePath(path);
				oprator.insertLiteDownLoad(summary);
			}
			summary.setDownStatus(path != null ? "Success" : "Failure");
		} else if (obj instanceof DownLoadConditionEntity && path != null) {
			((DownLoadConditionEntity) obj).setSavePath(path);
			oprator.insertLiteDownLoad((DownLoadConditionEntity) obj);
		}
	}

	private static String articleUrl(String fileName, String dbCode) {
		try {
			// Both values are URL-encoded, e.g. a file name "AB 1" goes out as "AB+1", and a null
			// dbCode becomes an empty DbCode.
			return CommonWebService.ArticleFile_Url + "?FileName=" + URLEncoder.encode(fileName, "UTF-8")
					+ "&DbCode=" + URLEncoder.encode(dbCode == null ? "" : dbCode, "UTF-8");
		} catch (IOException e) {
			// Only an unsupported encoding lands here; the null is treated by fetch as a failed
			// download.
			return null;
		}
	}

	/** 下载到文件，成功返回true；失败时删除不完整的文件 */
	private static boolean fetch(Context context, String url, File file) {
		// A missing URL fails without touching the network or creating a file.
		if (url == null) {
			return false;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each give up after 30 seconds, surfacing as an IOException below.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// The account's UID, SecretKey and TokenSecret go with every request as headers.
			conn.setRequestProperty("UID", AccountUtil.getLoginUID(context));
			conn.setRequestProperty("SecretKey", AccountUtil.getSecretKey(context));
			conn.setRequestProperty("TokenSecret", AccountUtil.getTokenSecret(context));
			// Any status other than 200 fails before the output file is opened, so nothing is left
			// on disk.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KiB chunks until read returns -1 at end of stream.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Closing here makes a failed final write throw into the catch, which deletes the
			// partial file.
			out.close();
			in.close();
			return true;
		} catch (IOException e) {
			DebugLog.e("HomeActivity", "下载失败：" + url + " " + e);
			// Removes the partly written file so a failure never leaves a truncated copy.
			file.delete();
			return false;
		} finally {
			// The finally block releases the streams and connection on every path, including the
			// early non-200 return.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
