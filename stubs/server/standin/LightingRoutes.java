package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import standin.BackendServer.Reply;
import standin.BackendServer.Request;
import standin.BackendServer.Route;

/**
 * Street lighting: the pole a scanned code names, the fault reports users send ("lightReports"), their
 * lists by status and the users' ratings of handled reports.
 */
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
		// longitude and the photos image1..imageN. Kept under "lightReports" as open (status "1"), in the
		// shape the list and detail routes read (the address as location, the photos as imageUrls).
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
				JSONArray imageUrls = new JSONArray();
				for (Map.Entry<String, File> file : request.files.entrySet()) {
					JSONObject image = new JSONObject();
					image.put("imagePath", server.keepFile(file.getValue(), request.param(file.getKey())));
					imageUrls.add(image);
				}
				JSONObject report = new JSONObject(true);
				report.put("eventId", eventId);
				report.put("userName", request.param("userName"));
				report.put("eventCategoryId", Integer.parseInt(request.param("eventCategoryId")));
				report.put("equipmentNumber", request.param("equipmentNumber"));
				report.put("description", request.param("description"));
				report.put("location", request.param("address"));
				report.put("latitude", request.param("latitude"));
				report.put("longitude", request.param("longitude"));
				report.put("eventTime", eventTime);
				report.put("status", "1");
				report.put("imageUrls", imageUrls);
				report.put("imageUrlsDeal", new JSONArray());
				JSONArray rfo = new JSONArray();
				rfo.add(step("上报", eventTime, "市民上报，等待受理"));
				report.put("rfo", rfo);
				reports.add(report);
				answer.put("code", "200");
				answer.put("eventCode", eventId);
				answer.put("mess", "上报成功");
				return answer;
			}
		});
		// The user's reports of one status (1 open, 2 not accepted, 3 done, 4 to rate), newest first, a
		// page at a time; apprasingCount is how many of the user's reports wait for a rating.
		server.route("dossierZM/eventzmlist.do", new Route() {
			@Override
			public Object answer(Request request) {
				String userName = request.param("userName");
				List<JSONObject> mine = new ArrayList<JSONObject>();
				int apprasingCount = 0;
				for (Object item : server.list("lightReports")) {
					JSONObject report = (JSONObject) item;
					if (userName.equals(report.getString("userName"))) {
						if ("4".equals(report.getString("status"))) {
							apprasingCount++;
						}
						if (request.param("status").equals(report.getString("status"))) {
							mine.add(report);
						}
					}
				}
				Collections.sort(mine, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.getString("eventTime").compareTo(a.getString("eventTime"));
					}
				});
				int pageIndex = Integer.parseInt(request.param("pageIndex"));
				int pageSize = Integer.parseInt(request.param("pageSize"));
				JSONArray eventList = new JSONArray();
				for (int i = (pageIndex - 1) * pageSize; i < Math.min(mine.size(), pageIndex * pageSize); i++) {
					JSONObject report = mine.get(i);
					JSONObject event = new JSONObject(true);
					for (String key : new String[] { "eventId", "eventCategoryId", "equipmentNumber", "eventTime" }) {
						event.put(key, report.get(key));
					}
					JSONArray photos = report.getJSONArray("imageUrls");
					event.put("imageurl", photos == null || photos.isEmpty() ? "" : photos.getJSONObject(0).getString("imagePath"));
					eventList.add(event);
				}
				JSONObject answer = new JSONObject(true);
				answer.put("eventList", eventList);
				answer.put("apprasingCount", apprasingCount);
				return answer;
			}
		});
		// The user's rating of a handled report waiting for one (status "4"): kept with the report, which
		// is then done (status "3") and gets a rating step in its timeline.
		server.route("dossierZM/eventApprasing.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject report = server.find("lightReports", "eventId", request.param("eventId"));
				JSONObject answer = new JSONObject();
				if (report == null || !request.param("userName").equals(report.getString("userName"))) {
					answer.put("code", "500");
					answer.put("message", "案卷不存在");
					return answer;
				}
				if (!"4".equals(report.getString("status"))) {
					answer.put("code", "500");
					answer.put("message", "该案卷不在待评价状态");
					return answer;
				}
				JSONObject appraisal = new JSONObject(true);
				appraisal.put("comment", request.param("comment"));
				appraisal.put("starcount", request.param("starcount"));
				appraisal.put("othercomnet", request.param("othercomnet"));
				report.put("appraisal", appraisal);
				report.put("status", "3");
				String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				report.getJSONArray("rfo").add(step("评价", now, request.param("comment")));
				answer.put("code", "200");
				answer.put("message", "评价成功");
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

	/** One step of a report's status timeline. */
	private static JSONObject step(String status, String rfotime, String restore) {
		JSONObject step = new JSONObject(true);
		step.put("status", status);
		step.put("rfotime", rfotime);
		step.put("restore", restore);
		return step;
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
