/*
 * Pairs an int pNum with a Bitmap so both travel together as one entry; the no-argument
 * constructor leaves pNum at 0 and bitmap null.
 */
package com.drarorel.cpad.bean;

import android.graphics.Bitmap;

public class CacheQueueBean {
	private int pNum;
	private Bitmap bitmap;

	public CacheQueueBean() {
	}

	public CacheQueueBean(int pNum, Bitmap bitmap) {
		this.pNum = pNum;
		this.bitmap = bitmap;
	}

	public int getpNum() {
		return pNum;
	}

	public void setpNum(int pNum) {
		this.pNum = pNum;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
