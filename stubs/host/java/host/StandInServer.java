// Stand-in for the app's API server, its login (auth) server and the web pages app.config names, on 127.0.0.1.
package host;

import static host.StandInTasks.err;
import static host.StandInData.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One small HTTP server: the API at {@value #API_PATH} (the "task" parameter picks the task), the auth server at
 * {@value #AUTH_PATH}, web pages under /web/ and images under /img/. State lives in memory, seeded from host/seed.json.
 */
public class StandInServer {
	public static final String API_PATH = "/fungoal/smartphonev3.php";
	public static final String AUTH_PATH = "/auth";
	private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
	private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);

	private final HttpServer http;
	private final String host;
	private StandInData world;
	private StandInTasks tasks;
	private static StandInServer running;

	private StandInServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		host = "http://127.0.0.1:" + port();
		world = new StandInData(host);
		tasks = new StandInTasks(world);
		http.createContext("/", this::handle);
	}

	/** Starts the server on a free port and points the app at it (system property fungoal.api_host). */
	public static synchronized StandInServer start() {
		try {
			if (running != null) {
				// The app keeps the address it read first: one server a process, seeded anew.
				synchronized (running) {
					running.world = new StandInData(running.host);
					running.tasks = new StandInTasks(running.world);
				}
				return running;
			}
			StandInServer s = new StandInServer();
			s.http.start();
			System.setProperty("fungoal.api_host", s.host);
			running = s;
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The running server, whose state a test may switch between steps. */
	public static synchronized StandInServer running() {
		return running;
	}

	/** The app.config the server answers (offline, update and the rest). */
	public JSONObject config() {
		return world.config;
	}

	/** A seeded user by id (its state 1 is subscribed, 0 not). */
	public JSONObject user(int id) {
		return world.user(id);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	// One request at a time: the state is plain collections
	private synchronized void handle(HttpExchange ex) throws IOException {
		try (ex) {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			if (path.equals(API_PATH)) {
				send(ex, 200, "application/json; charset=utf-8", api(ex, body).toString());
			} else if (path.equals(AUTH_PATH)) {
				send(ex, 200, "application/json; charset=utf-8", auth(new String(body, charset(ex))).toString());
			} else if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", PNG);
			} else if (path.startsWith("/web/") && page(path.substring(5)) != null) {
				send(ex, 200, "text/html; charset=utf-8", page(path.substring(5)));
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		}
	}

	private JSONObject api(HttpExchange ex, byte[] body) {
		String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
		Map<String, String> p = params(query, StandardCharsets.UTF_8);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0 && (type == null || !type.toLowerCase().startsWith("multipart/"))) {
			// Form posts: the client's form entity uses its default ISO-8859-1 unless a charset is declared;
			// its Content-Encoding header is bogus and ignored
			params(new String(body, charset(ex)), charset(ex)).forEach(p::putIfAbsent);
		}
		String task = p.getOrDefault("task", "");
		StandInTasks.Session session = tasks.sessions.get(p.getOrDefault("session_id", ""));
		if (session == null && !StandInTasks.OPEN.contains(task)) {
			return err(402, "Your session has expired, please log in again");
		}
		if (StandInTasks.SIGNED.contains(task) && !signed(query, p, session.sharedKey())) {
			return err(403, "Bad request signature");
		}
		JSONObject me = session == null ? null : world.user(session.user());
		// A user whose subscription ended (state 0) is refused on every call but the logout
		if (me != null && me.optInt("state") == 0 && !task.equals("account.logout")) {
			return err(501, world.config.optString("msg_unsubscribe"));
		}
		try {
			return tasks.run(task, new StandInTasks.Req(p, me));
		} catch (RuntimeException e) {
			e.printStackTrace();
			return err(500, "Server error: " + e);
		}
	}

	/** verify_signature = md5hex(shared_key + the URL the client built, up to "&nonce=" + nonce). */
	private boolean signed(String rawQuery, Map<String, String> p, String sharedKey) {
		int cut = rawQuery.indexOf("&nonce=");
		String url = host + API_PATH + "?" + rawQuery.substring(0, Math.max(cut, 0));
		return cut >= 0 && StandInTasks.md5(sharedKey + url + p.getOrDefault("nonce", "")).equalsIgnoreCase(p.getOrDefault("verify_signature", ""));
	}

	/** The auth server: a raw JSON command in the body; Status 100 is success. No carrier here, so only password login passes. */
	private JSONObject auth(String body) {
		JSONObject cmd;
		try {
			cmd = new JSONObject(body.trim());
		} catch (JSONException e) {
			return obj("Status", 400, "Message", "Bad request");
		}
		JSONObject args = cmd.optJSONObject("Parameters") == null ? new JSONObject() : cmd.optJSONObject("Parameters");
		switch (cmd.optString("Command")) {
			case "login": {
				JSONObject u = world.byPhone(args.optString("Msisdn"));
				if (u == null || u.optInt("system") == 1 || !u.optString("password").equals(args.optString("Password"))) {
					return obj("Status", 401, "Message", "Wrong phone number or password");
				}
				return obj("Status", 100, "Message", "", "Data", obj("Msisdn", u.optString("phone"), "Service", 1));
			}
			case "getAuthenticatedCustomer":
				return obj("Status", 404, "Message", "Your carrier did not identify you, please log in with your password");
			case "registerServices":
				return obj("Status", 400, "Message", "Payments are not available on this server");
			default:
				return obj("Status", 400, "Message", "Unknown command");
		}
	}

	/** Web pages: the ones app.config and the mini games name (seed "web"), and a page per news item and forum topic. */
	private String page(String name) {
		String title = world.web.optString(name, null), text = "This is a stand-in page.";
		Matcher m = Pattern.compile("(news|topic)-(\\d+)").matcher(name);
		if (m.matches()) {
			JSONObject o = world.find(m.group(1).equals("news") ? "news" : "topics", StandInTasks.num(m.group(2)));
			if (o == null) {
				return null;
			}
			title = o.optString(m.group(1).equals("news") ? "title" : "name");
			text = o.optString("content");
		}
		if (name.equals("highscore")) {
			text = highScores();
		}
		return title == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><div>" + text + "</div></body></html>";
	}

	/**
	 * The "others" ranking page of the top tab: players by points, each a link that opens the profile, and the page
	 * commands of the app's web bridge (zozo://zozo.vn/<command>/#<JSON>, quotes escaped as a web view hands them over; the app
	 * drops escaped spaces, so the texts it shows have none).
	 */
	private String highScores() {
		StringBuilder out = new StringBuilder("<ol>");
		for (JSONObject u : world.where("users", u -> u.optInt("system") == 0, Comparator.comparing((JSONObject u) -> u.optInt("points")).reversed())) {
			out.append("<li>").append(bridge("pushview", "{\"view\":\"ProfileViewController\",\"pars\":{\"userid\":\"" + u.optInt("id") + "\"}}", u.optString("name")))
					.append(" ").append(u.optInt("points")).append(" points</li>");
		}
		out.append("</ol><p>");
		String[][] views = {{"PMViewController", "Messages"}, {"FriendsViewController", "Friends"}, {"InviteFriendsViewController", "Invite friends"},
				{"TopUpViewController", "Top up"}};
		for (String[] v : views) {
			out.append(bridge("pushview", "{\"view\":\"" + v[0] + "\"}", v[1])).append(" ");
		}
		return out.append(bridge("alert", "{\"title\":\"Prizes\",\"mess\":\"Weekly: 1000 coins\"}", "Prizes")).append(" ")
				.append(bridge("sms", "{\"number\":\"" + world.config.optString("sms_shortcode") + "\",\"mess\":\"TOP\"}", "Vote by SMS"))
				.append("</p>").toString();
	}

	private static String bridge(String command, String json, String text) {
		return "<a href=\"zozo://zozo.vn/" + command + "/#" + json.replace("\"", "%22").replace(" ", "%20") + "\">" + text + "</a>";
	}

	private static Map<String, String> params(String s, Charset cs) {
		Map<String, String> p = new LinkedHashMap<>();
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (!kv.isEmpty()) {
				p.putIfAbsent(decode(eq < 0 ? kv : kv.substring(0, eq), cs), decode(eq < 0 ? "" : kv.substring(eq + 1), cs));
			}
		}
		return p;
	}

	private static String decode(String s, Charset cs) {
		try {
			return URLDecoder.decode(s, cs);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static Charset charset(HttpExchange ex) {
		Matcher m = CHARSET.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		try {
			return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.ISO_8859_1;
		} catch (IllegalArgumentException e) {
			return StandardCharsets.ISO_8859_1;
		}
	}

	private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
		byte[] bytes = body instanceof byte[] b ? b : body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
