package com.fennonia.paixin.photodetail;

import android.content.Intent;
import android.widget.ListView;

import com.android.http.RequestMap;
import com.fennonia.paixin.Activity_Photos.PhotoDetail;
import com.fennonia.paixin.Adapter.PhotoCommentAdapter;
import com.fennonia.paixin.Interface.LoginInterface;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.photos.PhotoScreenTest;

import org.robolectric.RuntimeEnvironment;

import paixin.server.User;

/**
 * Helpers of the photo-detail tests: users the server knows, logged in with the app's login, and
 * a photo's detail opened as the lists and notices open it.
 */
public abstract class PhotoDetailScreenTest extends PhotoScreenTest {

	/** A user the server knows, with a name and an avatar, whose password is "secret". */
	protected User user(String phone, String name) {
		User user = registered(phone, "secret");
		user.name = name;
		user.avatars.add("upload/avatar" + phone + ".png");
		return user;
	}

	/** Logs the user in with the app's own login (NetUtils.login), as Welcome does. */
	protected void logIn(User user) throws Exception {
		final boolean[] done = new boolean[1];
		NetUtils.login(RuntimeEnvironment.getApplication(), user.phone, "secret", new LoginInterface() {
			@Override
			public void onLoginSuccess(String phone) {
				done[0] = true;
			}

			@Override
			public void onLoginFailed(String cause) {
			}
		});
		waitFor("logging in " + user.phone, () -> done[0]);
	}

	/** Publishes a photo as this user (photo_pub) and returns its idx. */
	protected String photoOf(User user, String content) throws Exception {
		return idx(publish(user.phone, "secret", "1", content));
	}

	/** Likes the photo as this user (photo_like). */
	protected void like(User user, String id) throws Exception {
		asUser(user.phone, "secret", "http://photoapp.example/api/photo_like?id=" + id, new RequestMap());
	}

	/** Comments on the photo as this user (photo_comment). */
	protected void comment(User user, String id, String content) throws Exception {
		RequestMap comment = new RequestMap();
		comment.put("pid", id);
		comment.put("content", content);
		asUser(user.phone, "secret", GlobalVariables.CommentPhoto, comment);
	}

	/**
	 * The detail of a photo loaded by its id (needLoad), as a notice or a grid opens it, once the
	 * photo and its comments have arrived.
	 */
	protected PhotoDetail detail(String id, int comments) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoDetail.class);
		intent.putExtra("needLoad", "true");
		intent.putExtra("id", id);
		PhotoDetail detail = start(PhotoDetail.class, intent);
		waitFor("the photo " + id, () -> comments(detail) != null && comments(detail).getItemDatas().size() == comments);
		return detail;
	}

	/** The comments the detail shows (null until the photo has arrived). */
	protected static PhotoCommentAdapter comments(PhotoDetail detail) {
		return (PhotoCommentAdapter) ((ListView) detail.findViewById(R.id.listview)).getAdapter();
	}
}
