/*
 * Stand-in for the CNKI reader's native library (com.drarorel.android.cnkireader.FontList): the
 * fonts the renderer knows, here a single name.
 */
package com.drarorel.android.cnkireader;

import java.util.Collections;
import java.util.List;

public class FontList {

	static final String DEFAULT_FONT = "DroidSansFallback";

	FontList() {
	}

	/** Font names for a charset (134 = GB2312); always the one default font. */
	public List<String> getFontList(int charset) {
		return Collections.singletonList(DEFAULT_FONT);
	}
}
