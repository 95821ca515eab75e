package com.obnerio;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obnerio.db.news.NewsDao;
import com.obnerio.db.news.NewsHelp;
import com.obnerio.fragments.MainMessageFragment;
import com.obnerio.model.NewsBean;
import com.obnerio.utils.MD5Util;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the message and notice tests: other users' acts, the message list, pushes. */
public abstract class MessagesTestCase extends AppTestCase {
	static final String U1 = "13800000001", U2 = "13800000002", PWD = "123456";

	/** What another user's app sends: a GET to the stub server, its body. */
	String call(String token, String script, String query) {
		try (InputStream in = new URL(server.url() + "/soaapi/v1/soap/" + script + ".php?act=" + query
				+ (token == null ? "" : "&token=" + token)).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Logs another user in on "another phone" and returns that session's token. */
	String token(String phone) throws Exception {
		String body = call(null, "user", "login&phoneNum=" + phone + "&passWord=" + MD5Util.md5(PWD));
		return new JSONObject(body).getJSONObject("User").getString("user_token");
	}

	static NewsDao newsDao() throws Exception {
		return NewsHelp.getHelper().getDao(NewsBean.class);
	}

	static MainMessageFragment messages(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MainMessageFragment)
				return (MainMessageFragment) f;
		return null;
	}

	/** The message list's rows (headers and footers left out). */
	static NewsBean row(ListView list, int i) {
		return (NewsBean) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The shown view of row i, after a layout pass. */
	static View rowView(ListView list, int i) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 8000);
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	static void tapRow(ListView list, int i) {
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(rowView(list, i), position, list.getItemIdAtPosition(position));
	}

	/** The user drags the list to its end, as its scroll callbacks report it. */
	static void scrollToEnd(AbsListView list) {
		AbsListView.OnScrollListener l = (AbsListView.OnScrollListener) list;
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		l.onScroll(list, list.getCount() - 1, 1, list.getCount());
	}

	/** The push service's broadcast with a transparent message. */
	static void push(String json) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.obnerio.action.PUSH")
				.putExtra("action", 10001).putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
		idle(100);
	}
}
