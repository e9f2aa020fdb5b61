/*
 * Holds the two paging totals as ints, zero until set, with plain getters and setters for list
 * answers to share.
 */
package com.drarorel.cpad.bean;

/**
 * Paging totals shared by list answers (TotalPage, TotalCount).
 */
public class BaseEntity {
	private int totalPage;
	private int totalCount;

	public BaseEntity() {
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
