package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the files the app's web server hands out: PDFs of articles and issues (written
 * here from the data, with the PDF's standard Chinese font STSong-Light), cover images and the
 * update APK. Part of the server stand-in (CpadServer).
 */
final class Docs {
	/** Marks a page break in the lines given to pdf(). */
	static final String PAGE = "\f";
	private static final int CHARS_PER_LINE = 30, LINES_PER_PAGE = 36;

	private Docs() {
	}

	/** A PDF of the given lines, wrapped, with a new page at each PAGE mark and when a page is full. */
	static byte[] pdf(List<String> lines) {
		List<String> wrapped = new ArrayList<String>();
		for (String line : lines) {
			for (int i = 0; i == 0 || i < line.length(); i += CHARS_PER_LINE) {
				wrapped.add(line.substring(i, Math.min(line.length(), i + CHARS_PER_LINE)));
			}
		}
		List<List<String>> pages = new ArrayList<List<String>>();
		List<String> page = new ArrayList<String>();
		pages.add(page);
		for (String line : wrapped) {
			if (PAGE.equals(line) || page.size() >= LINES_PER_PAGE) {
				page = new ArrayList<String>();
				pages.add(page);
			}
			if (!PAGE.equals(line)) {
				page.add(line);
			}
		}
		List<String> objs = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages.size(); i++) {
			kids.append(6 + 2 * i).append(" 0 R ");
		}
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
		objs.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [4 0 R] >>");
		objs.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /CIDSystemInfo << /Registry (Adobe) "
				+ "/Ordering (GB1) /Supplement 2 >> /FontDescriptor 5 0 R >>");
		objs.add("<< /Type /FontDescriptor /FontName /STSong-Light /Flags 4 /FontBBox [-25 -254 1000 880] /ItalicAngle 0 "
				+ "/Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
		for (int i = 0; i < pages.size(); i++) {
			StringBuilder s = new StringBuilder("BT /F1 14 Tf 20 TL 60 780 Td\n");
			for (String line : pages.get(i)) {
				s.append('<');
				for (char c : line.toCharArray()) {
					s.append(String.format("%04X", (int) c));
				}
				s.append("> Tj T*\n");
			}
			s.append("ET");
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> "
					+ "/Contents " + (7 + 2 * i) + " 0 R >>");
			objs.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
		}
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.size()];
		for (int i = 0; i < objs.size(); i++) {
			offsets[i] = out.length();
			out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = out.length();
		out.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			out.append(String.format("%010d 00000 n \n", offset));
		}
		out.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return out.toString().getBytes(StandardCharsets.US_ASCII);
	}

	/** A cover: a PNG in a colour taken from the key, with a band marking the issue. */
	static byte[] cover(String key) throws IOException {
		BufferedImage img = new BufferedImage(210, 280, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		int h = key.hashCode();
		g.setColor(new Color(0x404040 | (h & 0xBFBFBF)));
		g.fillRect(0, 0, 210, 280);
		g.setColor(Color.WHITE);
		g.fillRect(20, 40 + Math.abs(h % 160), 170, 24);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The update package: a zip (an APK is one) carrying the version and its notes. */
	static byte[] apk(String version, String notes) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
		zip.write(("Manifest-Version: 1.0\nVersion-Name: " + version + "\n").getBytes(StandardCharsets.UTF_8));
		zip.putNextEntry(new ZipEntry("assets/release-notes.txt"));
		zip.write(notes.getBytes(StandardCharsets.UTF_8));
		zip.close();
		return out.toByteArray();
	}
}
