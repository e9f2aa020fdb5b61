/*
 * Shows a two-level literature picker: grade-1 entries fill the left list, and the children of the
 * selected entry fill the right one. Both levels are loaded when the screen is created, and the
 * first entry is selected by default. Tapping a different first-level row replaces the single
 * entry in mapSubject, redraws the first list's check marks and queries the children for that
 * entry's code. The database is opened only around each query.
 */
package com.drarorel.cpad.act;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.SubLiteratureAdapter;
import com.drarorel.cpad.adapter.TenSubjectAdapter;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.bean.Literature_168_Entity;
import com.drarorel.cpad.database.DBOprator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加文献
 */
public class AddLiteratureActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{


	private ImageView iv_lite_subscrib_back;//点击返回
	private ListView listview_subject_ten;//文献一级列表
	private ListView listview_sub_subjects;//文献二级列表
	private TenSubjectAdapter subjectAdapter;//一级列表适配器
	private SubLiteratureAdapter subLiteratureAdapter;
	private Animation animation;
	private List<Literature_168_Entity> zhuantiInfos;//文献一级内容
	private DBOprator database;
	/**
	 * 用于记录目前选中的专题数据
	 */
	private HashMap<Integer, Object> mapSubject = null;

	private List<LiteratureBean> subLiteratures;  //文献二级数据
	/**
	 * These fragments are completed by appending a quoted code, e.g. code A01 gives where parent =
	 * 'A01'.
	 */
	private static final String SQL_WHERE_FIRST = "where grade = 1";
	private static final String SQL_WHERE_SECOND = "where parent = ";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_literature_sc_center);
		init();
		
	}

	/**
	 * initData must run before initView, since the adapters are built from zhuantiInfos,
	 * mapSubject and subLiteratures and would otherwise receive null.
	 */
	private void init() {	
		initAnimation();
		initData();
		initView();
	}
	
	private void initAnimation() {
		//实例化动画
		animation = new TranslateAnimation(0, 10, 0, 0);
		// The animation slides 10 pixels right over 500 ms, and fill-after keeps the view shifted
		// once it ends.
		animation.setDuration(500);
		animation.setFillAfter(true);	
	}
    
	private void initView() {
		iv_lite_subscrib_back = (ImageView) findViewById(R.id.iv_lite_subscrib_back);
		iv_lite_subscrib_back.setOnClickListener(this);
		
		listview_subject_ten = (ListView) findViewById(R.id.listview_subject_ten);
		listview_sub_subjects = (ListView) findViewById(R.id.listview_sub_subjects);
		//初始化文献一级适配器
		subjectAdapter = new TenSubjectAdapter(AddLiteratureActivity.this,zhuantiInfos,mapSubject,animation);
		listview_subject_ten.setAdapter(subjectAdapter);
		listview_subject_ten.setOnItemClickListener(this);  
		//初始化文献二级适配器
		subLiteratureAdapter = new SubLiteratureAdapter(AddLiteratureActivity.this,subLiteratures);
		listview_sub_subjects.setAdapter(subLiteratureAdapter);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {		
		database = new DBOprator(AddLiteratureActivity.this);
		mapSubject = new HashMap<Integer, Object>();
		zhuantiInfos=new ArrayList<Literature_168_Entity>();
		database.OpenDataBase();	
		//初始化一级文献数据
		zhuantiInfos = database.query168Literatures(SQL_WHERE_FIRST);	
		//初始化二级文献数据，默认选择第一数据
		mapSubject.put(0, zhuantiInfos.get(0));
		// Requires at least one grade-1 row; an empty result makes get(0) throw
		// IndexOutOfBoundsException. Key 0 in mapSubject matches row 0 of the first list.
		String subjectCode = zhuantiInfos.get(0).getCode();
		subLiteratures = database.query168Literatures2(SQL_WHERE_SECOND+"\'"+subjectCode+"\'");
		database.CloseDataBase();
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.listview_subject_ten://文献一级
			// The holder wraps the clicked row's view so its radio button state can be read.
			TenSubjectAdapter.RadioHolder holder=new TenSubjectAdapter.RadioHolder(view);
			// Tapping the row that is already checked does nothing, so the child list is not
			// queried again.
			if(!holder.radio_fee.isChecked()){
				holder.radio_fee.setChecked(true);
				// Clearing first keeps one entry at most, keyed by list position, so only one row
				// shows as checked.
				mapSubject.clear();//清空之前的值
				mapSubject.put(position, zhuantiInfos.get(position));//放入选中的数据
				//让此界面的checkbox重新刷新,目的在于保证只有一个checkbox被选定了
				subjectAdapter.notifyDataSetChanged();
			    //查询选中文献对应的二级列表
				String subjectCode = ((Literature_168_Entity) mapSubject.get(position)).getCode();
				database.OpenDataBase();
				subLiteratures = database.query168Literatures2(SQL_WHERE_SECOND+"\'"+subjectCode+"\'");
				database.CloseDataBase();
				// The adapter takes the freshly queried list, because subLiteratures now points to
				// a new object.
				subLiteratureAdapter.noticeChange(subLiteratures);
			}
			break;

		default:
			break;
		}		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_lite_subscrib_back://返回
			goBack();
			break;

		default:
			break;
		}
	}
	
	//返回
	private void goBack() {
		AddLiteratureActivity.this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press is handled; repeats fall through, and
		// returning true consumes the key.
		if((event.getKeyCode()==KeyEvent.KEYCODE_BACK) && (event.getAction()==KeyEvent.ACTION_DOWN)
				&& event.getRepeatCount()==0){
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		goBack();
	}
}
