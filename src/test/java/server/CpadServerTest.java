/*
 * Each test gets a new CpadServer started with port 0 and stopped afterwards, so an item granted
 * or a device bound in one test does not carry into the next. The tests reach it only through
 * HTTP: fetch sends the request and stores the response code and Content-Length in fields that the
 * next assertions read, and call parses the body as JSON. The helpers search, login and field
 * build the form bodies. The tests cover paged search and filters, login and SMS-code
 * registration, ownership-gated downloads, and subscriptions with the device limit.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server's rules the app's jobs rest on, through plain HTTP. */
public class CpadServerTest {
	/**
	 * The tests log in with this account without registering it first, so the server must already
	 * know it.
	 */
	private static final String DEMO = "demo@cpad.example", PASSWORD = "cpad123";
	private CpadServer server;
	/**
	 * Both are overwritten by every fetch; length is -1 when the response has no Content-Length.
	 */
	private int status, length;

	@Before
	public void setUp() throws IOException {
		server = CpadServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private byte[] fetch(String url, String form, String... headers) throws IOException {
		// An absolute URL (such as the DownLoadUrl that FileDown returns) is used as it is;
		// anything else is an API name, possibly with a query, put under base()/api/.
		HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : server.base() + "/api/" + url).openConnection();
		// Headers come as name, value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) {
			c.setRequestProperty(headers[i], headers[i + 1]);
		}
		// A null form sends a GET with no body. An empty string still makes HttpURLConnection send
		// a POST with an empty body, as SynSubscribeInfo and VerifyDevice are called.
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Getting the response code sends the request, so status is set even when the body is an
		// error.
		status = c.getResponseCode();
		length = c.getContentLength();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// For codes of 400 and above, getInputStream throws, so the body is read from the error
		// stream instead.
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
		}
		return body.toByteArray();
	}

	private JSONObject call(String url, String form, String... headers) throws IOException {
		return JSON.parseObject(new String(fetch(url, form, headers), StandardCharsets.UTF_8));
	}

	private static String field(String name, Object json) throws IOException {
		// A String is sent as it is; any other value is first serialized to JSON. For example,
		// {"SourceCode":"SXXB"} becomes SourceInfo=%7B%22SourceCode%22%3A%22SXXB%22%7D.
		return name + "=" + URLEncoder.encode(json instanceof String ? (String) json : JSON.toJSONString(json), "UTF-8");
	}

	private JSONObject search(String keyword, String condition, String db, String subject, String order, int page) throws IOException {
		JSONObject q = new JSONObject();
		q.put("keyWord", keyword);
		q.put("condition", condition);
		q.put("DataBase", db);
		q.put("subject", subject);
		q.put("order", order);
		q.put("page", page);
		return call("Literature_Search_Url", field("SearchInfo", q));
	}

	private String login(String name, String password) throws IOException {
		JSONObject info = new JSONObject();
		info.put("UserName", name);
		info.put("UserPassword", password);
		JSONObject r = call("Login", field("UserInfo", info));
		// Only the code E0012 counts as a successful login; any other answer returns null, which
		// the wrong-password check relies on.
		return "E0012".equals(r.getString("ErrorCode")) ? r.getString("UID") : null;
	}

	@Test
	public void searchFiltersByFieldSourceAndSubjectAndPages() throws IOException {
		// The 216 rows at 10 per page make 22 pages: 21 full pages plus 6 rows on page 22, which
		// is why index 5 is the last row and page 23 is empty.
		JSONObject all = search("", "", "", "", "发表时间", 1);
		assertEquals(216, all.getIntValue("TotalCount"));
		assertEquals(22, all.getIntValue("TotalPage"));
		// An empty order gives exactly the same answer as ordering by publish date.
		assertEquals(search("", "", "", "", "", 1), all);
		JSONObject last = search("", "", "", "", "", 22).getJSONArray("CateList").getJSONObject(5);
		assertEquals(0, search("", "", "", "", "", 23).getJSONArray("CateList").size());
		// Newest first: the dates are compared as strings, which matches date order only while
		// they share one format.
		assertTrue(all.getJSONArray("CateList").getJSONObject(0).getString("PublishDate").compareTo(last.getString("PublishDate")) >= 0);

		// Several authors are joined with ';', so the first one is searched for in the author
		// field.
		String author = last.getString("Author").split(";")[0];
		for (Object o : search(author, "作者", "", "", "", 1).getJSONArray("CateList")) {
			assertTrue(((JSONObject) o).getString("Author").contains(author));
		}
		// The CDMD source holds only master's and doctoral theses, 48 of them.
		JSONObject theses = search("", "", "CDMD", "", "", 1);
		assertEquals(48, theses.getIntValue("TotalCount"));
		for (Object o : theses.getJSONArray("CateList")) {
			assertTrue(((JSONObject) o).getString("Source").matches("硕士|博士"));
		}
		// The first CJFD row of subject I002, ordered by citation count, has its abstract fetched;
		// that abstract must list the subject and name the journal database.
		JSONObject item = search("", "", "CJFD", "I002", "被引频次", 1).getJSONArray("CateList").getJSONObject(0);
		JSONObject content = call("GetAbstract_Url?filename=" + item.getString("Code"), null).getJSONObject("Content");
		assertTrue(content.getString("Subject").contains("I002"));
		assertEquals("期刊", content.getString("SourceDatabase"));
	}

	@Test
	public void loginRefusesWrongPasswordAndPhoneRegisterNeedsIssuedCode() throws IOException {
		assertEquals(null, login(DEMO, "wrong1"));
		assertTrue(login(DEMO, PASSWORD) != null);

		// The issued SMS code appears only in the server's standard output, so System.out is
		// swapped for a buffer and restored in finally, even if the call fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			call("GetActivationCode/13800001111/dev1", null);
		} finally {
			System.setOut(out);
		}
		// The code is the six digits printed after the phone number.
		Matcher m = Pattern.compile("13800001111: (\\d{6})").matcher(log.toString("UTF-8"));
		assertTrue(m.find());
		JSONObject r = new JSONObject();
		r.put("UserName", "13800001111");
		r.put("UserPassword", "secret1");
		r.put("UserType", "mobile");
		// This picks a code that is sure to differ from the issued one, and the server refuses it
		// with E0039.
		r.put("Captcha", m.group(1).equals("000000") ? "111111" : "000000");
		assertEquals("E0039", call("Register", field("Register", r)).getString("ErrorCode"));
		r.put("Captcha", m.group(1));
		JSONObject done = call("Register", field("Register", r));
		// E0001 means the registration succeeded, and the UID it returns is the one a later login
		// gives.
		assertEquals("E0001", done.getString("ErrorCode"));
		assertEquals(done.getString("UID"), login("13800001111", "secret1"));
	}

	@Test
	public void issueFileOnlyForItsOwner() throws IOException {
		String uid = login(DEMO, PASSWORD);
		// The TokenSecret header is the Base64 of the user name and password joined by "$$$".
		String token = Base64.getEncoder().encodeToString((DEMO + "$$$" + PASSWORD).getBytes(StandardCharsets.UTF_8));
		JSONObject buy = new JSONObject();
		buy.put("PYKM", "JSJY");
		buy.put("Year", "2016");
		buy.put("Period", "03");
		buy.put("PurchaseWay", "单期");
		buy.put("IsPurchase", "true");
		// Until ownership is granted, the purchase is answered with E0008 and the download is
		// refused with E0007.
		assertEquals("E0008", call("PurchaseHandler", field("PurchaseInfo", buy), "UID", uid).getString("ErrorCode"));
		assertEquals("E0007", call("FileDown", "filename=JSJY201603", "UID", uid).getString("ErrorCode"));

		Grants.own(server, DEMO, "JSJY201603");
		JSONArray issues = call("GetPeriodList", "pykm=JSJY&year=2016", "TokenSecret", token).getJSONArray("KanQiList");
		for (Object o : issues) {
			// IsLatest is true for the owned issue JSJY201603 and false for every other issue of
			// that year.
			assertEquals(((JSONObject) o).getString("ThName").equals("JSJY201603"), ((JSONObject) o).getBooleanValue("IsLatest"));
		}
		String url = call("FileDown", "filename=JSJY201603", "UID", uid).getString("DownLoadUrl");
		// ISO-8859-1 turns each byte into one char, so the string length equals the byte count
		// compared with Content-Length.
		String pdf = new String(fetch(url, null), StandardCharsets.ISO_8859_1);
		assertEquals(200, status);
		assertEquals(pdf.length(), length);
		assertTrue(pdf.length() > 1024 && pdf.startsWith("%PDF-") && pdf.endsWith("%%EOF\n"));
		assertTrue(pdf.contains("/Type /Page ") && pdf.contains("/MediaBox"));
		// The download URL carries the owner's UID; with another UID in its place, the answer is
		// 404.
		fetch(url.replace(uid, "someone-else"), null);
		assertEquals(404, status);
	}

	@Test
	public void articleIsPricedNeverSoldAndItsFileNeedsOwnership() throws IOException {
		String uid = login(DEMO, PASSWORD);
		String[] keys = {"ErrorCode", "ErrorMessage", "DTableName", "TableName", "Articlename", "HasRight", "PagePrice",
				"TotalPrice", "PageCount", "Balance", "Ticket"};
		// The check answer carries all the price fields even when it refuses the request. PAY is
		// unpaid (E0008) until the item is owned, and an empty uid gives E0010.
		JSONObject check = call("GetPayHandler_Url?fn=CMFD20140001.nh&uid=" + uid + "&action=check", null, "UID", uid);
		assertEquals("E0007", check.getString("ErrorCode"));
		assertTrue(check.keySet().containsAll(java.util.Arrays.asList(keys)));
		assertEquals("E0008", call("GetPayHandler_Url?fn=CMFD20140001.nh&uid=" + uid + "&action=PAY", null, "UID", uid).getString("ErrorCode"));
		assertEquals("E0010", call("GetPayHandler_Url?fn=CMFD20140001.nh&uid=&action=check", null).getString("ErrorCode"));
		fetch("ArticleFile?FileName=CMFD20140001.nh&DbCode=CMFD", null, "UID", uid);
		assertEquals(404, status);

		Grants.own(server, DEMO, "CMFD20140001.nh");
		assertEquals("E0001", call("GetPayHandler_Url?fn=CMFD20140001.nh&uid=" + uid + "&action=PAY", null, "UID", uid).getString("ErrorCode"));
		byte[] pdf = fetch("ArticleFile?FileName=CMFD20140001.nh&DbCode=CMFD", null, "UID", uid);
		assertEquals(200, status);
		assertTrue(pdf.length > 1024 && pdf.length == length);
	}

	@Test
	public void shelfIsEmptyUntilSubscribedAndDevicesAreLimited() throws IOException {
		String uid = login(DEMO, PASSWORD);
		// E0042 means an empty shelf: nothing has been subscribed to yet.
		assertEquals("E0042", call("SynSubscribeInfo", "", "UID", uid).getString("ErrorCode"));
		JSONObject source = new JSONObject();
		source.put("SourceCode", "SXXB");
		JSONObject added = call("Subscription", field("SourceInfo", source), "UID", uid);
		assertEquals("SXXB201604", added.getJSONObject("LatestMagaKanQi").getString("ThName"));
		// Subscribing to the same source a second time is refused with E0070.
		assertEquals("E0070", call("Subscription", field("SourceInfo", source), "UID", uid).getString("ErrorCode"));
		assertEquals("SXXB", call("SynSubscribeInfo", "", "UID", uid).getJSONArray("KanQiList").getJSONObject(0).getString("PYKM"));

		// Devices 1 to 3 are unbound (E0207) and report how many were bound before them; for i = 2
		// that is "1". After BindDevice they verify as bound (E0204). The fourth device hits the
		// limit of three (E0203).
		for (int i = 1; i <= 4; i++) {
			// SecretKey is the Base64 of the user name and ":device" plus the device number.
			String key = Base64.getEncoder().encodeToString((DEMO + ":device" + i).getBytes(StandardCharsets.UTF_8));
			JSONObject verify = call("VerifyDevice", "", "UID", uid, "SecretKey", key);
			assertEquals(i <= 3 ? "E0207" : "E0203", verify.getString("ErrorCode"));
			if (i <= 3) {
				assertEquals(String.valueOf(i - 1), verify.getString("BindedTerminalNumber"));
				assertEquals("E0001", call("BindDevice", "platform=android&client=pad", "UID", uid, "SecretKey", key).getString("ErrorCode"));
				assertEquals("E0204", call("VerifyDevice", "", "UID", uid, "SecretKey", key).getString("ErrorCode"));
			}
		}
	}
}
