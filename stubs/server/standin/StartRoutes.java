package standin;

import com.alibaba.fastjson.JSONObject;

import standin.BackendServer.Request;
import standin.BackendServer.Route;

/** The calls the app makes while it starts: the visit count and the unread count behind the launcher badge. */
final class StartRoutes {

	static void register(final BackendServer server) {
		server.route("user/Welcome.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject stats = server.data.getJSONObject("statistics");
				stats.put("visits", stats.getIntValue("visits") + 1);
				return stats;
			}
		});
		// Unread messages, news and notices for the user ("" for a visitor: the notices alone).
		server.route("Myannouncement/threenewsmessage.do", new Route() {
			@Override
			public Object answer(Request request) {
				String userName = request.param("userName");
				int count = 0;
				for (Object item : server.list("messages")) {
					JSONObject message = (JSONObject) item;
					if (!message.getBooleanValue("read") && (message.getString("userName").isEmpty()
							|| message.getString("userName").equals(userName))) {
						count++;
					}
				}
				JSONObject answer = new JSONObject();
				answer.put("allCount", count);
				return answer;
			}
		});
	}
}
