// Stand-in for the app server's data: the in-memory state seeded from seed.json, and the JSON shapes the client parses.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StandInData {
	static final ZoneId ZONE = ZoneId.of("Asia/Bangkok");
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final String[] ODDS = {"odds_win", "odds_draw", "odds_loss"};
	static final String[] ASIA = {"asia_odds_1", "asia_odds_2", "asia_odds_x", "asia_odds_y", "asia_odds_m", "asia_odds_n"};
	static final String[] OU = {"asia_over", "asia_under", "asia_ou_x", "asia_ou_y"};
	static final Comparator<JSONObject> NEWEST = Comparator.comparing((JSONObject o) -> o.optString("date"))
			.thenComparing(o -> o.optInt("id")).reversed();

	final String host;
	final JSONObject config, pages, web, skin;
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private int nextId = 10000;

	StandInData(String host) {
		this.host = host;
		JSONObject seed;
		try (InputStream in = StandInData.class.getResourceAsStream("seed.json")) {
			seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{host}", host));
		} catch (IOException | JSONException | NullPointerException e) {
			throw new IllegalStateException("cannot read host/seed.json", e);
		}
		config = seed.optJSONObject("config");
		pages = seed.optJSONObject("pages");
		web = seed.optJSONObject("web");
		skin = seed.optJSONObject("skin");
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String name = it.next();
			JSONArray rows = seed.optJSONArray(name);
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.optJSONObject(i);
				if (row.has("ago") || row.has("day") || row.has("minute")) {
					set(row, "date", when(row));
				}
				t(name).add(row);
			}
		}
		// PM threads are seeded with their messages inside; the state keeps messages as one table
		for (JSONObject th : t("threads")) {
			JSONArray msgs = th.optJSONArray("messages");
			List<Integer> pair = ids(th, "users");
			for (int i = 0; i < msgs.length(); i++) {
				JSONObject m = msgs.optJSONObject(i);
				int from = m.optInt("from");
				t("messages").add(obj("id", newId(), "thread_id", th.optInt("id"), "from", from,
						"to", pair.get(0) == from ? pair.get(1) : pair.get(0), "content", m.optString("content"),
						"date", when(m), "read", m.optInt("read")));
			}
			th.remove("messages");
		}
	}

	// --- dates: seed rows say "ago" (minutes), "day"+"time" (days from today) or "minute" (live: kicked off that long ago)
	static String now() {
		return DATE.format(ZonedDateTime.now(ZONE));
	}

	private static String when(JSONObject o) {
		ZonedDateTime now = ZonedDateTime.now(ZONE).withNano(0);
		if (o.has("minute")) {
			return DATE.format(now.minusMinutes(o.optInt("minute")));
		}
		if (o.has("day")) {
			return DATE.format(now.plusDays(o.optInt("day")).with(LocalTime.parse(o.optString("time", "19:00"))));
		}
		return DATE.format(now.minusMinutes(o.optInt("ago")));
	}

	// --- tables
	List<JSONObject> t(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	JSONObject find(String table, int id) {
		for (JSONObject o : t(table)) {
			if (o.optInt("id") == id) {
				return o;
			}
		}
		return null;
	}

	List<JSONObject> where(String table, Predicate<JSONObject> p, Comparator<JSONObject> order) {
		List<JSONObject> l = t(table).stream().filter(p).collect(Collectors.toList());
		if (order != null) {
			l.sort(order);
		}
		return l;
	}

	int count(String table, Predicate<JSONObject> p) {
		return (int) t(table).stream().filter(p).count();
	}

	JSONObject add(String table, Object... kv) {
		JSONObject o = obj(kv);
		set(o, "id", newId());
		set(o, "date", now());
		t(table).add(o);
		return o;
	}

	int newId() {
		return nextId++;
	}

	// --- users
	JSONObject user(int id) {
		return find("users", id);
	}

	List<JSONObject> members() {
		return where("users", u -> u.optInt("system") == 0, null);
	}

	JSONObject byPhone(String phone) {
		String p = phone(phone);
		for (JSONObject u : t("users")) {
			if (!p.isEmpty() && p.equals(phone(u.optString("phone")))) {
				return u;
			}
		}
		return null;
	}

	/** Digits only, with a leading country code 84 turned back into 0. */
	static String phone(String s) {
		String d = s == null ? "" : s.replaceAll("\\D", "");
		return d.startsWith("84") && d.length() > 10 ? "0" + d.substring(2) : d;
	}

	String name(int id) {
		JSONObject u = user(id);
		return u == null ? "" : u.optString("name");
	}

	String avatar(int id) {
		return id == 0 ? "" : config.optString("avatar_url") + id;
	}

	int coins(JSONObject u) {
		return u.optInt("deposit");
	}

	void pay(JSONObject u, int coins) {
		set(u, "deposit", coins(u) + coins);
	}

	boolean friends(JSONObject u, int other) {
		return u != null && ids(u, "friends").contains(other);
	}

	void feed(int userId, int type, int itemId, JSONObject actor, String content) {
		add("feed", "user_id", userId, "type", type, "item_id", itemId, "title", actor.optString("name"),
				"content", content, "image", avatar(actor.optInt("id")), "read", 0);
	}

	// --- the client's shapes (protocol.md §2.0); every key the parsers read
	JSONObject acc(JSONObject u, JSONObject viewer) {
		int id = u.optInt("id"), win = u.optInt("win"), lose = u.optInt("lose");
		int unread = count("messages", m -> m.optInt("to") == id && m.optInt("read") == 0);
		JSONObject a = obj("id", id, "avatar", avatar(id), "deposit", String.valueOf(coins(u)), "win", win, "lose", lose, "loss", lose,
				"rate", win + lose == 0 ? "0" : String.format(Locale.ROOT, "%.2f", win / (double) (win + lose)),
				"rank", String.valueOf(1 + count("users", o -> o.optInt("system") == 0 && coins(o) > coins(u))),
				"level_rank", 1 + count("users", o -> o.optInt("system") == 0 && (o.optInt("level") > u.optInt("level")
						|| o.optInt("level") == u.optInt("level") && o.optInt("points") > u.optInt("points"))),
				"comment", count("match_comments", c -> c.optInt("user_id") == id) + count("news_comments", c -> c.optInt("user_id") == id)
						+ count("topic_comments", c -> c.optInt("user_id") == id) + count("wall", c -> c.optInt("user_id") == id),
				"message_unread", unread, "new_message", unread, "is_friend", friends(viewer, id) ? 1 : 0,
				"bet_waiting", count("bets", b -> b.optInt("user_2") == id && "waiting".equals(b.optString("state"))), "type", 0);
		for (String k : new String[] {"name", "phone", "status", "gender", "dob", "city", "age", "winbest", "uid"}) {
			set(a, k, u.optString(k));
		}
		for (String k : new String[] {"like", "points", "level", "group", "state", "has_pass", "is_protected", "is_notify_subscribed", "last_exchange"}) {
			set(a, k, u.optInt(k));
		}
		return a;
	}

	boolean live(JSONObject m) {
		return m.has("minute");
	}

	boolean finished(JSONObject m) {
		return m.has("goals") && !live(m);
	}

	boolean upcoming(JSONObject m) {
		return !m.has("goals");
	}

	boolean open(JSONObject m) {
		return upcoming(m) && m.has("odds") && m.optInt("odds_lock", 1) >= 1;
	}

	JSONObject match(JSONObject m, JSONObject viewer) {
		int id = m.optInt("id");
		JSONObject t1 = find("teams", m.optInt("team_1")), t2 = find("teams", m.optInt("team_2")), lg = find("leagues", m.optInt("league_id"));
		JSONArray goals = m.optJSONArray("goals");
		int tip = count("tips", t -> t.optInt("match_id") == id) > 0 ? 1 : 0;
		int me = viewer == null ? 0 : viewer.optInt("id");
		JSONObject o = obj("id", id, "match_time", m.optString("date"), "league_id", lg.optInt("id"), "league_name", lg.optString("name"),
				"league_logo", lg.optString("photo"), "teamid_1", t1.optInt("id"), "teamid_2", t2.optInt("id"), "name_1", t1.optString("name"),
				"name_2", t2.optString("name"), "logo_team_1", t1.optString("logo"), "logo_team_2", t2.optString("logo"),
				"goals_1", goals == null ? -1 : goals.optInt(0), "goals_2", goals == null ? -1 : goals.optInt(1),
				"match_timeout", finished(m) ? 1 : 0, "live", live(m) ? 1 : 0, "match_realtime", live(m) ? m.optString("minute") : "",
				"odds_lock", open(m) ? 1 : 0, "hasgame", m.has("odds") ? 1 : 0, "is_hot", m.optInt("is_hot"), "has_tip", tip, "has_pass", tip,
				"is_bet", count("bets", b -> b.optInt("match_id") == id && !"cancelled".equals(b.optString("state"))
						&& (b.optInt("user_1") == me || b.optInt("user_2") == me)) > 0 ? 1 : 0);
		odds(o, m.optJSONArray("odds"), ODDS);
		odds(o, m.optJSONArray("asia"), ASIA);
		odds(o, m.optJSONArray("ou"), OU);
		return o;
	}

	private static void odds(JSONObject o, JSONArray values, String[] keys) {
		for (int i = 0; i < keys.length; i++) {
			set(o, keys[i], values == null ? "0" : values.optString(i, "0"));
		}
	}

	/** A bet as the viewer sees it: user 1 is the creator (odds_index_1 his pick), result is from the viewer's side. */
	JSONObject bet(JSONObject b, JSONObject viewer) {
		JSONObject m = find("matches", b.optInt("match_id"));
		JSONObject o = match(m, viewer);
		int u1 = b.optInt("user_1"), u2 = b.optInt("user_2"), money = b.optInt("money"), pick = b.optInt("odds_index");
		String state = b.optString("state");
		boolean creator = viewer.optInt("id") == u1;
		int result = b.optInt("result");
		if (!creator && (result == 1 || result == 2)) {
			result = 3 - result;
		}
		set(o, "live", String.valueOf(live(m) ? 1 : 0));
		return merge(o, "match_id", m.optInt("id"), "team_name_1", o.optString("name_1"), "team_name_2", o.optString("name_2"),
				"bet_id", b.optInt("id"), "game_id", String.valueOf(b.optInt("id")), "bet_type", b.optInt("bet_type"), "created_by", u1,
				"user_id_1", u1, "user_name_1", name(u1), "avatar_1", avatar(u1), "money_1", String.valueOf(money), "odds_index_1", pick,
				"user_id_2", u2, "user_name_2", name(u2), "avatar_2", avatar(u2), "odds_index_2", u2 == 0 ? 0 : 3 - pick,
				"money_2", "accepted".equals(state) ? String.valueOf(money) : "0",
				"result", result, "result_money_1", String.valueOf(b.optInt("result_money_1")), "result_money_2", String.valueOf(b.optInt("result_money_2")),
				"state", "waiting".equals(state) ? (creator ? 2 : 1) : 0, "message", b.optString("message"), "created", b.optString("date"));
	}

	/** Match chat, wall post, news or topic comment: the keys of both comment parsers. */
	JSONObject comment(JSONObject c) {
		int uid = c.optInt("user_id");
		JSONObject u = user(uid);
		return obj("id", c.optInt("id"), "user_id", uid, "user_name", name(uid), "user_avatar", avatar(uid),
				"user_level", u == null ? 0 : u.optInt("level"), "user_group", u == null ? 0 : u.optInt("group"), "content", c.optString("content"),
				"date", c.optString("date"), "liked", 0, "attached_small_photo", "", "attacted_large_photo", "");
	}

	/** A private message; also the feedback keys (created, user_*), as feedback lists use this shape. */
	JSONObject message(JSONObject m) {
		int from = m.optInt("from"), to = m.optInt("to");
		JSONObject u = user(from);
		return obj("id", m.optInt("id"), "content", m.optString("content"), "date", m.optString("date"), "created", m.optString("date"),
				"sender_id", from, "receiver_id", to, "sender_name", name(from), "receiver_name", name(to), "sender_avatar", avatar(from),
				"receive_avatar", avatar(to), "user_id", from, "user_name", name(from), "user_avatar", avatar(from),
				"is_system", u != null && u.optInt("system") == 1 ? 1 : 0);
	}

	List<JSONObject> messages(int threadId) {
		return where("messages", m -> m.optInt("thread_id") == threadId, NEWEST);
	}

	/** A PM thread seen by me: the sender_* keys describe the other participant. */
	JSONObject thread(JSONObject th, int me) {
		List<JSONObject> msgs = messages(th.optInt("id"));
		int other = ids(th, "users").stream().filter(i -> i != me).findFirst().orElse(me);
		JSONObject u = user(other), last = msgs.get(0);
		return obj("thread_id", th.optInt("id"), "sender_id", other, "sender_name", name(other), "sender_avatar", avatar(other),
				"sender_level", u.optInt("level"), "sender_group", u.optInt("group"), "receiver_id", me, "last_date", last.optString("date"),
				"last_message", last.optString("content"), "total_count", msgs.size(), "is_system", u.optInt("system"),
				"unread_count", (int) msgs.stream().filter(m -> m.optInt("to") == me && m.optInt("read") == 0).count(), "date", last.optString("date"));
	}

	JSONObject news(JSONObject n) {
		int id = n.optInt("id");
		JSONObject cat = find("categories", n.optInt("category_id"));
		return obj("id", id, "title", n.optString("title"), "content", n.optString("content"), "intro", n.optString("intro"),
				"thumbnail", n.optString("thumbnail"), "date", n.optString("date"), "category", cat.optString("name"), "category_logo", cat.optString("photo"),
				"comments", count("news_comments", c -> c.optInt("news_id") == id), "likes", n.optInt("likes") + ids(n, "liked_by").size(),
				"wapnews_url", host + "/web/news-" + id);
	}

	JSONObject topic(JSONObject t, JSONObject viewer) {
		int id = t.optInt("id");
		return obj("id", id, "name", t.optString("name"), "content", t.optString("content"), "thumbnail", t.optString("thumbnail"),
				"date", t.optString("date"), "comment_count", count("topic_comments", c -> c.optInt("topic_id") == id),
				"like_count", t.optInt("likes") + ids(t, "liked_by").size(),
				"liked", viewer != null && ids(t, "liked_by").contains(viewer.optInt("id")) ? 1 : 0, "waptopic_url", host + "/web/topic-" + id);
	}

	JSONObject league(JSONObject l, JSONObject viewer) {
		return obj("id", l.optInt("id"), "name", l.optString("name"), "description", l.optString("description"), "photo", l.optString("photo"),
				"logo", l.optString("photo"), "state", ids(viewer, "leagues").contains(l.optInt("id")) ? 1 : 0);
	}

	int fans(JSONObject t) {
		return t.optInt("fans") + count("users", u -> ids(u, "teams").contains(t.optInt("id")));
	}

	/** A team, with the fan club keys too. */
	JSONObject team(JSONObject t, JSONObject viewer) {
		int id = t.optInt("id");
		JSONObject as = find("associations", t.optInt("association_id"));
		return obj("id", id, "team_id", id, "name", t.optString("name"), "description", t.optString("description"), "logo", t.optString("logo"),
				"cover", t.optString("cover"), "association_id", as.optInt("id"), "association_logo", as.optString("logo"),
				"fan_count", fans(t), "member_count", fans(t), "have_fanclub", t.optInt("have_fanclub"),
				"liked", ids(viewer, "teams").contains(id) ? 1 : 0);
	}

	JSONObject standing(JSONObject s, int position) {
		int w = s.optInt("win"), d = s.optInt("draw"), l = s.optInt("loss"), gf = s.optInt("goal_for"), ga = s.optInt("goal_against");
		JSONObject t = find("teams", s.optInt("team_id"));
		return obj("id", position, "league_id", s.optInt("league_id"), "team_id", t.optInt("id"), "team_name", t.optString("name"),
				"logo", t.optString("logo"), "group_name", s.optString("group_name"), "group_logo", "", "points", 3 * w + d,
				"win", w, "draw", d, "loss", l, "matches", w + d + l, "goal_for", gf, "goal_against", ga, "goal_difference", gf - ga);
	}

	// --- JSON helpers (org.json throws checked exceptions on put)
	static JSONObject obj(Object... kv) {
		return merge(new JSONObject(), kv);
	}

	static JSONObject merge(JSONObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			set(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static JSONObject set(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	static JSONArray array(Collection<?> items) {
		return new JSONArray(items);
	}

	static <T> JSONArray array(Collection<T> items, Function<T, ?> view) {
		JSONArray a = new JSONArray();
		for (T o : items) {
			a.put(view.apply(o));
		}
		return a;
	}

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	static List<Integer> ids(JSONObject o, String key) {
		List<Integer> l = new ArrayList<>();
		JSONArray a = o == null ? null : o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			l.add(a.optInt(i));
		}
		return l;
	}

	static void setIds(JSONObject o, String key, Collection<Integer> ids) {
		set(o, key, new JSONArray(new ArrayList<>(new LinkedHashSet<>(ids))));
	}

	static void addId(JSONObject o, String key, int id) {
		List<Integer> l = ids(o, key);
		l.add(id);
		setIds(o, key, l);
	}

	static void removeId(JSONObject o, String key, int id) {
		List<Integer> l = ids(o, key);
		l.remove(Integer.valueOf(id));
		setIds(o, key, l);
	}
}
