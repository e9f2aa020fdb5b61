/*
 * Lists literature databases, each row with a name and a subscribe button whose look depends on
 * whether the entry's code is in the shared CommonVariables.sLiteraSubCodes collection. Each row's
 * button gets an OnLiteraSubscribeBtnClickListener built with that row's entry and the adapter's
 * single result callback. On success the callback redraws the list and logs a Baidu statistics
 * event; on failure it shows a short toast. The list is never null, since the constructor and
 * noticeChange both turn a null input into an empty list.
 */
package com.drarorel.cpad.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.listener.OnLiteraSubscribeBtnClickListener;
import com.drarorel.cpad.variable.CommonVariables;

import java.util.ArrayList;
import java.util.List;

public class SubLiteratureAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
    private List<LiteratureBean> list;
    /**
     * Holds the holder of the row most recently bound. getView overwrites it on each call, so it
     * refers to the current row only while that call runs.
     */
    private ViewholderSubLite viewholderPush;
    
    public SubLiteratureAdapter(Context context,List<LiteratureBean> list) {
        this.context=context;
        if(list != null){
        	this.list=list;
        }else{
        	this.list = new ArrayList<LiteratureBean>();
        }
		this.inflater=LayoutInflater.from(context);
    }
   
    /**
     * Replaces the list reference and redraws every row. Passing null gives an empty list rather
     * than a null that getCount would dereference.
     */
    public void noticeChange(List<LiteratureBean> list) {
    	if(list != null){
    		this.list = list;
        }else{
        	this.list = new ArrayList<LiteratureBean>();
        }
    	notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return list.size();
    }
    
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
			viewholderPush = new ViewholderSubLite();
			convertView = inflater.inflate(R.layout.item_sub_literatures, null);
			viewholderPush.tv_title = (TextView)convertView.findViewById(R.id.tv_sub_subjects_name);  // 栏目文本
			viewholderPush.btn_subscribe = (LinearLayout)convertView.findViewById(R.id.iv_subject_ischecked);
			viewholderPush.iv_diff_color = (ImageView)convertView.findViewById(R.id.iv_diff_color);
			viewholderPush.iv_sublite_checked=(ImageView) convertView.findViewById(R.id.iv_sublite_checked);
			viewholderPush.tv_subject_checked = (TextView)convertView.findViewById(R.id.tv_subject_checked);
			convertView.setTag(viewholderPush);
		}else{
			viewholderPush = (ViewholderSubLite)convertView.getTag();
		}
		final LiteratureBean info = list.get(position);
		// Subscription state lives outside this adapter. A null sLiteraSubCodes counts as no
		// subscriptions, and a row shows the subscribed text, color and icon only when its code is
		// contained in it.
		viewholderPush.tv_title.setText(info.getName());
		//判断列表之前是否订阅以布局订阅按钮的状态
		if((CommonVariables.sLiteraSubCodes!=null)&&(CommonVariables.sLiteraSubCodes.contains(info.getCode()))) {
			viewholderPush.tv_subject_checked.setText(context.getResources().getString(R.string.lite_add_ok));
			viewholderPush.tv_subject_checked.setTextColor(Color.parseColor("#ababab"));
			viewholderPush.iv_sublite_checked.setBackgroundResource(R.drawable.lite_add_ok);
		}else{
			// Html.fromHtml turns the four &nbsp; entities into non-breaking spaces, padding the
			// end of the label.
			viewholderPush.tv_subject_checked.setText(Html.fromHtml(context.getResources().getString(R.string.lite_add_text)+"&nbsp;&nbsp;&nbsp;&nbsp;"));
			viewholderPush.tv_subject_checked.setTextColor(Color.parseColor("#e49616"));
			viewholderPush.iv_sublite_checked.setBackgroundResource(R.drawable.lite_add);
		}
		// A new listener is set on every bind and replaces the one left on a recycled row, so a
		// click acts on the entry now shown.
		viewholderPush.btn_subscribe.setOnClickListener(new OnLiteraSubscribeBtnClickListener(context, info, result));
		return convertView;
	}
    
    /**
     * One callback shared by all rows. The success paths redraw every row, and each redraw
     * re-reads sLiteraSubCodes in getView. start does nothing.
     */
    private OnLiteraSubscribeBtnClickListener.ILiteratureResult result = new OnLiteraSubscribeBtnClickListener.ILiteratureResult(){
		
		@Override
		public void start() {
			
		}

		@Override
		public void delSuccess() {
			notifyDataSetChanged();
			StatService.onEvent(context, "取消订阅文献库", "取消订阅文献库", 1);
		}
		
		@Override
		public void delFailure() {
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(context,"取消订阅失败，请稍后重试！", 0).show();
		}
		
		@Override
		public void AddSuccess() {
			notifyDataSetChanged();
			StatService.onEvent(context, "订阅中心订阅文献库", "订阅中心订阅文献库", 1);
		}
		
		@Override
		public void AddFailure() {
			Toast.makeText(context,"添加订阅失败，请稍后重试！", 0).show();
		}
    };
    
    
    
    public class ViewholderSubLite {
    	ImageView iv_diff_color;
    	TextView tv_title;
    	TextView tv_subject_checked;
    	ImageView iv_sublite_checked;
    	LinearLayout btn_subscribe;
    }
}
