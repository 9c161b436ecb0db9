/*
 * Part of the stand-in for the app's server (test code, not the app): reports (expose). The
 * Report screen sends what is reported ("obj", its id), its kind ("obj_type": 1 a user, 2 a photo,
 * 3 a post, 4 a community) and the reason ("content"); each is kept for the staff to read.
 */
package paixin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Reports {

	public static final class Report {
		public final User reporter;
		public final String obj;
		public final String objType;
		public final String reason;

		Report(User reporter, String obj, String objType, String reason) {
			this.reporter = reporter;
			this.obj = obj;
			this.objType = objType;
			this.reason = reason;
		}
	}

	private final List<Report> reports = new ArrayList<Report>();

	Reports(PaixinServer server) {
		server.handle("expose", request -> {
			User me = request.me();
			String obj = request.required("obj", "举报对象不存在");
			String objType = request.param("obj_type", "");
			if (!objType.matches("[1-4]")) {
				return Reply.fail("举报类型错误");
			}
			reports.add(new Report(me, obj, objType, request.required("content", "请选择举报原因")));
			return Reply.ok("", "举报成功，我们会尽快处理");
		});
	}

	/** The reports received, oldest first. */
	public List<Report> all() {
		return Collections.unmodifiableList(reports);
	}
}
