/*
 * Part of the stand-in for the app's server (test code, not the app): the one "search" endpoint.
 * The app names what it looks for in "search_type" (e.g. "group", "post", "photo", "friends");
 * each area adds the search of its own type with add.
 */
package paixin.server;

import java.util.HashMap;
import java.util.Map;

public final class Search {
	private final Map<String, PaixinServer.Handler> types = new HashMap<String, PaixinServer.Handler>();

	Search(PaixinServer server) {
		server.handle("search", request -> {
			PaixinServer.Handler type = types.get(request.param("search_type", ""));
			if (type == null) {
				return Reply.fail("不支持的搜索类型");
			}
			return type.handle(request);
		});
	}

	/** Answers search?search_type=<searchType> with the handler. */
	public void add(String searchType, PaixinServer.Handler handler) {
		types.put(searchType, handler);
	}
}
