// Stand-in for the app's API server: the state behind ApiServer, loaded fresh from the seed files in stubs/data at
// each start, and what each call of the app does to it.
package stub.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Seed dates are written relative to today: "{day:N HH:mm}" is N days from today at that time, "{hour:N}" is N
 * hours from now (minutes cut to tens); "{base}" is the server's own address. Every "{base}/files/NAME.png" the
 * seed names is drawn at start as a plain coloured square.
 */
class ApiStore {

	static final int PAGE_SIZE = 10;
	static final String NOT_LOGGED_IN = "用户未登录！";
	static final String NO_DATA = "暂无数据";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String NO_TIME = "0000-00-00 00:00:00";
	private static final Pattern CITIES = Pattern.compile("/api/v1/system/countries/([^/]+)/cities");
	private static final Pattern GUIDE_PHOTO = Pattern.compile("/api/v1/guide/([^/]+)/photo");
	private static final Pattern TEMPLATE = Pattern.compile("\\{(day|hour):(-?\\d+)(?: (\\d\\d:\\d\\d))?\\}");

	static class Upload {
		final String name;
		final byte[] bytes;

		Upload(String name, byte[] bytes) {
			this.name = name;
			this.bytes = bytes;
		}
	}

	private final String base;
	private final File filesDir;
	private final JsonObject version;
	private final JsonArray countries;
	private final JsonArray announcements;
	private final JsonObject config;
	private final Map<String, JsonObject> guides = new LinkedHashMap<String, JsonObject>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, List<String>> workdays = new HashMap<String, List<String>>();
	private final Map<String, List<JsonObject>> photos = new HashMap<String, List<JsonObject>>();
	private final Map<String, List<JsonObject>> comments = new HashMap<String, List<JsonObject>>();
	private final Map<String, List<JsonObject>> incomeBills = new HashMap<String, List<JsonObject>>();
	private final Map<String, List<JsonObject>> depositBills = new HashMap<String, List<JsonObject>>();
	private final List<JsonObject> orders = new ArrayList<JsonObject>();
	private final Random random = new Random();
	private int nextPhoto = 1;
	private int nextFile = 1;

	ApiStore(File dataDir, File filesDir, String base) throws IOException {
		this.base = base;
		this.filesDir = filesDir;
		JsonObject system = read(dataDir, "system.json").getAsJsonObject();
		version = system.getAsJsonObject("version");
		countries = system.getAsJsonArray("countries");
		announcements = system.getAsJsonArray("announcements");
		config = system.getAsJsonObject("config");
		for (JsonElement e : read(dataDir, "guides.json").getAsJsonArray()) {
			JsonObject g = e.getAsJsonObject();
			String id = str(g, "id");
			if (g.has("password")) {
				passwords.put(id, g.remove("password").getAsString());
			}
			for (JsonElement w : g.remove("workdays").getAsJsonArray()) {
				list(workdays, id).add(w.getAsString());
			}
			for (JsonElement p : g.remove("photos").getAsJsonArray()) {
				list(photos, id).add(photo(p.getAsString()));
			}
			for (JsonElement c : g.remove("comments").getAsJsonArray()) {
				list(comments, id).add(c.getAsJsonObject());
			}
			list(comments, id).sort(Comparator.comparing((JsonObject c) -> str(c, "comment_time")).reversed());
			setPlace(g, str(g, "cities_id"));
			guides.put(id, g);
		}
		for (JsonElement e : read(dataDir, "orders.json").getAsJsonArray()) {
			JsonObject o = newOrder(e.getAsJsonObject());
			orders.add(o);
			if ("7".equals(str(o, "operate"))) {
				addIncome(o);
			}
		}
		JsonObject wallet = read(dataDir, "wallet.json").getAsJsonObject();
		for (JsonElement e : wallet.getAsJsonArray("income")) {
			list(incomeBills, str(e.getAsJsonObject(), "guides_id")).add(bill(e.getAsJsonObject()));
		}
		for (JsonElement e : wallet.getAsJsonArray("deposit")) {
			list(depositBills, str(e.getAsJsonObject(), "guides_id")).add(bill(e.getAsJsonObject()));
		}
	}

	synchronized void setLatestVersion(String number, int updateMust) {
		version.addProperty("number", number);
		version.addProperty("update_must", String.valueOf(updateMust));
	}

	/**
	 * Answers one checked call; null when no such call exists.
	 */
	synchronized JsonObject handle(String method, String path, Map<String, String> p, Map<String, Upload> files) {
		boolean get = "GET".equals(method);
		Matcher m = CITIES.matcher(path);
		if (get && m.matches()) {
			JsonObject country = byId(countries, m.group(1));
			return country == null ? fail(NO_DATA) : ok(options(country.getAsJsonArray("cities")));
		}
		if (get && path.startsWith("/api/v1/system/config/")) {
			String key = path.substring("/api/v1/system/config/".length());
			if (!config.has(key)) {
				return fail(NO_DATA);
			}
			JsonObject data = new JsonObject();
			data.addProperty("key", key);
			data.addProperty("value", config.get(key).getAsString());
			return ok(data);
		}
		switch (method + " " + path) {
		case "GET /api/v1/system/version":
			return version(p.get("number"));
		case "GET /api/v1/system/countries":
			return ok(options(countries));
		case "GET /api/v1/system/scenicspots":
			return scenicspots(p.get("countries_id"), p.get("cities_id"));
		case "GET /api/v1/system/guides":
			return "true".equals(p.get("random")) ? randomGuide(p) : findGuides(p.get("countries_id"), p.get("guide_code"));
		case "GET /api/v1/system/guides/comment":
			return page(list(comments, String.valueOf(p.get("guides_id"))), p.get("page"));
		case "GET /api/v1/system/announce":
			return ok(announcements);
		case "POST /api/v1/guide/login":
			return login(p.get("username"), p.get("password"));
		default:
			break;
		}
		if (!path.startsWith("/api/v1/guide/")) {
			return null;
		}
		JsonObject me = guides.get(tokens.get(p.get("_token_")));
		if (me == null) {
			return fail(NOT_LOGGED_IN);
		}
		String id = str(me, "id");
		m = GUIDE_PHOTO.matcher(path);
		if (get && m.matches() && !"my".equals(m.group(1))) {
			return guides.containsKey(m.group(1)) ? ok(array(list(photos, m.group(1)))) : fail("该助手不存在");
		}
		switch (method + " " + path) {
		case "GET /api/v1/guide/my/userinfo":
			return ok(user(me));
		case "PUT /api/v1/guide/my/userinfo":
			return updateUser(me, p);
		case "POST /api/v1/guide/my/avatar":
			return upload(me, "avatar", files.get("avatar"));
		case "POST /api/v1/guide/my/passport":
			return upload(me, "passport_pic", files.get("picture"));
		case "POST /api/v1/guide/my/idcard":
			return upload(me, "idcard_pic", files.get("picture"));
		case "GET /api/v1/guide/my/photo":
			return ok(array(list(photos, id)));
		case "POST /api/v1/guide/my/photo":
			return addPhotos(id, files);
		case "DELETE /api/v1/guide/my/photo":
			return deletePhoto(id, p.get("id"));
		case "GET /api/v1/guide/my/workday":
			return workdays(id);
		case "POST /api/v1/guide/my/workday":
			return saveWorkdays(id, p.get("workday"));
		case "PUT /api/v1/guide/my/password":
			return password(id, p.get("old_password"), p.get("new_password"));
		case "GET /api/v1/guide/my/booking/list":
			return page(myOrders(id, false), p.get("page"));
		case "GET /api/v1/guide/my/booking/history":
			return page(myOrders(id, true), p.get("page"));
		case "GET /api/v1/guide/my/booking/detail":
			JsonObject order = myOrder(id, p.get("id"));
			return order == null ? fail("订单不存在") : ok(order);
		case "PUT /api/v1/guide/my/booking/operate":
			return operate(id, p.get("id"), String.valueOf(p.get("operate")));
		case "PUT /api/v1/guide/my/booking/meet":
			return meet(id, p);
		case "POST /api/v1/guide/my/booking/temp":
		case "POST /api/v1/guide/my/booking/lock":
			return book(id, p, path.endsWith("lock"));
		case "GET /api/v1/guide/my/wallet/money":
			return wallet(me, p.get("date"), false);
		case "GET /api/v1/guide/my/wallet/deposit":
			return wallet(me, null, true);
		default:
			return null;
		}
	}

	// ---- the calls ----

	/**
	 * "Already latest" is a failure, so only an older app gets data (and the update dialog).
	 */
	private JsonObject version(String number) {
		if (compareVersions(number, str(version, "number")) >= 0) {
			return fail("当前已是最新版本");
		}
		return ok(version.deepCopy());
	}

	private JsonObject scenicspots(String countryId, String cityId) {
		JsonArray out = new JsonArray();
		for (JsonElement c : countries) {
			if (countryId != null && !countryId.equals(str(c.getAsJsonObject(), "id"))) {
				continue;
			}
			for (JsonElement city : c.getAsJsonObject().getAsJsonArray("cities")) {
				if (cityId == null || cityId.equals(str(city.getAsJsonObject(), "id"))) {
					out.addAll(options(city.getAsJsonObject().getAsJsonArray("scenicspots")));
				}
			}
		}
		return ok(out);
	}

	/**
	 * Matches the code shown as 编号 (zonecode + code, or part of it) within the country.
	 */
	private JsonObject findGuides(String countryId, String code) {
		if (code == null || code.trim().isEmpty()) {
			return fail("请输入助手编号");
		}
		JsonArray out = new JsonArray();
		for (JsonObject g : guides.values()) {
			String shown = (str(g, "zonecode") + str(g, "code")).toLowerCase(Locale.ROOT);
			if ((countryId == null || countryId.equals(str(g, "countries_id")))
					&& shown.contains(code.trim().toLowerCase(Locale.ROOT))) {
				out.add(user(g));
			}
		}
		return out.size() == 0 ? fail(NO_DATA) : ok(out);
	}

	private JsonObject randomGuide(Map<String, String> p) {
		LocalDateTime time = parseTime(p.get("booking_time"));
		if (time == null) {
			return fail("请选择预约时间");
		}
		List<JsonObject> free = new ArrayList<JsonObject>();
		for (JsonObject g : guides.values()) {
			if (str(g, "cities_id").equals(p.get("cities_id")) && busy(str(g, "id"), time) == null) {
				free.add(g);
			}
		}
		return free.isEmpty() ? fail(NO_DATA) : ok(user(free.get(random.nextInt(free.size()))));
	}

	private JsonObject login(String username, String password) {
		for (JsonObject g : guides.values()) {
			String id = str(g, "id");
			if (username != null && username.equals(str(g, "username")) && password != null
					&& password.equals(passwords.get(id))) {
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, id);
				JsonObject reply = ok(user(g));
				reply.addProperty("message", "登录成功");
				reply.addProperty("_token_", token);
				return reply;
			}
		}
		return fail("用户名或密码错误！");
	}

	/**
	 * Changes exactly the fields sent; the shown name is "realname" or "engname"; a city comes with its country.
	 */
	private JsonObject updateUser(JsonObject me, Map<String, String> p) {
		String sex = p.get("sex");
		String showname = p.get("showname");
		String cityId = p.get("cities_id");
		if (sex != null && !sex.equals("1") && !sex.equals("2")) {
			return fail("性别错误");
		}
		if (showname != null && !showname.equals("realname") && !showname.equals("engname")) {
			return fail("显示姓名错误");
		}
		if (cityId != null) {
			JsonObject[] place = findCity(cityId);
			String countryId = p.containsKey("countries_id") ? p.get("countries_id") : str(me, "countries_id");
			if (place == null || !str(place[0], "id").equals(countryId)) {
				return fail("城市不存在");
			}
			setPlace(me, cityId);
		}
		for (String key : new String[] {"realname", "engname", "nickname", "sex", "showname", "phone", "wechat", "qq",
				"email", "school", "address", "bank_card", "contact_second", "proinfo"}) {
			if (p.containsKey(key)) {
				me.addProperty(key, p.get(key));
			}
		}
		me.addProperty("updated_at", now());
		JsonObject reply = ok(user(me));
		reply.addProperty("message", "修改成功");
		return reply;
	}

	private JsonObject upload(JsonObject me, String field, Upload file) {
		if (file == null) {
			return fail("请选择图片");
		}
		me.addProperty(field, storeFile(file));
		me.addProperty("updated_at", now());
		return ok(user(me));
	}

	private JsonObject addPhotos(String id, Map<String, Upload> files) {
		List<JsonObject> list = list(photos, id);
		if (files.isEmpty()) {
			return fail("请选择照片");
		}
		if (list.size() + files.size() > 8) {
			return fail("最多上传8张照片");
		}
		for (Upload file : new TreeMap<String, Upload>(files).values()) {
			list.add(photo(storeFile(file)));
		}
		return ok(array(list));
	}

	private JsonObject deletePhoto(String id, String photoId) {
		List<JsonObject> list = list(photos, id);
		for (JsonObject photo : list) {
			if (str(photo, "id").equals(photoId)) {
				list.remove(photo);
				return ok(array(list));
			}
		}
		return fail("照片不存在");
	}

	/**
	 * booking_day: the times of the guide's open orders; then one list of {"workday": ...} per month, always
	 * holding this month and the next three.
	 */
	private JsonObject workdays(String id) {
		JsonObject data = new JsonObject();
		JsonArray booked = new JsonArray();
		for (JsonObject o : myOrders(id, false)) {
			booked.add(str(o, "booking_time"));
		}
		data.add("booking_day", booked);
		TreeMap<String, JsonArray> months = new TreeMap<String, JsonArray>();
		for (int i = 0; i < 4; i++) {
			months.put(YearMonth.now().plusMonths(i).toString(), new JsonArray());
		}
		for (String day : list(workdays, id)) {
			JsonObject entry = new JsonObject();
			entry.addProperty("workday", day);
			months.computeIfAbsent(day.substring(0, 7), k -> new JsonArray()).add(entry);
		}
		for (Map.Entry<String, JsonArray> e : months.entrySet()) {
			data.add(e.getKey(), e.getValue());
		}
		return ok(data);
	}

	/**
	 * workday is {"yyyy-MM": ["yyyy-MM-dd HH:00:00", ...], ...}: each month sent replaces that month; the last
	 * entry of a day wins and 08:00 (a full day) is no entry.
	 */
	private JsonObject saveWorkdays(String id, String json) {
		JsonObject months;
		try {
			months = JsonParser.parseString(String.valueOf(json)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : months.entrySet()) {
				for (JsonElement day : e.getValue().getAsJsonArray()) {
					if (!e.getKey().matches("\\d{4}-\\d{2}")
							|| !day.getAsString().matches(e.getKey() + "-\\d{2} \\d{2}:00:00")) {
						return fail("数据格式错误");
					}
				}
			}
		} catch (RuntimeException e) {
			return fail("数据格式错误");
		}
		List<String> list = list(workdays, id);
		for (Map.Entry<String, JsonElement> e : months.entrySet()) {
			list.removeIf(day -> day.startsWith(e.getKey()));
			Map<String, String> byDay = new TreeMap<String, String>();
			for (JsonElement day : e.getValue().getAsJsonArray()) {
				byDay.put(day.getAsString().substring(0, 10), day.getAsString());
			}
			for (String day : byDay.values()) {
				if (!day.endsWith(" 08:00:00")) {
					list.add(day);
				}
			}
		}
		JsonObject reply = ok(JsonNull.INSTANCE);
		reply.addProperty("message", "保存成功");
		return reply;
	}

	private JsonObject password(String id, String oldPassword, String newPassword) {
		if (!passwords.get(id).equals(oldPassword)) {
			return fail("原密码错误！");
		}
		if (newPassword == null || newPassword.isEmpty()) {
			return fail("请输入新密码");
		}
		passwords.put(id, newPassword);
		tokens.values().removeIf(id::equals);
		JsonObject reply = ok(JsonNull.INSTANCE);
		reply.addProperty("message", "修改成功");
		return reply;
	}

	/**
	 * Steps only in order: arrival (needs a meeting site) -> 4, begin -> 6, finish -> 7; each stamps its time.
	 */
	private JsonObject operate(String id, String orderId, String step) {
		JsonObject o = myOrder(id, orderId);
		if (o == null) {
			return fail("订单不存在");
		}
		int state = Integer.parseInt(str(o, "operate"));
		if ("arrival".equals(step)) {
			if (state >= 4) {
				return fail("已确认到达");
			}
			if (str(o, "meet_site").trim().isEmpty()) {
				return fail("请先填写会面地点!");
			}
			stamp(o, "arrival_time", "4");
		} else if ("begin".equals(step)) {
			if (state != 4) {
				return fail(state < 4 ? "请先确认到达" : "环游已开始");
			}
			stamp(o, "begin_time", "6");
		} else if ("finish".equals(step)) {
			if (state != 6) {
				return fail(state < 6 ? "请先开始环游" : "环游已结束");
			}
			stamp(o, "finish_time", "7");
			addIncome(o);
		} else {
			return fail("操作类型错误");
		}
		return ok(o);
	}

	private JsonObject meet(String id, Map<String, String> p) {
		JsonObject o = myOrder(id, p.get("id"));
		if (o == null) {
			return fail("订单不存在");
		}
		if (Integer.parseInt(str(o, "operate")) >= 4) {
			return fail("环游已开始不可再修改订单!");
		}
		LocalDateTime time = parseTime(p.get("meet_time"));
		if (time == null) {
			return fail("请输入会面时间!");
		}
		String site = p.get("meet_site");
		if (site == null || site.trim().isEmpty()) {
			return fail("请输入会面地点!");
		}
		o.addProperty("meet_time", time.format(TIME));
		o.addProperty("meet_site", site);
		if (p.get("scenicspots_name") != null && !p.get("scenicspots_name").trim().isEmpty()) {
			o.addProperty("scenicspots_name", p.get("scenicspots_name").trim());
		}
		o.addProperty("updated_at", now());
		return ok(o);
	}

	/**
	 * temp only checks that the guide is free at that time; lock checks again and creates the customer's booking.
	 */
	private JsonObject book(String id, Map<String, String> p, boolean lock) {
		JsonObject guide = guides.get(p.get("guides_id"));
		if (guide == null) {
			return fail("该助手不存在");
		}
		LocalDateTime time = parseTime(p.get("booking_time"));
		if (time == null) {
			return fail("请选择预约时间");
		}
		if (time.isBefore(LocalDateTime.now())) {
			return fail("所选时间应大于当前时间!");
		}
		String busy = busy(str(guide, "id"), time);
		if (busy != null) {
			return fail(busy);
		}
		if (!lock) {
			JsonObject data = new JsonObject();
			data.addProperty("guides_id", str(guide, "id"));
			data.addProperty("booking_time", time.format(TIME));
			return ok(data);
		}
		JsonObject[] place = findCity(String.valueOf(p.get("cities_id")));
		if (place == null) {
			return fail("请选择城市");
		}
		if (p.get("realname") == null || p.get("realname").isEmpty()) {
			return fail("请输入姓名!");
		}
		if (p.get("phone") == null || p.get("phone").isEmpty()) {
			return fail("请输入手机号码!");
		}
		JsonObject seed = new JsonObject();
		long max = 0;
		for (JsonObject o : orders) {
			max = Math.max(max, Long.parseLong(str(o, "id")));
		}
		seed.addProperty("id", String.valueOf(max + 1));
		seed.addProperty("guides_id", str(guide, "id"));
		seed.addProperty("belong_id", id);
		seed.addProperty("operate", "1");
		seed.addProperty("booking_time", time.format(TIME));
		seed.addProperty("created_at", now());
		seed.addProperty("cities_id", str(place[1], "id"));
		for (String key : new String[] {"scenicspots_id", "scenicspots_name", "realname", "sex", "phone", "agent_name",
				"agent_phone"}) {
			if (p.get(key) != null) {
				seed.addProperty(key, p.get(key));
			}
		}
		if (seed.has("scenicspots_id") && byId(place[1].getAsJsonArray("scenicspots"), p.get("scenicspots_id")) == null) {
			return fail("景点不存在");
		}
		seed.add("price", guide.get("price"));
		JsonObject order = newOrder(seed);
		orders.add(order);
		JsonObject reply = ok(order);
		reply.addProperty("message", "订单提交成功");
		return reply;
	}

	/**
	 * wallet: deposit, total income (money) and the month's income, each also in local currency; bill: the month's
	 * income bills (date "yyyy-MM", default this month) or all deposit bills, newest first.
	 */
	private JsonObject wallet(JsonObject me, String date, boolean deposit) {
		String month = date == null || date.isEmpty() ? YearMonth.now().toString() : date;
		if (!month.matches("\\d{4}-\\d{2}")) {
			return fail("日期格式错误");
		}
		String id = str(me, "id");
		List<JsonObject> income = balanced(list(incomeBills, id));
		List<JsonObject> deposits = balanced(list(depositBills, id));
		double[] sums = new double[6];
		for (JsonObject b : income) {
			sums[0] += b.get("carry").getAsDouble();
			sums[1] += b.get("local_carry").getAsDouble();
			if (str(b, "created_at").startsWith(month)) {
				sums[2] += b.get("carry").getAsDouble();
				sums[3] += b.get("local_carry").getAsDouble();
			}
		}
		for (JsonObject b : deposits) {
			sums[4] += b.get("carry").getAsDouble();
			sums[5] += b.get("local_carry").getAsDouble();
		}
		JsonObject wallet = new JsonObject();
		wallet.addProperty("money", round(sums[0]));
		wallet.addProperty("local_money", round(sums[1]));
		wallet.addProperty("month_income", round(sums[2]));
		wallet.addProperty("local_month_income", round(sums[3]));
		wallet.addProperty("deposit", round(sums[4]));
		wallet.addProperty("local_deposit", round(sums[5]));
		wallet.addProperty("currency_symbol", str(findCity(str(me, "cities_id"))[0], "currency_symbol"));
		JsonArray bills = new JsonArray();
		for (JsonObject b : deposit ? deposits : income) {
			if (deposit || str(b, "created_at").startsWith(month)) {
				bills.add(b);
			}
		}
		JsonArray newestFirst = new JsonArray();
		for (int i = bills.size() - 1; i >= 0; i--) {
			newestFirst.add(bills.get(i));
		}
		JsonObject data = new JsonObject();
		data.add("wallet", wallet);
		data.add("bill", newestFirst);
		return ok(data);
	}

	// ---- orders, bills and guides ----

	/**
	 * Builds a full order from a seed: fees from price, discount, paid and wait (local currency; the plain fields
	 * are yuan at the country's rate), stamps from the state: arrived 15 minutes before the booking, begun at it,
	 * finished duration hours later.
	 */
	private JsonObject newOrder(JsonObject s) {
		JsonObject[] place = findCity(str(s, "cities_id"));
		double rate = place[0].get("rate").getAsDouble();
		String operate = str(s, "operate");
		int state = Integer.parseInt(operate);
		LocalDateTime booking = LocalDateTime.parse(str(s, "booking_time"), TIME);
		JsonObject o = new JsonObject();
		o.addProperty("id", str(s, "id"));
		o.addProperty("belong_id", s.has("belong_id") ? str(s, "belong_id") : str(s, "guides_id"));
		o.addProperty("users_id", str(s, "users_id"));
		o.addProperty("guides_id", str(s, "guides_id"));
		o.addProperty("countries_id", str(place[0], "id"));
		o.addProperty("cities_id", str(place[1], "id"));
		JsonObject spot = byId(place[1].getAsJsonArray("scenicspots"), str(s, "scenicspots_id"));
		o.addProperty("scenicspots_id", spot == null ? "" : str(spot, "id"));
		o.addProperty("scenicspots_name", spot == null ? str(s, "scenicspots_name") : str(spot, "name_cn"));
		double price = num(s, "price");
		double discount = num(s, "discount");
		double paid = num(s, "paid");
		double wait = num(s, "wait");
		o.addProperty("currency_symbol", str(place[0], "currency_symbol"));
		money(o, "pay_price", price, rate);
		money(o, "pay_discount", discount, rate);
		money(o, "pay_total", paid, rate);
		money(o, "pay_need", Math.max(0, price + wait - discount - paid), rate);
		money(o, "pay_full", price + wait, rate);
		money(o, "pay_wait", wait, rate);
		money(o, "income", price * 0.85, rate);
		o.addProperty("pay_type", str(s, "pay_type"));
		o.addProperty("booking_time", booking.format(TIME));
		o.addProperty("booking_time_unit", "天");
		o.addProperty("meet_time", s.has("meet_time") ? str(s, "meet_time") : booking.format(TIME));
		o.addProperty("meet_site", str(s, "meet_site"));
		o.addProperty("arrival_time", state >= 4 ? booking.minusMinutes(15).format(TIME) : NO_TIME);
		o.addProperty("begin_time", state >= 6 ? booking.format(TIME) : NO_TIME);
		LocalDateTime finish = booking.plusHours((long) num(s, "duration"));
		o.addProperty("finish_time", state >= 7 ? finish.format(TIME) : NO_TIME);
		for (String key : new String[] {"agent_name", "agent_phone", "realname", "sex", "phone"}) {
			o.addProperty(key, str(s, key));
		}
		o.addProperty("step", operate);
		o.addProperty("type", "1");
		o.addProperty("operate", operate);
		LocalDateTime created = booking.minusDays(10).isAfter(LocalDateTime.now()) ? LocalDateTime.now().minusDays(1)
				: booking.minusDays(10);
		o.addProperty("created_at", s.has("created_at") ? str(s, "created_at") : created.format(TIME));
		String updated = state >= 7 ? finish.format(TIME) : state >= 4 ? str(o, "arrival_time") : str(o, "created_at");
		o.addProperty("updated_at", updated);
		o.addProperty("score", (int) num(s, "score"));
		return o;
	}

	private void stamp(JsonObject o, String field, String operate) {
		o.addProperty(field, now());
		o.addProperty("operate", operate);
		o.addProperty("step", operate);
		o.addProperty("updated_at", now());
	}

	/**
	 * A finished order pays the guide its income.
	 */
	private void addIncome(JsonObject o) {
		JsonObject seed = new JsonObject();
		seed.addProperty("guides_id", str(o, "guides_id"));
		seed.addProperty("order_id", str(o, "id"));
		seed.addProperty("order_type", "1");
		seed.addProperty("remark", "");
		seed.addProperty("created_at", str(o, "finish_time"));
		seed.add("local_carry", o.get("local_income"));
		list(incomeBills, str(o, "guides_id")).add(bill(seed));
	}

	private JsonObject bill(JsonObject s) {
		JsonObject b = new JsonObject();
		double rate = findCity(str(guides.get(str(s, "guides_id")), "cities_id"))[0].get("rate").getAsDouble();
		money(b, "carry", num(s, "local_carry"), rate);
		for (String key : new String[] {"order_id", "order_type", "remark", "created_at"}) {
			b.addProperty(key, str(s, key));
		}
		b.addProperty("updated_at", str(s, "created_at"));
		return b;
	}

	/**
	 * Sorts the bills oldest first and sets each one's running balance (local currency).
	 */
	private List<JsonObject> balanced(List<JsonObject> bills) {
		bills.sort(Comparator.comparing((JsonObject b) -> str(b, "created_at")));
		double balance = 0;
		for (JsonObject b : bills) {
			balance += b.get("local_carry").getAsDouble();
			b.addProperty("balance", String.format(Locale.ROOT, "%.2f", balance));
		}
		return bills;
	}

	/**
	 * Open orders soonest first, or finished ones latest first.
	 */
	private List<JsonObject> myOrders(String id, boolean finished) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : orders) {
			if (id.equals(str(o, "guides_id")) && "7".equals(str(o, "operate")) == finished) {
				out.add(o);
			}
		}
		if (finished) {
			out.sort(Comparator.comparing((JsonObject o) -> str(o, "finish_time")).reversed());
		} else {
			out.sort(Comparator.comparing((JsonObject o) -> str(o, "booking_time")));
		}
		return out;
	}

	private JsonObject myOrder(String id, String orderId) {
		for (JsonObject o : orders) {
			if (str(o, "id").equals(orderId) && id.equals(str(o, "guides_id"))) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Why the guide cannot take a booking at that time, or null when free: one booking a day; a workday entry of
	 * 18:00 is a day off, an earlier hour means free from that hour on.
	 */
	private String busy(String guideId, LocalDateTime time) {
		String day = time.toLocalDate().toString();
		for (JsonObject o : orders) {
			if (guideId.equals(str(o, "guides_id")) && !"7".equals(str(o, "operate"))
					&& str(o, "booking_time").startsWith(day)) {
				return "该助手在此时间已有预约，请选择其他助手";
			}
		}
		for (String workday : list(workdays, guideId)) {
			if (workday.startsWith(day)) {
				int hour = Integer.parseInt(workday.substring(11, 13));
				if (hour >= 18 || time.getHour() < hour) {
					return "该助手在此时间不接单，请选择其他助手";
				}
			}
		}
		return null;
	}

	/**
	 * The guide as the app reads it: no price, the shown name taken from the real or English name.
	 */
	private JsonObject user(JsonObject g) {
		JsonObject u = g.deepCopy();
		u.remove("price");
		u.addProperty("showname", str(g, "engname".equals(str(g, "showname")) ? "engname" : "realname"));
		return u;
	}

	private void setPlace(JsonObject g, String cityId) {
		JsonObject[] place = findCity(cityId);
		g.addProperty("countries_id", str(place[0], "id"));
		g.addProperty("countries_name", str(place[0], "name_cn"));
		g.addProperty("cities_id", str(place[1], "id"));
		g.addProperty("cities_name", str(place[1], "name_cn"));
	}

	/**
	 * {country, city}, or null.
	 */
	private JsonObject[] findCity(String cityId) {
		for (JsonElement c : countries) {
			JsonObject city = byId(c.getAsJsonObject().getAsJsonArray("cities"), cityId);
			if (city != null) {
				return new JsonObject[] {c.getAsJsonObject(), city};
			}
		}
		return null;
	}

	private JsonObject photo(String url) {
		JsonObject photo = new JsonObject();
		photo.addProperty("id", String.valueOf(nextPhoto++));
		photo.addProperty("photo", url);
		return photo;
	}

	private String storeFile(Upload file) {
		Matcher m = Pattern.compile("\\.(png|jpe?g|gif)$").matcher(file.name.toLowerCase(Locale.ROOT));
		String name = "upload" + (nextFile++) + (m.find() ? m.group() : ".jpg");
		try {
			Files.write(new File(filesDir, name).toPath(), file.bytes);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return base + "/files/" + name;
	}

	// ---- seed loading ----

	private JsonElement read(File dir, String name) throws IOException {
		String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
		text = text.replace("{base}", base);
		Matcher m = TEMPLATE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int n = Integer.parseInt(m.group(2));
			String value;
			if ("hour".equals(m.group(1))) {
				LocalDateTime t = LocalDateTime.now().plusHours(n);
				value = t.withMinute(t.getMinute() / 10 * 10).withSecond(0).withNano(0).format(TIME);
			} else {
				value = LocalDate.now().plusDays(n) + (m.group(3) == null ? "" : " " + m.group(3) + ":00");
			}
			m.appendReplacement(sb, value);
		}
		m.appendTail(sb);
		Matcher images = Pattern.compile(Pattern.quote(base + "/files/") + "([\\w-]+\\.png)").matcher(sb);
		while (images.find()) {
			drawImage(images.group(1));
		}
		return JsonParser.parseString(sb.toString());
	}

	/**
	 * A plain square in a soft colour picked from the name, so each picture looks different.
	 */
	private void drawImage(String name) throws IOException {
		File file = new File(filesDir, name);
		if (file.exists()) {
			return;
		}
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.35f, 0.85f);
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 120; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ImageIO.write(image, "png", file);
	}

	// ---- small helpers ----

	static JsonObject ok(JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", 1);
		reply.addProperty("message", "操作成功");
		reply.add("data", data);
		return reply;
	}

	static JsonObject fail(String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", 0);
		reply.addProperty("message", message);
		reply.add("data", JsonNull.INSTANCE);
		return reply;
	}

	/**
	 * One page of PAGE_SIZE (page counts from 1) with "pages": {"total": all items}.
	 */
	private static JsonObject page(List<JsonObject> all, String page) {
		int n = 1;
		try {
			n = Math.max(1, Integer.parseInt(String.valueOf(page)));
		} catch (NumberFormatException e) {
			// no page means the first one
		}
		int from = Math.min(all.size(), (n - 1) * PAGE_SIZE);
		JsonObject reply = ok(array(all.subList(from, Math.min(all.size(), from + PAGE_SIZE))));
		JsonObject pages = new JsonObject();
		pages.addProperty("total", all.size());
		reply.add("pages", pages);
		return reply;
	}

	private static JsonArray array(List<JsonObject> list) {
		JsonArray out = new JsonArray();
		for (JsonObject o : list) {
			out.add(o);
		}
		return out;
	}

	/**
	 * The {id, name_cn, name_en} of each entry, as OptionBean reads it.
	 */
	private static JsonArray options(JsonArray items) {
		JsonArray out = new JsonArray();
		for (JsonElement e : items) {
			JsonObject option = new JsonObject();
			for (String key : new String[] {"id", "name_cn", "name_en"}) {
				option.add(key, e.getAsJsonObject().get(key));
			}
			out.add(option);
		}
		return out;
	}

	private static JsonObject byId(JsonArray items, String id) {
		for (JsonElement e : items) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static <T> List<T> list(Map<String, List<T>> map, String key) {
		return map.computeIfAbsent(key, k -> new ArrayList<T>());
	}

	private static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}

	private static double num(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsDouble() : 0;
	}

	private static void money(JsonObject o, String key, double local, double rate) {
		o.addProperty("local_" + key, round(local));
		o.addProperty(key, round(local / rate));
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/**
	 * "yyyy-MM-dd HH:mm" or with seconds; null when neither.
	 */
	private static LocalDateTime parseTime(String text) {
		if (text == null) {
			return null;
		}
		try {
			return LocalDateTime.parse(text.length() == 16 ? text + ":00" : text, TIME);
		} catch (DateTimeParseException e) {
			return null;
		}
	}

	/**
	 * Dotted numbers compared part by part, so "1" equals "1.0" and "1.10" is after "1.9".
	 */
	static int compareVersions(String a, String b) {
		String[] x = String.valueOf(a).split("\\.");
		String[] y = String.valueOf(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
