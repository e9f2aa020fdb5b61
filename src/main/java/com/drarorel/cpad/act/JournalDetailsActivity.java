/*
 * Shows one journal issue's cover, base information and paged table of contents, and runs an
 * in-place purchase flow for that issue or for its whole year. Each network callback posts a
 * message code to one Handler, which switches panels and starts the next step; for example,
 * base-info success loads catalog page 1, and scrolling to the end of the list requests further
 * pages. A purchase starts with a login-status check; message 10 then requests a price quote
 * (IsPurchase "false"), and after confirmation the same endpoint is called with IsPurchase "true"
 * to pay. Fields such as purchaseWayFilter, loadFailureFilter and reLoadFlag record the purchase
 * in progress and the step that failed, so the retry panels repeat the right request.
 */
package com.drarorel.cpad.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.CataLogAdapter;
import com.drarorel.cpad.bean.CataLog;
import com.drarorel.cpad.bean.CheckUserStatusInfo;
import com.drarorel.cpad.bean.JournalEntity;
import com.drarorel.cpad.bean.PurchaseInfo;
import com.drarorel.cpad.bean.PurchaseResponseInfo;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.recharge.act.ActRechargeCenter;
import com.drarorel.cpad.utils.AsyncImageLoader;
import com.drarorel.cpad.utils.CnkiUtil;
import com.drarorel.cpad.utils.NetUtil;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button and retry panel and as the catalog's item
 * listener; onClick dispatches on the view id.
 */
public class JournalDetailsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	/**
	 * End-of-list footer, created the first time the last page is reached; kept so onItemClick can
	 * ignore taps on it.
	 */
	private View doneView;
	/**
	 * Local database access, used only after a successful payment to mark the journal as bought.
	 */
	private DBOprator oprator;
	/**
	 * "Load more" footer, attached while a catalog page after the first is in flight and removed
	 * when it returns.
	 */
	private LinearLayout footerView;
	private LayoutInflater inflater;
	/**
	 * Client used only for purchase requests, which carry per-user headers; base info and catalog
	 * go through CnkiRestClient.
	 */
	private AsyncHttpClient mClient;
	private AsyncImageLoader asyncImageLoader;
	private CataLogAdapter cataLogAdapter;
	private CataLogOnScrollListener onScrollListener;
	private DisplayImageOptions options;

	/**
	 * Collects catalog entries from every loaded page, in order. The adapter always receives this
	 * whole list, and it is passed with the tapped position to the summary screen.
	 */
	private ArrayList<CataLog> cataLogs;
	/**
	 * Read from the launching Intent extra "JournalEntity"; it supplies pykm, name, year, period
	 * and cover URL, which stay null if the extra is absent.
	 */
	private JournalEntity journalEntity;

	/** 本刊整刊、单期标识 */
	private static final String PURCHASEWAY_SINGLE_PHASE = "单期";
	/**
	 * These strings are sent to the server as PurchaseWay and stored on the parsed response, so
	 * the handler can tell which kind of purchase completed.
	 */
	private static final String PURCHASEWAY_ANNUAL_PHASE = "整年";

	/** 是否已购买期刊标识 */
	private static final String ISPURCHASE_FALSE = "false";
	/**
	 * "false" marks a price-quote request and "true" an actual payment; the server's
	 * IsSinglePeriod field is compared with the same strings.
	 */
	private static final String ISPURCHASE_TRUE = "true";

	/** 主线程标识 */
	protected static final int SUCCESS_GET_BASEINFO = 0;
	/**
	 * Codes 0–3 and 6–9 are sent to the handler, while 4 and 5 are only stored in reLoadFlag. The
	 * handler also accepts 10 and 11, which no code in this class sends.
	 */
	protected static final int FAILURE_GET_BASEINFO = 1;
	protected static final int SUCCESS_GET_CATALOG = 2;
	protected static final int FAILURE_GET_CATALOG = 3;
	protected static final int FILTER_RELOAD_BASEINFO = 4;
	protected static final int FILTER_RELOAD_CATALOG = 5;
	protected static final int SUCCESS_GET_JOURNALTARIFF = 6;
	protected static final int FILTER_GET_JOURNALTARIFF = 7;
	protected static final int SUCCESS_PAYMENT_JOURNAL = 8;
	protected static final int FILTER_PAYMENT_JOURNAL = 9;
	/** 是否读取用户登录状态失败标识 */
	private static final int FILTER_FAILURE_LOAD_USER_LOGINING_STATUS = 100;
	/**
	 *  读取单期期刊资费信息标识、读取整年期刊资费信息标识
	 *  是否过者当前登录用户余额为单期\整年期刊付费失败标识
	 */
	private static final int FILTER_FAILURE_LOAD_JOURNAL_TARIFF_SINGLE = 200;
	/**
	 * 200–500 are only stored in loadFailureFilter. The tariff retry panel has branches for 100,
	 * 200 and 300; a failed payment (400, 500) is repeated through the payment panel's "next"
	 * button.
	 */
	private static final int FILTER_FAILURE_LOAD_JOURNAL_TARIFF_ANNUAL = 300;
	private static final int FILTER_FAILURE_PAYMENT_JOURNAL_TARIFF_SINGLE = 400;
	private static final int FILTER_FAILURE_PAYMENT_JOURNAL_TARIFF_ANNUAL = 500;
	/** 充值标识\付费标识 */
	private static final int FILTER_BUTTON_ACTION_PAYMENT = 1000;
	/**
	 * Chooses what the confirm button does after a quote: pay when the balance covers the price,
	 * or open the recharge centre when it does not.
	 */
	private static final int FILTER_BUTTON_ACTION_RECHARGE = 2000;

	/** 控件标识 */
	private int reLoadFlag;
	/**
	 * Records which request the tariff failure panel repeats when tapped; set on failure in
	 * getJournalTariff, checkJournalTariff and handler case 11.
	 */
	private int loadFailureFilter;
	/**
	 * Set only when a quote arrives; until then it is 0 and the confirm button matches neither
	 * action.
	 */
	private int buttonActionFilter;
	private String pykm;
	private String cnName;
	private String coverUrl;
	private String year;
	private String period;
	/**
	 * Holds "单期" or "整年" for the purchase in progress. It is set when a quote arrives or when the
	 * login check fails, and is reused by the confirm, retry and "next" buttons.
	 */
	private String purchaseWayFilter;
	/**
	 * True while no catalog request is outstanding. loadCataLog clears it and both outcomes set it
	 * again, so scrolling cannot start a second page load while one is running.
	 */
	private boolean isFinsh = true;
	/**
	 * Stays false until a catalog page parses, so the end footer is not added while totalPage
	 * still holds its default 0, where nextPage 2 > 0 would otherwise qualify.
	 */
	private boolean isTotalPageAssignment = false;

	/** 目录分页属性 */
	private int currentPage = 1;
	/**
	 * Taken from the server's TotalPage on each successful page.
	 */
	private int totalPage;
	/**
	 * Sent as pagesize with every catalog request.
	 */
	private final int pageSize = 20;

	private TextView tv_journal_details_title;
	private TextView tv_journal_details_year_period;
	private TextView tv_journal_details_organizer;
	private TextView tv_journal_details_publisher;
	private TextView tv_journal_details_cycle;
	private TextView tv_journal_details_issn;
	private TextView tv_load_data_failure_notice;

	private TextView tv_journal_tariff_title;
	private TextView tv_amount_payable;
	private TextView tv_available_balance;
	private TextView tv_additional_information;
	private TextView tv_journal_tariff_lack_of_balance;

	private TextView tv_journal_payment_title;
	private TextView tv_journal_payment_status;
	private TextView tv_journal_payment_balance;
	private TextView tv_journal_payment_unit;

	private Button btn_journal_tariff_dialog_del_cancel;
	private Button btn_journal_tariff_dialog_del_yes;

	private Button btn_journal_payment_back;
	private Button btn_journal_payment_next;
	private Button btn_journal_payment_confirm;

	private Button btn_journal_details_buy_this;
	private Button btn_journal_details_buy_all;
	private ImageView iv_journal_details_cover;

	private LinearLayout ll_journal_details_container;
	private LinearLayout ll_journal_details_failure;
	private LinearLayout ll_journal_details_loading;

	private LinearLayout ll_journal_tariff_info;
	private LinearLayout ll_journal_tariff_failure;
	private LinearLayout ll_journal_tariff_loading;
	private LinearLayout ll_journal_tariff_information;

	private LinearLayout ll_journal_payment_loading;
	private LinearLayout ll_journal_payment_container;
	private LinearLayout ll_journal_payment_confirm_container;
	private LinearLayout ll_journal_payment_confirm_switch;

	private ListView lv_journal_details_catalog;
	private LinearLayout ll_journal_payment_information;

	/**
	 * Created as a field while the activity is constructed, so it binds to the main thread's
	 * looper and every view change below runs on the UI thread.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_GET_BASEINFO:

				//加载刊物目录
				loadCataLog(currentPage);

				break;
			case FAILURE_GET_BASEINFO:

				//系统错误时，进入失败状态，会调用该重新加载该接口
				reLoadFlag = FILTER_RELOAD_BASEINFO;
				ll_journal_details_loading.setVisibility(View.GONE);
				ll_journal_details_failure.setVisibility(View.VISIBLE);

				break;
			case SUCCESS_GET_CATALOG:

				// For page 1 the list is still hidden behind the loading panel, so the adapter is
				// attached and the list shown; later pages only refresh the existing adapter.
				if(currentPage == 1){

					cataLogAdapter.setData(cataLogs);
					//添加底部控件，更新Adapter，设置显示样式
					lv_journal_details_catalog.addFooterView(footerView);
					// Adding a footer before setAdapter and removing it right afterwards makes
					// ListView wrap the adapter, so the scroll listener can still add footers
					// later on older platform versions.
					lv_journal_details_catalog.setAdapter(cataLogAdapter);
					lv_journal_details_catalog.removeFooterView(footerView);

					ll_journal_details_loading.setVisibility(View.GONE);
					lv_journal_details_catalog.setVisibility(View.VISIBLE);
				}else{

					// Takes off the "load more" footer that onScroll attached before this page was
					// requested.
					int FooterViewCount = lv_journal_details_catalog.getFooterViewsCount();
					if(FooterViewCount >0){
						lv_journal_details_catalog.removeFooterView(footerView);
					}
					cataLogAdapter.setData(cataLogs);
					cataLogAdapter.notifyDataSetChanged();
				}

				// Paging is re-enabled only after the new page has been handed to the list.
				isFinsh = true;

				break;
			case FAILURE_GET_CATALOG:

				isFinsh = true;
				// currentPage changes only on success, so after a failed later page the next
				// scroll to the end asks for that same page again.
				lv_journal_details_catalog.removeFooterView(footerView);
				// Only a failure of page 1 replaces the screen with the retry panel.
				if(currentPage == 1){
					//系统错误时，进入失败状态，会调用该重新加载该接口
					reLoadFlag = FILTER_RELOAD_CATALOG;
					ll_journal_details_loading.setVisibility(View.GONE);
					ll_journal_details_failure.setVisibility(View.VISIBLE);
				}

				break;
			case SUCCESS_GET_JOURNALTARIFF:
				// The payload is the quote built in checkJournalTariff; here its IsPurchase is
				// always "false", because only quote requests send this message.
				PurchaseResponseInfo responseInfo = (PurchaseResponseInfo) msg.obj;
				String Price = responseInfo.getPrice();
				String YearPrice = responseInfo.getYearPrice();
				String AccountMMoney = responseInfo.getAccountMMoney();
				
				// Which branch runs depends on the server's IsSinglePeriod, not on which buy
				// button was tapped. If IsSinglePeriod is neither "true" nor "false", viewFlag
				// stays 0.0 and the pay option is offered.
				Double viewFlag = 0.0;
				ll_journal_tariff_loading.setVisibility(View.GONE);
				ll_journal_tariff_failure.setVisibility(View.GONE);
				//本期、单刊期刊服务接口回调--显示
				if(ISPURCHASE_FALSE.equals(responseInfo.getIsPurchase()) && ISPURCHASE_TRUE.equals(responseInfo.getIsSinglePeriod())){
					//判断当前账户余额
					viewFlag = Double.valueOf(AccountMMoney) - Double.valueOf(Price);
					//当单期购买，获取用户单期购买余额，通过继续支付按钮，获取支付资费
					purchaseWayFilter = PURCHASEWAY_SINGLE_PHASE;

					// Single-issue branch: balance 12.5 and Price 3 give viewFlag 9.5, so the pay
					// option is shown.
					tv_amount_payable.setText(Price);
					tv_additional_information.setVisibility(View.INVISIBLE);
				}
				if(ISPURCHASE_FALSE.equals(responseInfo.getIsPurchase()) && ISPURCHASE_FALSE.equals(responseInfo.getIsSinglePeriod())){

					//判断当前账户余额
					viewFlag = Double.valueOf(AccountMMoney) - Double.valueOf(YearPrice);
					purchaseWayFilter = PURCHASEWAY_ANNUAL_PHASE;

					tv_amount_payable.setText(YearPrice);
					tv_additional_information.setVisibility(View.VISIBLE);
					// For example, PeriodNumber 12, Price 5 and EconomizeMoney 6 give
					// "（共12期，5元/期，节省6元）".
					tv_additional_information.setText("（共" + responseInfo.getPeriodNumber() + "期，" + responseInfo.getPrice() + "元/期，节省" + responseInfo.getEconomizeMoney() + "元）");
				}

				tv_available_balance.setText("可用余额：" + AccountMMoney + "元");

				//根据余额爱是否满足进行显示控制
				tv_journal_tariff_lack_of_balance.setText(viewFlag >= 0 ? "确定支付？" : "余额不足，去充值？");
				// A zero remainder counts as enough: balance 5 with price 5 gives 0, which still
				// offers payment.
				btn_journal_tariff_dialog_del_yes.setText(viewFlag >= 0 ? "确 定" : "充 值");
				// onClick reads this value when the confirm button is tapped.
				buttonActionFilter = viewFlag >= 0 ? FILTER_BUTTON_ACTION_PAYMENT : FILTER_BUTTON_ACTION_RECHARGE;

				ll_journal_tariff_info.setVisibility(View.VISIBLE);

				break;
			case FILTER_GET_JOURNALTARIFF:
				// 本期或全年资费接口回调失败情况
				tv_load_data_failure_notice.setText("资费信息获取失败，点击重新加载");
				ll_journal_tariff_failure.setVisibility(View.VISIBLE);
				ll_journal_tariff_loading.setVisibility(View.GONE);
				ll_journal_tariff_info.setVisibility(View.GONE);
				
				break;
			case SUCCESS_PAYMENT_JOURNAL:
				PurchaseResponseInfo purchaseResponseInfo = (PurchaseResponseInfo) msg.obj;
				String PurchaseWay = purchaseResponseInfo.getPurchaseWay();
				String IsPurchase = purchaseResponseInfo.getIsPurchase();

				//本刊付费更新本地数据库支付状态
				if(PURCHASEWAY_SINGLE_PHASE.equals(PurchaseWay) && ISPURCHASE_TRUE.equals(IsPurchase)){
					// The purchase way comes from the request rather than the server; IsPurchase
					// is "true" here because only payment requests send this message.
					oprator.updatePaymentStatus2SingleJournal(journalEntity, ISPURCHASE_TRUE);
				}
				if(PURCHASEWAY_ANNUAL_PHASE.equals(PurchaseWay) && ISPURCHASE_TRUE.equals(IsPurchase)){
					oprator.updatePaymentStatus2AnnualJournal(journalEntity, ISPURCHASE_TRUE);
				}

				//显示支付成功画面
				tv_journal_payment_status.setText("购买成功！");
				// Shows the account balance that the payment response reports.
				tv_journal_payment_balance.setText(purchaseResponseInfo.getAccountMMoney());
				ll_journal_payment_loading.setVisibility(View.GONE);
				ll_journal_payment_confirm_switch.setVisibility(View.GONE);
				tv_journal_payment_unit.setVisibility(View.VISIBLE);
				ll_journal_payment_confirm_container.setVisibility(View.VISIBLE);
				ll_journal_payment_container.setVisibility(View.VISIBLE);
				
				break;
			case FILTER_PAYMENT_JOURNAL:
				// Network failures and server error codes arrive as the same message; only current
				// connectivity decides which text appears.
				if(CnkiUtil.isNetAvailable(getApplicationContext())){
					tv_journal_payment_status.setText("支付失败！");
				}else{
					tv_journal_payment_status.setText("网络连接不可用！");
				}
				tv_journal_payment_balance.setText("查询失败");
				ll_journal_payment_confirm_container.setVisibility(View.GONE);
				ll_journal_payment_confirm_switch.setVisibility(View.VISIBLE);
				tv_journal_payment_unit.setVisibility(View.INVISIBLE);
				ll_journal_payment_loading.setVisibility(View.GONE);
				ll_journal_payment_container.setVisibility(View.VISIBLE);
				
				break;
			// msg.obj holds a purchase way, and this case starts the price quote for it. This
			// handler is passed to NetUtil.checkUserStatus together with that way string.
			case 10:

				//用户点击支付中，获取支付资费时，用户登录状态过期，重新获取帐户登录，在此获取支付资费Tag、支付状态Tag
				String successGuider = (String) msg.obj;
				if(PURCHASEWAY_SINGLE_PHASE.equals(successGuider)){
					getJournalTariff(PURCHASEWAY_SINGLE_PHASE,ISPURCHASE_FALSE);
				}
				if(PURCHASEWAY_ANNUAL_PHASE.equals(successGuider)){
					getJournalTariff(PURCHASEWAY_ANNUAL_PHASE,ISPURCHASE_FALSE);
				}

				break;
			// A failed login check keeps the purchase way, so tapping the retry panel can run the
			// check again with the same way.
			case 11:
				String filterGuider = (String) msg.obj;
				if(PURCHASEWAY_SINGLE_PHASE.equals(filterGuider)){
					purchaseWayFilter = PURCHASEWAY_SINGLE_PHASE;
				}
				if(PURCHASEWAY_ANNUAL_PHASE.equals(filterGuider)){
					purchaseWayFilter = PURCHASEWAY_ANNUAL_PHASE;
				}
				loadFailureFilter = FILTER_FAILURE_LOAD_USER_LOGINING_STATUS;

				//系统获取用户登录错误失败状态显示
				tv_load_data_failure_notice.setText("登录状态获取失败，点击获取或重新登录");
				ll_journal_tariff_failure.setVisibility(View.VISIBLE);
				ll_journal_tariff_loading.setVisibility(View.GONE);
				ll_journal_tariff_info.setVisibility(View.GONE);

				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_normal_journal_details);
		init();
	}

	/**
	 * The order matters: initView needs the inflater and scroll listener made in prepData,
	 * fillView needs cnName, year and period, and initData needs pykm, coverUrl and the bound
	 * views.
	 */
	private void init() {
		prepData();
		initView();
		fillView();
		initData();
	}

	private void prepData() {
		oprator = new DBOprator(this);
		mClient = new AsyncHttpClient();
		cataLogs = new ArrayList<CataLog>();
		inflater = LayoutInflater.from(this);
		cataLogAdapter = new CataLogAdapter(this);
		asyncImageLoader = new AsyncImageLoader(this);
		onScrollListener = new CataLogOnScrollListener();

		// If the extra is missing, pykm, cnName, year, period and coverUrl stay null and every
		// request sends null values.
		journalEntity = (JournalEntity) getIntent().getSerializableExtra("JournalEntity");
		if(journalEntity != null){
			pykm = journalEntity.getPykm();
			cnName = journalEntity.getCnname();
			year = journalEntity.getYear();
			period = journalEntity.getPeriod();
			coverUrl = journalEntity.getCoverurl();
		}

		// The shelf cover drawable appears while loading, for an empty URL and on failure; images
		// are cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bacground_book_shelf_book_cover)
		.showImageForEmptyUri(R.drawable.bacground_book_shelf_book_cover)
		.showImageOnFail(R.drawable.bacground_book_shelf_book_cover)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	private void initView() {

		//初始化列表底部View
		footerView = (LinearLayout) inflater.inflate(R.layout.layout_load_more_list_footer, null);

		// The footer above is inflated without a parent so it can be added to and removed from the
		// list at will.
		ll_journal_details_container = (LinearLayout) findViewById(R.id.ll_journal_details_container);
		ll_journal_tariff_information = (LinearLayout) findViewById(R.id.ll_journal_tariff_information);

		tv_journal_details_title = (TextView) findViewById(R.id.tv_journal_details_title);
		tv_journal_details_year_period = (TextView) findViewById(R.id.tv_journal_details_year_period);
		iv_journal_details_cover = (ImageView) findViewById(R.id.iv_journal_details_cover);

		tv_journal_details_organizer = (TextView) findViewById(R.id.tv_journal_details_organizer);
		tv_journal_details_publisher = (TextView) findViewById(R.id.tv_journal_details_publisher);
		tv_journal_details_cycle = (TextView) findViewById(R.id.tv_journal_details_cycle);
		tv_journal_details_issn = (TextView) findViewById(R.id.tv_journal_details_issn);

		ll_journal_details_loading = (LinearLayout) findViewById(R.id.ll_journal_details_loading);

		ll_journal_tariff_info = (LinearLayout) findViewById(R.id.ll_journal_tariff_info);
		ll_journal_tariff_loading = (LinearLayout) findViewById(R.id.ll_journal_tariff_loading);
		ll_journal_tariff_failure = (LinearLayout) findViewById(R.id.ll_journal_tariff_failure);

		tv_load_data_failure_notice = (TextView) findViewById(R.id.tv_load_data_failure_notice);
		tv_journal_tariff_title = (TextView) findViewById(R.id.tv_journal_tariff_title);

		tv_amount_payable = (TextView) findViewById(R.id.tv_amount_payable);
		tv_available_balance = (TextView) findViewById(R.id.tv_available_balance);
		tv_journal_tariff_lack_of_balance = (TextView) findViewById(R.id.tv_journal_tariff_lack_of_balance);
		tv_additional_information = (TextView) findViewById(R.id.tv_additional_information);

		btn_journal_tariff_dialog_del_cancel = (Button) findViewById(R.id.btn_journal_tariff_dialog_del_cancel);
		btn_journal_tariff_dialog_del_yes = (Button) findViewById(R.id.btn_journal_tariff_dialog_del_yes);

		btn_journal_tariff_dialog_del_cancel.setOnClickListener(this);
		btn_journal_tariff_dialog_del_yes.setOnClickListener(this);
		ll_journal_tariff_failure.setOnClickListener(this);

		ll_journal_payment_information = (LinearLayout) findViewById(R.id.ll_journal_payment_information);

		ll_journal_payment_loading = (LinearLayout) findViewById(R.id.ll_journal_payment_loading);
		ll_journal_payment_container = (LinearLayout) findViewById(R.id.ll_journal_payment_container);
		ll_journal_payment_confirm_switch = (LinearLayout) findViewById(R.id.ll_journal_payment_confirm_switch);
		ll_journal_payment_confirm_container = (LinearLayout) findViewById(R.id.ll_journal_payment_confirm_container);

		tv_journal_payment_title = (TextView) findViewById(R.id.tv_journal_payment_title);
		tv_journal_payment_status = (TextView) findViewById(R.id.tv_journal_payment_status);
		tv_journal_payment_balance = (TextView) findViewById(R.id.tv_journal_payment_balance);
		tv_journal_payment_unit = (TextView) findViewById(R.id.tv_journal_payment_unit);

		btn_journal_payment_back = (Button) findViewById(R.id.btn_journal_payment_back);
		btn_journal_payment_next = (Button) findViewById(R.id.btn_journal_payment_next);
		btn_journal_payment_confirm = (Button) findViewById(R.id.btn_journal_payment_confirm);

		btn_journal_payment_back.setOnClickListener(this);
		btn_journal_payment_next.setOnClickListener(this);
		btn_journal_payment_confirm.setOnClickListener(this);

		lv_journal_details_catalog = (ListView) findViewById(R.id.lv_journal_details_catalog);

		btn_journal_details_buy_this = (Button) findViewById(R.id.btn_journal_details_buy_this);
		btn_journal_details_buy_all = (Button) findViewById(R.id.btn_journal_details_buy_all);
		ll_journal_details_failure = (LinearLayout) findViewById(R.id.ll_journal_details_failure);

		lv_journal_details_catalog.setOnScrollListener(onScrollListener);
		lv_journal_details_catalog.setOnItemClickListener(this);
		btn_journal_details_buy_this.setOnClickListener(this);
		btn_journal_details_buy_all.setOnClickListener(this);
		ll_journal_details_failure.setOnClickListener(this);
	}

	private void fillView() {

		tv_journal_details_title.setText(cnName);
		tv_journal_details_year_period.setText("（" + year + "年" + period + "期" + "）");

	}

	private void initData() {

		// The cover and base info load independently; the catalog starts only after base info
		// succeeds.
		loadCover();
		loadBaseInfo();
	}

	private void loadCover() {
		ImageLoader.getInstance().displayImage(coverUrl, iv_journal_details_cover, options);
	}

	/**
	 * @Description 加载服务端该刊基本信息
	 */
	private void loadBaseInfo() {
		RequestParams params = new RequestParams();
		params.put("code", pykm);
		// This endpoint receives pykm as code and a fixed string as year.
		params.put("year", "academicPeriodical");

		// Both failure overloads lead to the same message, so transport errors and error bodies
		// both show the details retry panel.
		CnkiRestClient.post(CommonWebService.GetBaseInfo, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				checkBaseInfoResult(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				handler.obtainMessage(FAILURE_GET_BASEINFO).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				handler.obtainMessage(FAILURE_GET_BASEINFO).sendToTarget();
			}
		});
	}

	/**
	 * @Description Json解析刊物服务接口返回结果
	 */
	protected void checkBaseInfoResult(JSONObject jsonObject) {
		// Only ErrorCode "E00001" counts as success here. A missing key makes getString throw, and
		// that exception is handled like a failure.
		try {
			String ErrorCode = jsonObject.getString("ErrorCode");
			if("E00001".equals(ErrorCode)){

				String organizer = jsonObject.getString("Sponsors");
				String publisher = jsonObject.getString("CBD_403");
				String cycle = jsonObject.getString("PeriodName");
				String issn = jsonObject.getString("Issn");

				tv_journal_details_organizer.setText("主办：" + organizer);
				tv_journal_details_publisher.setText("出版：" + publisher);
				tv_journal_details_cycle.setText("周期：" + cycle);
				tv_journal_details_issn.setText("ISSN：" + issn);

				// The labels are filled first; the success message then starts catalog page 1.
				handler.obtainMessage(SUCCESS_GET_BASEINFO).sendToTarget();
			}else{
				handler.obtainMessage(FAILURE_GET_BASEINFO).sendToTarget();
			}
		} catch (JSONException e) {
			handler.obtainMessage(FAILURE_GET_BASEINFO).sendToTarget();
			e.printStackTrace();
		}
	}

	/**
	 * @Description 加载服务端刊物目录
	 */
	private void loadCataLog(int page) {

		// The request is marked as busy before it is sent, so the scroll listener waits.
		isFinsh = false;

		RequestParams params = new RequestParams();
		params.put("code", pykm);
		params.put("year",year );
		params.put("period", period);
		// Pages count from 1; init sends page 1 and each scroll to the end asks for currentPage +
		// 1.
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));
		params.put("database", "CJFD");

		CnkiRestClient.post(CommonWebService.GetCataLog, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				checkCataLogResult(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				handler.obtainMessage(FAILURE_GET_CATALOG).sendToTarget();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				handler.obtainMessage(FAILURE_GET_CATALOG).sendToTarget();
			}
		});
	}

	/**
	 * @Description Json解析刊物目录服务接口返回结果
	 */
	protected void checkCataLogResult(JSONObject jsonObject) {
		// This endpoint reports success as "E0001". Parsed items are appended to cataLogs, never
		// replacing earlier pages.
		try {
			String ErrorCode = jsonObject.getString("ErrorCode");
			if("E0001".equals(ErrorCode)){

				String LevelName = jsonObject.getString("LevelName");
				String TotalPage = jsonObject.getString("TotalPage");

				// The page number the server reports in LevelName becomes currentPage, so paging
				// follows the server's answer rather than the requested page.
				currentPage = Integer.valueOf(LevelName);
				totalPage = Integer.valueOf(TotalPage);

				// From here the scroll listener may add the end footer.
				isTotalPageAssignment = true;

				JSONArray jsonArray = jsonObject.getJSONArray("CateList");
				for(int i=0;i<jsonArray.length();i++){
					CataLog cataLog = new CataLog();
					JSONObject item = jsonArray.getJSONObject(i);

					// Each optional field is checked with isNull first, so a JSON null becomes a
					// Java null rather than the text "null" that getString returns for it.
					cataLog.setFilename(item.isNull("Filename")?null:item.getString("Filename"));
					cataLog.setTitle(item.isNull("Title")?null:item.getString("Title"));
					cataLog.setPage(item.isNull("Page")?null:item.getString("Page"));
					cataLog.setAuthor(item.isNull("Author")?null:item.getString("Author"));
					cataLog.setAbstract(item.isNull("Abstract")?null:item.getString("Abstract"));
					cataLog.setOrganization(item.isNull("Organization")?null:item.getString("Organization"));
					cataLog.setJournalsName(item.isNull("JournalsName")?null:item.getString("JournalsName"));
					cataLog.setJournalsCode(item.isNull("JournalsCode")?null:item.getString("JournalsCode"));
					cataLog.setYear(item.isNull("Year")?null:item.getString("Year"));
					cataLog.setPeriod(item.isNull("Period")?null:item.getString("Period"));
					cataLog.setAlbum(item.isNull("Album")?null:item.getString("Album"));
					cataLog.setSubject(item.isNull("Subject")?null:item.getString("Subject"));
					cataLog.setSubCode(item.isNull("SubCode")?null:item.getString("SubCode"));
					cataLog.setUnit(item.isNull("Unit")?null:item.getString("Unit"));
					cataLog.setUnitCode(item.isNull("UnitCode")?null:item.getString("UnitCode"));
					cataLog.setSource(item.isNull("Source")?null:item.getString("Source"));
					cataLog.setDatabaseSource(item.isNull("DatabaseSource")?null:item.getString("DatabaseSource"));
					cataLog.setPublishDate(item.isNull("PublishDate")?null:item.getString("PublishDate"));

					cataLogs.add(cataLog);
				}

				// The message is sent only after every item has been added, so the handler shows
				// the complete list.
				handler.obtainMessage(SUCCESS_GET_CATALOG).sendToTarget();
			}else{
				handler.obtainMessage(FAILURE_GET_CATALOG).sendToTarget();
			}
		} catch (JSONException e) {
			handler.obtainMessage(FAILURE_GET_CATALOG).sendToTarget();
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_journal_details_buy_this:
			//单机购买本刊
			StatService.onEvent(this, "购买单本期刊", "购买单本期刊", 1);
			// The details panel is hidden and the tariff panel shown before the login check
			// returns.
			ll_journal_details_container.setVisibility(View.GONE);
			ll_journal_tariff_information.setVisibility(View.VISIBLE);
			tv_journal_tariff_title.setText(cnName + " " + year + "年第" + period + "期");

			// Both buy buttons start with a login-status check for their purchase way; the quote
			// follows through handler message 10.
			CheckUserStatusInfo userStatusInfoThis = NetUtil.packUserStatusInfo(this);
			NetUtil.checkUserStatus(this, userStatusInfoThis, handler,PURCHASEWAY_SINGLE_PHASE);
			break;
		case R.id.btn_journal_details_buy_all:
			//单机购买全年期刊
			StatService.onEvent(this, "购买全年期刊", "购买单本期刊", 1);
			ll_journal_details_container.setVisibility(View.GONE);
			ll_journal_tariff_information.setVisibility(View.VISIBLE);
			tv_journal_tariff_title.setText(cnName + " " + year + "全年");

			CheckUserStatusInfo userStatusInfoAll = NetUtil.packUserStatusInfo(this);
			NetUtil.checkUserStatus(this, userStatusInfoAll, handler,PURCHASEWAY_ANNUAL_PHASE);
			break;
		case R.id.ll_journal_details_failure:
			//整刊加载目录失败、重新加载
			reLoadData();
			break;
		// Cancelling from the tariff panel closes the whole screen.
		case R.id.btn_journal_tariff_dialog_del_cancel:
			finish();
			break;
		case R.id.btn_journal_tariff_dialog_del_yes:

			//从阅览室进入充值
			if(FILTER_BUTTON_ACTION_RECHARGE == buttonActionFilter){

				// The recharge path opens the recharge centre with the source flag and closes this
				// screen.
				StatService.onEvent(this, "从阅览室进入充值中心", "从阅览室进入充值中心", 1);

				Intent intentRecharge = new Intent(getApplicationContext(), ActRechargeCenter.class);
				intentRecharge.putExtra("RechargeSourceFlag", CommonVariables.RECHARGE_SOURCE_FLAG_ARTICLE);
				startActivity(intentRecharge);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.hold_still);
				finish();
			}

			//确定付费
			if(FILTER_BUTTON_ACTION_PAYMENT == buttonActionFilter){
				// The payment path swaps to the payment panel, titles it by purchase way and sends
				// the same request as the quote with IsPurchase "true".
				ll_journal_tariff_information.setVisibility(View.GONE);
				if(PURCHASEWAY_SINGLE_PHASE.equals(purchaseWayFilter)){
					tv_journal_payment_title.setText(cnName + " " + year + "年第" + period + "期");
				}
				if(PURCHASEWAY_ANNUAL_PHASE.equals(purchaseWayFilter)){
					tv_journal_payment_title.setText(cnName + " " + year + "全年");
				}
				ll_journal_payment_information.setVisibility(View.VISIBLE);
				getJournalTariff(purchaseWayFilter,ISPURCHASE_TRUE);
			}
			break;
		case R.id.ll_journal_tariff_failure:

			// Tapping the retry panel shows loading, then repeats the step stored in
			// loadFailureFilter; only 100, 200 and 300 have a branch.
			ll_journal_tariff_loading.setVisibility(View.VISIBLE);
			ll_journal_tariff_failure.setVisibility(View.GONE);
			ll_journal_tariff_info.setVisibility(View.INVISIBLE);

			//重新获取用户登录状态
			if(loadFailureFilter == FILTER_FAILURE_LOAD_USER_LOGINING_STATUS){
				Log.e("journal_debug", "重新获取用户登录状态");
				CheckUserStatusInfo userStatusInfo = NetUtil.packUserStatusInfo(this);
				NetUtil.checkUserStatus(this, userStatusInfo, handler, purchaseWayFilter);
			}

			//重新获取本期资费
			if(loadFailureFilter == FILTER_FAILURE_LOAD_JOURNAL_TARIFF_SINGLE){
				Log.e("journal_debug", "重新获取单本资费信息");
				getJournalTariff(PURCHASEWAY_SINGLE_PHASE,ISPURCHASE_FALSE);
			}

			//重新获取全年
			if(loadFailureFilter == FILTER_FAILURE_LOAD_JOURNAL_TARIFF_ANNUAL){
				Log.e("journal_debug", "重新获取全年资费信息");
				getJournalTariff(PURCHASEWAY_ANNUAL_PHASE,ISPURCHASE_FALSE);
			}
			break;
		// Back and confirm both close the screen; the payment outcome is already saved locally on
		// success.
		case R.id.btn_journal_payment_back:
			finish();
			break;
		case R.id.btn_journal_payment_next:
			// The "next" button appears after a failed payment; it hides the result and sends the
			// payment again for the remembered purchase way.
			ll_journal_payment_loading.setVisibility(View.VISIBLE);
			ll_journal_payment_confirm_switch.setVisibility(View.GONE);
			ll_journal_payment_confirm_container.setVisibility(View.GONE);
			ll_journal_payment_container.setVisibility(View.GONE);
			getJournalTariff(purchaseWayFilter,ISPURCHASE_TRUE);
			break;
		case R.id.btn_journal_payment_confirm:
			finish();
			break;
		}
	}

	/**
	 * Sends both quotes and payments to the purchase endpoint; the two arguments are copied into
	 * finals so the callbacks can route the outcome to one of the four cases.
	 */
	private void getJournalTariff(String PurchaseWay, String IsPurchase) {
		final String purchaseWay = PurchaseWay;
		final String isPurchase = IsPurchase;

		RequestParams params = new RequestParams();
		PurchaseInfo purchaseInfo = new PurchaseInfo();
		purchaseInfo.setPYKM(pykm);
		purchaseInfo.setYear(year);
		// A full-year purchase sends an empty period so it covers the year instead of the current
		// issue.
		purchaseInfo.setPeriod(PURCHASEWAY_ANNUAL_PHASE.equals(PurchaseWay) ? "" : period);
		purchaseInfo.setCNName(cnName);
		purchaseInfo.setPurchaseWay(PurchaseWay);
		purchaseInfo.setIsPurchase(IsPurchase);
		// The whole request travels as one form field, "PurchaseInfo", holding a JSON string.
		params.put("PurchaseInfo", purchaseInfo.getJsonStr());

		//设置时间30秒
		mClient.setTimeout(30*1000);

		//构造请求Header
		mClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
		mClient.addHeader("Accept", "application/json");

		// App identity headers come first, then the login values read from AccountUtil on every
		// call, so a login refreshed by the status check is used.
		mClient.addHeader("AppKey", CommonVariables.AppKey);
		mClient.addHeader("AppSecret", CommonVariables.AppSecret);

		mClient.addHeader("SecretKey", AccountUtil.getSecretKey(this));
		mClient.addHeader("TokenSecret", AccountUtil.getTokenSecret(this));
		mClient.addHeader("UID", AccountUtil.getLoginUID(this));

		// Success is checked for ErrorCode in checkJournalTariff; HTTP or transport failures are
		// handled below.
		mClient.post(CommonWebService.PurchaseHandler, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("journal_debug", response.toString());
				checkJournalTariff(response,purchaseWay,isPurchase);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

				// Quote failures show the tariff failure panel and payment failures show the
				// payment failure panel; loadFailureFilter records which of the four requests
				// failed.
				if(PURCHASEWAY_SINGLE_PHASE.equals(purchaseWay) && ISPURCHASE_FALSE.equals(isPurchase)){
					loadFailureFilter = FILTER_FAILURE_LOAD_JOURNAL_TARIFF_SINGLE;
					handler.obtainMessage(FILTER_GET_JOURNALTARIFF).sendToTarget();
				}
				if(PURCHASEWAY_ANNUAL_PHASE.equals(purchaseWay) && ISPURCHASE_FALSE.equals(isPurchase)){
					loadFailureFilter = FILTER_FAILURE_LOAD_JOURNAL_TARIFF_ANNUAL;
					handler.obtainMessage(FILTER_GET_JOURNALTARIFF).sendToTarget();
				}
				if(PURCHASEWAY_SINGLE_PHASE.equals(purchaseWay) && ISPURCHASE_TRUE.equals(isPurchase)){
					loadFailureFilter = FILTER_FAILURE_PAYMENT_JOURNAL_TARIFF_SINGLE;
					handler.obtainMessage(FILTER_PAYMENT_JOURNAL).sendToTarget();
				}
				if(PURCHASEWAY_ANNUAL_PHASE.equals(purchaseWay) && ISPURCHASE_TRUE.equals(isPurchase)){
					loadFailureFilter = FILTER_FAILURE_PAYMENT_JOURNAL_TARIFF_ANNUAL;
					handler.obtainMessage(FILTER_PAYMENT_JOURNAL).sendToTarget();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// JSON error bodies are passed to the string overload, so both failure kinds share
				// one routing; a null body becomes a null string.
				onFailure(statusCode, headers, errorResponse == null ? null : errorResponse.toString(), throwable);
			}
		});
	}

	/**
	 * @Description Json解析资费接口返回结果
	 */
	protected void checkJournalTariff(JSONObject jsonObject, String PurchaseWay, String IsPurchase) {
		DebugLog.e("tariff_debug", "检查资费接口返回的数据为：" + jsonObject.toString());
		try {
			String ErrorCode = jsonObject.getString("ErrorCode");
			// Only "E0001" counts as success; every other code takes the same routing as a network
			// failure.
			if("E0001".equals(ErrorCode)){
				PurchaseResponseInfo purchaseResponseInfo = new PurchaseResponseInfo();

				String PYKM = jsonObject.getString("PYKM");
				String Period = jsonObject.getString("Period");
				String PeriodNumber = jsonObject.getString("PeriodNumber");
				String IsSinglePeriod = jsonObject.getString("IsSinglePeriod");
				String AccountMMoney = jsonObject.getString("AccountMMoney");
				String AccountTMoney = jsonObject.getString("AccountTMoney");
				String AccountQMoney = jsonObject.getString("AccountQMoney");
				String Price = jsonObject.getString("Price");
				String YearPrice = jsonObject.getString("YearPrice");
				String EconomizeMoney = jsonObject.getString("EconomizeMoney");

				// getString throws for a missing key instead of returning null, so any missing
				// field ends in the catch below.
				purchaseResponseInfo.setPYKM(PYKM==null?"":PYKM);
				purchaseResponseInfo.setPeriod(Period==null?"":Period);
				purchaseResponseInfo.setPeriodNumber(PeriodNumber==null?"":PeriodNumber);
				purchaseResponseInfo.setIsSinglePeriod(IsSinglePeriod==null?"":IsSinglePeriod);
				purchaseResponseInfo.setAccountMMoney(AccountMMoney==null?"":AccountMMoney);
				purchaseResponseInfo.setAccountTMoney(AccountTMoney==null?"":AccountTMoney);
				purchaseResponseInfo.setAccountQMoney(AccountQMoney==null?"":AccountQMoney);
				purchaseResponseInfo.setPrice(Price==null?"":Price);
				purchaseResponseInfo.setYearPrice(YearPrice==null?"":YearPrice);
				purchaseResponseInfo.setEconomizeMoney(EconomizeMoney==null?"":EconomizeMoney);
				// The way and the flag come from the request, not from the response.
				purchaseResponseInfo.setPurchaseWay(PurchaseWay);
				purchaseResponseInfo.setIsPurchase(IsPurchase);

				//获取本刊单期资费完成
				if(PURCHASEWAY_SINGLE_PHASE.equals(PurchaseWay) && ISPURCHASE_FALSE.equals(IsPurchase)){
					// Both quote cases send the same message; the handler then picks single or
					// annual display from IsSinglePeriod.
					handler.obtainMessage(SUCCESS_GET_JOURNALTARIFF,purchaseResponseInfo).sendToTarget();
				}
				//获取本刊全年资费完成
				if(PURCHASEWAY_ANNUAL_PHASE.equals(PurchaseWay) && ISPURCHASE_FALSE.equals(IsPurchase)){
					handler.obtainMessage(SUCCESS_GET_JOURNALTARIFF,purchaseResponseInfo).sendToTarget();
				}
				//本刊单期付费完成
				if(PURCHASEWAY_SINGLE_PHASE.equals(PurchaseWay) && ISPURCHASE_TRUE.equals(IsPurchase)){
					handler.obtainMessage(SUCCESS_PAYMENT_JOURNAL,purchaseResponseInfo).sendToTarget();
				}
				//本刊全年付费完成
				if(PURCHASEWAY_ANNUAL_PHASE.equals(PurchaseWay) && ISPURCHASE_TRUE.equals(IsPurchase)){
					handler.obtainMessage(SUCCESS_PAYMENT_JOURNAL,purchaseResponseInfo).sendToTarget();
				}

			}else{
				// Each failure branch records the step in loadFailureFilter before notifying the
				// handler, so a later retry repeats it.
				Log.d("purchase_debug", "come");
				//获取本刊单期资费失败
				if(PURCHASEWAY_SINGLE_PHASE.equals(PurchaseWay) && ISPURCHASE_FALSE.equals(IsPurchase)){
					loadFailureFilter = FILTER_FAILURE_LOAD_JOURNAL_TARIFF_SINGLE;
					handler.obtainMessage(FILTER_GET_JOURNALTARIFF).sendToTarget();
				}
				//获取本刊全年资费失败
				if(PURCHASEWAY_ANNUAL_PHASE.equals(PurchaseWay) && ISPURCHASE_FALSE.equals(IsPurchase)){
					loadFailureFilter = FILTER_FAILURE_LOAD_JOURNAL_TARIFF_ANNUAL;
					handler.obtainMessage(FILTER_GET_JOURNALTARIFF).sendToTarget();
				}
				//本刊单期付费失败
				if(PURCHASEWAY_SINGLE_PHASE.equals(PurchaseWay) && ISPURCHASE_TRUE.equals(IsPurchase)){
					loadFailureFilter = FILTER_FAILURE_PAYMENT_JOURNAL_TARIFF_SINGLE;
					handler.obtainMessage(FILTER_PAYMENT_JOURNAL).sendToTarget();
				}
				//本刊全年付费失败
				if(PURCHASEWAY_ANNUAL_PHASE.equals(PurchaseWay) && ISPURCHASE_TRUE.equals(IsPurchase)){
					loadFailureFilter = FILTER_FAILURE_PAYMENT_JOURNAL_TARIFF_ANNUAL;
					handler.obtainMessage(FILTER_PAYMENT_JOURNAL).sendToTarget();
				}
			}
		} catch (JSONException e) {
			// A parse error only prints the trace and sends no message, so whichever panel is
			// showing stays as it is.
			e.printStackTrace();
		}
	}

	/**
	 * Retries after the details panel has failed, calling loadBaseInfo or loadCataLog according to
	 * reLoadFlag.
	 */
	private void reLoadData() {
		ll_journal_details_loading.setVisibility(View.VISIBLE);
		ll_journal_details_failure.setVisibility(View.GONE);

		// A catalog retry reloads currentPage.
		if(reLoadFlag == FILTER_RELOAD_BASEINFO){
			loadBaseInfo();
		}
		if(reLoadFlag == FILTER_RELOAD_CATALOG){
			loadCataLog(currentPage);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on the end footer are ignored; any other row opens the summary screen at that
		// position with the full loaded list, and this screen closes.
		if(view != doneView){
			Intent intent = new Intent(this,JournalSummaryActivity.class);
			intent.putExtra("position", position);
			intent.putExtra("cataLogs",cataLogs);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
	}

	/**
	 * Loads further catalog pages when the user reaches the end of the list and adds an end footer
	 * once the last page is shown.
	 */
	private class CataLogOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: first visible 15 and 5 visible rows give 20; with totalItemCount 20,
			// currentPage 1 and totalPage 3, page 2 is requested.
			int itemCount = firstVisibleItem + visibleItemCount;
			int nextPage = currentPage + 1;
			// Requires isFinsh so that a load in progress blocks a second request; the "load more"
			// footer is attached before the request so the user sees it.
			if(nextPage <= totalPage && itemCount == totalItemCount && isFinsh){
				lv_journal_details_catalog.addFooterView(footerView);
				loadCataLog(nextPage);
			}else if(nextPage > totalPage && itemCount == totalItemCount && isFinsh && isTotalPageAssignment){
				// The end footer is added only once, and only when no other footer is still
				// attached to the list.
				if(lv_journal_details_catalog.getFooterViewsCount() == 0){
					doneView = (LinearLayout) inflater.inflate(R.layout.layout_load_more_done_list_footer, null);
					lv_journal_details_catalog.addFooterView(doneView);
				}
			}
		}
	}
}
