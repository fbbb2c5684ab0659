package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import standin.BackendServer.Reply;
import standin.BackendServer.Request;
import standin.BackendServer.Route;

/**
 * Sanitation (智慧环卫): its news and daily documents ("hwNews", by hwnewstypeid: 1 news, 3 daily
 * documents), the questionnaire, the drug recycling points ("drugPoints"), the newest excellent work
 * orders ("workOrders") and the excellent cases ("goodEvents"), and the picture the cases show
 * when they have no photo after handling.
 */
final class SanitationRoutes {

	/** Where the app's stock picture for "no photo after handling" lives. */
	static final String NO_PHOTO_PATH = "images/iphone/12312341234/1476619093120.jpg";

	static void register(final BackendServer server) {
		// One page of the news of a type, newest first: pageIndex counts from 1.
		server.route("dbhwnews/list.action", new Route() {
			@Override
			public Object answer(Request request) {
				String type = request.param("hwnewstypeid");
				int pageIndex = number(request.param("pageIndex"), 1);
				int pageSize = number(request.param("pageSize"), 10);
				List<JSONObject> ofType = new ArrayList<JSONObject>();
				for (Object item : server.list("hwNews")) {
					if (type.equals(((JSONObject) item).getString("hwnewstypeid"))) {
						ofType.add((JSONObject) item);
					}
				}
				Collections.sort(ofType, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.getString("publictime").compareTo(a.getString("publictime"));
					}
				});
				JSONArray page = new JSONArray();
				for (int i = (pageIndex - 1) * pageSize; i >= 0 && i < ofType.size() && i < pageIndex * pageSize; i++) {
					JSONObject news = ofType.get(i);
					JSONObject row = new JSONObject(true);
					row.put("id", news.getString("id"));
					row.put("publictime", news.getString("publictime"));
					row.put("title", news.getString("title"));
					row.put("fileurl", news.getString("fileurl"));
					page.add(row);
				}
				JSONObject answer = new JSONObject();
				answer.put("hwnews", page);
				return answer;
			}
		});
		// The article page of one news item.
		server.route("dbhwnews/detailed.action", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject news = server.find("hwNews", "id", request.param("id"));
				if (news == null) {
					return new Reply(404, "text/html; charset=utf-8",
							page("详情", "<p>该新闻不存在</p>").getBytes(StandardCharsets.UTF_8));
				}
				return Reply.html(page(news.getString("title"), "<p>" + news.getString("publictime") + "</p><p>"
						+ news.getString("content") + "</p>"));
			}
		});
		// The questionnaire, one form of its questions.
		server.route("question/findAllquestion.action", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject questionnaire = server.data.getJSONObject("questionnaire");
				StringBuilder form = new StringBuilder("<form>");
				JSONArray questions = questionnaire.getJSONArray("questions");
				for (int i = 0; i < questions.size(); i++) {
					JSONObject question = questions.getJSONObject(i);
					form.append("<p>").append(i + 1).append(". ").append(question.getString("question")).append("</p>");
					for (Object option : question.getJSONArray("options")) {
						form.append("<label><input type=\"radio\" name=\"q").append(i + 1).append("\" value=\"")
								.append(option).append("\">").append(option).append("</label>");
					}
				}
				return Reply.html(page(questionnaire.getString("title"), form.append("</form>").toString()));
			}
		});
		server.route("drugs/findAll.do", new Route() {
			@Override
			public Object answer(Request request) {
				return server.list("drugPoints");
			}
		});
		// The newest excellent work orders, each with the counts of its photos before and after.
		server.route("excellent/ExcellentNew.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONArray orders = new JSONArray();
				for (Object item : server.list("workOrders")) {
					JSONObject order = new JSONObject(true);
					order.putAll((JSONObject) item);
					order.put("imageurlssum", order.getJSONArray("imageUrls").size());
					order.put("imageurlsDealsum", order.getJSONArray("imageUrlsDeal").size());
					orders.add(order);
				}
				JSONObject answer = new JSONObject(true);
				answer.put("code", 200);
				answer.put("obj", orders);
				return answer;
			}
		});
		server.route("dossier/excellentworkorder.do", new Route() {
			@Override
			public Object answer(Request request) {
				return server.list("goodEvents");
			}
		});
		server.route(NO_PHOTO_PATH, new Route() {
			@Override
			public Object answer(Request request) throws Exception {
				return new Reply(200, "image/png", Files.readAllBytes(new File(server.fileDir,
						"event_placeholder.png").toPath()));
			}
		});
	}

	private static int number(String value, int otherwise) {
		return value.matches("[0-9]+") ? Integer.parseInt(value) : otherwise;
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + body + "</body></html>";
	}
}
