/*
 * Binds literature search results to cards showing a keyword-highlighted title, a publish date, a
 * source line shaped by the result's database type and an abstract. Each card's publish area gets
 * a background that cycles every four positions. A null entry, or the last entry while
 * footerViewEnable is true, draws as a loading footer that is inflated once and then reused.
 * notifyData swaps in a new list and redraws, and getView sends each entity through setFormatText
 * and setPeriodCalName to fill its text views.
 */
package com.drarorel.cpad.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.LiteSearchBaseInfoEntity;
import com.drarorel.cpad.cview.EllipsizeText;
import com.drarorel.cpad.utils.DeviceUtils;
import com.drarorel.cpad.utils.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 文献全文搜索列表适配器
 * 
 */
public class LiteDetailAdapter extends BaseAdapter {

	/**
	 * The constructor replaces a null list with an empty one; notifyData stores its argument as
	 * given.
	 */
	private List<LiteSearchBaseInfoEntity> entities;
	private LayoutInflater inflater;
	private String KeyWords;
	private LinearLayout footerView;
	/**
	 * While true, the last position always draws as the footer, so its entity is never shown as a
	 * card.
	 */
	private boolean footerViewEnable = false;

	public LiteDetailAdapter(Context context, List<LiteSearchBaseInfoEntity> entities, String KeyWords) {
		this.KeyWords = KeyWords;
		if (entities == null) {
			this.entities = new ArrayList<LiteSearchBaseInfoEntity>();
		} else {
			this.entities = entities;
		}
		this.inflater = LayoutInflater.from(context);
	}

	public boolean isFooterViewEnable() {
		return footerViewEnable;
	}

	public void setFooterViewEnable(boolean footerViewEnable) {
		this.footerViewEnable = footerViewEnable;
	}

	public LinearLayout getFooterView() {
		return footerView;
	}

	public void setFooterView(LinearLayout footerView) {
		this.footerView = footerView;
	}

	public void notifyData(List<LiteSearchBaseInfoEntity> entities) {
		this.entities = entities;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int arg0) {
		return entities.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LiteSearchBaseInfoEntity infoEntity = entities.get(position);
		View view;
		// The footer is built on first use at screen width and reused afterward.
		if (infoEntity == null || (footerViewEnable && position == entities.size() - 1)) {
			if (footerView == null) {
				footerView = (LinearLayout) inflater.inflate(R.layout.layout_loadingmore_list_footer, null);
				AbsListView.LayoutParams pl = new AbsListView.LayoutParams(DeviceUtils.screenWidth, AbsListView.LayoutParams.WRAP_CONTENT);
				footerView.setLayoutParams(pl);
			}
			view = footerView;
		} else {
			ViewHolderLiteDetail holderLiteSearch;
			// A recycled footer has no holder tag, so a new card is inflated instead.
			if (convertView == null || (convertView != null && convertView == footerView)) {
				holderLiteSearch = new ViewHolderLiteDetail();
				convertView = inflater.inflate(R.layout.item_literature_search_grid_view, null);
				holderLiteSearch.tv_lite_grid_title = (TextView) convertView.findViewById(R.id.tv_lite_grid_title);
				holderLiteSearch.tv_lite_grid_publishdate = (TextView) convertView.findViewById(R.id.tv_lite_grid_publishdate);
				holderLiteSearch.tv_lite_grid_abstracts = (EllipsizeText) convertView.findViewById(R.id.tv_lite_grid_abstracts);
				holderLiteSearch.tv_lite_grid_sources = (TextView) convertView.findViewById(R.id.tv_lite_grid_sources);
				holderLiteSearch.layout_lite_grid_publish_area = (LinearLayout) convertView.findViewById(R.id.layout_lite_grid_publish_area);
				convertView.setTag(holderLiteSearch);
			} else {
				holderLiteSearch = (ViewHolderLiteDetail) convertView.getTag();
			}

			// The position modulo 4 picks the color: position 5 gives 1, so green, and position 6
			// gives 2, so yellow.
			if (position % 4 == 0) {
				holderLiteSearch.layout_lite_grid_publish_area.setBackgroundResource(R.drawable.lite_grid_blue);
			} else if (position % 4 == 1) {
				holderLiteSearch.layout_lite_grid_publish_area.setBackgroundResource(R.drawable.lite_grid_green);
			} else if (position % 4 == 2) {
				holderLiteSearch.layout_lite_grid_publish_area.setBackgroundResource(R.drawable.lite_grid_yellow);
			} else if (position % 4 == 3) {
				holderLiteSearch.layout_lite_grid_publish_area.setBackgroundResource(R.drawable.lite_grid_red);
			}

			String title = infoEntity.getName();
			setFormatText(holderLiteSearch.tv_lite_grid_title, KeyWords, title);

			String publishDate = "";
			if (infoEntity.getPublishdata() == null) {
				publishDate = "";
			} else {
				publishDate = infoEntity.getPublishdata();
			}
			holderLiteSearch.tv_lite_grid_publishdate.setText(publishDate);

			String periodical = infoEntity.getPeriodical();
			String year = infoEntity.getYear();
			String period = infoEntity.getPeriod();

			String date = "";
			// With year "2020" and period "3" the date is "2020年3期"; with an empty period it is
			// "2020年"; with an empty year it stays empty whatever the period.
			if (!"".equals(year) && !"".equals(period)) {
				date = year + "年" + period + "期";
			} else if ("".equals(year)) {
				date = "";
			} else if ("".equals(period)) {
				date = year + "年";
			}

			// The periodical name and the date are joined by two spaces; with an empty date the
			// line ends in those spaces.
			String periodInfo = periodical + "  " + date;

			// 按数据库类型显示来源：期刊，报纸，博硕，会议
			String sources = infoEntity.getDataBaseSource();
			setPeriodCalName(holderLiteSearch.tv_lite_grid_sources, sources, periodInfo, periodical, year);

			// The abstract passes through TextViewUtils.BanjiaoToQuanjiao, and ".." is appended
			// after it.
			holderLiteSearch.tv_lite_grid_abstracts.setText(TextViewUtils.BanjiaoToQuanjiao(infoEntity.getAbstracts()) + "..");
			view = convertView;
		}
		return view;
	}

	private void setFormatText(TextView tv, String keyWord, String value) {
		// keyWord and value must be non-null. The check and the replacement both ignore case, and
		// the matched text keeps its own case. The title's own text is escaped.
		if (value.toLowerCase().contains(keyWord.toLowerCase())) {
			// 关键词按字面匹配，避免正则特殊字符出错
			String replaceAll = TextViewUtils.highlight(value, keyWord, "<font color = '#d80101'>", "</font>");
			// Html.fromHtml turns the font tags around each match into colored spans.
			tv.setText(Html.fromHtml(replaceAll));

		} else {
			tv.setText(value);
		}

	}

	private void setPeriodCalName(TextView tv, String sources, String periodcalinfo, String periodical, String year) {
		// "期刊" and "会议" match anywhere in sources, while "报纸", "硕士" and "博士" must match exactly.
		// Any other value clears the text.
		if (sources.contains("期刊")) {
			tv.setText(periodcalinfo);
		} else if (sources.equals("报纸")) {
			tv.setText(periodical);
		} else if (sources.equals("硕士") || sources.equals("博士")) {
			// For a master's thesis from 2019 the text reads "<periodical>  2019年  硕士论文".
			tv.setText(periodical + "  " + year + "年" + "  " + sources + "论文");
		} else if (sources.contains("会议")) {
			tv.setText(periodical + "  " + year + "年");
		} else {
			tv.setText("");
		}
	}

	/**
	 * Holds the card's views in its tag for reuse across getView calls.
	 */
	class ViewHolderLiteDetail {
		TextView tv_lite_grid_title;
		TextView tv_lite_grid_publishdate;
		EllipsizeText tv_lite_grid_abstracts;
		TextView tv_lite_grid_sources;
		LinearLayout layout_lite_grid_publish_area;
	}

}
