package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Arrays;

import standin.BackendServer.Reply;
import standin.BackendServer.Request;
import standin.BackendServer.Route;

/**
 * The report screens besides the city-problem report: topic reports (专题报送, "topics"), the mixed
 * garbage-collection report (混合收运), the construction-waste report (渣土, "muckCategories") and the
 * pennant or complaint on a case (送锦旗/挑刺); with the pages they open (the time choice, the rules,
 * the pilot communities, each kind's case list and "my cases"). Every report is kept in "reports",
 * its "kind" telling which: zhuanti, garbage, muck or pennant (city reports are PiecesRoutes').
 */
final class ProjectRoutes {

	static void register(final BackendServer server) {
		// Topics still open: id and name.
		server.route("eventZhuanti/zhuantiTypelist.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONArray open = new JSONArray();
				for (Object item : server.list("topics")) {
					JSONObject topic = (JSONObject) item;
					if (topic.getBooleanValue("open")) {
						JSONObject row = new JSONObject();
						row.put("id", topic.getString("id"));
						row.put("name", topic.getString("name"));
						open.add(row);
					}
				}
				return desc(0, "", open);
			}
		});
		// A topic's setup: photo counts, sections shown, rules, big categories, problems and roads.
		server.route("eventZhuanti/selectShow.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject topic = openTopic(server, request.param("zhuantiId"));
				if (topic == null) {
					return desc(1, "该专项活动已结束", null);
				}
				JSONObject obj = new JSONObject();
				for (String key : new String[] { "imagecount", "imageCountMin", "point", "addresstype", "wentitype",
						"guize", "rewardpointtypeid", "wenti", "addresslist" }) {
					obj.put(key, topic.get(key));
				}
				obj.put("zhuantiid", topic.getString("id"));
				JSONArray biglist = new JSONArray();
				for (Object item : topic.getJSONArray("biglist")) {
					JSONObject big = new JSONObject();
					big.put("code", ((JSONObject) item).getString("code"));
					big.put("name", ((JSONObject) item).getString("name"));
					biglist.add(big);
				}
				obj.put("biglist", biglist);
				return desc(0, "", obj);
			}
		});
		// The small categories of one of the topic's big ones.
		server.route("eventZhuanti/selectSmall.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject big = big(openTopic(server, request.param("zhuantiId")), request.param("bigCode"));
				if (big == null) {
					return desc(1, "大类不存在", null);
				}
				return desc(0, "", big.getJSONArray("smalls"));
			}
		});
		server.route("eventZhuanti/eventZhuantiReport.do", new Route() {
			@Override
			public Object answer(Request request) throws Exception {
				JSONObject topic = openTopic(server, request.param("zhuantiid"));
				if (topic == null) {
					return mess("300", "该专项活动已结束", "");
				}
				JSONObject big = big(topic, request.param("bigtype"));
				if (big == null || find(big.getJSONArray("smalls"), "code", request.param("smalltype")) == null) {
					return mess("300", "案卷类别不存在", "");
				}
				// a problem and a road are asked for where the topic shows their sections
				if (topic.getIntValue("wentitype") != 0 && request.param("wenti").isEmpty()
						|| topic.getIntValue("addresstype") != 0 && request.param("road").isEmpty()) {
					return mess("300", "案卷信息不完整", "");
				}
				int count = count(request, "image");
				if (count < topic.getIntValue("imageCountMin") || count > topic.getIntValue("imagecount")) {
					return mess("300", "图片数量应为" + topic.getIntValue("imageCountMin") + "至"
							+ topic.getIntValue("imagecount") + "张", "");
				}
				JSONObject report = report(server, "zhuanti", "ZX", request, "userName", "zhuantiid", "bigtype", "smalltype",
						"wenti", "description", "road", "address", "latitude", "longitude", "rewardpointtypeid");
				keepMedia(server, request, report, "image", "images");
				return kept(server, report, "上报成功");
			}
		});

		// Mixed garbage collection: whether this report may still be sent, then the report itself.
		server.route("garbagereport/findByonlyid.do", new Route() {
			@Override
			public Object answer(Request request) {
				return check(server, request.param("onlyid"));
			}
		});
		server.route("garbagereport/garbageeventreport.do", new Route() {
			@Override
			public Object answer(Request request) throws Exception {
				if (server.find("reports", "onlyid", request.param("onlyid")) != null) {
					return mess("400", "该案卷已上报，请勿重复上报", "");
				}
				if (request.param("replayname").isEmpty() || request.param("replayphone").isEmpty()
						|| request.param("findstarttime").isEmpty() || request.param("description").isEmpty()) {
					return mess("300", "案卷信息不完整", "");
				}
				if (count(request, "image") < 1 || count(request, "video") < 1) {
					return mess("300", "请上传照片和视频", "");
				}
				JSONObject report = report(server, "garbage", "HS", request, "userName", "onlyid", "replayname", "replayphone",
						"address", "description", "latitude", "longitude", "nowstarttime", "findstarttime",
						"findendtime");
				keepMedia(server, request, report, "image", "images");
				keepMedia(server, request, report, "video", "videos");
				return kept(server, report, "上报成功");
			}
		});

		// Construction waste: the small categories under a big one, the check and the report.
		server.route("muckreport/getCategoryList.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONArray list = new JSONArray();
				for (Object item : server.list("muckCategories")) {
					if (request.param("pcode").equals(((JSONObject) item).getString("pcode"))) {
						list.add(item);
					}
				}
				JSONObject answer = new JSONObject();
				answer.put("code", 200);
				answer.put("list", list);
				return answer;
			}
		});
		server.route("muckreport/onlymuck.do", new Route() {
			@Override
			public Object answer(Request request) {
				return check(server, request.param("onlyidentification"));
			}
		});
		server.route("muckreport/muckreport.do", new Route() {
			@Override
			public Object answer(Request request) throws Exception {
				if (server.find("reports", "onlyid", request.param("onlyid")) != null) {
					return mess("400", "该案卷已上报，请勿重复上报", "");
				}
				// the small categories come by name, ";" between them
				for (String name : request.param("categorysmall").split(";")) {
					JSONObject small = server.find("muckCategories", "name", name);
					if (small == null || !small.getString("pcode").equals(request.param("categorylarge"))) {
						return mess("300", "案卷类别不存在", "");
					}
				}
				if (request.param("carnumber").isEmpty()) {
					return mess("300", "案卷信息不完整", "");
				}
				if (count(request, "image") < 2) {
					return mess("300", "最少上传2张图片", "");
				}
				JSONObject report = report(server, "muck", "ZT", request, "userName", "onlyid", "categorylarge", "categorysmall",
						"carnumber", "address", "description", "latitude", "longitude");
				keepMedia(server, request, report, "image", "images");
				return kept(server, report, "上报成功");
			}
		});

		// A pennant (isbanner 0) or a complaint on a case.
		server.route("review/bannerbean.do", new Route() {
			@Override
			public Object answer(Request request) throws Exception {
				JSONObject pennant = new JSONObject(true);
				pennant.put("kind", "pennant");
				for (String field : new String[] { "userName", "eventId", "isbanner", "description" }) {
					pennant.put(field, request.param(field));
				}
				keepMedia(server, request, pennant, "image", "images");
				server.list("reports").add(pennant);
				return mess("200", "0".equals(request.param("isbanner")) ? "锦旗已送出，等待审核" : "挑刺已提交，等待审核", "");
			}
		});

		// The pages these screens open.
		server.route("suzhoupage/time.html", new Route() {
			@Override
			public Object answer(Request request) {
				StringBuilder hours = new StringBuilder();
				for (int h = 0; h < 24; h++) {
					hours.append(String.format("<option>%02d:00</option>", h));
				}
				// the app's back button calls time(), which hands the span to the app
				return page("时间选择", "<p>开始 <select id=\"start\">" + hours + "</select> 结束 <select id=\"end\">"
						+ hours + "</select></p><button onclick=\"time()\">确定</button><script>function time(){"
						+ "window.goBack.gettime(document.getElementById('start').value+','"
						+ "+document.getElementById('end').value);}</script>");
			}
		});
		server.route("suzhoupage/hhsy_gz.html", new Route() {
			@Override
			public Object answer(Request request) {
				return page("混合收运报送规则", "<p>" + esc(server.data.getString("garbageRules")) + "</p>");
			}
		});
		server.route("greenhome/greenhomelist.do", new Route() {
			@Override
			public Object answer(Request request) {
				StringBuilder rows = new StringBuilder();
				for (Object item : server.list("greenHomes")) {
					rows.append("<li>").append(esc(((JSONObject) item).getString("greenName"))).append("</li>");
				}
				return page("试点小区信息", "<ul>" + rows + "</ul>");
			}
		});
		server.route("suzhoupage/anjuanliebiao.html", new Route() {
			@Override
			public Object answer(Request request) {
				return cases(server, request.param("userName"), false, "垃圾分类", "garbage");
			}
		});
		server.route("muckreport/muckReportpage.do", new Route() {
			@Override
			public Object answer(Request request) {
				return cases(server, request.param("userName"), false, "智慧渣土", "muck");
			}
		});
		server.route("dossier/eventlisttwo1.do", new Route() {
			@Override
			public Object answer(Request request) {
				// each case with its pennant and complaint buttons, which call the app's bridge
				return cases(server, request.param("userName"), true, "我的案卷", "city", "zhuanti");
			}
		});
	}

	private static JSONObject openTopic(BackendServer server, String id) {
		JSONObject topic = server.find("topics", "id", id);
		return topic != null && topic.getBooleanValue("open") ? topic : null;
	}

	private static JSONObject big(JSONObject topic, String code) {
		return topic == null ? null : find(topic.getJSONArray("biglist"), "code", code);
	}

	private static JSONObject find(JSONArray list, String field, String value) {
		for (Object item : list) {
			if (value.equals(((JSONObject) item).getString(field))) {
				return (JSONObject) item;
			}
		}
		return null;
	}

	/** The duplicate check: 200 when no report holds this id yet, 400 when one does. */
	private static JSONObject check(BackendServer server, String onlyid) {
		JSONObject answer = new JSONObject();
		if (onlyid.isEmpty()) {
			answer.put("code", 300);
			answer.put("mess", "缺少案卷标识");
		} else if (server.find("reports", "onlyid", onlyid) != null) {
			answer.put("code", 400);
			answer.put("mess", "该案卷已上报，请勿重复上报");
		} else {
			answer.put("code", 200);
			answer.put("mess", "可以上报");
		}
		return answer;
	}

	/** A new report of that kind with the request's fields; its event code is given when it is kept. */
	private static JSONObject report(BackendServer server, String kind, String prefix, Request request,
			String... fields) {
		JSONObject report = new JSONObject(true);
		report.put("kind", kind);
		report.put("eventCode", String.format("%s%06d", prefix, server.list("reports").size() + 1));
		for (String field : fields) {
			report.put(field, request.param(field));
		}
		return report;
	}

	private static JSONObject kept(BackendServer server, JSONObject report, String mess) {
		server.list("reports").add(report);
		return mess("200", mess, report.getString("eventCode"));
	}

	/** How many files named part1, part2 ... came (numbers may skip). */
	private static int count(Request request, String part) {
		int count = 0;
		for (String name : request.files.keySet()) {
			if (name.matches(part + "\\d+")) {
				count++;
			}
		}
		return count;
	}

	/** Keeps the uploaded files named part1, part2 ... with their type and time. */
	private static void keepMedia(BackendServer server, Request request, JSONObject report, String part, String key)
			throws Exception {
		JSONArray media = new JSONArray();
		for (int j = 1; j <= 10; j++) {
			File file = request.files.get(part + j);
			if (file != null) {
				JSONObject item = new JSONObject(true);
				item.put("type", request.param(part + j + "Type"));
				item.put("recordTime", request.param(part + j + "RecordTime"));
				item.put(part + "Path", server.keepFile(file, request.param(part + j)));
				media.add(item);
			}
		}
		report.put(key, media);
	}

	/** The user's reports of those kinds, newest first; with pennants, each with its 送锦旗 and 挑刺 buttons. */
	private static Reply cases(BackendServer server, String userName, boolean pennants, String title, String... kinds) {
		StringBuilder rows = new StringBuilder();
		JSONArray reports = server.list("reports");
		for (int i = reports.size() - 1; i >= 0; i--) {
			JSONObject report = reports.getJSONObject(i);
			if (userName.equals(report.getString("userName")) && Arrays.asList(kinds).contains(report.getString("kind"))) {
				rows.append("<li>").append(esc(report.getString("eventCode"))).append(" ")
						.append(esc(report.getString("description")));
				if (pennants) {
					String info = "goBack.startSendPennantActivity('{&quot;eventId&quot;:&quot;"
							+ esc(report.getString("eventCode")) + "&quot;,&quot;isbanner&quot;:&quot;";
					rows.append("<button onclick=\"").append(info).append("0&quot;}')\">送锦旗</button><button onclick=\"")
							.append(info).append("1&quot;}')\">挑刺</button>");
				}
				rows.append("</li>");
			}
		}
		return page(title, rows.length() == 0 ? "<p>暂无案卷</p>" : "<ul>" + rows + "</ul>");
	}

	private static Reply page(String title, String body) {
		return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>");
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static JSONObject desc(int code, String desc, Object obj) {
		JSONObject answer = new JSONObject();
		answer.put("code", code);
		answer.put("desc", desc);
		answer.put("obj", obj);
		return answer;
	}

	private static JSONObject mess(String code, String mess, String eventCode) {
		JSONObject answer = new JSONObject();
		answer.put("code", code);
		answer.put("eventCode", eventCode);
		answer.put("mess", mess);
		return answer;
	}
}
