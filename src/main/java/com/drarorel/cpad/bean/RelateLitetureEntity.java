/*
 * Turns a JSON response into groups of related literature: parseCnkiJie walks the top-level
 * "Content" array and builds one RelateLitetureEntity per group, titled from the group's "Name",
 * holding one RelateSubLiteture for each entry of the group's "List" array. Any parse failure
 * makes the whole call return null instead of a partial list.
 */
package com.drarorel.cpad.bean;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 类信息说明:相关文献实体
 *
 */
public class RelateLitetureEntity {
	private String title;
	private List<RelateSubLiteture> subLitetures;
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<RelateSubLiteture> getSubLitetures() {
		return subLitetures;
	}
	public void setSubLitetures(List<RelateSubLiteture> subLitetures) {
		this.subLitetures = subLitetures;
	}

	// 解析相关文献
	public static List<RelateLitetureEntity> parseCnkiJie(String jsonstr) {
		List<RelateLitetureEntity> infos = null;
		try {
			infos = new ArrayList<RelateLitetureEntity>();
			JSONObject json = new JSONObject(jsonstr);
			JSONArray array = json.isNull("Content") ? new JSONArray() : json
					.getJSONArray("Content");
			for (int i = 0; i < array.length(); i++) { // 循环
				JSONObject objectitem = array.getJSONObject(i);
				String Name = objectitem.isNull("Name") ? null : objectitem
						.getString("Name");
				JSONArray arrayitem = objectitem.isNull("List") ? new JSONArray()
						: objectitem.getJSONArray("List");
				List<RelateSubLiteture> infoItems = new ArrayList<RelateSubLiteture>();
				for (int j = 0; j < arrayitem.length(); j++) {
					JSONObject item = arrayitem.getJSONObject(j);
					String Type = item.isNull("Type") ? null : item
							.getString("Type");
					String Code = item.isNull("Code") ? null : item
							.getString("Code");
					String Title = item.isNull("Title") ? null : item
							.getString("Title");
					String laiyuanname = item.isNull("Name") ? null : item
							.getString("Name");
					String laiyuanperiod = item.isNull("Period") ? null : item
							.getString("Period");
					String laiyuanSubject = item.isNull("Subject") ? null : item
							.getString("Subject");

					RelateSubLiteture infoItem = new RelateSubLiteture();
					infoItem.setType(Type);
					infoItem.setCode(Code);
					infoItem.setTitle(Title);
					infoItem.setName(laiyuanname);
					infoItem.setPeriod(laiyuanperiod);
					// The entry's "Subject" value goes into the literature source code, while its
					// "Name" and "Period" fill the sub-item's name and period.
					infoItem.setLiteSourceCode(laiyuanSubject);
					infoItems.add(infoItem);
				}

				RelateLitetureEntity info = new RelateLitetureEntity();
				info.setTitle(Name);
				info.setSubLitetures(infoItems);
				infos.add(info);
			}
		} catch (Exception e) {
			Log.i("info", "-----------" + e);
			return null;
		}
		return infos;
	}
	
}
