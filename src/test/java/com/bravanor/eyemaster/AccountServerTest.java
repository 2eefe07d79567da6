package com.bravanor.eyemaster;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;

/**
 * The backend's account rules, asked as the app asks them (form POSTs to app/NAME), on a server of its own.
 */
public class AccountServerTest {

	/** POSTs the name/value pairs to HOST + "app/" + name; returns the reply envelope. */
	static JsonObject post(String host, String name, String... pairs) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(host + "app/" + name).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		}
		return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
	}

	private static String refusal(JsonObject reply) {
		assertEquals(0, reply.get("status").getAsInt());
		return reply.get("message").getAsString();
	}

	@Test
	public void accountRules() throws IOException {
		String host = "http://127.0.0.1:" + server.StubServer.start(0).getAddress().getPort() + "/";
		String[] regist = { "phone", "13800000001", "password", "pw1", "type", "1", "username", "阿明", "sex", "1",
				"birthday", "1990-01-02", "isWear", "2", "leftDegree", "", "rightDegree", "" };
		assertEquals(1, post(host, "regist", regist).get("status").getAsInt());
		// 同一手机号：检查与注册都被拒绝
		assertEquals("该手机号已注册", refusal(post(host, "checkPhone", "phone", "13800000001", "type", "1")));
		assertEquals("该手机号已注册", refusal(post(host, "regist", regist)));
		assertEquals("手机号或密码错误", refusal(post(host, "login", "phone", "13800000001", "password", "pw2", "tag", "1")));
		JsonObject user = post(host, "login", "phone", "13800000001", "password", "pw1", "tag", "1").getAsJsonObject("data");
		assertEquals(1, user.get("loginCount").getAsInt());
		String id = user.get("id").getAsString();
		// 只改发来的字段
		post(host, "updateInfo", "userId", id, "type", "1", "city", "杭州市");
		user = post(host, "getInfo", "userId", id).getAsJsonObject("data");
		assertEquals("杭州市 阿明 1 1990-01-02", user.get("city").getAsString() + " " + user.get("nick").getAsString() + " "
				+ user.get("sex").getAsString() + " " + user.get("birthday").getAsString());
		// 每天签到一次：经验 +10、眼币 +5
		JsonObject reward = post(host, "singIn", "userId", id, "type", "1").getAsJsonObject("data");
		assertEquals("10 5 10 90 1", reward.get("expValue").getAsString() + " " + reward.get("eyeBold").getAsString() + " "
				+ reward.get("exp").getAsString() + " " + reward.get("value").getAsString() + " " + reward.get("count").getAsString());
		assertEquals("不能重复签到!", refusal(post(host, "singIn", "userId", id, "type", "1")));
		assertEquals("10", post(host, "getInfo", "userId", id).getAsJsonObject("data").get("expValue").getAsString());
		// 第三方账号：首次登录时创建，登录次数累计
		String[] other = { "id", "qq_1", "tag", "2", "username", "QQ用户", "sex", "1", "head", "" };
		user = post(host, "login", other).getAsJsonObject("data");
		assertEquals("1 1 QQ用户", user.get("otherLogin").getAsInt() + " " + user.get("loginCount").getAsInt() + " "
				+ user.get("nick").getAsString());
		assertEquals(2, post(host, "login", other).getAsJsonObject("data").get("loginCount").getAsInt());
	}
}
