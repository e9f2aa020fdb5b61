/*
 * Draws a grid of subject tiles, each a radio button with an icon, a triangle marker and a
 * background. Selection is read from mapSubject, keyed by position, where a non-null value marks
 * that tile as chosen. A chosen tile gets the pressed icon, the visible triangle, the highlight
 * background, white text and the supplied animation. Every other tile gets the plain icon, a
 * transparent background and dark text, with the animation cleared.
 */
package com.drarorel.cpad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.Literature_168_Entity;
import com.drarorel.cpad.utils.log.DebugLog;

import java.util.HashMap;
import java.util.List;

public class TenSubjectAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Never null after construction, because a null argument is replaced by an empty map, which
	 * means no tile is chosen.
	 */
	private HashMap<Integer, Object> mapSubject = null;
	private List<Literature_168_Entity> infos;
	private Animation animation;
	/**
	 * Both arrays are indexed by position in the same order, so infos may hold at most ten
	 * entries. A longer list would index past the end of the arrays.
	 */
	private int[] icons = {R.drawable.icon_jichukexue, R.drawable.icon_gongchengkeji1, R.drawable.icon_gongchengkeji2, R.drawable.icon_gongyekeji,
			R.drawable.icon_yiyao, R.drawable.icon_xinxikeji, R.drawable.icon_zhexueyurenwen, R.drawable.icon_shehuikexue1, R.drawable.icon_shehuikexue2,R.drawable.icon_jingji};
	private int[] icons_pressed = {R.drawable.icon_jichukexue_pressed, R.drawable.icon_gongchengkeji1_pressed, R.drawable.icon_gongchengkeji2_pressed, R.drawable.icon_gongyekeji_pressed,
			R.drawable.icon_yiyao_pressed, R.drawable.icon_xinxikeji_pressed, R.drawable.icon_zhexueyurenwen_pressed, R.drawable.icon_shehuikexue1_pressed, R.drawable.icon_shehuikexue2_pressed,R.drawable.icon_jingji_pressed};
	public TenSubjectAdapter(Context context,List<Literature_168_Entity> listSize, HashMap<Integer, Object> mapSubject,Animation mAnim){
		this.context= context;
		this.animation = mAnim;
		this.infos = listSize;
		if(mapSubject == null){
			this.mapSubject = new HashMap<Integer, Object>();
		}else{
			this.mapSubject = mapSubject;
		}
	}
	
	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RadioHolder mHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_subjects_ten, null);
			// The RadioHolder constructor finds only the radio button. The other three views are
			// looked up here, before the holder is stored as the tag.
			mHolder = new RadioHolder(convertView);
			mHolder.iv_subject_icon = (ImageView) convertView.findViewById(R.id.iv_subject_icon);
			mHolder.iv_triangle = (ImageView) convertView.findViewById(R.id.iv_triangle);
			mHolder.ll_subject_item_bg = (LinearLayout) convertView.findViewById(R.id.ll_subject_item_bg);
			convertView.setTag(mHolder);
		}else{
			mHolder = (RadioHolder) convertView.getTag();
		}
		
		
		// Checked state is set from the map on every bind rather than kept in the view, so a
		// recycled tile never carries another position's selection. For example, with only key 2
		// in the map, only the third tile draws as chosen.
		mHolder.radio_fee.setChecked(mapSubject.get(position) != null);
		if (mHolder.radio_fee.isChecked()){
			DebugLog.i("info", "-----被选中 ----"+mHolder.radio_fee.getId()+"---position-"+position);
			mHolder.iv_triangle.setVisibility(View.VISIBLE);
			mHolder.iv_subject_icon.setBackgroundResource(icons_pressed[position]);	
			mHolder.ll_subject_item_bg.setBackgroundResource(R.drawable.shape_lite_add_bg);
			mHolder.radio_fee.setTextColor(Color.parseColor("#ffffff"));
			// The same Animation instance is started on every chosen tile.
			mHolder.radio_fee.startAnimation(animation);
		}else{
			mHolder.iv_triangle.setVisibility(View.GONE);
			mHolder.iv_subject_icon.setBackgroundResource(icons[position]);
			mHolder.ll_subject_item_bg.setBackgroundColor(Color.TRANSPARENT); 
			mHolder.radio_fee.setTextColor(Color.parseColor("#4a2f00"));
			// Clearing stops an animation left running on a recycled tile that was chosen at its
			// earlier position.
			mHolder.radio_fee.clearAnimation();
		}
		mHolder.radio_fee.setText(infos.get(position).getName());
		return convertView;
	}
	
	public static class RadioHolder {  
		public RadioButton radio_fee;
		private ImageView iv_subject_icon;
		private ImageView iv_triangle;
		private LinearLayout ll_subject_item_bg;
	    public RadioHolder(View container){  
	    	radio_fee = (RadioButton) container.findViewById(R.id.rb_subject_item);
	    }  
	}  
	
	
}
