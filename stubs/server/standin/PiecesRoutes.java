package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

import standin.BackendServer.Request;
import standin.BackendServer.Route;

/**
 * The city-problem report (城事大家管: its categories, the duplicate check and the upload with its
 * photos) and the avatar change. Reports are kept in "reports", users in "users".
 */
final class PiecesRoutes {

	static void register(final BackendServer server) {
		// Every category: big ones under pcode "0", small ones under their big one's code.
		server.route("dossier/getCategoryList.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject answer = new JSONObject();
				answer.put("code", 200);
				answer.put("list", server.list("categories"));
				return answer;
			}
		});
		// Whether a report with this id may still be sent.
		server.route("dossier/onlyevent.do", new Route() {
			@Override
			public Object answer(Request request) {
				String onlyid = request.param("onlyid");
				if (onlyid.isEmpty()) {
					return check(300, "缺少案卷标识");
				}
				if (server.find("reports", "onlyid", onlyid) != null) {
					return check(400, "该案卷已上报，请勿重复上报");
				}
				return check(200, "可以上报");
			}
		});
		server.route("dossier/eventreport.do", new Route() {
			@Override
			public Object answer(Request request) throws Exception {
				String onlyid = request.param("onlyid");
				if (server.find("reports", "onlyid", onlyid) != null) {
					return report("400", "该案卷已上报，请勿重复上报", "");
				}
				JSONObject small = server.find("categories", "code", request.param("smalltype"));
				if (small == null || !small.getString("pcode").equals(request.param("bigtype"))) {
					return report("300", "案卷类别不存在", "");
				}
				if (request.param("description").isEmpty() || request.param("latitude").isEmpty()
						|| !request.files.containsKey("image1") || !request.files.containsKey("image2")) {
					return report("300", "案卷信息不完整", "");
				}
				JSONArray reports = server.list("reports");
				String eventCode = String.format("CS%06d", reports.size() + 1);
				JSONObject report = new JSONObject();
				report.put("eventCode", eventCode);
				report.put("kind", "city");
				for (String field : new String[] { "onlyid", "userName", "bigtype", "smalltype", "description",
						"address", "latitude", "longitude" }) {
					report.put(field, request.param(field));
				}
				JSONArray images = new JSONArray();
				for (int j = 1; j <= 6; j++) {
					File file = request.files.get("image" + j);
					if (file != null) {
						JSONObject image = new JSONObject();
						image.put("type", request.param("image" + j + "Type"));
						image.put("recordTime", request.param("image" + j + "RecordTime"));
						image.put("imagePath", server.keepFile(file, request.param("image" + j)));
						images.add(image);
					}
				}
				report.put("images", images);
				reports.add(report);
				return report("200", "上报成功", eventCode);
			}
		});
		// A new avatar: kept, served back, and the user's imageurl follows it.
		server.route("user/updateUserPhoto.do", new Route() {
			@Override
			public Object answer(Request request) throws Exception {
				JSONObject answer = new JSONObject();
				JSONObject user = server.find("users", "userName", request.param("userName"));
				File image = request.files.get("image");
				if (user == null || image == null) {
					answer.put("status", "400");
					answer.put("mess", user == null ? "用户不存在" : "未上传头像");
					return answer;
				}
				user.put("imageurl", server.keepFile(image, request.param("image")));
				answer.put("status", "200");
				answer.put("mess", "头像修改成功");
				answer.put("imageurl", user.getString("imageurl"));
				return answer;
			}
		});
	}

	private static JSONObject check(int code, String mess) {
		JSONObject answer = new JSONObject();
		answer.put("code", code);
		answer.put("mess", mess);
		return answer;
	}

	private static JSONObject report(String code, String mess, String eventCode) {
		JSONObject answer = new JSONObject();
		answer.put("code", code);
		answer.put("eventCode", eventCode);
		answer.put("mess", mess);
		return answer;
	}
}
