/*
 * Turns a literature search response into one object holding the total page count, the total hit
 * count and the list of hits. Totals are stored through setters inherited from BaseEntity. Each
 * JSON item becomes a LiteSearchBaseInfoEntity, kept in response order, and is marked with whether
 * DBOprator already reports it as downloaded. The result is all or nothing: any failure yields
 * null, never a partial list.
 */
package com.drarorel.cpad.bean;

import com.drarorel.cpad.database.DBOprator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * JCP_AD  文献搜索实体类 （包括总页数 总个数 以及基础信息列表）
 */
public class LiteSearchEntity extends BaseEntity{

	/**
	 * 基础列表信息 
	 */
	private List<LiteSearchBaseInfoEntity> entities;

	public List<LiteSearchBaseInfoEntity> getEntities() {
		return entities;
	}

	public void setEntities(List<LiteSearchBaseInfoEntity> entities) {
		this.entities = entities;
	}

	/**
	 * 解析文献搜索结果，返回LiteSearchEntity实例
	 * @param jsonStr
	 * 	解析的json串
	 * @param dbOprator
	 * 	dbOprator实例，用于在数据库中查询,判断是否已经在数据库中
	 * @return
	 * 	解析结果，解析失败时为null
	 */
	public static LiteSearchEntity parseLiteSearch(String jsonStr,DBOprator dbOprator) {
		// Any missing key, wrong type or exception from dbOprator lands in the catch. That
		// includes a null dbOprator.
		try {
			// 创建一个列表用来存放解析之后的LiteSearchBaseInfoEntity
			List<LiteSearchBaseInfoEntity> list = new ArrayList<LiteSearchBaseInfoEntity>();
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Totals come from the top level and are not checked against the number of items
			// parsed.
			int totalpage = jsonObject.getInt("TotalPage");
			int totalcount = jsonObject.getInt("TotalCount");
			// An empty CateList still succeeds and gives an entity with an empty list.
			JSONArray array = jsonObject.getJSONArray("CateList");
			for(int i = 0;i < array.length();i++){
				JSONObject item = array.getJSONObject(i);
				String code			= item.getString("Code");
				String name			= item.getString("Name");
				// Abstract is the only optional key: isNull is true both for a JSON null and for
				// an absent key. Every other key must be present.
				String _abstract = 
						item.isNull("Abstract") ? null : item.getString("Abstract");
				String source		= item.getString("Source");
				String author		= item.getString("Author");
				String periodcal	= item.getString("Periodical");
				String year			= item.getString("Year");
				String period		= item.getString("Period");
				String publishdata	= item.getString("PublishDate");
				String downloadcount= item.getString("DownloadCount");
				String refcount		= item.getString("RefCount");
				LiteSearchBaseInfoEntity liteinfo =new LiteSearchBaseInfoEntity();
				liteinfo.setCode(code);
				// The response's Source fills DataBaseSource. LiteratueSource, PeriodicalCode and
				// savePath stay null.
				liteinfo.setDataBaseSource(source);
				liteinfo.setName(name);
				liteinfo.setAuthor(author);
				liteinfo.setPeriodical(periodcal);
				liteinfo.setYear(year);
				liteinfo.setPeriod(period);
				liteinfo.setPublishdata(publishdata);
				liteinfo.setAbstracts(_abstract);
				liteinfo.setDownloadCount(downloadcount);
				liteinfo.setRefCount(refcount);
				// One database query per item, so a page of 20 hits makes 20 IsLiteDownLoaded
				// calls.
				liteinfo.isDownloaded = dbOprator.IsLiteDownLoaded(code);
				list.add(liteinfo);
			}
			LiteSearchEntity info =new LiteSearchEntity();
			info.setTotalPage(totalpage);
			info.setEntities(list);
			info.setTotalCount(totalcount);
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	
}
