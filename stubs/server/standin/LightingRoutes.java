package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import standin.BackendServer.Reply;
import standin.BackendServer.Request;
import standin.BackendServer.Route;

/** Street lighting: the pole a scanned code names, and the fault reports users send ("lightReports"). */
final class LightingRoutes {

	static void register(final BackendServer server) {
		// The pole whose equipment number the scanned code is, from the "poles" list.
		server.route("zmclg/getlgname.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject pole = server.find("poles", "equipmentNumber", request.param("equipmentNumber"));
				JSONObject answer = new JSONObject();
				if (pole == null) {
					answer.put("code", "500");
					answer.put("message", "未找到该路灯杆，请重新扫码");
					return answer;
				}
				answer.putAll(pole);
				answer.put("code", "200");
				answer.put("message", "查询成功");
				return answer;
			}
		});
		// A lighting report, multipart like the other report screens: userName, eventCategoryId (11 a
		// broken light, any other number a dark area), equipmentNumber, description, address, latitude,
		// longitude and the photos image1..imageN. Kept under "lightReports" as open (status "1").
		server.route("dossierZM/eventzmreport.do", new Route() {
			@Override
			public Object answer(Request request) throws Exception {
				JSONObject answer = new JSONObject();
				if (request.param("userName").isEmpty()) {
					answer.put("code", "500");
					answer.put("mess", "请先登录");
					return answer;
				}
				if (!request.param("eventCategoryId").matches("[0-9]+")) {
					answer.put("code", "500");
					answer.put("mess", "请选择上报类型");
					return answer;
				}
				JSONArray reports = server.list("lightReports");
				String eventTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				String eventId = "ZM" + new SimpleDateFormat("yyyyMMdd").format(new Date())
						+ String.format("%04d", reports.size() + 1);
				JSONArray images = new JSONArray();
				for (Map.Entry<String, File> file : request.files.entrySet()) {
					images.add(server.keepFile(file.getValue(), request.param(file.getKey())));
				}
				int category = Integer.parseInt(request.param("eventCategoryId"));
				JSONObject report = new JSONObject();
				report.put("eventId", eventId);
				report.put("userName", request.param("userName"));
				report.put("status", "1");
				report.put("eventCategoryId", category);
				report.put("lightType", category == 11 ? "故障报修" : "暗区上报");
				report.put("equipmentNumber", request.param("equipmentNumber"));
				report.put("description", request.param("description"));
				report.put("address", request.param("address"));
				report.put("latitude", request.param("latitude"));
				report.put("longitude", request.param("longitude"));
				report.put("images", images);
				report.put("imageurl", images.isEmpty() ? "" : images.getString(0));
				report.put("imagesDeal", new JSONArray());
				report.put("eventTime", eventTime);
				JSONObject reported = new JSONObject();
				reported.put("status", "已上报");
				reported.put("rfotime", eventTime);
				reported.put("restore", "市民上报，等待受理");
				JSONArray rfo = new JSONArray();
				rfo.add(reported);
				report.put("rfo", rfo);
				reports.add(report);
				answer.put("code", "200");
				answer.put("eventCode", eventId);
				answer.put("mess", "上报成功");
				return answer;
			}
		});
	}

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
