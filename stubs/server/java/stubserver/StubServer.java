// Stub backend: a small working stand-in for the app's missing server (/soaapi/v1/soap/{user,base,club}.php,
// images, QR codes, web pages), state in memory, seeded from seed.json. Contract: shared/gaps/api.md.
// Seed logins (password 123456, sent as its md5):
//   13800000001  user 1, permission 1 (verified), full profile, one project, publisher of chances 1 and 2
//   13800000002  user 2, permission 0, full profile, no project (cates match chance 1 in 北京)
//   13800000003  user 3, permission 0, a few posts, follows user 1
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import stubserver.Model.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class StubServer {
	static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
	static final long H = 3600000L;
	static final Set<String> OPEN = new HashSet<>(Arrays.asList("special", "getCate", "login", "register", "sendCode",
			"sendCode2", "checkCode", "resetPassword", "chanceInfo", "specialInfo"));
	private final SecureRandom rnd = new SecureRandom();
	private HttpServer http;
	private String base;
	private long nextId = 1000;
	private final Map<Long, U> users = new LinkedHashMap<>();
	private final Map<Long, Post> posts = new LinkedHashMap<>();
	private final Map<Long, Chance> chances = new LinkedHashMap<>();
	private final List<Comment> comments = new ArrayList<>();
	private final List<Apply> applies = new ArrayList<>();
	private final List<Invite> invites = new ArrayList<>();
	private final List<Notice> notices = new ArrayList<>();
	private final List<long[]> follows = new ArrayList<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Set<String> verified = new HashSet<>();
	private final Map<String, byte[]> imgs = new HashMap<>();
	private final Map<String, String> dims = new HashMap<>();
	private final Map<String, Pending> pendings = new HashMap<>();
	private final List<String> suggestions = new ArrayList<>();
	private final List<Map<String, String>> reports = new ArrayList<>();
	private List<Cate> cates;
	private List<Region> regions;
	private List<Banner> banners;
	private List<Team> teams;

	static class Pending {
		long uid, time, postId;
		int kind;
		String name, role;
		TreeMap<Integer, byte[]> pics = new TreeMap<>();
	}

	public static StubServer start() {
		try {
			StubServer s = new StubServer();
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
			s.seed();
			s.http.createContext("/", s::handle);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String url() {
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized String smsCode(String phone, String purpose) {
		return codes.get(phone + "/" + purpose);
	}

	public synchronized U userByPhone(String phone) {
		return users.values().stream().filter(u -> phone.equals(u.phone)).findFirst().orElse(null);
	}

	/** The application of user uid to chance chanceId, or null. */
	public synchronized Apply apply(long chanceId, long uid) {
		return applies.stream().filter(a -> a.chanceId == chanceId && a.uid == uid).findFirst().orElse(null);
	}

	public synchronized int postCount(long uid) {
		return (int) posts.values().stream().filter(p -> p.uid == uid).count();
	}

	public synchronized List<Post> posts(long uid) {
		return posts.values().stream().filter(p -> p.uid == uid).collect(Collectors.toList());
	}

	public synchronized Post post(long id) {
		return posts.get(id);
	}

	public synchronized List<Comment> comments(long postId) {
		return comments.stream().filter(c -> c.postId == postId).collect(Collectors.toList());
	}

	/** Stores a text post of the user's with the seed picture, published now. */
	public synchronized long addPost(long uid, String role) {
		Post q = new Post();
		q.id = nextId++;
		q.uid = uid;
		q.kind = 2;
		q.name = "";
		q.role = role;
		q.add_time = q.time = System.currentTimeMillis();
		q.imgs.add("seed.png");
		posts.put(q.id, q);
		return q.id;
	}

	/** The user's notices, newest first: stored ones (types 1, 2, 5, 8) and the team posts (type 4). */
	public synchronized List<Notice> notices(long uid) {
		List<Notice> r = notices.stream().filter(n -> n.uid == uid).collect(Collectors.toList());
		for (Team t : teams) r.add(notice(uid, 4, t.id, t.title, t.summary, null, t.img_url, t.add_time));
		r.sort((a, b) -> Long.compare(b.time, a.time));
		return r;
	}

	/** Decides a verification as no screen does: 1 rejected with error, 2 approved (permission 1). */
	public synchronized void setAuth(long uid, int status, String error) {
		U u = users.get(uid);
		u.auth = status;
		u.authError = error;
		if (status == 2 && u.permission == 0) u.permission = 1;
	}

	/** A team post (a type 4 notice for everyone), as the back office would publish it. */
	public synchronized void addTeam(String title, String summary, String content, String img) {
		Team t = new Team();
		t.id = nextId++;
		t.title = title;
		t.summary = summary;
		t.content = content;
		t.img_url = img;
		t.add_time = System.currentTimeMillis();
		teams.add(t);
	}

	/** Deletes a chance as its publisher would in the back office. */
	public synchronized void removeChance(long id) {
		chances.remove(id);
	}

	/** Adds n new users who follow user uid (to fill a list past one page). */
	public synchronized void addFans(long uid, int n) {
		for (int i = 0; i < n; i++) {
			U u = new U();
			u.id = nextId++;
			u.nickname = "粉丝" + u.id;
			users.put(u.id, u);
			follows.add(new long[]{u.id, uid, System.currentTimeMillis()});
		}
	}

	/** Makes user a follow user b. */
	public synchronized void addFollow(long a, long b) {
		follows.add(new long[]{a, b, System.currentTimeMillis()});
	}

	public synchronized List<String> suggestions() {
		return new ArrayList<>(suggestions);
	}

	public synchronized List<Map<String, String>> reports() {
		return new ArrayList<>(reports);
	}

	private void seed() throws IOException {
		Seed s;
		try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
			s = G.fromJson(r, Seed.class);
		}
		try (InputStream in = StubServer.class.getResourceAsStream("/seed.png")) {
			putImg("seed", in.readAllBytes());
		}
		long now = System.currentTimeMillis();
		cates = s.cates;
		regions = s.regions;
		banners = s.banners;
		teams = s.teams;
		for (Team t : teams) t.add_time = now + t.add_time * H;
		for (U u : s.users) users.put(u.id, u);
		for (long[] f : s.follows) follows.add(new long[]{f[0], f[1], now - H});
		for (Post p : s.posts) {
			p.add_time = now + p.add_time * H;
			p.time = p.kind == 1 ? now + p.time * H : p.add_time;
			posts.put(p.id, p);
		}
		for (Chance c : s.chances) {
			c.baoming_end_time = now + c.baoming_end_time * H;
			c.job_start = now + c.job_start * H;
			c.job_end = now + c.job_end * H;
			c.create_time = now + c.create_time * H;
			chances.put(c.id, c);
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/soaapi/v1/soap/") && path.endsWith(".php")) {
				Map<String, String> p = new HashMap<>();
				Map<String, byte[]> files = new HashMap<>();
				form(ex.getRequestURI().getRawQuery(), p);
				byte[] body = ex.getRequestBody().readAllBytes();
				String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				if (ct.startsWith("multipart/")) {
					Multipart m = new Multipart(body, ct);
					p.putAll(m.fields);
					files.putAll(m.files);
				} else if (body.length > 0) form(new String(body, StandardCharsets.ISO_8859_1), p);
				String script = path.substring(16, path.length() - 4);
				Object r;
				try {
					r = api(script, String.valueOf(p.get("act")), p, files);
				} catch (RuntimeException e) {
					e.printStackTrace();
					r = fail("服务器错误");
				}
				send(ex, 200, "application/json; charset=utf-8", G.toJson(r).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/")) {
				byte[] b = imgs.get(stem(path.substring(5)));
				send(ex, b == null ? 404 : 200, b != null && b.length > 0 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b == null ? new byte[0] : b);
			} else if (path.startsWith("/qr/") && users.containsKey(lng(path.substring(4).replace(".png", ""), -1))) {
				send(ex, 200, "image/png", qr(base + "/u/" + path.substring(4).replace(".png", "")));
			} else {
				InputStream in = path.endsWith(".html") ? StubServer.class.getResourceAsStream("/web" + path) : null;
				if (in == null) send(ex, 404, "text/plain", "not found".getBytes());
				else try (in) {
					send(ex, 200, "text/html; charset=utf-8", in.readAllBytes());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes());
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null) return;
		if (s.chars().allMatch(c -> c < 256)) s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (Exception ignored) {
			}
			p.put(k, v);
		}
	}

	private Object api(String script, String act, Map<String, String> p, Map<String, byte[]> files) {
		U me = token(p.get("token"));
		if (me == null && !OPEN.contains(act)) return m("statusCode", 100, "msg", "您的账号已在其他设备登录，请重新登录！");
		long now = System.currentTimeMillis();
		String phone = p.get("phoneNum");
		switch (script + "/" + act) {
		case "user/login": {
			U u = userByPhone(String.valueOf(phone));
			if (u == null || !u.pwd.equalsIgnoreCase(String.valueOf(p.get("passWord")))) return fail("手机号或密码错误");
			u.token = randomId(32);
			return m("statusCode", 0, "msg", "登录成功", "User", user(u, u));
		}
		case "user/register": {
			if (phone == null || !verified.contains(phone)) return fail("请先验证手机号");
			if (userByPhone(phone) != null) return fail("该手机号已注册");
			U u = new U();
			u.id = nextId++;
			u.phone = phone;
			u.pwd = p.get("passWord");
			u.nickname = p.get("nickName");
			u.gender = (int) lng(p.get("sex"), 0);
			if (files.get("photoUrl") != null) avatar(u, files.get("photoUrl"));
			u.token = randomId(32);
			users.put(u.id, u);
			verified.remove(phone);
			return m("statusCode", 0, "msg", "注册成功", "User", user(u, u));
		}
		case "user/sendCode":
			if (userByPhone(String.valueOf(phone)) != null) return fail("该手机号已注册");
			return sms(phone, "register");
		case "user/sendCode2":
			if (userByPhone(String.valueOf(phone)) == null) return fail("该手机号未注册");
			return sms(phone, "reset");
		case "user/checkCode": {
			String code = p.get("code");
			if (code != null && code.equals(codes.get(phone + "/register"))) verified.add(phone);
			else if (code == null || !code.equals(codes.get(phone + "/reset"))) return fail("验证码错误");
			return ok("验证成功");
		}
		case "user/resetPassword": {
			U u = userByPhone(String.valueOf(phone));
			String code = p.get("code");
			if (u == null || code == null || !code.equals(codes.get(phone + "/reset"))) return fail("验证码错误");
			codes.remove(phone + "/reset");
			u.pwd = p.get("password");
			return ok("密码重置成功");
		}
		case "user/sendPhoneCode":
			if (phone == null || phone.length() != 11) return fail("请输入正确的手机号");
			if (userByPhone(phone) != null) return m("statusCode", 2, "msg", "该手机号已被使用");
			return sms(phone, "phone");
		case "user/resetPhone": {
			String code = p.get("code");
			if (code == null || !code.equals(codes.get(phone + "/phone"))) return fail("验证码错误");
			if (userByPhone(phone) != null) return fail("该手机号已被使用");
			codes.remove(phone + "/phone");
			me.phone = phone;
			return ok("手机号修改成功");
		}
		case "user/getCate": {
			int pid = (int) lng(p.get("parentId"), 0);
			return cates.stream().filter(c -> pid == -1 ? c.parent_id != 0 : c.parent_id == pid).collect(Collectors.toList());
		}
		case "user/getCateTemplate":
			return m("statusCode", 0, "template", csv(me.cate_id).stream().map(this::cate)
					.anyMatch(c -> c != null && cate(c.parent_id) != null && cate(c.parent_id).template != 0) ? 1 : 0);
		case "user/editMemInfo": {
			if (p.containsKey("nickName")) me.nickname = p.get("nickName");
			if (p.containsKey("real_name")) me.real_name = p.get("real_name");
			if (p.containsKey("im_qq")) me.im_qq = p.get("im_qq");
			if (p.containsKey("techang")) me.techang = p.get("techang");
			if (p.containsKey("userlabel")) me.userlabel = p.get("userlabel");
			if (p.containsKey("cate_id")) me.cate_id = p.get("cate_id");
			if (p.containsKey("sex")) me.gender = (int) lng(p.get("sex"), me.gender);
			if (p.containsKey("birthday")) me.birthday = lng(p.get("birthday"), me.birthday);
			if (p.containsKey("shengao")) me.shengao = (int) lng(p.get("shengao"), me.shengao);
			if (p.containsKey("tizhong")) me.tizhong = (int) lng(p.get("tizhong"), me.tizhong);
			if (p.containsKey("xiongwei")) me.xiongwei = (int) lng(p.get("xiongwei"), me.xiongwei);
			if (p.containsKey("yaowei")) me.yaowei = (int) lng(p.get("yaowei"), me.yaowei);
			if (p.containsKey("tunwei")) me.tunwei = (int) lng(p.get("tunwei"), me.tunwei);
			if (files.get("photoUrl") != null) avatar(me, files.get("photoUrl"));
			return m("statusCode", 0, "msg", "修改成功", "User", user(me, me));
		}
		case "user/getUserBaseInfo": {
			U u = other(p.get("userId"), me);
			return u == null ? fail("用户不存在") : user(u, me);
		}
		case "user/authStatus":
			switch (me.auth) {
			case 0: return m("statusCode", 0, "msg", "认证资料审核中，请耐心等待");
			case 1: return m("statusCode", 1, "msg", "认证未通过", "error", me.authError);
			case 2: return m("statusCode", 2, "msg", "您已通过认证");
			default: return m("statusCode", 3, "msg", "您还未提交认证资料");
			}
		case "user/addAuthImg":
			if (files.get("authImg") == null) return fail("请上传证件照片");
			me.authImg = putImg("auth" + me.id + "x" + nextId++, files.get("authImg"));
			me.auth = 0;
			return ok("提交成功，请等待审核");
		case "user/authAssist":
			me.weibo = p.get("weibo");
			me.baike = p.get("baike");
			me.boke = p.get("boke");
			me.authMsg = p.get("msg");
			return ok("辅助资料已提交，请等待审核");
		case "user/projectList": {
			String uid = p.get("userId");
			boolean all = uid == null || uid.isEmpty() || uid.equals("null");
			int type = (int) lng(p.get("type"), 0);
			List<Post> l = newest(posts.values(), q -> all || String.valueOf(q.uid).equals(uid) && (type != 1 && type != 2 || q.kind == type));
			return m("statusCode", 0, "projectList", page(l, p).stream().map(q -> post(q, me)).collect(Collectors.toList()));
		}
		case "user/addDynamic2":
		case "user/addProject2": {
			Pending d = new Pending();
			d.uid = me.id;
			d.kind = act.equals("addProject2") ? 1 : 2;
			d.name = p.getOrDefault("name", "");
			d.role = p.getOrDefault("role", "");
			d.time = lng(p.get("time"), 0);
			String t = randomId(16);
			pendings.put(t, d);
			return ok(t);
		}
		case "user/addDynamicImg": {
			Pending d = pendings.get(String.valueOf(p.get("saveToken")));
			if (d == null || d.uid != me.id || files.get("workImg") == null || d.postId != 0) return fail("图片上传失败");
			d.pics.put((int) lng(p.get("picNum"), d.pics.size() + 1), files.get("workImg"));
			return ok("上传成功");
		}
		case "user/addDynamicMerge": {
			Pending d = pendings.get(String.valueOf(p.get("saveToken")));
			if (d == null || d.uid != me.id || d.pics.isEmpty()) return fail("发布失败");
			if (d.postId == 0) {
				Post q = new Post();
				q.id = d.postId = nextId++;
				q.uid = me.id;
				q.kind = d.kind;
				q.name = d.name;
				q.role = d.role;
				q.add_time = now;
				q.time = d.kind == 1 ? d.time : now;
				for (Map.Entry<Integer, byte[]> e : d.pics.entrySet())
					q.imgs.add(putImg("p" + q.id + "n" + e.getKey(), e.getValue()) + ".jpg");
				posts.put(q.id, q);
			}
			return ok("发布成功");
		}
		case "user/searchUser": {
			String k = p.getOrDefault("keyword", "").trim();
			List<U> l = users.values().stream().filter(u -> u != me && !k.isEmpty()
					&& (String.valueOf(u.nickname).contains(k) || String.valueOf(u.phone).contains(k))).collect(Collectors.toList());
			Collections.reverse(l);
			return page(l, p).stream().map(u -> fan(u, me)).collect(Collectors.toList());
		}
		case "base/addCid":
			me.cid = p.get("cid");
			return ok("ok");
		case "base/ChanceList": {
			long cate = lng(p.get("cate_id"), 0), region = lng(p.get("region_id"), 0);
			List<Chance> l = chances.values().stream().filter(c -> (cate == 0 || c.is_all == 1 || csv(c.cate_id).contains((int) cate))
					&& (region == 0 || inRegion(c.region_id, region))).collect(Collectors.toList());
			Comparator<Chance> newest = (a, b) -> Long.compare(b.create_time, a.create_time);
			l.sort("3".equals(p.get("type")) ? newest : Comparator.<Chance>comparingInt(c -> c.baoming_end_time > now ? 0 : 1).thenComparing(newest));
			List<Chance> pg = page(l, p);
			return m("statusCode", 0, "hasNext", (lng(p.get("pageIndex"), 1) - 1) * pageSize(p) + pg.size() < l.size(),
					"chance_list", pg.stream().map(this::opp).collect(Collectors.toList()));
		}
		case "base/chanceInfo": {
			Chance c = chances.get(lng(p.get("id"), -1));
			if (c == null) return fail("该机会已被删除");
			if (me != null && me.id != c.uid) {
				c.viewers.remove(me.id);
				c.viewers.put(me.id, now);
			}
			U o = users.get(c.uid);
			Apply a = me == null ? null : applies.stream().filter(x -> x.chanceId == c.id && x.uid == me.id).findFirst().orElse(null);
			List<Map<String, Object>> views = new ArrayList<>();
			c.viewers.forEach((k, v) -> views.add(0, m("user_id", k, "photoUrl", abs(users.get(k).photoUrl), "view_time", v)));
			return m("statusCode", 0, "msg", "", "id", c.id, "user_id", c.uid, "title", c.title, "content", c.content,
					"cate_name", c.is_all == 1 ? "不限" : cateName(c.cate_id), "region_name", str(c.city) + str(c.town),
					"u_cate_name", cateName(o.cate_id), "nickname", o.nickname, "userlabel", o.userlabel, "photoUrl", abs(o.photoUrl),
					"url", base + "/jh.php?id=" + c.id, "pic", abs(c.pic), "sex", o.gender, "job_start", c.job_start, "job_end", c.job_end,
					"baoming_end_time", c.baoming_end_time, "is_follow", me != null && follows(me.id, c.uid) ? 1 : 0,
					"status", a == null ? 0 : a.status, "view_user", views);
		}
		case "base/applyChance": {
			Chance c = chances.get(lng(p.get("id"), -1));
			if (c == null) return fail("该机会已被删除");
			if (c.uid == me.id) return fail("不能申请自己发布的机会");
			if (applies.stream().anyMatch(x -> x.chanceId == c.id && x.uid == me.id)) return fail("您已申请过该机会");
			Apply a = new Apply();
			a.id = nextId++;
			a.chanceId = c.id;
			a.uid = me.id;
			a.msg = p.getOrDefault("msg", "");
			a.apply_time = now;
			applies.add(a);
			notices.add(notice(c.uid, 5, c.id, "收到新的简历", me.nickname + "申请了“" + c.title + "”", me, null, now));
			return ok("申请成功");
		}
		case "base/subChance": {
			if (me.permission != 1 && me.permission != 2) return fail("您还没有发布权限");
			Chance c = new Chance();
			c.id = nextId++;
			c.uid = me.id;
			c.title = p.get("title");
			c.content = p.get("content");
			c.is_all = (int) lng(p.get("is_all"), 0);
			c.cate_id = c.is_all == 1 ? "" : p.getOrDefault("cate_id", "");
			c.baoming_end_time = lng(p.get("baoming_end_time"), 0);
			c.job_start = lng(p.get("job_start"), 0);
			c.job_end = lng(p.get("job_end"), 0);
			c.province = p.get("province");
			c.city = p.get("city");
			c.town = p.get("town");
			c.address = p.get("address");
			c.latlon = p.get("latlon");
			c.region_id = region(c.province, c.city, c.town);
			c.create_time = now;
			chances.put(c.id, c);
			List<Notice> sent = new ArrayList<>();
			for (U u : users.values())
				if (u != me && (c.is_all == 1 || csv(u.cate_id).stream().anyMatch(csv(c.cate_id)::contains)))
					sent.add(notice(u.id, 2, c.id, c.title, "", me, c.pic, now));
			c.push_num = sent.size();
			for (Notice n : sent) {
				n.baoming_end_time = c.baoming_end_time;
				n.push_num = c.push_num;
			}
			notices.addAll(sent);
			return ok("发布成功，已推送给" + sent.size() + "位用户");
		}
		case "base/reportAdd": {
			Map<String, String> r = new LinkedHashMap<>();
			for (String k : new String[]{"id", "type", "regard", "reason"}) r.put(k, p.get(k));
			r.put("reporter", String.valueOf(me.id));
			if (files.get("workImg") != null) r.put("img", putImg("rep" + nextId++, files.get("workImg")));
			reports.add(r);
			return ok("举报成功，我们会尽快处理");
		}
		case "base/pushList": {
			long t = lng(p.get("time"), 0);
			// oldest first: the app keeps one row per type 1/4/5 and writes each later item into it
			List<Notice> l = notices(me.id).stream().filter(n -> n.time > t && Arrays.asList(1, 2, 4, 5).contains(n.type)).collect(Collectors.toList());
			Collections.reverse(l);
			return l;
		}
		case "base/suggestionAdd":
			if (p.getOrDefault("content", "").trim().isEmpty()) return fail("请输入反馈内容");
			suggestions.add(p.get("content"));
			return ok("感谢您的反馈");
		case "club/special":
			return banners.stream().map(b -> m("id", b.id, "type", b.type, "theme", b.theme, "recommend", b.recommend,
					"title", b.title, "img_url", abs(b.img_url), "link", abs(b.link))).collect(Collectors.toList());
		case "club/specialInfo": {
			Banner b = banners.stream().filter(x -> String.valueOf(x.id).equals(p.get("id"))).findFirst().orElse(null);
			if (b == null) return m("statusCode", 1, "msg", "专题不存在", "chance_list", new ArrayList<>());
			return m("statusCode", 0, "title", b.title, "des", str(b.des), "chance_list",
					b.chances.stream().map(chances::get).filter(Objects::nonNull).map(this::opp).collect(Collectors.toList()));
		}
		case "club/getRongToken":
			return m("statusCode", 0, "data", m("rong_token", "rong" + me.id + "x" + me.token.substring(0, 8)));
		case "club/projectInfo": {
			Post q = posts.get(lng(p.get("id"), -1));
			if (q == null) return fail("该作品已被删除");
			Map<String, Object> r = post(q, me);
			r.put("statusCode", 0);
			return r;
		}
		case "club/addComment": {
			Post q = posts.get(lng(p.get("projectId"), -1));
			if (q == null) return fail("该作品已被删除");
			String content = p.getOrDefault("content", "").trim();
			if (content.isEmpty()) return fail("评论内容不能为空");
			Comment c = new Comment();
			c.id = nextId++;
			c.postId = q.id;
			c.uid = me.id;
			c.toUid = lng(p.get("toUid"), 0);
			c.content = content;
			c.add_time = now;
			comments.add(c);
			return ok("评论成功");
		}
		case "club/delProject": {
			Post q = posts.get(lng(p.get("id"), -1));
			if (q == null || q.uid != me.id) return fail("只能删除自己的作品");
			posts.remove(q.id);
			comments.removeIf(c -> c.postId == q.id);
			return ok("删除成功");
		}
		case "club/likeProject": {
			Post q = posts.get(lng(p.get("id"), -1));
			if (q == null) return fail("该作品已被删除");
			boolean like = "1".equals(p.get("flag"));
			if (like) q.likes.add(me.id);
			else q.likes.remove(me.id);
			return ok(like ? "点赞成功" : "已取消点赞");
		}
		case "club/followUser": {
			U u = users.get(lng(p.get("followId"), -1));
			if (u == null) return fail("用户不存在");
			if ("2".equals(p.get("flag"))) {
				follows.removeIf(f -> f[0] == me.id && f[1] == u.id);
				return ok("已取消关注");
			}
			if (u == me) return fail("不能关注自己");
			if (!follows(me.id, u.id)) {
				follows.add(new long[]{me.id, u.id, now});
				notices.add(notice(u.id, 8, me.id, "新的粉丝", me.nickname + "关注了你", me, null, now));
			}
			return ok("关注成功");
		}
		case "club/noticeList": {
			U u = other(p.get("userId"), me);
			if (u == null) return m("statusCode", 1, "msg", "用户不存在", "count", 0, "userList", new ArrayList<>());
			boolean fans = "2".equals(p.get("flag"));
			List<U> l = new ArrayList<>();
			for (int i = follows.size() - 1; i >= 0; i--) {
				long[] f = follows.get(i);
				if (f[fans ? 1 : 0] == u.id && users.containsKey(f[fans ? 0 : 1])) l.add(users.get(f[fans ? 0 : 1]));
			}
			return m("statusCode", 0, "count", l.size(), "userList", page(l, p).stream().map(x -> fan(x, me)).collect(Collectors.toList()));
		}
		case "club/recommendList": {
			List<U> l = users.values().stream().filter(u -> u != me && !follows(me.id, u.id)).collect(Collectors.toList());
			Collections.reverse(l);
			return page(l, p).stream().map(u -> fan(u, me)).collect(Collectors.toList());
		}
		case "club/UChanceList":
			return page(newestChances(c -> c.uid == me.id), p).stream().map(c -> m("id", c.id, "title", c.title,
					"create_time", c.create_time, "baoming_end_time", c.baoming_end_time, "job_start", c.job_start,
					"apply_num", applies.stream().filter(a -> a.chanceId == c.id).count(), "over", now < c.job_end ? 1 : 0)).collect(Collectors.toList());
		case "club/applyList": {
			List<Map<String, Object>> r = new ArrayList<>();
			for (Apply a : page(newestApplies(a -> a.uid == me.id), p)) {
				Chance c = chances.get(a.chanceId);
				U o = users.get(c.uid);
				r.add(m("chance_id", c.id, "title", c.title, "create_time", c.create_time, "job_start", c.job_start, "user_id", o.id,
						"nickname", o.nickname, "photoUrl", abs(o.photoUrl), "permission", o.permission, "apply_time", a.apply_time,
						"see_time", a.see_time, "invite_time", a.invite_time, "is_read", a.is_read, "status", a.status));
			}
			return r;
		}
		case "club/resumeList": {
			int st = (int) lng(p.get("status"), 0);
			List<Map<String, Object>> r = new ArrayList<>();
			for (Apply a : page(newestApplies(a -> chances.get(a.chanceId).uid == me.id && (st == 0 || a.status == st)), p)) {
				U u = users.get(a.uid);
				r.add(m("apply_id", a.id, "applyStatus", a.status, "user_id", u.id, "nickname", u.nickname, "photoUrl", abs(u.photoUrl),
						"permission", u.permission, "title", chances.get(a.chanceId).title, "apply_time", a.apply_time,
						"apply_msg", a.msg, "invite_time", a.view_time, "address", str(a.address)));
			}
			return r;
		}
		case "club/interview": {
			Apply a = myApply(p.get("id"), me);
			int st = (int) lng(p.get("status"), 0);
			if (a == null || st != 30 && st != 40) return fail("操作失败");
			a.status = st;
			a.invite_time = now;
			a.is_read = 1;
			if (a.see_time == 0) a.see_time = now;
			return ok(st == 30 ? "已发送面试邀请" : "已标记为不合适");
		}
		case "club/sendInterview": {
			Apply a = myApply(p.get("id"), me);
			if (a == null) return fail("申请不存在");
			Chance c = chances.get(a.chanceId);
			Invite v = new Invite();
			v.id = nextId++;
			v.applyId = a.id;
			v.chanceId = c.id;
			v.from = me.id;
			v.to = a.uid;
			v.view_time = a.view_time = lng(p.get("time"), 0);
			v.create_time = now;
			v.region_name = p.get("region_name");
			v.province = p.get("province");
			v.town = p.get("town");
			v.address = a.address = p.get("address");
			v.locationtitle = p.get("locationtitle");
			v.latlon = p.get("latlon");
			v.link_man = p.get("link_man");
			v.link_mob = p.get("link_mob");
			invites.add(v);
			notices.add(notice(a.uid, 1, v.id, "面试邀请", me.nickname + "邀请您参加“" + c.title + "”的面试", me, c.pic, now));
			return ok("面试邀请已发送");
		}
		case "club/interList": {
			boolean old = "1".equals(p.get("is_old"));
			List<Invite> l = invites.stream().filter(v -> v.to == me.id && (v.view_time < now) == old)
					.sorted((a, b) -> Long.compare(b.create_time, a.create_time)).collect(Collectors.toList());
			List<Map<String, Object>> r = new ArrayList<>();
			for (Invite v : page(l, p)) {
				U o = users.get(v.from);
				Chance c = chances.get(v.chanceId);
				r.add(m("id", v.id, "apply_id", v.applyId, "chanceId", v.chanceId, "title", c.title, "pic", abs(c.pic), "user_id", o.id,
						"nickname", o.nickname, "photoUrl", abs(o.photoUrl), "permission", o.permission, "view_time", v.view_time,
						"create_time", v.create_time, "region_name", str(v.region_name), "town", str(v.town), "address", str(v.address),
						"locationtitle", str(v.locationtitle), "link_man", v.link_man, "link_mob", v.link_mob, "is_read", v.is_read));
			}
			return r;
		}
		case "club/teamList": {
			List<Team> l = new ArrayList<>(teams);
			l.sort((a, b) -> Long.compare(b.add_time, a.add_time));
			return page(l, p).stream().map(t -> m("id", t.id, "title", t.title, "summary", t.summary, "content", t.content,
					"img_url", abs(t.img_url), "link", abs(t.link), "type", t.type, "add_time", t.add_time)).collect(Collectors.toList());
		}
		default:
			System.out.println("StubServer: unknown act " + script + ".php?act=" + act + " " + p);
			return fail("unknown act");
		}
	}

	private Map<String, Object> user(U u, U viewer) {
		Map<String, Object> r = m("user_id", u.id);
		if (u == viewer) r.put("user_token", u.token);
		long project = posts.values().stream().filter(q -> q.uid == u.id && q.kind == 1).count();
		long dynamic = posts.values().stream().filter(q -> q.uid == u.id && q.kind == 2).count();
		r.putAll(m("nickname", u.nickname, "gender", u.gender, "real_name", u.real_name, "shengao", u.shengao, "tizhong", u.tizhong,
				"xiongwei", u.xiongwei, "yaowei", u.yaowei, "tunwei", u.tunwei, "techang", u.techang, "im_qq", u.im_qq,
				"cate_id", u.cate_id, "cate_name", cateName(u.cate_id), "serve_type", u.serve_type, "userlabel", u.userlabel,
				"phone_mob", u.phone, "photoUrl", abs(u.photoUrl), "birthday", u.birthday, "permission", u.permission, "is_chat", 1,
				"age", u.birthday > 0 ? (int) ((System.currentTimeMillis() - u.birthday) / (8766 * H)) : 0,
				"guanzhu_num", follows.stream().filter(f -> f[0] == u.id).count(), "fensi_num", follows.stream().filter(f -> f[1] == u.id).count(),
				"prject_num", project + dynamic, "project_num", project, "dynamic_num", dynamic, "jifen", u.jifen,
				"is_fans", viewer != null && follows(viewer.id, u.id) ? 1 : 0, "erweimaUrl", base + "/qr/" + u.id + ".png"));
		return r;
	}

	private Map<String, Object> fan(U u, U viewer) {
		boolean f = follows(viewer.id, u.id);
		return m("user_id", u.id, "nickname", u.nickname, "photoUrl", abs(u.photoUrl), "gender", u.gender, "cate_name", cateName(u.cate_id),
				"permission", u.permission, "jifen", u.jifen, "accountofIM", String.valueOf(u.id), "is_fans", f ? 1 : 0,
				"mutually", f && follows(u.id, viewer.id) ? 1 : 0);
	}

	private Map<String, Object> post(Post q, U viewer) {
		U o = users.get(q.uid);
		List<Map<String, Object>> cl = new ArrayList<>(), ll = new ArrayList<>();
		for (Comment c : comments) {
			if (c.postId != q.id) continue;
			U a = users.get(c.uid), t = users.get(c.toUid);
			Map<String, Object> cm = m("id", c.id, "uid", c.uid, "nickname", a.nickname, "photoUrl", abs(a.photoUrl), "to_uid", c.toUid,
					"content", c.content, "add_time", c.add_time, "parentId", "0");
			if (t != null) cm.put("to_nickname", t.nickname);
			cl.add(0, cm);
		}
		for (long id : q.likes) ll.add(0, m("user_id", id, "photoUrl", abs(users.get(id).photoUrl)));
		return m("id", q.id, "user_id", q.uid, "nickname", o.nickname, "photoUrl", abs(o.photoUrl), "gender", o.gender,
				"permission", o.permission, "is_fans", viewer != null && follows(viewer.id, q.uid) ? 1 : 0, "role", q.role, "name", q.name,
				"time", q.time, "add_time", q.add_time, "url", base + "/zone/dongtais.php?id=" + q.id + "&userid=" + q.uid,
				"img_list", q.imgs.isEmpty() ? null : q.imgs.stream().map(this::abs).collect(Collectors.toList()), // no pictures, no img_list
				"width_height", q.imgs.stream().map(i -> dims.getOrDefault(stem(i), "100x100")).collect(Collectors.toList()),
				"is_zan", viewer != null && q.likes.contains(viewer.id) ? 1 : 0, "like_num", q.likes.size(), "comment_num", cl.size(),
				"comment_list", cl, "like_list", ll);
	}

	private Map<String, Object> opp(Chance c) {
		return m("id", c.id, "title", c.title, "nickname", users.get(c.uid).nickname, "pic", abs(c.pic),
				"baoming_end_time", c.baoming_end_time, "create_time", c.create_time, "push_num", c.push_num);
	}

	private Notice notice(long uid, int type, long messageId, String title, String hint, U from, String pic, long time) {
		Notice n = new Notice();
		n.uid = uid;
		n.type = type;
		n.messageId = messageId;
		n.title = title;
		n.hint = hint;
		n.time = time;
		n.pic = abs(pic);
		if (from != null) {
			n.nickname = from.nickname;
			n.icon = abs(from.photoUrl);
			n.permission = from.permission;
		} else n.icon = abs(pic);
		return n;
	}

	private Object sms(String phone, String purpose) {
		if (phone == null || phone.length() != 11) return fail("请输入正确的手机号");
		String code = String.format("%04d", rnd.nextInt(10000));
		codes.put(phone + "/" + purpose, code);
		// Unlike an SMS gateway, which delivers the code to the phone, this stub sends no text
		// message: the code is only printed here and kept in codes, where smsCode() reads it.
		System.out.println("SMS code for " + phone + " (" + purpose + "): " + code);
		return ok("验证码已发送");
	}

	private U token(String t) {
		if (t == null || t.isEmpty()) return null;
		return users.values().stream().filter(u -> t.equals(u.token)).findFirst().orElse(null);
	}

	private U other(String id, U me) {
		return id == null || id.isEmpty() || id.equals("null") ? me : users.get(lng(id, -1));
	}

	private Apply myApply(String id, U me) {
		return applies.stream().filter(a -> String.valueOf(a.id).equals(id) && chances.get(a.chanceId).uid == me.id).findFirst().orElse(null);
	}

	public synchronized boolean follows(long a, long b) {
		return follows.stream().anyMatch(f -> f[0] == a && f[1] == b);
	}

	private List<Post> newest(Collection<Post> all, Predicate<Post> f) {
		return all.stream().filter(f).sorted((a, b) -> a.add_time != b.add_time ? Long.compare(b.add_time, a.add_time)
				: Long.compare(b.id, a.id)).collect(Collectors.toList());
	}

	private List<Chance> newestChances(Predicate<Chance> f) {
		return chances.values().stream().filter(f).sorted((a, b) -> Long.compare(b.create_time, a.create_time)).collect(Collectors.toList());
	}

	private List<Apply> newestApplies(Predicate<Apply> f) {
		return applies.stream().filter(f).sorted((a, b) -> a.apply_time != b.apply_time ? Long.compare(b.apply_time, a.apply_time)
				: Long.compare(b.id, a.id)).collect(Collectors.toList());
	}

	private static int pageSize(Map<String, String> p) {
		int n = (int) lng(p.get("pageSize"), 20);
		return n > 0 ? n : 20;
	}

	private static <T> List<T> page(List<T> l, Map<String, String> p) {
		int size = pageSize(p), from = (int) Math.max(0, (lng(p.get("pageIndex"), 1) - 1) * size);
		return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	private Cate cate(int id) {
		return cates.stream().filter(c -> c.cate_id == id).findFirst().orElse(null);
	}

	private String cateName(String ids) {
		return csv(ids).stream().map(this::cate).filter(Objects::nonNull).map(c -> c.cate_name).collect(Collectors.joining(" "));
	}

	private static List<Integer> csv(String s) {
		List<Integer> r = new ArrayList<>();
		if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) r.add((int) lng(x.trim(), -1));
		return r;
	}

	private long region(String province, String city, String town) {
		Region c = regions.stream().filter(r -> r.type == 2 && (same(r.region_name, city) || same(r.region_name, province))).findFirst().orElse(null);
		Region d = c == null ? null : regions.stream().filter(r -> r.parent_id == c.region_id && same(r.region_name, town)).findFirst().orElse(null);
		Region pr = regions.stream().filter(r -> r.type == 1 && same(r.region_name, province)).findFirst().orElse(null);
		return d != null ? d.region_id : c != null ? c.region_id : pr != null ? pr.region_id : 0;
	}

	private static boolean same(String a, String b) {
		return a != null && b != null && !b.isEmpty() && a.replaceAll("[市省]$", "").equals(b.replaceAll("[市省]$", ""));
	}

	private boolean inRegion(long id, long target) {
		for (int guard = 0; id != 0 && guard < 10; guard++) {
			if (id == target) return true;
			final long cur = id;
			id = regions.stream().filter(r -> r.region_id == cur).map(r -> (long) r.parent_id).findFirst().orElse(0L);
		}
		return false;
	}

	private void avatar(U u, byte[] b) {
		u.photoUrl = "/img/" + putImg("av" + u.id + "x" + nextId++, b) + "_0.jpg";
	}

	private String putImg(String stem, byte[] b) {
		imgs.put(stem, b);
		try {
			BufferedImage i = ImageIO.read(new ByteArrayInputStream(b));
			if (i != null) dims.put(stem, i.getWidth() + "x" + i.getHeight());
		} catch (IOException ignored) {
		}
		return stem;
	}

	/** s_/m_/b_x.jpg, x.jpg and x_160.jpg all name image x. */
	private static String stem(String name) {
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.matches("[smb]_.*")) name = name.substring(2);
		if (name.contains(".")) name = name.substring(0, name.lastIndexOf('.'));
		return name.contains("_") ? name.substring(0, name.lastIndexOf('_')) : name;
	}

	private String abs(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
		return base + (path.startsWith("/") ? "" : "/img/") + path;
	}

	private static byte[] qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++)
			for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return o.toByteArray();
	}

	private String randomId(int n) {
		String a = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append(a.charAt(rnd.nextInt(a.length())));
		return b.toString();
	}

	private static long lng(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static Map<String, Object> ok(String msg) {
		return m("statusCode", 0, "msg", msg);
	}

	private static Map<String, Object> fail(String msg) {
		return m("statusCode", 1, "msg", msg);
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}
}
