// Stand-in for the app's real backend, which can't be had here: the plain HTML pages under /web that
// the app opens in its web views (group pages, inbox alert pages that talk back through
// window.androidBridge, the account page, share links, news) and the images under /images.
package stub.server;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.util.List;

final class WebPages
{
	private final Store store;

	WebPages(Store store)
	{
		this.store = store;
	}

	void handleImage(Exchange ex) throws IOException
	{
		byte[] data = store.image(ex.path);
		if (data == null) {
			ex.send(404, "text/plain; charset=utf-8", "No such image".getBytes());
		} else {
			ex.send(200, store.imageType(ex.path), data);
		}
	}

	void handlePage(Exchange ex) throws IOException
	{
		int code = 200;
		String html;
		synchronized (store) {
			String[] path = ex.path.split("/");
			if (path.length == 2 && path[0].equals("groups")) {
				html = group(path[1]);
			} else if (path.length == 3 && path[0].equals("inbox") && path[1].equals("alerts")) {
				html = alert(ex, path[2]);
			} else if (ex.path.equals("dashboard/me/account")) {
				html = account(ex);
				code = html == null ? 401 : 200;
				html = html == null ? page("Sign in needed", "<p>Open this page from the app to manage your account.</p>") : html;
			} else if (path.length == 2 && path[0].equals("workout-plans")) {
				html = plan(path[1]);
			} else if (path.length == 2 && path[0].equals("exercises")) {
				html = exercise(path[1]);
			} else {
				JSONObject row = store.first("pages", r -> ex.path.equals(r.getString("path")));
				html = row == null ? null : page(row.getString("title"), row.getString("html"));
			}
		}
		if (html == null) {
			code = 404;
			html = page("Not found", "<p>There is no page here.</p>");
		}
		ex.sendHtml(code, html);
	}

	private String group(String id)
	{
		JSONObject group = id.matches("\\d+") ? store.find("groups", Long.parseLong(id)) : null;
		if (group == null) {
			return null;
		}
		StringBuilder members = new StringBuilder("<ul id=\"members\">");
		for (Object memberId : group.getJSONArray("member_ids")) {
			JSONObject user = store.find("users", ((Number) memberId).longValue());
			if (user != null) {
				members.append("<li>").append(escape(ApiRoutes.displayName(user))).append("</li>");
			}
		}
		members.append("</ul>");
		return page(group.getString("name"), "<p>" + escape(group.getString("description")) + "</p>"
			+ "<h2>Members (" + group.getJSONArray("member_ids").size() + ")</h2>" + members);
	}

	/**
	 * An inbox alert. Its buttons post the bridge messages the app's web modal takes: "close",
	 * "navigate" (with the alert's action URL) and "sendText" (with its share text). Loading it with
	 * the API-TOKEN of the alert's user marks it seen, so the inbox summary lists it no more unless
	 * it is forced.
	 */
	private String alert(Exchange ex, String id)
	{
		JSONObject alert = id.matches("\\d+") ? store.find("alerts", Long.parseLong(id)) : null;
		if (alert == null) {
			return null;
		}
		JSONObject viewer = store.userByToken(ex.header("API-TOKEN"));
		if (viewer != null && viewer.getLongValue("id") == alert.getLongValue("user_id")) {
			alert.put("seen", true);
		}
		return page(alert.getString("title"), "<p>" + escape(alert.getString("body")) + "</p>"
			+ button("open", "navigate", alert.getString("action_url"), "Open")
			+ button("share", "sendText", alert.getString("share_text"), "Share")
			+ button("close", "close", "", "Close")
			+ "<script>function post(button) { if (window.androidBridge) {"
			+ " window.androidBridge.postMessage(button.dataset.name, button.dataset.value); } }</script>");
	}

	private static String button(String id, String name, String value, String label)
	{
		return "<button id=\"" + id + "\" data-name=\"" + name + "\" data-value=\"" + escape(value)
			+ "\" onclick=\"post(this)\">" + label + "</button> ";
	}

	/** The account page takes the token as "auth_token" in the query (as the app opens it) or as API-TOKEN. */
	private String account(Exchange ex)
	{
		String token = ex.param("auth_token") != null ? ex.param("auth_token") : ex.header("API-TOKEN");
		JSONObject user = store.userByToken(token);
		if (user == null) {
			return null;
		}
		String since = Store.dayOf(user.getLongValue("created_at")).format(DateTimeFormatter.ISO_LOCAL_DATE);
		return page("Your account", "<dl><dt>Name</dt><dd id=\"name\">" + escape(ApiRoutes.displayName(user)) + "</dd>"
			+ "<dt>Email</dt><dd id=\"email\">" + escape(user.getString("email")) + "</dd>"
			+ "<dt>Member since</dt><dd>" + since + "</dd>"
			+ "<dt>Plan</dt><dd>" + (user.getBooleanValue("premium") ? "Premium" : "Free") + "</dd></dl>");
	}

	private String plan(String key)
	{
		JSONObject plan = store.first("plans", r -> key.equals(r.getString("id")) || key.equals(r.getString("slug")));
		if (plan == null) {
			return null;
		}
		StringBuilder workouts = new StringBuilder("<ol>");
		List<JSONObject> rows = store.where("plan_workouts", w -> w.getLongValue("plan_id") == plan.getLongValue("id"));
		for (JSONObject workout : rows) {
			workouts.append("<li>Week ").append(workout.getLongValue("week")).append(", day ").append(workout.getLongValue("day"))
				.append(": ").append(escape(workout.getString("name"))).append("</li>");
		}
		return page(plan.getString("name"), plan.getString("plan_description") + workouts + "</ol>");
	}

	private String exercise(String key)
	{
		JSONObject exercise = store.first("exercises", r -> key.equals(r.getString("id")) || key.equals(r.getString("cached_slug")));
		return exercise == null ? null : page(exercise.getString("name"), "<p>" + escape(exercise.getString("description")) + "</p>");
	}

	private static String page(String title, String body)
	{
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
			+ "<title>" + escape(title) + "</title></head>\n<body><h1>" + escape(title) + "</h1>\n" + body + "\n</body></html>\n";
	}

	private static String escape(String text)
	{
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
