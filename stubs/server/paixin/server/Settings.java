/*
 * Part of the stand-in for the app's server (test code, not the app): the settings of the Me tab.
 * feedback keeps what users send; user_openid binds a social account (type weibo, renren or qq)
 * to the logged-in user, and user_v2 reports the user's own bindings under "openid".
 */
package paixin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Settings {

	/** One message sent through feedback. */
	public static final class Feedback {
		public final User user;
		public final String content;

		Feedback(User user, String content) {
			this.user = user;
			this.content = content;
		}
	}

	private static final List<String> SOCIAL_TYPES = Arrays.asList("weibo", "renren", "qq");

	private final List<Feedback> feedbacks = new ArrayList<Feedback>();
	private final Map<User, Map<String, String>> openids = new HashMap<User, Map<String, String>>();

	Settings(PaixinServer server) {
		server.handle("feedback", request -> {
			User me = request.me();
			feedbacks.add(new Feedback(me, request.required("content", "请输入反馈内容")));
			return Reply.ok("", "感谢您的反馈");
		});
		server.handle("user_openid", request -> {
			User me = request.me();
			String type = request.param("type", "");
			if (!SOCIAL_TYPES.contains(type)) {
				return Reply.fail("未知的账号类型");
			}
			bindings(me).put(type, request.required("openid", "缺少openid"));
			return Reply.ok(bindings(me), "绑定成功");
		});
		server.accounts.addProfilePart((profile, user, viewer) -> {
			if (user == viewer) {
				profile.put("openid", bindings(user));
			}
		});
	}

	/** What users have sent through feedback, oldest first. */
	public List<Feedback> feedbacks() {
		return feedbacks;
	}

	/** The user's social accounts by type ("weibo", "renren", "qq"). */
	public Map<String, String> bindings(User user) {
		Map<String, String> bindings = openids.get(user);
		if (bindings == null) {
			bindings = new LinkedHashMap<String, String>();
			openids.put(user, bindings);
		}
		return bindings;
	}
}
