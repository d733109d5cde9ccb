// Stand-in for the app server's API tasks (smartphonev3.php?task=...): one dispatcher on the task name, replies as the client parses them.
package host;

import static host.StandInData.NEWEST;
import static host.StandInData.addId;
import static host.StandInData.array;
import static host.StandInData.ids;
import static host.StandInData.merge;
import static host.StandInData.obj;
import static host.StandInData.removeId;
import static host.StandInData.set;
import static host.StandInData.setIds;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StandInTasks {
	/** StandInTasks the client sends without a session_id. */
	static final Set<String> OPEN = Set.of("app.config", "app.initsession", "app.subscribe", "topic.like");
	/** StandInTasks the client signs with nonce and verify_signature. */
	static final Set<String> SIGNED = Set.of("pm.send", "account.updateinfo", "account.updatecoins", "betting.addbet", "match.comment", "news.comment");

	record Session(int user, String sharedKey) {
	}

	/** One request: its decoded parameters and the signed-in user (null for the open tasks without a session). */
	record Req(Map<String, String> p, JSONObject me) {
		String s(String k) {
			return p.getOrDefault(k, "");
		}

		int i(String k) {
			return num(p.get(k));
		}

		int id() {
			return me == null ? 0 : me.optInt("id");
		}
	}

	final StandInData w;
	final Map<String, Session> sessions = new HashMap<>();
	/** Facebook tokens seen, with the user whose Facebook account signed in on the phone that sent them first. */
	final Map<String, Integer> fbTokens = new HashMap<>();
	private final Random random = new Random();

	StandInTasks(StandInData world) {
		w = world;
	}

	JSONObject run(String task, Req r) {
		return switch (task) {
			// app / session
			case "app.config" -> data(array(List.of(w.config)));
			case "app.initsession" -> initSession(r);
			case "app.rule", "app.help", "app.intro", "app.getupdateinfo", "app.subscribeintro" -> data(array(List.of(obj("message", w.pages.optString(task)))));
			case "app.skin" -> data(w.skin);
			case "app.register_notification" -> edit(r.me, "push_token", r.s("token"), "");
			// the operator's billing answers unpaid: only a test's own call changes a subscription
			case "app.subscribe", "account.subscribe", "account.topup", "account.chargingcard" -> err(400, "Payments are not available on this server");
			case "account.logout" -> {
				sessions.remove(r.s("session_id"));
				yield ok("Logged out");
			}
			// account
			case "account.info" -> {
				JSONObject u = r.i("user_id") > 0 ? w.user(r.i("user_id")) : r.me;
				yield u == null ? err(400, "No such user") : data(array(List.of(w.acc(u, r.me))));
			}
			case "account.updateinfo" -> updateInfo(r);
			case "account.updatecoins" -> data(array(List.of(w.acc(r.me, r.me))));
			case "account.updateavatar" -> ok("Your avatar is saved");
			case "account.savepass" -> savePassword(r);
			case "account.saveconfig" -> edit(r.me, "is_protected", r.i("has_protect"), "Saved");
			case "account.unsubscribe" -> edit(r.me, "state", 0, "You are unsubscribed");
			case "account.recover" -> recover(r);
			case "account.checkphone" -> checkPhone(r.s("phone"), r.me);
			case "account.checkfbid" -> data(array(List.of(obj("zozo_id", 0, "is_friend", -1))));
			case "account.lastbetting" -> data(array(List.of(obj("money", bets(b -> b.optInt("user_1") == r.i("user_id")).stream()
					.findFirst().map(b -> String.valueOf(b.optInt("money"))).orElse("0")))));
			case "account.getchargingcardtypes" -> data(array(w.t("card_types")));
			case "account.giftcode" -> giftCode(r);
			case "account.sendgift" -> sendGift(r);
			case "account.badges" -> {
				JSONObject u = w.user(r.i("user_id"));
				yield data(u == null ? new JSONArray() : u.optJSONArray("badges"));
			}
			// friends, users, wall
			case "account.addfriend", "account.removefriend" -> friend(r, task.equals("account.addfriend"));
			case "account.friends" -> page(r, users(u -> w.friends(r.me, u.optInt("id")), null), u -> w.acc(u, r.me));
			case "account.listall" -> page(r, users(listFilter(r), byDesc("points")), u -> w.acc(u, r.me));
			case "account.search" -> page(r, users(u -> (r.i("type") != 1 || w.friends(r.me, u.optInt("id")))
					&& (u.optString("name").toLowerCase().contains(r.s("keyword").trim().toLowerCase()) || u.optString("phone").contains(r.s("keyword").trim())), null),
					u -> w.acc(u, r.me));
			case "account.online" -> page(r, users(u -> sessions.values().stream().anyMatch(s -> s.user() == u.optInt("id")), null), u -> w.acc(u, r.me));
			case "account.topuser" -> top(r, byDesc("deposit"));
			case "account.toplevel" -> top(r, byDesc("level").thenComparing(byDesc("points")));
			case "account.userrandom" -> {
				List<JSONObject> others = users(u -> u.optInt("id") != r.id(), null);
				yield others.isEmpty() ? err(400, "Nobody to play with") : data(array(List.of(w.acc(others.get(random.nextInt(others.size())), r.me))));
			}
			case "team.topfan" -> page(r, users(u -> ids(u, "teams").contains(r.i("team_id")), byDesc("points")), u -> w.acc(u, r.me));
			case "account.fbfriends" -> fbFriends(r);
			case "account.contactfriends" -> contacts(r);
			case "account.wall" -> page(r, w.where("wall", c -> c.optInt("owner") == (r.i("user_id") > 0 ? r.i("user_id") : r.id()), NEWEST), w::comment);
			case "account.commentwall" -> commentWall(r);
			case "account.removecommentwall" -> {
				JSONObject c = w.find("wall", r.i("comment_id"));
				if (c == null || c.optInt("user_id") != r.id() && c.optInt("owner") != r.id()) {
					yield err(400, "You cannot remove this comment");
				}
				w.t("wall").remove(c);
				yield ok("The comment is removed");
			}
			// betting
			case "match.betting" -> matchBetting(r);
			case "match.confirmbetting" -> confirmBet(r);
			case "match.cancelbetting" -> cancelBet(r);
			case "betting.addbet" -> houseBet(r);
			case "account.betted" -> page(r, bettedTab(r.id(), r.i("type")), b -> w.bet(b, r.me));
			case "account.betteddetail" -> {
				JSONObject b = w.find("bets", r.i("bet_id"));
				yield b == null ? err(400, "No such bet") : data(array(List.of(w.bet(b, r.me))));
			}
			case "account.bettinginfo" -> page(r, bets(b -> mine(b, r.id())), b -> w.bet(b, r.me));
			case "betting.detail" -> data(array(bets(b -> mine(b, r.id()) && b.optInt("match_id") == r.i("match_id")), b -> w.bet(b, r.me)));
			case "match.bettinginfo" -> gameInfo(r);
			case "match.topuserbet" -> topBettors(r.i("match_id"));
			case "match.userplayed" -> data(obj("asian_bet", sides(r.i("match_id"), 2), "overunder_bet", sides(r.i("match_id"), 3)));
			// matches
			case "match.schedule" -> page(r, matches(m -> w.upcoming(m) && inLeagues(m, r) && (!r.s("filter").equals("hasgame") || m.has("odds")),
					Comparator.comparing(m -> m.optString("date"))), m -> w.match(m, r.me));
			case "team.schedule" -> page(r, matches(m -> w.upcoming(m) && (m.optInt("team_1") == r.i("team_id") || m.optInt("team_2") == r.i("team_id")),
					Comparator.comparing(m -> m.optString("date"))), m -> w.match(m, r.me));
			case "match.played" -> page(r, matches(m -> !w.upcoming(m), NEWEST), m -> w.match(m, r.me));
			case "match.live" -> page(r, matches(w::live, NEWEST), m -> w.match(m, r.me));
			case "match.detail" -> {
				JSONObject m = w.find("matches", r.i("match_id"));
				yield m == null ? err(400, "No such match") : data(array(List.of(w.match(m, r.me))));
			}
			case "match.playhistory" -> history(r);
			case "match.report" -> data(array(w.where("events", e -> e.optInt("match_id") == r.i("match_id"), null)));
			case "match.listcomment" -> chat(r, w.where("match_comments", c -> c.optInt("match_id") == r.i("match_id"), NEWEST), w::comment);
			case "match.comment" -> comment(r, "match_comments", "match_id", w.find("matches", r.i("match_id")));
			case "feed.newest" -> ticker();
			// leagues, teams
			case "league.listall" -> page(r, w.where("leagues", l -> r.i("allow_ranking") != 1 || l.optInt("ranking") == 1, null), l -> w.league(l, r.me));
			case "league.config" -> page(r, w.t("leagues"), l -> w.league(l, r.me));
			case "league.addconfig" -> {
				List<Integer> chosen = new ArrayList<>();
				for (String id : r.s("league_id").split(",")) {
					if (w.find("leagues", num(id)) != null) {
						chosen.add(num(id));
					}
				}
				setIds(r.me, "leagues", chosen);
				yield data(array(w.where("leagues", l -> chosen.contains(l.optInt("id")), null), l -> w.league(l, r.me)));
			}
			case "association.listall" -> page(r, w.t("associations"), a -> merge(obj("photo", a.optString("logo"), "description", "", "state", 0),
					"id", a.optInt("id"), "name", a.optString("name"), "logo", a.optString("logo")));
			case "ranking.listall" -> ranking(r.i("league_id"));
			case "team.like", "team.unlike" -> {
				if (w.find("teams", r.i("team_id")) == null) {
					yield err(400, "No such team");
				}
				if (task.equals("team.like")) {
					addId(r.me, "teams", r.i("team_id"));
				} else {
					removeId(r.me, "teams", r.i("team_id"));
				}
				yield ok(task.equals("team.like") ? "You are a fan now" : "You are no longer a fan");
			}
			case "team.detail" -> teams(r, t -> t.optInt("id") == r.i("team_id"));
			case "team.association" -> teams(r, t -> t.optInt("association_id") == r.i("association_id"));
			case "team.search" -> teams(r, t -> t.optString("name").toLowerCase().contains(r.s("keyword").trim().toLowerCase()));
			case "team.favourite" -> teams(r, t -> ids(w.user(r.i("user_id")), "teams").contains(t.optInt("id")));
			case "team.topfanclub" -> data(array(w.where("teams", t -> t.optInt("have_fanclub") == 1,
					Comparator.comparing((JSONObject t) -> w.fans(t)).reversed()), t -> w.team(t, r.me)));
			case "team.player" -> {
				JSONObject t = w.find("teams", r.i("team_id"));
				yield data(t == null ? new JSONArray() : t.optJSONArray("players"));
			}
			// news
			case "news.listall" -> page(r, w.where("news", r.p().containsKey("match_id") ? n -> n.optInt("match_id") == r.i("match_id")
					: n -> (r.i("league_id") <= 0 || n.optInt("category_id") == r.i("league_id")) && (r.i("team_id") <= 0 || n.optInt("team_id") == r.i("team_id")),
					NEWEST), w::news);
			case "news.detail" -> {
				JSONObject n = w.find("news", r.i("news_id"));
				yield n == null ? err(400, "No such news") : data(array(List.of(w.news(n))));
			}
			case "news.categories" -> page(r, w.t("categories"), c -> c);
			case "news.like", "news.unlike" -> like(r, w.find("news", r.i("news_id")), task.endsWith(".like"));
			case "news.listcomment" -> page(r, w.where("news_comments", c -> c.optInt("news_id") == r.i("news_id"), NEWEST), w::comment);
			case "news.comment" -> comment(r, "news_comments", "news_id", w.find("news", r.i("news_id")));
			// forum
			case "topic.listall" -> page(r, w.where("topics", t -> r.i("team_id") <= 0 || t.optInt("team_id") == r.i("team_id"), NEWEST), t -> w.topic(t, r.me));
			case "topic.detail" -> {
				JSONObject t = w.find("topics", r.i("topic_id"));
				yield t == null ? err(400, "No such topic") : data(array(List.of(w.topic(t, r.me))));
			}
			case "topic.listcomment" -> chat(r, w.where("topic_comments", c -> c.optInt("topic_id") == r.i("topic_id"), NEWEST), w::comment);
			case "topic.comment" -> comment(r, "topic_comments", "topic_id", w.find("topics", r.i("topic_id")));
			case "topic.like", "topic.unlike" -> like(r, w.find("topics", r.i("topic_id")), task.equals("topic.like"));
			case "topic.create" -> {
				if (r.s("title").isBlank() || w.find("teams", r.i("team_id")) == null) {
					yield err(400, "A topic needs a title and a team");
				}
				w.add("topics", "team_id", r.i("team_id"), "user_id", r.id(), "name", r.s("title"), "content", r.s("content"),
						"thumbnail", "", "likes", 0, "sticky", r.i("sticky"));
				yield ok("Your topic is posted");
			}
			// private messages, feedback, feed
			case "pm.threads" -> page(r, w.where("threads", th -> ids(th, "users").contains(r.id()) && !ids(th, "hidden").contains(r.id())
					&& !w.messages(th.optInt("id")).isEmpty(), null).stream().map(th -> w.thread(th, r.id())).sorted(NEWEST).toList(), th -> th);
			case "pm.thread" -> readThread(r);
			case "pm.send" -> sendPm(r);
			case "pm.deletethread" -> {
				JSONObject th = w.find("threads", r.i("thread_id"));
				if (th == null || !ids(th, "users").contains(r.id())) {
					yield err(400, "No such conversation");
				}
				addId(th, "hidden", r.id());
				yield ok("The conversation is deleted");
			}
			case "pm.deletemessage" -> {
				JSONObject m = w.find("messages", r.i("message_id"));
				if (m == null || m.optInt("from") != r.id() && m.optInt("to") != r.id()) {
					yield err(400, "No such message");
				}
				w.t("messages").remove(m);
				yield ok("The message is deleted");
			}
			case "account.message" -> page(r, w.where("messages", m -> m.optInt("from") == r.id() || m.optInt("to") == r.id(), NEWEST), w::message);
			case "feedback.send" -> {
				if (r.s("content").isBlank()) {
					yield err(400, "Please write something");
				}
				w.add("feedback", "user_id", r.id(), "admin", 0, "content", r.s("content"));
				yield ok("Thank you for your feedback");
			}
			case "feedback.listall" -> chat(r, w.where("feedback", f -> f.optInt("user_id") == r.id(), NEWEST), f -> w.message(obj("id", f.optInt("id"),
					"from", f.optInt("admin") == 1 ? 47 : r.id(), "to", f.optInt("admin") == 1 ? r.id() : 47, "content", f.optString("content"), "date", f.optString("date"))));
			case "feedback.delete" -> {
				JSONObject f = w.find("feedback", r.i("feedback_id"));
				if (f == null || f.optInt("user_id") != r.id()) {
					yield err(400, "No such feedback");
				}
				w.t("feedback").remove(f);
				yield ok("Deleted");
			}
			case "feed.listall" -> page(r, w.where("feed", f -> f.optInt("user_id") == r.id(), NEWEST), f -> obj("id", f.optInt("id"),
					"item_id", f.optInt("item_id"), "type", f.optInt("type"), "title", f.optString("title"), "content", f.optString("content"),
					"image", f.optString("image"), "created", f.optString("date"), "read", f.optInt("read")));
			case "feed.readfeed" -> {
				JSONObject f = w.find("feed", r.i("feed_id"));
				yield f == null || f.optInt("user_id") != r.id() ? err(400, "No such item") : edit(f, "read", 1, "");
			}
			case "feed.clear" -> {
				w.t("feed").removeIf(f -> f.optInt("user_id") == r.id());
				yield ok("Cleared");
			}
			// tips, mini games
			case "tip.listall" -> page(r, w.where("tips", t -> true, NEWEST), t -> obj("id", t.optInt("id"), "title", t.optString("title"),
					"content", t.optString("content"), "thumbnail", t.optString("thumbnail"), "created", t.optString("date")));
			case "tip.detail" -> {
				JSONObject t = w.find("tips", r.i("tip_id"));
				yield t == null ? err(400, "No such tip") : data(obj("content", t.optString("detail")));
			}
			case "game.listall" -> page(r, w.t("games"), g -> g);
			case "relax.gamedetail" -> data(array(w.where("games", g -> g.optInt("id") == r.i("game_id"), null)));
			default -> err(400, "Unknown task " + task);
		};
	}

	// --- replies (the envelope of protocol.md §1.3)
	static JSONObject reply(int error, String message, int total, Object data) {
		return obj("error", error, "error_message", message, "total", total, "data", data);
	}

	static JSONObject ok(String message) {
		return reply(0, message, 0, new JSONArray());
	}

	static JSONObject err(int code, String message) {
		return reply(code, message, 0, new JSONArray());
	}

	static JSONObject data(Object data) {
		return reply(0, "", data instanceof JSONArray a ? a.length() : 0, data);
	}

	/** One page (1-based, 0 read as 1) of items in their order; total counts all pages. */
	static JSONObject page(Req r, List<JSONObject> items, Function<JSONObject, ?> view) {
		return reply(0, "", items.size(), array(slice(r, items), view));
	}

	/** Chat lists: pages run from the newest back, and each page reads oldest first, as the chat screens insert older pages on top. */
	static JSONObject chat(Req r, List<JSONObject> newestFirst, Function<JSONObject, ?> view) {
		List<JSONObject> s = slice(r, newestFirst);
		Collections.reverse(s);
		return reply(0, "", newestFirst.size(), array(s, view));
	}

	private static List<JSONObject> slice(Req r, List<JSONObject> items) {
		int size = r.i("pagesize") > 0 ? r.i("pagesize") : 10, from = Math.min(items.size(), (Math.max(1, r.i("page")) - 1) * size);
		return new ArrayList<>(items.subList(from, Math.min(items.size(), from + size)));
	}

	static int num(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject edit(JSONObject o, String key, Object value, String message) {
		set(o, key, value);
		return ok(message);
	}

	private static Comparator<JSONObject> byDesc(String key) {
		return Comparator.comparing((JSONObject o) -> o.optInt(key)).reversed();
	}

	// --- app / account
	private JSONObject initSession(Req r) {
		JSONObject u = w.byPhone(r.s("token"));
		if (u == null || u.optInt("system") == 1) {
			return err(401, "Please log in again");
		}
		if (u.optInt("state") == 0) {
			return err(501, w.config.optString("msg_unsubscribe"));
		}
		String id = UUID.randomUUID().toString().replace("-", ""), key = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, new Session(u.optInt("id"), key));
		set(u, "uid", r.s("uid"));
		return data(array(List.of(merge(w.acc(u, u), "session_id", id, "shared_key", key, "phone_number", u.optString("phone"), "subscribed", "1"))));
	}

	private JSONObject updateInfo(Req r) {
		for (String k : new String[] {"name", "status", "gender", "dob", "city"}) {
			String v = r.s(k).trim();
			if (r.p().containsKey(k) && !v.equals("null") && !(k.equals("name") && v.isEmpty())) {
				set(r.me, k, v);
			}
		}
		set(r.me, "is_notify_subscribed", r.i("enable_notification"));
		return reply(0, "Your profile is updated", 1, array(List.of(w.acc(r.me, r.me))));
	}

	private JSONObject savePassword(Req r) {
		if (r.p().containsKey("newpassword") && !r.s("password").equals(r.me.optString("password"))) {
			return err(400, "The old password is wrong");
		}
		set(r.me, "password", r.p().containsKey("newpassword") ? r.s("newpassword") : r.s("password"));
		return edit(r.me, "has_pass", 1, "Your password is saved");
	}

	private JSONObject recover(Req r) {
		for (JSONObject u : w.members()) {
			if (u.optString("name").equalsIgnoreCase(r.s("username").trim()) && md5(u.optString("password")).equalsIgnoreCase(r.s("password"))) {
				return ok("The account " + u.optString("name") + " belongs to " + u.optString("phone"));
			}
		}
		return err(400, "No account with this nickname and password");
	}

	/** Whether the first member among the (comma-separated) phones is a member and my friend: 1 friend, 0 member, -1 not a member. */
	private JSONObject checkPhone(String phones, JSONObject me) {
		JSONObject found = null;
		for (String p : phones.split("[,;]")) {
			found = found != null ? found : w.byPhone(p);
		}
		return data(array(List.of(obj("zozo_id", found == null ? 0 : found.optInt("id"),
				"is_friend", found == null ? -1 : w.friends(me, found.optInt("id")) ? 1 : 0))));
	}

	private JSONObject giftCode(Req r) {
		for (JSONObject g : w.t("gift_codes")) {
			if (g.optString("code").equalsIgnoreCase(r.s("giftcode").trim()) && g.optInt("used_by") == 0) {
				set(g, "used_by", r.id());
				w.pay(r.me, g.optInt("coins"));
				return ok("You received " + g.optInt("coins") + " coins");
			}
		}
		return err(400, "This gift code is not valid or already used");
	}

	private JSONObject sendGift(Req r) {
		JSONObject to = w.user(r.i("friend_id"));
		int money = r.i("money"), min = num(w.config.optString("sendgif_min")), max = num(w.config.optString("sendgif_max"));
		if (to == null || to == r.me || to.optInt("system") == 1) {
			return err(400, "No such friend");
		}
		if (money < min || money > max) {
			return err(400, "You can send from " + min + " to " + max + " coins");
		}
		if (w.coins(r.me) < money) {
			return err(400, "You do not have enough coins");
		}
		w.pay(r.me, -money);
		w.pay(to, money);
		w.feed(to.optInt("id"), 3, r.id(), r.me, r.me.optString("name") + " sent you " + money + " coins");
		return ok("You sent " + money + " coins to " + to.optString("name"));
	}

	private JSONObject friend(Req r, boolean add) {
		JSONObject f = w.user(r.i("friend_id"));
		if (f == null || f == r.me || f.optInt("system") == 1) {
			return err(400, "No such user");
		}
		if (add) {
			addId(r.me, "friends", f.optInt("id"));
			addId(f, "friends", r.id());
		} else {
			removeId(r.me, "friends", f.optInt("id"));
			removeId(f, "friends", r.id());
		}
		return ok(f.optString("name") + (add ? " is now your friend" : " is no longer your friend"));
	}

	private List<JSONObject> users(Predicate<JSONObject> p, Comparator<JSONObject> order) {
		return w.where("users", p.and(u -> u.optInt("system") == 0), order);
	}

	/** account.listall types: 0 or none everybody, 1 my friends, 2 and 3 others who are not my friends. */
	private Predicate<JSONObject> listFilter(Req r) {
		int type = r.i("type");
		return u -> type == 1 ? w.friends(r.me, u.optInt("id")) : type < 2 || u.optInt("id") != r.id() && !w.friends(r.me, u.optInt("id"));
	}

	private JSONObject top(Req r, Comparator<JSONObject> order) {
		JSONObject res = page(r, users(u -> true, order), u -> w.acc(u, r.me));
		return set(res, "data", obj("users", res.opt("data"), "info", w.acc(r.me, r.me)));
	}

	private JSONObject contacts(Req r) {
		JSONArray out = new JSONArray();
		try {
			for (JSONObject c : StandInData.list(new JSONObject(r.s("list_contact")).optJSONArray("data"))) {
				JSONObject found = checkPhone(c.optString("phone"), r.me).optJSONArray("data").optJSONObject(0);
				out.put(merge(found, "name", c.optString("name"), "phone", c.optString("phone")));
			}
		} catch (JSONException e) {
			return err(400, "Bad contact list");
		}
		return data(out);
	}

	/** The token's Facebook friends (seed "facebook"), type 1 the members, 0 the others, 2 all; members carry their id and friend state. */
	private JSONObject fbFriends(Req r) {
		String token = r.s("access_token").trim();
		if (token.isEmpty()) {
			return err(400, "Please sign in to Facebook first");
		}
		int owner = fbTokens.computeIfAbsent(token, t -> r.id()), type = r.i("type");
		return data(array(w.where("facebook", f -> ids(f, "friends_of").contains(owner) && (type == 2 || (f.optInt("user_id") > 0) == (type == 1)), null), f -> {
			JSONObject u = w.user(f.optInt("user_id"));
			return obj("id", f.optString("id"), "name", f.optString("name"), "picture", f.optString("picture"), "phone", u == null ? "" : u.optString("phone"),
					"zozo_id", u == null ? 0 : u.optInt("id"), "is_friend", u == null ? -1 : w.friends(r.me, u.optInt("id")) ? 1 : 0);
		}));
	}

	private JSONObject commentWall(Req r) {
		JSONObject owner = w.user(r.i("friend_id"));
		if (owner == null || r.s("content").isBlank()) {
			return err(400, "Nothing to post");
		}
		w.add("wall", "owner", owner.optInt("id"), "user_id", r.id(), "content", r.s("content"));
		if (owner != r.me) {
			w.feed(owner.optInt("id"), 3, r.id(), r.me, r.me.optString("name") + " wrote on your wall");
		}
		return ok("Your comment is posted");
	}

	// --- betting
	private List<JSONObject> bets(Predicate<JSONObject> p) {
		return w.where("bets", p.and(b -> !"cancelled".equals(b.optString("state"))), NEWEST);
	}

	private static boolean mine(JSONObject b, int me) {
		return b.optInt("user_1") == me || b.optInt("user_2") == me;
	}

	/** Bet manager tabs: 0 against the house, 1 one-on-one (accepted), 2 waiting for my answer, 3 sent by me and waiting. */
	private List<JSONObject> bettedTab(int me, int type) {
		return bets(b -> switch (type) {
			case 0 -> b.optInt("user_1") == me && b.optInt("user_2") == 0;
			case 1 -> "accepted".equals(b.optString("state")) && mine(b, me);
			case 2 -> "waiting".equals(b.optString("state")) && b.optInt("user_2") == me;
			case 3 -> "waiting".equals(b.optString("state")) && b.optInt("user_1") == me;
			default -> false;
		});
	}

	/** Checks shared by every stake: the match takes bets, the stake is at least the minimum; null when fine. */
	private JSONObject stakeError(JSONObject m, int coins) {
		int min = num(w.config.optString("min_betting_coins"));
		if (m == null || !w.open(m)) {
			return err(400, "This match takes no bets now");
		}
		return coins < min ? err(400, "The smallest stake is " + min + " coins") : null;
	}

	private JSONObject newBet(JSONObject m, int user1, int user2, int coins, int pick, int betType, String state, String message) {
		return w.add("bets", "match_id", m.optInt("id"), "user_1", user1, "user_2", user2, "money", coins, "odds_index", pick,
				"bet_type", betType, "state", state, "message", message, "result", 0);
	}

	private JSONObject matchBetting(Req r) {
		JSONObject m = w.find("matches", r.i("match_id"));
		int coins = r.i("coins");
		JSONObject error = stakeError(m, coins);
		if (error != null) {
			return error;
		}
		List<JSONObject> rivals = new ArrayList<>();
		for (String id : r.s("friend_id").split("_")) {
			JSONObject u = id.isBlank() ? null : w.user(num(id));
			if (!id.isBlank() && (u == null || u == r.me || u.optInt("system") == 1)) {
				return err(400, "Unknown player " + id);
			}
			if (u != null) {
				rivals.add(u);
			}
		}
		if (w.coins(r.me) < coins * Math.max(1, rivals.size())) {
			return err(78, "You do not have enough coins for this bet");
		}
		w.pay(r.me, -coins * Math.max(1, rivals.size()));
		int betType = r.i("bet_type") > 0 ? r.i("bet_type") : 2;
		if (rivals.isEmpty()) {
			newBet(m, r.id(), 0, coins, r.i("odds_index"), betType, "house", r.s("message"));
			return ok("Your prediction is placed");
		}
		for (JSONObject u : rivals) {
			JSONObject b = newBet(m, r.id(), u.optInt("id"), coins, r.i("odds_index"), betType, "waiting", r.s("message"));
			w.feed(u.optInt("id"), 6, b.optInt("id"), r.me, r.me.optString("name") + " invited you to a bet");
		}
		return ok("Your invitation is sent");
	}

	private JSONObject confirmBet(Req r) {
		JSONObject b = w.find("bets", r.i("bet_id"));
		if (b == null || !"waiting".equals(b.optString("state")) || b.optInt("user_2") != r.id()) {
			return err(400, "This bet cannot be accepted any more");
		}
		if (w.coins(r.me) < b.optInt("money")) {
			return err(78, "You do not have enough coins to accept this bet");
		}
		w.pay(r.me, -b.optInt("money"));
		set(b, "state", "accepted");
		w.feed(b.optInt("user_1"), 6, b.optInt("id"), r.me, r.me.optString("name") + " accepted your bet");
		return ok("You accepted the bet");
	}

	private JSONObject cancelBet(Req r) {
		JSONObject b = w.find("bets", r.i("bet_id"));
		if (b == null || !"waiting".equals(b.optString("state")) || !mine(b, r.id())) {
			return err(400, "This bet cannot be cancelled any more");
		}
		set(b, "state", "cancelled");
		w.pay(w.user(b.optInt("user_1")), b.optInt("money"));
		if (b.optInt("user_1") != r.id()) {
			w.feed(b.optInt("user_1"), 6, b.optInt("id"), r.me, r.me.optString("name") + " declined your bet");
		}
		return ok("The bet is cancelled");
	}

	private JSONObject houseBet(Req r) {
		JSONObject m = w.find("matches", r.i("matchid"));
		int coins = r.i("coins");
		JSONObject error = stakeError(m, coins);
		if (error != null) {
			return error;
		}
		if (w.coins(r.me) < coins) {
			return err(78, "You do not have enough coins for this bet");
		}
		w.pay(r.me, -coins);
		newBet(m, r.id(), 0, coins, r.i("oddsindex"), 1, "house", "");
		return ok("Your prediction is placed");
	}

	private JSONObject gameInfo(Req r) {
		JSONObject m = w.find("matches", r.i("match_id"));
		if (m == null) {
			return err(400, "No such match");
		}
		JSONObject v = w.match(m, r.me);
		return data(array(List.of(obj("id", m.optInt("id"), "match_id", m.optInt("id"), "description", v.optString("name_1") + " - " + v.optString("name_2"),
				"introduction", v.optString("league_name"), "start_date", v.optString("match_time"), "betting_min", w.config.optString("min_betting_coins"),
				"betting_max", String.valueOf(w.coins(r.me)), "odds_1", v.optString("odds_win"), "odds_2", v.optString("odds_draw"), "odds_3", v.optString("odds_loss")))));
	}

	/** Players' stakes on a match, biggest first. */
	private JSONObject topBettors(int matchId) {
		Map<Integer, Integer> stake = new HashMap<>();
		for (JSONObject b : bets(b -> b.optInt("match_id") == matchId)) {
			stake.merge(b.optInt("user_1"), b.optInt("money"), Integer::sum);
			if ("accepted".equals(b.optString("state"))) {
				stake.merge(b.optInt("user_2"), b.optInt("money"), Integer::sum);
			}
		}
		JSONArray out = new JSONArray();
		stake.entrySet().stream().sorted(Map.Entry.<Integer, Integer>comparingByValue().reversed()).forEach(e -> out.put(obj("id", e.getKey(),
				"name", w.name(e.getKey()), "avatar", w.avatar(e.getKey()), "money", String.valueOf(e.getValue()))));
		return data(out);
	}

	/** Who backs which side of a match, for one bet type: coin totals and players per odds index. */
	private JSONObject sides(int matchId, int betType) {
		int[] total = new int[3];
		JSONArray[] users = {null, new JSONArray(), new JSONArray()};
		for (JSONObject b : bets(b -> b.optInt("match_id") == matchId && b.optInt("bet_type") == betType && !"waiting".equals(b.optString("state")))) {
			int pick = b.optInt("odds_index") == 2 ? 2 : 1;
			for (int u : new int[] {b.optInt("user_1"), b.optInt("user_2")}) {
				if (u != 0) {
					total[pick] += b.optInt("money");
					users[pick].put(obj("id", u, "name", w.name(u), "avatar", w.avatar(u), "money", String.valueOf(b.optInt("money"))));
				}
				pick = 3 - pick;
			}
		}
		return obj("info", obj("total_bet1", total[1], "total_bet2", total[2]), "users", obj("betted_index1", users[1], "betted_index2", users[2]));
	}

	// --- matches, leagues
	private List<JSONObject> matches(Predicate<JSONObject> p, Comparator<JSONObject> order) {
		return w.where("matches", p, order);
	}

	/** league_id -1 (or 0) means the user's chosen leagues (league.addconfig), all when none is chosen. */
	private boolean inLeagues(JSONObject m, Req r) {
		List<Integer> chosen = ids(r.me, "leagues");
		return r.i("league_id") > 0 ? m.optInt("league_id") == r.i("league_id") : chosen.isEmpty() || chosen.contains(m.optInt("league_id"));
	}

	private JSONObject history(Req r) {
		int t1 = r.i("team_1"), t2 = r.i("team_2");
		List<JSONObject> played = matches(m -> w.finished(m) && (m.optInt("team_1") == t1 && m.optInt("team_2") == t2
				|| m.optInt("team_1") == t2 && m.optInt("team_2") == t1), NEWEST);
		int win1 = 0, win2 = 0, draw = 0;
		for (JSONObject m : played) {
			JSONArray g = m.optJSONArray("goals");
			int diff = (g.optInt(0) - g.optInt(1)) * (m.optInt("team_1") == t1 ? 1 : -1);
			win1 += diff > 0 ? 1 : 0;
			win2 += diff < 0 ? 1 : 0;
			draw += diff == 0 ? 1 : 0;
		}
		JSONObject res = page(r, played, m -> w.match(m, r.me));
		return set(res, "data", obj("info", obj("team1_win", win1, "team2_win", win2, "draw", draw), "detail", res.opt("data")));
	}

	/** The ticker line: live scores, then hot upcoming matches, then the latest headline. */
	private JSONObject ticker() {
		JSONArray out = new JSONArray();
		for (JSONObject m : matches(w::live, NEWEST)) {
			JSONObject v = w.match(m, null);
			out.put(v.optString("name_1") + " " + v.optInt("goals_1") + "-" + v.optInt("goals_2") + " " + v.optString("name_2") + " (" + v.optString("match_realtime") + "')");
		}
		for (JSONObject m : matches(m -> w.upcoming(m) && m.optInt("is_hot") == 1, Comparator.comparing(m -> m.optString("date")))) {
			JSONObject v = w.match(m, null);
			out.put("Hot: " + v.optString("name_1") + " - " + v.optString("name_2") + " " + v.optString("match_time").substring(0, 16));
		}
		w.where("news", n -> true, NEWEST).stream().findFirst().ifPresent(n -> out.put(n.optString("title")));
		return data(out);
	}

	private JSONObject ranking(int leagueId) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject s : w.where("standings", s -> s.optInt("league_id") == leagueId, null)) {
			rows.add(w.standing(s, 0));
		}
		rows.sort(Comparator.comparing((JSONObject o) -> o.optString("group_name")).thenComparing(byDesc("points")).thenComparing(byDesc("goal_difference")));
		for (int i = 0; i < rows.size(); i++) {
			set(rows.get(i), "id", i + 1);
		}
		return data(array(rows));
	}

	private JSONObject teams(Req r, Predicate<JSONObject> p) {
		return page(r, w.where("teams", p, null), t -> w.team(t, r.me));
	}

	// --- comments, likes, messages
	private JSONObject comment(Req r, String table, String key, JSONObject target) {
		if (target == null || r.s("content").isBlank()) {
			return err(400, "Nothing to comment on");
		}
		w.add(table, key, target.optInt("id"), "user_id", r.id(), "content", r.s("content"));
		return ok("Your comment is posted");
	}

	/** Likes by a signed-in user are per user; topic.like arrives without a session and just counts. */
	private JSONObject like(Req r, JSONObject target, boolean like) {
		if (target == null) {
			return err(400, "Nothing to like");
		}
		if (r.me == null) {
			set(target, "likes", target.optInt("likes") + 1);
		} else if (like) {
			addId(target, "liked_by", r.id());
		} else {
			removeId(target, "liked_by", r.id());
		}
		return ok(like ? "Liked" : "Unliked");
	}

	private JSONObject readThread(Req r) {
		JSONObject th = w.find("threads", r.i("thread_id"));
		if (th == null || !ids(th, "users").contains(r.id())) {
			return err(400, "No such conversation");
		}
		List<JSONObject> msgs = w.messages(th.optInt("id"));
		JSONObject res = chat(r, msgs, w::message);
		msgs.stream().filter(m -> m.optInt("to") == r.id()).forEach(m -> set(m, "read", 1));
		return res;
	}

	private JSONObject sendPm(Req r) {
		JSONObject to = w.user(r.i("receiver_id"));
		if (to == null || to == r.me || to.optInt("system") == 1) {
			return err(400, "You cannot write to this user");
		}
		if (r.s("content").isBlank()) {
			return err(400, "Please write something");
		}
		List<Integer> pair = List.of(r.id(), to.optInt("id"));
		JSONObject th = w.where("threads", t -> ids(t, "users").containsAll(pair), null).stream().findFirst()
				.orElseGet(() -> w.add("threads", "users", array(pair)));
		setIds(th, "hidden", List.of());
		w.add("messages", "thread_id", th.optInt("id"), "from", r.id(), "to", to.optInt("id"), "content", r.s("content"), "read", 0);
		w.feed(to.optInt("id"), 1, th.optInt("id"), r.me, r.s("content"));
		return ok("Your message is sent");
	}
}
