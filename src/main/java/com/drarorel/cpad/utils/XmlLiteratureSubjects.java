/*
 * Looks up a resource code in the LiteratureInfo.xml asset and returns the SubLibraryName
 * attribute of the matching Catetory element under Catetorys. If there is no match, the code is
 * null, or any error occurs, it returns the empty string.
 */
package com.drarorel.cpad.utils;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 通过资源代码得到资源所在的学科
  */
public class XmlLiteratureSubjects {
	/**
	 * 跟据资源代码返回所在的学科
	 * @param context 用于读取assets的上下文
	 * @param code 资源的代码
	 * @return 学科名称，未找到时为空字符串
	 */
	public static String getSubjects(Context context, final String code) {
		String subjects ="";
		String fileName = "LiteratureInfo.xml";//assets中的文献信息文件
		InputStream in = null;
		try {
			in = context.getResources().getAssets()
					.open(fileName);
			// A null code skips the lookup, so the method returns the empty string.
			if (in != null && code !=null) {
				InputSource is = new InputSource(in);
				XPathFactory factory = XPathFactory.newInstance();
				XPath xPath = factory.newXPath();// 获得xpath
				// 资源代码作为变量传入，不拼接进表达式
				xPath.setXPathVariableResolver(new XPathVariableResolver() {
					@Override
					public Object resolveVariable(QName variableName) {
						return "code".equals(variableName.getLocalPart()) ? code : null;
					}
				});
				NodeList nodeList = (NodeList) xPath.evaluate("//Catetorys/Catetory[@code=$code]",
						is, XPathConstants.NODESET);
				if (nodeList != null && nodeList.getLength() > 0) {
					// Each match overwrites subjects, so when several Catetory elements share the
					// code, the last one in document order wins.
					for (int i = 0; i < nodeList.getLength(); i++) {
						Element ele = (Element) nodeList.item(i);
						subjects = ele.getAttribute("SubLibraryName");
						Log.d("sam", "subjects " + subjects);
					}
				}
			}
		} catch (Exception e) {
			// Errors are only printed, and the caller gets whatever subjects held, usually the
			// empty string.
			e.printStackTrace();
		} finally {
			// The asset stream is closed on every path, including after an exception.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return subjects;
	}
}
