/*
 * Stands in for the app's servers' work: computes each answer the way the real servers would, from a data
 * file (format in sample-data.json's "about"): the /xmldataout/*.php feeds (records <r>, one language per
 * request, en and el lists in the same order), now and next from the current Nicosia time, a channel's
 * programmes on today plus `days`, the keyword search, the hotspot list in XMLHandlerWifi's format and the
 * FAQ pages in the shape FaqParser reads. Used by StubServers.
 */
package host.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class StubFeeds {

	static final ZoneId NICOSIA = ZoneId.of("Asia/Nicosia");
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.US);
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);

	static final String LOGO_URL = "http://data.tvprovider.example/logos/";
	static final String POSTER_URL = "http://www.tvprovider.example/posters/";
	static final String HOTSPOT_LOGO_URL = "http://hotspots.netprovider.example/logo.php?f=";

	private final JSONObject data;
	/** Channels in number order. */
	private final List<JSONObject> channels;
	private final Set<String> pictures = new HashSet<String>();

	StubFeeds(JSONObject data) {
		this.data = data;
		channels = objects(data.optJSONArray("channels"));
		Collections.sort(channels, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Integer.compare(a.optInt("number"), b.optInt("number"));
			}
		});
		for (JSONObject channel : channels) {
			pictures.add(channel.optString("logo"));
		}
		for (JSONObject movie : objects(data.optJSONArray("movies"))) {
			pictures.add(movie.optString("poster"));
		}
		for (JSONObject hotspot : objects(data.optJSONArray("hotspots"))) {
			pictures.add(hotspot.optString("logo"));
		}
		pictures.remove("");
	}

	/** The file names of the pictures the feeds point at. */
	Set<String> pictures() {
		return pictures;
	}

	/** The answer of /xmldataout/{script}, or null for a script the server does not have. */
	String feed(String script, Map<String, String> query) {
		String lang = "el".equals(query.get("lang")) ? "el" : "en";
		if (script.equals("channel_categories_xml.php")) {
			return categories(lang);
		} else if (script.equals("channels_xml.php")) {
			return channels(query.get("cat_id"), lang);
		} else if (script.equals("channel_program_now_next_xml.php")) {
			return nowNext("next".equals(query.get("time")), lang);
		} else if (script.equals("channel_program_xml.php")) {
			String days = query.get("days");
			return schedule(days == null || days.isEmpty() ? 0 : Integer.parseInt(days), query.get("service_id"), lang);
		} else if (script.equals("channel_program_search_xml.php")) {
			return search(query.get("keyword"), lang);
		} else if (script.equals("sport_events_live_xml.php")) {
			return sports(lang);
		} else if (script.equals("movie_carousel_xml.php")) {
			return movies(lang);
		}
		return null;
	}

	private String categories(String lang) {
		Records records = new Records();
		for (JSONObject category : objects(data.optJSONArray("categories"))) {
			records.begin();
			records.field("CategoryName", text(category, "name", lang) + " (" + category.optInt("start") + "-"
					+ category.optInt("end") + ")");
		}
		return records.end();
	}

	/** The channels of the category whose id (its range start unless the data says otherwise) is catId. */
	private String channels(String catId, String lang) {
		Records records = new Records();
		for (JSONObject channel : channels) {
			if (!channel.optString("category").equals(catId)) {
				continue;
			}
			records.begin();
			records.field("Numbering", channel.optString("number"));
			records.field("Service_id", channel.optString("serviceId"));
			records.field("Name", text(channel, "name", lang));
			records.field("Description", text(channel, "description", lang));
			records.field("ChannelLogo", LOGO_URL + channel.optString("logo"));
			records.field("Category_id", channel.optString("category"));
		}
		return records.end();
	}

	/** Per channel, the programme on air now (or the next one to start), in channel number order. */
	private String nowNext(boolean next, String lang) {
		LocalDateTime now = LocalDateTime.now(NICOSIA);
		Records records = new Records();
		for (JSONObject channel : channels) {
			List<Showing> showings = new ArrayList<Showing>();
			for (int day = -1; day <= 1; day++) {
				showings.addAll(showings(channel, now.toLocalDate().plusDays(day)));
			}
			Showing found = null;
			for (Showing showing : showings) {
				if (next && showing.start.isAfter(now)) {
					found = showing;
					break;
				}
				if (!next && !showing.start.isAfter(now) && showing.end().isAfter(now)) {
					found = showing;
				}
			}
			if (found != null) {
				programme(records, found, lang);
			}
		}
		return records.end();
	}

	/** The channel's programmes starting on today plus days, in time order. */
	private String schedule(int days, String serviceId, String lang) {
		Records records = new Records();
		for (JSONObject channel : channels) {
			if (channel.optString("serviceId").equals(serviceId)) {
				for (Showing showing : showings(channel, LocalDate.now(NICOSIA).plusDays(days))) {
					programme(records, showing, lang);
				}
			}
		}
		return records.end();
	}

	/**
	 * Programmes of the coming week not yet over whose title or description (English or Greek) holds the
	 * keyword, ignoring case, by start time; none gives the one record with Title and Service_id 0.
	 */
	private String search(String keyword, String lang) {
		LocalDateTime now = LocalDateTime.now(NICOSIA);
		String wanted = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
		List<Showing> found = new ArrayList<Showing>();
		if (!wanted.isEmpty()) {
			for (JSONObject channel : channels) {
				for (int day = -1; day <= 6; day++) {
					for (Showing showing : showings(channel, now.toLocalDate().plusDays(day))) {
						if (showing.end().isAfter(now) && matches(showing.programme, wanted)) {
							found.add(showing);
						}
					}
				}
			}
		}
		Collections.sort(found, new Comparator<Showing>() {
			@Override
			public int compare(Showing a, Showing b) {
				int order = a.start.compareTo(b.start);
				return order != 0 ? order : Integer.compare(a.channel.optInt("number"), b.channel.optInt("number"));
			}
		});
		Records records = new Records();
		for (Showing showing : found) {
			programme(records, showing, lang);
		}
		if (found.isEmpty()) {
			records.begin();
			records.field("Title", "0");
			records.field("Service_id", "0");
		}
		return records.end();
	}

	private static boolean matches(JSONObject programme, String wanted) {
		for (String key : new String[] { "title", "description" }) {
			for (String lang : new String[] { "en", "el" }) {
				if (text(programme, key, lang).toLowerCase(Locale.ROOT).contains(wanted)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Sports events by start time, dated today plus their day. */
	private String sports(String lang) {
		LocalDate today = LocalDate.now(NICOSIA);
		List<JSONObject> events = objects(data.optJSONArray("sports"));
		final List<LocalDateTime> starts = new ArrayList<LocalDateTime>();
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < events.size(); i++) {
			JSONObject event = events.get(i);
			starts.add(today.plusDays(event.optInt("day")).atTime(LocalTime.parse(event.optString("time"))));
			order.add(i);
		}
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return starts.get(a).compareTo(starts.get(b));
			}
		});
		Records records = new Records();
		for (int i : order) {
			JSONObject event = events.get(i);
			JSONObject channel = channel(event.optString("channel"));
			records.begin();
			records.field("Title", text(event, "title", lang));
			records.field("Cause", text(event, "cause", lang));
			records.field("ChannelLogo", channel == null ? "" : LOGO_URL + channel.optString("logo"));
			records.field("ChannelNumber", event.optString("channel"));
			records.field("ChannelName", channel == null ? "" : text(channel, "name", lang));
			records.field("Exclusive", event.optBoolean("exclusive") ? "1" : "0");
			records.field("LiveStreaming", event.optBoolean("liveStreaming") ? "1" : "0");
			records.field("StartTime", STAMP.format(starts.get(i)));
		}
		return records.end();
	}

	/** The movie carousel in the data's order, each expiring today plus its expiresInDays. */
	private String movies(String lang) {
		LocalDate today = LocalDate.now(NICOSIA);
		Records records = new Records();
		for (JSONObject movie : objects(data.optJSONArray("movies"))) {
			records.begin();
			records.field("ExpirationDate", DATE.format(today.plusDays(movie.optInt("expiresInDays"))));
			records.field("Title", text(movie, "title", lang));
			records.field("Category", text(movie, "category", lang));
			records.field("ProductionYear", movie.optString("year"));
			records.field("Photo", POSTER_URL + movie.optString("poster"));
			records.field("Actors", text(movie, "actors", lang));
			records.field("Rating", movie.optString("rating"));
			records.field("MoviePrice", movie.optString("price"));
			records.field("Description", text(movie, "description", lang));
			records.field("Duration", movie.optString("duration"));
		}
		return records.end();
	}

	/** The hotspot list in XMLHandlerWifi's format, texts in the given language; null where the data publishes none. */
	String hotspots(String lang) {
		if (!data.has("hotspots")) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<markers>\n");
		for (JSONObject hotspot : objects(data.optJSONArray("hotspots"))) {
			xml.append("<marker>");
			element(xml, "name", text(hotspot, "name", lang));
			element(xml, "address", text(hotspot, "address", lang));
			element(xml, "city", text(hotspot, "city", lang));
			element(xml, "telephone", hotspot.optString("telephone"));
			element(xml, "url", hotspot.optString("url"));
			element(xml, "logo", HOTSPOT_LOGO_URL + hotspot.optString("logo"));
			element(xml, "category", text(hotspot, "category", lang));
			element(xml, "lat", hotspot.optString("lat"));
			element(xml, "lng", hotspot.optString("lng"));
			xml.append("</marker>\n");
		}
		return xml.append("</markers>\n").toString();
	}

	/** The FAQ page of a category: questions and answers inside the first element of class "acc"; null if none. */
	String faqPage(String category, String lang) {
		JSONObject faq = data.optJSONObject("faq");
		JSONObject pages = faq == null ? null : faq.optJSONObject(category);
		if (pages == null) {
			return null;
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html lang=\"" + lang + "\"><head><meta charset=\"UTF-8\">"
				+ "<title>FAQ</title></head><body>\n<div class=\"acc\">\n");
		for (JSONObject item : objects(pages.optJSONArray(lang))) {
			html.append("<h3 class=\"accheader\">").append(escape(item.optString("q"))).append("</h3>\n");
			html.append("<div class=\"acccontent\"><p>").append(escape(item.optString("a"))).append("</p></div>\n");
		}
		return html.append("</div>\n</body></html>\n").toString();
	}

	/** A programme shown on one day. */
	private static final class Showing {
		final JSONObject channel;
		final JSONObject programme;
		final LocalDateTime start;

		Showing(JSONObject channel, JSONObject programme, LocalDateTime start) {
			this.channel = channel;
			this.programme = programme;
			this.start = start;
		}

		LocalDateTime end() {
			return start.plusMinutes(programme.optInt("duration"));
		}
	}

	/** The channel's daily programmes placed on the given day, in time order. */
	private static List<Showing> showings(JSONObject channel, LocalDate day) {
		List<Showing> showings = new ArrayList<Showing>();
		for (JSONObject programme : objects(channel.optJSONArray("programmes"))) {
			showings.add(new Showing(channel, programme, day.atTime(LocalTime.parse(programme.optString("time")))));
		}
		Collections.sort(showings, new Comparator<Showing>() {
			@Override
			public int compare(Showing a, Showing b) {
				return a.start.compareTo(b.start);
			}
		});
		return showings;
	}

	private static void programme(Records records, Showing showing, String lang) {
		records.begin();
		records.field("ChannelNumber", showing.channel.optString("number"));
		records.field("Service_id", showing.channel.optString("serviceId"));
		records.field("ChannelName", text(showing.channel, "name", lang));
		records.field("ChannelLogo", LOGO_URL + showing.channel.optString("logo"));
		records.field("Title", text(showing.programme, "title", lang));
		records.field("Description", text(showing.programme, "description", lang));
		records.field("Category", text(showing.programme, "category", lang));
		records.field("AgeRating", showing.programme.optString("rating"));
		records.field("Duration", showing.programme.optString("duration"));
		records.field("StartTime", STAMP.format(showing.start));
		records.field("EndTime", STAMP.format(showing.end()));
	}

	private JSONObject channel(String number) {
		for (JSONObject channel : channels) {
			if (channel.optString("number").equals(number)) {
				return channel;
			}
		}
		return null;
	}

	/** A text of the data: either one string for both languages or {"en": ..., "el": ...}. */
	static String text(JSONObject object, String key, String lang) {
		JSONObject texts = object.optJSONObject(key);
		if (texts != null) {
			return texts.optString(lang, texts.optString("en"));
		}
		return object.optString(key);
	}

	static List<JSONObject> objects(JSONArray array) {
		List<JSONObject> objects = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			objects.add(array.optJSONObject(i));
		}
		return objects;
	}

	/** A feed answer: records <r> of elements, one element per field. */
	private static final class Records {
		private final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n");
		private boolean open;

		void begin() {
			close();
			xml.append("<r>");
			open = true;
		}

		void field(String tag, String value) {
			element(xml, tag, value);
		}

		String end() {
			close();
			return xml.append("</data>\n").toString();
		}

		private void close() {
			if (open) {
				xml.append("</r>\n");
				open = false;
			}
		}
	}

	static void element(StringBuilder xml, String tag, String value) {
		xml.append('<').append(tag).append('>').append(escape(value)).append("</").append(tag).append('>');
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
