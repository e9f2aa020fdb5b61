/*
 * Stand-in for the CNKI reader's native library (com.drarorel.android.cnkireader.ReaderExLib), a
 * plain stand-in with no renderer. Open answers a handle for an existing PDF file (0 otherwise);
 * page count and sizes come from the file's uncompressed /Type /Page objects and their /MediaBox
 * (inherited or missing boxes fall back to the file's first /MediaBox, then A4). Setup calls do
 * nothing. RenderPage answers a blank white page of the asked size.
 */
package com.drarorel.android.cnkireader;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReaderExLib {

	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final String NUM = "([-+]?[\\d.]+)";
	private static final Pattern MEDIA_BOX = Pattern.compile(
			"/MediaBox\\s*\\[\\s*" + NUM + "\\s+" + NUM + "\\s+" + NUM + "\\s+" + NUM + "\\s*\\]");
	/** A4 in points. */
	private static final double[] A4 = { 0, 0, 595, 842 };

	/** Page sizes (1/7200 inch) of each open document, by handle. */
	private static final Map<Integer, int[][]> sDocs = new HashMap<Integer, int[][]>();
	private static int sNextHandle = 1;

	private ReaderExLib() {
	}

	public static void SetLogPath(String path, int level) {
	}

	public static void UnZip(String zipPath, String entryPrefix, String destDir) {
	}

	public static void Init(String libDir, String[] fontDirs) {
	}

	public static FontList GetFontList() {
		return new FontList();
	}

	public static void SetBaseFontEx(String fontName, int charset) {
	}

	/** Opens a PDF file; answers its handle, or 0 when it is missing, unreadable or not a PDF. */
	public static synchronized int Open(String path) {
		int[][] pages = readPages(path);
		if (pages == null) {
			return 0;
		}
		int handle = sNextHandle++;
		sDocs.put(handle, pages);
		return handle;
	}

	/** Device-bound open: no DRM here, so the same as Open. */
	public static int Open2(String path, int a, int b, int c, String deviceId) {
		return Open(path);
	}

	/** No catalogue is read: null. */
	public static byte[] GetCatalogXML(int handle) {
		return null;
	}

	public static synchronized int GetPageCount(int handle) {
		int[][] pages = sDocs.get(handle);
		return pages == null ? 0 : pages.length;
	}

	/** {width, height} of page pageNo (1-based) in 1/7200 inch; null for an unknown handle or page. */
	public static synchronized int[] GetPageSize(int handle, int pageNo) {
		int[][] pages = sDocs.get(handle);
		if (pages == null || pageNo < 1 || pageNo > pages.length) {
			return null;
		}
		return pages[pageNo - 1].clone();
	}

	/** Page pageNo (1-based) as a blank white width x height bitmap; null for an unknown handle or page. */
	public static synchronized Bitmap RenderPage(int handle, int pageNo, int width, int height) {
		if (GetPageSize(handle, pageNo) == null) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return bitmap;
	}

	private static int[][] readPages(String path) {
		String text;
		try {
			File file = new File(path);
			if (!file.isFile()) {
				return null;
			}
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				byte[] data = new byte[(int) in.length()];
				in.readFully(data);
				text = new String(data, "ISO-8859-1");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		if (!text.startsWith("%PDF-")) {
			return null;
		}
		double[] fallback = mediaBox(text);
		if (fallback == null) {
			fallback = A4;
		}
		List<int[]> pages = new ArrayList<int[]>();
		for (String obj : text.split("endobj")) {
			if (PAGE.matcher(obj).find()) {
				double[] box = mediaBox(obj);
				if (box == null) {
					box = fallback;
				}
				// Points are 1/72 inch.
				pages.add(new int[] { (int) Math.round(Math.abs(box[2] - box[0]) * 100),
						(int) Math.round(Math.abs(box[3] - box[1]) * 100) });
			}
		}
		return pages.toArray(new int[pages.size()][]);
	}

	private static double[] mediaBox(String s) {
		Matcher m = MEDIA_BOX.matcher(s);
		if (!m.find()) {
			return null;
		}
		try {
			double[] box = new double[4];
			for (int i = 0; i < 4; i++) {
				box[i] = Double.parseDouble(m.group(i + 1));
			}
			return box;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
