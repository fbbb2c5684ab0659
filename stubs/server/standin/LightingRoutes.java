package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import standin.BackendServer.Reply;
import standin.BackendServer.Request;
import standin.BackendServer.Route;

/** Street-lighting reports ("lightReports"). */
final class LightingRoutes {

	/** One report's details: the event, its photos before and after handling, and its status timeline. */
	static void registerDetail(final BackendServer server) {
		server.route("dossierZM/eventzmdetail.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject report = server.find("lightReports", "eventId", request.param("dossierNumber"));
				if (report == null) {
					JSONObject answer = new JSONObject();
					answer.put("message", "案卷不存在");
					return Reply.status(404, answer);
				}
				JSONObject event = new JSONObject(true);
				for (String key : new String[] { "eventId", "eventCategoryId", "equipmentNumber", "description",
						"location", "eventTime" }) {
					event.put(key, report.get(key));
				}
				JSONObject answer = new JSONObject(true);
				answer.put("eventList", event);
				answer.put("imageUrls", photos(report, "imageUrls"));
				answer.put("imageUrlsDeal", photos(report, "imageUrlsDeal"));
				answer.put("rfo", report.containsKey("rfo") ? report.getJSONArray("rfo") : new JSONArray());
				return answer;
			}
		});
	}

	/** The report's photos of that list, each with the report's eventId. */
	private static JSONArray photos(JSONObject report, String list) {
		JSONArray photos = new JSONArray();
		if (!report.containsKey(list)) {
			return photos;
		}
		for (Object item : report.getJSONArray(list)) {
			JSONObject photo = new JSONObject(true);
			photo.put("imagePath", ((JSONObject) item).getString("imagePath"));
			photo.put("eventId", report.getString("eventId"));
			photos.add(photo);
		}
		return photos;
	}
}
