package com.drarorel.cpad.bean;

import java.util.ArrayList;

/**
 * A subscription group: the header row (code, name) and its child categories.
 */
public class JournalSubscribePackEntity {
	private String code;
	private String name;
	private ArrayList<JournalSubscribeEntity> subscribeEntities;

	public JournalSubscribePackEntity() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The stored list itself (callers add to it), or null until set. */
	public ArrayList<JournalSubscribeEntity> getSubscribeEntities() {
		return subscribeEntities;
	}

	public void setSubscribeEntities(ArrayList<JournalSubscribeEntity> subscribeEntities) {
		this.subscribeEntities = subscribeEntities;
	}
}
