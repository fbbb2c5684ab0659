package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import standin.BackendServer.Reply;
import standin.BackendServer.Request;
import standin.BackendServer.Route;

/**
 * The main screen and what it opens: the banners, the menu badges, the internal-apps switch, the
 * version check, the news lists with their banners and pages, the messages and notices pages, the
 * citizen-activity page with its bridge back into the app, and the pages the tiles and profile rows open.
 */
final class HomeRoutes {

	static void register(final BackendServer server) {
		// The home carousel: the banners of no news category.
		server.route("advertising/slidejson.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONArray answer = new JSONArray();
				for (Object item : server.list("banners")) {
					JSONObject banner = (JSONObject) item;
					if (banner.getString("newstypeid").isEmpty()) {
						JSONObject slide = new JSONObject();
						slide.put("imagepath", BackendServer.fileUrl(banner.getString("image")));
						slide.put("id", banner.getString("id"));
						answer.add(slide);
					}
				}
				return answer;
			}
		});
		// A banner's page, home or news.
		server.route("advertising/slidexiangqing.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject banner = server.find("banners", "id", request.param("id"));
				if (banner == null) {
					return Reply.status(404, new JSONObject());
				}
				return page(banner.getString("title"), "<p>" + banner.getString("createtime") + "</p><img src=\""
						+ BackendServer.fileUrl(banner.getString("image")) + "\" width=\"100%\"><p>"
						+ banner.getString("body") + "</p>", "");
			}
		});
		// The menu badges: the user's unread messages, the fresh news, the unread notices to all.
		server.route("Myannouncement/message.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject answer = new JSONObject();
				answer.put("mynewsCount", unread(server, request.param("userName")));
				int fresh = 0;
				for (Object item : server.list("news")) {
					if (((JSONObject) item).getBooleanValue("isnew")) {
						fresh++;
					}
				}
				answer.put("newsCount", fresh);
				answer.put("announceAndUserCount", unread(server, ""));
				return answer;
			}
		});
		server.route("Myannouncement/Myannouncementlist.do", new Route() {
			@Override
			public Object answer(Request request) {
				return page("我的消息", messages(server, request.param("userName")), "");
			}
		});
		server.route("announcement/announcementlist.do", new Route() {
			@Override
			public Object answer(Request request) {
				return page("便民通知", messages(server, ""), "");
			}
		});
		// Whether the user may see the internal apps tile ("openinside" of the user, "false" for others).
		server.route("user/useropennbyy.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject user = server.find("users", "userName", request.param("userName"));
				JSONObject answer = new JSONObject();
				answer.put("open", user == null ? "false" : user.getString("openinside"));
				return answer;
			}
		});
		// The version the stand-in offers, whatever version asks.
		server.route("sysversion/shenjiVersion.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject version = server.data.getJSONObject("appVersion");
				JSONObject answer = new JSONObject();
				answer.put("url", BackendServer.fileUrl(version.getString("apk")));
				answer.put("vsion", version.getString("vsion"));
				answer.put("forcedescalation", version.getString("forcedescalation"));
				answer.put("remarks", version.getString("remarks"));
				return answer;
			}
		});
		// The version details: the version the stand-in offers and what it brings.
		server.route("sysversion/sysversion.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject version = server.data.getJSONObject("appVersion");
				return page("版本详情", "<p>最新版本：" + version.getString("vsion") + "</p><p>" + version.getString("remarks")
						+ "</p>", "");
			}
		});
		// The user's points.
		server.route("Integral/Integrallist.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject user = server.find("users", "userName", request.param("userName"));
				return page("我的积分", user == null ? "<p>请先登录</p>" : "<p>当前积分：" + user.getString("points") + "</p>", "");
			}
		});
		// The activities the user has joined.
		server.route("activityEntered/activityEntered.do", new Route() {
			@Override
			public Object answer(Request request) {
				StringBuilder list = new StringBuilder("<ul>");
				for (Object item : server.list("activities")) {
					JSONObject activity = (JSONObject) item;
					if (activity.getJSONArray("joined").contains(request.param("userName"))) {
						list.append("<li>").append(activity.getString("title")).append(" ")
								.append(activity.getString("time")).append("</li>");
					}
				}
				return page("我的活动", list.append("</ul>").toString(), "");
			}
		});
		// One page of a news category, with the category's banners on every page.
		server.route("news/getListAjax.do", new Route() {
			@Override
			public Object answer(Request request) {
				String type = request.param("newstypeid");
				int pageIndex = number(request.param("pageIndex"), 1);
				int pageSize = number(request.param("pageSize"), 10);
				JSONArray news = new JSONArray();
				int index = 0;
				for (Object item : server.list("news")) {
					JSONObject one = (JSONObject) item;
					if (type.isEmpty() || type.equals(one.getString("newstypeid"))) {
						if (index >= (pageIndex - 1) * pageSize && index < pageIndex * pageSize) {
							JSONObject row = new JSONObject();
							row.put("newsId", one.getString("newsId"));
							row.put("publishTime", one.getString("publishTime"));
							row.put("title", one.getString("title"));
							row.put("imageurl", BackendServer.fileUrl(one.getString("image")));
							news.add(row);
						}
						index++;
					}
				}
				JSONArray banners = new JSONArray();
				for (Object item : server.list("banners")) {
					JSONObject banner = (JSONObject) item;
					if (!type.isEmpty() && type.equals(banner.getString("newstypeid"))) {
						JSONObject top = new JSONObject();
						top.put("id", banner.getString("id"));
						top.put("createtime", banner.getString("createtime"));
						top.put("imagepath", BackendServer.fileUrl(banner.getString("image")));
						top.put("title", banner.getString("title"));
						banners.add(top);
					}
				}
				JSONObject answer = new JSONObject();
				answer.put("dbavertisinglist", banners);
				answer.put("news", news);
				return answer;
			}
		});
		server.route("news/newslistbyid.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject news = server.find("news", "newsId", request.param("newId"));
				if (news == null) {
					return Reply.status(404, new JSONObject());
				}
				return page(news.getString("title"), "<p>" + news.getString("publishTime") + "</p><img src=\""
						+ BackendServer.fileUrl(news.getString("image")) + "\" width=\"100%\"><p>"
						+ news.getString("body") + "</p>", "");
			}
		});
		// The citizen activities: a visitor is sent to log in, a user sees the activities and which
		// he has joined. Both go back through the app's goBack bridge.
		server.route("activityEntered/shiminActivity.do", new Route() {
			@Override
			public Object answer(Request request) {
				String userName = request.param("userName");
				StringBuilder body = new StringBuilder();
				if (server.find("users", "userName", userName) == null) {
					body.append("<p>请先登录后参加活动</p>")
							.append("<button onclick=\"goBack.BackToLoginActivity()\">登录</button>");
				} else {
					body.append("<ul>");
					for (Object item : server.list("activities")) {
						JSONObject activity = (JSONObject) item;
						body.append("<li>").append(activity.getString("title")).append(" ")
								.append(activity.getString("time")).append(" ").append(activity.getString("place"))
								.append(activity.getJSONArray("joined").contains(userName) ? " 已报名" : " 可报名")
								.append("</li>");
					}
					body.append("</ul>");
				}
				body.append("<button onclick=\"goBack.BackToCenterActivity()\">返回首页</button>");
				return page("市民互动", body.toString(), "function goback(){history.back();}");
			}
		});
	}

	/** Unread messages addressed to that user ("" for the notices to all). */
	private static int unread(BackendServer server, String userName) {
		int count = 0;
		for (Object item : server.list("messages")) {
			JSONObject message = (JSONObject) item;
			if (!message.getBooleanValue("read") && message.getString("userName").equals(userName)) {
				count++;
			}
		}
		return count;
	}

	/** The messages addressed to that user ("" for the notices to all) as a list. */
	private static String messages(BackendServer server, String userName) {
		StringBuilder list = new StringBuilder("<ul>");
		for (Object item : server.list("messages")) {
			JSONObject message = (JSONObject) item;
			if (message.getString("userName").equals(userName)) {
				list.append("<li>").append(message.getString("title")).append("</li>");
			}
		}
		return list.append("</ul>").toString();
	}

	private static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static Reply page(String title, String body, String script) {
		return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + title + "</title><script>" + script
				+ "</script></head><body><h1>" + title + "</h1>" + body + "</body></html>");
	}
}
