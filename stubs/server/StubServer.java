// Local replacement of the app's backend: an in-memory HTTP server (JDK com.sun.net.httpserver) that
// answers the app's "app/<name>" form POSTs and serves uploaded files and the seeded videos.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Every reply is {"status":1|0,"message":…,"data":…}, computed from what earlier requests stored.
 * Seeded: the notices sent to every user, the vote themes and the video list with its files.
 */
public class StubServer implements HttpHandler {
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	/** 不需要登录用户的接口 */
	private static final Set<String> NO_USER = new HashSet<String>(Arrays.asList("login", "checkPhone", "regist",
			"forgetPwd", "getFBType", "getVodio", "deletePerson", "suggest"));
	private static final String[] EYE_FIELDS = ("leftDegree rightDegree leftDegrees rightDegrees leftAxial rightAxial"
			+ " mainEye eyeType wearTime leftConjunctival rightConjunctival leftEyelid rightEyelid leftHealth rightHealth")
			.split(" ");

	/** The fields are those of the app's UserMolde.User. */
	static class User {
		String id, phone = "", password = "", nick = "", sex = "", birthday = "", head = "", city = "", work = "",
				time = now("yyyy-MM-dd HH:mm:ss"), level, expValue, eyeBold, value, leftCount, rightCount,
				leftDegrees, rightDegrees;
		int otherLogin, loginCount;
		transient int exp, coins, tests, trains, signs;
		transient String signDay = "";
		/** 眼睛数据（EyedataModle.EyeData 中 app 读取的字段） */
		transient Map<String, Object> eye = new LinkedHashMap<String, Object>();
		transient List<Record> records = new ArrayList<Record>();
		transient Set<String> read = new HashSet<String>();

		/** Refreshes the fields derived from exp, coins and the eye data. */
		User view() {
			level = exp >= 400 ? "VIP" : "LV" + (exp / 100 + 1);
			value = String.valueOf(exp >= 400 ? 0 : 100 - exp % 100);
			expValue = String.valueOf(exp);
			eyeBold = String.valueOf(coins);
			leftCount = (String) eye.get("leftDegree");
			rightCount = (String) eye.get("rightDegree");
			leftDegrees = (String) eye.get("leftDegrees");
			rightDegrees = (String) eye.get("rightDegrees");
			return this;
		}
	}

	/** MoneyModle.Money（app 读取的字段） */
	static class Record {
		String cost_type, time_string;
		int reward_cost;
	}

	/** MsgModle.Msg; head is relative here and made absolute per request. */
	static class Msg {
		String id, nick, head, city, time, content;
		int state;
	}

	/** FBMolde.FB */
	static class FB {
		String id, theme;
		int trueCount, falseCount;
	}

	/** PersonModle.Person; time is the birthday plus " 00:00:00". */
	static class Person {
		String id, nick, time;
		int sex;
		transient String userId;
	}

	static class Ask {
		String content, kind, personName, time;
		transient String userId;
	}

	/** 建议（suggest）或投票附带的意见（addVote，无 phone、qq） */
	static class Note {
		String userId, content, phone, qq, time;
	}

	/** VideoModle.Video（app 读取的字段） */
	static class Video {
		String id, title, image, allVideo;
	}

	private int seq;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, User> others = new HashMap<String, User>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, Person> persons = new LinkedHashMap<String, Person>();
	private final List<Ask> asks = new ArrayList<Ask>();
	private final List<Note> suggestions = new ArrayList<Note>();
	private final List<Note> voteNotes = new ArrayList<Note>();
	private final List<Msg> notices = new ArrayList<Msg>();
	private final List<FB> themes = new ArrayList<FB>();
	private final List<Video> videos = new ArrayList<Video>();

	StubServer() throws IOException {
		String[] texts = { "欢迎使用！每天签到可以获得经验和积分。", "坚持做眼保健操，每次训练都有积分奖励。", "新的护眼视频已上线，可在视频页面下载观看。" };
		files.put("notice/head.png", png(0x3388cc));
		for (int i = 0; i < texts.length; i++) {
			Msg m = new Msg();
			m.id = "n" + (i + 1);
			m.nick = "系统消息";
			m.head = "notice/head.png";
			m.city = "";
			m.time = "2016-05-0" + (i + 1) + " 09:00";
			m.content = texts[i];
			notices.add(m);
		}
		String[] themeNames = { "增加更多护眼训练", "增加视力测试方式", "增加护眼提醒", "优化视频下载" };
		for (int i = 0; i < themeNames.length; i++) {
			FB f = new FB();
			f.id = String.valueOf(i + 1);
			f.theme = themeNames[i];
			f.trueCount = 12 - 3 * i; // 其他用户已投的票
			themes.add(f);
		}
		String[] titles = { "第一节揉天应穴", "第二节挤按睛明穴", "第三节按揉四白穴", "第四节按太阳穴轮刮眼眶" };
		int[] colors = { 0xcc3333, 0x33aa33, 0x3333cc, 0xcc9933 };
		for (int i = 0; i < titles.length; i++) {
			Video v = new Video();
			v.id = String.valueOf(i + 1);
			v.title = titles[i];
			v.image = "video/" + v.id + ".png";
			v.allVideo = "video/" + v.id + ".mp4";
			files.put(v.image, png(colors[i]));
			// 占位数据，不是可播放的视频
			byte[] data = new byte[200 * 1024 + i * 50 * 1024];
			new Random(i).nextBytes(data);
			files.put(v.allVideo, data);
			videos.add(v);
		}
	}

	/** Starts a server on 127.0.0.1 (port 0 = any free port); read it with getAddress().getPort(). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new StubServer());
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("EyeMaster stub server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			int slash = path.indexOf('/');
			String root = slash < 0 ? path : path.substring(0, slash);
			byte[] file = slash < 0 ? null : files.get(path.substring(slash + 1));
			if (file != null && (root.equals("app") || root.equals("eyeoxo"))) {
				sendFile(ex, path, file);
				return;
			}
			Map<String, Object> reply = null;
			if (root.equals("app")) {
				Map<String, String> p = params(ex);
				synchronized (this) {
					reply = call(path.substring(4), p, "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
				}
			}
			if (reply == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = GSON.toJson(reply).getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} finally {
			ex.close();
		}
	}

	/** One endpoint per HttpUrlUtils method; null for an unknown name. */
	private Map<String, Object> call(String name, Map<String, String> p, String host) {
		String uid = p.containsKey("userId") ? p.get("userId") : p.containsKey("user_id") ? p.get("user_id") : p.get("inforid");
		User u = users.get(uid);
		if (u == null && !NO_USER.contains(name)) {
			return fail("用户不存在");
		}
		switch (name) {
			case "login":
				if ("2".equals(p.get("tag"))) {
					u = others.get(p.get("id"));
					if (u == null) {
						u = newUser();
						u.otherLogin = 1;
						u.nick = p.get("username");
						u.head = p.get("head");
						u.sex = p.get("sex");
						others.put(p.get("id"), u);
					}
				} else {
					u = byPhone(p.get("phone"));
					if (u == null || !u.password.equals(p.get("password"))) {
						return fail("手机号或密码错误");
					}
				}
				u.loginCount++;
				return ok(u.view());
			case "checkPhone":
				return byPhone(p.get("phone")) != null ? fail("该手机号已注册") : ok(null);
			case "regist":
				if (byPhone(p.get("phone")) != null) {
					return fail("该手机号已注册");
				}
				u = newUser();
				u.phone = p.get("phone");
				u.password = p.get("password");
				u.nick = p.get("username");
				u.birthday = p.get("birthday");
				u.sex = p.get("sex");
				u.eye.put("leftDegree", p.get("leftDegree"));
				u.eye.put("rightDegree", p.get("rightDegree"));
				u.eye.put("isWear", toInt(p.get("isWear"), 2));
				return ok(null);
			case "forgetPwd":
				u = byPhone(p.get("phone"));
				if (u == null) {
					return fail("该手机号未注册");
				}
				u.password = p.get("newpassword");
				return ok(null);
			case "changePwd":
				if (!u.password.equals(p.get("oldpassword"))) {
					return fail("原密码错误");
				}
				u.password = p.get("newpassword");
				return ok(null);
			case "getInfo":
				return ok(u.view());
			case "updateInfo":
				// 只改发来的字段
				u.nick = p.containsKey("username") ? p.get("username") : u.nick;
				u.birthday = p.containsKey("birth") ? p.get("birth") : u.birthday;
				u.work = p.containsKey("work") ? p.get("work") : u.work;
				u.sex = p.containsKey("sex") ? p.get("sex") : u.sex;
				u.city = p.containsKey("city") ? p.get("city") : u.city;
				return ok(reward(u, 0, 0, 0, null));
			case "upload":
				u.head = "upload/" + u.id + "_" + (++seq) + ".jpg";
				files.put(u.head, Base64.getMimeDecoder().decode(p.get("image")));
				return ok(Collections.singletonMap("head", u.head));
			case "singIn":
				if (now("yyyy-MM-dd").equals(u.signDay)) {
					return fail("不能重复签到!");
				}
				u.signDay = now("yyyy-MM-dd");
				return ok(reward(u, 10, 5, ++u.signs, "每日签到"));
			case "getNewsCount":
				return ok(notices.size() - u.read.size());
			case "getNews":
				List<Msg> list = new ArrayList<Msg>();
				for (Msg n : page(notices, p.get("pages"), p.get("paging"))) {
					list.add(msg(n, u, host));
				}
				return ok(list);
			case "getNewDetail":
				for (Msg n : notices) {
					if (n.id.equals(p.get("id"))) {
						u.read.add(n.id);
						return ok(Collections.singletonList(msg(n, u, host)));
					}
				}
				return fail("消息不存在");
			case "getEyeDate":
				return ok(u.eye);
			case "upEyeDate":
				for (Map.Entry<String, String> e : p.entrySet()) {
					if (e.getKey().equals("isWear")) {
						u.eye.put("isWear", toInt(e.getValue(), 2));
					} else if (Arrays.asList(EYE_FIELDS).contains(e.getKey())) {
						u.eye.put(e.getKey(), e.getValue());
					}
				}
				return ok(null);
			case "test":
				boolean vision = "1".equals(p.get("eyeType"));
				if (!"1".equals(p.get("type"))) {
					return ok(reward(u, 20, 10, ++u.tests, vision ? "视力测试" : "散光测试"));
				}
				// 更新：视力存度数与分数，散光存度数与轴位
				for (String side : new String[] { "left", "right" }) {
					u.eye.put(side + (vision ? "Degree" : "Degrees"), p.get(side + "Degree"));
					u.eye.put(side + (vision ? "Count" : "Axial"), p.get(side + "Count"));
				}
				return ok(reward(u, 0, 0, u.tests, null));
			case "train":
				return ok(reward(u, 15, 10, ++u.trains, "2".equals(p.get("type")) ? "眼保健操" : "疲劳缓解"));
			case "getRecord":
				Map<String, Object> money = new LinkedHashMap<String, Object>();
				money.put("data", page(u.records, p.get("page"), p.get("pageSize")));
				money.put("allCost", u.coins);
				return ok(money);
			case "getFBType":
				return ok(themes);
			case "addVote":
				for (FB f : themes) {
					if (Arrays.asList(String.valueOf(p.get("voteId")).split(",")).contains(f.id)) {
						f.trueCount++;
						f.falseCount++;
					}
				}
				voteNotes.add(note(p));
				return ok(null);
			case "getPerson":
				List<Person> mine = new ArrayList<Person>();
				for (Person x : persons.values()) {
					if (x.userId.equals(u.id)) {
						mine.add(x);
					}
				}
				return ok(page(mine, p.get("page"), p.get("pageSize")));
			case "addPerson":
			case "updataPerson":
				Person person = name.equals("addPerson") ? new Person() : persons.get(p.get("id"));
				if (person == null) {
					return fail("就诊人不存在");
				}
				if (person.id == null) {
					person.id = String.valueOf(++seq);
					person.userId = u.id;
					persons.put(person.id, person);
				}
				person.nick = p.get("nick");
				person.sex = toInt(p.get("sex"), 1);
				person.time = p.get("birthday") + " 00:00:00";
				return ok(Collections.singletonMap("id", person.id));
			case "deletePerson":
				return persons.remove(p.get("id")) == null ? fail("就诊人不存在") : ok(null);
			case "getVodio":
				return ok(videos);
			case "ask":
				Ask a = new Ask();
				a.userId = u.id;
				a.content = p.get("content");
				a.kind = p.get("kind");
				Person of = persons.get(p.get("personId"));
				a.personName = of == null ? "" : of.nick;
				a.time = now("yyyy-MM-dd HH:mm");
				asks.add(0, a);
				return ok(null);
			case "getAsk":
				List<Ask> own = new ArrayList<Ask>();
				for (Ask x : asks) {
					if (x.userId.equals(u.id)) {
						own.add(x);
					}
				}
				return ok(own);
			case "suggest":
				suggestions.add(note(p));
				return ok(null);
			default:
				return null;
		}
	}

	private User newUser() {
		User u = new User();
		u.id = String.valueOf(++seq);
		for (String f : EYE_FIELDS) {
			u.eye.put(f, "");
		}
		u.eye.put("isWear", 2);
		users.put(u.id, u);
		return u;
	}

	private static Note note(Map<String, String> p) {
		Note n = new Note();
		n.userId = p.get("userId");
		n.content = p.get("content");
		n.phone = p.get("phone");
		n.qq = p.get("qq");
		n.time = now("yyyy-MM-dd HH:mm");
		return n;
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.length() > 0 && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** Adds exp and coins (and a record when kind is set); returns what Tools.addExp reads. */
	private Map<String, Object> reward(User u, int exp, int money, int count, String kind) {
		u.exp += exp;
		u.coins += money;
		if (kind != null) {
			Record r = new Record();
			r.cost_type = kind;
			r.time_string = now("yyyy-MM-dd HH:mm");
			r.reward_cost = money;
			u.records.add(0, r);
		}
		u.view();
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("level", u.level);
		m.put("expValue", u.expValue);
		m.put("eyeBold", u.eyeBold);
		m.put("value", u.value);
		m.put("money", String.valueOf(money));
		m.put("exp", String.valueOf(exp));
		m.put("count", String.valueOf(count));
		return m;
	}

	private static Msg msg(Msg n, User u, String host) {
		Msg m = new Msg();
		m.id = n.id;
		m.nick = n.nick;
		m.head = host + "eyeoxo/" + n.head;
		m.city = n.city;
		m.time = n.time;
		m.content = n.content;
		m.state = u.read.contains(n.id) ? 1 : 0;
		return m;
	}

	private static <T> List<T> page(List<T> all, String page, String size) {
		int n = toInt(size, 10);
		int from = Math.min(Math.max(toInt(page, 1) - 1, 0) * n, all.size());
		return new ArrayList<T>(all.subList(from, Math.min(from + n, all.size())));
	}

	private static Map<String, Object> ok(Object data) {
		return envelope(1, "成功", data);
	}

	private static Map<String, Object> fail(String message) {
		return envelope(0, message, null);
	}

	private static Map<String, Object> envelope(int status, String message, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", status);
		m.put("message", message);
		m.put("data", data);
		return m;
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** Query string and form body, URL-decoded. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	/** Serves a stored file, honouring "Range: bytes=from-" (the downloader's resume) with 206 and Content-Range. */
	private static void sendFile(HttpExchange ex, String path, byte[] f) throws IOException {
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png" : "image/jpeg");
		int from = 0, to = f.length - 1, code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null) {
			from = Integer.parseInt(range.substring(6, range.indexOf('-')));
			if (from > to) {
				h.set("Content-Range", "bytes */" + f.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			h.set("Content-Range", "bytes " + from + "-" + to + "/" + f.length);
		}
		int len = to - from + 1;
		ex.sendResponseHeaders(code, len);
		// 视频按约 100 KB/s 发送，像真实网络一样需要时间，下载中可以暂停、续传
		for (int i = from; i <= to; i += 4096) {
			ex.getResponseBody().write(f, i, Math.min(4096, to + 1 - i));
			if (path.endsWith(".mp4")) {
				ex.getResponseBody().flush();
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** A 64x64 solid-colour PNG (placeholder thumbnail / avatar). */
	private static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++) {
			img.setRGB(i % 64, i / 64, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
