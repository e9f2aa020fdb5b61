/*
 * Shows one literature record's abstract page. The record arrives as a serialized
 * LiteSearchBaseInfoEntity argument, and initData sets the PDF button from the local download
 * table and the shared downLoadingList before it requests the abstract over HTTP. The HTTP
 * callbacks post messages to handlerAbstract and handlerRelateLite, which fill the title, the
 * WebView body and the subject/source list, and then report success through the callback. Related
 * literature is fetched only when its button is tapped, using the filename from the loaded
 * abstract. Download taps go through a pay step whose Handler hides the touch-blocking overlay on
 * message 1 and swaps the icon for a downloading label on message 2.
 */
package com.drarorel.cpad.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.act.LiteratureAbstractsActivity;
import com.drarorel.cpad.act.LiteratureRelaActivity;
import com.drarorel.cpad.act.LoginActivity;
import com.drarorel.cpad.adapter.PageLiteratureAdapter;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.bean.LiteAbstractEntity;
import com.drarorel.cpad.bean.LiteSearchBaseInfoEntity;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.bean.RelateLitetureEntity;
import com.drarorel.cpad.bean.RelateSubLiteture;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.interfaces.ICallBackEvent;
import com.drarorel.cpad.utils.DataFormatUtil;
import com.drarorel.cpad.utils.DeviceUtils;
import com.drarorel.cpad.utils.OpenReaderUtils;
import com.drarorel.cpad.utils.TextViewUtils;
import com.drarorel.cpad.utils.UserPayCenterUtil;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.drarorel.cpad.widget.noscrollview.NoScrollListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//文献摘要页面
public class FragLiteAbstracts extends Fragment implements View.OnClickListener {

	/**
	 * Argument key under which initData reads the Serializable LiteSearchBaseInfoEntity; without
	 * it searchBaseInfoEntity stays null and no loading starts.
	 */
	private static final String PAGE_DATA_EXTRA = "BaseInfoEntity";

	/**
	 * Set to true only in the ABSTRACT_SUCCESS branch after the page is filled; it stays false on
	 * failure or no data and is never reset here.
	 */
	public boolean data_load_complated = false;

	/**
	 * Host activity stored in onAttach, which runs before onCreateView, so initView and the
	 * handlers can use it for inflaters, preferences, toasts and intents.
	 */
	private Activity activity;

	private LinearLayout layout_lite_subscribing;

	private LinearLayout layout_lite_abstracts_loading;
	private LinearLayout layout_lite_abstracts_loading_failure;
	private LinearLayout layout_lite_abstracts_loading_nodata;

	private TextView tv_lite_abstracts_title;
	private TextView tv__lite_abstracts_author;
	private ImageView iv_download_pdf;
	private WebView webview_lite_abstracts;

	// 数据库对象
	private DBOprator operator;
	/**
	 * Pager index sent back through callback on a successful load; stays -1 when the no-argument
	 * constructor is used.
	 */
	private int currentPosition = -1;
	/**
	 * Told when the abstract has loaded; when it is null the success path only writes a debug log.
	 */
	private ICallBackEvent callback = null;
	private LiteSearchBaseInfoEntity searchBaseInfoEntity;
	/**
	 * Filled by handlerAbstract on success; getCollections returns it, and the related-literature
	 * button reads its filename, so it is null until the first successful load.
	 */
	public LiteAbstractEntity abstractEntity;
	private TextView tv_pdfsize;
	private LinearLayout layout_relatelite;
	private NoScrollListView layout_lite_resource;
	/**
	 * Rebuilt on every abstract success; onResume and notifySubjcetChanged refresh it only once it
	 * exists.
	 */
	private PageLiteratureAdapter mAdapter = null;
	// 主题ID
	public String subject;

	/**
	 * 获取加载文献摘要的数据
	 */
	private static final int ABSTRACT_SUCCESS = 1;
	private static final int ABSTRACT_FAILURE = 2;
	private static final int ABSTRACT_NODATA = 3;

	/**
	 * 相关文献
	 */
	private static final int RELATELITE_SUCCESS = 4;
	/**
	 * These codes go to handlerRelateLite only; the abstract codes 1 to 3 go to handlerAbstract,
	 * so each handler's switch sees just its own range.
	 */
	private static final int RELATELITE_FAILURE = 5;
	private static final int RELATELITE_NODATA = 6;
	private LinearLayout layout_get_relate_area;
	private LinearLayout pb_loading_relate_lite;
	private LinearLayout btn_getrelate_lite;

	/**
	 * The "config" preferences file; getFontStyle reads the FontStyle key from it.
	 */
	private SharedPreferences preferences;
	/**
	 * Point sizes for the WebView CSS, set by getFontStyle just before each loadData; they are 0
	 * until then and keep their old values for an unknown style name.
	 */
	private int lineHeight;
	private int fontSize;
	private TextView tv_downloading_pdf;
	private LayoutInflater layoutInflater;
	private FrameLayout lite_frag_abs_root;

	/**
	 * Supplies the pager position and completion callback; a fragment built with the empty
	 * constructor keeps -1 and null for these.
	 */
	public FragLiteAbstracts(int currentPosition, ICallBackEvent callback) {
		this.currentPosition = currentPosition;
		this.callback = callback;
	}

	/**
	 * Leaves currentPosition at -1 and callback at null, so a finished load is only logged.
	 */
	public FragLiteAbstracts() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_lite_abstracts, container, false);
		initView(v);
		return v;
	}

	/**
	 * initData runs here rather than in onCreateView because it writes to the views that initView
	 * has just looked up and needs the arguments.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	/**
	 * Redraws the subject/source list when the page becomes visible again, for example on return
	 * from another screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Looks up every view and wires the listeners. The subscribing layout and the overlay both get
	 * onTouchListener, so touches are swallowed while the overlay is shown during a download
	 * request.
	 */
	private void initView(View v) {
		layoutInflater = LayoutInflater.from(activity);
		// 订阅数据库布局
		layout_lite_subscribing = (LinearLayout) v.findViewById(R.id.layout_lite_subscribing);
		layout_lite_subscribing.setOnTouchListener(new onTouchListener());
		// 文献资源分类
		layout_lite_resource = (NoScrollListView) v.findViewById(R.id.layout_lite_resource);
		layout_get_relate_area = (LinearLayout) v.findViewById(R.id.layout_get_relate_area);
		pb_loading_relate_lite = (LinearLayout) v.findViewById(R.id.pb_loading_relate_lite);
		layout_get_relate_area = (LinearLayout) v.findViewById(R.id.layout_get_relate_area);
		pb_loading_relate_lite = (LinearLayout) v.findViewById(R.id.pb_loading_relate_lite);
		btn_getrelate_lite = (LinearLayout) v.findViewById(R.id.btn_getrelate_lite);
		btn_getrelate_lite.setOnClickListener(this);
		lite_frag_abs_root = (FrameLayout) v.findViewById(R.id.lite_frag_abs_root);
		layout_frag_abs_transparent = (LinearLayout) v.findViewById(R.id.layout_frag_abs_transparent);
		layout_frag_abs_transparent.setOnTouchListener(new onTouchListener());
		// 摘要内容
		layout_lite_abstracts_loading = (LinearLayout) v.findViewById(R.id.layout_lite_abstracts_loading);
		layout_lite_abstracts_loading_failure = (LinearLayout) v.findViewById(R.id.layout_lite_abstracts_loading_failure);
		// Tapping the failure layout retries the abstract request through onClick.
		layout_lite_abstracts_loading_failure.setOnClickListener(this);
		layout_lite_abstracts_loading_nodata = (LinearLayout) v.findViewById(R.id.layout_lite_abstracts_loading_nodata);
		tv_lite_abstracts_title = (TextView) v.findViewById(R.id.tv_lite_abstracts_title);
		tv__lite_abstracts_author = (TextView) v.findViewById(R.id.tv__lite_abstracts_author);

		// 文件大小描述
		tv_pdfsize = (TextView) v.findViewById(R.id.tv_pdfsize);
		tv_downloading_pdf = (TextView) v.findViewById(R.id.tv_downloading_pdf);
		iv_download_pdf = (ImageView) v.findViewById(R.id.iv_download_pdf);
		iv_download_pdf.setOnClickListener(this);

		webview_lite_abstracts = (WebView) v.findViewById(R.id.webview_lite_abstracts);
		// Scrollbars are drawn over the content and the WebView cannot take focus.
		webview_lite_abstracts.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview_lite_abstracts.setFocusable(false);

		layout_relatelite = (LinearLayout) v.findViewById(R.id.layout_relatelite);

	}

	/**
	 * Runs once per view creation. It opens the download database helper and preferences, reads
	 * the record, sets the PDF button state, then starts the abstract request or shows the failure
	 * state when offline.
	 */
	private void initData() {
		operator = new DBOprator(activity);
		preferences = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		// 获取更新数据源
		searchBaseInfoEntity = getArguments() != null ? (LiteSearchBaseInfoEntity) getArguments().getSerializable(PAGE_DATA_EXTRA) : null;
		if (searchBaseInfoEntity != null) {
			// A download still in progress for this code shows the downloading label and hides and
			// disables the button.
			if (CommonVariables.downLoadingList.contains(searchBaseInfoEntity.getCode())) {
				tv_downloading_pdf.setVisibility(View.VISIBLE);
				iv_download_pdf.setVisibility(View.GONE);
				iv_download_pdf.setClickable(false);
			} else {
				iv_download_pdf.setClickable(true);
				// A record marked as downloaded gets the read-PDF drawable only if its saved file
				// still exists; otherwise its row is deleted so the button offers a fresh
				// download. A null save path leaves the button's background as the layout defines
				// it.
				if (operator.IsLiteDownLoaded(searchBaseInfoEntity.getCode())) {
					String pdfPath = operator.getLiteDownLoadByCode(searchBaseInfoEntity.getCode()).getSavePath();
					if (pdfPath != null) {
						if (!(new File(pdfPath) == null) && new File(pdfPath).exists()) {
							iv_download_pdf.setBackgroundResource(R.drawable.selector_read_pdf);
						} else {
							operator.DeleteLiteDownLoadByCode(searchBaseInfoEntity.getCode());
							iv_download_pdf.setBackgroundResource(R.drawable.selector_download_btn);
						}
					}
				} else {
					iv_download_pdf.setBackgroundResource(R.drawable.selector_download_btn);
				}
			}
			// 有网络时加载摘要数据
			if (DeviceUtils.isNetworkConnected(activity)) {
				startLoad();
				getAbstractInfo(searchBaseInfoEntity.getCode());
			} else {
				failureLoad();
			}
		}

	}

	/**
	 * 获取摘要的数据
	 * 
	 * @param code
	 */
	private void getAbstractInfo(String code) {

		// Sends a GET to GetAbstract_Url with filename set to the record code, plus app and user
		// credentials as headers taken from CommonVariables and AccountUtil. Every outcome becomes
		// a message to handlerAbstract, so the views are only touched in its handleMessage.
		RequestParams params = new RequestParams();
		params.put("filename", code);
		AsyncHttpClient client = new AsyncHttpClient();
		String TokenSecret = AccountUtil.getTokenSecret(getActivity());
		String SecretKey = AccountUtil.getSecretKey(getActivity());
		String UID = AccountUtil.getLoginUID(getActivity());
		client.addHeader("AppKey", CommonVariables.AppKey);
		client.addHeader("AppSecret", CommonVariables.AppSecret);
		client.addHeader("TokenSecret", TokenSecret);
		client.addHeader("SecretKey", SecretKey);
		client.addHeader("UID", UID);
		client.get(CommonWebService.GetAbstract_Url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Both failure overloads report the same state; the library picks one depending on
				// whether the error body parsed as a JSON object.
				handlerAbstract.obtainMessage(ABSTRACT_FAILURE).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, java.lang.Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				handlerAbstract.obtainMessage(ABSTRACT_FAILURE).sendToTarget();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A null parse result counts as no data, not as a failure, so the no-data layout
				// shows instead of the retry layout.
				LiteAbstractEntity abstractEntity = LiteAbstractEntity.parseAbstract(response.toString());
				if (abstractEntity != null) {
					handlerAbstract.obtainMessage(ABSTRACT_SUCCESS, abstractEntity).sendToTarget();

				} else {
					handlerAbstract.obtainMessage(ABSTRACT_NODATA).sendToTarget();
				}
			}
		});
	}

	/**
	 * 获取相关文献
	 * 
	 * @param code
	 */
	private void getRelateLite(String code) {
		// Same headers as getAbstractInfo, sent to GetRelateLite_Url with the abstract's filename;
		// results go to handlerRelateLite.
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("AppKey", CommonVariables.AppKey);
		client.addHeader("AppSecret", CommonVariables.AppSecret);
		client.addHeader("SecretKey", AccountUtil.getSecretKey(getActivity()));
		client.addHeader("TokenSecret", AccountUtil.getTokenSecret(getActivity()));
		client.addHeader("UID", AccountUtil.getLoginUID(getActivity()));

		RequestParams params = new RequestParams();
		params.put("filename", code);
		client.get(CommonWebService.GetRelateLite_Url, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, java.lang.Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				handlerRelateLite.obtainMessage(RELATELITE_FAILURE).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				handlerRelateLite.obtainMessage(RELATELITE_FAILURE).sendToTarget();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				List<RelateLitetureEntity> relateLitetureEntities = RelateLitetureEntity.parseCnkiJie(response.toString());
				// A null or empty list becomes RELATELITE_NODATA, so the success branch always
				// gets at least one group.
				if (relateLitetureEntities != null && relateLitetureEntities.size() > 0) {
					handlerRelateLite.obtainMessage(RELATELITE_SUCCESS, relateLitetureEntities).sendToTarget();

				} else {
					handlerRelateLite.obtainMessage(RELATELITE_NODATA).sendToTarget();
				}
			}
		});
	}

	// 处理文献主题数据的方法
	private void inflaterSubject(String subjectCode) {
		// 打开数据库
		operator.OpenDataBase();
		// 文献分类数据
		mLiteratureList = new ArrayList<LiteratureBean>();
		// Builds a new mLiteratureList with one database lookup per code separated by ";", in
		// input order, between opening and closing the database. For example "A;B" gives two
		// entries, "A;" splits to ["A"] and takes the single-entry branch, and ";" alone splits to
		// an empty array and adds nothing.
		if (subjectCode.contains(";")) {
			String[] subjects = subjectCode.split(";");
			if (subjects.length > 1) {
				for (int i = 0; i < subjects.length; i++) {

					mLiteratureList.add(operator.queryLiteratureBeanByCode(subjects[i]));
				}
			} else if (subjects.length == 1) {
				mLiteratureList.add(operator.queryLiteratureBeanByCode(subjects[0]));
			}

		} else {
			mLiteratureList.add(operator.queryLiteratureBeanByCode(subjectCode));
		}
		// 关闭数据库
		operator.CloseDataBase();
	}

	/**
	 * Subject beans followed by one final source-remark bean; handlerAbstract hands this list to
	 * PageLiteratureAdapter.
	 */
	List<LiteratureBean> mLiteratureList = null;

	/**
	 * Lets other screens redraw the subject list after its data changes; it does nothing before
	 * the first successful load.
	 */
	public void notifySubjcetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on the thread whose looper it was created with, so abstract results are applied there.
	 * Only the success branch fills views; the other two just switch the status layouts.
	 */
	private Handler handlerAbstract = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ABSTRACT_SUCCESS:
				abstractEntity = (LiteAbstractEntity) msg.obj;
				// Null fields become "" so that the text views and the concatenations below never
				// show "null".
				String title = abstractEntity.getTitle() == null ? "" : abstractEntity.getTitle();
				String abstracts = abstractEntity.getAbstracts() == null ? "" : abstractEntity.getAbstracts();
				String fullText = abstractEntity.getFulltext() == null ? "" : abstractEntity.getFulltext();
				String author = abstractEntity.getAuthor() == null ? "" : abstractEntity.getAuthor();
				tv_lite_abstracts_title.setText(TextViewUtils.BanjiaoToQuanjiao(title));
				tv__lite_abstracts_author.setText(TextViewUtils.BanjiaoToQuanjiao(author));

				String strtemp = "";
				String refcount = abstractEntity.getRefcount() == null ? "" : abstractEntity.getRefcount();
				String downnum = abstractEntity.getDownloadcount() == null ? "" : abstractEntity.getDownloadcount();
				// Footer shown in gray under the body text: refcount "12" and downloadcount "300"
				// give "(被引:12  |  下载:300)".
				strtemp = "(被引:" + refcount + "  |  下载:" + downnum + ")";
				// Used with equals and contains below with no null check, so the parsed entity
				// must supply a non-null source name.
				String sourcedatabase = abstractEntity.getSourcedatabase();
				String wenzhangLaiyuan = abstractEntity.getJournalname() == null ? "" : abstractEntity.getJournalname();
				wenzhangLaiyuan = "文章来源：" + wenzhangLaiyuan;

				// Newspaper records ("报纸") show their full text; every other source shows the
				// abstract.
				if (sourcedatabase.equals("报纸")) {
					loadData(fullText, strtemp);
				} else {
					loadData(abstracts, strtemp);
				}
				// A non-empty subject string replaces mLiteratureList with its database lookups
				// before the remark row is added.
				subject = abstractEntity.getSubject();
				if (subject != null && !"".equals(subject)) {
					inflaterSubject(subject);
				}

				// Remark row by source. Newspaper gives the source plus the publish date. A
				// journal with a non-empty period and year "2015", period "3" gives "文章来源：X
				// 2015年3期". An empty source, thesis, conference, doctoral or master's source gives
				// the year only. Any other source, including a journal with an empty period,
				// leaves the remark null.
				String remark = null;
				if (sourcedatabase.equals("报纸")) {
					remark = wenzhangLaiyuan + "     " + abstractEntity.getPublishdata();
				} else if (sourcedatabase.contains("期刊") && !abstractEntity.getPeriod().equals("")) {
					remark = wenzhangLaiyuan + "     " + abstractEntity.getYear() + "年" + abstractEntity.getPeriod() + "期";
				} else if (sourcedatabase.equals("") || sourcedatabase.equals("论文") || sourcedatabase.contains("会议") || sourcedatabase.equals("博士") || sourcedatabase.equals("硕士")) {
					remark = wenzhangLaiyuan + "     " + abstractEntity.getYear() + "年";
				}

				// 没有主题数据时列表尚未创建
				if (mLiteratureList == null) {
					mLiteratureList = new ArrayList<LiteratureBean>();
				}
				// The remark row always goes last, after any subject rows, with empty first and
				// second fields.
				mLiteratureList.add(new LiteratureBean("", "", remark));

				// getActivity is null if the fragment detached before the message arrived; the
				// list is then not attached, but the rest of the page is still filled.
				if (getActivity() != null) {
					mAdapter = new PageLiteratureAdapter(getActivity(), mLiteratureList);
					layout_lite_resource.setAdapter(mAdapter);
				}
				// 设置下载文件大小
				tv_pdfsize.setText(abstractEntity.getFilesize());

				data_load_complated = true;

				/**
				 * 调用成功回调函数
				 */
				if (callback != null) {
					// Reports success with this page's pager index.
					callback.CallBackEvent(true, currentPosition);
				} else {
					DebugLog.d("info", "callback is null");
				}

				// 数据加载完毕
				endLoad();

				break;
			case ABSTRACT_FAILURE:
				failureLoad();
				break;
			case ABSTRACT_NODATA:
				noDataLoad();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds the related-literature section from views. Each group inflates an outer layout with
	 * its title and up to five inner rows, and each row gets a download state, an HTML title and
	 * two click listeners.
	 */
	private Handler handlerRelateLite = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RELATELITE_SUCCESS:
				// Records an analytics event each time related literature loads successfully.
				StatService.onEvent(activity, "查看知网节", "查看知网节");
				@SuppressWarnings("unchecked")
				ArrayList<RelateLitetureEntity> litetureEntities = (ArrayList<RelateLitetureEntity>) msg.obj;
				for (int i = 0; i < litetureEntities.size(); i++) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
					// 传递一个位置做标记，用来判断相关文献是否下载OK
					LinearLayout mLayoutExternalLiterature = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_external_realtelite, null);
					/**
					 * 设置外部布局
					 */
					LinearLayout layout_external_context = (LinearLayout) mLayoutExternalLiterature.findViewById(R.id.layout_external_context);
					TextView tv_external_title = (TextView) mLayoutExternalLiterature.findViewById(R.id.tv_external_relatelite_title);
					tv_external_title.setText(litetureEntities.get(i).getTitle());
					List<RelateSubLiteture> iteminfos = litetureEntities.get(i).getSubLitetures();
					// The group index i and item index j go into these tags and are also given to
					// each download listener as exPosition and inPosition, so both identify the
					// same row.
					mLayoutExternalLiterature.setTag("exter" + i);
					layout_external_context.setTag("ext content" + i);
					// 只显示5个条目信息
					int size = iteminfos.size() > 5 ? 5 : iteminfos.size();
					for (int j = 0; j < size; j++) {
						LinearLayout.LayoutParams itemparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
						LinearLayout mLayoutInternalLiterature = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_internal_relatelite, null);
						/**
						 * 设置内部布局
						 */
						mLayoutInternalLiterature.setTag("RL" + j);
						TextView tv_title = (TextView) mLayoutInternalLiterature.findViewById(R.id.tv_internal_relatelite_title);
						ImageView iv_relatelite_download = (ImageView) mLayoutInternalLiterature.findViewById(R.id.iv_relatelite_download);
						TextView tv_relatelite_downloading_pdf = (TextView) mLayoutInternalLiterature.findViewById(R.id.tv_relatelite_downloading_pdf);

						String subject = iteminfos.get(j).getLiteSourceCode() == null ? "" : iteminfos.get(j).getLiteSourceCode();
						String[] subjects = null;
						if (subject.contains(";")) {
							subjects = subject.split(";");
						} else {
							if (!subject.equals("")) {
								subjects = new String[] { subject };
							}
						}

						// 判断下载状态
						if (CommonVariables.downLoadingList.contains(iteminfos.get(j).getCode())) {
							tv_relatelite_downloading_pdf.setVisibility(View.VISIBLE);
							iv_relatelite_download.setVisibility(View.GONE);
							iv_relatelite_download.setClickable(false);
						} else {
							iv_relatelite_download.setClickable(true);
							if (operator.IsLiteDownLoaded(iteminfos.get(j).getCode())) {
								String pdfPath = operator.getLiteDownLoadByCode(iteminfos.get(j).getCode()).getSavePath();
								if (pdfPath != null) {
									if (!(new File(pdfPath) == null) && new File(pdfPath).exists()) {
										iv_relatelite_download.setBackgroundResource(R.drawable.rela_lite_open_pdf);
									} else {
										operator.DeleteLiteDownLoadByCode(iteminfos.get(j).getCode());
										iv_relatelite_download.setBackgroundResource(R.drawable.btn_rela_lite_download);
									}
								}
							} else {
								iv_relatelite_download.setBackgroundResource(R.drawable.btn_rela_lite_download);
							}
						}

						String wenxiantitle = iteminfos.get(j).getTitle() == null ? "" : iteminfos.get(j).getTitle();
						String s = iteminfos.get(j).getName() == null ? "" : iteminfos.get(j).getName();
						String period = iteminfos.get(j).getPeriod();
						// The title, four non-breaking spaces, then the source name and period in
						// black font, rendered as markup by Html.fromHtml.
						String laiyuan = wenxiantitle + "&nbsp;&nbsp;&nbsp;&nbsp;" + "<font color = '#000000'>" + s + "&nbsp;&nbsp;&nbsp;&nbsp;" + period + "</font>";
						tv_title.setText(Html.fromHtml(laiyuan));
						// 标题点击事件
						tv_title.setOnClickListener(new MyClickListener(iteminfos.get(j)));
						// 图片点击事件
						iv_relatelite_download.setOnClickListener(new MyClickListener(iteminfos.get(j), iv_relatelite_download, tv_relatelite_downloading_pdf, i, j));
						// 子标题页底部添加内部布局
						layout_external_context.addView(mLayoutInternalLiterature, itemparams);
					}
					// Groups are appended to whatever layout_relatelite already holds, and the
					// request area is hidden once all groups are added.
					layout_relatelite.addView(mLayoutExternalLiterature, params);
				}
				layout_get_relate_area.setVisibility(View.GONE);
				layout_relatelite.setVisibility(View.VISIBLE);
				break;
			case RELATELITE_FAILURE:
				// Failure shows the fetch button again and hides the spinner so the user can
				// retry.
				layout_get_relate_area.setVisibility(View.VISIBLE);
				btn_getrelate_lite.setVisibility(View.VISIBLE);
				pb_loading_relate_lite.setVisibility(View.GONE);
				layout_relatelite.setVisibility(View.GONE);
				Toast.makeText(activity, "访问超时，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case RELATELITE_NODATA:
				// No data hides the whole request area, so no retry button remains.
				layout_get_relate_area.setVisibility(View.GONE);
				layout_relatelite.setVisibility(View.GONE);
				Toast.makeText(activity, "抱歉，没有相关文献数据", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Listener for one related row. The one-argument constructor is used for the title, leaving
	 * the icon, label and positions unset; only the download path reads them, through
	 * relaHandlerPay.
	 */
	class MyClickListener implements View.OnClickListener {
		private RelateSubLiteture subLiteture;
		private ImageView iv_download;
		private TextView tv_downloading;
		private int exPosition;
		private int inPosition;

		MyClickListener(RelateSubLiteture subLiteture) {
			this.subLiteture = subLiteture;
		}

		MyClickListener(RelateSubLiteture subLiteture, ImageView iv_download, TextView tv_downloading, int exPosition, int inPosition) {
			this.subLiteture = subLiteture;
			this.iv_download = iv_download;
			this.tv_downloading = tv_downloading;
			this.exPosition = exPosition;
			this.inPosition = inPosition;
		}

		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id, so one class serves both the title and the
			// download icon of a row.
			switch (v.getId()) {
			case R.id.tv_internal_relatelite_title:
				startRelaLiteAct(subLiteture);
				break;
			case R.id.iv_relatelite_download:
				downloadRelaLite(subLiteture);
				break;
			default:
				break;
			}
		}

		/**
		 * A downloaded item opens in the reader from its stored entity. Otherwise a download needs
		 * a network connection and a logged-in user, and an item already in downLoadingList only
		 * gets a toast. When offline nothing is shown.
		 */
		private void downloadRelaLite(RelateSubLiteture relateSubLiteture) {
			if (operator.IsLiteDownLoaded(relateSubLiteture.getCode())) {
				DownLoadConditionEntity dbLiteSearchBaseInfoEntity = operator.getLiteDownLoadByCode(relateSubLiteture.getCode());
				//直接调用
				OpenReaderUtils.openReader(activity, dbLiteSearchBaseInfoEntity);
			} else {
				if (DeviceUtils.isNetworkConnected(activity)) {
					if (AccountUtil.isUserLogin(activity)) {
						// 用户已登陆
						if (CommonVariables.downLoadingList.contains(relateSubLiteture.getCode())) {
							Toast.makeText(activity, "文章正在下载中", Toast.LENGTH_SHORT).show();
							
						} else {
							layout_frag_abs_transparent.setVisibility(View.VISIBLE);
							// Unlike the main record, this entity also gets the group and row
							// positions and setIsDwonFromFrag(1).
							DownLoadConditionEntity downLoadConditionEntity = new DownLoadConditionEntity(relateSubLiteture.getCode(), relateSubLiteture.getTitle(),
									relateSubLiteture.getType(), relateSubLiteture.getName(), relateSubLiteture.getPeriod(), "yes");
							// The page number is read from the static CurrentPage of
							// LiteratureAbstractsActivity.
							downLoadConditionEntity.setPosition(LiteratureAbstractsActivity.CurrentPage);// 设置当前页数
							downLoadConditionEntity.setExPosition(exPosition);
							downLoadConditionEntity.setInPosition(inPosition);
							downLoadConditionEntity.setIsDwonFromFrag(1);
							// The pay step gets the root view, the DownloadCompleteAction
							// broadcast name and this listener's own handler, which reports back
							// with messages 1 and 2.
							UserPayCenterUtil.getPayInfo(activity, downLoadConditionEntity, lite_frag_abs_root, CommonVariables.DownloadCompleteAction, false, relaHandlerPay);
						}
					} else {
						// 用户未登陆
						Intent intentLogin = new Intent(activity, LoginActivity.class);
						// Login is started as a new task; the download is not retried after login.
						intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentLogin);
					}

				}
			}

		}

		/**
		 * Created once per listener instance, so message 2 swaps this row's own icon for its
		 * downloading label, and message 1 hides the shared overlay.
		 */
		private Handler relaHandlerPay = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					layout_frag_abs_transparent.setVisibility(View.GONE);

					break;
				case 2:
					iv_download.setVisibility(View.GONE);
					tv_downloading.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			};
		};

	}

	/**
	 * 启动相关文献页面
	 */
	private void startRelaLiteAct(RelateSubLiteture subLiteture) {
		// Opens the related record's page, passing the RelateSubLiteture under "searchinfo", and
		// logs an analytics event.
		Intent intent = new Intent(activity, LiteratureRelaActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("searchinfo", subLiteture);
		intent.putExtras(bundle);
		startActivity(intent);
		StatService.onEvent(activity, "进入知网节页面", "进入知网节页面");
	}

	/**
	 * startLoad, endLoad, failureLoad and noDataLoad each set all three status layouts, so at most
	 * one of them is visible afterwards.
	 */
	private void startLoad() {
		layout_lite_abstracts_loading.setVisibility(View.VISIBLE);
		layout_lite_abstracts_loading_failure.setVisibility(View.GONE);
		layout_lite_abstracts_loading_nodata.setVisibility(View.GONE);
	}

	private void endLoad() {
		layout_lite_abstracts_loading.setVisibility(View.GONE);
		layout_lite_abstracts_loading_failure.setVisibility(View.GONE);
		layout_lite_abstracts_loading_nodata.setVisibility(View.GONE);
	}

	private void failureLoad() {
		layout_lite_abstracts_loading.setVisibility(View.GONE);
		layout_lite_abstracts_loading_failure.setVisibility(View.VISIBLE);
		layout_lite_abstracts_loading_nodata.setVisibility(View.GONE);
	}

	private void noDataLoad() {
		layout_lite_abstracts_loading.setVisibility(View.GONE);
		layout_lite_abstracts_loading_failure.setVisibility(View.GONE);
		layout_lite_abstracts_loading_nodata.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps the stored style to CSS sizes in points: small gives 22/15, middle (also the default
	 * when unset) gives 30/17, big gives 27/18.
	 */
	protected void getFontStyle() {
		String fontStyle = preferences.getString("FontStyle", "middle");
		if ("small".equals(fontStyle)) {
			lineHeight = 22;
			fontSize = 15;
		} else if ("middle".equals(fontStyle)) {
			lineHeight = 30;
			fontSize = 17;
		} else if ("big".equals(fontStyle)) {
			lineHeight = 27;
			fontSize = 18;
		}
	}

	// 下载处理期间显示的遮罩层，可见时拦截触摸
	private LinearLayout layout_frag_abs_transparent;

	/**
	 * Reads the font style first because the CSS string uses lineHeight and fontSize. The text is
	 * passed through DataFormatUtil.format, then the gray downloadInfo footer is appended before
	 * the body closes.
	 */
	private void loadData(String text, String downloadInfo) {
		getFontStyle();
		String sb = DataFormatUtil.format(text);
		// 主要内容
		String strToWeb = "<html><head><meta http-equiv=\"Content-Type\" content=\"application/xhtml+xml; charset=UTF-8\" /><title></title></head><body bgcolor=\"#efefec\""
				+ "+ style=\"Letter-spacing:1px;Line-height:" + lineHeight + "pt;font-size:" + fontSize + "pt;word-wrap:break-word;word-break:break-all;\">";

		// Loads the markup as UTF-8 HTML with an empty base URL, then shows the WebView.
		webview_lite_abstracts.loadDataWithBaseURL("", strToWeb + sb + "<font color=#999a9a size=4>" + downloadInfo + "</font>" + "</body></html>", "text/html", "utf-8", "");
		webview_lite_abstracts.setVisibility(View.VISIBLE);

	}

	/**
	 * Handles three taps: retrying the abstract, downloading or opening the main PDF, and fetching
	 * related literature.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_lite_abstracts_loading_failure:
			startLoad();
			// Retries with the argument record's code, the same request initData makes.
			getAbstractInfo(searchBaseInfoEntity.getCode());
			break;

		case R.id.iv_download_pdf:
			// Same flow as downloadRelaLite but built from the search record's fields with the
			// seven-argument constructor and without row positions; offline shows a network error
			// toast.
			if (operator.IsLiteDownLoaded(searchBaseInfoEntity.getCode())) {
				DownLoadConditionEntity dbLiteSearchBaseInfoEntity = operator.getLiteDownLoadByCode(searchBaseInfoEntity.getCode());
				//直接调用
				OpenReaderUtils.openReader(activity, dbLiteSearchBaseInfoEntity);
				
			} else {
				if (DeviceUtils.isNetworkConnected(activity)) {

					if (AccountUtil.isUserLogin(activity)) {
						// 用户已登陆
						if (CommonVariables.downLoadingList.contains(searchBaseInfoEntity.getCode())) {
							Toast.makeText(activity, "文章正在下载中", Toast.LENGTH_SHORT).show();
						} else {
							layout_frag_abs_transparent.setVisibility(View.VISIBLE);
							DownLoadConditionEntity downLoadConditionEntity = new DownLoadConditionEntity(searchBaseInfoEntity.getCode(), searchBaseInfoEntity.getName(),
									searchBaseInfoEntity.getDataBaseSource(), searchBaseInfoEntity.getPublishdata(), searchBaseInfoEntity.getPeriodical(), searchBaseInfoEntity.getYear(),
									searchBaseInfoEntity.getPeriod());
							downLoadConditionEntity.setPosition(LiteratureAbstractsActivity.CurrentPage);// 设置当前页数
							UserPayCenterUtil.getPayInfo(activity, downLoadConditionEntity, lite_frag_abs_root, CommonVariables.DownloadCompleteAction, false, handlerPay);
						}
					} else {
						// 用户未登陆
						Intent intentLogin = new Intent(activity, LoginActivity.class);
						intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intentLogin);

					}

				} else {
					Toast.makeText(activity, "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.btn_getrelate_lite:
			if (DeviceUtils.isNetworkConnected(activity)) {
				btn_getrelate_lite.setVisibility(View.GONE);
				pb_loading_relate_lite.setVisibility(View.VISIBLE);
				// Uses the filename of the loaded abstract, so this tap needs a prior successful
				// abstract load.
				getRelateLite(abstractEntity.getFilename());
			} else {
				Toast.makeText(activity, "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Pay results for the main PDF button: 1 hides the overlay, 2 replaces the download icon with
	 * the downloading label.
	 */
	private Handler handlerPay = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 隐藏遮罩层
				layout_frag_abs_transparent.setVisibility(View.GONE);
				break;
			case 2:
				iv_download_pdf.setVisibility(View.GONE);
				tv_downloading_pdf.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Returns the loaded abstract, or null before any success.
	 */
	public LiteAbstractEntity getCollections() {
		return abstractEntity;
	}

	/**
	 * Consumes every touch while the overlay is visible and lets touches through otherwise.
	 */
	private class onTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (layout_frag_abs_transparent.getVisibility() == View.VISIBLE) {
				return true;
			}
			return false;
		}

	}
}
