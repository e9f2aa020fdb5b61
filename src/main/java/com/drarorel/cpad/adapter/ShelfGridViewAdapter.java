/*
 * Feeds a grid of journal covers from a list supplied through setData, one inflated cell per
 * entry. getView reuses a recycled cell through the ViewHolder stored in its tag. It then asks the
 * shared ImageLoader to draw either the entry's cover URL or, when the entry's pykm is "ADD", a
 * local add-subscription drawable. It also shows or hides a badge from the entry's islatest
 * string. All loads share one DisplayImageOptions built in the constructor.
 */
package com.drarorel.cpad.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.JournalsEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShelfGridViewAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private ArrayList<JournalsEntity> mJournalsList;
	/**
	 * Built once and passed to every displayImage call, so the placeholder, caching and decoding
	 * rules are the same for each cell.
	 */
	private DisplayImageOptions options;

	public ShelfGridViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
        // RGB_565 stores two bytes per pixel and drops alpha, half the memory of ARGB_8888. The
        // same cover drawable stands in while loading, for an empty URI and on failure.
        options =  new DisplayImageOptions.Builder()
    			.showImageOnLoading(R.drawable.bacground_book_shelf_book_cover) //设置图片在下载期间显示的图片
    			.showImageForEmptyUri(R.drawable.bacground_book_shelf_book_cover)//设置图片Uri为空或是错误的时候显示的图片
    			.showImageOnFail(R.drawable.bacground_book_shelf_book_cover)  //设置图片加载/解码过程中错误时候显示的图片
    			.cacheInMemory(true)  //设置下载的图片是否缓存在内存中
    			.cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
    			.considerExifParams(true) 
    			.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
    			.build();
	}

	/**
	 * Keeps the list by reference and does not call notifyDataSetChanged. It must be set before
	 * the grid asks for getCount, which calls size on it directly.
	 */
	public void setData(ArrayList<JournalsEntity> JournalsList){
		mJournalsList = JournalsList;
	}
	
	@Override
	public int getCount() {
		return mJournalsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mJournalsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;	
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_book_shelf_gridview, null);
			holder.shadow = (RelativeLayout) convertView.findViewById(R.id.rl_shadow);
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.isnew = (ImageView) convertView.findViewById(R.id.iv_new);
			convertView.setTag(holder);
		} else { 
			holder = (ViewHolder) convertView.getTag();
		}
		JournalsEntity Journals = (JournalsEntity) this.getItem(position);
		String pykm = Journals.getPykm();
		String coverurl = Journals.getCoverurl();
		String islatest = Journals.getIslatest();
		holder.cover.setTag(coverurl);
		if("ADD".equals(pykm)){
			// 添加订阅的占位封面
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bacground_book_shelf_book_add, holder.cover, options);
		}else{
			ImageLoader.getInstance().displayImage(coverurl, holder.cover, options);
		}
		// Both branches set visibility because a recycled cell may still show the badge from its
		// previous entry. Any islatest other than exactly "true", null included, hides the badge.
		if("true".equals(islatest)){
			ImageView iv_new = (ImageView) holder.isnew;
			iv_new.setVisibility(View.VISIBLE);
		}else{
			ImageView iv_new = (ImageView) holder.isnew;
			iv_new.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public final class ViewHolder {
		public RelativeLayout shadow;
		public ImageView cover;
		public ImageView isnew;
	}

}
