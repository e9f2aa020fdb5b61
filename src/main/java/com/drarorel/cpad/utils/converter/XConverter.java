/*
 * Converts beans from one shape to another: a push message into a MessageBean, and a
 * LiteratureBean list into LiteraIssueBean entries. Null input yields an empty object or an empty
 * list rather than null.
 */
package com.drarorel.cpad.utils.converter;

import com.drarorel.cpad.bean.LiteraIssueBean;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.bean.MessageBean;
import com.drarorel.cpad.bean.PushMessgeBean;

import java.util.ArrayList;

public class XConverter {

	

	/**
	 * 转换PushMessgeBean (简练Message)的信息转成MessageBean(系统中推送的消息)
	 * 
	 * @return MessageBean(系统消息对象)
	 */
	public static MessageBean PushMessgeBean2MessageBean(PushMessgeBean pushMessgeBean) {
		// A non-null MessageBean is returned even for a null input, with its fields left at their
		// defaults.
		MessageBean messageBean = new MessageBean();
		if (pushMessgeBean != null) {
			messageBean.setUsername(pushMessgeBean.getUsername());
			messageBean.setType(pushMessgeBean.getType());
			messageBean.setCode(pushMessgeBean.getCode());
			messageBean.setTitle(pushMessgeBean.getTitle());
			messageBean.setSubtype(pushMessgeBean.getSubtype());
			messageBean.setYear(pushMessgeBean.getYear());
			messageBean.setPeriod(pushMessgeBean.getPeriod());
			messageBean.setDay(pushMessgeBean.getDay());
			// Converted messages always start unread, stored as the string "false".
			messageBean.setIsread("false");
		}
		return messageBean;
	}
	
	/*
	 * @ Description: 转换LiteratureBean 为LiteraIssueBean
	 */
	public static ArrayList<LiteraIssueBean> toLiteraIssueBeans(ArrayList<LiteratureBean> srcList){
		ArrayList<LiteraIssueBean> desList=new ArrayList<LiteraIssueBean>();
		if(srcList!=null&&srcList.size()>0){
			for (int i = 0; i < srcList.size(); i++) {
				LiteratureBean literatureBean=srcList.get(i);
				// Null entries and the placeholder whose code is "ADD" are skipped, so the output
				// can be shorter than the input.
				if(literatureBean!=null&&!"ADD".equals(literatureBean.getCode())){
					String username;
					String code;
					String name;
					// Both null and the literal text "null" become an empty string for username,
					// code and name. For example, username "null", code "A1" and name null give
					// ("", "A1", "").
					if (literatureBean.getUsername()==null) {
						username = "";
					}else {
						if (literatureBean.getUsername().equals("null")) {
							username="";
						}else {
							username=literatureBean.getUsername();
						}
					}
					if (literatureBean.getCode()==null) {
						code = "";
					}else {
						if (literatureBean.getCode().equals("null")) {
							code = "";
						}else {
							code = literatureBean.getCode();
						}
					}
					if (literatureBean.getName()==null) {
						name = "";
					}else {
						if (literatureBean.getName().equals("null")) {
							name="";
						}else {
							name=literatureBean.getName();
						}
					}
					LiteraIssueBean literaIssueBean=new LiteraIssueBean(username, code, name);
					desList.add(literaIssueBean);
				}
			}
		}
		return desList;
	}
}
