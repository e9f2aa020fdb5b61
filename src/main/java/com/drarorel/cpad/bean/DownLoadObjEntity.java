package com.drarorel.cpad.bean;

import java.io.Serializable;

/**
 * A download job for HomeActivity's queue: the payload (JournalEntity, JournalSummary or
 * DownLoadConditionEntity) and the action broadcast, with the payload as extra "object", when done.
 */
public class DownLoadObjEntity {
	private final Serializable obj;
	private final String action;

	public DownLoadObjEntity(Serializable obj, String action) {
		this.obj = obj;
		this.action = action;
	}

	public Serializable getObj() {
		return obj;
	}

	public String getAction() {
		return action;
	}
}
