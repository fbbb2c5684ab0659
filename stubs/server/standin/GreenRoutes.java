package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import standin.BackendServer.Request;
import standin.BackendServer.Route;

/**
 * Green homes (绿色家园, the pilot communities): the homes near a point, and the ratings users give
 * them. Each home of "greenHomes" keeps its ratings; the average the list shows is worked out from them.
 */
final class GreenRoutes {

	static void register(final BackendServer server) {
		// The homes within radius metres of the point (Baidu coordinates), nearest first, each with
		// its distance from the point and the average of its ratings.
		server.route("green/greenlist.action", new Route() {
			@Override
			public Object answer(Request request) {
				double latitude = Double.parseDouble(request.param("latitude"));
				double longitude = Double.parseDouble(request.param("longitude"));
				double radius = Double.parseDouble(request.param("radius"));
				List<JSONObject> near = new ArrayList<JSONObject>();
				for (Object item : server.list("greenHomes")) {
					JSONObject home = (JSONObject) item;
					double distance = distance(latitude, longitude, home.getDoubleValue("bdmapy_bd"),
							home.getDoubleValue("bdmapx_bd"));
					if (distance <= radius) {
						JSONObject answer = new JSONObject(true);
						for (String key : home.keySet()) {
							if (!key.equals("ratings")) {
								answer.put(key, home.get(key));
							}
						}
						answer.put("average", average(home));
						answer.put("distance", String.valueOf(Math.round(distance)));
						near.add(answer);
					}
				}
				Collections.sort(near, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(a.getLongValue("distance"), b.getLongValue("distance"));
					}
				});
				return new JSONArray(new ArrayList<Object>(near));
			}
		});
		// A user's rating of a home, 1 to 5; a user who rates again replaces the earlier rating.
		server.route("green/GreenApprasing.action", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject home = server.find("greenHomes", "id", request.param("id"));
				String userName = request.param("userName");
				String starcount = request.param("starcount");
				JSONObject answer = new JSONObject();
				if (home == null) {
					return message(answer, "500", "绿色家园不存在");
				}
				if (userName.isEmpty()) {
					return message(answer, "500", "请先登录");
				}
				if (!starcount.matches("[1-5]")) {
					return message(answer, "500", "评分应为1到5分");
				}
				JSONArray ratings = home.getJSONArray("ratings");
				if (ratings == null) {
					ratings = new JSONArray();
					home.put("ratings", ratings);
				}
				JSONObject rating = null;
				for (Object item : ratings) {
					if (userName.equals(((JSONObject) item).getString("userName"))) {
						rating = (JSONObject) item;
					}
				}
				if (rating == null) {
					rating = new JSONObject();
					rating.put("userName", userName);
					ratings.add(rating);
				}
				rating.put("starcount", Integer.parseInt(starcount));
				return message(answer, "200", "评价成功");
			}
		});
	}

	private static JSONObject message(JSONObject answer, String code, String message) {
		answer.put("code", code);
		answer.put("message", message);
		return answer;
	}

	/** The mean of the home's ratings to one decimal, "0.0" when it has none. */
	static String average(JSONObject home) {
		JSONArray ratings = home.getJSONArray("ratings");
		if (ratings == null || ratings.isEmpty()) {
			return "0.0";
		}
		int sum = 0;
		for (Object item : ratings) {
			sum += ((JSONObject) item).getIntValue("starcount");
		}
		return String.format("%.1f", (double) sum / ratings.size());
	}

	/** Metres between two points on the earth (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
