package standin;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import standin.BackendServer.Reply;
import standin.BackendServer.Request;
import standin.BackendServer.Route;

/**
 * The fun bills: a user's monthly (index 1), half-year (2) and yearly (3) bill from the "bills" list,
 * each with its page, its default number of openings and the openings used; the quota the app
 * shows and counts (isbanner = index + 1); the bill pictures the app uploads, kept under
 * images/HD/<user>/<file> of the share address.
 */
final class BillRoutes {

	static void register(final BackendServer server) {
		// The period each user last asked the quota of: the bill page findRandomInfo.do hands out.
		final Map<String, JSONObject> asked = new HashMap<String, JSONObject>();
		server.route("wholebill/findbillexist.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject answer = new JSONObject();
				answer.put("result", bill(server, request.param("userName"), request.param("index")) != null);
				return answer;
			}
		});
		server.route("billinfo/showBannerInfo.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject bill = bill(server, request.param("userName"), index(request.param("isbanner")));
				JSONObject answer = new JSONObject();
				answer.put("defaultcount", bill == null ? 0 : bill.getIntValue("defaultcount"));
				answer.put("count", bill == null ? 0 : bill.getIntValue("defaultcount") - bill.getIntValue("used"));
				if (bill != null) {
					asked.put(request.param("userName"), bill);
				}
				return answer;
			}
		});
		server.route("billinfo/findRandomInfo.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject bill = asked.get(request.param("userName"));
				JSONObject answer = new JSONObject();
				if (bill == null) {
					answer.put("codes", 404);
					answer.put("msg", "未找到您的账单");
				} else {
					answer.put("codes", 200);
					answer.put("url", bill.getString("url"));
					answer.put("msg", "成功");
				}
				return answer;
			}
		});
		// Opening a bill page uses one of that period's openings.
		server.route("billinfo/changeShowBanner.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject bill = bill(server, request.param("userName"), index(request.param("isbanner")));
				JSONObject answer = new JSONObject();
				if (bill != null && bill.getIntValue("used") < bill.getIntValue("defaultcount")) {
					bill.put("used", bill.getIntValue("used") + 1);
				}
				answer.put("result", bill != null);
				answer.put("count", bill == null ? 0 : bill.getIntValue("defaultcount") - bill.getIntValue("used"));
				return answer;
			}
		});
		for (Object item : server.list("bills")) {
			final JSONObject bill = (JSONObject) item;
			server.route(URI.create(bill.getString("url")).getPath().substring(1), new Route() {
				@Override
				public Object answer(Request request) {
					return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + bill.getString("title")
							+ "</title></head><body><h1>" + bill.getString("title") + "</h1>" + bill.getString("body")
							+ "<p><a href=\"javascript:window.goBack.startBillImageListActivity()\">本地账单</a></p></body></html>");
				}
			});
		}
		// A saved bill picture: kept, and served at <share address>/images/HD/<user>/<file name>.
		server.route("interestBillsUp/uploadfile.do", new Route() {
			@Override
			public Object answer(Request request) throws Exception {
				File upload = request.files.get("image1");
				String userName = request.param("userName");
				JSONObject answer = new JSONObject();
				if (upload == null || userName.isEmpty()) {
					answer.put("code", 1);
					answer.put("desc", "账单上传失败");
					return answer;
				}
				String name = request.param("image1");
				String url = server.keepFile(upload, name);
				JSONObject image = new JSONObject();
				image.put("userName", userName);
				image.put("name", name);
				image.put("url", url);
				server.list("billImages").add(image);
				final File kept = new File(server.fileDir, url.substring(url.lastIndexOf('/') + 1));
				server.route("images/HD/" + userName + "/" + name, new Route() {
					@Override
					public Object answer(Request request) throws Exception {
						return new Reply(200, "image/jpeg", Files.readAllBytes(kept.toPath()));
					}
				});
				answer.put("code", 0);
				answer.put("desc", "账单上传成功");
				return answer;
			}
		});
		server.route("interestBillsUp/findHttpUrl.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject answer = new JSONObject();
				answer.put("code", 0);
				answer.put("obj", BackendServer.HOST);
				return answer;
			}
		});
	}

	/** isbanner 2, 3, 4 is the bill of index 1, 2, 3. */
	private static String index(String isbanner) {
		try {
			return String.valueOf(Integer.parseInt(isbanner) - 1);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	private static JSONObject bill(BackendServer server, String userName, String index) {
		for (Object item : server.list("bills")) {
			JSONObject bill = (JSONObject) item;
			if (bill.getString("userName").equals(userName) && bill.getString("index").equals(index)) {
				return bill;
			}
		}
		return null;
	}
}
