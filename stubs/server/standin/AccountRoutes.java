package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

import standin.BackendServer.Request;
import standin.BackendServer.Route;

/**
 * The account calls: SMS codes, registration, log-in with a password or a bound third-party account,
 * lost password, the profile and its counts, and the nickname. Users live in the "users" list; the
 * codes and texts it sends by SMS are kept in "verificationCodes" and "sms". Business errors come back
 * as HTTP 200 with the status inside the JSON, as the app reads them.
 */
final class AccountRoutes {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(final BackendServer server) {
		// A fresh code for the phone and purpose (flag 0 register, 1 lost password, 2 bind); mess is the code.
		server.route("user/getverificationCode.do", new Route() {
			@Override
			public Object answer(Request request) {
				String phone = request.param("phone");
				String flag = request.param("flag");
				if (!phone.matches("1\\d{10}")) {
					return reply("500", "手机号码不正确");
				}
				if ("1".equals(flag) && user(server, phone) == null) {
					return reply("500", "该手机号未注册");
				}
				String code = String.format("%06d", RANDOM.nextInt(1000000));
				JSONObject kept = find(server.list("verificationCodes"), "phone", phone, "flag", flag);
				if (kept == null) {
					kept = new JSONObject();
					kept.put("phone", phone);
					kept.put("flag", flag);
					server.list("verificationCodes").add(kept);
				}
				kept.put("code", code);
				sms(server, phone, "您的验证码为" + code);
				return reply("200", code);
			}
		});
		// No user name is sent: the phone is the user name.
		server.route("user/register.do", new Route() {
			@Override
			public Object answer(Request request) {
				String phone = request.param("phone");
				String password = request.param("password");
				if (!phone.matches("1\\d{10}") || password.length() < 4 || password.length() > 16
						|| !password.equals(request.param("surepassword"))) {
					return reply("500", "注册信息不正确");
				}
				if (user(server, phone) != null) {
					return reply("400", "该手机号已注册");
				}
				newUser(server, phone).put("password", password);
				return reply("200", "注册成功");
			}
		});
		server.route("user/login.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject user = user(server, request.param("userName"));
				if (user == null || !user.getString("password").equals(request.param("password"))) {
					return reply("500", "用户名或密码错误");
				}
				return reply("200", "登录成功");
			}
		});
		// mess is the user name of the account bound to (platform, auzcode); 404 when none is.
		server.route("user/thirdvalidate.do", new Route() {
			@Override
			public Object answer(Request request) {
				String platform = request.param("platform");
				String auzcode = request.param("auzcode");
				if (auzcode.isEmpty()) {
					return reply("206", "授权失败，请重新授权");
				}
				for (Object item : server.list("users")) {
					JSONObject user = (JSONObject) item;
					if (find(user.getJSONArray("thirdAccounts"), "platform", platform, "auzcode", auzcode) != null) {
						return reply("200", user.getString("userName"));
					}
				}
				return reply("404", "该账号未绑定手机号");
			}
		});
		// Binds the account to the phone's user, made first when the phone has none; mess is the user name.
		server.route("user/thirdlogin.do", new Route() {
			@Override
			public Object answer(Request request) {
				String phone = request.param("phone");
				if (request.param("auzcode").isEmpty() || !phone.matches("1\\d{10}")) {
					return reply("500", "绑定信息不完整");
				}
				JSONObject user = user(server, phone);
				if (user == null) {
					user = newUser(server, phone);
				}
				JSONArray accounts = user.getJSONArray("thirdAccounts");
				if (find(accounts, "platform", request.param("platform"), "auzcode", request.param("auzcode")) == null) {
					JSONObject account = new JSONObject(true);
					account.put("platform", request.param("platform"));
					account.put("auzcode", request.param("auzcode"));
					accounts.add(account);
				}
				return reply("200", user.getString("userName"));
			}
		});
		// A new password is made and sent to the phone by SMS.
		server.route("user/retrievePassword.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject user = user(server, request.param("phone"));
				if (user == null) {
					return reply("500", "该手机号未注册");
				}
				String password = String.format("%06d", RANDOM.nextInt(1000000));
				user.put("password", password);
				sms(server, user.getString("phone"), "您的新密码为" + password);
				return reply("200", "新密码已通过短信发送到您的手机");
			}
		});
		server.route("user/geuserInfo.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject user = user(server, request.param("userName"));
				JSONObject info = new JSONObject();
				if (user == null) {
					return info;
				}
				String userName = user.getString("userName");
				info.put("imageurl", user.getString("imageurl"));
				info.put("certification", user.getIntValue("certification"));
				info.put("eventcount", count(server.list("reports"), userName));
				info.put("newscount", count(server.list("messages"), userName));
				info.put("points", user.getDoubleValue("points"));
				info.put("activitycount", user.getIntValue("activitycount"));
				info.put("version", server.data.getJSONObject("appVersion").getString("vsion"));
				info.put("nickname", user.getString("nickname"));
				return info;
			}
		});
		server.route("user/updateUserNickName.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject user = user(server, request.param("userName"));
				String nickName = request.param("nickName").trim();
				if (user == null) {
					return reply("500", "请先登录");
				}
				if (nickName.isEmpty() || nickName.length() > 16) {
					return reply("500", "昵称须为1到16个字");
				}
				user.put("nickname", nickName);
				return reply("200", "修改成功");
			}
		});
		// What the main screen keeps of the user after log-in.
		server.route("user/userbyname.do", new Route() {
			@Override
			public Object answer(Request request) {
				JSONObject user = user(server, request.param("userName"));
				JSONObject info = new JSONObject();
				if (user == null) {
					return info;
				}
				JSONObject app = server.data.getJSONObject("appVersion");
				info.put("phone", user.getString("phone"));
				info.put("biketoken", user.getString("biketoken"));
				info.put("version", app.getString("vsion"));
				String startPage = app.getString("startPageImage");
				info.put("imagepath", startPage.isEmpty() ? "" : BackendServer.fileUrl(startPage));
				info.put("idcard", user.getString("idcard"));
				info.put("realityname", user.getString("realityname"));
				info.put("bindingbike", user.getString("bindingbike"));
				info.put("isblacktype", user.getIntValue("isblacktype"));
				return info;
			}
		});
	}

	private static JSONObject reply(String status, String mess) {
		JSONObject answer = new JSONObject();
		answer.put("status", status);
		answer.put("mess", mess);
		return answer;
	}

	/** The user whose user name or phone this is, or null. */
	static JSONObject user(BackendServer server, String name) {
		JSONObject user = server.find("users", "userName", name);
		return user != null || name.isEmpty() ? user : server.find("users", "phone", name);
	}

	private static JSONObject newUser(BackendServer server, String phone) {
		JSONObject user = new JSONObject(true);
		user.put("userName", phone);
		user.put("password", "");
		user.put("phone", phone);
		user.put("nickname", phone);
		for (String field : new String[] { "imageurl", "biketoken", "idcard", "realityname" }) {
			user.put(field, "");
		}
		user.put("bindingbike", "0");
		user.put("isblacktype", 0);
		user.put("certification", 0);
		user.put("points", 0.0);
		user.put("activitycount", 0);
		user.put("openinside", "false");
		user.put("thirdAccounts", new JSONArray());
		server.list("users").add(user);
		return user;
	}

	/** The item of list whose two fields have these values, or null. */
	private static JSONObject find(JSONArray list, String field, String value, String field2, String value2) {
		for (Object item : list) {
			JSONObject object = (JSONObject) item;
			if (value.equals(object.getString(field)) && value2.equals(object.getString(field2))) {
				return object;
			}
		}
		return null;
	}

	private static int count(JSONArray list, String userName) {
		int count = 0;
		for (Object item : list) {
			if (userName.equals(((JSONObject) item).getString("userName"))) {
				count++;
			}
		}
		return count;
	}

	private static void sms(BackendServer server, String phone, String text) {
		JSONObject sms = new JSONObject(true);
		sms.put("phone", phone);
		sms.put("text", text);
		server.list("sms").add(sms);
	}
}
