/*
 * Looks up a category in an XML stream by its code and returns it as a LiteratureEntity. The code
 * is bound through an XPath variable resolver, and the expression selects every Catetory element
 * whose code attribute equals it. Null comes back when the code is empty, when nothing matches, or
 * when evaluation throws an XPathExpressionException; that exception is only printed and logged.
 */
package com.drarorel.cpad.utils;

import com.drarorel.cpad.bean.LiteratureEntity;
import com.drarorel.cpad.utils.log.DebugLog;

import java.io.InputStream;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XpathLiteratureParse 
{
	public static LiteratureEntity XpathFun(InputStream inputStream, String Code)
	{
		LiteratureEntity resultEntity = null;
		try {
			if (!"".equals(Code)) 
			{
				InputSource inputSource = new InputSource(inputStream);
				XPath chineseX = XPathFactory.newInstance().newXPath();
				// The code is passed as an XPath variable so quotes in it cannot alter the query
				final String codeValue = String.valueOf(Code);
				chineseX.setXPathVariableResolver(new XPathVariableResolver()
				{
					@Override
					public Object resolveVariable(QName variableName)
					{
						// Any variable name other than "code" resolves to null.
						return "code".equals(variableName.getLocalPart()) ? codeValue : null;
					}
				});
				NodeList chineseClassification = (NodeList) chineseX.evaluate(
						"//Catetorys/Catetory[@code=$code]", inputSource,
						XPathConstants.NODESET);

				if (chineseClassification != null && chineseClassification.getLength() > 0)
				{
					// Each match builds a new entity and overwrites resultEntity, so when several
					// elements share a code only the last one is returned.
					for (int i = 0; i < chineseClassification.getLength(); i++) 
					{
						Element e = (Element) chineseClassification.item(i);
						resultEntity = new LiteratureEntity();
						resultEntity.setCode(e.getAttribute("code"));

						// getAttribute yields an empty string for a missing attribute, so absent
						// fields become empty rather than null.
						resultEntity.setName((e.getAttribute("LibraryName")));
						resultEntity.setPermissionInfo(e.getAttribute("Permission"));
						resultEntity.setSubSubjects(e.getAttribute("SubLibraryName"));
					}
				}
			}
		} catch (XPathExpressionException e) 
		{
			e.printStackTrace();
			DebugLog.i("info", "---XPathyichang--" + e);
		}
		return resultEntity;
	}
}
