// Stand-in for the backend (/Learn/<endpoint>, stored images at /Learn/<file>) and the SMS gateway
// (/SendSms.aspx/) the app calls; neither real service can be had. Data lives in memory, loaded from
// stubs/seed.json (or the file named by -Dstub.seed), whose "${day+N}" strings are dates relative to
// the day it loads. The host names resolve through -Djdk.net.hosts.file (see stubs/hosts).
// Control: GET /stub/sms?mobile=N (last SMS text for N), GET /stub/reset (reload the seed).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Pattern DAY = Pattern.compile("\\$\\{day([+-]?\\d+)\\}(.*)");
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final List<String> SLOTS = Arrays.asList("上午", "下午", "晚上");
	/** Every key bean.UserInfo, UserInfoPage, MeFragment and MainActivity read of a user. */
	static final String[] USER_KEYS = { "userid", "username", "uname", "birthday", "degrees", "specialty", "seniority",
			"units", "teachingplace", "experience", "trait", "grade", "usertype", "sex", "startjobyear", "avatar",
			"gradeid", "subjectid", "position", "flag", "recommendDescription", "score", "recommend", "recommendImg",
			"teacherType", "browsingCount", "beijingSeniority", "teachingIdea", "teacherHonor", "qualification",
			"constellation", "udegrees", "identity", "nationality", "firstLogin" };
	/** The registration form's fields (Perfect_data). */
	static final String[] FORM_KEYS = { "username", "uname", "birthday", "sex", "udegrees", "degrees", "specialty",
			"seniority", "identity", "units", "teachingplace", "experience", "trait", "teacherType" };
	private static StubServer running;

	private JsonObject db;
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in server " + (running != null ? "listening" : "already up"));
	}

	/** Starts the server once; a port already bound (by another class loader's copy) means it is up. */
	public static synchronized void start() throws IOException {
		if (running != null) {
			return;
		}
		StubServer s = new StubServer();
		s.load();
		List<HttpServer> up = new ArrayList<>();
		try {
			up.add(s.bind("www.teachapp.example", 80));
			up.add(s.bind("si.800617.com", 4400));
		} catch (BindException e) {
			for (HttpServer h : up) {
				h.stop(0);
			}
			return;
		}
		running = s;
	}

	private HttpServer bind(String host, int port) throws IOException {
		HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
		h.createContext("/", this);
		h.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-" + port);
			t.setDaemon(true);
			return t;
		}));
		h.start();
		return h;
	}

	private void load() throws IOException {
		try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(System.getProperty("stub.seed",
				"stubs/seed.json"))), StandardCharsets.UTF_8)) {
			db = days(JsonParser.parseReader(r), LocalDate.now()).getAsJsonObject();
		}
		files.clear();
		sms.clear();
		for (JsonElement e : db.getAsJsonArray("images")) {
			files.put(e.getAsString(), png(e.getAsString().hashCode()));
		}
	}

	/** A copy of e with every "${day+N}rest" string turned into today+N as yyyy-MM-dd, then rest. */
	static JsonElement days(JsonElement e, LocalDate today) {
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) {
				a.add(days(x, today));
			}
			return a;
		}
		if (e.isJsonObject()) {
			JsonObject o = new JsonObject();
			for (Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
				o.add(x.getKey(), days(x.getValue(), today));
			}
			return o;
		}
		Matcher m = e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? DAY.matcher(e.getAsString()) : null;
		return m != null && m.matches() ? GSON.toJsonTree(today.plusDays(Integer.parseInt(m.group(1))) + m.group(2)) : e;
	}

	/** A 48x48 PNG of one colour. */
	static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 48 * 48; i++) {
			img.setRGB(i % 48, i / 48, rgb);
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=UTF-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+$", "");
			String cs = path.equals("/SendSms.aspx") ? "GB2312" : "UTF-8";
			Map<String, List<String>> q = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), cs, q);
			parse(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1), cs, q);
			Object r;
			synchronized (this) {
				r = route(path, q);
			}
			if (r == null) {
				code = 404;
				r = "not found";
			}
			if (r instanceof byte[]) {
				out = (byte[]) r;
				type = path.endsWith(".png") ? "image/png" : "image/jpeg";
			} else if (r instanceof String) {
				out = ((String) r).getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=UTF-8";
			} else {
				out = GSON.toJson((JsonElement) r).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	/** Adds the pairs of a query string or form body (one char per byte, %XX escapes in charset cs). */
	static void parse(String s, String cs, Map<String, List<String>> q) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = decode(i < 0 ? pair : pair.substring(0, i), cs);
			q.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : decode(pair.substring(i + 1), cs));
		}
	}

	static String decode(String s, String cs) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9A-Fa-f]{2}")) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				b.write(c == '+' ? ' ' : c);
			}
		}
		return b.toString(cs);
	}

	private Object route(String path, Map<String, List<String>> q) throws IOException {
		switch (path) {
		case "/SendSms.aspx":
			if (!p(q, "mobile").matches("1\\d{10}") || p(q, "msg").isEmpty()) {
				return obj("result", "0");
			}
			sms.put(p(q, "mobile"), p(q, "msg"));
			return obj("result", "1");
		case "/stub/sms":
			return sms.get(p(q, "mobile"));
		case "/stub/reset":
			load();
			return "ok";
		}
		if (!path.startsWith("/Learn/")) {
			return null;
		}
		String name = path.substring("/Learn/".length());
		Object r = user(name, q);
		if (r == null) {
			r = order(name, q);
		}
		if (r == null) {
			r = other(name, q);
		}
		return r != null ? r : files.get(name);
	}

	// ---- users, money, messages ----

	private Object user(String name, Map<String, List<String>> q) throws IOException {
		JsonObject u;
		switch (name) {
		case "user/login":
			u = null;
			for (JsonObject x : where("users", "username", p(q, "username"))) {
				if (p(q, "userType").equals(s(x, "usertype"))) {
					u = x;
				}
			}
			if (u == null) {
				return obj("flag", "2");
			}
			if (s(u, "password").isEmpty() || !s(u, "password").equals(p(q, "password"))) {
				return obj("flag", "3");
			}
			return obj("flag", "1", "userid", s(u, "userid"), "firstLogin", s(u, "firstLogin"));
		case "user/findUserById":
			u = find("users", "userid", p(q, "uid"));
			return u == null ? err("用户不存在") : profile(u);
		case "user/findUserEvaluateNumber":
			return evaluations(p(q, "tuid"));
		case "user/findMyStudent":
			Map<String, JsonObject> students = new LinkedHashMap<>();
			for (JsonObject o : sorted(where("orders", "tuid", p(q, "uid")), "orderDate")) {
				JsonObject st = find("users", "userid", s(o, "suid"));
				students.put(s(o, "suid"), obj("suname", s(st, "uname"), "suavatar", s(st, "avatar"), "sphone",
						s(st, "username")));
			}
			return array(page(new ArrayList<>(students.values()), q));
		case "user/addTeachDate":
			return addTeachDate(find("users", "userid", p(q, "userid")), p(q, "teachDate"));
		case "user/findUserMoney":
			u = find("users", "userid", p(q, "uid"));
			if (u == null) {
				return err("用户不存在");
			}
			double[] m = money(s(u, "userid"));
			return obj("balance", m[0], "noClassTotalMoney", m[2], "cumulativeTotal", m[1]);
		case "user/findUserPaymentsRecordByUserid":
			JsonArray records = new JsonArray();
			for (JsonObject r : page(sorted(where("records", "userid", p(q, "uid")), "createDate"), q)) {
				JsonObject x = r.deepCopy();
				x.addProperty("createDate", LocalDateTime.parse((s(r, "createDate") + " 00:00").substring(0, 16),
						MINUTE).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
				records.add(x);
			}
			return records;
		case "user/userWithdrawDeposit":
			return withdraw(find("users", "userid", p(q, "user.userid")), p(q, "money"));
		case "user/submitTeacherInfo":
			return register(q);
		case "user/updatePwd":
			return password(find("users", "userid", p(q, "uid")), p(q, "newPwd"));
		case "user/updatePwdByUsername":
			return password(find("users", "username", p(q, "username")), p(q, "newPwd"));
		case "user/updateUsername":
			u = find("users", "userid", p(q, "uid"));
			String phone = p(q, "username");
			if (u == null || !phone.matches("1\\d{10}")) {
				return err("手机号码有误");
			}
			JsonObject other = find("users", "username", phone);
			if (other != null && other != u) {
				return err("该手机号已被使用");
			}
			u.addProperty("username", phone);
			return ok("修改成功");
		case "message/findMessageMsgTypeTotal":
			int[] n = new int[6];
			for (JsonObject x : where("messages", "userid", p(q, "userid"))) {
				n[0]++;
				n[num(s(x, "msgType"), 0) % 6]++;
			}
			return obj("total", "" + n[0], "billTotal", "" + n[1], "orderTotal", "" + n[2], "courseTotal", "" + n[3],
					"evaluateTotal", "" + n[4], "systemTotal", "" + n[5]);
		case "message/findMessageByPage":
			List<JsonObject> msgs = new ArrayList<>();
			for (JsonObject x : where("messages", "userid", p(q, "userid"))) {
				if (num(p(q, "msgType"), 0) == 0 || p(q, "msgType").equals(s(x, "msgType"))) {
					msgs.add(x);
				}
			}
			return array(page(sorted(msgs, "msgDate"), q));
		}
		return null;
	}

	/** The user with every key its readers take; password and payment password are never sent. */
	private JsonObject profile(JsonObject u) {
		JsonObject r = new JsonObject();
		for (String k : USER_KEYS) {
			r.addProperty(k, s(u, k));
		}
		double[] m = money(s(u, "userid"));
		int hours = 0;
		for (JsonObject o : where("orders", "tuid", s(u, "userid"))) {
			for (JsonObject d : dates(o)) {
				hours += "1".equals(s(d, "tConfirm")) ? 1 : 0;
			}
		}
		r.addProperty("phone", s(u, "username"));
		r.addProperty("password", "");
		r.addProperty("paymentpwd", "");
		r.addProperty("balance", m[0]);
		r.addProperty("classHourTotal", "" + hours);
		for (String k : new String[] { "teachDates", "gradeSubjects", "userimgs" }) {
			r.add(k, u.has(k) ? u.get(k).deepCopy() : new JsonArray());
		}
		return r;
	}

	/** Averages over the students' evaluations of a teacher; favourable means an average of 4 or more. */
	private JsonObject evaluations(String tuid) {
		double c = 0, a = 0, sv = 0;
		int good = 0;
		List<JsonObject> es = where("evaluations", "tuid", tuid);
		for (JsonObject e : es) {
			c += d(e, "communicate");
			a += d(e, "teachAttitude");
			sv += d(e, "serve");
			good += d(e, "communicate") + d(e, "teachAttitude") + d(e, "serve") >= 12 ? 1 : 0;
		}
		int n = Math.max(1, es.size());
		return obj("communicate", round(c / n), "teachAttitude", round(a / n), "serve", round(sv / n), "total",
				round((c + a + sv) / 3 / n), "evaluateTotal", "" + es.size(), "favourableRate",
				"" + Math.round(good * 100.0 / n));
	}

	/** Stores the slots WeekMonthView.getSelectJson sends, in the shape setTeachDates reads. */
	private JsonObject addTeachDate(JsonObject u, String json) {
		try {
			JsonArray in = JsonParser.parseString(json).getAsJsonArray(), dates = new JsonArray();
			for (JsonElement e : in) {
				JsonObject o = e.getAsJsonObject();
				JsonArray slots = new JsonArray();
				for (JsonElement t : o.getAsJsonArray("pecifictimes")) {
					String slot = s(t.getAsJsonObject(), "pecifictime");
					if (!SLOTS.contains(slot)) {
						return obj("errcode", "2", "errmsg", "时段有误");
					}
					slots.add(obj("pecifictime", slot));
				}
				LocalDate.parse(s(o, "teachdates"));
				dates.add(obj("teachdates", s(o, "teachdates"), "dateSpecifics", slots));
			}
			if (u == null) {
				return err("用户不存在");
			}
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : dates) {
				l.add(e.getAsJsonObject());
			}
			l.sort(Comparator.comparing(o -> s(o, "teachdates")));
			u.add("teachDates", array(l));
			return ok("保存成功");
		} catch (RuntimeException e) {
			return err("授课时间有误");
		}
	}

	/** {balance, income so far, fees of the lessons still to give in running orders}. */
	private double[] money(String uid) {
		double in = 0, out = 0, coming = 0;
		for (JsonObject r : where("records", "userid", uid)) {
			if ("1".equals(s(r, "recordType"))) {
				out += d(r, "rmoney");
			} else {
				in += d(r, "rmoney");
			}
		}
		for (JsonObject o : where("orders", "tuid", uid)) {
			for (JsonObject t : dates(o)) {
				coming += "2".equals(s(o, "status")) && !"1".equals(s(t, "tConfirm")) ? d(o, "unitPrice") : 0;
			}
		}
		return new double[] { in - out, in, coming };
	}

	private JsonObject withdraw(JsonObject u, String amount) {
		int money = num(amount, 0);
		if (u == null || money <= 0) {
			return err("提现金额有误");
		}
		JsonObject card = find("cards", "userid", s(u, "userid"));
		if (card == null) {
			return err("请先绑定银行卡");
		}
		if (money > money(s(u, "userid"))[0]) {
			return err("余额不足");
		}
		String no = s(card, "card_number");
		no = no.substring(Math.max(0, no.length() - 4));
		record(s(u, "userid"), "1", "提现", money, "提现到银行卡(尾号" + no + ")");
		return ok("提现申请已提交");
	}

	private void record(String uid, String type, String name, double money, String detail) {
		add("records", obj("userid", uid, "recordType", type, "rname", name,
				"rmoney", money == Math.rint(money) ? (Object) (long) money : money, "detail", detail, "createDate",
				LocalDateTime.now().format(MINUTE)));
	}

	private JsonObject register(Map<String, List<String>> q) {
		String phone = p(q, "username");
		if (!phone.matches("1\\d{10}")) {
			return err("手机号码有误");
		}
		if (find("users", "username", phone) != null) {
			return err("该手机号已注册");
		}
		if (p(q, "uname").isEmpty()) {
			return err("请填写姓名");
		}
		String id = "" + nextId("users", "userid");
		JsonObject u = obj("userid", id, "usertype", "1", "password", "", "firstLogin", "0");
		for (String k : FORM_KEYS) {
			u.addProperty(k, p(q, k));
		}
		try {
			u.addProperty("avatar", image(id + "_0", p(q, "headBase64")));
			JsonArray imgs = new JsonArray();
			List<String> album = q.getOrDefault("base64s", new ArrayList<>());
			for (int i = 0; i < album.size(); i++) {
				imgs.add(obj("imgurl", image(id + "_" + (i + 1), album.get(i))));
			}
			u.add("userimgs", imgs);
		} catch (IllegalArgumentException e) {
			return err("图片数据有误");
		}
		add("users", u);
		JsonObject r = ok("资料已提交，请等待审核");
		r.addProperty("userid", id);
		return r;
	}

	/** Stores a base64 image under u<name>.png/.jpg and returns that file name ("" for no image). */
	private String image(String name, String base64) {
		if (base64.trim().isEmpty()) {
			return "";
		}
		byte[] b = Base64.getMimeDecoder().decode(base64);
		String file = "u" + name + (b.length > 0 && (b[0] & 0xff) == 0x89 ? ".png" : ".jpg");
		files.put(file, b);
		return file;
	}

	private JsonObject password(JsonObject u, String pwd) {
		if (u == null || pwd.isEmpty()) {
			return err("密码修改失败");
		}
		u.addProperty("password", pwd);
		u.addProperty("firstLogin", "1");
		return ok("密码修改成功");
	}

	// ---- orders and their teach dates ----

	private Object order(String name, Map<String, List<String>> q) {
		String uid = p(q, "uid"), key = "2".equals(p(q, "utype")) ? "suid" : "tuid";
		JsonObject[] td;
		switch (name) {
		case "order/findOrderByPage":
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : where("orders", key, uid)) {
				if (num(p(q, "status"), 0) == 0 || p(q, "status").equals(s(o, "status"))) {
					l.add(o);
				}
			}
			JsonArray a = new JsonArray();
			for (JsonObject o : page(sorted(l, "orderDate"), q)) {
				a.add(orderJson(o, "", "9999"));
			}
			return a;
		case "order/findOrderByStatusTotal":
			int[] n = new int[6];
			for (JsonObject o : where("orders", key, uid)) {
				n[num(s(o, "status"), 0) % 6]++;
			}
			return obj("noPay", "" + n[1], "inProgress", "" + n[2], "noEvaluate", "" + n[3]);
		case "order/findOrderByDate":
			return ordersIn(key, uid, p(q, "startDate"), p(q, "endDate"));
		case "order/findOrderByForDay":
			return ordersIn(key, uid, p(q, "date"), p(q, "date"));
		case "order/updateOrderStatus":
			JsonObject o = find("orders", "orderid", p(q, "oid"));
			if (o == null || num(p(q, "status"), 0) < 1 || num(p(q, "status"), 0) > 5) {
				return err("订单不存在");
			}
			o.addProperty("status", num(p(q, "status"), 0));
			return ok("订单状态已更新");
		case "order/updateOrderTeachDateConfirm":
			td = teachDate(p(q, "ordid"));
			if (td == null || "1".equals(s(td[1], "tConfirm"))
					|| s(td[1], "teachDate").compareTo(LocalDate.now().toString()) > 0) {
				return err("无法确认该课时");
			}
			td[1].addProperty("tConfirm", "1");
			td[1].addProperty("status", "3");
			record(s(td[0], "tuid"), "2", "课时费", d(td[0], "unitPrice"), s(td[0], "courseName") + " "
					+ s(find("users", "userid", s(td[0], "suid")), "uname"));
			return ok("课时已确认");
		case "order/addOrderTeachDateEvaluate":
			td = teachDate(p(q, "orderTeachDateid"));
			if (td == null || "1".equals(s(td[1], "isEvaluate")) || p(q, "content").trim().isEmpty()) {
				return err("评价失败");
			}
			td[1].addProperty("isEvaluate", "1");
			td[1].addProperty("evaluateContent", p(q, "content"));
			return ok("评价成功");
		case "leaveWord/addLeaveWord":
			td = teachDate(p(q, "orderTeachDateid"));
			if (td == null || p(q, "leavewordContent").trim().isEmpty()) {
				return err("留言失败");
			}
			add("leaveWords", obj("orderTeachDateid", s(td[1], "orderTeachDateid"), "sendUserid", p(q, "sendUserid"),
					"receiveUserid", p(q, "receiveUserid"), "orderid", p(q, "orderid"), "leavewordContent",
					p(q, "leavewordContent"), "leavewordDate", LocalDateTime.now().format(MINUTE)));
			return ok("留言成功");
		}
		return null;
	}

	/** The orders with a teach date from..to (yyyy-MM-dd), holding only those teach dates. */
	private JsonArray ordersIn(String key, String uid, String from, String to) {
		JsonArray a = new JsonArray();
		for (JsonObject o : where("orders", key, uid)) {
			JsonObject j = orderJson(o, from, to);
			if (j.getAsJsonArray("orderTeachDates").size() > 0) {
				a.add(j);
			}
		}
		return a;
	}

	private JsonObject orderJson(JsonObject o, String from, String to) {
		JsonObject t = find("users", "userid", s(o, "tuid")), st = find("users", "userid", s(o, "suid"));
		JsonArray dates = new JsonArray();
		int tevaluate = 0;
		for (JsonObject d : dates(o)) {
			tevaluate |= "1".equals(s(d, "isEvaluate")) ? 1 : 0;
			if (s(d, "teachDate").compareTo(from) >= 0 && s(d, "teachDate").compareTo(to) <= 0) {
				dates.add(teachDateJson(o, d));
			}
		}
		int n = dates(o).size(), unit = num(s(o, "unitPrice"), 0);
		return obj("orderid", num(s(o, "orderid"), 0), "orderNo", s(o, "orderNo"), "orderDate", s(o, "orderDate"),
				"schoolAddress", s(o, "schoolAddress"), "courseName", s(o, "courseName"), "classType",
				s(o, "classType"), "total", n, "unitPrice", unit, "totalPrice", unit * n, "status",
				num(s(o, "status"), 0), "tuid", s(o, "tuid"), "tuname", s(t, "uname"), "tuphone", s(t, "username"),
				"tuavatar", s(t, "avatar"), "tugrade", s(t, "grade"), "suid", s(o, "suid"), "suname", s(st, "uname"),
				"suphone", s(st, "username"), "suavatar", s(st, "avatar"), "sevaluate",
				where("evaluations", "orderid", s(o, "orderid")).isEmpty() ? 0 : 1, "tevaluate", tevaluate,
				"orderTeachDates", dates);
	}

	/** A teach date with its order id, its leave words and whether a teacher / a student left one. */
	private JsonObject teachDateJson(JsonObject o, JsonObject d) {
		JsonObject r = d.deepCopy();
		JsonArray words = new JsonArray();
		String tw = "0", sw = "0";
		for (JsonObject w : where("leaveWords", "orderTeachDateid", s(d, "orderTeachDateid"))) {
			JsonObject u = find("users", "userid", s(w, "sendUserid")), x = w.deepCopy();
			if ("1".equals(s(u, "usertype"))) {
				tw = "1";
			} else {
				sw = "1";
			}
			x.addProperty("sendUserName", s(u, "uname"));
			x.addProperty("sendUserAvatar", s(u, "avatar"));
			words.add(x);
		}
		r.addProperty("orderid", s(o, "orderid"));
		r.addProperty("tleaveword", tw);
		r.addProperty("sleaveword", sw);
		r.add("lseaveWord", words);
		return r;
	}

	private List<JsonObject> dates(JsonObject o) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : o.getAsJsonArray("orderTeachDates")) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	/** {order, teach date} for a teach date id, or null. */
	private JsonObject[] teachDate(String id) {
		for (JsonObject o : all("orders")) {
			for (JsonObject d : dates(o)) {
				if (s(d, "orderTeachDateid").equals(id)) {
					return new JsonObject[] { o, d };
				}
			}
		}
		return null;
	}

	// ---- questions, teaching places, bank card ----

	private Object other(String name, Map<String, List<String>> q) {
		JsonObject x;
		switch (name) {
		case "question/findQuestionAll":
		case "question/findReplyQuestionAll":
			List<JsonObject> l = all("questions");
			if (name.contains("Reply")) {
				l.removeIf(o -> !replied(o, p(q, "uid")));
			}
			JsonArray a = new JsonArray();
			for (JsonObject o : page(sorted(l, "questionDate"), q)) {
				JsonObject st = find("users", "userid", s(o, "suid"));
				int n = o.getAsJsonArray("replies").size();
				a.add(obj("questionid", s(o, "questionid"), "questions", s(o, "questions"), "questionImgUrl",
						s(o, "questionImgUrl"), "reward", s(o, "reward"), "questionDate", s(o, "questionDate"),
						"uname", s(st, "uname"), "uphone", s(st, "username"), "uavatar", s(st, "avatar"),
						"replyTotal", "" + n, "status", n > 0 ? "1" : "0"));
			}
			return a;
		case "question/addQuestionReply":
			x = find("questions", "questionid", p(q, "question.questionid"));
			if (x == null || find("users", "userid", p(q, "userid")) == null) {
				return err("问题不存在");
			}
			if (p(q, "reply").trim().isEmpty()) {
				return err("请输入回答内容");
			}
			if (replied(x, p(q, "userid"))) {
				return err("您已回答过该问题");
			}
			x.getAsJsonArray("replies").add(obj("userid", p(q, "userid")));
			return ok("回答成功");
		case "teachArea/findTeachAreaByUserid":
			return array(where("areas", "userid", p(q, "uid")));
		case "teachArea/addTeachArea":
			if (p(q, "areaname").trim().isEmpty() || find("users", "userid", p(q, "userid")) == null) {
				return err("请选择授课地点");
			}
			if (where("areas", "userid", p(q, "userid")).size() >= 10) {
				return err("最多添加10个授课地点！");
			}
			add("areas", obj("id", "" + nextId("areas", "id"), "userid", p(q, "userid"), "areaname",
					p(q, "areaname")));
			return ok("添加成功");
		case "teachArea/delTeachArea":
			x = find("areas", "id", p(q, "areaId"));
			if (x == null) {
				return err("授课地点不存在");
			}
			db.getAsJsonArray("areas").remove(x);
			return ok("删除成功");
		case "boundBankCard/findBoundBankCardByUserid":
			x = find("cards", "userid", p(q, "uid"));
			return x != null ? x : err("未绑定银行卡");
		case "boundBankCard/addBoundBankCard":
		case "boundBankCard/updateBoundBankCard":
			x = find("cards", "userid", p(q, "userid"));
			boolean add = name.endsWith("/addBoundBankCard");
			if (find("users", "userid", p(q, "userid")) == null || (x != null) == add) {
				return err(add ? "已绑定银行卡" : "未绑定银行卡");
			}
			if (p(q, "uname").isEmpty() || !p(q, "card_number").matches("\\d{12,19}")) {
				return err("银行卡信息有误");
			}
			if (add) {
				x = obj("id", "" + nextId("cards", "id"), "userid", p(q, "userid"));
				add("cards", x);
			}
			for (String k : new String[] { "uname", "card_number", "address", "id_number", "subbranch", "tel" }) {
				x.addProperty(k, p(q, k));
			}
			x.addProperty("bank", num(p(q, "bank"), 0));
			return ok(add ? "银行卡添加成功" : "银行卡修改成功");
		}
		return null;
	}

	private static boolean replied(JsonObject question, String uid) {
		for (JsonElement r : question.getAsJsonArray("replies")) {
			if (s(r.getAsJsonObject(), "userid").equals(uid)) {
				return true;
			}
		}
		return false;
	}

	// ---- small helpers ----

	private List<JsonObject> all(String table) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : db.getAsJsonArray(table)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	private List<JsonObject> where(String table, String key, String value) {
		List<JsonObject> l = all(table);
		l.removeIf(o -> !s(o, key).equals(value));
		return l;
	}

	private JsonObject find(String table, String key, String value) {
		List<JsonObject> l = where(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	private void add(String table, JsonObject o) {
		db.getAsJsonArray(table).add(o);
	}

	private int nextId(String table, String key) {
		int max = 0;
		for (JsonObject o : all(table)) {
			max = Math.max(max, num(s(o, key), 0));
		}
		return max + 1;
	}

	/** Newest first by the given "yyyy-MM-dd HH:mm" key. */
	static List<JsonObject> sorted(List<JsonObject> l, String key) {
		l.sort(Comparator.comparing((JsonObject o) -> s(o, key)).reversed());
		return l;
	}

	static <T> List<T> page(List<T> l, Map<String, List<String>> q) {
		int size = Math.max(1, num(p(q, "pageSize"), 10)), from = (Math.max(1, num(p(q, "page"), 1)) - 1) * size;
		return l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()));
	}

	static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(o.deepCopy());
		}
		return a;
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		}
		return o;
	}

	static JsonObject ok(String msg) {
		return obj("errcode", "1", "errmsg", msg);
	}

	static JsonObject err(String msg) {
		return obj("errcode", "2", "errmsg", msg);
	}

	static String p(Map<String, List<String>> q, String k) {
		List<String> v = q.get(k);
		return v == null ? "" : v.get(0);
	}

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	static double d(JsonObject o, String k) {
		try {
			return Double.parseDouble(s(o, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	static double round(double v) {
		return Math.round(v * 10) / 10.0;
	}
}
