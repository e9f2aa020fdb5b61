/*
 * Groups a heading name with an ArrayList of JournalSummaryNode items. The setter stores, and the
 * getter returns, that same list reference rather than a copy.
 */
package com.drarorel.cpad.bean;

import java.util.ArrayList;

public class JournalSummaryNodesPack {
	/**
	 * 期刊首页大类名
	 */
	private String Name;
	
	/**
	 * 期刊首页大类下所包含的列表
	 */
	private ArrayList<JournalSummaryNode> Nodes;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public ArrayList<JournalSummaryNode> getNodes() {
		return Nodes;
	}

	public void setNodes(ArrayList<JournalSummaryNode> nodes) {
		Nodes = nodes;
	}
}
