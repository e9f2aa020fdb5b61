/*
 * Fills each row of a literature search result list with its title (keyword highlighted), publish
 * date, a source line, citation and download counts, an abstract, and a download icon. Whether the
 * icon shows as downloaded, downloading or downloadable depends on the local download database and
 * the shared in-progress list. After a download ends, updateView takes that row's progress text
 * and icon, restores the icon, reports the outcome from the database and redraws the list. The
 * progress and icon fields are overwritten by every getView call and by updateView, so they always
 * hold the most recently bound or passed views.
 */
package com.drarorel.cpad.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.cpad.R;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.bean.LiteSearchBaseInfoEntity;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.TextViewUtils;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiteGroupAdapter extends BaseAdapter {

	/**
	 * The constructor puts an empty list in place of null; notifyData stores whatever reference it
	 * is given.
	 */
	private List<LiteSearchBaseInfoEntity> entities;
	private LayoutInflater inflater;
	private Context context;
	private String KeyWords;

	private DBOprator operator;
	/**
	 * Shared across rows: each getView call rebinds this to the current row's view.
	 */
	private TextView pb_loading_pay;
	private ImageView iv_lite_download;
	private DownLoadConditionEntity downLoadConditionEntity;

	public LiteGroupAdapter(Context context,
			List<LiteSearchBaseInfoEntity> entities, String KeyWords) {
		this.context = context;
		this.KeyWords = KeyWords;
		if (entities == null) {
			this.entities = new ArrayList<LiteSearchBaseInfoEntity>();
		} else {
			this.entities = entities;
		}
		inflater = LayoutInflater.from(context);
		operator = new DBOprator(context);

	}

	/**
	 * Keeps the caller's list reference rather than copying it, so later changes the caller makes
	 * to that list show up on the next redraw.
	 */
	public void notifyData(List<LiteSearchBaseInfoEntity> entities) {
		this.entities = entities;
		notifyDataSetChanged();
	}

	/**
	 * The result comes from the database lookup on the code, not from anything the caller reports,
	 * so the toast matches what getView will show after the redraw.
	 */
	public void updateView(DownLoadConditionEntity conditionEntity,
			TextView pb, ImageView iv) {
		this.pb_loading_pay = pb;
		this.iv_lite_download = iv;
		pb_loading_pay.setVisibility(View.GONE);
		DebugLog.i("info", "---------下载完，下载中消失-----");
		iv_lite_download.setVisibility(View.VISIBLE);

		if (operator.IsLiteDownLoaded(conditionEntity.getCode())) {
			Toast.makeText(context, conditionEntity.getTitle() + "下载成功",
					Toast.LENGTH_SHORT).show();
			iv_lite_download.setBackgroundResource(R.drawable.open_book);
		} else {
			Toast.makeText(context, conditionEntity.getTitle() + "下载失败，请重新下载",
					Toast.LENGTH_SHORT).show();
			iv_lite_download.setBackgroundResource(R.drawable.lite_search_download_icon);
		}
		// The redraw rebinds every visible row through getView, which works out each icon again
		// from the database.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when notifyData replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LiteSearchBaseInfoEntity infoEntity = entities.get(position);
		// convertView is ignored and a new row is inflated on every call; with a null parent, the
		// layout params of the item layout's root are not applied.
		View view = inflater.inflate(R.layout.item_literature_search_list, null);
		TextView tv_literature_search_title = (TextView) view
				.findViewById(R.id.tv_literature_search_title);
		TextView tv_literature_search_publishdate = (TextView) view
				.findViewById(R.id.tv_literature_search_publishdate);
		TextView tv_literature_search_abstracts = (TextView) view
				.findViewById(R.id.tv_literature_search_abstracts);
		TextView tv_literature_search_datasources = (TextView) view
				.findViewById(R.id.tv_literature_search_datasources);
		TextView tv_literature_search_refe_download_count = (TextView) view
				.findViewById(R.id.tv_literature_search_refe_download_count);

		LinearLayout layout_lite_search_dwonload = (LinearLayout) view
				.findViewById(R.id.layout_lite_search_dwonload);

		iv_lite_download = (ImageView) view.findViewById(R.id.iv_lite_download);
		pb_loading_pay = (TextView) view.findViewById(R.id.pb_loading_pay);

		// Row backgrounds cycle blue, green and yellow; for example, position 4 gives 4 % 3 = 1,
		// which is green.
		if (position % 3 == 0) {
			layout_lite_search_dwonload
					.setBackgroundResource(R.drawable.selector_blue);
		} else if (position % 3 == 1) {
			layout_lite_search_dwonload
					.setBackgroundResource(R.drawable.selector_green);
		} else if (position % 3 == 2) {
			layout_lite_search_dwonload
					.setBackgroundResource(R.drawable.selector_yellow);
		}

		// A stored record whose file no longer exists is deleted, so the row falls back to the
		// download icon. A record with a null save path leaves the icon as inflated.
		if (operator.IsLiteDownLoaded(infoEntity.getCode())) {
			String savePath = operator.getLiteDownLoadByCode(
					infoEntity.getCode()).getSavePath();
			if (savePath != null) {
				File file = new File(savePath);
				if (file != null && file.exists()) {
					iv_lite_download.setBackgroundResource(R.drawable.open_book);
				} else {
					operator.DeleteLiteDownLoadByCode(infoEntity.getCode());
					iv_lite_download
							.setBackgroundResource(R.drawable.lite_search_download_icon);
				}
			}
		} else {
			// A code in the shared in-progress list swaps the icon for the progress text.
			if (CommonVariables.downLoadingList.contains(infoEntity.getCode())) {
				pb_loading_pay.setVisibility(View.VISIBLE);
				iv_lite_download.setVisibility(View.GONE);
			} else {
				iv_lite_download.setVisibility(View.VISIBLE);
				iv_lite_download
						.setBackgroundResource(R.drawable.lite_search_download_icon);
				pb_loading_pay.setVisibility(View.GONE);
			}
		}

		String title = infoEntity.getName();
		setFormatText(tv_literature_search_title, KeyWords, title);

		String publishDate = "";
		if (infoEntity.getPublishdata() == null) {
			publishDate = "";
		} else {
			publishDate = infoEntity.getPublishdata();
		}
		tv_literature_search_publishdate.setText(publishDate);

		String periodical = infoEntity.getPeriodical();
		String year = infoEntity.getYear();
		String period = infoEntity.getPeriod();
		String date = "";
		// Only empty strings are tested here. Year "2015" and period "3" give "2015年3期", while
		// year "2015" with an empty period gives "2015年".
		if (!"".equals(year) && !"".equals(period)) {
			date = year + "年" + period + "期";
		} else if ("".equals(year)) {
			date = "";
		} else if ("".equals(period)) {
			date = year + "年";
		}

		String periodcalinfo = periodical + "  " + date;
		String sources = infoEntity.getDataBaseSource();
		setPeriodCalName(tv_literature_search_datasources, sources,
				periodcalinfo, periodical, year);

		String downloadcount = infoEntity.getDownloadCount();
		String refcount = infoEntity.getRefCount();

		String indexinfo = "被引次数(" + refcount + ") | 下载次数(" + downloadcount
				+ ")";
		tv_literature_search_refe_download_count.setText(indexinfo);

		tv_literature_search_abstracts
				.setText(TextViewUtils.BanjiaoToQuanjiao(infoEntity
						.getAbstracts()) + "..");

		return view;
	}

	/**
	 * The containment test and the highlight both ignore case; the title's own text is escaped.
	 */
	private void setFormatText(TextView tv, String keyWord, String value) {
		if (value.toLowerCase().contains(keyWord.toLowerCase())) {
			String redFrontStr = "<font color = '#d80101'>";
			String redLaterStr = "</font>";

			// keyword is matched literally, not as a regex
			value = TextViewUtils.highlight(value, keyWord, redFrontStr, redLaterStr);
			tv.setText(Html.fromHtml(value));

		} else {
			tv.setText(value);
		}
	}

	/**
	 * Journal and conference sources match by substring, and newspaper and thesis sources must
	 * match exactly. Any other source leaves the text as inflated. For example, a thesis source
	 * with periodical P and year 2014 gives "P  2014年  " followed by the source and "论文".
	 */
	private void setPeriodCalName(TextView tv, String sources,
			String periodcalinfo, String periodical, String year) {
		if (sources.contains("期刊")) {
			tv.setText(periodcalinfo);
		} else if (sources.equals("报纸")) {
			tv.setText(periodical);
		} else if (sources.equals("硕士") || sources.equals("博士")) {
			tv.setText(periodical + "  " + year + "年" + "  " + sources + "论文");
		} else if (sources.contains("会议")) {
			tv.setText(periodical + "  " + year + "年");
		}
	}

	/**
	 * Holds references to one row's views.
	 */
	public class ViewHolderLiteSearch {
		TextView tv_literature_search_title;
		TextView tv_literature_search_publishdate;
		TextView tv_literature_search_abstracts;
		TextView tv_literature_search_datasources;
		TextView tv_literature_search_refe_download_count;
		FrameLayout layout_lite_search_dwonload;
		public ImageView iv_lite_download;
		public TextView pb_loading_pay;
	}

}
