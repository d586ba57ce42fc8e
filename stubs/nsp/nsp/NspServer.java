/*
 * Stand-in for the Nsp back end (the app's server at http://<host>:8080/Nsp/..., which can't be had).
 * It answers every action of ../shared/server-api.md with the parameter names and reply fields listed
 * there, working on in-memory tables loaded at start from nsp-seed.json (next to this file). Images and
 * videos named by the data, and uploaded avatars, are served under <baseUrl>/Nsp/media/<name>.
 * Nothing is ever sold here: purchases exist only when a test calls recordVideoPurchase /
 * recordMaterialPurchase / recordDownload.
 *
 * Actions added beyond server-api.md (used by the new screens):
 *   messageManager!getMessageList.action      user_id, recieve_id -> messageList[{msg_id, user_id, recieve_id,
 *                                             nick_name, head_img, msg_content, create_time}] both ways, oldest first,
 *                                             create_time as yyyy-MM-dd HH:mm
 *   videoManager!getVideoPrice.action         user_age, week_num -> {video_price, video_year_price}
 *   managerGarten!addKindergarten.action      user_id, kindergarten_name, gartenleader_name, gartenleader_telephone,
 *                                             kindergarten_address -> addMsg SUCCESS / REPEAT / EXIST / FAIL
 *   managerGarten!modifyKindergarten.action   kindergarten_id and the four fields above -> modifyMsg, same values
 *   userManager!applyClasses.action           userid, kindergarten_id, classes_id -> applyMsg SUCCESS / FAIL
 *
 * Like a web server's access log, it keeps the URL (path and query) of every request: requestUrls().
 *
 * Leaders and teachers created by addKindergarten / addClasses get the password 123456 and must change it
 * at first login (login answers RESET).
 *
 * Run (see README): mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=nsp.NspServer -Dexec.args=8080
 */
package nsp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NspServer {
	private static final String DEFAULT_PASSWORD = "123456";
	private static final String[] USER_FIELDS = {"userid", "username", "nick_name", "rolename", "relationinfo",
			"user_age", "kindergartenid", "classesid", "address", "head_img", "regist_time", "n_disable",
			"passwordout_disable", "create_user"};
	private static final String[] VIDEO_FIELDS = {"video_id", "video_name", "video_detail", "video_url",
			"video_img_url", "category", "user_age", "week_num"};

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, List<Map<String, String>>> db;
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, Long> lastIds = new HashMap<>();
	private final List<String> requestUrls = new ArrayList<>();
	private final Random random = new Random();
	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private NspServer(int port) throws IOException {
		try (InputStream in = NspServer.class.getResourceAsStream("nsp-seed.json")) {
			db = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
					new TypeToken<LinkedHashMap<String, List<Map<String, String>>>>() {}.getType());
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/Nsp/", this::handle);
		http.setExecutor(executor);
		http.start();
	}

	/** Starts the server on 127.0.0.1:port (0 = a free port). */
	public static NspServer start(int port) {
		try {
			return new NspServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		NspServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.baseUrl());
	}

	// ---- test-facing calls: the billing side of the back end, and a view of the stored rows ----

	public synchronized void recordVideoPurchase(String userid, String user_age, String category, String week_num) {
		t("videoPurchases").add(row("userid", userid, "user_age", user_age, "category", category,
				"week_num", week_num, "purchase_time", now()));
	}

	public synchronized void recordMaterialPurchase(String userid, String material_id, int count) {
		Map<String, String> m = find("materials", "material_id", material_id);
		String money = new BigDecimal(m.get("material_price")).multiply(BigDecimal.valueOf(count)).toPlainString();
		t("materialOrders").add(row("order_id", nextId("materialOrders", "order_id"), "userid", userid,
				"material_id", material_id, "count", String.valueOf(count), "purchase_money", money, "purchase_time", now()));
	}

	public synchronized void recordDownload(String userid, String video_id) {
		t("downloads").add(row("userid", userid, "video_id", video_id, "download_time", now()));
	}

	/** Copies of the stored rows of a table: users, kindergartens, classes, messages, feedback, codes,
	 *  videos, materials, prices, scans, downloads, videoPurchases, materialOrders. */
	public synchronized List<Map<String, String>> rows(String table) {
		List<Map<String, String>> copy = new ArrayList<>();
		for (Map<String, String> r : t(table)) copy.add(new LinkedHashMap<>(r));
		return copy;
	}

	/** The URLs of the requests so far, oldest first. */
	public synchronized List<String> requestUrls() {
		return new ArrayList<>(requestUrls);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().substring("/Nsp/".length());
			if (name.startsWith("media/")) {
				serveMedia(ex, name.substring("media/".length()));
				return;
			}
			Map<String, String> p = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (type == null || type.startsWith("application/x-www-form-urlencoded")) parseForm(body, p);
			Map<String, Object> reply;
			synchronized (this) {
				requestUrls.add(ex.getRequestURI().toString());
				reply = dispatch(name, p);
			}
			byte[] out = gson.toJson(reply != null ? reply : Map.of("error", "unknown action " + name))
					.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(reply != null ? 200 : 404, out.length);
			ex.getResponseBody().write(out);
		} finally {
			ex.close();
		}
	}

	private void serveMedia(HttpExchange ex, String name) throws IOException {
		byte[] data;
		synchronized (this) {
			data = uploads.get(name);
		}
		if (data == null && name.matches("[\\w.-]+")) {
			try (InputStream in = NspServer.class.getResourceAsStream("media/" + name)) {
				if (in != null) data = in.readAllBytes();
			}
		}
		if (data == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4" : "image/png");
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private Map<String, Object> dispatch(String action, Map<String, String> p) {
		return switch (action) {
			case "login!loginTo.action" -> login(p);
			case "login!updatePwdOut.action" -> updatePwdOut(p);
			case "userManager!getMessageCode.action" -> messageCode(p, false);
			case "userManager!getMessageCodeAndUserid.action" -> messageCode(p, true);
			case "userManager!addUser.action" -> addUser(p);
			case "userManager!modifyUser.action" -> modifyUser(p);
			case "userManager!getUserData.action" -> getUserData(p);
			case "userManager!addUserFeedback.action" -> addUserFeedback(p);
			case "userManager!getKindergartenData.action" -> getKindergartenData(p);
			case "userManager!getClassesData.action" -> reply("classesData", classRows(v(p, "kindergarten_id")));
			case "userManager!getKindergardenInfo.action" -> getKindergardenInfo(p);
			case "userManager!applyClasses.action" -> applyClasses(p);
			case "managerGarten!searchKindergarten.action" -> searchKindergarten(p);
			case "managerGarten!detailKindergarten.action" -> detailKindergarten(p);
			case "managerGarten!addKindergarten.action" -> saveKindergarten(p, false);
			case "managerGarten!modifyKindergarten.action" -> saveKindergarten(p, true);
			case "managerGarten!deleteKindergarten.action" -> deleteKindergarten(p);
			case "managerClasses!searchClasses.action" ->
					reply("classesData", page(classRows(v(p, "kindergarten_id")), p, true));
			case "managerClasses!detailClasses.action" -> detailClasses(p);
			case "managerClasses!addClasses.action" -> saveClass(p, false);
			case "managerClasses!modifyClasses.action" -> saveClass(p, true);
			case "managerClasses!deleteClasses.action" -> deleteClasses(p);
			case "managerParent!searchParents.action" -> searchParents(p);
			case "managerParent!detailParents.action" -> detailParents(p);
			case "managerParent!deleteParent.action" -> deleteParent(p);
			case "messageManager!getMessageData.action" -> getMessageData(p);
			case "messageManager!getMessageList.action" -> getMessageList(p);
			case "messageManager!modifyMessageReadState.action" -> modifyMessageReadState(p);
			case "messageManager!replyApplyData.action" -> replyApplyData(p);
			case "messageManager!addMessageData.action" -> addMessageData(p);
			case "messageManager!addNoticeData.action" -> addNoticeData(p);
			case "messageManager!getNoticeDataDetail.action" -> getNoticeDataDetail(p);
			case "messageManager!deleteMessageState.action" -> deleteMessageState(p);
			case "videoManager!getVideoData.action" -> getVideoData(p);
			case "videoManager!getVideoPurchaseState.action" -> reply("videoPurchaseState",
					bought(v(p, "user_id"), v(p, "user_age"), v(p, "category"), v(p, "week_num")) ? "TRUE" : "FALSE");
			case "videoManager!getVideoPrice.action" -> getVideoPrice(p);
			case "videoManager!getVideoDataDetail.action" -> getVideoDataDetail(p);
			case "videoManager!searchVideoData.action" -> searchVideoData(p);
			case "videoManager!searchscan.action" -> reply("scanList", userVideos("scans", "scan_time", p));
			case "videoManager!searchdownload.action" -> reply("downLoadList", userVideos("downloads", "download_time", p));
			case "videoManager!getVideoPurchaseDetail.action" -> getVideoPurchaseDetail(p);
			case "materialManager!getMaterialData.action" -> getMaterialData(p);
			case "materialManager!getMaterialPrice.action" -> getMaterialPrice(p);
			case "materialManager!getMaterialPurchaseDetail.action" -> getMaterialPurchaseDetail(p);
			default -> null;
		};
	}

	// ---- login / userManager ----

	private Map<String, Object> login(Map<String, String> p) {
		Map<String, String> u = find("users", "username", v(p, "username"));
		if (u == null || !u.get("password").equals(v(p, "password"))) return reply("loginMsg", "FAIL");
		if ("1".equals(u.get("passwordout_disable"))) return reply("loginMsg", "RESET");
		return reply("loginMsg", "OK", "loginUser", out(u, USER_FIELDS));
	}

	private Map<String, Object> updatePwdOut(Map<String, String> p) {
		Map<String, String> u = find("users", "username", v(p, "username"));
		if (u == null) return reply("updatePwdMsg", "NO");
		if (v(p, "newpassword").isEmpty()) return reply("updatePwdMsg", "FAIL");
		u.put("password", v(p, "newpassword"));
		u.put("passwordout_disable", "0");
		return reply("updatePwdMsg", "SUCCESS", "loginUser", out(u, USER_FIELDS));
	}

	private Map<String, Object> messageCode(Map<String, String> p, boolean withUser) {
		String phone = v(p, "username");
		String code = String.valueOf(1000 + random.nextInt(9000));
		t("codes").add(row("username", phone, "identify_code", code, "create_time", now()));
		if (!withUser) return reply("identifyMsg", phone.isEmpty() ? "FAIL" : "SUCCESS", "identify_code", code);
		List<Map<String, String>> users = new ArrayList<>();
		for (Map<String, String> u : where("users", "username", phone))
			users.add(out(u, "userid", "kindergartenid", "classesid"));
		return reply("identifyMsg", users.isEmpty() ? "FAIL" : "SUCCESS", "identify_code", code, "userList", users);
	}

	private Map<String, Object> addUser(Map<String, String> p) {
		if (v(p, "username").isEmpty() || v(p, "password").isEmpty()) return reply("registMsg", "FAIL");
		if (find("users", "username", v(p, "username")) != null) return reply("registMsg", "REPEAT");
		newUser(v(p, "username"), v(p, "password"), v(p, "nick_name"), "家长", v(p, "kindergartenid"),
				v(p, "classesid"), "0", "").putAll(row("relationinfo", v(p, "relationinfo"), "user_age", v(p, "user_age")));
		return reply("registMsg", "SUCCESS");
	}

	private Map<String, Object> modifyUser(Map<String, String> p) {
		Map<String, String> u = find("users", "userid", v(p, "userid"));
		if (u == null) return reply("modifyMsg", "FAIL");
		for (String k : new String[] {"password", "relationinfo", "user_age", "nick_name", "address"})
			if (p.containsKey(k)) u.put(k, p.get(k));
		if (!v(p, "kindergarten_id").isEmpty()) u.put("kindergartenid", p.get("kindergarten_id"));
		if (!v(p, "classes_id").isEmpty()) u.put("classesid", p.get("classes_id"));
		if (!v(p, "original_url").isEmpty()) {
			String name = "avatar-" + u.get("userid") + "-" + (uploads.size() + 1) + ".png";
			try {
				uploads.put(name, Base64.getMimeDecoder().decode(p.get("original_url")));
			} catch (IllegalArgumentException e) {
				return reply("modifyMsg", "FAIL");
			}
			u.put("head_img", name);
		}
		return reply("modifyMsg", "SUCCESS");
	}

	private Map<String, Object> getUserData(Map<String, String> p) {
		Map<String, String> u = find("users", "userid", v(p, "userid"));
		if (u == null) return reply();
		Map<String, String> d = out(u, USER_FIELDS);
		Map<String, String> g = find("kindergartens", "kindergarten_id", u.get("kindergartenid"));
		Map<String, String> c = find("classes", "classes_id", u.get("classesid"));
		d.putAll(row("kindergarten_name", g == null ? "" : g.get("kindergarten_name"),
				"kindergarten_address", g == null ? "" : g.get("kindergarten_address"),
				"classes_name", c == null ? "" : c.get("classes_name")));
		return reply("userData", d);
	}

	private Map<String, Object> addUserFeedback(Map<String, String> p) {
		if (v(p, "content").isEmpty()) return reply("addMsg", "FAIL");
		t("feedback").add(row("feedback_id", nextId("feedback", "feedback_id"), "user_id", v(p, "user_id"),
				"content", v(p, "content"), "create_time", now()));
		return reply("addMsg", "SUCCESS");
	}

	private Map<String, Object> getKindergartenData(Map<String, String> p) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> g : t("kindergartens"))
			if (g.get("kindergarten_name").contains(v(p, "kindergarten_name"))) list.add(gartenRow(g));
		return reply("kindergartenData", list);
	}

	private Map<String, Object> getKindergardenInfo(Map<String, String> p) {
		Map<String, String> u = find("users", "userid", v(p, "userid"));
		if (u == null) return reply("kindergarten_name", "", "classes_name", "", "kindergarten_address", "", "apply_state", "");
		// the user's latest join request, else the kindergarten and class the user is in
		List<Map<String, String>> requests = newestFirst(where("messages", "msg_type", "2", "user_id", u.get("userid")));
		Map<String, String> r = requests.isEmpty() ? null : requests.get(0);
		String gid = r != null ? r.get("kindergarten_id") : u.get("kindergartenid");
		String cid = r != null ? r.get("classes_id") : u.get("classesid");
		Map<String, String> g = find("kindergartens", "kindergarten_id", gid);
		Map<String, String> c = find("classes", "classes_id", cid);
		return reply("kindergarten_name", g == null ? "" : g.get("kindergarten_name"),
				"classes_name", c == null ? "" : c.get("classes_name"),
				"kindergarten_address", g == null ? "" : g.get("kindergarten_address"),
				"apply_state", r != null ? r.get("apply_state") : c != null ? "1" : "");
	}

	private Map<String, Object> applyClasses(Map<String, String> p) {
		Map<String, String> u = find("users", "userid", v(p, "userid"));
		Map<String, String> c = find("classes", "classes_id", v(p, "classes_id"));
		if (u == null || c == null || !c.get("kindergarten_id").equals(v(p, "kindergarten_id"))) return reply("applyMsg", "FAIL");
		Map<String, String> teacher = find("users", "username", c.get("teacher_phone"));
		if (teacher == null) return reply("applyMsg", "FAIL");
		addMessage("2", u.get("userid"), teacher.get("userid"), "入班申请",
				u.get("nick_name") + "申请加入" + c.get("classes_name"), c.get("kindergarten_id"), c.get("classes_id"));
		return reply("applyMsg", "SUCCESS");
	}

	// ---- managerGarten / managerClasses / managerParent ----

	private Map<String, Object> searchKindergarten(Map<String, String> p) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> g : byIdDesc("kindergartens", "kindergarten_id")) list.add(gartenRow(g));
		return reply("gartenData", page(list, p, true));
	}

	private Map<String, Object> detailKindergarten(Map<String, String> p) {
		Map<String, String> g = find("kindergartens", "kindergarten_id", v(p, "kindergarten_id"));
		return reply("detailGartenData", g == null ? List.of() : List.of(gartenRow(g)));
	}

	/** addKindergarten and modifyKindergarten: the leader user (园长) follows the phone. */
	private Map<String, Object> saveKindergarten(Map<String, String> p, boolean modify) {
		String msg = modify ? "modifyMsg" : "addMsg";
		Map<String, String> g = modify ? find("kindergartens", "kindergarten_id", v(p, "kindergarten_id")) : null;
		String name = v(p, "kindergarten_name"), phone = v(p, "gartenleader_telephone");
		if (name.isEmpty() || phone.isEmpty() || (modify && g == null)) return reply(msg, "FAIL");
		for (Map<String, String> o : where("kindergartens", "kindergarten_name", name))
			if (o != g) return reply(msg, "REPEAT");
		Map<String, String> leader = g == null ? null : find("users", "username", g.get("gartenleader_telephone"));
		Map<String, String> taken = find("users", "username", phone);
		if (taken != null && taken != leader) return reply(msg, "EXIST");
		if (g == null) {
			g = row("kindergarten_id", nextId("kindergartens", "kindergarten_id"), "create_time", now());
			t("kindergartens").add(g);
		}
		g.putAll(row("kindergarten_name", name, "gartenleader_name", v(p, "gartenleader_name"),
				"gartenleader_telephone", phone, "kindergarten_address", v(p, "kindergarten_address")));
		if (leader == null) leader = newUser(phone, DEFAULT_PASSWORD, "", "园长", g.get("kindergarten_id"), "", "1", v(p, "user_id"));
		leader.putAll(row("username", phone, "nick_name", v(p, "gartenleader_name")));
		return reply(msg, "SUCCESS");
	}

	private Map<String, Object> deleteKindergarten(Map<String, String> p) {
		String id = v(p, "kindergarten_id");
		if (!t("kindergartens").removeIf(g -> g.get("kindergarten_id").equals(id))) return reply("delMsg", "FAIL");
		t("classes").removeIf(c -> c.get("kindergarten_id").equals(id));
		for (Map<String, String> u : where("users", "kindergartenid", id)) u.putAll(row("kindergartenid", "", "classesid", ""));
		return reply("delMsg", "SUCCESS");
	}

	private Map<String, Object> detailClasses(Map<String, String> p) {
		Map<String, String> c = find("classes", "classes_id", v(p, "classes_id"));
		if (c == null) return reply("classesDetailData", List.of());
		Map<String, String> g = find("kindergartens", "kindergarten_id", c.get("kindergarten_id"));
		Map<String, String> d = out(c, "kindergarten_id", "classes_id", "classes_name", "classes_type", "classes_teacher", "teacher_phone");
		d.put("kindergarten_addres", g == null ? "" : g.get("kindergarten_address"));
		d.put("head_img", headOf(c.get("teacher_phone")));
		return reply("classesDetailData", List.of(d));
	}

	/** addClasses and modifyClasses: the teacher user (班主任) follows the phone. */
	private Map<String, Object> saveClass(Map<String, String> p, boolean modify) {
		String msg = modify ? "modifyMsg" : "addMsg";
		Map<String, String> c = modify ? find("classes", "classes_id", v(p, "classes_id")) : null;
		String gid = c != null ? c.get("kindergarten_id") : v(p, "kindergarten_id");
		String name = v(p, "classes_name"), phone = v(p, "teacher_phone");
		if (name.isEmpty() || phone.isEmpty() || (modify && c == null)
				|| find("kindergartens", "kindergarten_id", gid) == null) return reply(msg, "FAIL");
		for (Map<String, String> o : where("classes", "kindergarten_id", gid, "classes_name", name))
			if (o != c) return reply(msg, "REPEAT");
		Map<String, String> teacher = c == null ? null : find("users", "username", c.get("teacher_phone"));
		Map<String, String> taken = find("users", "username", phone);
		if (taken != null && taken != teacher) return reply(msg, "EXIST");
		if (c == null) {
			c = row("classes_id", nextId("classes", "classes_id"), "kindergarten_id", gid, "create_time", now());
			t("classes").add(c);
		}
		c.putAll(row("classes_name", name, "classes_type", v(p, "classes_type"),
				"classes_teacher", v(p, "classes_teacher"), "teacher_phone", phone));
		if (teacher == null) teacher = newUser(phone, DEFAULT_PASSWORD, "", "班主任", gid, c.get("classes_id"), "1", v(p, "user_id"));
		teacher.putAll(row("username", phone, "nick_name", v(p, "classes_teacher")));
		return reply(msg, "SUCCESS");
	}

	private Map<String, Object> deleteClasses(Map<String, String> p) {
		String id = v(p, "classes_id");
		if (!t("classes").removeIf(c -> c.get("classes_id").equals(id))) return reply("delMsg", "FAIL");
		for (Map<String, String> u : where("users", "classesid", id)) u.put("classesid", "");
		return reply("delMsg", "SUCCESS");
	}

	private Map<String, Object> searchParents(Map<String, String> p) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> u : where("users", "rolename", "家长", "kindergartenid", v(p, "kindergarten_id"),
				"classesid", v(p, "classes_id"))) list.add(out(u, "userid", "nick_name", "head_img", "username"));
		return reply("parentsData", page(list, p, true));
	}

	private Map<String, Object> detailParents(Map<String, String> p) {
		Map<String, String> u = find("users", "userid", v(p, "user_id"));
		if (u == null) return reply("userData", List.of());
		Map<String, String> d = out(u, "userid", "nick_name", "username", "head_img", "relationinfo", "user_age");
		Map<String, String> c = find("classes", "classes_id", u.get("classesid"));
		d.put("classes_name", c == null ? "" : c.get("classes_name"));
		return reply("userData", List.of(d));
	}

	/** Takes the parent out of the kindergarten and class (the account stays). */
	private Map<String, Object> deleteParent(Map<String, String> p) {
		Map<String, String> u = find("users", "userid", v(p, "user_id"));
		if (u == null || !"家长".equals(u.get("rolename"))) return reply("delMsg", "FAIL");
		u.putAll(row("kindergartenid", "", "classesid", ""));
		return reply("delMsg", "SUCCESS");
	}

	// ---- messageManager ----

	private Map<String, Object> getMessageData(Map<String, String> p) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> m : newestFirst(where("messages", "recieve_id", v(p, "user_id")))) {
			Map<String, String> d = messageRow(m);
			d.put("send_id", m.get("user_id"));
			Map<String, String> g = find("kindergartens", "kindergarten_id", m.get("kindergarten_id"));
			d.put("kindergarten_name", g == null ? "" : g.get("kindergarten_name"));
			list.add(d);
		}
		return reply("messageData", page(list, p, false));
	}

	private Map<String, Object> getMessageList(Map<String, String> p) {
		String a = v(p, "user_id"), b = v(p, "recieve_id");
		List<Map<String, String>> list = new ArrayList<>();
		List<Map<String, String>> chat = new ArrayList<>(where("messages", "msg_type", "0", "user_id", a, "recieve_id", b));
		chat.addAll(where("messages", "msg_type", "0", "user_id", b, "recieve_id", a));
		List<Map<String, String>> sorted = newestFirst(chat);
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (int i = sorted.size() - 1; i >= 0; i--) {
			Map<String, String> d = messageRow(sorted.get(i));
			d.put("create_time", time.format(new Date(Long.parseLong(d.get("create_time")))));
			list.add(d);
		}
		return reply("messageList", list);
	}

	private Map<String, Object> modifyMessageReadState(Map<String, String> p) {
		Map<String, String> m = find("messages", "msg_id", v(p, "msg_id"));
		if (m == null || !m.get("recieve_id").equals(v(p, "recieve_id"))) return reply("modifyMessageMsg", "FAIL");
		m.put("read_state", v(p, "read_state"));
		return reply("modifyMessageMsg", "SUCCESS");
	}

	private Map<String, Object> replyApplyData(Map<String, String> p) {
		Map<String, String> m = find("messages", "msg_id", v(p, "id"));
		String state = v(p, "apply_state");
		if (m == null || !"2".equals(m.get("msg_type")) || !(state.equals("1") || state.equals("2")))
			return reply("modifyMessageMsg", "FAIL");
		m.put("apply_state", state);
		Map<String, String> u = find("users", "userid", m.get("user_id"));
		if (state.equals("1") && u != null)
			u.putAll(row("kindergartenid", m.get("kindergarten_id"), "classesid", m.get("classes_id")));
		return reply("modifyMessageMsg", "SUCCESS");
	}

	private Map<String, Object> addMessageData(Map<String, String> p) {
		Map<String, String> from = find("users", "userid", v(p, "user_id"));
		Map<String, String> to = find("users", "userid", v(p, "recieve_id"));
		if (from == null || to == null || v(p, "msg_content").isEmpty()) return reply("messageMsg", "FAIL");
		addMessage("0", from.get("userid"), to.get("userid"), "", v(p, "msg_content"), from.get("kindergartenid"), "");
		return reply("messageMsg", "SUCCESS");
	}

	/** A leader's notice goes to the kindergarten, a teacher's to the class, the admin's to everyone. */
	private Map<String, Object> addNoticeData(Map<String, String> p) {
		Map<String, String> s = find("users", "userid", v(p, "user_id"));
		if (s == null || "家长".equals(s.get("rolename")) || v(p, "msg_content").isEmpty()) return reply("messageMsg", "FAIL");
		String gid = s.get("kindergartenid"), cid = s.get("classesid");
		List<Map<String, String>> to = switch (s.get("rolename")) {
			case "园长" -> where("users", "kindergartenid", gid);
			case "班主任" -> where("users", "kindergartenid", gid, "classesid", cid);
			default -> t("users");
		};
		for (Map<String, String> u : new ArrayList<>(to))
			if (u != s) addMessage("1", s.get("userid"), u.get("userid"), v(p, "msg_title"), v(p, "msg_content"), gid,
					"班主任".equals(s.get("rolename")) ? cid : "");
		return reply("messageMsg", "SUCCESS");
	}

	private Map<String, Object> getNoticeDataDetail(Map<String, String> p) {
		Map<String, String> m = find("messages", "msg_id", v(p, "msg_id"));
		return reply("noticeData", m == null ? List.of() : List.of(out(m, "msg_id", "msg_title", "msg_content", "create_time")));
	}

	private Map<String, Object> deleteMessageState(Map<String, String> p) {
		String id = v(p, "msg_id"), user = v(p, "user_id");
		boolean done = t("messages").removeIf(m -> m.get("msg_id").equals(id) && m.get("recieve_id").equals(user));
		return reply("deleteMsg", done ? "SUCCESS" : "FAIL");
	}

	// ---- videoManager / materialManager ----

	private Map<String, Object> getVideoData(Map<String, String> p) {
		String age = v(p, "user_age"), cat = v(p, "category"), user = v(p, "user_id");
		List<Map<String, String>> all = where("videos", "user_age", age, "category", cat);
		TreeSet<Integer> weeks = new TreeSet<>();
		for (Map<String, String> r : all) weeks.add(Integer.parseInt(r.get("week_num")));
		String free = weeks.isEmpty() ? "" : String.valueOf(weeks.first());
		String week = v(p, "week_num").isEmpty() ? free : v(p, "week_num");
		boolean open = week.equals(free) || (!user.isEmpty() && bought(user, age, cat, week));
		List<Map<String, String>> img = new ArrayList<>(), videos = new ArrayList<>(), weekNums = new ArrayList<>();
		for (Map<String, String> r : all) {
			if ("1".equals(r.get("banner"))) img.add(out(r, VIDEO_FIELDS));
			if (open && r.get("week_num").equals(week)) videos.add(out(r, VIDEO_FIELDS));
		}
		for (Integer w : weeks) weekNums.add(row("week_num", String.valueOf(w)));
		return reply("imgData", img, "videoData", videos, "weekNumData", weekNums);
	}

	private Map<String, Object> getVideoPrice(Map<String, String> p) {
		Map<String, String> r = find("prices", "user_age", v(p, "user_age"));
		return reply("video_price", r == null ? "" : r.get("video_price"),
				"video_year_price", r == null ? "" : r.get("video_year_price"));
	}

	private Map<String, Object> getVideoDataDetail(Map<String, String> p) {
		Map<String, String> video = find("videos", "video_id", v(p, "video_id"));
		if (video == null) return reply("addMsg", "FAIL", "videos", List.of());
		String user = v(p, "userid");
		if (!user.isEmpty()) {
			t("scans").removeIf(s -> s.get("userid").equals(user) && s.get("video_id").equals(video.get("video_id")));
			t("scans").add(row("userid", user, "video_id", video.get("video_id"), "scan_time", now()));
		}
		List<Map<String, String>> related = new ArrayList<>();
		for (Map<String, String> r : where("videos", "category", video.get("category"), "user_age", video.get("user_age"),
				"week_num", video.get("week_num"))) if (r != video) related.add(out(r, VIDEO_FIELDS));
		return reply("addMsg", "SUCCESS", "videos", related);
	}

	private Map<String, Object> searchVideoData(Map<String, String> p) {
		String key = v(p, "key_word");
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> r : t("videos"))
			if ((v(p, "user_age").isEmpty() || r.get("user_age").equals(p.get("user_age")))
					&& (v(p, "category").isEmpty() || r.get("category").equals(p.get("category")))
					&& (r.get("video_name").contains(key) || r.get("video_detail").contains(key))) list.add(out(r, VIDEO_FIELDS));
		return reply("videoData", list);
	}

	/** Browsing history (scans) and download records: the user's videos, newest first, end-row paging. */
	private List<Map<String, String>> userVideos(String table, String timeKey, Map<String, String> p) {
		List<Map<String, String>> list = new ArrayList<>();
		List<Map<String, String>> mine = where(table, "userid", v(p, "userid"));
		for (int i = mine.size() - 1; i >= 0; i--) {
			Map<String, String> r = find("videos", "video_id", mine.get(i).get("video_id"));
			if (r == null) continue;
			Map<String, String> d = out(r, VIDEO_FIELDS);
			d.put(timeKey, mine.get(i).get(timeKey));
			list.add(d);
		}
		return page(list, p, true);
	}

	private Map<String, Object> getVideoPurchaseDetail(Map<String, String> p) {
		List<Map<String, String>> list = new ArrayList<>();
		List<Map<String, String>> bought = where("videoPurchases", "userid", v(p, "userid"));
		for (int i = bought.size() - 1; i >= 0; i--) {
			Map<String, String> b = bought.get(i);
			for (Map<String, String> r : where("videos", "user_age", b.get("user_age"), "category", b.get("category"),
					"week_num", b.get("week_num"))) {
				Map<String, String> d = out(r, VIDEO_FIELDS);
				d.put("purchase_time", b.get("purchase_time"));
				list.add(d);
			}
		}
		return reply("videoPurchaseData", page(list, p, false));
	}

	private Map<String, Object> getMaterialData(Map<String, String> p) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> m : where("materials", "video_id", v(p, "video_id"))) list.add(out(m, m.keySet().toArray(new String[0])));
		return reply("materialData", list);
	}

	private Map<String, Object> getMaterialPrice(Map<String, String> p) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> m : where("materials", "user_age", v(p, "user_age"), "category", v(p, "category"))) {
			Map<String, String> d = out(m, "material_id", "material_name", "week_num", "month");
			d.put("material_month_price", m.get("material_price"));
			list.add(d);
		}
		return reply("material_price", list);
	}

	private Map<String, Object> getMaterialPurchaseDetail(Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<>();
		List<Map<String, String>> orders = where("materialOrders", "userid", v(p, "userid"));
		for (int i = orders.size() - 1; i >= 0; i--) {
			Map<String, String> o = orders.get(i);
			Map<String, String> m = find("materials", "material_id", o.get("material_id"));
			Map<String, String> item = out(m, "material_id", "material_name", "category", "user_age", "week_num", "material_price");
			item.put("count", o.get("count"));
			Map<String, Object> d = new LinkedHashMap<>(out(o, "order_id", "purchase_time", "purchase_money"));
			d.put("purchase_detail_list", List.of(item));
			list.add(d);
		}
		return reply("materialPurchaseData", page(list, p, false));
	}

	// ---- helpers ----

	private boolean bought(String user, String age, String category, String week) {
		return !user.isEmpty() && !where("videoPurchases", "userid", user, "user_age", age, "category", category,
				"week_num", week).isEmpty();
	}

	private Map<String, String> newUser(String phone, String password, String nick, String role, String gid, String cid,
			String reset, String creator) {
		Map<String, String> u = row("userid", nextId("users", "userid"), "username", phone, "password", password,
				"nick_name", nick, "rolename", role, "relationinfo", "", "user_age", "", "kindergartenid", gid,
				"classesid", cid, "address", "", "head_img", "", "passwordout_disable", reset, "n_disable", "0",
				"regist_time", now(), "create_user", creator);
		t("users").add(u);
		return u;
	}

	private void addMessage(String type, String from, String to, String title, String content, String gid, String cid) {
		t("messages").add(row("msg_id", nextId("messages", "msg_id"), "msg_type", type, "msg_title", title,
				"msg_content", content, "user_id", from, "recieve_id", to, "create_time", now(), "read_state", "0",
				"apply_state", type.equals("2") ? "0" : "", "kindergarten_id", gid == null ? "" : gid,
				"classes_id", cid == null ? "" : cid));
	}

	/** A message row with the sender's nick_name and head_img. */
	private Map<String, String> messageRow(Map<String, String> m) {
		Map<String, String> d = out(m, "msg_id", "msg_type", "msg_title", "msg_content", "user_id", "recieve_id",
				"create_time", "read_state", "apply_state");
		Map<String, String> sender = find("users", "userid", m.get("user_id"));
		d.put("nick_name", sender == null ? "" : sender.get("nick_name"));
		d.put("head_img", sender == null ? "" : url(sender.get("head_img")));
		return d;
	}

	private Map<String, String> gartenRow(Map<String, String> g) {
		Map<String, String> d = out(g, "kindergarten_id", "kindergarten_name", "gartenleader_name",
				"gartenleader_telephone", "kindergarten_address");
		d.put("head_img", headOf(g.get("gartenleader_telephone")));
		return d;
	}

	private List<Map<String, String>> classRows(String gid) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> c : byIdDesc("classes", "classes_id"))
			if (c.get("kindergarten_id").equals(gid)) list.add(out(c, "kindergarten_id", "classes_id", "classes_name",
					"classes_type", "classes_teacher", "teacher_phone"));
		return list;
	}

	private String headOf(String phone) {
		Map<String, String> u = find("users", "username", phone);
		return u == null ? "" : url(u.get("head_img"));
	}

	private String url(String media) {
		return media == null || media.isEmpty() ? "" : baseUrl() + "/Nsp/media/" + media;
	}

	/** The named fields of a row (missing ones as ""), media names turned into URLs. */
	private Map<String, String> out(Map<String, String> r, String... keys) {
		Map<String, String> d = new LinkedHashMap<>();
		for (String k : keys) {
			String val = r.getOrDefault(k, "");
			d.put(k, k.equals("head_img") || k.equals("video_url") || k.equals("video_img_url")
					|| k.equals("material_url") ? url(val) : val);
		}
		return d;
	}

	private static <T> List<T> page(List<T> list, Map<String, String> p, boolean endRow) {
		int n = num(p.get("pagerow"), 10), last = num(p.get("lastrow"), endRow ? n : 0);
		int from = Math.max(0, endRow ? last - n : last), to = Math.min(list.size(), from + n);
		return from >= to ? new ArrayList<>() : new ArrayList<>(list.subList(from, to));
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private List<Map<String, String>> newestFirst(List<Map<String, String>> list) {
		List<Map<String, String>> sorted = new ArrayList<>(list);
		sorted.sort(Comparator.comparing((Map<String, String> m) -> Long.parseLong(m.get("create_time")))
				.thenComparing(m -> Long.parseLong(m.get("msg_id"))).reversed());
		return sorted;
	}

	private List<Map<String, String>> byIdDesc(String table, String idKey) {
		List<Map<String, String>> sorted = new ArrayList<>(t(table));
		sorted.sort(Comparator.comparing((Map<String, String> m) -> Long.parseLong(m.get(idKey))).reversed());
		return sorted;
	}

	private List<Map<String, String>> t(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	private Map<String, String> find(String table, String key, String value) {
		List<Map<String, String>> found = where(table, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Rows whose fields equal the given key/value pairs. */
	private List<Map<String, String>> where(String table, String... kv) {
		List<Map<String, String>> found = new ArrayList<>();
		outer:
		for (Map<String, String> r : t(table)) {
			for (int i = 0; i < kv.length; i += 2) if (!kv[i + 1].equals(r.get(kv[i]))) continue outer;
			found.add(r);
		}
		return found;
	}

	/** A new id, never one used before (also not one of a deleted row). */
	private String nextId(String table, String idKey) {
		long max = lastIds.getOrDefault(table, 0L);
		for (Map<String, String> r : t(table)) max = Math.max(max, Long.parseLong(r.get(idKey)));
		lastIds.put(table, max + 1);
		return String.valueOf(max + 1);
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis());
	}

	private static Map<String, String> row(String... kv) {
		Map<String, String> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1]);
		return r;
	}

	private static Map<String, Object> reply(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	private static String v(Map<String, String> p, String key) {
		String s = p.get(key);
		return s == null ? "" : s;
	}
}
