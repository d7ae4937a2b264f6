// Stand-in for the app's real backend, which can't be had here: the server's state, held in memory
// as tables of JSON rows and seeded from stubs/server/seed.json. Every write the API takes changes
// these rows; uploaded images are kept here too.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class Store
{
	private static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

	private final Path seedFile;
	private final String base;
	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final Map<String, String> imageTypes = new HashMap<>();
	private JSONObject settings = new JSONObject();
	/** New rows of every table take ids from here, above all the seeded ones. */
	private long nextId = 10000;

	Store(Path seedFile, String base)
	{
		this.seedFile = seedFile;
		this.base = base;
		load();
	}

	/** Drops all state and reads the seed again, with dates computed from today. */
	public synchronized void load()
	{
		String text;
		try {
			text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the seed " + seedFile, e);
		}
		text = text.replace("${base}", base).replace("${web}", base + "/web").replace("${host}", base.replaceFirst("^https?://", ""));
		JSONObject seed = (JSONObject) resolveDates(JSON.parseObject(text));

		tables.clear();
		images.clear();
		imageTypes.clear();
		nextId = 10000;
		settings = seed.getJSONObject("settings");
		for (String name : seed.keySet()) {
			if (seed.get(name) instanceof JSONArray) {
				List<JSONObject> rows = table(name);
				for (Object row : seed.getJSONArray(name)) {
					rows.add((JSONObject) row);
				}
			}
		}
		JSONObject colours = seed.getJSONObject("images");
		for (String name : colours.keySet()) {
			putImage(name, "image/png", solidPng(Color.decode(colours.getString(name))));
		}
		for (JSONObject workout : table("workouts")) {
			Workouts.computeTotals(workout, null);
		}
	}

	// tables

	public synchronized List<JSONObject> table(String name)
	{
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public synchronized JSONObject find(String table, long id)
	{
		return first(table, row -> row.getLongValue("id") == id);
	}

	public synchronized JSONObject first(String table, Predicate<JSONObject> test)
	{
		for (JSONObject row : table(table)) {
			if (test.test(row)) {
				return row;
			}
		}
		return null;
	}

	public synchronized List<JSONObject> where(String table, Predicate<JSONObject> test)
	{
		return table(table).stream().filter(test).collect(Collectors.toList());
	}

	synchronized JSONObject insert(String table, JSONObject row)
	{
		if (row.get("id") == null) {
			row.put("id", newId());
		}
		table(table).add(row);
		return row;
	}

	synchronized void removeWhere(String table, Predicate<JSONObject> test)
	{
		table(table).removeIf(test);
	}

	synchronized long newId()
	{
		return nextId++;
	}

	public synchronized JSONObject settings()
	{
		return settings;
	}

	// users

	public synchronized JSONObject userByEmail(String email)
	{
		return email == null ? null : first("users", u -> email.trim().equalsIgnoreCase(u.getString("email")));
	}

	synchronized JSONObject userByToken(String token)
	{
		return token == null || token.isEmpty() ? null : first("users", u -> token.equals(u.getString("auth_token")));
	}

	static String newToken()
	{
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Ids of the trainers whose client the user is. */
	synchronized List<Long> trainerIds(long userId)
	{
		return where("clients", c -> c.getLongValue("user_id") == userId).stream()
			.map(c -> c.getLong("trainer_id")).collect(Collectors.toList());
	}

	/** True when viewer is the user or one of the user's trainers. */
	synchronized boolean canSee(long viewerId, long userId)
	{
		return viewerId == userId || trainerIds(userId).contains(viewerId);
	}

	// images

	/** Keeps an uploaded or generated image and returns the URL it is served at. */
	synchronized String putImage(String name, String contentType, byte[] data)
	{
		images.put(name, data);
		imageTypes.put(name, contentType == null ? "application/octet-stream" : contentType);
		return base + "/images/" + name;
	}

	/** The URL an image of the seed or an upload is served at. */
	String imageUrl(String name)
	{
		return base + "/images/" + name;
	}

	synchronized byte[] image(String name)
	{
		return images.get(name);
	}

	synchronized String imageType(String name)
	{
		return imageTypes.get(name);
	}

	private static byte[] solidPng(Color colour)
	{
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 96, 96);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	// dates: epoch seconds; a calendar day is its midnight in UTC

	static long now()
	{
		return System.currentTimeMillis() / 1000L;
	}

	static LocalDate today()
	{
		return LocalDate.now();
	}

	static long epochDay(LocalDate date)
	{
		return date.atStartOfDay(ZoneOffset.UTC).toEpochSecond();
	}

	static LocalDate dayOf(long epochSeconds)
	{
		return LocalDate.ofEpochDay(Math.floorDiv(epochSeconds, 86400L));
	}

	/** Reads a day given as "MM/dd/yyyy" or as epoch seconds; null when absent. */
	static LocalDate parseDay(Object value) throws Exchange.ApiError
	{
		if (value == null || value.toString().isEmpty()) {
			return null;
		}
		String text = value.toString();
		try {
			return text.contains("/") ? LocalDate.parse(text, US_DATE) : dayOf(Long.parseLong(text));
		} catch (RuntimeException e) {
			throw new Exchange.ApiError(422, "Invalid date: " + text);
		}
	}

	/** Seed values "@day", "@day+N", "@day-N" are today's date (plus N days), "@now+N" now (plus N seconds). */
	private static Object resolveDates(Object value)
	{
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			for (String key : new ArrayList<>(object.keySet())) {
				object.put(key, resolveDates(object.get(key)));
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.size(); i++) {
				array.set(i, resolveDates(array.get(i)));
			}
		} else if (value instanceof String && ((String) value).matches("@(day|now)([+-]\\d+)?")) {
			String text = (String) value;
			long offset = text.length() > 4 ? Long.parseLong(text.substring(4).replace("+", "")) : 0;
			return text.startsWith("@day") ? epochDay(today().plusDays(offset)) : now() + offset;
		}
		return value;
	}
}
