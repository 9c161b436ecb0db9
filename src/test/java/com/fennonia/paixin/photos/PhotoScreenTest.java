package com.fennonia.paixin.photos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Activity.Homepage;
import com.fennonia.paixin.Activity.Welcome;
import com.fennonia.paixin.Activity_Photos.DynamicAndNearby;
import com.fennonia.paixin.Adapter.PhotoListViewAdapter;
import com.fennonia.paixin.R;
import com.fennonia.paixin.ScreenTest;
import com.fennonia.paixin.Util.GlobalVariables;
import com.fennonia.paixin.Util.JsonUtils;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.fragment.FragmentPhoto;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Helpers of the photo tests: a user logged in on Homepage, photos published and liked through
 * the server by other users, and the photo lists of the screens.
 */
public abstract class PhotoScreenTest extends ScreenTest {

	/**
	 * Logs in the way the app starts with stored credentials (Welcome) and opens Homepage.
	 */
	protected Homepage homepage(String phone, String password) throws Exception {
		storeLogin(phone, password);
		start(Welcome.class);
		return start(Homepage.class, waitForStarted("Homepage"));
	}

	/**
	 * Publishes a photo as another user through the app's HTTP client (photo_pub), leaving the
	 * app's own session as it was; returns the reply's data.
	 */
	protected String publish(String phone, String password, String channel, String content) throws Exception {
		RequestMap photo = new RequestMap();
		photo.put("cid", channel);
		photo.put("content", content);
		photo.put("file0", image());
		return asUser(phone, password, GlobalVariables.PublishDynamic, photo);
	}

	/**
	 * Sends one request as another user, then gives the app its own session back; returns the
	 * reply's data.
	 */
	protected String asUser(String phone, String password, String url, RequestMap params) throws Exception {
		RequestManager requests = RequestManager.getInstance();
		String cookie = requests.theCookie;
		String token = requests.theToken;
		requests.resetCookie();
		RequestMap login = new RequestMap();
		login.put("user", phone);
		login.put("pass", password);
		call(GlobalVariables.LoginUrl, login);
		String response = call(url, params);
		requests.theCookie = cookie;
		requests.theToken = token;
		assertEquals(NetUtils.getMsgFromResponse(response), 1, NetUtils.getRetFromResponse(response));
		return NetUtils.getDataFromResponse(response);
	}

	protected static String idx(String data) {
		return JsonUtils.jsonObject2Map(data).get("idx").toString();
	}

	private String call(String url, RequestMap params) throws Exception {
		final String[] reply = new String[1];
		RequestManager.getInstance().postFile(url, params, new RequestManager.RequestListener() {
			@Override
			public void onRequest() {
			}

			@Override
			public void onSuccess(String response, String url, int actionId) {
				reply[0] = response;
			}

			@Override
			public void onError(String errorMsg, String url, int actionId) {
				reply[0] = errorMsg;
			}
		}, 0);
		waitFor(url, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return reply[0];
	}

	private static File image() throws Exception {
		File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		FileOutputStream output = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, output);
		output.close();
		return file;
	}

	/**
	 * The feed tab's photo list on the user's Homepage, once it holds at least that many photos.
	 */
	protected FragmentPhoto feedShowing(String phone, String password, final int photos) throws Exception {
		DynamicAndNearby feed = (DynamicAndNearby) homepage(phone, password).getLocalActivityManager()
				.getCurrentActivity();
		final FragmentPhoto list = photoList(feed, GlobalVariables.DYNAMIC);
		waitFor("the feed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return adapter(list).getItemDatas().size() >= photos;
			}
		});
		return list;
	}

	/**
	 * The photo list of a screen whose "from" argument is this one.
	 */
	protected static FragmentPhoto photoList(FragmentActivity screen, String from) {
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof FragmentPhoto && from.equals(fragment.getArguments().getString("from"))) {
				return (FragmentPhoto) fragment;
			}
		}
		throw new AssertionError("no photo list " + from);
	}

	protected static PullToRefreshListView listView(FragmentPhoto list) {
		return (PullToRefreshListView) list.getView().findViewById(R.id.refresh_listview);
	}

	/**
	 * The list's adapter (the pull-to-refresh list wraps it with its header rows).
	 */
	protected static PhotoListViewAdapter adapter(FragmentPhoto list) {
		return (PhotoListViewAdapter) ((HeaderViewListAdapter) listView(list).getRefreshableView().getAdapter())
				.getWrappedAdapter();
	}

	/**
	 * The row that shows the list's item at this position, scrolled to and laid out.
	 */
	protected View row(FragmentPhoto list, int position) throws Exception {
		final ListView rows = listView(list).getRefreshableView();
		final int index = rows.getHeaderViewsCount() + position;
		rows.setSelection(index);
		waitFor("row " + position, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				return rows.getFirstVisiblePosition() == index;
			}
		});
		return rows.getChildAt(0);
	}

	/**
	 * Pulls the list down past its header and lets go, as a finger does.
	 */
	protected static void pullDown(View list) {
		long time = android.os.SystemClock.uptimeMillis();
		float[] path = { 10, 60, 80, 600 };
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, path[0], 0));
		for (int step = 1; step < path.length; step++) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + step, MotionEvent.ACTION_MOVE, 50, path[step], 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + path.length, MotionEvent.ACTION_UP, 50, path[3], 0));
	}
}
