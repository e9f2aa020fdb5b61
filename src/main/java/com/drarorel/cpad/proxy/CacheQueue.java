/*
 * Keeps a first-in-first-out cache of page bitmaps in a shared static list keyed by page number.
 * add2CacheQueue appends pages not yet held and, once ten entries exist, evicts the oldest one.
 * isInCacheQueue and getBitmap find entries by a linear scan.
 */
package com.drarorel.cpad.proxy;

import android.graphics.Bitmap;

import com.drarorel.cpad.bean.CacheQueueBean;

import java.util.ArrayList;

public class CacheQueue {
	public static  ArrayList<CacheQueueBean> cacheQueue = new ArrayList<CacheQueueBean>();
	/** 队列大小 */
	private static final  int CacheQueueSize = 10;
	/**
	 * 缓存位图
	 */
	public static void add2CacheQueue(CacheQueueBean bean) {
		if (cacheQueue != null) {
			if (cacheQueue.size() < CacheQueueSize) {
				// A page already cached is left untouched, so its bitmap is not replaced and its
				// place in eviction order does not move.
				if (!isInCacheQueue(bean.getpNum())) {
					cacheQueue.add(bean);
				}
			} else {
				if (!isInCacheQueue(bean.getpNum())) {
					// Index 0 holds the earliest added entry, so eviction follows insertion order,
					// not last use.
					cacheQueue.remove(0);
					cacheQueue.add(bean);
				}
			}
		}
	}
	/**
	 * 是否存在缓存中
	 */
	public static boolean isInCacheQueue(int pageNum) {
		boolean inCache = false;
		for (int i = 0; i < cacheQueue.size(); i++) {
			if (pageNum == cacheQueue.get(i).getpNum()) {
				inCache = true;
				break;
			}
		}
		return inCache;
	}
	/**
	 * 获得缓存中位图
	 */
	public static Bitmap getBitmap(int pageNum) {
		Bitmap bitmap = null;
		if (cacheQueue != null) {
			if (cacheQueue.size() > 0) {
				for (int i = 0; i < cacheQueue.size(); i++) {
					// The first match wins; null is returned when the page is absent.
					if (pageNum == cacheQueue.get(i).getpNum()) {
						bitmap = cacheQueue.get(i).getBitmap();
						break;
					}
				}
			}
		}
		return bitmap;
	}
}
