/*
 * Lists downloaded documents read through DBOprator, newest first, and opens one in a reader, or
 * in an edit mode lets the user select several and delete them. A long press checks the pressed
 * row and enters edit mode. After that, taps toggle rows, the select-all CheckBox sets every flag,
 * and the delete button opens a full-screen confirmation popup. Confirming removes each checked
 * entry from the list, its database record by code and its saved file on disk, then records a
 * StatService event. Each DownLoadConditionEntity's isChecked flag is the selection state shared
 * by the handlers, getCheckedSize, the listener class and the adapter.
 */
package com.drarorel.cpad.act;

import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.MyDownLoadAdapter;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.broadcast.ActFinishBroadCastReceiver;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.OpenReaderUtils;
import com.drarorel.cpad.variable.CommonVariables;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyDownloadActivity extends BaseActivity implements OnItemClickListener,OnItemLongClickListener,OnClickListener{
	
	private ListView lv_download_list;	//下载列表
	private LinearLayout ll_parent,ll_mydownload_notice;
	private LinearLayout layout_back,layout_edit;
	private CheckBox btn_selector_all;
	/**
	 * Kept in display order so ListView positions index straight into it. It is reversed once in
	 * initData, so the most recent download is first, and shrunk in place when entries are
	 * deleted.
	 */
	private ArrayList<DownLoadConditionEntity> downLoads;
	private MyDownLoadAdapter downloadAdapter;
	private ImageView iv_download_back;
	private Button btn_delete_downloads,btn_edit_ok;
	private DBOprator operator;
	private ActFinishBroadCastReceiver receiver = null;	//广播接收者
	
	/**
	 * Rebuilt on each showDeleteDialog call; the dialog-button branches of onClick dismiss the
	 * instance shown last.
	 */
	private PopupWindow popDeleteDialog;
	private LayoutInflater inflater;
	private Button btn_dialog_del_yes,btn_dialog_del_cancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_download);
		init();
	}

	
	/**
	 * Switches row taps between toggling selection and opening the file, and Back between leaving
	 * edit mode and closing the screen.
	 */
	private boolean isEditState = false;	//判断当前是否是编辑模式
	//初始化相关操作
	private void init() {
		// initView must run first because initData fills lv_download_list and
		// ll_mydownload_notice. initData must come before regiActFinishRecr because it creates the
		// receiver being registered.
		initView();
		initData();	//初始化相关的数据
		regiActFinishRecr();
	}
	
	
	//初始化界面
	private void initView() {
		
		inflater = LayoutInflater.from(this);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		layout_back = (LinearLayout) findViewById(R.id.layout_back);
		iv_download_back = (ImageView) findViewById(R.id.iv_download_back);
		iv_download_back.setOnClickListener(this);
		
		btn_edit_ok = (Button) findViewById(R.id.btn_edit_ok);
		btn_edit_ok.setOnClickListener(this);
		layout_edit = (LinearLayout) findViewById(R.id.layout_edit);
		btn_selector_all = (CheckBox) findViewById(R.id.btn_selector_all);
		btn_selector_all.setOnCheckedChangeListener(new AllCheckedChagedListener());
		
		btn_delete_downloads = (Button) findViewById(R.id.btn_delete_downloads);
		btn_delete_downloads.setOnClickListener(this);
		
		ll_mydownload_notice = (LinearLayout) findViewById(R.id.ll_mydownload_notice);
		lv_download_list = (ListView) findViewById(R.id.lv_download_list);
		lv_download_list.setOnItemClickListener(this);
		lv_download_list.setOnItemLongClickListener(this);
	}


	//初始化数据
	private void initData() {
		//从数据库获取数据
		operator = new DBOprator(this);
		downLoads = operator.getAllLiteDownLoads();
		
		downloadAdapter = new MyDownLoadAdapter(this);
		// When the query returns nothing, no adapter is set and only the notice shows, so no row
		// can be long-pressed into edit mode.
		if(downLoads.size()>0){
			//有数据的情况
			Collections.reverse(downLoads); 	//将List翻转，以方便显示最新下载的文献在最顶部
			downloadAdapter.setData(downLoads);
			lv_download_list.setAdapter(downloadAdapter);
			lv_download_list.setLayoutAnimation(getListAnim());
		}else{
			//没有数据的情况
			ll_mydownload_notice.setVisibility(View.VISIBLE);
		}
		
		// Registered right after this in init and unregistered in onDestroy.
		receiver = new ActFinishBroadCastReceiver(this);
	}
	
	//进入编辑模式
	private void editMode() {
		isEditState = true;
		layout_back.setVisibility(View.GONE);
		layout_edit.setVisibility(View.VISIBLE);
		btn_edit_ok.setVisibility(View.VISIBLE);
		downloadAdapter.visibility = View.VISIBLE;
		
		// Redraws the rows after the adapter's visibility field has changed.
		downloadAdapter.notifyDataSetChanged();
	}

	//退出编辑模式
	private void uneditMode() {
		isEditState = false;
		layout_back.setVisibility(View.VISIBLE);
		layout_edit.setVisibility(View.GONE);
		btn_edit_ok.setVisibility(View.GONE);
		
		//取消所有复选框的选中状态
		for(int i = 0;downLoads != null && i<downLoads.size();i++){
			DownLoadConditionEntity info = downLoads.get(i);
			info.isChecked = false;
		}
		downloadAdapter.visibility = View.GONE;
		downloadAdapter.notifyDataSetChanged();
	}
	
	//获取被选中的条目数
	private int getCheckedSize() {
		// Full scan over the list; e.g. 4 entries with 1 checked returns 1. onItemClick calls it
		// twice after each tap.
		int checkedSize = 0;
		for(int i = 0;i<downLoads.size();i++){
			DownLoadConditionEntity info = downLoads.get(i);
			if(info.isChecked){
				checkedSize = checkedSize +1;
			}
		}
		return checkedSize;
	}
	
	//列表项的长按事件
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The pressed row is pre-checked so the gesture that enters edit mode also makes the first
		// selection. Returning true keeps onItemClick from firing for the same press.
		DownLoadConditionEntity info = downLoads.get(position);
		info.isChecked = true; //实现该条目被单击勾上
		editMode();				//进入编辑模式
		return true;
	}
	
	//列表项的单击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) { 
		if(isEditState){
			
			DownLoadConditionEntity info = downLoads.get(position);
			
			info.isChecked = !info.isChecked;
			// The cast relies on the row view's tag being MyDownLoadAdapter's ViewHolder. The
			// background is changed directly so the tapped row updates at once, before the full
			// refresh.
			ImageView iv = ((MyDownLoadAdapter.ViewHolder)view.getTag()).iv_download_item;
			
			if(info.isChecked){
				//选中状态,则复选框背景改变
				iv.setBackgroundResource(R.drawable.login_checkbox_btn_pressed);
				
			}else{
				//未选中状态,则复选框背景改变
				iv.setBackgroundResource(R.drawable.login_checkbox_btn);
			}
			downloadAdapter.notifyDataSetChanged();
			
			if(getCheckedSize() == 0){
				btn_selector_all.setText("全选");	//改变按钮文字
				btn_selector_all.setChecked(true);
			}
			
			if(getCheckedSize() == downLoads.size()){
				btn_selector_all.setText("反选");	//改变按钮文字
				btn_selector_all.setChecked(false);
			}
		}else{
			DownLoadConditionEntity entity = downLoads.get(position);
			// Existence is checked at tap time, not when the list was loaded. A file gone since
			// then yields the toast instead of a reader call.
			String savepath = entity.getSavePath();
			
			File file = new File(savepath);
			if(file.exists()){
				//说明文件目录下存在该文件
				//调用阅读器打开该文件
				OpenReaderUtils.openReader(getApplicationContext(),entity);
			}else{
				//不存在该文件
				Toast.makeText(getApplicationContext(), "对不起，文件不存在。", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	//列表显示的动画
	private LayoutAnimationController getListAnim() {
		// Each row fades in over 300 ms while sliding down from one own height above over 500 ms.
		// The 0.5 delay is half of the set's 500 ms, so rows start 250 ms apart; e.g. the fourth
		// row starts at 750 ms.
		AnimationSet set = new AnimationSet(true);
		//Alpha动画
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);
		//位移动画
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		set.addAnimation(animation);
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		return controller;
	}

	//注册广播接收者
	private void regiActFinishRecr() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonVariables.actFinishAction);
		// Paired with unregisterReceiver in onDestroy, so the receiver listens for
		// CommonVariables.actFinishAction for the activity's whole lifetime.
		registerReceiver(receiver, filter);
	}
	//取消注册广播接收者
	private void uregActFinishRecr() {
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uregActFinishRecr();		//取消注册广播接收者
	}
	
	@Override
	public void onClick(View v) {
		// The dialog button ids are handled here too because showDeleteDialog sets this activity
		// as their click listener.
		switch (v.getId()) {
			case R.id.btn_edit_ok:	//完成按钮事件
				uneditMode();
				break;
			case R.id.iv_download_back:	//直接返回按钮事件
				finish();
				// Called right after finish so the slide-out override applies to this closing.
				ExecuOutToTrans();
				break;
			case R.id.btn_delete_downloads:	//删除下载事件
				// With nothing checked the delete button does nothing.
				if(getCheckedSize() >=1 ){	
					//弹出弹窗
					showDeleteDialog();
				}
				break;
			case R.id.btn_dialog_del_yes:		//弹窗-是,确认删除
				//删除数据库表中相应的文献
				for(int i = downLoads.size() - 1;i >= 0;i--){
					DownLoadConditionEntity info = downLoads.get(i);
					//获取列表中文件的路径
					String pdfPath = info.getSavePath();
					
					// The path is read for every entry but used only for checked ones.
					if(info.isChecked){
						//从列表中删除
						downLoads.remove(info);  
						//从下载的数据库中将该条记录给删除
						//每条记录单独删除
						operator.DeleteLiteDownLoadByCode(info.getCode());  
						
						//同时删除本地保存的文件
						File file = new File(pdfPath);
				        // A file is deleted only when the path names an existing regular file, so
				        // a missing file or a directory path is skipped.
				        if (file.exists() && file.isFile()) {  
				          file.delete();    
				        }
					}
				}
				
				if(downLoads == null || downLoads.size()<=0){
					// When every entry was deleted the empty notice reappears.
					ll_mydownload_notice.setVisibility(View.VISIBLE);
				}
				
				popDeleteDialog.dismiss();
				// uneditMode also unchecks the surviving entries and refreshes the list.
				uneditMode();
				// One StatService event with count 1 is recorded per confirmation, however many
				// entries were removed.
				StatService.onEvent(this, "删除文献", "删除文献", 1);
				break;
			case R.id.btn_dialog_del_cancel:	//弹窗-否,取消删除
				popDeleteDialog.dismiss();
				break;
			default:
				break;
		}
	}
	
	//重写返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		//按下的如果是Back键,且重复次数为0
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
			// In edit mode Back only leaves edit mode; returning true in both branches stops the
			// default Back handling.
			if(isEditState){
				//如果是编辑
				uneditMode();
			}else{
				finish();
				ExecuOutToTrans();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showDeleteDialog(){
		View contentView = inflater.inflate(R.layout.dialog_delete, null);
		TextView tv_dialog_delete_info = (TextView) contentView.findViewById(R.id.tv_dialog_delete_info);
		// The content view is inflated anew each time so the count matches the current selection;
		// e.g. 2 checked entries show "共选中2篇".
		tv_dialog_delete_info.setText("共选中"+getCheckedSize()+"篇");
		
		btn_dialog_del_yes = (Button) contentView.findViewById(R.id.btn_dialog_del_yes);
		btn_dialog_del_yes.setOnClickListener(this);
		btn_dialog_del_cancel = (Button) contentView.findViewById(R.id.btn_dialog_del_cancel);
		btn_dialog_del_cancel.setOnClickListener(this);
		
		popDeleteDialog = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A non-null background plus setFocusable lets the popup receive Back and close on a touch
		// outside its content.
		popDeleteDialog.setBackgroundDrawable(new BitmapDrawable());
		popDeleteDialog.setFocusable(true);
		// The popup fills the window anchored on ll_parent, and both its buttons route to this
		// activity's onClick.
		popDeleteDialog.showAtLocation(ll_parent, Gravity.CENTER, 0, 0);
	}
	
	
	//设置全选
	class AllCheckedChagedListener implements OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			// Sets every entry's flag to match the checkbox state and swaps the label between
			// select-all and invert text. With a null or empty list only the refresh below runs.
			if(isChecked){
				//如果是被选中
				if(downLoads != null && downLoads.size() >0){
					//集合不为空
					for(int i = 0;i<downLoads.size();i++){
						DownLoadConditionEntity info = downLoads.get(i);
						info.isChecked = true;
					}
					btn_selector_all.setText("反选");	//改变按钮文字
				}
			}else{
				if(downLoads != null && downLoads.size() >0){
					//集合不为空
					for(int i = 0;i<downLoads.size();i++){
						DownLoadConditionEntity info = downLoads.get(i);
						info.isChecked = false;
					}
					btn_selector_all.setText("全选");	//改变按钮文字
				}
			}
			downloadAdapter.notifyDataSetChanged();
		}
	}
	
	public void ExecuOutToTrans() {
		// An enter animation of 0 leaves the screen underneath unanimated while this one slides
		// out to the right.
		this.overridePendingTransition(0, R.anim.slide_out_to_right);		// 向右滑出
	}
	
}
