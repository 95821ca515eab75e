/*
 * Robolectric tests for MainActivity's pager and bottom bar, its message list and banner carousel,
 * and screens opened from them, on top of MessagesTestCase. openMain logs in and keeps the
 * activity and its message_list in main and list, the fields that rows, row, rowView, tapRow and
 * messages are then used on. Several tests make server-side events by calling the API as other
 * users through call and token, then start a refresh of the messages fragment and wait for the
 * rows to change.
 */
package com.obnerio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obnerio.activitys.BannerThemeActivity;
import com.obnerio.activitys.ChanceDetailActivity;
import com.obnerio.activitys.CheckFriendsActivity;
import com.obnerio.activitys.ResumeListActivity;
import com.obnerio.activitys.UserHomeActivity;
import com.obnerio.activitys.WebViewActivity;
import com.obnerio.activitys.WorkInviteActivity;
import com.obnerio.activitys.YYGHTeamActivity;
import com.obnerio.global.Config;
import com.obnerio.model.BannerBean;
import com.obnerio.model.NewsBean;
import com.obnerio.utils.StateUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends MessagesTestCase {

	MainActivity main;
	ListView list;

	/**
	 * Must run before any helper is given list or main; it assigns both.
	 */
	void openMain(String phone) {
		login(phone, PWD);
		main = start(MainActivity.class);
		list = (ListView) main.findViewById(R.id.message_list);
	}

	@Test
	public void bottomBarSwitchesPagesFollowsSwipeOpensOwnPageAndPopup() {
		openMain(U1);
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
		int[] tabs = { R.id.main_group_btn2, R.id.main_group_btn3, R.id.main_group_btn1 };
		for (int i = 0; i < 3; i++) {
			click(main, tabs[i]);
			// Tabs btn2, btn3 and btn1 show pages 1, 2 and 0, which (i + 1) % 3 gives for i = 0, 1
			// and 2.
			assertEquals((i + 1) % 3, pager.getCurrentItem());
		}
		main.sendBroadcast(new Intent(MainActivity.actionPagerItemChange));
		idle(100);
		// actionPagerItemChange switches the pager to page 2.
		assertEquals(2, pager.getCurrentItem());
		main.sendBroadcast(new Intent(MainActivity.actionPublishDynamic));
		idle(100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// The positive button of the dialog shown for actionPublishDynamic starts a service with
		// retry set to true.
		assertTrue(shadowOf(main).getNextStartedService().getBooleanExtra("retry", false));
		pager.setCurrentItem(0);
		pager.setCurrentItem(2);
		int white = main.getResources().getColor(R.color.white);
		// After a swipe to page 2, btn3's text turns white while btn1's does not.
		assertEquals(white, ((RadioButton) main.findViewById(R.id.main_group_btn3)).getCurrentTextColor());
		assertNotEquals(white, ((RadioButton) main.findViewById(R.id.main_group_btn1)).getCurrentTextColor());
		click(main, R.id.main_group_btn4);
		// btn4 opens the logged-in user's own home page, user 1.
		assertEquals("1", waitForStarted(UserHomeActivity.class).getStringExtra("userId"));
		click(main, R.id.main_group_btn5);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.linear_haoyou).performClick();
		waitForStarted(CheckFriendsActivity.class);
		// Picking friends in btn5's popup opens CheckFriendsActivity and closes the popup.
		assertFalse(popup.isShowing());
		waitFor(() -> StateUtil.getCateSecondList() != null && StateUtil.getCateSecondList().size() > 0);
	}

	@Test
	public void refreshPutsNewNoticesOnTopUnreadAndATapOpensTheirScreenAndMarksRead() throws Exception {
		openMain(U1);
		// A fresh login shows two message rows before any server event.
		waitFor(() -> rows(list) == 2);
		// user 2 applies to chance 1 (type 5); verified, publishes a chance for everyone (type 2),
		// user 1 applies to it and user 2 invites him (type 1)
		String t1 = server.userByPhone(U1).token, t2 = token(U2);
		server.setAuth(2, 2, null);
		call(t2, "base", "applyChance&id=1");
		call(t2, "base", "subChance&title=X&is_all=1&baoming_end_time=" + (System.currentTimeMillis() + 86400000L));
		// messageId of the type 2 notice user 1 got for the chance that user 2 published.
		long chance = server.notices(1).stream().filter(n -> n.type == 2).findFirst().get().messageId;
		call(t1, "base", "applyChance&id=" + chance);
		String apply = new JSONArray(call(t2, "club", "resumeList&status=0&pageSize=20&pageIndex=1")).getJSONObject(0).getString("apply_id");
		call(t2, "club", "sendInterview&id=" + apply + "&time=" + (System.currentTimeMillis() + 86400000L));

		messages(main).onRefresh();
		// The three new notices of types 1, 2 and 5 come on top in some order, below them the two
		// earlier rows.
		waitFor(() -> rows(list) == 5);
		assertEquals(new HashSet<>(Arrays.asList(1, 2, 5)),
				new HashSet<>(Arrays.asList(row(list, 0).getType(), row(list, 1).getType(), row(list, 2).getType())));
		Map<Integer, Class<?>> screens = new HashMap<>();
		screens.put(1, WorkInviteActivity.class);
		screens.put(2, ChanceDetailActivity.class);
		screens.put(4, YYGHTeamActivity.class);
		screens.put(5, ResumeListActivity.class);
		for (int i = 0; i < 5; i++) {
			NewsBean bean = row(list, i);
			// Among the three new rows the unread icon is checked only for types 1 and 5.
			if (i < 3 && bean.getType() != 2)
				assertEquals(View.VISIBLE, rowView(list, i).findViewById(R.id.news_icon_read).getVisibility());
			tapRow(list, i);
			// Type 3, the private chat row, only toasts; every other type opens the screen mapped
			// to it, and the chance screen gets the chance's messageId as its id.
			if (bean.getType() == 3)
				assertEquals("私信功能暂不可用", ShadowToast.getTextOfLatestToast());
			else {
				Intent opened = waitForStarted(screens.get(bean.getType()));
				if (bean.getType() == 2)
					assertEquals(String.valueOf(chance), opened.getStringExtra("id"));
			}
			NewsBean stored = newsDao().queryForId(bean.getId());
			assertEquals(1, stored.getIsRead());
			// Each tap marks the stored row read and replaces its hint with the no-new-message
			// text.
			assertEquals("暂无新消息", stored.getHint());
		}
		assertEquals(View.INVISIBLE, rowView(list, 0).findViewById(R.id.news_icon_read).getVisibility());
	}

	@Test
	public void carouselLeavesOutType1AndEachBannerOpensItsTheme() {
		openMain(U1);
		waitFor(() -> list.getHeaderViewsCount() == 1);
		rowView(list, 0);
		// The header is child 0 of the list, and its first child is the carousel.
		ViewGroup carousel = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
		Map<String, Intent> opened = new HashMap<>();
		for (int i = 0; i < carousel.getChildCount(); i++) {
			carousel.getChildAt(i).performClick();
			Intent next = nextStarted();
			opened.put(next.getComponent().getShortClassName(), next);
		}
		// Three banners open three different screens, one of them the user home of user 1.
		assertEquals(3, opened.size());
		assertEquals("1", opened.get(".activitys.UserHomeActivity").getStringExtra("userId"));

		WebViewActivity web = start(WebViewActivity.class, opened.get(".activitys.WebViewActivity"));
		// The web banner loads its topic page from the test server.
		assertEquals(server.url() + "/topic/2.html",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.insurance_webview)).getLastLoadedUrl());

		BannerThemeActivity theme = start(BannerThemeActivity.class, opened.get(".activitys.BannerThemeActivity"));
		ListView chances = (ListView) theme.findViewById(R.id.banner_theme_list);
		waitFor(() -> chances.getCount() == 2);
		assertEquals("春季影视招募", ((TextView) theme.findViewById(R.id.banner_theme_title)).getText().toString());
		assertEquals("本季影视剧组招募合集", ((TextView) theme.findViewById(R.id.banner_theme_des)).getText().toString());
		chances.performItemClick(null, 0, 0);
		// Tapping the theme's first chance opens its detail with the chance bean in the
		// "chancebean" extra.
		assertNotNull(waitForStarted(ChanceDetailActivity.class).getSerializableExtra("chancebean"));
	}

	@Test
	public void chatMessageMovesThePrivateRowToTopWithUnreadCount() throws Exception {
		openMain(U1);
		waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus()
				== RongIM.ConnectionStatusListener.ConnectionStatus.CONNECTED);
		// The rong token comes from the test server; startsWith checks it was stored.
		assertTrue(StateUtil.getRongToken().startsWith("rong1x"));
		call(token(U2), "base", "applyChance&id=1");
		messages(main).onRefresh();
		waitFor(() -> rows(list) == 3 && row(list, 0).getType() == 5);
		// RongIM calls its listener on its own thread; the list changes on the UI thread only
		Thread im = new Thread(() -> RongIM.getInstance().deliver(new RongIMClient.Message(TextMessage.obtain("你好"))));
		im.start();
		im.join();
		assertEquals(5, row(list, 0).getType());
		idle(100);
		// Right after the IM thread returns, the type 5 row is still on top; only once the UI
		// looper runs does the private row move up with one unread message.
		assertEquals(3, row(list, 0).getType());
		View shown = rowView(list, 0);
		assertEquals("1条未读消息:你好", ((TextView) shown.findViewById(R.id.news_memo)).getText().toString());
		assertEquals(View.VISIBLE, shown.findViewById(R.id.news_icon_read).getVisibility());
	}

	// The carousel stops paging while the main screen is paused and goes on when it resumes;
	// a chat message after the screen is closed does no harm
	@Test
	public void carouselPausesWithTheScreenAndAClosedScreenTakesChat() {
		login(U1, PWD);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		list = (ListView) c.get().findViewById(R.id.message_list);
		ListView chances = (ListView) c.get().findViewById(R.id.opportunity_list);
		waitFor(() -> list.getHeaderViewsCount() == 1 && chances.getAdapter() != null && RongIM.getInstance()
				.getCurrentConnectionStatus() == RongIM.ConnectionStatusListener.ConnectionStatus.CONNECTED);
		// The carousel is the pager inside the header, adapter position 0.
		ViewPager pager = (ViewPager) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		int shown = pager.getCurrentItem();
		c.pause();
		idle(6000);
		assertEquals(shown, pager.getCurrentItem());
		c.resume();
		idle(6000);
		// Six seconds while paused leave the page unchanged; the same time after resume moves it
		// on by exactly one page.
		assertEquals(shown + 1, pager.getCurrentItem());
		c.pause().stop().destroy();
		// This message reaches the IM instance after the screen is destroyed, and idling
		// afterwards must not throw.
		RongIM.getInstance().deliver(new RongIMClient.Message(TextMessage.obtain("你好")));
		idle(100);
	}

	// A pull to refresh that fails stops the spinner
	@Test
	public void failedRefreshStopsTheSpinner() {
		openMain(U1);
		waitFor(() -> rows(list) == 2);
		SwipeRefreshLayout spinner = (SwipeRefreshLayout) main.findViewById(R.id.fragment_main_message_swipe_container);
		spinner.setRefreshing(true);
		// The refresh after this line cannot reach the server, and the spinner must still stop.
		Config.baseUrl = "http://127.0.0.1:1";
		messages(main).onRefresh();
		waitFor(() -> !spinner.isRefreshing());
	}

	// S2 and S1: only type 1 banners means no header, and row n opens row n
	@Test
	public void noCarouselWhenEveryBannerIsType1AndRowsOpenThemselves() {
		login(U1, PWD);
		// A stored banner list with only a type 1 banner leaves the list without a header, so row
		// 0 is the first message.
		StateUtil.setBannerList("[{\"id\":4,\"type\":1,\"theme\":2,\"title\":\"启动页\"}]");
		main = start(MainActivity.class);
		list = (ListView) main.findViewById(R.id.message_list);
		waitFor(() -> rows(list) == 2);
		assertEquals(0, list.getHeaderViewsCount());
		tapRow(list, 1);
		waitForStarted(YYGHTeamActivity.class);
		tapRow(list, 0);
		assertEquals("私信功能暂不可用", ShadowToast.getTextOfLatestToast());
	}

	// S3: a chance gone from the server leaves the message list when its detail closes
	@Test
	public void goneChanceIsRemovedFromTheList() throws Exception {
		call(token(U1), "base", "subChance&title=X&is_all=1&baoming_end_time=" + (System.currentTimeMillis() + 86400000L));
		long chance = server.notices(2).stream().filter(n -> n.type == 2).findFirst().get().messageId;
		// The chance user 1 published is removed, so user 2 has its notice but its detail finds no
		// chance.
		server.removeChance(chance);
		openMain(U2);
		waitFor(() -> rows(list) == 3);
		// The chance row may come first or second, so the row to tap is chosen by its type.
		tapRow(list, row(list, 0).getType() == 2 ? 0 : 1);
		Intent intent = waitForStarted(ChanceDetailActivity.class);
		ChanceDetailActivity detail = start(ChanceDetailActivity.class, intent);
		waitFor(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		// The result taken back from the closed detail takes the row off the list and its record
		// out of the database.
		assertEquals(2, rows(list));
		assertTrue(newsDao().queryForEq("messageId", chance).isEmpty());
	}

	// S5: a later notice of a one-row type is written into that row, unread again
	@Test
	public void laterResumeNoticeUpdatesTheResumeRow() throws Exception {
		openMain(U1);
		waitFor(() -> rows(list) == 2);
		call(token(U2), "base", "applyChance&id=1");
		messages(main).onRefresh();
		waitFor(() -> rows(list) == 3);
		tapRow(list, 0);
		// A second applicant to chance 1 updates the existing resume row instead of adding one: it
		// turns unread, and its hint starts with the new applicant's nickname.
		call(token("13800000003"), "base", "applyChance&id=1");
		messages(main).onRefresh();
		waitFor(() -> row(list, 0).getIsRead() == 0);
		assertEquals(3, rows(list));
		assertTrue(row(list, 0).getHint().startsWith(server.userByPhone("13800000003").nickname));
	}

	// S6: chance rows are told apart by messageId, not by the local row id
	@Test
	public void chanceNoticesAreKeyedByMessageId() throws Exception {
		NewsBean chance = new NewsBean();
		chance.setType(2);
		// messageId is set to the local id of an existing type 3 row, so two rows keyed by local
		// id would be told apart wrongly; inserting the same chance twice must still leave one
		// type 2 row.
		chance.setMessageId(newsDao().queryForEq("type", 3).get(0).getId());
		newsDao().insertNews(new ArrayList<>(Arrays.asList(chance)));
		newsDao().insertNews(new ArrayList<>(Arrays.asList(chance)));
		assertEquals(1, newsDao().queryForEq("type", 2).size());
	}

	// S18: the topic survives the activity being recreated
	@Test
	public void bannerThemeKeepsItsBannerOnRecreate() {
		BannerBean banner = new BannerBean();
		banner.id = 1;
		// The banner carries only id 1, and its title, loaded by that id, must appear again after
		// recreate.
		ActivityController<BannerThemeActivity> c = Robolectric.buildActivity(BannerThemeActivity.class,
				new Intent().putExtra("banner", banner)).setup();
		c.recreate();
		TextView title = (TextView) c.get().findViewById(R.id.banner_theme_title);
		waitFor(() -> "春季影视招募".equals(title.getText().toString()));
	}
}
