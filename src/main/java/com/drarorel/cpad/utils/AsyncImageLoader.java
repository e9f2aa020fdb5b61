/*
 * Holds no state; the constructor ignores its context and does nothing.
 */
package com.drarorel.cpad.utils;

import android.content.Context;

/**
 * 图片异步加载器。封面实际由Universal Image Loader显示，调用方只创建实例
 */
public class AsyncImageLoader {

	public AsyncImageLoader(Context context) {
	}
}
