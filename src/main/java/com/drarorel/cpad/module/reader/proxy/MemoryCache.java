package com.drarorel.cpad.module.reader.proxy;

import android.graphics.Bitmap;

import com.drarorel.cpad.bean.CacheQueueBean;
import com.drarorel.cpad.proxy.CacheQueue;

/**
 * The reader's page bitmap cache, one for the app. It keeps its pages in CacheQueue (at most 10,
 * oldest dropped first) and serialises access, since pages are rendered on a worker thread.
 */
public class MemoryCache {
	private static MemoryCache instance;
	/** Counts the clears; a page rendered for a document that has since closed is not kept. */
	private int generation;

	private MemoryCache() {
	}

	public static synchronized MemoryCache getInstance() {
		if (instance == null) {
			instance = new MemoryCache();
		}
		return instance;
	}

	/**
	 * 缓存页面位图，pageNum 为 0 起的页码. Kept only when the cache has not been cleared since
	 * generation was read.
	 */
	public synchronized void put(int generation, int pageNum, Bitmap bitmap) {
		if (bitmap != null && generation == this.generation) {
			CacheQueue.add2CacheQueue(new CacheQueueBean(pageNum, bitmap));
		}
	}

	public synchronized int getGeneration() {
		return generation;
	}

	/** Returns the cached page bitmap, or null when the page is not cached. */
	public synchronized Bitmap get(int pageNum) {
		return CacheQueue.getBitmap(pageNum);
	}

	/**
	 * Drops every cached page. The bitmaps are not recycled here: a page view may still hold one,
	 * and they are freed once nothing refers to them.
	 */
	public synchronized void clearCache() {
		CacheQueue.cacheQueue.clear();
		generation++;
	}
}
