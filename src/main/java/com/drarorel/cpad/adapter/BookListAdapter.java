/*
 * Binds a list of JournalEntity items to grid cells that show a cover image, a year and period
 * caption, a corner badge and a download status line. setData must be called before the grid asks
 * for counts, since getCount reads the list directly. getView recycles cells through ViewHolder
 * and loads covers through the shared ImageLoader, using the one options set built in the
 * constructor.
 */
package com.drarorel.cpad.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.JournalEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class BookListAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private GridView mGridView;
	private DisplayImageOptions options;
	private ArrayList<JournalEntity> mBookListData;
	private LayoutInflater mInflater;

	public BookListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		// The loading, empty-URI and failure cases all fall back to the same placeholder cover;
		// RGB_565 stores two bytes per pixel instead of four, halving bitmap memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bacground_book_shelf_book_cover) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.bacground_book_shelf_book_cover)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.bacground_book_shelf_book_cover) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}
	
	public void setView(GridView GridView){
		this.mGridView = GridView;
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy, so the caller's later edits show on
	 * the next redraw.
	 */
	public void setData(ArrayList<JournalEntity> bookListData){
		this.mBookListData = bookListData;
	}
	
	@Override
	public int getCount() {
		return mBookListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mBookListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
        // A new cell is inflated only when no recycled view is offered; its child views are looked
        // up once and kept in the tag, so rebinding skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            
            convertView = mInflater.inflate(R.layout.item_book_list_gridview, null);
            holder.shadow = (RelativeLayout) convertView.findViewById(R.id.rl_shadow);
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.notice = (ImageView) convertView.findViewById(R.id.iv_notice);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.period = (TextView) convertView.findViewById(R.id.tv_year_and_period);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JournalEntity Journal = (JournalEntity) getItem(position);
        String coverurl = Journal.getCoverurl();
        String paystatus = Journal.getPaystatus();
        String period = Journal.getPeriod();
        String year = Journal.getYear();
        String status = Journal.getDownloadstate();
        // For year 2015 and period 3 the caption reads 2015年3期; String.valueOf turns a null year
        // into the text null.
        holder.period.setText(new StringBuilder(String.valueOf(year)).append("年").append(period).append("期").toString());
        holder.cover.setTag(coverurl);
        ImageLoader.getInstance().displayImage(coverurl, holder.cover, options);
        // Each branch sets the badge's visibility, so a recycled cell never keeps an earlier
        // item's badge: paid and downloaded shows the download badge, paid otherwise shows the
        // bought badge, and unpaid hides it.
        if("true".equals(paystatus)){
        	if("FileDownLoadSuccess".equals(status)){
        		holder.notice.setImageResource(R.drawable.bacground_book_shelf_item_adown);
        		holder.notice.setVisibility(View.VISIBLE);
        	}else{
        		holder.notice.setImageResource(R.drawable.bacground_book_shelf_item_abuy);
        		holder.notice.setVisibility(View.VISIBLE);
        	}
        }else{
        	holder.notice.setVisibility(View.GONE);
        }
        // Only the downloading and failure states show a status line; any other value, including
        // null, hides it.
        if("FileDownLoading".equals(status)){
        	holder.status.setText("下载中...");
        	holder.status.setVisibility(View.VISIBLE);
        }else if("FileDownLoadFailure".equals(status)){
        	holder.status.setText("下载失败\n点击重下");
        	holder.status.setVisibility(View.VISIBLE);
        }else{
        	holder.status.setVisibility(View.GONE);
        }
        return convertView;
	}
	
	/**
	 * Caches one cell's child views so a recycled cell is rebound without searching its layout
	 * again.
	 */
	public final class ViewHolder {
		public RelativeLayout shadow;
		public ImageView cover;
		public ImageView notice;
		public TextView status;
		public TextView period;
    }

}
