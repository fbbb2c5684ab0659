package standin;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.BackendServer.Request;
import standin.BackendServer.Route;

/**
 * The public-bike system: its page (the user's bike account, the way into the rental modes, and the
 * rendcar the scan-to-rent screen calls), the ID card a user binds, the rental mode (bindingbike "1"
 * token, "0" ID card) and the rentals. The binding and the mode are kept on the user in "users"; the
 * bikes are in "bikes" and their rentals in "bikeRentals", one user a bike at a time.
 */
final class BikeRoutes {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(final BackendServer server) {
		Route page = new Route() {
			@Override
			public Object answer(Request request) {
				// The scan-to-rent screen loads the page with no user: the rental comes through its rendcar.
				if (!request.params.containsKey("userName")) {
					return BackendServer.Reply.html(page("<p>扫码租车中，请稍候</p>"));
				}
				return BackendServer.Reply.html(page(account(server, AccountRoutes.user(server, request.param("userName")))));
			}
		};
		server.route("bike/iosbikepage.do", page);
		server.route("bike/userindex.do", page);
		server.route("bike/bindingidcard.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject user = AccountRoutes.user(server, request.param("username"));
				String idcard = request.param("idcard").toUpperCase();
				String name = request.param("realityname").trim();
				if (user == null) {
					return reply("500", "请先登录");
				}
				if (name.isEmpty() || !idcard.matches("\\d{17}[\\dX]") || !request.param("bikephone").matches("1\\d{10}")) {
					return reply("500", "身份信息不正确");
				}
				JSONObject holder = server.find("users", "idcard", idcard);
				if (holder != null && holder != user) {
					return reply("500", "该身份证已绑定其他账号");
				}
				user.put("idcard", idcard);
				user.put("realityname", name);
				user.put("bikephone", request.param("bikephone"));
				return reply("200", "身份证绑定成功");
			}
		});
		server.route("bike/unBindingCard.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject user = AccountRoutes.user(server, request.param("username"));
				if (user == null || user.getString("realityname").isEmpty()) {
					return reply("500", "未绑定身份证");
				}
				user.put("idcard", "");
				user.put("realityname", "");
				user.put("bikephone", "");
				return reply("200", "解绑成功");
			}
		});
		// The ID-card mode needs a bound card.
		server.route("bike/switchcar.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject user = AccountRoutes.user(server, request.param("username"));
				String mode = request.param("bindingbike");
				if (user == null || !(mode.equals("1") || mode.equals("0") && !user.getString("realityname").isEmpty())) {
					return reply("500", "切换失败");
				}
				user.put("bindingbike", mode);
				return reply("200", "切换成功");
			}
		});
		// The rendcar of the page: the user rents the bike whose code was scanned, in the user's mode.
		server.route("bike/RendCar.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject user = AccountRoutes.user(server, request.param("userName"));
				String code = request.param("code");
				if (user == null) {
					return reply("500", "请先登录");
				}
				// ID-card mode rents on the bound card, otherwise the bike account's token must match.
				boolean byCard = user.getString("bindingbike").equals("0") && !user.getString("realityname").isEmpty();
				if (!byCard && (user.getString("biketoken").isEmpty() || !user.getString("biketoken").equals(request.param("token")))) {
					return reply("500", "租车身份验证失败");
				}
				if (server.find("bikes", "code", code) == null) {
					return reply("500", "没有这辆车");
				}
				JSONObject rental = server.find("bikeRentals", "code", code);
				if (rental != null) {
					return rental.getString("userName").equals(user.getString("userName")) ? reply("200", "租车成功")
							: reply("500", "该车已被租用");
				}
				rental = new JSONObject(true);
				rental.put("code", code);
				rental.put("userName", user.getString("userName"));
				rental.put("mode", byCard ? "0" : "1");
				rental.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				server.list("bikeRentals").add(rental);
				return reply("200", "租车成功");
			}
		});
	}

	/**
	 * The user's part of the bike page. A user who opens it the first time gets a bike account
	 * (biketoken), which the 租车 button hands to the app (goBack.BikeEntry).
	 */
	private static String account(BackendServer server, JSONObject user) {
		StringBuilder body = new StringBuilder();
		if (user == null) {
			body.append("<p>请先登录苏州微城管</p>");
		} else {
			if (user.getString("biketoken").isEmpty()) {
				user.put("biketoken", "tk" + String.format("%08d", RANDOM.nextInt(100000000)));
			}
			String userName = user.getString("userName");
			body.append("<p>账号：").append(esc(userName)).append("</p><p>身份证：")
					.append(user.getString("realityname").isEmpty() ? "未绑定" : esc(user.getString("realityname")))
					.append("</p><p>租车方式：").append(user.getString("bindingbike").equals("0") ? "身份证" : "账号")
					.append("</p><ul>");
			for (Object item : server.list("bikeRentals")) {
				JSONObject rental = (JSONObject) item;
				if (rental.getString("userName").equals(userName)) {
					body.append("<li>在租：").append(esc(rental.getString("code"))).append(" ")
							.append(rental.getString("time")).append("</li>");
				}
			}
			body.append("</ul><button onclick=\"goBack.BikeEntry('").append(user.getString("biketoken"))
					.append("')\">租车</button>");
		}
		return body.toString();
	}

	/**
	 * The bike page with that body. rendcar(str) rents through RendCar.do and then goes to a URL
	 * holding "success" or "failure", which the app's screen watches for.
	 */
	private static String page(String body) {
		return "<html><head><meta charset=\"utf-8\"><title>公共自行车</title><script>\n"
				+ "function goback() { history.back(); }\n"
				+ "function rendcar(str) {\n"
				+ "  var d = JSON.parse(str), x = new XMLHttpRequest();\n"
				+ "  x.open('POST', 'RendCar.do');\n"
				+ "  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n"
				+ "  x.onload = function() {\n"
				+ "    var r = JSON.parse(x.responseText);\n"
				+ "    location.href = 'iosbikepage.do?rent=' + (r.code == '200' ? 'success' : 'failure')\n"
				+ "        + '&desc=' + encodeURIComponent(r.desc);\n"
				+ "  };\n"
				+ "  x.send(['userName', 'code', 'token', 'phone'].map(function(k) {\n"
				+ "    return k + '=' + encodeURIComponent(d[k]); }).join('&'));\n"
				+ "}\n</script></head><body><h1>公共自行车</h1>" + body + "</body></html>";
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static JSONObject reply(String code, String desc) {
		JSONObject answer = new JSONObject(true);
		answer.put("code", code);
		answer.put("desc", desc);
		return answer;
	}
}
