/*
 * Stand-in for the app's API server, which can't be had here: a small working replacement on
 * loopback (the address of the app's string ApiURL), over the JDK's com.sun.net.httpserver.
 * Users, login strings, subscriptions, content, shares, forms, notices and the current version
 * are kept in memory, seeded from stubs/data.txt; every reply is computed from the request.
 * Alone, from the project's root: java stubs/ApiServer.java [port]   (port 8089 by default)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import javax.imageio.ImageIO;

public class ApiServer {
	static HttpServer server;
	static List<String[]> rows;
	static Map<String, String> passwords, logins, shares;
	static Map<String, List<String>> subs;
	/** The address of each request, as a server's access log keeps it. */
	public static List<String> requests;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stub API server on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server once and (re)seeds the store from stubs/data.txt. */
	public static synchronized void start(int port) throws Exception {
		rows = new ArrayList<>();
		passwords = new HashMap<>();
		logins = new HashMap<>();
		shares = new LinkedHashMap<>();
		subs = new HashMap<>();
		requests = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("stubs/data.txt"))) {
			String[] r = line.split("\t", -1);
			if (r[0].equals("user"))
				passwords.put(r[1], r[2]);
			else if (r[0].equals("sub"))
				subs.computeIfAbsent(r[1], k -> new ArrayList<>()).add(r[2]);
			else if (!line.startsWith("#"))
				rows.add(r);
		}
		if (server != null)
			return;
		System.setProperty("java.awt.headless", "true");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ApiServer::handle);
		server.start();
	}

	static List<String[]> rows(String kind, String field1) {
		List<String[]> found = new ArrayList<>();
		for (String[] r : rows)
			if (r[0].equals(kind) && (field1 == null || r[1].equals(field1)))
				found.add(r);
		return found;
	}

	static synchronized void handle(HttpExchange ex) {
		try {
			Map<String, String> q = new HashMap<>();
			List<String> files = new ArrayList<>();
			requests.add(ex.getRequestURI().toString());
			String query = ex.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(ex.getRequestBody().readAllBytes(), type.substring(type.indexOf("boundary=") + 9), q, files);
			String path = ex.getRequestURI().getPath().replaceAll("^/|\\.\\w+$", "");
			byte[] body;
			String contentType = "application/json; charset=utf-8";
			if (path.equals("utility/ImageShow")) {
				body = image(q);
				contentType = "image/png";
			} else
				body = json(reply(path, q, files)).getBytes(StandardCharsets.UTF_8);
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", contentType);
			if ("1".equals(q.get("gzip"))) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
					gz.write(body);
				}
				body = zipped.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static void multipart(byte[] body, String boundary, Map<String, String> q, List<String> files) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : s.split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h), data = part.substring(h + 4, part.length() - 2);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (file.find())
				files.add(file.group(1) + "(" + data.length() + "字节)");
			else if (name.find())
				q.put(name.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	static Map<String, Object> status(Map<String, Object> r, boolean ok, String code) {
		r.put("Status", ok);
		r.put("ReturnCode", code);
		return r;
	}

	static String login(String user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		logins.put(token, user);
		return token;
	}

	static Map<String, Object> zidInfo(String zid) {
		Map<String, Object> z = new LinkedHashMap<>();
		List<Object> items = new ArrayList<>();
		for (String[] a : rows("action", zid))
			items.add(map("ZID", Integer.parseInt(zid), "ActionID", Integer.parseInt(a[2]), "Title", a[3],
					"UIControl", Integer.parseInt(a[4]), "CacheTime", Integer.parseInt(a[5])));
		z.put("ZID", Integer.parseInt(zid));
		z.put("Title", rows("zid", zid).get(0)[2]);
		z.put("ActionItems", items);
		return z;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Items of ZID, or of all the user's subscriptions for ZID 0, newest first. */
	static List<String[]> items(String zid, List<String> mine) {
		List<String[]> found = new ArrayList<>();
		for (String[] it : rows("item", null))
			if (zid.equals("0") ? mine.contains(it[2]) : it[2].equals(zid))
				found.add(it);
		found.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
		return found;
	}

	static Map<String, Object> reply(String path, Map<String, String> q, List<String> files) {
		Map<String, Object> r = status(new LinkedHashMap<>(), true, "成功");
		String user = logins.get(q.getOrDefault("EncryptUserInfo", ""));
		if (user == null && !path.matches("passport/UserLogin|passport/UserReg(Auto)?|utility/.*"))
			return status(r, false, "请先登录");
		List<String> mine = user == null ? null : subs.computeIfAbsent(user, k -> new ArrayList<>());
		String zid = q.getOrDefault("ZID", "0");
		switch (path) {
		case "passport/UserLogin":
			if (!q.getOrDefault("p", "").equals(passwords.get(q.get("u"))))
				return status(r, false, "用户名或密码错误");
			r.put("LoginStr", login(q.get("u")));
			return r;
		case "passport/UserReg":
			String name = q.getOrDefault("UserName", ""), password = q.getOrDefault("PassWord", "");
			if (name.isEmpty() || password.isEmpty())
				return status(r, false, "用户名和密码不能为空");
			if (passwords.containsKey(name))
				return status(r, false, "用户名已被使用");
			passwords.put(name, password);
			r.put("LoginStr", login(name));
			return r;
		case "passport/UserRegAuto":
			String devName = q.getOrDefault("DevName", "user");
			int number = passwords.size() + 1;
			while (passwords.containsKey(devName + number))
				number++;
			String auto = devName + number;
			String autoPassword = String.valueOf(100000 + new Random().nextInt(900000));
			passwords.put(auto, autoPassword);
			r.put("LoginStr", login(auto));
			r.put("UserName", auto);
			r.put("PassWord", autoPassword);
			return r;
		case "passport/UserPswEdit":
			if (!passwords.get(user).equals(q.get("OldPassWord")))
				return status(r, false, "原密码错误");
			passwords.put(user, q.get("NewPassWord"));
			return r;
		case "passport/UserNameEdit":
			String newName = q.getOrDefault("NewUserName", "");
			if (!passwords.get(user).equals(q.get("PassWord")))
				return status(r, false, "密码错误");
			if (newName.isEmpty() || passwords.containsKey(newName))
				return status(r, false, "用户名已被使用");
			passwords.put(newName, passwords.remove(user));
			subs.put(newName, subs.remove(user));
			logins.values().removeIf(user::equals);
			r.put("LoginStr", login(newName));
			return r;
		case "content/ZIDItems":
			if (rows("zid", zid).isEmpty())
				return status(r, false, "没有该栏目");
			r.putAll(zidInfo(zid));
			return r;
		case "content/ZIDList":
			List<Object> infos = new ArrayList<>();
			if ("1".equals(q.get("GetAll")))
				for (String[] z : rows("zid", null))
					infos.add(zidInfo(z[1]));
			else
				for (String z : mine)
					infos.add(zidInfo(z));
			r.put("ZIDInfos", infos);
			return r;
		case "content/ZIDAdd":
			if (rows("zid", zid).isEmpty() || mine.contains(zid))
				return status(r, false, mine.contains(zid) ? "已追该栏目" : "没有该栏目");
			int before = mine.indexOf(q.get("BeforeZID")), after = mine.indexOf(q.get("AfterZID"));
			mine.add(before >= 0 ? before : after >= 0 ? after + 1 : mine.size(), zid);
			return r;
		case "content/ZIDDEL":
			return mine.remove(zid) ? r : status(r, false, "未追该栏目");
		case "content/Show":
			List<String[]> shown = rows("item", q.get("SourceID"));
			if (shown.isEmpty())
				return status(r, false, "没有该内容");
			r.put("Html", "<h1>" + shown.get(0)[3] + "</h1>" + shown.get(0)[5]);
			return r;
		case "content/List":
			List<String[]> all = items(zid, mine);
			int size = Integer.parseInt(q.getOrDefault("PageSize", "10")), page = Integer.parseInt(q.getOrDefault("CurrentPage", "1"));
			List<Object> citems = new ArrayList<>();
			for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < (long) page * size; i++)
				citems.add(map("Title", all.get(i)[3], "AddDate", all.get(i)[4]));
			r.put("CItems", citems);
			return r;
		case "content/NewCheck":
			int from = Integer.parseInt(q.getOrDefault("LastID", "0")), last = from, count = 0;
			for (String[] it : items(zid, mine))
				if (Integer.parseInt(it[1]) > from) {
					count++;
					last = Math.max(last, Integer.parseInt(it[1]));
				}
			r.put("NewCount", count);
			r.put("LastID", String.valueOf(last));
			return r;
		case "content/Share2AIID":
			String shared = q.getOrDefault("ActionItem", "").trim();
			if (!shared.startsWith("{") || !shared.endsWith("}"))
				return status(r, false, "ActionItem无效");
			String aiid = "S" + (shares.size() + 1);
			shares.put(aiid, shared);
			r.put("AIID", aiid);
			return r;
		case "content/Share2ActionItem":
			if (!shares.containsKey(q.get("AIID")))
				return status(r, false, "没有该分享");
			// A StringBuilder is written into the reply as it is: the JSON object that was shared.
			r.put("ActionItem", new StringBuilder(shares.get(q.get("AIID"))));
			return r;
		case "action/Show":
		case "action/Result":
			List<String[]> form = rows("form", q.get("ActionID"));
			if (form.isEmpty())
				return status(r, false, "没有该表单");
			List<Object> fields = new ArrayList<>();
			StringBuilder got = new StringBuilder("已提交:");
			for (String[] f : form) {
				String value = q.getOrDefault(f[2], f[4]);
				if (path.equals("action/Result") && value.isEmpty())
					return status(r, false, "请填写" + f[3]);
				fields.add(map("Name", f[2], "Title", f[3], "Value", value));
				got.append(' ').append(f[2]).append('=').append(value);
			}
			for (String f : files)
				got.append(" 文件 ").append(f);
			if (path.equals("action/Show"))
				r.put("FormItems", fields);
			else
				r.put("ReturnCode", got.toString());
			return r;
		case "action/Catalog":
			List<Object> options = new ArrayList<>();
			for (String[] c : rows("cata", q.get("CataLogID")))
				if (c[2].equals(q.getOrDefault("CataValue", "")))
					options.add(map("Name", c[3], "Title", c[4], "Value", c[3]));
			r.put("FormItems", options);
			return r;
		case "utility/Notify":
			for (String[] n : rows("notice", null))
				if (Integer.parseInt(n[1]) > Integer.parseInt(q.getOrDefault("LastID", "0"))) {
					r.putAll(map("LastID", n[1], "Title", n[2], "Content", n[3]));
					return r;
				}
			return status(r, false, "没有新通知");
		case "utility/Update":
			String[] v = rows("version", null).get(0);
			r.put("Version", v[1]);
			r.put("URL", v[2]);
			return status(r, true, v[1].equals(q.get("SoftVersion")) ? "已是最新版本" : "有新版本");
		}
		return status(r, false, "未知接口:" + path);
	}

	/** The image U, scaled down to fit LimitWidth and LimitHeight, or as it is with ShowOrg=1. */
	static byte[] image(Map<String, String> q) throws Exception {
		List<String[]> found = rows("image", q.get("U"));
		if (found.isEmpty())
			return null;
		String[] im = found.get(0);
		int w = Integer.parseInt(im[2]), h = Integer.parseInt(im[3]);
		double scale = 1;
		int lw = Integer.parseInt(q.getOrDefault("LimitWidth", "0")), lh = Integer.parseInt(q.getOrDefault("LimitHeight", "0"));
		if (!"1".equals(q.get("ShowOrg")) && lw > 0)
			scale = Math.min(scale, (double) lw / w);
		if (!"1".equals(q.get("ShowOrg")) && lh > 0)
			scale = Math.min(scale, (double) lh / h);
		BufferedImage img = new BufferedImage(Math.max(1, (int) Math.round(w * scale)), Math.max(1, (int) Math.round(h * scale)), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(new Color(Integer.parseInt(im[4], 16)));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			return b.length() == 0 ? "{}" : b.append('}').toString();
		}
		if (o instanceof List) {
			for (Object e : (List<?>) o)
				b.append(b.length() == 0 ? "[" : ",").append(json(e));
			return b.length() == 0 ? "[]" : b.append(']').toString();
		}
		if (!(o instanceof String))
			return String.valueOf(o);
		b.append('"');
		for (char c : ((String) o).toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}
}
