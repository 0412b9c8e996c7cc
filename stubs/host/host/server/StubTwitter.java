/*
 * Stands in for Twitter's API (api.twitter.com), which can't be had here: its v1.1 search,
 * /1.1/search/tweets.json, in the JSON shape that Twitter4J reads, computed from the data file's "tips" (text,
 * lang, author: a screen name, ageHours: the age in hours when the servers started). A search gives the tips
 * that hold each word of q (a query its caller sent encoded, as with %23 for #, is decoded once more), by the
 * author that a from: word names, in the lang asked for, newest first, count (15 unless given) a page below
 * max_id, with next_results while more remain. With the data's "tipsRateLimited" true, a search answers as Twitter does
 * over its rate limit (status 429, set by StubServers). Used by StubServers.
 */
package host.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class StubTwitter {

	/** The tips newest first; a tip's id is its place counted from the oldest, so newer tips have higher ids. */
	private final List<JSONObject> tips;
	private final long started = System.currentTimeMillis();
	final boolean rateLimited;

	StubTwitter(JSONObject data) {
		rateLimited = data.optBoolean("tipsRateLimited");
		tips = StubFeeds.objects(data.optJSONArray("tips"));
		Collections.sort(tips, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(a.optDouble("ageHours", 0), b.optDouble("ageHours", 0));
			}
		});
	}

	String search(Map<String, String> query) throws UnsupportedEncodingException, JSONException {
		if (rateLimited) {
			return "{\"errors\": [{\"code\": 88, \"message\": \"Rate limit exceeded\"}]}";
		}
		String q = query.containsKey("q") ? query.get("q") : "";
		String encoded = URLEncoder.encode(q, "UTF-8");
		String words = q.matches("(?s).*%[0-9A-Fa-f]{2}.*") ? URLDecoder.decode(q, "UTF-8") : q;
		String lang = query.get("lang");
		int count = query.containsKey("count") ? Integer.parseInt(query.get("count")) : 15;
		long maxId = query.containsKey("max_id") ? Long.parseLong(query.get("max_id")) : Long.MAX_VALUE;

		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONArray statuses = new JSONArray();
		long lastId = 0;
		boolean more = false;
		for (int i = 0; i < tips.size(); i++) {
			JSONObject tip = tips.get(i);
			long id = tips.size() - i;
			if (id > maxId || !matches(tip, words) || (lang != null && !lang.equals(tip.optString("lang")))) {
				continue;
			}
			if (statuses.length() == count) {
				more = true;
				break;
			}
			JSONObject user = new JSONObject().put("id", Math.abs((long) tip.optString("author").hashCode()))
					.put("screen_name", tip.optString("author")).put("name", tip.optString("author"));
			long created = started - (long) (tip.optDouble("ageHours", 0) * 3600000);
			statuses.put(new JSONObject().put("id", id).put("id_str", String.valueOf(id))
					.put("created_at", format.format(new Date(created))).put("text", tip.optString("text"))
					.put("lang", tip.optString("lang")).put("user", user));
			lastId = id;
		}

		JSONObject metadata = new JSONObject().put("count", count).put("query", encoded)
				.put("max_id", statuses.length() > 0 ? statuses.getJSONObject(0).getLong("id") : 0);
		if (more) {
			metadata.put("next_results", "?max_id=" + (lastId - 1) + "&q=" + encoded
					+ (lang != null ? "&lang=" + lang : "") + "&count=" + count + "&include_entities=1");
		}
		return new JSONObject().put("statuses", statuses).put("search_metadata", metadata).toString();
	}

	/** Whether the tip holds each word of the query, and is by the author that a from: word names. */
	private static boolean matches(JSONObject tip, String words) {
		String text = tip.optString("text").toLowerCase(Locale.ROOT);
		for (String word : words.trim().split("\\s+")) {
			if (word.isEmpty()) {
				continue;
			}
			if (word.startsWith("from:")) {
				if (!word.substring(5).equalsIgnoreCase(tip.optString("author"))) {
					return false;
				}
			} else if (!text.contains(word.toLowerCase(Locale.ROOT))) {
				return false;
			}
		}
		return true;
	}
}
