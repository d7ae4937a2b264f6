// Stand-in for the app's real backend, which can't be had here: the REST API under /api, with the
// paths, parameters and JSON shapes the app's models and requests send and read. Calls that need a
// user check the API-TOKEN header (401 otherwise); errors are non-2xx with {"message": ...}.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import stub.server.Exchange.ApiError;
import stub.server.Exchange.Part;

final class ApiRoutes
{
	interface Handler
	{
		Object handle(Exchange ex, JSONObject me, String[] p) throws ApiError;
	}

	private static final class Route
	{
		final String method;
		final String[] pattern;
		final boolean auth;
		final Handler handler;

		Route(String method, String pattern, boolean auth, Handler handler)
		{
			this.method = method;
			this.pattern = pattern.split("/");
			this.auth = auth;
			this.handler = handler;
		}

		/** The segments "*" stands for, or null when the path doesn't fit. */
		String[] match(String[] path)
		{
			if (path.length != pattern.length) {
				return null;
			}
			List<String> params = new ArrayList<>();
			for (int i = 0; i < path.length; i++) {
				if (pattern[i].equals("*")) {
					params.add(path[i]);
				} else if (!pattern[i].equals(path[i])) {
					return null;
				}
			}
			return params.toArray(new String[0]);
		}
	}

	private static final String[] USER_SETTING_KEYS = {"push_notifications", "record_notification",
		"battle_notification", "comment_notification", "vibrate_on_timer_expired", "upcoming_workout_notification",
		"reminder_notification", "group_discussion_notification", "high_five_notification",
		"new_follower_notification", "weighttraining_staff_emails"};
	private static final String[] PROFILE_KEYS = {"rk_id", "privacy_level", "first_name", "last_name", "nickname",
		"gender", "zip_code", "about_me", "time_zone", "rk_access_token", "uses_metric", "receive_newsletter", "birthdate"};
	private static final List<String> WEEK_DAYS = Arrays.asList("monday", "tuesday", "wednesday", "thursday",
		"friday", "saturday", "sunday");

	private final Store store;
	private final List<Route> routes = new ArrayList<>();

	ApiRoutes(Store store)
	{
		this.store = store;
		route("GET", "settings", false, (ex, me, p) -> store.settings());
		route("POST", "users/sign_in", false, this::signIn);
		route("POST", "users/password", false, this::password);
		route("GET", "users/settings", true, this::userSettings);
		route("POST", "users/update_settings", true, this::updateSettings);
		route("GET", "users/register_device", true, this::registerDevice);
		route("POST", "users", false, this::signUp);
		route("GET", "users", true, this::users);
		route("GET", "users/*", true, this::showUser);
		route("PUT", "users/*", true, this::updateUser);
		route("DELETE", "users/*", true, this::deleteUser);
		route("GET", "users/*/progress-photos", true, this::photos);
		route("GET", "users/*/workout_exercises", true, this::workoutExercises);
		route("POST", "progress-photos", true, this::addPhoto);
		route("DELETE", "progress-photos/*", true, this::deletePhoto);
		route("PUT", "progress-photos/*/caption", true, this::captionPhoto);
		route("GET", "calendar", true, this::calendar);
		route("PUT", "calendar/move", true, this::moveEvent);
		route("DELETE", "calendar/remove", true, this::removeEvent);
		route("POST", "calendar/schedule", true, this::scheduleEvent);
		route("POST", "calendar/add", true, this::addEvent);
		route("GET", "workout-plans", true, (ex, me, p) -> list(store.table("plans"), r -> plan(r, false)));
		route("GET", "workout-plans/*", true, (ex, me, p) -> plan(planByIdOrSlug(p[0]), true));
		route("GET", "plan_workouts/*", true, (ex, me, p) -> require("plan_workouts", p[0], "Workout"));
		route("GET", "user_plans", true, this::userPlans);
		route("POST", "user_plans", true, this::startPlan);
		route("DELETE", "user_plans/*", true, this::stopPlan);
		route("GET", "workouts", true, this::workouts);
		route("GET", "workouts/*", true, (ex, me, p) -> visibleWorkout(me, p[0]));
		route("POST", "workouts", true, this::saveWorkout);
		route("PUT", "workouts/*", true, this::updateWorkout);
		route("GET", "exercises", true, (ex, me, p) -> withIds("exercises", ex.param("with_ids")));
		route("GET", "exercises/*", true, (ex, me, p) -> exerciseByIdOrSlug(p[0]));
		route("GET", "muscle_groups", true, (ex, me, p) -> store.table("muscle_groups"));
		route("GET", "favorites", true, this::favorites);
		route("POST", "favorites", true, this::addFavorite);
		route("DELETE", "favorites/*", true, this::deleteFavorite);
		route("GET", "clients", true, this::clients);
		route("GET", "conversations", true, this::conversations);
		route("GET", "conversations/summary", true, this::summary);
		route("GET", "conversations/available_recipients", true, (ex, me, p) -> recipients(me));
		route("GET", "conversations/*", true, (ex, me, p) -> conversation(conversationOf(me, p[0]), me));
		route("DELETE", "conversations/*", true, this::deleteConversation);
		route("GET", "conversations/*/mark_read", true, this::markRead);
		route("PUT", "conversations/*/reply_to", true, this::reply);
		route("POST", "messages", true, this::newConversation);
		route("GET", "groups", true, this::groups);
		route("GET", "groups/*", true, (ex, me, p) -> group(require("groups", p[0], "Group")));
		route("GET", "notifications", true, this::notifications);
		route("GET", "notifications/mark_read", true, this::markNotificationsRead);
		route("GET", "badges", false, (ex, me, p) -> withIds("badges", ex.param("with_ids")));
		route("GET", "sm/search", false, this::search);
	}

	private void route(String method, String pattern, boolean auth, Handler handler)
	{
		routes.add(new Route(method, pattern, auth, handler));
	}

	void handle(Exchange ex) throws IOException
	{
		int code = 200;
		byte[] body;
		synchronized (store) {
			Object result;
			try {
				result = dispatch(ex);
			} catch (ApiError e) {
				code = e.code;
				result = Exchange.error(e.getMessage());
			} catch (RuntimeException e) {
				e.printStackTrace();
				code = 500;
				result = Exchange.error("Server error: " + e);
			}
			body = JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8);
		}
		ex.send(code, "application/json; charset=utf-8", body);
	}

	private Object dispatch(Exchange ex) throws ApiError
	{
		String[] path = ex.path.split("/");
		boolean pathKnown = false;
		for (Route route : routes) {
			String[] params = route.match(path);
			if (params == null) {
				continue;
			}
			pathKnown = true;
			if (!route.method.equals(ex.method)) {
				continue;
			}
			JSONObject me = null;
			if (route.auth) {
				me = store.userByToken(ex.header("API-TOKEN"));
				if (me == null) {
					throw new ApiError(401, "Invalid or expired API token.");
				}
			}
			return route.handler.handle(ex, me, params);
		}
		throw pathKnown ? new ApiError(405, ex.method + " is not allowed here.") : new ApiError(404, "No such endpoint: " + ex.path);
	}

	// users and session

	private Object signIn(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject body = ex.json();
		JSONObject user = store.userByEmail(body.getString("email"));
		if (user == null || !user.getString("password").equals(body.getString("password"))) {
			throw new ApiError(401, "Invalid email or password.");
		}
		return user(user, true);
	}

	private Object signUp(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject form = ex.json().getJSONObject("user");
		if (form == null) {
			throw new ApiError(422, "The user is missing.");
		}
		String email = text(form, "email").trim();
		if (email.isEmpty() || text(form, "password").isEmpty()) {
			throw new ApiError(422, "Email and password can't be blank.");
		}
		if (store.userByEmail(email) != null) {
			throw new ApiError(422, "Email has already been taken.");
		}
		long now = Store.now();
		JSONObject user = new JSONObject(true);
		user.put("email", email);
		user.put("password", text(form, "password"));
		user.put("auth_token", Store.newToken());
		user.put("first_name", text(form, "first_name"));
		user.put("last_name", text(form, "last_name"));
		user.put("nickname", text(form, "first_name"));
		// The app shows every user's picture and has none of its own: a new account gets the default one
		user.put("profile_image", store.imageUrl("avatar-default.png"));
		user.put("is_trainer", false);
		user.put("premium", false);
		user.put("privacy_level", 1);
		user.put("badges", new JSONArray());
		user.put("created_at", now);
		user.put("updated_at", now);
		store.insert("users", user);
		settingsOf(user);
		return user(user, true);
	}

	private Object password(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject user = store.userByEmail(ex.json().getString("email"));
		if (user == null) {
			throw new ApiError(404, "No account uses that email address.");
		}
		user.put("password_reset_requested_at", Store.now());
		return success();
	}

	private Object users(Exchange ex, JSONObject me, String[] p)
	{
		List<JSONObject> rows = ex.param("with_ids") == null ? store.table("users") : withIds("users", ex.param("with_ids"));
		return list(rows, u -> user(u, u == me));
	}

	private Object showUser(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject user = require("users", p[0], "User");
		return user(user, user == me);
	}

	private Object updateUser(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject user = self(me, p[0]);
		if (ex.isMultipart()) {
			Part image = ex.parts().get("user[profile_image]");
			if (image == null || image.data.length == 0) {
				throw new ApiError(422, "The profile image is missing.");
			}
			user.put("profile_image", storeImage("profile-" + user.getLong("id"), image));
		} else {
			JSONObject body = ex.json();
			for (String key : PROFILE_KEYS) {
				if (body.containsKey(key)) {
					user.put(key, body.get(key));
				}
			}
		}
		user.put("updated_at", Store.now());
		return user(user, true);
	}

	private Object deleteUser(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		long id = self(me, p[0]).getLongValue("id");
		store.removeWhere("users", u -> u.getLongValue("id") == id);
		store.removeWhere("clients", c -> c.getLongValue("user_id") == id || c.getLongValue("trainer_id") == id);
		for (String table : new String[] {"user_plans", "workouts", "favorites", "progress_photos", "user_settings", "devices", "notifications", "alerts"}) {
			store.removeWhere(table, r -> r.getLongValue("user_id") == id);
		}
		store.removeWhere("events", e -> e.getLongValue("owner_id") == id);
		store.removeWhere("conversations", c -> has(c.getJSONArray("participants"), id));
		for (JSONObject group : store.table("groups")) {
			group.getJSONArray("member_ids").removeIf(m -> ((Number) m).longValue() == id);
		}
		return success();
	}

	private Object userSettings(Exchange ex, JSONObject me, String[] p)
	{
		JSONObject settings = new JSONObject(true);
		settings.putAll(settingsOf(me));
		settings.remove("user_id");
		return settings;
	}

	private Object updateSettings(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject body = ex.json();
		JSONObject settings = settingsOf(me);
		for (String key : USER_SETTING_KEYS) {
			Object value = body.get(key);
			if (value != null) {
				settings.put(key, Boolean.TRUE.equals(value) || Workouts.number(value) != 0 ? 1 : 0);
			}
		}
		return success();
	}

	private Object registerDevice(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		String token = ex.param("device_token");
		if (token == null || token.isEmpty()) {
			throw new ApiError(422, "The device token is missing.");
		}
		store.removeWhere("devices", d -> token.equals(d.getString("device_token")));
		JSONObject device = new JSONObject(true);
		device.put("user_id", me.getLong("id"));
		device.put("device_token", token);
		device.put("platform", ex.param("platform"));
		store.insert("devices", device);
		return success();
	}

	private JSONObject settingsOf(JSONObject user)
	{
		long id = user.getLongValue("id");
		JSONObject settings = store.first("user_settings", s -> s.getLongValue("user_id") == id);
		if (settings == null) {
			settings = new JSONObject(true);
			settings.put("user_id", id);
			for (String key : USER_SETTING_KEYS) {
				settings.put(key, 1);
			}
			store.table("user_settings").add(settings);
		}
		return settings;
	}

	// progress photos

	private Object photos(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		long userId = visibleUser(me, p[0]);
		List<JSONObject> rows = store.where("progress_photos", r -> r.getLongValue("user_id") == userId);
		rows.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("updated_at")).reversed());
		return rows;
	}

	private Object addPhoto(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		Part image = ex.parts().get("asset[image]");
		if (image == null || image.data.length == 0) {
			throw new ApiError(422, "The photo is missing.");
		}
		Part caption = ex.parts().get("asset[caption]");
		JSONObject photo = new JSONObject(true);
		photo.put("user_id", me.getLong("id"));
		photo.put("progress_url", storeImage("progress-" + me.getLong("id"), image));
		photo.put("caption", caption == null ? "" : caption.text());
		photo.put("updated_at", Store.now());
		return store.insert("progress_photos", photo);
	}

	private Object deletePhoto(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject photo = ownPhoto(me, p[0]);
		store.removeWhere("progress_photos", r -> r == photo);
		return success();
	}

	private Object captionPhoto(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject photo = ownPhoto(me, p[0]);
		photo.put("caption", text(ex.json(), "caption"));
		photo.put("updated_at", Store.now());
		return photo;
	}

	private JSONObject ownPhoto(JSONObject me, String id) throws ApiError
	{
		JSONObject photo = require("progress_photos", id, "Photo");
		if (photo.getLongValue("user_id") != me.getLongValue("id")) {
			throw new ApiError(404, "Photo not found.");
		}
		return photo;
	}

	private String storeImage(String prefix, Part part)
	{
		String type = part.contentType.toLowerCase();
		String extension = type.contains("jpeg") || type.contains("jpg") ? ".jpg" : type.contains("png") ? ".png" : ".bin";
		return store.putImage(prefix + "-" + store.newId() + extension, part.contentType, part.data);
	}

	// calendar

	private Object calendar(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		long start = ex.param("start") == null ? Long.MIN_VALUE : (long) Workouts.number(ex.param("start"));
		long end = ex.param("end") == null ? Long.MAX_VALUE : (long) Workouts.number(ex.param("end"));
		Set<String> affinities = split(ex.param("affinity"));
		List<Long> owners = new ArrayList<>();
		for (String id : split(ex.param("user_ids"))) {
			owners.add(visibleUser(me, id));
		}
		if (owners.isEmpty()) {
			owners.add(me.getLong("id"));
		}
		List<JSONObject> events = store.where("events", e -> owners.contains(e.getLong("owner_id"))
			&& e.getLongValue("date") >= start && e.getLongValue("date") < end
			&& (affinities.isEmpty() || affinities.contains(e.getString("affinity"))));
		events.sort(Comparator.comparingLong((JSONObject e) -> e.getLongValue("date")).thenComparingLong(e -> e.getLongValue("id")));
		return events;
	}

	private Object moveEvent(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject body = ex.json();
		JSONObject event = eventOf(me, body.getString("id"), body.getString("type"));
		LocalDate day = Store.parseDay(body.get("date"));
		if (day == null) {
			throw new ApiError(422, "The date is missing.");
		}
		event.put("date", Store.epochDay(day));
		if ("logged-workout".equals(event.getString("object_type")) && "summary".equals(event.getString("affinity"))) {
			JSONObject workout = store.find("workouts", event.getLongValue("object_id"));
			if (workout != null) {
				workout.put("workout_date", Store.epochDay(day));
			}
		}
		return event;
	}

	private Object removeEvent(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject event = eventOf(me, ex.param("id"), ex.param("type"));
		store.removeWhere("events", e -> e == event);
		// deleting a logged workout from the calendar deletes the workout
		if ("summary".equals(event.getString("affinity"))) {
			long workoutId = event.getLongValue("object_id");
			store.removeWhere("workouts", w -> w.getLongValue("id") == workoutId);
		}
		return success();
	}

	private Object scheduleEvent(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject body = ex.json();
		body.put("type", "logged-workout");
		return addEvent(me, body);
	}

	private Object addEvent(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		return addEvent(me, ex.json());
	}

	/** {"id", "type": plan-workout | logged-workout | link, "date", "user_id"?, "url"?, "text"?} */
	private JSONObject addEvent(JSONObject me, JSONObject body) throws ApiError
	{
		long owner = body.get("user_id") == null ? me.getLongValue("id") : visibleUser(me, body.getString("user_id"));
		LocalDate day = Store.parseDay(body.get("date"));
		if (day == null) {
			throw new ApiError(422, "The date is missing.");
		}
		String type = text(body, "type");
		JSONObject data = new JSONObject(true);
		if (type.equals("plan-workout")) {
			JSONObject planWorkout = require("plan_workouts", body.getString("id"), "Workout");
			data.put("plan_workout_id", planWorkout.getLong("id"));
			return newEvent(owner, "logger", type, planWorkout.getLongValue("id"), planWorkout.getString("name"),
				planWorkout.getString("image_url"), day, data);
		}
		if (type.equals("logged-workout")) {
			JSONObject workout = visibleWorkout(me, body.getString("id"));
			if (workout.get("plan_workout_id") != null) {
				data.put("plan_workout_id", workout.get("plan_workout_id"));
			}
			return newEvent(owner, "logger", type, workout.getLongValue("id"), workout.getString("name"),
				workout.getString("image_url"), day, data);
		}
		if (type.equals("link") && !text(body, "url").isEmpty()) {
			data.put("url", body.getString("url"));
			return newEvent(owner, "webview", type, store.newId(), text(body, "text"), null, day, data);
		}
		throw new ApiError(422, "Unknown event type: " + type);
	}

	private JSONObject newEvent(long owner, String affinity, String type, long objectId, String text, String image,
		LocalDate day, JSONObject data)
	{
		JSONObject event = new JSONObject(true);
		event.put("owner_id", owner);
		event.put("object_id", objectId);
		event.put("object_type", type);
		event.put("affinity", affinity);
		event.put("text", text);
		event.put("image", image);
		event.put("date", Store.epochDay(day));
		event.put("completed", affinity.equals("summary"));
		event.put("data", data);
		JSONObject actions = new JSONObject(true);
		if (!affinity.equals("webview")) {
			actions.put("move", new JSONObject());
		}
		actions.put("delete", new JSONObject());
		event.put("actions", actions);
		return store.insert("events", event);
	}

	/** The event of that object that the user (or a client of the user) owns; the user's own first. */
	private JSONObject eventOf(JSONObject me, String objectId, String type) throws ApiError
	{
		long myId = me.getLongValue("id");
		long id = (long) Workouts.number(objectId);
		List<JSONObject> events = store.where("events", e -> e.getLongValue("object_id") == id
			&& Objects.equals(e.getString("object_type"), type) && store.canSee(myId, e.getLongValue("owner_id")));
		events.sort(Comparator.comparing(e -> e.getLongValue("owner_id") != myId));
		if (events.isEmpty()) {
			throw new ApiError(404, "Event not found.");
		}
		return events.get(0);
	}

	// plans

	private JSONObject planByIdOrSlug(String key) throws ApiError
	{
		JSONObject plan = store.first("plans", r -> key.equals(r.getString("id")) || key.equals(r.getString("slug")));
		if (plan == null) {
			throw new ApiError(404, "Plan not found.");
		}
		return plan;
	}

	private JSONObject plan(JSONObject row, boolean withWorkouts)
	{
		JSONObject plan = new JSONObject(true);
		plan.putAll(row);
		if (withWorkouts) {
			plan.put("workouts", list(planWorkouts(row.getLongValue("id")), w -> {
				JSONObject summary = new JSONObject(true);
				summary.putAll(w);
				summary.remove("blocks");
				return summary;
			}));
		}
		return plan;
	}

	private List<JSONObject> planWorkouts(long planId)
	{
		List<JSONObject> rows = store.where("plan_workouts", w -> w.getLongValue("plan_id") == planId);
		rows.sort(Comparator.comparingLong((JSONObject w) -> w.getLongValue("week")).thenComparingLong(w -> w.getLongValue("day"))
			.thenComparingLong(w -> w.getLongValue("day_sort")));
		return rows;
	}

	private Object userPlans(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		long userId = ex.param("user_id") == null ? me.getLongValue("id") : visibleUser(me, ex.param("user_id"));
		boolean current = "true".equals(ex.param("current"));
		return store.where("user_plans", r -> r.getLongValue("user_id") == userId && (!current || r.getBooleanValue("active")));
	}

	/**
	 * {"workout_plan_id", "started_at" (epoch s or MM/dd/yyyy), "workout_days" ["monday", ...],
	 * "initial_plan_workout_id"?, "reminder"?, "user_id"?}, bare or under "user_plan". Schedules the
	 * plan's workouts from the start day on: one a workout day when some days are given, else (no
	 * days, or all seven: the app's default schedule) week and day as the plan sets them. A premium
	 * plan starts only for a premium user.
	 */
	private Object startPlan(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject body = ex.json().containsKey("user_plan") ? ex.json().getJSONObject("user_plan") : ex.json();
		JSONObject plan = planByIdOrSlug(text(body, "workout_plan_id"));
		if (plan.getBooleanValue("premium") && !me.getBooleanValue("premium")) {
			throw new ApiError(403, "This plan is for premium members.");
		}
		long userId = body.get("user_id") == null ? me.getLongValue("id") : visibleUser(me, body.getString("user_id"));
		LocalDate start = Store.parseDay(body.get("started_at"));
		start = start == null ? Store.today() : start;
		List<String> days = new ArrayList<>();
		for (Object day : body.getJSONArray("workout_days") == null ? new JSONArray() : body.getJSONArray("workout_days")) {
			if (!WEEK_DAYS.contains(String.valueOf(day).toLowerCase())) {
				throw new ApiError(422, "Unknown workout day: " + day);
			}
			days.add(String.valueOf(day).toLowerCase());
		}
		List<JSONObject> workouts = planWorkouts(plan.getLongValue("id"));
		long initial = body.getLongValue("initial_plan_workout_id");
		for (int i = 0; i < workouts.size(); i++) {
			if (workouts.get(i).getLongValue("id") == initial) {
				workouts = workouts.subList(i, workouts.size());
				break;
			}
		}
		long now = Store.now();
		JSONObject userPlan = new JSONObject(true);
		userPlan.put("user_id", userId);
		userPlan.put("workout_plan_id", plan.getLong("id"));
		userPlan.put("initial_plan_workout_id", workouts.isEmpty() ? 0 : workouts.get(0).getLong("id"));
		userPlan.put("active", true);
		userPlan.put("workout_days", days);
		userPlan.put("started_at", Store.epochDay(start));
		userPlan.put("reminder", body.getBooleanValue("reminder"));
		userPlan.put("created_at", now);
		userPlan.put("updated_at", now);
		store.insert("user_plans", userPlan);

		LocalDate next = start;
		long firstOffset = workouts.isEmpty() ? 0 : offset(workouts.get(0));
		for (JSONObject workout : workouts) {
			LocalDate day;
			if (days.isEmpty() || days.size() == WEEK_DAYS.size()) {
				day = start.plusDays(offset(workout) - firstOffset);
			} else {
				while (!days.contains(next.getDayOfWeek().name().toLowerCase())) {
					next = next.plusDays(1);
				}
				day = next;
				next = next.plusDays(1);
			}
			JSONObject data = new JSONObject(true);
			data.put("plan_workout_id", workout.getLong("id"));
			data.put("user_plan_id", userPlan.getLong("id"));
			if (workout.get("alternate_workouts") != null) {
				data.put("alternate_workouts", workout.get("alternate_workouts"));
			}
			newEvent(userId, "logger", "plan-workout", workout.getLongValue("id"), workout.getString("name"),
				workout.getString("image_url"), day, data);
		}
		return userPlan;
	}

	private static long offset(JSONObject planWorkout)
	{
		return (planWorkout.getLongValue("week") - 1) * 7 + planWorkout.getLongValue("day") - 1;
	}

	/** Stops following: the user plan and its workouts not yet logged leave the calendar. */
	private Object stopPlan(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject userPlan = require("user_plans", p[0], "Plan");
		if (!store.canSee(me.getLongValue("id"), userPlan.getLongValue("user_id"))) {
			throw new ApiError(404, "Plan not found.");
		}
		long id = userPlan.getLongValue("id");
		store.removeWhere("user_plans", r -> r == userPlan);
		store.removeWhere("events", e -> !e.getBooleanValue("completed") && e.getJSONObject("data") != null
			&& e.getJSONObject("data").getLongValue("user_plan_id") == id);
		return success();
	}

	// logged workouts

	private Object workouts(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		long myId = me.getLongValue("id");
		if (ex.param("with_ids") != null) {
			return withIds("workouts", ex.param("with_ids")).stream()
				.filter(w -> store.canSee(myId, w.getLongValue("user_id"))).collect(Collectors.toList());
		}
		long userId = ex.param("user_id") == null ? myId : visibleUser(me, ex.param("user_id"));
		List<JSONObject> rows = store.where("workouts", w -> w.getLongValue("user_id") == userId);
		rows.sort(Comparator.comparingLong((JSONObject w) -> w.getLongValue("workout_date"))
			.thenComparingLong(w -> w.getLongValue("created_at")).thenComparingLong(w -> w.getLongValue("id")).reversed());
		int per = ex.param("per") == null ? rows.size() : (int) Workouts.number(ex.param("per"));
		return rows.subList(0, Math.min(Math.max(per, 0), rows.size()));
	}

	private JSONObject visibleWorkout(JSONObject me, String id) throws ApiError
	{
		JSONObject workout = require("workouts", id, "Workout");
		if (!store.canSee(me.getLongValue("id"), workout.getLongValue("user_id"))) {
			throw new ApiError(404, "Workout not found.");
		}
		return workout;
	}

	/**
	 * The logged workout, bare or under "workout": {"user_id"?, "plan_workout_id"?, "date"
	 * (MM/dd/yyyy or epoch s), "name", "notes", "mood", "score_type", "score_value_one",
	 * "score_value_two", "rx", "time_limit", "total_time", "blocks_attributes": [UserWorkoutBlockForm]}.
	 * It goes on the calendar as a "summary" event in place of the plan workout's "logger" event.
	 */
	private Object saveWorkout(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject body = ex.json().containsKey("workout") ? ex.json().getJSONObject("workout") : ex.json();
		long userId = body.get("user_id") == null ? me.getLongValue("id") : visibleUser(me, body.getString("user_id"));
		JSONObject planWorkout = body.get("plan_workout_id") == null ? null : require("plan_workouts", body.getString("plan_workout_id"), "Workout");
		LocalDate day = Store.parseDay(body.get("date") != null ? body.get("date") : body.get("workout_date"));
		day = day == null ? Store.today() : day;
		long id = store.newId();
		long now = Store.now();
		JSONObject workout = Workouts.copy(body, "name", "notes", "mood", "score_type", "score_value_one", "score_value_two",
			"rx", "time_limit", "total_time", "plan_workout_id", "image_url");
		workout.put("id", id);
		workout.put("user_id", userId);
		if (text(workout, "name").trim().isEmpty()) {
			workout.put("name", planWorkout == null ? "Custom Workout" : planWorkout.getString("name"));
		}
		if (workout.get("mood") == null) {
			workout.put("mood", -1);
		}
		if (workout.get("image_url") == null && planWorkout != null) {
			workout.put("image_url", planWorkout.getString("image_url"));
		}
		workout.put("workout_date", Store.epochDay(day));
		workout.put("created_at", now);
		workout.put("updated_at", now);
		JSONArray blocks = body.getJSONArray("blocks_attributes");
		workout.put("blocks", Workouts.blocksFromForm(store, blocks == null ? new JSONArray() : blocks, id, now));
		Workouts.computeTotals(workout, store);
		store.insert("workouts", workout);

		JSONObject data = new JSONObject(true);
		if (planWorkout != null) {
			long planWorkoutId = planWorkout.getLongValue("id");
			long epochDay = Store.epochDay(day);
			List<JSONObject> scheduled = store.where("events", e -> e.getLongValue("owner_id") == userId
				&& "logger".equals(e.getString("affinity")) && e.getLongValue("object_id") == planWorkoutId
				&& "plan-workout".equals(e.getString("object_type")));
			scheduled.sort(Comparator.comparingLong(e -> Math.abs(e.getLongValue("date") - epochDay)));
			if (!scheduled.isEmpty()) {
				JSONObject logger = scheduled.get(0);
				store.removeWhere("events", e -> e == logger);
			}
			data.put("plan_workout_id", planWorkoutId);
		}
		newEvent(userId, "summary", "logged-workout", id, workout.getString("name"), workout.getString("image_url"), day, data);
		return workout;
	}

	/** Changes the fields given (same shape as saving); new "blocks_attributes" replace the blocks. */
	private Object updateWorkout(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject workout = visibleWorkout(me, p[0]);
		JSONObject body = ex.json().containsKey("workout") ? ex.json().getJSONObject("workout") : ex.json();
		workout.putAll(Workouts.copy(body, "name", "notes", "mood", "score_type", "score_value_one", "score_value_two",
			"rx", "time_limit", "total_time"));
		LocalDate day = Store.parseDay(body.get("date") != null ? body.get("date") : body.get("workout_date"));
		if (day != null) {
			workout.put("workout_date", Store.epochDay(day));
		}
		if (body.getJSONArray("blocks_attributes") != null) {
			workout.put("blocks", Workouts.blocksFromForm(store, body.getJSONArray("blocks_attributes"), workout.getLongValue("id"), Store.now()));
		}
		Workouts.computeTotals(workout, store);
		workout.put("updated_at", Store.now());
		for (JSONObject event : store.where("events", e -> "summary".equals(e.getString("affinity"))
			&& e.getLongValue("object_id") == workout.getLongValue("id"))) {
			event.put("text", workout.getString("name"));
			event.put("date", workout.getLongValue("workout_date"));
		}
		return workout;
	}

	/** The exercises of the user's logged workouts, newest first; "exercise_id" (id or slug) and "per" narrow them. */
	private Object workoutExercises(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		long userId = visibleUser(me, p[0]);
		Long exerciseId = ex.param("exercise_id") == null ? null : exerciseByIdOrSlug(ex.param("exercise_id")).getLong("id");
		List<JSONObject> workouts = store.where("workouts", w -> w.getLongValue("user_id") == userId);
		workouts.sort(Comparator.comparingLong((JSONObject w) -> w.getLongValue("workout_date")).thenComparingLong(w -> w.getLongValue("id")).reversed());
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject workout : workouts) {
			for (Object block : workout.getJSONArray("blocks")) {
				for (Object item : ((JSONObject) block).getJSONArray("exercises")) {
					JSONObject exercise = (JSONObject) item;
					if (exerciseId == null || exercise.getLongValue("exercise_id") == exerciseId) {
						JSONObject row = new JSONObject(true);
						row.putAll(exercise);
						row.put("workout_id", workout.getLong("id"));
						row.put("workout_date", workout.getLong("workout_date"));
						rows.add(row);
					}
				}
			}
		}
		int per = ex.param("per") == null ? rows.size() : (int) Workouts.number(ex.param("per"));
		return rows.subList(0, Math.min(Math.max(per, 0), rows.size()));
	}

	// exercises and favorites

	private JSONObject exerciseByIdOrSlug(String key) throws ApiError
	{
		JSONObject exercise = store.first("exercises", r -> key.equals(r.getString("id")) || key.equals(r.getString("cached_slug")));
		if (exercise == null) {
			throw new ApiError(404, "Exercise not found.");
		}
		return exercise;
	}

	private Object favorites(Exchange ex, JSONObject me, String[] p)
	{
		String type = ex.param("type");
		return store.where("favorites", f -> f.getLongValue("user_id") == me.getLongValue("id")
			&& (type == null || type.equals(f.getString("favoriteable_type"))));
	}

	/** {"favorite_type": workout | exercise, "favorite_id": id (or an exercise's slug)} → {"favorite": {...}} */
	private Object addFavorite(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject body = ex.json();
		String type = text(body, "favorite_type");
		long targetId;
		if (type.equals("exercise")) {
			targetId = exerciseByIdOrSlug(text(body, "favorite_id")).getLongValue("id");
		} else if (type.equals("workout")) {
			targetId = visibleWorkout(me, text(body, "favorite_id")).getLongValue("id");
		} else {
			throw new ApiError(422, "Unknown favorite type: " + type);
		}
		long myId = me.getLongValue("id");
		JSONObject favorite = store.first("favorites", f -> f.getLongValue("user_id") == myId
			&& type.equals(f.getString("favoriteable_type")) && f.getLongValue("favoriteable_id") == targetId);
		if (favorite == null) {
			favorite = new JSONObject(true);
			favorite.put("user_id", myId);
			favorite.put("favoriteable_type", type);
			favorite.put("favoriteable_id", targetId);
			store.insert("favorites", favorite);
		}
		JSONObject result = new JSONObject();
		result.put("favorite", favorite);
		return result;
	}

	private Object deleteFavorite(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject favorite = require("favorites", p[0], "Favorite");
		if (favorite.getLongValue("user_id") != me.getLongValue("id")) {
			throw new ApiError(404, "Favorite not found.");
		}
		store.removeWhere("favorites", f -> f == favorite);
		return success();
	}

	// trainer's clients

	private Object clients(Exchange ex, JSONObject me, String[] p)
	{
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject client : store.where("clients", c -> c.getLongValue("trainer_id") == me.getLongValue("id"))) {
			JSONObject user = store.find("users", client.getLongValue("user_id"));
			if (user == null) {
				continue;
			}
			JSONObject row = new JSONObject(true);
			row.put("client_id", client.getLong("id"));
			row.put("user_id", user.getLong("id"));
			row.put("first_name", user.getString("first_name"));
			row.put("last_name", user.getString("last_name"));
			row.put("client_name", displayName(user));
			row.put("client_app_image", user.getString("profile_image"));
			row.put("created_at", client.getLong("created_at"));
			row.put("updated_at", client.getLong("created_at"));
			rows.add(row);
		}
		return rows;
	}

	// conversations

	private Object conversations(Exchange ex, JSONObject me, String[] p)
	{
		List<JSONObject> rows = store.where("conversations", c -> has(c.getJSONArray("participants"), me.getLongValue("id")));
		rows.sort(Comparator.comparingLong((JSONObject c) -> c.getLongValue("updated_at")).reversed());
		return list(rows, c -> conversation(c, me));
	}

	private JSONObject conversationOf(JSONObject me, String id) throws ApiError
	{
		JSONObject conversation = require("conversations", id, "Conversation");
		if (!has(conversation.getJSONArray("participants"), me.getLongValue("id"))) {
			throw new ApiError(404, "Conversation not found.");
		}
		return conversation;
	}

	private JSONObject conversation(JSONObject row, JSONObject me)
	{
		JSONObject conversation = new JSONObject(true);
		conversation.putAll(row);
		conversation.remove("unread_by");
		conversation.put("unread", has(row.getJSONArray("unread_by"), me.getLongValue("id")));
		return conversation;
	}

	private Object deleteConversation(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject conversation = conversationOf(me, p[0]);
		store.removeWhere("conversations", c -> c == conversation);
		return success();
	}

	private Object markRead(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		long myId = me.getLongValue("id");
		conversationOf(me, p[0]).getJSONArray("unread_by").removeIf(id -> ((Number) id).longValue() == myId);
		return success();
	}

	/** {"message": text}: a reply from the user to the other party; answers the whole conversation. */
	private Object reply(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject conversation = conversationOf(me, p[0]);
		String text = text(ex.json(), "message").trim();
		if (text.isEmpty()) {
			throw new ApiError(422, "The message can't be blank.");
		}
		long myId = me.getLongValue("id");
		long other = conversation.getJSONArray("participants").stream().mapToLong(id -> ((Number) id).longValue())
			.filter(id -> id != myId).findFirst().orElse(myId);
		conversation.getJSONArray("messages").add(message(myId, other, conversation.getString("subject"), text));
		conversation.put("updated_at", Store.now());
		conversation.put("unread_by", array(other));
		return conversation(conversation, me);
	}

	/** {"message": {"subject", "body", "receiver_id": "<id>"}}: starts a conversation with one of the user's recipients. */
	private Object newConversation(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		JSONObject form = ex.json().getJSONObject("message");
		if (form == null || text(form, "subject").trim().isEmpty() || text(form, "body").trim().isEmpty()) {
			throw new ApiError(422, "Subject and message can't be blank.");
		}
		long receiver = (long) Workouts.number(form.get("receiver_id"));
		if (recipients(me).stream().noneMatch(r -> r.getLongValue("id") == receiver)) {
			throw new ApiError(403, "You can't send messages to that user.");
		}
		long now = Store.now();
		long myId = me.getLongValue("id");
		JSONObject conversation = new JSONObject(true);
		conversation.put("subject", form.getString("subject"));
		conversation.put("participants", array(myId, receiver));
		conversation.put("unread_by", array(receiver));
		conversation.put("created_at", now);
		conversation.put("updated_at", now);
		conversation.put("messages", array(message(myId, receiver, form.getString("subject"), form.getString("body"))));
		store.insert("conversations", conversation);
		return conversation(conversation, me);
	}

	private JSONObject message(long sender, long receiver, String subject, String body)
	{
		long now = Store.now();
		JSONObject message = new JSONObject(true);
		message.put("id", store.newId());
		message.put("sender_id", sender);
		message.put("receiver_id", receiver);
		message.put("subject", subject);
		message.put("body", body);
		message.put("attachments", new JSONArray());
		message.put("created_at", now);
		message.put("updated_at", now);
		return message;
	}

	/**
	 * The user's trainers and clients, as {"id", "nickname"}. A user (not a trainer) with no trainer
	 * of their own asks the house coach (the user marked "house_coach", the app's default_trainer_id).
	 */
	private List<JSONObject> recipients(JSONObject me)
	{
		long myId = me.getLongValue("id");
		Set<Long> ids = new LinkedHashSet<>(store.trainerIds(myId));
		if (ids.isEmpty() && !me.getBooleanValue("is_trainer")) {
			for (JSONObject coach : store.where("users", u -> u.getBooleanValue("house_coach"))) {
				ids.add(coach.getLong("id"));
			}
		}
		for (JSONObject client : store.where("clients", c -> c.getLongValue("trainer_id") == myId)) {
			ids.add(client.getLong("user_id"));
		}
		List<JSONObject> rows = new ArrayList<>();
		for (Long id : ids) {
			JSONObject user = store.find("users", id);
			if (user != null) {
				JSONObject row = new JSONObject(true);
				row.put("id", id);
				row.put("nickname", displayName(user));
				rows.add(row);
			}
		}
		return rows;
	}

	/** {"unread_count": conversations unread by the user, "alerts": [{"id", "url", "force_show", "created_at"}]} */
	private Object summary(Exchange ex, JSONObject me, String[] p)
	{
		long myId = me.getLongValue("id");
		JSONObject summary = new JSONObject(true);
		summary.put("unread_count", store.where("conversations", c -> has(c.getJSONArray("unread_by"), myId)).size());
		List<JSONObject> alerts = store.where("alerts", a -> a.getLongValue("user_id") == myId
			&& (!a.getBooleanValue("seen") || a.getBooleanValue("force_show")));
		alerts.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("created_at")).reversed());
		summary.put("alerts", list(alerts, a -> Workouts.copy(a, "id", "url", "force_show", "created_at")));
		return summary;
	}

	// groups, notifications, badges, search

	private Object groups(Exchange ex, JSONObject me, String[] p)
	{
		boolean mine = "true".equals(ex.param("for_user"));
		return list(store.where("groups", g -> !mine || has(g.getJSONArray("member_ids"), me.getLongValue("id"))), this::group);
	}

	private JSONObject group(JSONObject row)
	{
		return Workouts.copy(row, "id", "name", "description", "image_url", "premium");
	}

	private Object notifications(Exchange ex, JSONObject me, String[] p)
	{
		List<JSONObject> rows = store.where("notifications", n -> n.getLongValue("user_id") == me.getLongValue("id"));
		rows.sort(Comparator.comparingLong((JSONObject n) -> n.getLongValue("time")).reversed());
		return rows;
	}

	/** Marks the user's notifications with "time" from "timestamp" to "end" read. */
	private Object markNotificationsRead(Exchange ex, JSONObject me, String[] p) throws ApiError
	{
		if (ex.param("timestamp") == null) {
			throw new ApiError(422, "The timestamp is missing.");
		}
		long from = (long) Workouts.number(ex.param("timestamp"));
		long to = ex.param("end") == null ? from : (long) Workouts.number(ex.param("end"));
		for (JSONObject row : store.where("notifications", n -> n.getLongValue("user_id") == me.getLongValue("id"))) {
			long time = row.getLongValue("time");
			if (time >= Math.min(from, to) && time <= Math.max(from, to)) {
				row.put("read", true);
			}
		}
		return success();
	}

	/** {"results": {"user": [{"id", "name", "term", "score", "tagged_time", "data": {"json": {"slug", "image"}}}]}} */
	private Object search(Exchange ex, JSONObject me, String[] p)
	{
		String term = ex.param("term") == null ? "" : ex.param("term").trim().toLowerCase();
		int limit = ex.param("limit") == null ? 50 : (int) Workouts.number(ex.param("limit"));
		String type = ex.param("types[]") == null ? "user" : ex.param("types[]");
		JSONArray found = new JSONArray();
		for (JSONObject user : type.equals("user") && !term.isEmpty() ? store.table("users") : new ArrayList<JSONObject>()) {
			String nickname = text(user, "nickname");
			if (found.size() < limit && (displayName(user) + " " + nickname).toLowerCase().contains(term)) {
				JSONObject json = new JSONObject(true);
				json.put("slug", nickname.toLowerCase().replaceAll("[^a-z0-9]+", "-"));
				json.put("image", text(user, "profile_image").replaceFirst("^https?:", ""));
				JSONObject data = new JSONObject();
				data.put("json", json);
				JSONObject row = new JSONObject(true);
				row.put("id", user.getLong("id"));
				row.put("name", displayName(user));
				row.put("term", nickname);
				row.put("score", 1);
				row.put("tagged_time", user.getLongValue("created_at"));
				row.put("data", data);
				found.add(row);
			}
		}
		JSONObject results = new JSONObject();
		results.put(type, found);
		JSONObject answer = new JSONObject();
		answer.put("results", results);
		return answer;
	}

	// shapes and helpers

	/**
	 * A user as the app reads it: the user's own record carries "auth_token" and "email"; others
	 * don't. Trainer ids come from the clients table, totals and level from the logged workouts.
	 */
	JSONObject user(JSONObject row, boolean self)
	{
		JSONObject user = new JSONObject(true);
		user.putAll(row);
		user.remove("password");
		user.remove("password_reset_requested_at");
		if (!self) {
			user.remove("auth_token");
			user.remove("email");
		}
		long id = row.getLongValue("id");
		user.put("trainer_ids", store.trainerIds(id));
		List<JSONObject> workouts = store.where("workouts", w -> w.getLongValue("user_id") == id);
		long points = workouts.stream().mapToLong(w -> w.getLongValue("total_points")).sum();
		user.put("num_workouts", workouts.size());
		user.put("total_weight", (long) workouts.stream().mapToDouble(w -> w.getDoubleValue("total_weight")).sum());
		user.put("total_cardio", (long) workouts.stream().mapToDouble(w -> w.getDoubleValue("total_distance")).sum());
		user.put("total_calories", workouts.stream().mapToLong(w -> w.getLongValue("total_calories")).sum());
		user.put("points", points);
		user.put("level", 1 + points / 1000);
		user.put("points_until_next_level", 1000 - points % 1000);
		user.put("level_completion", (points % 1000) / 1000f);
		return user;
	}

	static String displayName(JSONObject user)
	{
		String name = (text(user, "first_name") + " " + text(user, "last_name")).trim();
		return name.isEmpty() ? text(user, "nickname") : name;
	}

	private JSONObject require(String table, String id, String what) throws ApiError
	{
		JSONObject row = id.matches("\\d+") ? store.find(table, Long.parseLong(id)) : null;
		if (row == null) {
			throw new ApiError(404, what + " not found.");
		}
		return row;
	}

	private JSONObject self(JSONObject me, String id) throws ApiError
	{
		if (require("users", id, "User") != me) {
			throw new ApiError(403, "You can only change your own account.");
		}
		return me;
	}

	/** The id of a user the caller may see (self or a client), else 404 / 403. */
	private long visibleUser(JSONObject me, String id) throws ApiError
	{
		long userId = require("users", id, "User").getLongValue("id");
		if (!store.canSee(me.getLongValue("id"), userId)) {
			throw new ApiError(403, "You can't see that user's data.");
		}
		return userId;
	}

	private List<JSONObject> withIds(String table, String ids)
	{
		if (ids == null) {
			return store.table(table);
		}
		Set<String> wanted = split(ids);
		return store.where(table, r -> wanted.contains(r.getString("id")));
	}

	private static Set<String> split(String text)
	{
		Set<String> values = new LinkedHashSet<>();
		for (String value : text == null ? new String[0] : text.split(",")) {
			if (!value.trim().isEmpty()) {
				values.add(value.trim());
			}
		}
		return values;
	}

	private static List<JSONObject> list(List<JSONObject> rows, java.util.function.Function<JSONObject, JSONObject> shape)
	{
		return rows.stream().map(shape).collect(Collectors.toList());
	}

	/** A JSONArray that later writes can change. */
	private static JSONArray array(Object... items)
	{
		return new JSONArray(new ArrayList<>(Arrays.asList(items)));
	}

	/** Ids in seeded arrays are Integers, added ones Longs: compare by value. */
	static boolean has(JSONArray ids, long id)
	{
		return ids != null && ids.stream().anyMatch(value -> ((Number) value).longValue() == id);
	}

	private static String text(JSONObject json, String key)
	{
		String value = json.getString(key);
		return value == null ? "" : value;
	}

	private static JSONObject success()
	{
		JSONObject json = new JSONObject();
		json.put("success", 1);
		return json;
	}
}
