/*
 * Loads the data file, sorting each journal's issues by ThName in descending string order so that
 * index 0 is what subscription and synSubscribe take as the latest issue. Every request goes
 * through handle: params merges the query and a url-encoded body, then api dispatches on the name
 * after /api/ (or file serves /files/ and /img/) while holding the server's lock, which guards the
 * in-memory users, devices, subscriptions and activation codes. The reply's Java type picks the
 * response: JSONObject as JSON, String as HTML, byte[] as PNG, APK or PDF by path suffix, null as
 * 404, any exception as 500. Requests name their user by UID or by a Base64 TokenSecret of
 * name$$$password.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's web server (the one CommonWebService's addresses name). An HTTP server on
 * 127.0.0.1 answering "/api/NAME" in the forms the app reads (see shared notes server-api.md),
 * serving issue PDFs and the update APK under "/files/" and covers under "/img/". Replies are
 * computed from the request and the data file (stubs/server/data.json, or the cpad.server.data
 * property). Sign-in is a user table in memory; billing always answers unpaid (every balance is
 * 0) and nothing here grants a purchase. Activation codes are written to System.out.
 * Run alone: java -cp target/classes:fastjson.jar server.CpadServer
 */
public class CpadServer {
	static final String DEFAULT_BASE = "http://127.0.0.1:18088";
	private static final int SEARCH_PAGE_SIZE = 10, MAX_DEVICES = 3, MAX_SUBSCRIPTIONS = 50;
	private static final String BALANCE = "0.00";
	private static final double PAGE_PRICE = 0.5;
	/** Source database codes (and labels) to the source types they hold. */
	private static final Map<String, String> DATABASES = new HashMap<String, String>();
	/** Source type to the database code an article's file is filed under. */
	private static final Map<String, String> DB_CODES = new HashMap<String, String>();

	static {
		String[] pairs = {"CJFD", "期刊", "CDMD", "硕士博士", "CMFD", "硕士", "CDFD", "博士", "CPFD", "会议", "CCND", "报纸",
				"期刊", "期刊", "论文", "硕士博士", "硕士", "硕士", "博士", "博士", "会议", "会议", "报纸", "报纸"};
		for (int i = 0; i < pairs.length; i += 2) {
			DATABASES.put(pairs[i], pairs[i + 1]);
		}
		for (String code : new String[]{"CJFD", "CMFD", "CDFD", "CPFD", "CCND"}) {
			DB_CODES.put(DATABASES.get(code), code);
		}
	}

	/** One account of the sign-in stand-in. */
	static class User {
		final String name, password, uid;
		/** Article codes, issue ThNames, and PYKM+year for a whole year. Only test code adds to it. */
		final Set<String> owned = new HashSet<String>();
		/** Subscribed journals: PYKM to the ThName that was latest when it was last seen. */
		final Map<String, String> journals = new LinkedHashMap<String, String>();
		/** Subscribed subject libraries: code to name. */
		final Map<String, String> libraries = new LinkedHashMap<String, String>();
		final List<String> devices = new ArrayList<String>();

		User(String name, String password) {
			this.name = name;
			this.password = password;
			uid = UUID.randomUUID().toString().replace("-", "");
		}
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final Map<String, String> activationCodes = new HashMap<String, String>();
	private final List<JSONObject> journals = new ArrayList<JSONObject>();
	private final List<JSONObject> articles = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> articleByCode = new HashMap<String, JSONObject>();
	private final JSONObject subjects, version;
	private final SecureRandom random = new SecureRandom();
	private String base;
	private HttpServer http;
	/** Logs each request (set when run alone). */
	private boolean verbose;
	private ExecutorService executor;

	private CpadServer() throws IOException {
		String file = System.getProperty("cpad.server.data", "stubs/server/data.json");
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		subjects = data.getJSONObject("subjects");
		version = data.getJSONObject("version");
		for (Object o : data.getJSONArray("journals")) {
			JSONObject j = (JSONObject) o;
			Collections.sort(j.getJSONArray("issues"), new Comparator<Object>() {
				public int compare(Object a, Object b) {
					return thName(j, (JSONObject) b).compareTo(thName(j, (JSONObject) a));
				}
			});
			journals.add(j);
		}
		for (Object o : data.getJSONArray("articles")) {
			articles.add((JSONObject) o);
			articleByCode.put(((JSONObject) o).getString("code"), (JSONObject) o);
		}
		for (Object o : data.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			users.put(u.getString("name"), new User(u.getString("name"), u.getString("password")));
		}
	}

	/** Starts a server on 127.0.0.1 at the given port (0: any free port, see base()). */
	public static CpadServer start(int port) throws IOException {
		CpadServer server = new CpadServer();
		System.setProperty("java.awt.headless", "true");
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.base = "http://127.0.0.1:" + server.http.getAddress().getPort();
		server.executor = Executors.newCachedThreadPool();
		server.http.setExecutor(server.executor);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	/** The port of the base address setting (System property cpad.server). */
	public static int port() {
		int port = URI.create(System.getProperty("cpad.server", DEFAULT_BASE)).getPort();
		return port < 0 ? 80 : port;
	}

	/** The address it answers at, e.g. http://127.0.0.1:18088. */
	public String base() {
		return base;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		CpadServer server = start(port());
		server.verbose = true;
		System.out.println("[CpadServer] listening on " + server.base);
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			if (verbose) {
				System.out.println("[CpadServer] " + ex.getRequestMethod() + " " + path);
			}
			Object reply = null;
			synchronized (this) {
				if (path.startsWith("/api/")) {
					String[] name = path.substring(5).split("/", 2);
					reply = api(name[0], name.length > 1 ? name[1] : "", p, ex);
				} else if (path.startsWith("/files/") || path.startsWith("/img/")) {
					reply = file(path, p);
				}
			}
			if (reply instanceof JSONObject) {
				send(ex, 200, "application/json; charset=utf-8",
						JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof byte[]) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".apk")
						? "application/vnd.android.package-archive" : "application/pdf", (byte[]) reply);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** Query parameters plus the form fields of a url-encoded body. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.contains("x-www-form-urlencoded")) {
			decode(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void decode(String form, Map<String, String> p) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static String header(HttpExchange ex, String name) {
		String value = ex.getRequestHeaders().getFirst(name);
		return value == null ? "" : value.trim();
	}

	private static String base64(String s) {
		try {
			return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/** The user of a request: the UID header (or UID/uid parameter), else TokenSecret's name and password. */
	private User user(HttpExchange ex, Map<String, String> p) {
		String uid = header(ex, "UID");
		if (uid.isEmpty()) {
			uid = str(p.containsKey("UID") ? p.get("UID") : p.get("uid"));
		}
		User u = byUid(uid);
		if (u != null) {
			return u;
		}
		String[] token = base64(header(ex, "TokenSecret")).split("\\$\\$\\$", 2);
		u = users.get(token[0]);
		return u != null && token.length == 2 && u.password.equals(token[1]) ? u : null;
	}

	/** The device serial that SecretKey ("name:device") carries for this user, or "". */
	private static String device(HttpExchange ex, User u) {
		String key = base64(header(ex, "SecretKey"));
		return key.startsWith(u.name + ":") ? key.substring(u.name.length() + 1) : "";
	}

	// ---------------------------------------------------------------- helpers

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONObject result(String code, String message) {
		return obj("ErrorCode", code, "ErrorMessage", message);
	}

	/** A form field holding a JSON object, or an empty object. */
	private static JSONObject form(Map<String, String> p, String name) {
		try {
			JSONObject o = JSON.parseObject(p.get(name));
			return o == null ? new JSONObject() : o;
		} catch (RuntimeException e) {
			return new JSONObject();
		}
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString().trim();
	}

	/** A positive number, else def. */
	private static int num(String s, int def) {
		try {
			return Math.max(1, Integer.parseInt(s.trim()));
		} catch (RuntimeException e) {
			return def;
		}
	}

	private User byUid(String uid) {
		for (User u : users.values()) {
			if (!str(uid).isEmpty() && u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	private static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.min(all.size(), (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static int pages(int count, int size) {
		return (count + size - 1) / size;
	}

	private static String thName(JSONObject journal, JSONObject issue) {
		return journal.getString("pykm") + issue.getString("year") + issue.getString("period");
	}

	private JSONObject journal(String pykm) {
		for (JSONObject j : journals) {
			if (j.getString("pykm").equalsIgnoreCase(str(pykm))) {
				return j;
			}
		}
		return null;
	}

	private List<JSONObject> issues(JSONObject journal, String year) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : journal.getJSONArray("issues")) {
			if (year == null || ((JSONObject) o).getString("year").equals(year)) {
				list.add((JSONObject) o);
			}
		}
		return list;
	}

	private JSONObject issue(JSONObject journal, String year, String period) {
		for (JSONObject i : issues(journal, year)) {
			if (i.getString("period").equals(period)) {
				return i;
			}
		}
		return null;
	}

	private static boolean owns(User u, JSONObject journal, JSONObject issue) {
		return u != null && (u.owned.contains(thName(journal, issue))
				|| u.owned.contains(journal.getString("pykm") + issue.getString("year")));
	}

	private JSONObject kanQi(JSONObject j, JSONObject issue, boolean latest) {
		String th = thName(j, issue);
		return obj("PYKM", j.getString("pykm"), "Year", issue.getString("year"), "Period", issue.getString("period"),
				"CNName", j.getString("name"), "ThName", th, "CoverUrl", base + "/img/" + j.getString("pykm") + "/" + th + ".png",
				"BookUrl", "", "IsLatest", String.valueOf(latest));
	}

	private static String[] list(JSONObject a, String key) {
		String s = str(a.getString(key));
		return s.isEmpty() ? new String[0] : s.split(";");
	}

	private static int pageCount(JSONObject a) {
		String[] range = a.getString("pages").split("-");
		return range.length < 2 ? 1 : Integer.parseInt(range[1]) - Integer.parseInt(range[0]) + 1;
	}

	// ---------------------------------------------------------------- endpoints

	private Object api(String name, String arg, Map<String, String> p, HttpExchange ex) throws IOException {
		User u = user(ex, p);
		switch (name) {
		case "Literature_Search_Url":
			return search(form(p, "SearchInfo"));
		case "GetAbstract_Url":
			JSONObject a = articleByCode.get(str(p.get("filename")));
			return a == null ? result("E0002", "文献不存在") : obj("ErrorCode", "E0001", "ErrorMessage", "", "Content", detail(a));
		case "GetRelateLite_Url":
			return related(articleByCode.get(str(p.get("filename"))));
		case "GetAcademicPeriodical":
		case "GetMallMagazinePeriodical":
			return journalList(name.contains("Academic") ? "Academic" : "Magazine", str(p.get("code")),
					num(str(p.get("page")), 1), num(str(p.get("pagesize")), 20));
		case "GetSearchHandler":
			return journalSearch(str(p.get("keyword")), num(str(p.get("page")), 1), num(str(p.get("count")), 20));
		case "GetYearList":
			return yearList(journal(p.get("pykm")));
		case "GetPeriodList":
			return periodList(u, journal(p.get("pykm")), str(p.get("year")));
		case "GetBaseInfo":
			JSONObject j = journal(p.get("code"));
			return j == null ? result("E0002", "刊物不存在") : obj("ErrorCode", "E00001", "ErrorMessage", "",
					"Sponsors", j.getString("organizers"), "CBD_403", j.getString("publisher"),
					"PeriodName", j.getString("periodName"), "Issn", j.getString("issn"));
		case "GetCataLog":
			return cataLog(journal(p.get("code")), str(p.get("year")), str(p.get("period")),
					num(str(p.get("page")), 1), num(str(p.get("pagesize")), 20));
		case "GetPayHandler_Url":
			return payHandler(u, articleByCode.get(str(p.get("fn"))), str(p.get("action")));
		case "ArticleFile":
			a = articleByCode.get(str(p.get("FileName")));
			return u != null && a != null && u.owned.contains(a.getString("code")) ? Docs.pdf(articlePages(a)) : null;
		case "PurchaseHandler":
			return purchase(u, form(p, "PurchaseInfo"));
		case "VerifyDevice":
		case "BindDevice":
			return device(u, u == null ? "" : device(ex, u), name.equals("BindDevice"));
		case "FileDown":
			return fileDown(u, str(p.get("filename")));
		case "Subscription":
		case "CancelSubscription":
			return subscription(u, form(p, "SourceInfo"), name.equals("Subscription"));
		case "SynSubscribeInfo":
			return synSubscribe(u);
		case "packCourseSyncUrl":
			return courseSync(u);
		case "packCourseAddUrl":
		case "packCourseDelUrl":
			return courseChange(u, p.get("issue"), name.equals("packCourseAddUrl"));
		case "GetActivationCode":
			return activationCode(arg.split("/")[0]);
		case "Register":
			return register(form(p, "Register"));
		case "Login":
			return login(form(p, "UserInfo"));
		case "CheckUserStatusURL":
		case "CheckUserStatusHandler":
			if (u == null) {
				u = user(ex, Collections.singletonMap("UID", str(form(p, "UserInfo").getString("UID"))));
			}
			return u != null ? obj("ErrorCode", "E0001", "ErrorMessage", "", "UID", u.uid) : name.endsWith("URL")
					? obj("ErrorCode", "E0003", "ErrorMessage", "未登录", "UID", "")
					: obj("ErrorCode", "E0009", "ErrorMessage", "登录状态已失效", "UID", "");
		case "loginSuccessCheckIn":
			return u == null ? result("E0010", "未登录") : result("E0001", "签到成功");
		case "CheckBalances":
			return u == null ? obj("ErrorCode", "E0031", "ErrorMessage", "登录已失效，请重新登录", "Content", new JSONObject())
					: obj("ErrorCode", "E0001", "ErrorMessage", "", "Content",
							obj("UserName", u.name, "Balance", BALANCE, "Coupon", BALANCE));
		case "packUserTypeUrl":
			return u == null ? result("E0010", "未登录") : result("E0001", "个人用户");
		case "CheckSoftUpdate":
			return softUpdate(arg);
		case "Feedback":
			JSONObject suggestion = form(p, "Suggestion");
			if (str(suggestion.getString("Content")).isEmpty()) {
				return result("E0002", "反馈内容不能为空");
			}
			feedback.add(suggestion);
			System.out.println("[CpadServer] feedback: " + suggestion);
			return result("E0001", "反馈提交成功");
		case "CnkiCard_Order_Url":
			return html("在线购卡", "<p>知网卡面值：50元、100元、200元。</p><p>本服务为替身，暂不受理在线购卡订单。</p>");
		case "OAuthorLoginURL_QQ":
		case "OAuthorLoginURL_Sina":
			return oauth(name.endsWith("QQ") ? "QQ" : "Sina", str(p.get("nick")));
		default:
			return result("E0002", "未知接口: " + name);
		}
	}

	// Literature

	private JSONObject search(JSONObject q) {
		String keyword = str(q.getString("keyWord")), order = str(q.getString("order"));
		String db = str(q.getString("DataBase")).toUpperCase(Locale.US), subject = str(q.getString("subject"));
		String types = db.isEmpty() ? "期刊硕士博士会议报纸" : DATABASES.get(db);
		final Map<JSONObject, Integer> score = new IdentityHashMap<JSONObject, Integer>();
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject a : articles) {
			if (types == null || !types.contains(a.getString("type")) || !inSubject(a, subject)) {
				continue;
			}
			String text = field(a, str(q.getString("condition")));
			int n = keyword.isEmpty() ? 1 : text.split(java.util.regex.Pattern.quote(keyword), -1).length - 1;
			if (n > 0) {
				hits.add(a);
				score.put(a, n);
			}
		}
		final String key = order.contains("被引") ? "refs" : order.contains("下载") ? "downloads" : order.contains("相关") ? "score" : "date";
		Collections.sort(hits, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = key.equals("date") ? 0 : key.equals("score") ? score.get(b) - score.get(a)
						: b.getIntValue(key) - a.getIntValue(key);
				return c != 0 ? c : (b.getString("date") + b.getString("code")).compareTo(a.getString("date") + a.getString("code"));
			}
		});
		int page = Math.max(1, q.getIntValue("page"));
		JSONArray list = new JSONArray();
		for (JSONObject a : page(hits, page, SEARCH_PAGE_SIZE)) {
			list.add(obj("Code", a.getString("code"), "Name", a.getString("title"), "Source", a.getString("type"),
					"Author", a.getString("authors"), "Periodical", a.getString("source"), "Year", a.getString("year"),
					"Period", a.getString("period"), "PublishDate", a.getString("date"),
					"DownloadCount", a.getString("downloads"), "RefCount", a.getString("refs"), "Abstract", a.getString("abstract")));
		}
		return obj("TotalPage", pages(hits.size(), SEARCH_PAGE_SIZE), "TotalCount", hits.size(), "CateList", list);
	}

	/** A library code matches an article of that subject or of one under it. */
	private static boolean inSubject(JSONObject a, String subject) {
		for (String s : list(a, "subjects")) {
			if (s.startsWith(subject)) {
				return true;
			}
		}
		return subject.isEmpty();
	}

	/** The text a search condition (a field label) looks in; 主题 or none: title, keywords and abstract. */
	private static String field(JSONObject a, String condition) {
		if (condition.contains("作者")) {
			return a.getString("authors");
		} else if (condition.contains("篇名") || condition.contains("题名") || condition.contains("标题")) {
			return a.getString("title");
		} else if (condition.contains("关键词")) {
			return a.getString("keywords");
		} else if (condition.contains("摘要")) {
			return a.getString("abstract");
		} else if (condition.contains("单位") || condition.contains("机构")) {
			return a.getString("organization");
		} else if (condition.contains("来源") || condition.contains("刊名")) {
			return a.getString("source");
		} else if (condition.contains("全文")) {
			return a.getString("title") + "\n" + a.getString("abstract") + "\n" + str(a.getString("fulltext"));
		}
		return a.getString("title") + "\n" + a.getString("keywords") + "\n" + a.getString("abstract");
	}

	private JSONObject detail(JSONObject a) {
		String[] subs = list(a, "subjects");
		return obj("Filename", a.getString("code"), "Title", a.getString("title"), "Page", a.getString("pages"),
				"Author", a.getString("authors"), "Abstract", a.getString("abstract"), "Organization", a.getString("organization"),
				"FullText", str(a.getString("fulltext")), "Keywords", a.getString("keywords"), "JournalsName", a.getString("source"),
				"JournalsCode", str(a.getString("journal")), "Year", a.getString("year"), "Period", a.getString("period"),
				"Subject", a.getString("subjects"), "Source", a.getString("source"), "PublishDate", a.getString("date"),
				"SourceDatabase", a.getString("type"), "FileSize", (Docs.pdf(articlePages(a)).length + 1023) / 1024 + "KB",
				"DownloadCount", a.getString("downloads"), "RefCount", a.getString("refs"),
				"Album", subs.length > 0 ? subs[0].substring(0, 1) : "", "SubCode", subs.length > 0 ? subs[0] : "",
				"Unit", a.getString("organization"), "UnitCode", "", "DatabaseSource", a.getString("type"));
	}

	/** Related articles in three groups: same source, a shared subject, a shared keyword. */
	private JSONObject related(JSONObject a) {
		JSONArray groups = new JSONArray();
		if (a != null) {
			String[] titles = {"同来源文献", "同学科文献", "相似文献"};
			for (int g = 0; g < titles.length; g++) {
				JSONArray items = new JSONArray();
				for (JSONObject b : articles) {
					boolean match = g == 0 ? b.getString("source").equals(a.getString("source"))
							: !Collections.disjoint(Arrays.asList(list(a, g == 1 ? "subjects" : "keywords")),
									Arrays.asList(list(b, g == 1 ? "subjects" : "keywords")));
					if (b != a && match && items.size() < 10) {
						items.add(obj("Type", b.getString("type"), "Code", b.getString("code"), "Title", b.getString("title"),
								"Name", b.getString("source"), "Period", b.getString("period").isEmpty() ? b.getString("year") + "年"
										: b.getString("year") + "年" + b.getString("period") + "期", "Subject", b.getString("subjects")));
					}
				}
				if (!items.isEmpty()) {
					groups.add(obj("Name", titles[g], "List", items));
				}
			}
		}
		return obj("ErrorCode", a == null ? "E0002" : "E0001", "Content", groups);
	}

	private List<String> articlePages(JSONObject a) {
		List<String> lines = new ArrayList<String>(Arrays.asList(a.getString("title"), "", "作者：" + a.getString("authors"),
				"单位：" + a.getString("organization"), "来源：" + a.getString("source") + "（" + a.getString("type") + "）",
				"发表时间：" + a.getString("date"), "页码：" + a.getString("pages"), Docs.PAGE, "摘要", a.getString("abstract"), "",
				"关键词：" + a.getString("keywords"), ""));
		if (a.getString("fulltext") != null) {
			lines.addAll(Arrays.asList("正文", a.getString("fulltext")));
		}
		lines.addAll(Arrays.asList(Docs.PAGE, "文献信息", "文件名：" + a.getString("code"), "数据库：" + DB_CODES.get(a.getString("type"))));
		for (String s : list(a, "subjects")) {
			lines.add("学科：" + s + " " + str(subjects.getString(s)));
		}
		lines.add("被引：" + a.getString("refs") + "  下载：" + a.getString("downloads"));
		return lines;
	}

	// Journals

	private JSONObject journalList(String kind, String code, int page, int size) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject j : journals) {
			if (kind.equals(j.getString("kind")) && !code.isEmpty() && j.getString("category").startsWith(code)) {
				found.add(j);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject j : page(found, page, size)) {
			list.add(obj("Code", j.getString("pykm"), "Name", j.getString("name"), "PeriodName", j.getString("periodName"),
					"CateLogCode", j.getString("category"), "Organizers", j.getString("organizers"),
					"CBD_403", j.getString("publisher"), "YZ_502", j.getString("yz"), "Issn", j.getString("issn")));
		}
		return obj("ErrorCode", "E0001", "ErrorMessage", "", "TotalPage", String.valueOf(pages(found.size(), size)),
				"LevelName", String.valueOf(page), "CateList", list);
	}

	private JSONObject journalSearch(String keyword, int page, int size) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject j : journals) {
			if (j.getString("name").contains(keyword) || j.getString("pykm").equalsIgnoreCase(keyword)) {
				found.add(j);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject j : page(found, page, size)) {
			list.add(obj("Code", j.getString("pykm"), "Name", j.getString("name"), "PeriodName", j.getString("periodName"),
					"Author", j.getString("organizers")));
		}
		return obj("ErrorCode", "E0001", "ErrorMessage", "", "TotalPage", String.valueOf(pages(found.size(), size)), "CateList", list);
	}

	private JSONObject yearList(JSONObject j) {
		if (j == null) {
			return result("E0071", "该刊物已下架");
		}
		Set<String> years = new LinkedHashSet<String>();
		for (JSONObject i : issues(j, null)) {
			years.add(i.getString("year"));
		}
		return obj("ErrorCode", "E0001", "ErrorMessage", "", "YearList", years);
	}

	private JSONObject periodList(User u, JSONObject j, String year) {
		List<JSONObject> issues = j == null ? Collections.<JSONObject>emptyList() : issues(j, year);
		if (issues.isEmpty()) {
			return result("E0042", "该年刊期已下架");
		}
		JSONArray list = new JSONArray();
		for (JSONObject i : issues) {
			list.add(kanQi(j, i, owns(u, j, i)));
		}
		return obj("ErrorCode", "E0001", "ErrorMessage", "", "KanQiList", list);
	}

	private JSONObject cataLog(JSONObject j, String year, String period, int page, int size) {
		JSONObject issue = j == null ? null : issue(j, year, period);
		if (issue == null) {
			return result("E0002", "刊期不存在");
		}
		List<Object> contents = issue.getJSONArray("contents");
		JSONArray list = new JSONArray();
		for (Object code : page(contents, page, size)) {
			JSONObject a = articleByCode.get(code), d = detail(a);
			for (String key : new String[]{"FullText", "Keywords", "FileSize", "DownloadCount", "RefCount"}) {
				d.remove(key);
			}
			list.add(d);
		}
		return obj("ErrorCode", "E0001", "ErrorMessage", "", "LevelName", String.valueOf(page),
				"TotalPage", String.valueOf(pages(contents.size(), size)), "CateList", list);
	}

	// Purchases (always unpaid: every balance is 0)

	private JSONObject payHandler(User u, JSONObject a, String action) {
		String code, message;
		if (u == null) {
			code = "E0010";
			message = "请先登录";
		} else if (a == null) {
			code = "E0002";
			message = "文献不存在";
		} else if (u.owned.contains(a.getString("code"))) {
			code = "E0001";
			message = "已购买";
		} else if (action.equalsIgnoreCase("pay")) {
			code = "E0008";
			message = "账户余额不足，请充值";
		} else {
			code = "E0007";
			message = "未购买该文献";
		}
		int pages = a == null ? 0 : pageCount(a);
		String db = a == null ? "" : DB_CODES.get(a.getString("type"));
		return obj("ErrorCode", code, "ErrorMessage", message, "DTableName", a == null ? "" : db + a.getString("year"),
				"TableName", db + (a == null ? "" : "TOTAL"), "Articlename", a == null ? "" : a.getString("title"),
				"HasRight", String.valueOf(code.equals("E0001")), "PagePrice", money(PAGE_PRICE),
				"TotalPrice", money(pages * PAGE_PRICE), "PageCount", String.valueOf(pages), "Balance", BALANCE, "Ticket", BALANCE);
	}

	private JSONObject purchase(User u, JSONObject info) {
		JSONObject j = journal(info.getString("PYKM"));
		String year = str(info.getString("Year")), period = str(info.getString("Period"));
		boolean single = "单期".equals(info.getString("PurchaseWay"));
		List<JSONObject> yearIssues = j == null ? Collections.<JSONObject>emptyList() : issues(j, year);
		JSONObject issue = j == null ? null : issue(j, year, period);
		String code, message;
		if (u == null) {
			code = "E0010";
			message = "请先登录";
		} else if (yearIssues.isEmpty() || single && issue == null) {
			code = "E0002";
			message = "刊期不存在";
		} else if (!"true".equals(info.getString("IsPurchase")) || (single ? owns(u, j, issue)
				: u.owned.contains(j.getString("pykm") + year))) {
			code = "E0001";
			message = "true".equals(info.getString("IsPurchase")) ? "已购买" : "";
		} else {
			code = "E0008";
			message = "账户余额不足，请充值";
		}
		double price = j == null ? 0 : Double.parseDouble(j.getString("price"));
		double yearPrice = Math.round(yearIssues.size() * price * 0.9);
		return obj("ErrorCode", code, "ErrorMessage", message, "PYKM", str(info.getString("PYKM")), "Period", period,
				"PeriodNumber", String.valueOf(yearIssues.size()), "IsSinglePeriod", String.valueOf(single),
				"AccountMMoney", BALANCE, "AccountTMoney", BALANCE, "AccountQMoney", BALANCE, "Price", money(price),
				"YearPrice", money(yearPrice), "EconomizeMoney", money(yearIssues.size() * price - yearPrice));
	}

	// Devices and issue files

	private JSONObject device(User u, String device, boolean bind) {
		if (u == null) {
			return result("E0023", "未登录");
		} else if (device.isEmpty()) {
			return result("E0201", "设备信息获取失败");
		} else if (u.devices.contains(device)) {
			return result(bind ? "E0001" : "E0204", "该设备已绑定");
		} else if (u.devices.size() >= MAX_DEVICES) {
			return result("E0203", "可绑定设备数已用完");
		} else if (bind) {
			u.devices.add(device);
			return result("E0001", "绑定成功");
		}
		JSONObject o = result("E0207", "可以绑定");
		o.putAll(obj("AllowBinding", "true", "MaxTerminalNumber", String.valueOf(MAX_DEVICES),
				"BindedTerminalNumber", String.valueOf(u.devices.size()), "MaxUnbindingNumber", "0", "UsableUnbindlingNumber", "0"));
		return o;
	}

	private JSONObject fileDown(User u, String thName) throws IOException {
		for (JSONObject j : journals) {
			for (JSONObject i : issues(j, null)) {
				if (thName(j, i).equals(thName)) {
					if (!owns(u, j, i)) {
						return result(u == null ? "E0010" : "E0007", u == null ? "请先登录" : "未购买该期");
					}
					return obj("ErrorCode", "E0001", "ErrorMessage", "", "DownLoadUrl", base + "/files/" + thName + ".pdf?uid="
							+ URLEncoder.encode(u.uid, "UTF-8"), "Encryption", "0");
				}
			}
		}
		return result("E0002", "刊期不存在");
	}

	/** /files/THNAME.pdf?uid= (owner only), /files/cpad-VERSION.apk, /img/PYKM/THNAME.png. */
	private Object file(String path, Map<String, String> p) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.equals("/files/cpad-" + version.getString("name") + ".apk")) {
			return Docs.apk(version.getString("name"), version.getString("notes"));
		}
		for (JSONObject j : journals) {
			for (JSONObject i : issues(j, null)) {
				String th = thName(j, i);
				if (path.equals("/img/" + j.getString("pykm") + "/" + th + ".png")) {
					return Docs.cover(th);
				} else if (name.equals(th + ".pdf") && path.startsWith("/files/")) {
					return owns(byUid(p.get("uid")), j, i) ? Docs.pdf(issuePages(j, i)) : null;
				}
			}
		}
		return null;
	}

	private List<String> issuePages(JSONObject j, JSONObject issue) {
		List<String> lines = new ArrayList<String>(Arrays.asList(j.getString("name"), "",
				issue.getString("year") + "年 第" + issue.getString("period") + "期", "", "主办：" + j.getString("organizers"),
				"出版地：" + j.getString("publisher"), "ISSN " + j.getString("issn") + "  邮发代号 " + j.getString("yz"), Docs.PAGE, "目录", ""));
		for (Object code : issue.getJSONArray("contents")) {
			JSONObject a = articleByCode.get(code);
			lines.add(a.getString("title") + " …… " + a.getString("pages"));
		}
		for (Object code : issue.getJSONArray("contents")) {
			JSONObject a = articleByCode.get(code);
			lines.addAll(Arrays.asList(Docs.PAGE, a.getString("title"), a.getString("authors"), "", "摘要：" + a.getString("abstract"),
					"", "关键词：" + a.getString("keywords")));
		}
		return lines;
	}

	// Subscriptions

	private JSONObject subscription(User u, JSONObject info, boolean add) {
		String code = str(info.getString("SourceCode"));
		JSONObject j = journal(code);
		if (u == null) {
			return result("E0010", "请先登录");
		} else if (!add) {
			boolean removed = u.journals.remove(code) != null | u.libraries.remove(code) != null;
			return result("E0001", removed ? "取消成功" : "未订阅");
		} else if (u.journals.containsKey(code) || u.libraries.containsKey(code)) {
			return result("E0070", "已订阅");
		} else if (u.journals.size() + u.libraries.size() >= MAX_SUBSCRIPTIONS) {
			return result("E0070", "订阅数量已达上限");
		} else if (j != null) {
			JSONObject latest = issues(j, null).get(0);
			u.journals.put(j.getString("pykm"), thName(j, latest));
			JSONObject o = result("E0001", "订阅成功");
			o.put("LatestMagaKanQi", kanQi(j, latest, true));
			return o;
		} else if (subjects.containsKey(code)) {
			u.libraries.put(code, str(info.getString("SourceName")));
			return result("E0001", "订阅成功");
		}
		return result("E0002", "刊物不存在");
	}

	/** The shelf: each subscribed journal's latest issue; IsLatest marks one newer than last seen. */
	private JSONObject synSubscribe(User u) {
		if (u == null) {
			return result("E0010", "请先登录");
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> e : u.journals.entrySet()) {
			JSONObject j = journal(e.getKey());
			if (j != null) {
				JSONObject latest = issues(j, null).get(0);
				list.add(kanQi(j, latest, !thName(j, latest).equals(e.getValue())));
			}
		}
		return list.isEmpty() ? result("E0042", "没有订阅") : obj("ErrorCode", "E0001", "ErrorMessage", "", "KanQiList", list);
	}

	private JSONObject courseSync(User u) {
		JSONArray content = new JSONArray();
		if (u != null) {
			for (Map.Entry<String, String> e : u.libraries.entrySet()) {
				content.add(obj("username", u.name, "subjectcode", e.getKey(), "subjectname", e.getValue()));
			}
		}
		return obj("errorCode", u == null ? "E0010" : "E0001", "content", content, "timestamp", String.valueOf(System.currentTimeMillis()));
	}

	/** Adds or removes the entries of "issue" (username, subjectcode, subjectname) that belong to this user. */
	private JSONObject courseChange(User u, String issue, boolean add) {
		JSONArray entries;
		try {
			entries = JSON.parseArray(issue);
		} catch (RuntimeException e) {
			entries = null;
		}
		if (u == null || entries == null) {
			return obj("errorCode", u == null ? "E0010" : "E0002");
		}
		for (Object o : entries) {
			JSONObject e = (JSONObject) o;
			String code = str(e.containsKey("subjectcode") ? e.getString("subjectcode") : e.getString("code"));
			String owner = str(e.getString("username"));
			if (code.isEmpty() || code.equals("ADD") || !owner.isEmpty() && !owner.equals(u.name)) {
				continue;
			}
			if (add) {
				u.libraries.put(code, str(e.containsKey("subjectname") ? e.getString("subjectname") : e.getString("name")));
			} else {
				u.libraries.remove(code);
			}
		}
		return obj("errorCode", "E0001", "timestamp", String.valueOf(System.currentTimeMillis()));
	}

	// Accounts

	private JSONObject activationCode(String phone) {
		if (!phone.matches("1\\d{10}")) {
			return result("E0002", "手机号码不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		activationCodes.put(phone, code);
		System.out.println("[CpadServer] activation code for " + phone + ": " + code);
		return result("E0001", "验证码已发送");
	}

	private JSONObject register(JSONObject r) {
		String name = str(r.getString("UserName")), password = str(r.getString("UserPassword"));
		boolean phone = "mobile".equals(r.getString("UserType")) || r.containsKey("Captcha");
		String tel = str(r.getString("Telephone")).isEmpty() ? name : str(r.getString("Telephone"));
		if (phone && (!tel.matches("1\\d{10}") || !str(r.getString("Captcha")).equals(activationCodes.get(tel)))) {
			return result("E0039", "验证码错误");
		} else if (!phone && !name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return result("E0002", "邮箱格式不正确");
		} else if (!password.matches("[0-9A-Za-z_]{6,20}")) {
			return result("E0002", "密码须为6-20位字母、数字或下划线");
		} else if (users.containsKey(name)) {
			return result("E0002", "该用户名已注册");
		}
		activationCodes.remove(tel);
		User u = new User(name, password);
		users.put(name, u);
		return obj("ErrorCode", "E0001", "ErrorMessage", "注册成功", "UID", u.uid);
	}

	private JSONObject login(JSONObject info) {
		User u = users.get(str(info.getString("UserName")));
		String password = str(info.getString("UserPassword"));
		if (u == null || password.isEmpty() || !u.password.equals(password)) {
			return result("E0002", "用户名或密码错误");
		}
		return obj("ErrorCode", "E0012", "ErrorMessage", "登录成功", "UID", u.uid);
	}

	/** Third-party sign-in page: a nickname form; submitting it leads to the callback address the app waits for. */
	private String oauth(String provider, String nick) {
		if (nick.isEmpty()) {
			return html(provider + "登录", "<form><p>" + provider + "昵称：<input name=\"nick\"/></p><p><button>授权并登录</button></p></form>");
		}
		String name = provider + "_" + nick;
		if (!users.containsKey(name)) {
			users.put(name, new User(name, ""));
		}
		String callback = "http://wap.portal.example/wapthirdlogincall.aspx?uid=" + users.get(name).uid;
		return html(provider + "登录", "<p><a href=\"" + callback + "\">继续</a></p><script>location.href='" + callback + "';</script>");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
	}

	private JSONObject softUpdate(String current) {
		String latest = version.getString("name");
		String[] a = latest.split("\\."), b = current.split("\\.");
		int c = 0;
		for (int i = 0; c == 0 && i < Math.max(a.length, b.length); i++) {
			c = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0,
					i < b.length && b[i].matches("\\d+.*") ? Integer.parseInt(b[i].replaceAll("\\D.*", "")) : 0);
		}
		return c > 0 ? obj("ErrorCode", latest, "ErrorMessage", "有新版本更新", "ErrorContent", version.getString("notes"),
				"Sources", base + "/files/cpad-" + latest + ".apk")
				: obj("ErrorCode", "E0001", "ErrorMessage", "已是最新版本", "ErrorContent", "", "Sources", "");
	}
}
