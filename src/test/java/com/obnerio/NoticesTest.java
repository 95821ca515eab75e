/*
 * Robolectric tests of the notice screens, fed by broadcasts that stand for pushes and by a stub
 * HTTP server. The team notice list is paged, refreshed and opened. Interaction pushes are stored
 * in the push database and read on the notice screen. The receiver saves the client id and posts
 * one notification per push type, obeying the saved switches. The unread dot on the main screen
 * follows what the push database still counts as unread. The helpers read the shadowed
 * notification manager and the push DAO, and `payload` builds push bodies whose fields can be
 * traced from the index.
 */
package com.obnerio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnerio.activitys.DiscoveryDetaiAty;
import com.obnerio.activitys.NotifySettingActivity;
import com.obnerio.activitys.PushMsgActivity;
import com.obnerio.activitys.ResumeListActivity;
import com.obnerio.activitys.UserHomeActivity;
import com.obnerio.activitys.WebViewActivity;
import com.obnerio.activitys.WorkInviteActivity;
import com.obnerio.activitys.YYGHTeamActivity;
import com.obnerio.db.news.NewsHelp;
import com.obnerio.db.push.PushNewsDao;
import com.obnerio.fragments.YYGHTeamFragment;
import com.obnerio.model.PushNewsBean;
import com.obnerio.utils.StateUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class NoticesTest extends MessagesTestCase {

	/**
	 * Every notification posted through the application's shadowed manager. The tests compare them
	 * by index with the order of the pushes.
	 */
	static List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static String title(Notification n) {
		return n.extras.getString(Notification.EXTRA_TITLE);
	}

	/**
	 * Reads, through Robolectric's shadow, the intent that the notification's content
	 * PendingIntent was built from, and returns the class of the activity it targets.
	 */
	static String opens(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	static PushNewsDao pushDao() throws Exception {
		return NewsHelp.getHelper().getDao(PushNewsBean.class);
	}

	/**
	 * Builds the fields from the index. For example, payload(6, 1) gives content "评论1", nickname
	 * "小1", dongtai_id "101", userId 1 % 3 + 1 = 2 and a time 19 minutes ago. A higher index is
	 * therefore a later push.
	 */
	static String payload(int type, int i) {
		return "{\"type\":" + type + ",\"content\":\"评论" + i + "\",\"nickname\":\"小" + i + "\",\"dongtai_id\":\"" + (100 + i)
				+ "\",\"userId\":" + (i % 3 + 1) + ",\"time\":" + (System.currentTimeMillis() - 60000L * (20 - i)) + "}";
	}

	@Test
	public void teamNoticesPageThroughTeamListAndOpenTheirContent() {
		login(U1, PWD);
		for (int i = 0; i < 22; i++)
			server.addTeam("通知" + i, "", "", "");
		YYGHTeamActivity team = start(YYGHTeamActivity.class);
		ListView list = (ListView) team.findViewById(R.id.yygh_team_list);
		// The counts of 10, 20 and then 25 show pages of ten. The third page is short: 25 rows are
		// the 22 added notices plus three more that the server already holds.
		waitFor(() -> rows(list) == 10);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 20);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 25);
		// rowView lays the list out 8000 px tall, so even row 23 has a child view to read and
		// click.
		View withContent = rowView(list, 23);
		assertEquals("新人指南", ((TextView) withContent.findViewById(R.id.team_title)).getText().toString());
		withContent.performClick();
		WebViewActivity web = start(WebViewActivity.class, waitForStarted(WebViewActivity.class));
		assertTrue(shadowOf((WebView) web.findViewById(R.id.insurance_webview)).getLastLoadDataWithBaseURL().data
				.contains("上传头像"));
		// The first row is expected to be disabled, unlike row 23, whose click opened its content.
		assertFalse(rowView(list, 0).isEnabled());
		// a pull to refresh after the short last page pages on again
		((YYGHTeamFragment) team.getSupportFragmentManager().getFragments().get(0)).onRefresh();
		waitFor(() -> rows(list) == 10);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 20);
	}

	// S24: a recycled row shows no summary or picture of the notice it showed before
	@Test
	public void recycledTeamRowHidesSummaryAndPicture() {
		login(U1, PWD);
		server.addTeam("无图", "", "<p>x</p>", "");
		YYGHTeamActivity team = start(YYGHTeamActivity.class);
		ListView list = (ListView) team.findViewById(R.id.yygh_team_list);
		waitFor(() -> rows(list) == 4);
		// A fresh row for position 1 shows a summary. Reusing that same view for position 0 checks
		// that the adapter resets the visibility of each part instead of keeping what the former
		// notice set.
		View shown = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.team_content).getVisibility());
		list.getAdapter().getView(0, shown, list);
		assertEquals(View.GONE, shown.findViewById(R.id.team_content).getVisibility());
		assertEquals(View.GONE, shown.findViewById(R.id.team_img).getVisibility());
	}

	@Test
	public void interactionNoticesListUnreadPageOlderAndOpenPostOrUser() throws Exception {
		for (int i = 0; i < 12; i++)
			push(payload(6, i));
		// The activity is built with a controller so that it can be taken through pause, stop and
		// destroy. After that, the twelve stored pushes must count as read.
		ActivityController<PushMsgActivity> first = Robolectric.buildActivity(PushMsgActivity.class).setup();
		ListView list = (ListView) first.get().findViewById(R.id.listview);
		assertEquals(12, rows(list));
		first.pause().stop().destroy();
		assertEquals(0, pushDao().getUnReadCount());
		push(payload(7, 18));
		push(payload(8, 19));
		PushMsgActivity msgs = start(PushMsgActivity.class);
		ListView l = (ListView) msgs.findViewById(R.id.listview);
		// Only the two unread pushes are listed. The last adapter position is a footer whose click
		// loads older notices: 2 + 10 = 12 rows, then a scroll to the end adds the last 2 for 14.
		assertEquals(2, rows(l));
		assertEquals("小18", ((TextView) rowView(l, 0).findViewById(R.id.nickname)).getText().toString());
		l.getAdapter().getView(l.getCount() - 1, null, l).performClick();
		assertEquals(12, rows(l));
		assertEquals("评论11", ((TextView) rowView(l, 2).findViewById(R.id.content)).getText().toString());
		scrollToEnd(l);
		assertEquals(14, rows(l));
		tapRow(l, 0);
		// 118 is the dongtai_id of payload(7, 18), that is 100 + 18.
		assertEquals("118", waitForStarted(DiscoveryDetaiAty.class).getStringExtra("id"));
		tapRow(l, 1);
		// Row 1 is payload(8, 19), whose userId is 19 % 3 + 1 = 2. Row 2's avatar belongs to
		// payload(6, 11), giving 11 % 3 + 1 = 3.
		assertEquals("2", waitForStarted(UserHomeActivity.class).getStringExtra("userId"));
		rowView(l, 2).findViewById(R.id.head).performClick();
		assertEquals("3", waitForStarted(UserHomeActivity.class).getStringExtra("userId"));
	}

	@Test
	public void pushStoresClientIdAndPostsEachTypesNotification() throws Exception {
		login(U1, PWD);
		MainActivity main = start(MainActivity.class);
		// Action 10002 carries the client id. The wait passes once the server has stored it for
		// U1, and StateUtil must keep the same id.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.obnerio.action.PUSH")
				.putExtra("action", 10002).putExtra("clientid", "cid-42"));
		waitFor(() -> "cid-42".equals(server.userByPhone(U1).cid));
		assertEquals("cid-42", StateUtil.getGetuiCid());
		int[] types = { 1, 4, 5, 6, 7, 8 };
		for (int i = 0; i < types.length; i++)
			push(payload(types[i], i));
		List<Notification> posted = notifications();
		assertEquals(6, posted.size());
		String[] titles = { "面试邀约", "服务信息", "收到的简历", "动态新评论", "动态通知", "新粉丝" };
		Class<?>[] screens = { WorkInviteActivity.class, YYGHTeamActivity.class, ResumeListActivity.class,
				PushMsgActivity.class, PushMsgActivity.class, PushMsgActivity.class };
		for (int i = 0; i < 6; i++) {
			Notification n = posted.get(i);
			assertEquals(titles[i], title(n));
			assertEquals(screens[i].getName(), opens(n));
		}
		// Six notifications are posted, but only three of the six pushes count as unread in the
		// push database. That count is enough to show the dot.
		assertEquals(3, pushDao().getUnReadCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.unread_icon).getVisibility());
	}

	// S9: the switches the settings screen saves are the ones the push receiver reads
	@Test
	public void switchedOffTypeIsStoredButNotNotifiedAndSwitchesStaySaved() throws Exception {
		NotifySettingActivity settings = start(NotifySettingActivity.class);
		// Clicking turns off comment notices and vibration. The type 6 push is then stored but not
		// notified, and the type 1 notification carries no vibration pattern.
		settings.findViewById(R.id.sw_comment).performClick();
		settings.findViewById(R.id.sw_vibrate).performClick();
		push(payload(6, 1));
		push(payload(1, 2));
		assertEquals(1, pushDao().getUnReadCount());
		List<Notification> posted = notifications();
		assertEquals(1, posted.size());
		assertEquals("面试邀约", title(posted.get(0)));
		assertNull(posted.get(0).vibrate);
		// A second settings screen reads the saved switches: comments stay off, while the
		// untouched sw_zan is still on.
		NotifySettingActivity again = start(NotifySettingActivity.class);
		assertFalse(((android.widget.CompoundButton) again.findViewById(R.id.sw_comment)).isChecked());
		assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.sw_zan)).isChecked());
	}

	// S30: reading the notices clears the bottom bar's dot
	@Test
	public void readingNoticesClearsTheBottomBarDot() {
		login(U1, PWD);
		MainActivity main = start(MainActivity.class);
		push(payload(8, 1));
		assertEquals(View.VISIBLE, main.findViewById(R.id.unread_icon).getVisibility());
		// The full lifecycle of the notice screen, followed by idle time, gives the main screen
		// the chance to hide the dot again.
		Robolectric.buildActivity(PushMsgActivity.class).setup().pause().stop().destroy();
		idle(100);
		assertNotEquals(View.VISIBLE, main.findViewById(R.id.unread_icon).getVisibility());
	}
}
