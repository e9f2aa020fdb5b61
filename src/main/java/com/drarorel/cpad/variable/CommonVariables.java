/*
 * Process-wide static state shared across screens: broadcast action strings, lists of codes being
 * downloaded or subscribed, cached subscription packs, and a few UI flags and sizes. Callers read
 * and change these fields directly. sLiteraSubCodes and both pack lists start as null rather than
 * empty, so readers must test for null before use. LiteraSubStatus.getStatus does this for
 * sLiteraSubCodes.
 */
package com.drarorel.cpad.variable;

import android.view.View;

import com.drarorel.cpad.bean.JournalSubscribePackEntity;
import com.drarorel.cpad.utils.http.CnkiRestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Title:CommonVariables</p>
 * <p>Description:全局共享的常量与状态</p>
 */
public class CommonVariables {

	/** 请求头AppKey/AppSecret，与CnkiRestClient发送的一致 */
	public static String AppKey = CnkiRestClient.AppKey;
	/**
	 * Both values are read once from CnkiRestClient when this class first loads. A later
	 * reassignment there is not seen here.
	 */
	public static String AppSecret = CnkiRestClient.AppSecret;

	/** 关闭文献、充值、收藏等页面的广播 */
	public static String actFinishAction = "com.drarorel.cpad.act.finish";
	/** 期刊侧页面自毙广播 */
	public static String ActionFinishSelf = "com.drarorel.cpad.act.finishself";
	/** 关闭LoadingActivity */
	public static String actFinishLoading = "com.drarorel.cpad.act.finishloading";
	/** 关闭LiteratureSubHandlerActivity */
	public static String actFinishSubHandler = "com.drarorel.cpad.act.finishsubhandler";
	/** 文献下载完成 */
	public static String DownloadCompleteAction = "com.drarorel.cpad.download.literature.complete";
	/** 添加文献订阅 */
	public static String addLiteratureAction = "com.drarorel.cpad.literature.add";
	/** 登录成功，与其他文件直接广播的字面值相同 */
	public static String loginSuccessAction = "com.drarorel.cpad.login.success";

	/** 正在下载的文献code或期刊文章文件名 */
	public static ArrayList<String> downLoadingList = new ArrayList<String>();
	/** 检索列表中按位置记录的行视图 */
	public static Map<Integer, View> mapView = new HashMap<Integer, View>();
	/** 已订阅的文献馆code，为null时由调用方加载 */
	public static ArrayList<String> sLiteraSubCodes = null;
	/** 已订阅期刊的PYKM */
	public static ArrayList<String> subscribePykmList = new ArrayList<String>();
	/** 学术期刊/大众杂志订阅包，为null时由调用方加载 */
	public static ArrayList<JournalSubscribePackEntity> JournalSubscribePacks = null;
	/**
	 * As with JournalSubscribePacks, null until a caller loads it.
	 */
	public static ArrayList<JournalSubscribePackEntity> MagazineSubscribePacks = null;

	/** 本地数据库是否已打开 */
	public static boolean localDBIsOpratored = false;
	/** 书架行高，首次绘制前的默认值（不能为0） */
	public static int itemHight = 300;
	/** 检索筛选弹窗宽度 */
	public static int Search_Popup_Width = 0;
	/** 是否从个人中心进入 */
	public static boolean isUcenter = false;
	/** 下载是否由"更多"页发起 */
	public static boolean curActIsMore = false;

	/** 订阅信息SourceTypeName：期刊/杂志与文献馆 */
	public static String AcadMaga = "期刊";
	/**
	 * Compared against a subscription record's SourceTypeName to split journal and magazine items
	 * from library items.
	 */
	public static String Literature = "文献馆";

	/** 充值入口标识 */
	public static String RECHARGE_SOURCE_FLAG_UCENTER = "ucenter";
	/**
	 * Tags which screen opened the recharge flow: one value for the user centre and one for an
	 * article.
	 */
	public static String RECHARGE_SOURCE_FLAG_ARTICLE = "article";
}
