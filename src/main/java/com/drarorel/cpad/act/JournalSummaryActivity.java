/*
 * Shows a swipeable pager of journal article summaries, one fragment per catalog entry passed in
 * the launching intent, starting at the tapped article. The header buttons go back, go home,
 * collect or share the article on the current page. The collect icon follows a list of collected
 * filenames loaded from the database. initData must run before initView, because the views use the
 * list, the catalog, the adapter and the listener it builds. A shared map from page position to
 * fragment is filled by the adapter and read by the page listener and the button handlers.
 */
package com.drarorel.cpad.act;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.CataLog;
import com.drarorel.cpad.bean.JournalSummary;
import com.drarorel.cpad.broadcast.ActFinshSelfReceiver;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.fragments.JournalSummaryFragment;
import com.drarorel.cpad.variable.CommonVariables;

import java.util.ArrayList;
import java.util.HashMap;

public class JournalSummaryActivity extends BaseActivity implements View.OnClickListener{
	public static final String action = "com.drarorel.download.journal.summary.complete";
	public static  String ORDER_INSERT="insert";
	public static  String ORDER_DELETE="delete";
	private ImageView iv_journal_summary_back;
	private ImageView iv_journal_summary_home;
	private ImageView iv_journal_summary_collect;
	private ImageView iv_journal_summary_share;
	
	private ViewPager vp_summary;
	private JournalSummaryAdapter summaryAdapter;
	/**cataLog数组  */
	private ArrayList<CataLog> cataLogs;
	/** 收藏文章的码 */
	private ArrayList<String> codes;
	/**
	 * Index of the article that was tapped, read from the "position" extra and defaulting to 0.
	 */
	private int position;
	private ViewPagerListener viewPagerListener;
	private DBOprator oprator;
	/**当前显示的fragment的位置  */
	private int cFragmentPosition;
	
	/**
	 * Filled by both getItem and instantiateItem, keyed by pager position, so later lookups return
	 * the fragment the pager actually shows.
	 */
	public HashMap<Integer,Fragment> fragments = new HashMap<Integer,Fragment>();
	
	/**接收广播 */
	private ActFinshSelfReceiver finshSelfReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_normal_journal_summary);
		init();
	}
	@Override
	protected void onDestroy() {
		// Matches the registration made in regiRecr during onCreate.
		unregisterReceiver(finshSelfReceiver);
		super.onDestroy();
	}
	private void init() {
		// The receiver is registered first; initData must precede initView because initView reads
		// codes, cataLogs, summaryAdapter and viewPagerListener.
		regiRecr();
		initData();
		initView();
	}
	/**
	 * 注册自毙广播
	 */
	private void regiRecr() {
		// Listens for the same action that the home button broadcasts in onClick.
		finshSelfReceiver = new ActFinshSelfReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonVariables.ActionFinishSelf);
		registerReceiver(finshSelfReceiver, filter);
	}
	/**
     * 初始化数据
     */
	private void initData() {
        Intent intent = getIntent();
        /** 数据库操作实例 */
        oprator = new DBOprator(this);
        // In-memory copy of collected filenames; doCollectAction keeps it in step with the
        // database so the icon check needs no query.
        codes = oprator.getCollectionCodes();
        /** 点开的文章的位置 */
        position = intent.getIntExtra("position", 0);
        // Starts at the opened article, so collect and share act on it before any swipe happens.
        cFragmentPosition = position;
        // Supplies both the page count and each page's filename.
        cataLogs = intent.getParcelableArrayListExtra("cataLogs");
        /** get ViewPager Adapter实例 */
        summaryAdapter= new JournalSummaryAdapter(this.getSupportFragmentManager(), cataLogs.size());
        /** 实例化viewPagerListener */
        viewPagerListener = new ViewPagerListener();
        
    }
	 private void initView() {
        iv_journal_summary_back = (ImageView) findViewById(R.id.iv_journal_summary_back);
        iv_journal_summary_back.setOnClickListener(this);
        
        iv_journal_summary_home = (ImageView) findViewById(R.id.iv_journal_summary_home);
        iv_journal_summary_home.setOnClickListener(this);
        
        iv_journal_summary_collect = (ImageView) findViewById(R.id.iv_journal_summary_collect);
        iv_journal_summary_collect.setOnClickListener(this);
        
        iv_journal_summary_share = (ImageView) findViewById(R.id.iv_journal_summary_share);
        iv_journal_summary_share.setOnClickListener(this);
        
        vp_summary = (ViewPager) findViewById(R.id.vp_summary);
        vp_summary.setOnPageChangeListener(viewPagerListener);
        vp_summary.setAdapter(summaryAdapter);
        // 切换到当前选择的文章
        vp_summary.setCurrentItem(position);
        
        /**判断是否收藏*/
        if (codes.contains(cataLogs.get(position).getFilename())) {
			iv_journal_summary_collect.setImageResource(R.drawable.icon_journal_summary_collect_c);
		} else {
			iv_journal_summary_collect.setImageResource(R.drawable.icon_journal_summary_collect_n);
		}
    }
     /** 
      * 返回数据库操作实例
      */
     public DBOprator getDBOprator() {
		return oprator;
	}
     
	 @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_journal_summary_back:
			this.finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);
			break;
		case R.id.iv_journal_summary_home:
			// Every receiver registered for this action gets it, including this activity's own.
			Intent intent = new Intent(CommonVariables.ActionFinishSelf);
			sendBroadcast(intent);
			break;
		case R.id.iv_journal_summary_collect:
			StatService.onEvent(this, "收藏文献", "收藏文献", 1);
			// Acts on the page tracked by the pager listener, not on the position the activity was
			// opened with.
			doCollectAction(cFragmentPosition);
			break;
		case R.id.iv_journal_summary_share:
			StatService.onEvent(this, "分享文章", "分享文章", 1);
			doShareAction(cFragmentPosition);
			break;

		default:
			break;
		}
	}
	private void doShareAction(int position){
		// getItem returns the cached fragment when one exists, so this reads the summary that the
		// visible page loaded; when it is null, nothing is shared.
		JournalSummary summaryShare = ((JournalSummaryFragment) summaryAdapter.getItem(cFragmentPosition)).getJsummary();
		if (summaryShare != null) {
			Intent intentShare = new Intent(Intent.ACTION_SEND);
			intentShare.setType("text/plain");
			intentShare.putExtra(Intent.EXTRA_SUBJECT, "分享");
			String flag = "";
			String sourceDatabase = summaryShare.getSourceDatabase();
			// The source text picks the path segment: a match on contains or equals sets the flag,
			// and with no match the flag stays empty, so the link segment begins with "-".
			if(sourceDatabase.contains("期刊")){
				flag = "qikan";
			}else if("报纸".equals(sourceDatabase)){
				flag = "baozhi";
			}else if(sourceDatabase.contains("会议")){
				flag = "huiyi";
			}else if("硕士".equals(sourceDatabase) || "博士".equals(sourceDatabase)){
				flag = "lunwen";
			}
			intentShare.putExtra(Intent.EXTRA_TEXT, "【"+summaryShare.getTitle()+"】— 手机文献  http://wap.journals.example/"+flag+"-"+summaryShare.getFilename()+".html。用客户端阅读全文 http://wap.journals.example/readerapp.aspx");
			startActivity(Intent.createChooser(intentShare, "请选择分享方式"));
		}
	}
	 private void doCollectAction(int position){
		 // The toggle decides from the database through IsExists, not from codes.
		 JournalSummary summary = ((JournalSummaryFragment) summaryAdapter
					.getItem(position)).getJsummary();
		 if (summary != null) {
				if (oprator.IsExists(summary.getFilename())) {
					/**取消收藏 */
					codes.remove(summary.getFilename());
					oprator.DeleteCollectByCode(summary.getFilename());
					/** 改变收藏按钮为未收藏状态 ***/
					iv_journal_summary_collect.setImageResource(R.drawable.icon_journal_summary_collect_n);
					Toast.makeText(getApplicationContext(), "文章取消收藏", Toast.LENGTH_SHORT).show();
				} else {
					/** 收藏 */
					codes.add(summary.getFilename());
					oprator.insertCollection(summary);
					/** 改变收藏按钮为已收藏状态 ***/
					iv_journal_summary_collect.setImageResource(R.drawable.icon_journal_summary_collect_c);
					Toast.makeText(getApplicationContext(), "文章收藏成功", Toast.LENGTH_SHORT).show();
				}
			} else {
				// With no summary there is nothing to store, so collection state is left
				// unchanged.
				Toast.makeText(getApplicationContext(), "文章收藏失败", Toast.LENGTH_SHORT).show();
			}
	 }
	/**
     * ViewPager滑动监听
     *
     */
    private class ViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        	
        	// Keeps the page that the collect and share buttons act on in step with what the user
        	// sees.
        	cFragmentPosition = position;
			// Recomputes the icon for each newly selected page from the in-memory codes list.
			if (codes.contains(cataLogs.get(position).getFilename())) {
				iv_journal_summary_collect.setImageResource(R.drawable.icon_journal_summary_collect_c);
			} else {
				iv_journal_summary_collect.setImageResource(R.drawable.icon_journal_summary_collect_n);
			}
        	// Only fragments already created and cached are told they were selected; pages not yet
        	// built are skipped.
        	if(fragments.containsKey(position)){
        		JournalSummaryFragment fragment = (JournalSummaryFragment) fragments.get(position);
            	fragment.handOnSelected();
        	}
        }

    }
	@Override
	public void onBackPressed() {
		finish();
	    overridePendingTransition(0, R.anim.slide_out_to_right);
		super.onBackPressed();
	}
	/**
     * ViewPager内容适配器
     *
     */
    private class JournalSummaryAdapter extends FragmentStatePagerAdapter {

        public JournalSummaryAdapter(FragmentManager fm, int size) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count comes from the catalog list, so the pager has one page per catalog
            // entry.
            return cataLogs.size();
        }
        @Override
        public Fragment getItem(int position) {
        	Fragment fragment;
        	// Reusing the cached fragment keeps getItem calls from onClick on the same instance
        	// that holds the loaded summary.
        	if(fragments.containsKey(position)){
        		fragment = fragments.get(position);
        	}else {
        		// A new fragment is built from the entry's filename and cached at its position.
        		fragment = JournalSummaryFragment.newInstance(cataLogs.get(position).getFilename());
        		fragments.put(position, fragment);
        	}
            return fragment;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	// The superclass may restore a fragment from saved state without calling getItem, so
        	// the instance it returns is the one stored.
        	Fragment fragment = (Fragment) super.instantiateItem(container, position);
        	fragments.put(position, fragment);
        	return fragment;
        }
    }
}
