/*
 * Shows one article's summary page, chosen by the file name passed to newInstance. onCreateView
 * registers a download-completion receiver, reads the file name and database helper, and sets the
 * download button from local records; onActivityCreated then requests the abstract. Network
 * callbacks parse JSON into beans and post typed messages to handler, which stores mSummary and
 * updates the views on its looper. Related-literature groups load only when the user asks for
 * them. Downloading runs a rights check, an optional payment after an activity result, and a
 * queued download whose completion broadcast returns to the receiver here.
 */
package com.drarorel.cpad.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.act.DownLoadingActivity;
import com.drarorel.cpad.act.HomeActivity;
import com.drarorel.cpad.act.JournalSummaryActivity;
import com.drarorel.cpad.act.LiteratureSubHandlerActivity;
import com.drarorel.cpad.act.LoginActivity;
import com.drarorel.cpad.act.ReaderActivity;
import com.drarorel.cpad.adapter.PageLiteratureAdapter;
import com.drarorel.cpad.adapter.SummaryNodeAdapter;
import com.drarorel.cpad.bean.CataLog;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.bean.DownLoadObjEntity;
import com.drarorel.cpad.bean.JournalSummary;
import com.drarorel.cpad.bean.JournalSummaryNode;
import com.drarorel.cpad.bean.JournalSummaryNodesPack;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.bean.Literature_168_Entity;
import com.drarorel.cpad.bean.PayMentInfo;
import com.drarorel.cpad.bean.SourceInfoEntity;
import com.drarorel.cpad.cview.SlistView;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.DeviceUtils;
import com.drarorel.cpad.utils.NetUtil;
import com.drarorel.cpad.utils.PostSubscribDataUtils;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.drarorel.cpad.widget.noscrollview.NoScrollListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the download button, the load-failure panel and the "get nodes"
 * panel, dispatching on view id in onClick.
 */
public class JournalSummaryFragment extends Fragment implements View.OnClickListener {

	// 下载
	public static final String ACTION_SEND_ERROR_MESSAGE = "send";

	/**
	 * Message codes for handler. The first two are sent only by loadData and checkLoadDataResult,
	 * and the last three only by loadNote and checkLoadNoteResult.
	 */
	protected static final int SUCCESS_GET_JOURNAL_SUMMARYS = 0;
	protected static final int FAILURE_GET_JOURNAL_SUMMARYS = 1;
	protected static final int SUCCESS_GET_JOURNAL_NODELIST = 2;
	protected static final int FAILURE_GET_JOURNAL_NODELIST = 3;
	protected static final int NODATAS_GET_JOURNAL_NODELIST = 4;

	private LayoutInflater inflater;

	/**
	 * Both are inserted as pt values into the body style that renderWebView builds, giving a 30pt
	 * line height and 17pt text.
	 */
	private final int lineHeight = 30;
	private final int fontSize = 17;

	/**
	 * Copied from the arguments in initData. It is sent as the "filename" or "fn" request
	 * parameter, used as the key for local download records, and matched against
	 * CommonVariables.downLoadingList.
	 */
	private String fileName;

	private TextView tv_journal_summary_title;
	private TextView tv_journal_summary_author;
	private TextView tv_journal_summary_downloading;
	private TextView iv_journal_summary_filesize;
	private ImageView iv_journal_summary_download;

	private WebView wv_journal_summary_abstract;
	private ScrollView sv_journal_summary_container;
	private LinearLayout ll_journal_summary_loading;
	private LinearLayout ll_journal_summary_loading_nodes;
	private LinearLayout ll_journal_summary_get_nodes;
	private LinearLayout ll_journal_summary_load_failure;
	private LinearLayout ll_journal_summary_nodes_handler;

	/**
	 * Borrowed from the host in initData, so the fragment must be hosted by a
	 * JournalSummaryActivity or the cast there throws.
	 */
	private DBOprator oprator;

	/**
	 * Stays null until handler receives SUCCESS_GET_JOURNAL_SUMMARYS. The payment, try and
	 * receiver paths read its file name.
	 */
	private JournalSummary mSummary = null;

	private LinearLayout mContainer;
	private NoScrollListView ll_journal_summary_source_container;
	private LinearLayout ll_journal_summary_nodes_container;

	/**
	 * Root of the inflated layout. initView looks up every widget through it.
	 */
	private LinearLayout view = null;

	/**
	 * Built in instDiscHandler over mLiteratureList. onResume and handOnSelected redraw its rows
	 * from the current data.
	 */
	private PageLiteratureAdapter mAdapter = null;

	/**
	 * Holds one bean per subject code from instDiscipLine, followed by one source-line bean added
	 * in instDiscHandler.
	 */
	private ArrayList<LiteratureBean> mLiteratureList;

	/**
	 * Registered in onCreateView through regiRecr and unregistered in onDestroy.
	 */
	private DownLoadCompleteReceiver downLoadCompleteReceiver;

	private String mSubject;

	/**
	 * Stores the file name in the argument bundle rather than in a field, so getFileName can read
	 * it again whenever the fragment is re-created from its arguments.
	 */
	public static Fragment newInstance(String fileName) {
		JournalSummaryFragment summaryFragment = new JournalSummaryFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fileName", fileName);
		summaryFragment.setArguments(bundle);
		return summaryFragment;
	}

	/**
	 * Needs the arguments set by newInstance. Without them getArguments returns null and this call
	 * throws.
	 */
	public String getFileName() {
		String fileFullName = getArguments().getString("fileName");
		return fileFullName;
	}

	/**
	 * Returns null while the summary request is pending or has failed.
	 */
	public JournalSummary getJsummary() {
		return mSummary;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters. The receiver is registered first, initData fills fileName and
		// oprator, and only then does initView read them to choose the download button state. The
		// network request waits for onActivityCreated, by which point these views exist.
		view = (LinearLayout) inflater.inflate(
				R.layout.fragment_journal_summary, null);
		this.inflater = inflater;
		regiRecr();
		initData();
		initView();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in regiRecr. The activity is asked to unregister the same
		// receiver instance.
		getActivity().unregisterReceiver(downLoadCompleteReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the user returns, rows are redrawn from the shared list, which may have been
		// changed by subscribe or unsubscribe actions.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void regiRecr() {
		// Listens for the same action string that the payment and try handlers pass to
		// DownLoadObjEntity when they enqueue a download, so the completion of this article's
		// download reaches this fragment.
		downLoadCompleteReceiver = new DownLoadCompleteReceiver();
		IntentFilter downFilter = new IntentFilter();
		downFilter.addAction("com.drarorel.download.journal.summary.complete");
		getActivity().registerReceiver(downLoadCompleteReceiver, downFilter);
	}

	private void initData() {
		fileName = getFileName();
		oprator = ((JournalSummaryActivity) getActivity()).getDBOprator();
	}

	/**
	 * Finds the widgets and sets the download button. A file name in the shared in-flight list
	 * shows the "downloading" text. A stored record whose file exists shows the read-PDF icon. A
	 * record whose file has disappeared is deleted and shows the download icon. No record also
	 * shows the download icon.
	 */
	private void initView() {
		sv_journal_summary_container = (ScrollView) view
				.findViewById(R.id.sv_journal_summary_container);
		tv_journal_summary_title = (TextView) view
				.findViewById(R.id.tv_journal_summary_title);
		tv_journal_summary_author = (TextView) view
				.findViewById(R.id.tv_journal_summary_author);
		iv_journal_summary_download = (ImageView) view
				.findViewById(R.id.iv_journal_summary_download);
		tv_journal_summary_downloading = (TextView) view
				.findViewById(R.id.tv_journal_summary_downloading);
		iv_journal_summary_filesize = (TextView) view
				.findViewById(R.id.iv_journal_summary_filesize);
		wv_journal_summary_abstract = (WebView) view
				.findViewById(R.id.wv_journal_summary_abstract);

		ll_journal_summary_source_container = (NoScrollListView) view
				.findViewById(R.id.ll_journal_summary_source_container);
		ll_journal_summary_loading_nodes = (LinearLayout) view
				.findViewById(R.id.ll_journal_summary_loading_nodes);
		ll_journal_summary_get_nodes = (LinearLayout) view
				.findViewById(R.id.ll_journal_summary_get_nodes);
		ll_journal_summary_nodes_handler = (LinearLayout) view
				.findViewById(R.id.ll_journal_summary_nodes_handler);
		ll_journal_summary_nodes_container = (LinearLayout) view
				.findViewById(R.id.ll_journal_summary_nodes_container);
		ll_journal_summary_loading = (LinearLayout) view
				.findViewById(R.id.ll_journal_summary_loading);
		ll_journal_summary_load_failure = (LinearLayout) view
				.findViewById(R.id.ll_journal_summary_load_failure);

		// Makes the abstract WebView non-focusable, so it is skipped when focus moves between
		// views.
		wv_journal_summary_abstract.setFocusable(false);

		iv_journal_summary_download.setOnClickListener(this);
		ll_journal_summary_load_failure.setOnClickListener(this);
		ll_journal_summary_get_nodes.setOnClickListener(this);

		// CommonVariables.downLoadingList is a shared static collection. checkTryRequestResponse
		// and checkPaymentRequestResponse add file names to it when they enqueue a download.
		if (CommonVariables.downLoadingList.contains(fileName)) {
			tv_journal_summary_downloading.setVisibility(View.VISIBLE);
			iv_journal_summary_download.setVisibility(View.GONE);
		} else {
			if (oprator.IsLiteDownLoaded(fileName)) {
				String filePath = oprator.getLiteDownLoadByCode(fileName)
						.getSavePath();
				if (filePath != null && filePath.trim().length() > 0) {
					File file = new File(filePath);
					if (file.exists()) {
						iv_journal_summary_download
								.setBackgroundResource(R.drawable.selector_read_pdf);
						tv_journal_summary_downloading.setVisibility(View.GONE);
						iv_journal_summary_download
								.setVisibility(View.VISIBLE);
					} else {
						// The record points at a file that is gone, so it is removed. A later tap
						// then starts a fresh download instead of trying to open the missing file.
						oprator.DeleteLiteDownLoadByCode(fileName);
						iv_journal_summary_download
								.setBackgroundResource(R.drawable.selector_download_btn);
						tv_journal_summary_downloading.setVisibility(View.GONE);
						iv_journal_summary_download
								.setVisibility(View.VISIBLE);
					}
				}
			} else {
				iv_journal_summary_download
						.setBackgroundResource(R.drawable.selector_download_btn);
				tv_journal_summary_downloading.setVisibility(View.GONE);
				iv_journal_summary_download.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sends a GET with the file name. A JSON body goes to checkLoadDataResult. Both failure
	 * overloads, one for a JSON error body and one for a plain-text body, post
	 * FAILURE_GET_JOURNAL_SUMMARYS, so the failure panel appears either way.
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		Log.e("summary_log", "FileName:" + fileName);
		params.put("filename", fileName);
		CnkiRestClient.get(CommonWebService.GetAbstract_Url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("summary_log", "BUG response = " + response);
						checkLoadDataResult(response.toString());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						handler.obtainMessage(FAILURE_GET_JOURNAL_SUMMARYS)
								.sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						handler.obtainMessage(FAILURE_GET_JOURNAL_SUMMARYS)
								.sendToTarget();
					}
				});
	}

	/**
	 * Only ErrorCode "E0001" counts as success. Any other code posts a failure, and so does a JSON
	 * parse error, including a missing ErrorCode or Content key, since getString and getJSONObject
	 * throw for missing keys. For each field, isNull is true for both a JSON null and an absent
	 * key, so either becomes a Java null. Present numbers are turned into text by getString, so 12
	 * becomes "12".
	 */
	protected void checkLoadDataResult(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String ErrorCode = jsonObject.getString("ErrorCode");
			if ("E0001".equals(ErrorCode)) {
				JSONObject object = jsonObject.getJSONObject("Content");
				if (object != null) {
					JournalSummary journalSummary = new JournalSummary();
					String Filename = object.isNull("Filename") ? null
							: object.getString("Filename");
					String Title = object.isNull("Title") ? null : object
							.getString("Title");
					String Page = object.isNull("Page") ? null : object
							.getString("Page");
					String Author = object.isNull("Author") ? null : object
							.getString("Author");
					String Abstract = object.isNull("Abstract") ? null
							: object.getString("Abstract");
					String Organization = object.isNull("Organization") ? null
							: object.getString("Organization");
					String FullText = object.isNull("FullText") ? null : object
							.getString("FullText");
					String SourceDatabase = object.isNull("SourceDatabase") ? null
							: object.getString("SourceDatabase");
					String PublishDate = object.isNull("PublishDate") ? null
							: object.getString("PublishDate");
					String JournalsName = object.isNull("JournalsName") ? null
							: object.getString("JournalsName");
					String JournalsCode = object.isNull("JournalsCode") ? null
							: object.getString("JournalsCode");
					String Year = object.isNull("Year") ? null : object
							.getString("Year");
					String Period = object.isNull("Period") ? null : object
							.getString("Period");
					String Album = object.isNull("Album") ? null : object
							.getString("Album");
					String Subject = object.isNull("Subject") ? null : object
							.getString("Subject");
					String SubCode = object.isNull("SubCode") ? null : object
							.getString("SubCode");
					String Keywords = object.isNull("Keywords") ? null : object
							.getString("Keywords");
					String Unit = object.isNull("Unit") ? null : object
							.getString("Unit");
					String UnitCode = object.isNull("UnitCode") ? null : object
							.getString("UnitCode");
					String DownloadCount = object.isNull("DownloadCount") ? null
							: object.getString("DownloadCount");
					String RefCount = object.isNull("RefCount") ? null : object
							.getString("RefCount");
					String FileSize = object.isNull("FileSize") ? null : object
							.getString("FileSize");

					// The filled bean travels to the main handler as msg.obj, and handler assigns
					// it to mSummary before binding.
					journalSummary.setFilename(Filename);
					journalSummary.setTitle(Title);
					journalSummary.setPage(Page);
					journalSummary.setAuthor(Author);
					journalSummary.setAbstract(Abstract);
					journalSummary.setOrganization(Organization);
					journalSummary.setFullText(FullText);
					journalSummary.setSourceDatabase(SourceDatabase);
					journalSummary.setPublishDate(PublishDate);
					journalSummary.setJournalsName(JournalsName);
					journalSummary.setJournalsCode(JournalsCode);
					journalSummary.setYear(Year);
					journalSummary.setPeriod(Period);
					journalSummary.setAlbum(Album);
					journalSummary.setSubject(Subject);
					journalSummary.setSubCode(SubCode);
					journalSummary.setKeywords(Keywords);
					journalSummary.setUnit(Unit);
					journalSummary.setUnitCode(UnitCode);
					journalSummary.setDownloadCount(DownloadCount);
					journalSummary.setRefCount(RefCount);
					journalSummary.setFileSize(FileSize);
					handler.obtainMessage(SUCCESS_GET_JOURNAL_SUMMARYS,
							journalSummary).sendToTarget();
				} else {
					handler.obtainMessage(FAILURE_GET_JOURNAL_SUMMARYS)
							.sendToTarget();
				}
			} else {
				handler.obtainMessage(FAILURE_GET_JOURNAL_SUMMARYS)
						.sendToTarget();
			}
		} catch (JSONException e) {
			handler.obtainMessage(FAILURE_GET_JOURNAL_SUMMARYS).sendToTarget();
			e.printStackTrace();
		}
	}

	/**
	 * Binds the text and abstract, builds the subject and source list, and then replaces the
	 * loading panel with the content.
	 */
	protected void doLoadDataSuccess(JournalSummary summary) {
		bindData2Widget(summary);
		instDiscHandler(summary);
		sv_journal_summary_container.setVisibility(View.VISIBLE);
		ll_journal_summary_load_failure.setVisibility(View.GONE);
		ll_journal_summary_loading.setVisibility(View.GONE);
	}

	/**
	 * Public hook that redraws the list rows once an adapter exists. It does nothing before the
	 * summary has loaded.
	 */
	public void handOnSelected() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A non-blank subject first makes instDiscipLine replace mLiteratureList with one bean per
	 * subject code. A source bean is always appended after those. For example, subject "A;B" gives
	 * [beanA, beanB, source]. Null journal, year or period values appear as the text "null" in the
	 * source line.
	 */
	private void instDiscHandler(JournalSummary summary) {

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		String subject = summary.getSubject();
		if (subject != null && subject.trim().length() > 0) {
			// 添加学科馆
			instDiscipLine(subject);
		}

		// 添加来源
		String source = "文章来源：" + summary.getJournalsName() + "     "
				+ summary.getYear() + "年" + summary.getPeriod() + "期";
		
		// Covers a blank or null subject, where instDiscipLine did not create the list.
		if(mLiteratureList==null){
			mLiteratureList = new ArrayList<LiteratureBean>();
		}

		// The source line is stored as the third constructor argument, with the first two left
		// null.
		mLiteratureList.add(new LiteratureBean(null, null, source));

		// The adapter needs an attached activity as its context. If the fragment was detached
		// before the response arrived, no adapter is set and mAdapter keeps its previous value.
		if (getActivity() != null) {
			mAdapter = new PageLiteratureAdapter(getActivity(),
					mLiteratureList);
			ll_journal_summary_source_container.setAdapter(mAdapter);
		}
	}

	/**
	 * Opens the database, looks up one bean per code, and closes it again. Splitting on ";" gives
	 * these results: "A;B" queries A and B, "A;" queries only A because trailing empty strings are
	 * dropped, "A;;B" also queries an empty code, and ";" alone yields an empty array, so nothing
	 * is queried. A subject without ";" is looked up whole.
	 */
	private void instDiscipLine(String subject) {
		mSubject = subject;
		oprator.OpenDataBase();
		mLiteratureList = new ArrayList<LiteratureBean>();
		if (subject.contains(";")) {
			String[] subjectCodes = subject.split(";");
			if (subjectCodes.length > 0) {
				for (int i = 0; i < subjectCodes.length; i++) {
					mLiteratureList.add(oprator
							.queryLiteratureBeanByCode(subjectCodes[i]));
				}
			}
		} else {
			mLiteratureList.add(oprator.queryLiteratureBeanByCode(subject));
		}
		oprator.CloseDataBase();
	}

	private void instDiscipItem(LinearLayout container, String subject,
			LinearLayout.LayoutParams layoutParams) {
		LinearLayout item_journal_summary_discipline = (LinearLayout) inflater
				.inflate(R.layout.item_journal_summary_discipline, null);

		TextView tv_journal_summary_discipline_name = (TextView) item_journal_summary_discipline
				.findViewById(R.id.tv_journal_summary_discipline_name);
		Literature_168_Entity entity = oprator.query168LiteratureByCode(subject);
		tv_journal_summary_discipline_name.setText("学科馆：" + entity.getName());

		LinearLayout ll_journal_summary_discipline_handler = (LinearLayout) item_journal_summary_discipline
				.findViewById(R.id.ll_journal_summary_discipline_handler);
		LinearLayout ll_journal_summary_discipline_noadd = (LinearLayout) item_journal_summary_discipline
				.findViewById(R.id.ll_journal_summary_discipline_noadd);
		LinearLayout ll_journal_summary_discipline_added = (LinearLayout) item_journal_summary_discipline
				.findViewById(R.id.ll_journal_summary_discipline_added);

		// 学科馆状态验证
		if (CommonVariables.sLiteraSubCodes == null) {
			String uname = AccountUtil.getUserName(getActivity());
			if (uname != null) {
				CommonVariables.sLiteraSubCodes = oprator
						.getSubedLiteratureCodes(uname);
			}
		}

		if (CommonVariables.sLiteraSubCodes.contains(subject)) {
			ll_journal_summary_discipline_added.setVisibility(View.VISIBLE);
			ll_journal_summary_discipline_noadd.setVisibility(View.GONE);
		} else {
			ll_journal_summary_discipline_noadd.setVisibility(View.VISIBLE);
			ll_journal_summary_discipline_added.setVisibility(View.GONE);
		}
		LiteratureSubListener subListener = new LiteratureSubListener(entity,
				ll_journal_summary_discipline_handler);
		ll_journal_summary_discipline_handler.setOnClickListener(subListener);

		container.addView(item_journal_summary_discipline, layoutParams);
	}

	private void instSummarySour(LinearLayout container,
			JournalSummary summary, LinearLayout.LayoutParams layoutParams) {
		Log.e("summary_log", "文章来源：" + summary.toString());
		LinearLayout item_journal_summary_source = (LinearLayout) inflater
				.inflate(R.layout.item_journal_summary_source, null);
		TextView tv_journal_summary_journals_name = (TextView) item_journal_summary_source
				.findViewById(R.id.tv_journal_summary_journals_name);
		tv_journal_summary_journals_name.setText("文章来源："
				+ summary.getJournalsName() + "     " + summary.getYear() + "年"
				+ summary.getPeriod() + "期");
		container.addView(item_journal_summary_source, layoutParams);
	}

	/**
	 * Fills the title, author and file-size text as delivered; null values come from missing JSON
	 * fields.
	 */
	private void bindData2Widget(JournalSummary summary) {
		tv_journal_summary_title.setText(summary.getTitle());
		tv_journal_summary_author.setText(summary.getAuthor());
		iv_journal_summary_filesize.setText(summary.getFileSize());
		bindAbstract2WebView(summary);
	}

	/**
	 * When SourceDatabase equals "报纸", the full text is rendered instead of the abstract. Both
	 * cases append the same citation and download line.
	 */
	private void bindAbstract2WebView(JournalSummary summary) {
		String FullText = summary.getFullText();
		String Abstract = summary.getAbstract();
		String AddInfor = getAdditionalInfo(summary);
		if ("报纸".equals(summary.getSourceDatabase())) {
			renderWebView(FullText, AddInfor);
		} else {
			renderWebView(Abstract, AddInfor);
		}
	}

	/**
	 * Builds the abstract HTML. The content is HTML-encoded first, so the tags inserted below are
	 * not escaped. A null content goes through String.valueOf and shows as the text "null". Next,
	 * each run of line breaks becomes one <br/>, and each run of four spaces or of tabs becomes
	 * eight &nbsp;. The text is then split on "。" and a paragraph break goes after every second
	 * sentence.
	 */
	private void renderWebView(String content, String addInfor) {
		String[] regularExpression = { "[\r\n]+", " {4}", "[\t]+" };
		String[] replacement = { "<br/>", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;",
				"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" };
		String sourceStr = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
				+ TextUtils.htmlEncode(String.valueOf(content));
		for (int regexIndex = 0; regexIndex < regularExpression.length; regexIndex++) {
			Pattern pattern = Pattern.compile(regularExpression[regexIndex],
					Pattern.DOTALL);
			Matcher matcher = pattern.matcher(sourceStr);
			sourceStr = matcher.replaceAll(replacement[regexIndex]);
		}
		// Example: "A。B。C。D" splits into [A, B, C, D], giving "A。B。<br/><br/>&nbsp;…C。D。". "A。B。"
		// splits into [A, B] because String.split drops trailing empty strings. The result
		// therefore always ends with "。" and is then followed by "...".
		String[] patternExpression = sourceStr.split("。");
		int spliteIndexSize = patternExpression.length;
		StringBuilder stringBuilder = new StringBuilder();
		if (spliteIndexSize > 0) {
			for (int spliteIndex = 0; spliteIndex < spliteIndexSize; spliteIndex++) {
				// Each piece lost its "。" in the split, so the one appended here is the only one.
				// That lets the replaceAll below add the paragraph break at exactly this point.
				String index = patternExpression[spliteIndex].toString() + "。";
				Pattern pattern = Pattern.compile("。");
				Matcher matcher = pattern.matcher(index);
				if (spliteIndex < (spliteIndexSize - 1)) {
					// 每两句后换段
					if (spliteIndex % 2 == 1) {
						stringBuilder
								.append(matcher
										.replaceAll("。<br/><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"));
					} else {
						stringBuilder.append(index);
					}
				} else {
					stringBuilder.append(index);
				}
			}
		}
		stringBuilder.append("...");

		// Loaded with an empty base URL. The citation line is HTML-encoded separately and appended
		// after the "..." in a gray font, outside the sentence processing above.
		this.wv_journal_summary_abstract.loadDataWithBaseURL("",
				"<html><head><meta http-equiv=\"Content-Type\" content=\"application/xhtml+xml; charset=UTF-8\" /><title></title></head><body bgcolor=\"#efefec\"+"
						+ " style=\"Letter-spacing:1px;Line-height:" + lineHeight
						+ "pt;font-size:" + fontSize
						+ "pt;word-wrap:break-word;word-break:break-all;\">"
						+ stringBuilder.toString() + "<font color=#999a9a size=4>"
						+ TextUtils.htmlEncode(String.valueOf(addInfor)) + "</font></body></html>",
				"text/html", "utf-8", "");
	}

	/**
	 * Each missing count becomes empty text. For example, RefCount "5" with DownloadCount null
	 * gives "(被引:5  |  下载:)".
	 */
	private String getAdditionalInfo(JournalSummary summary) {
		String addInfor = new StringBuilder("(被引:")
				.append(summary.getRefCount() == null ? "" : summary
						.getRefCount()).append("  |  下载:")
				.append(summary.getDownloadCount() == null ? "" : summary
						.getDownloadCount()).append(")").toString();
		return addInfor;
	}

	/**
	 * Shows the tappable failure panel; onClick routes a tap on it to reLoadData.
	 */
	protected void doLoadDataFailure() {
		ll_journal_summary_load_failure.setVisibility(View.VISIBLE);
		ll_journal_summary_loading.setVisibility(View.GONE);
		sv_journal_summary_container.setVisibility(View.GONE);
	}

	/**
	 * Returns the page to its loading state before repeating the same request, so only the spinner
	 * shows while the request runs.
	 */
	private void reLoadData() {
		ll_journal_summary_loading.setVisibility(View.VISIBLE);
		ll_journal_summary_load_failure.setVisibility(View.GONE);
		sv_journal_summary_container.setVisibility(View.GONE);
		loadData();
	}

	/**
	 * Hides the "get nodes" button while its request runs. doLoadNodeFailure restores it so the
	 * user can try again.
	 */
	private void loadNodes() {
		ll_journal_summary_loading_nodes.setVisibility(View.VISIBLE);
		ll_journal_summary_get_nodes.setVisibility(View.GONE);
		loadNote();
	}

	/**
	 * Fetches the related-literature groups for the same file name. Only transport failures post
	 * FAILURE_GET_JOURNAL_NODELIST. Parse results are decided in checkLoadNoteResult.
	 */
	private void loadNote() {
		RequestParams params = new RequestParams();
		Log.e("summary_log", "FileName:" + fileName);
		params.put("filename", fileName);
		CnkiRestClient.get(CommonWebService.GetRelateLite_Url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.e("summary_log", "节点：" + response);
						checkLoadNoteResult(response.toString());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						handler.obtainMessage(FAILURE_GET_JOURNAL_NODELIST)
								.sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						handler.obtainMessage(FAILURE_GET_JOURNAL_NODELIST)
								.sendToTarget();
					}
				});
	}

	/**
	 * A blank body, an empty Content array or a parse error all post NODATAS, which hides the node
	 * area for good; only FAILURE brings back the retry button. Each group needs "Name" and
	 * "List", or the parse fails. Group views are added to the container as they are parsed,
	 * before the SUCCESS message shows it. Item fields that are null or absent become Java nulls.
	 */
	protected void checkLoadNoteResult(String response) {
		if (response.trim().length() > 0) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArray = jsonObject.getJSONArray("Content");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JournalSummaryNodesPack nodesPack = new JournalSummaryNodesPack();
						JSONObject object = jsonArray.getJSONObject(i);
						String Pname = object.getString("Name");
						JSONArray array = object.getJSONArray("List");
						// A group with an empty List is still given a view with its name, but no
						// node list is set on its pack.
						if (array.length() > 0) {
							// Keeps at most the first five items: a List of 8 yields 5 nodes and a
							// List of 3 yields 3.
							ArrayList<JournalSummaryNode> nodes = new ArrayList<JournalSummaryNode>();
							// 每组最多取 5 条
							for (int j = 0; j < (array.length() >= 5 ? 5
									: array.length()); j++) {
								JournalSummaryNode node = new JournalSummaryNode();
								JSONObject obj = array.getJSONObject(j);
								String Type = obj.isNull("Type") ? null : obj
										.getString("Type");
								String Code = obj.isNull("Code") ? null : obj
										.getString("Code");
								String Title = obj.isNull("Title") ? null : obj
										.getString("Title");
								String Name = obj.isNull("Name") ? null : obj
										.getString("Name");
								String Period = obj.isNull("Period") ? null
										: obj.getString("Period");
								String Subject = obj.isNull("Subject") ? null
										: obj.getString("Subject");

								node.setType(Type);
								node.setCode(Code);
								node.setTitle(Title);
								node.setName(Name);
								node.setPeriod(Period);
								node.setSubject(Subject);
								nodes.add(node);
							}
							nodesPack.setNodes(nodes);
						}
						nodesPack.setName(Pname);
						ll_journal_summary_nodes_container
								.addView(instaNodesView(nodesPack));
					}
					handler.obtainMessage(SUCCESS_GET_JOURNAL_NODELIST)
							.sendToTarget();
				} else {
					handler.obtainMessage(NODATAS_GET_JOURNAL_NODELIST)
							.sendToTarget();
				}
			} catch (JSONException e) {
				handler.obtainMessage(NODATAS_GET_JOURNAL_NODELIST).sendToTarget();
				e.printStackTrace();
			}
		} else {
			handler.obtainMessage(NODATAS_GET_JOURNAL_NODELIST).sendToTarget();
		}
	}

	/**
	 * The adapter and the click listener receive the same list object, so a clicked position
	 * indexes the node that the row shows.
	 */
	private View instaNodesView(JournalSummaryNodesPack nodesPack) {
		SummaryNodeAdapter nodeAdapter = new SummaryNodeAdapter(inflater,
				nodesPack.getNodes());
		NodeOnItemClickListener onItemClickListener = new NodeOnItemClickListener(
				nodesPack.getNodes());

		LinearLayout layout_journal_summary_nodes = (LinearLayout) inflater
				.inflate(R.layout.layout_journal_summary_nodes, null);
		TextView tv_journal_summary_nodes_pname = (TextView) layout_journal_summary_nodes
				.findViewById(R.id.tv_journal_summary_nodes_pname);
		SlistView slv_journal_summary_nodes = (SlistView) layout_journal_summary_nodes
				.findViewById(R.id.slv_journal_summary_nodes);
		slv_journal_summary_nodes.setOnItemClickListener(onItemClickListener);
		tv_journal_summary_nodes_pname.setText(nodesPack.getName());
		slv_journal_summary_nodes.setAdapter(nodeAdapter);
		return layout_journal_summary_nodes;
	}

	/**
	 * Hides the load controls and shows the node container filled by checkLoadNoteResult.
	 */
	protected void doLoadNodeSuccess() {
		ll_journal_summary_nodes_handler.setVisibility(View.GONE);
		ll_journal_summary_nodes_container.setVisibility(View.VISIBLE);
	}

	protected void doLoadNodeFailure() {
		ll_journal_summary_get_nodes.setVisibility(View.VISIBLE);
		ll_journal_summary_loading_nodes.setVisibility(View.GONE);
	}

	/**
	 * Hides the whole node handler, so no retry control stays on screen.
	 */
	protected void doLoadNoteNoDatas() {
		ll_journal_summary_nodes_handler.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_journal_summary_download:
			responseDownAction();
			break;
		case R.id.ll_journal_summary_load_failure:
			reLoadData();
			break;
		case R.id.ll_journal_summary_get_nodes:
			// Logs a count-one analytics event through StatService before starting the node
			// request.
			StatService.onEvent(getActivity(), "查看知网节", "查看知网节", 1);
			loadNodes();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned intent can carry a file name. Only when it matches the loaded article does
		// payment proceed, and any request or result code is accepted. This relies on mSummary
		// already being set, which the download path needs anyway.
		if (data != null) {
			String fileName = data.getStringExtra("fileName");
			if (fileName.equals(mSummary.getFilename())) {
				StatService.onEvent(getActivity(), "支付并下载文献", "支付并下载文献", 1);
				postPaymentRequest();
			}
		}
	}

	/**
	 * An existing downloaded file opens in ReaderActivity with its stored path and title. A record
	 * with a blank path, or one whose file is gone, is deleted first so the download flow starts
	 * clean.
	 */
	private void responseDownAction() {
		if (oprator.IsLiteDownLoaded(fileName)) {
			DownLoadConditionEntity dbLiteSearchBaseInfoEntity = oprator
					.getLiteDownLoadByCode(fileName);
			String filePath = dbLiteSearchBaseInfoEntity.getSavePath();
			String fileTitle = dbLiteSearchBaseInfoEntity.getTitle();
			if (filePath != null && filePath.trim().length() > 0) {
				File file = new File(filePath);
				if (file.exists()) {
					Intent intent = new Intent(getActivity(),
							ReaderActivity.class);
					intent.putExtra("filePath", filePath);
					intent.putExtra("fileName", fileTitle);
					getActivity().startActivity(intent);
				} else {
					oprator.DeleteLiteDownLoadByCode(fileName);
					doDownAction();
				}
			} else {
				oprator.DeleteLiteDownLoadByCode(fileName);
				doDownAction();
			}
		} else {
			doDownAction();
		}
	}

	private void doDownAction() {
		// Needs a connection and a logged-in account. Otherwise the user is sent to LoginActivity
		// or shown a toast, and the download does not continue by itself afterwards, so the user
		// must tap again.
		if (DeviceUtils.isNetworkConnected(getActivity())) {
			if (AccountUtil.isUserLogin(getActivity())) {
				postTryRequest();
			} else {
				Intent intentLogin = new Intent(getActivity(),
						LoginActivity.class);
				intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentLogin);
			}
		} else {
			Toast.makeText(getActivity(), "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Starts DownLoadingActivity for result with request code 1, the result that onActivityResult
	 * later reads, and then asks the server whether the user may download. This call uses its own
	 * client with a 30-second timeout and the account headers. Outcomes are reported as broadcasts
	 * with action ACTION_SEND_ERROR_MESSAGE and an ErrorCode extra; any transport failure sends
	 * "E0000".
	 */
	private void postTryRequest() {
		Intent intent = new Intent(getActivity(), DownLoadingActivity.class);
		startActivityForResult(intent, 1);
		AsyncHttpClient client = new AsyncHttpClient();

		String TokenSecret = AccountUtil.getTokenSecret(getActivity());
		String SecretKey = AccountUtil.getSecretKey(getActivity());
		String UID = AccountUtil.getLoginUID(getActivity());

		client.setTimeout(30000);
		client.addHeader("AppKey", CommonVariables.AppKey);
		client.addHeader("AppSecret", CommonVariables.AppSecret);
		client.addHeader("TokenSecret", TokenSecret);
		client.addHeader("SecretKey", SecretKey);
		client.addHeader("UID", UID);

		RequestParams params = new RequestParams();
		params.put("fn", fileName);
		params.put("uid", AccountUtil.getLoginUID(getActivity()));
		params.put("action", "right");
		client.get(CommonWebService.GetPayHandler_Url, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						checkTryRequestResponse(response.toString());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Intent intent = new Intent(ACTION_SEND_ERROR_MESSAGE);
						intent.putExtra("ErrorCode", "E0000");
						getActivity().sendBroadcast(intent);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Intent intent = new Intent(ACTION_SEND_ERROR_MESSAGE);
						intent.putExtra("ErrorCode", "E0000");
						getActivity().sendBroadcast(intent);
					}
				});
	}

	/**
	 * Sends the same handler URL with action "pay" through CnkiRestClient, passing the activity as
	 * context. Transport failures show a toast, and a reply body goes to
	 * checkPaymentRequestResponse.
	 */
	private void postPaymentRequest() {
		RequestParams params = new RequestParams();
		params.put("fn", fileName);
		params.put("uid", AccountUtil.getLoginUID(getActivity()));
		params.put("action", "pay");
		CnkiRestClient.get(CommonWebService.GetPayHandler_Url, params,
				getActivity(), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						checkPaymentRequestResponse(response.toString());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(getActivity(), "支付失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(getActivity(), "支付失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * On "E0001" the button switches to the downloading state, the file is recorded as in flight,
	 * and the summary is queued with the completion action that regiRecr listens for. Other codes
	 * show a toast. A parse error is only logged, so the button stays as it was.
	 */
	protected void checkPaymentRequestResponse(String response) {
		Log.e("summary_log", "Pay:" + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String ErrorCode = jsonObject.getString("ErrorCode");
			if ("E0001".equals(ErrorCode)) {
				// OK
				tv_journal_summary_downloading.setVisibility(View.VISIBLE);
				iv_journal_summary_download.setVisibility(View.GONE);
				CommonVariables.downLoadingList.add(mSummary.getFilename());
				HomeActivity.enqueue(new DownLoadObjEntity(mSummary,
						"com.drarorel.download.journal.summary.complete"));
			} else {
				// Failure
				Toast.makeText(getActivity(), "支付失败，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Interprets the rights check. "E0001" starts the download at once, just as a successful
	 * payment does. "E0007" and "E0008" broadcast a PaymentInfo built from ten fields of the
	 * reply, and only E0007 sets the file name on it. Any other code broadcasts "E0000" and toasts
	 * the server's ErrorMessage. If any of the read fields is missing, a JSONException skips the
	 * broadcast.
	 */
	protected void checkTryRequestResponse(String response) {
		Log.e("summary_log", "Try:" + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String ErrorCode = jsonObject.getString("ErrorCode");
			if ("E0001".equals(ErrorCode)) {
				// OK
				tv_journal_summary_downloading.setVisibility(View.VISIBLE);
				iv_journal_summary_download.setVisibility(View.GONE);
				Intent intent = new Intent(ACTION_SEND_ERROR_MESSAGE);
				intent.putExtra("ErrorCode", "E0000");
				getActivity().sendBroadcast(intent);
				CommonVariables.downLoadingList.add(mSummary.getFilename());
				HomeActivity.enqueue(new DownLoadObjEntity(mSummary,
						"com.drarorel.download.journal.summary.complete"));
			} else if ("E0007".equals(ErrorCode)) {
				// Need Money
				PayMentInfo payMentInfo = new PayMentInfo();
				payMentInfo.setFileName(mSummary.getFilename());
				payMentInfo.setDTableName(jsonObject.getString("DTableName"));
				payMentInfo.setTableName(jsonObject.getString("TableName"));
				payMentInfo.setArticlename(jsonObject.getString("Articlename"));
				payMentInfo.setHasRight(jsonObject.getString("HasRight"));
				payMentInfo.setPagePrice(jsonObject.getString("PagePrice"));
				payMentInfo.setTotalPrice(jsonObject.getString("TotalPrice"));
				payMentInfo.setBalance(jsonObject.getString("Balance"));
				payMentInfo.setTicket(jsonObject.getString("Ticket"));
				payMentInfo.setPageCount(jsonObject.getString("PageCount"));

				Intent intent = new Intent(ACTION_SEND_ERROR_MESSAGE);
				intent.putExtra("ErrorCode", "E0007");
				intent.putExtra("PaymentInfo", payMentInfo);
				getActivity().sendBroadcast(intent);
			} else if ("E0008".equals(ErrorCode)) {
				// Need recharge
				PayMentInfo payMentInfo = new PayMentInfo();
				payMentInfo.setDTableName(jsonObject.getString("DTableName"));
				payMentInfo.setTableName(jsonObject.getString("TableName"));
				payMentInfo.setArticlename(jsonObject.getString("Articlename"));
				payMentInfo.setHasRight(jsonObject.getString("HasRight"));
				payMentInfo.setPagePrice(jsonObject.getString("PagePrice"));
				payMentInfo.setTotalPrice(jsonObject.getString("TotalPrice"));
				payMentInfo.setBalance(jsonObject.getString("Balance"));
				payMentInfo.setTicket(jsonObject.getString("Ticket"));
				payMentInfo.setPageCount(jsonObject.getString("PageCount"));

				Intent intent = new Intent(ACTION_SEND_ERROR_MESSAGE);
				intent.putExtra("ErrorCode", "E0008");
				intent.putExtra("PaymentInfo", payMentInfo);
				getActivity().sendBroadcast(intent);
			} else {
				// Failure
				Intent intent = new Intent(ACTION_SEND_ERROR_MESSAGE);
				intent.putExtra("ErrorCode", "E0000");
				getActivity().sendBroadcast(intent);
				Toast.makeText(getActivity(),
						jsonObject.getString("ErrorMessage"), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reacts only to completions for the loaded article. It ignores intents that have no summary
	 * extra or that arrive before mSummary is set. "Success" shows the read icon, "Failure"
	 * restores the download icon, and any other status leaves the button unchanged.
	 */
	public class DownLoadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.drarorel.download.journal.summary.complete")) {
				JournalSummary journalSummary = (JournalSummary) intent
						.getSerializableExtra("object");
				if (journalSummary == null || mSummary == null) {
				} else {
					if (journalSummary.getFilename()
							.equals(mSummary.getFilename())) {
						if ("Success".equals(journalSummary.getDownStatus())) {
							iv_journal_summary_download
									.setBackgroundResource(R.drawable.selector_read_pdf);
							tv_journal_summary_downloading
									.setVisibility(View.GONE);
							iv_journal_summary_download
									.setVisibility(View.VISIBLE);
						} else if ("Failure".equals(journalSummary
								.getDownStatus())) {
							iv_journal_summary_download
									.setBackgroundResource(R.drawable.selector_download_btn);
							tv_journal_summary_downloading
									.setVisibility(View.GONE);
							iv_journal_summary_download
									.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * every view update from a network result runs there. Only the summary-success case changes
	 * fragment state by setting mSummary; the other cases only switch panel visibility.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_JOURNAL_SUMMARYS:
				JournalSummary summary = (JournalSummary) msg.obj;
				mSummary = summary;
				doLoadDataSuccess(summary);
				break;
			case FAILURE_GET_JOURNAL_SUMMARYS:
				doLoadDataFailure();
				break;
			case SUCCESS_GET_JOURNAL_NODELIST:
				doLoadNodeSuccess();
				break;
			case FAILURE_GET_JOURNAL_NODELIST:
				doLoadNodeFailure();
				break;
			case NODATAS_GET_JOURNAL_NODELIST:
				doLoadNoteNoDatas();
				break;
			}
		}
	};

	/**
	 * Decides from the two panels' current visibility whether a tap subscribes or unsubscribes. It
	 * does nothing unless exactly one of them is visible.
	 */
	class LiteratureSubListener implements View.OnClickListener {

		private Literature_168_Entity entity;
		private LinearLayout view;

		public LiteratureSubListener(Literature_168_Entity entity,
				LinearLayout view) {
			this.view = view;
			this.entity = entity;
		}

		@Override
		public void onClick(View v) {
			if (NetUtil.checkNet(getActivity())) {
				if (AccountUtil.isUserLogin(getActivity())) {
					LinearLayout added = (LinearLayout) view
							.findViewById(R.id.ll_journal_summary_discipline_added);
					LinearLayout noadd = (LinearLayout) view
							.findViewById(R.id.ll_journal_summary_discipline_noadd);
					if (added.getVisibility() == View.VISIBLE
							&& View.GONE == noadd.getVisibility()) {
						doLiteSubHandlerAction(entity,
								JournalSummaryActivity.ORDER_DELETE, added,
								noadd);
					} else if (noadd.getVisibility() == View.VISIBLE
							&& View.GONE == added.getVisibility()) {
						// If the shared subscription set already holds this code, the panels only
						// flip to "added" and no request is sent.
						if (CommonVariables.sLiteraSubCodes.contains(entity
								.getCode())) {
							added.setVisibility(View.VISIBLE);
							noadd.setVisibility(View.GONE);
						} else {
							doLiteSubHandlerAction(entity,
									JournalSummaryActivity.ORDER_INSERT,
									added, noadd);
						}
					}
				} else {
					Intent LoginIntent = new Intent(getActivity(),
							LoginActivity.class);
					LoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(LoginIntent);
				}
			} else {
				Toast.makeText(getActivity(), "网络出错，请检查网络配置！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Maps ORDER_INSERT to the subscribe URL and ORDER_DELETE to the cancel URL. It opens
	 * LiteratureSubHandlerActivity before sending the POST. Success, an error code, or a transport
	 * failure each broadcast actFinishSubHandler; a JSON parse error sends nothing. On "E0001" the
	 * local store, the shared code set and the panels are updated, and addLiteratureAction is
	 * broadcast as well.
	 */
	public void doLiteSubHandlerAction(final Literature_168_Entity entity,
			final String order, final LinearLayout added, final LinearLayout noadd) {

		String SubHandlerUrl = null;

		if (order.equals(JournalSummaryActivity.ORDER_INSERT)) {
			StatService.onEvent(getActivity(), "文章页添加学科馆", "文章页添加学科馆", 1);
			SubHandlerUrl = CommonWebService.Subscription;
		}

		if (order.equals(JournalSummaryActivity.ORDER_DELETE)) {
			StatService.onEvent(getActivity(), "取消订阅文献库", "取消订阅文献库", 1);
			SubHandlerUrl = CommonWebService.CancelSubscription;
		}

		Intent intent = new Intent(getActivity(),
				LiteratureSubHandlerActivity.class);
		intent.putExtra("order", order);
		startActivity(intent);

		// Describes the subscribed source with the entity's code and name and this device's id.
		// getJsonStr serializes it into the single "SourceInfo" form field.
		final SourceInfoEntity source = new SourceInfoEntity();
		source.setClientType("pad");
		source.setPlatformType("android");
		source.setPushAlias("");
		source.setPushID(DeviceUtils.getDeviceId(getActivity()));
		source.setSourceCode(entity.getCode());
		source.setSourceName(entity.getName());
		source.setSourceTypeCode("");
		source.setSourceTypeName(CommonVariables.Literature);
		final Intent intentAction = new Intent(
				CommonVariables.actFinishSubHandler);

		AsyncHttpClient client = new AsyncHttpClient();

		String TokenSecret = AccountUtil.getTokenSecret(getActivity());
		String SecretKey = AccountUtil.getSecretKey(getActivity());
		String UID = AccountUtil.getLoginUID(getActivity());

		client.setTimeout(30000);
		client.addHeader("AppKey", CommonVariables.AppKey);
		client.addHeader("AppSecret", CommonVariables.AppSecret);
		client.addHeader("TokenSecret", TokenSecret);
		client.addHeader("SecretKey", SecretKey);
		client.addHeader("UID", UID);

		RequestParams params = new RequestParams();
		params.put("SourceInfo", source.getJsonStr());
		client.post(SubHandlerUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("summary_log", "订阅：" + response);
				try {
					String ErrorCode = response.getString("ErrorCode");
					if ("E0001".equals(ErrorCode)) {
						if (order.equals(JournalSummaryActivity.ORDER_INSERT)) {
							PostSubscribDataUtils.insertLiteEntity(
									getActivity(), entity);
							// Stores the code so that later taps and newly built items see the new
							// state without another lookup.
							CommonVariables.sLiteraSubCodes.add(source
									.getSourceCode());
							added.setVisibility(View.VISIBLE);
							noadd.setVisibility(View.GONE);
						}
						if (order.equals(JournalSummaryActivity.ORDER_DELETE)) {
							PostSubscribDataUtils.deleteLiteEntity(
									getActivity(), entity);
							CommonVariables.sLiteraSubCodes.remove(source
									.getSourceCode());
							noadd.setVisibility(View.VISIBLE);
							added.setVisibility(View.GONE);
						}
						Intent intentSuccess = new Intent();
						intentSuccess
								.setAction(CommonVariables.addLiteratureAction);
						getActivity().sendBroadcast(intentSuccess);
						getActivity().sendBroadcast(intentAction);
					} else {
						getActivity().sendBroadcast(intentAction);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				getActivity().sendBroadcast(intentAction);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				getActivity().sendBroadcast(intentAction);
			}
		});
	}

	/**
	 * Opens another summary page for the clicked node by passing it as a one-element CataLog list.
	 * The node's Code becomes the file name, and its Type becomes the database source.
	 */
	class NodeOnItemClickListener implements AdapterView.OnItemClickListener {
		private ArrayList<JournalSummaryNode> nodes;

		public NodeOnItemClickListener(ArrayList<JournalSummaryNode> nodes) {
			this.nodes = nodes;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			StatService.onEvent(getActivity(), "进入知网节页面", "进入知网节页面", 1);
			ArrayList<CataLog> cataLogs = new ArrayList<CataLog>();
			JournalSummaryNode node = nodes.get(position);
			CataLog cataLog = new CataLog();
			cataLog.setFilename(node.getCode());
			cataLog.setTitle(node.getTitle());
			cataLog.setJournalsName(node.getName());
			cataLog.setDatabaseSource(node.getType());
			cataLog.setSubject(node.getSubject());
			cataLogs.add(cataLog);
			Intent intent = new Intent(getActivity(),
					JournalSummaryActivity.class);
			intent.putExtra("cataLogs", cataLogs);
			startActivity(intent);
			// Passing 0 as the exit animation means that only the new page animates, sliding in
			// from the right.
			getActivity().overridePendingTransition(R.anim.slide_in_from_right,
					0);
		}
	}
}
