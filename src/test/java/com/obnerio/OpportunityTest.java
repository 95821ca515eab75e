/*
 * Robolectric tests of chances against the stub server: browsing with category, city and sort
 * filters, list paging, the detail page, applying, publishing, "my chances" and "my applications".
 * `call`, `publish` and `token` change server data directly, as other clients would, before or
 * while the app is shown. `popup`, `scrollToEnd`, `pickDays`, `pickPlace` and `button` drive
 * popups, list scrolling, pickers and child screens. Child screens are started from the intent the
 * app recorded, and their result is handed back with receiveResult. `titles` and `rowText` read
 * what the lists' adapters show.
 */
package com.obnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnerio.activitys.ChanceDetailActivity;
import com.obnerio.activitys.CityListActivity;
import com.obnerio.activitys.FixUserInfoAty;
import com.obnerio.activitys.GetLocationActivity;
import com.obnerio.activitys.PerAuthoAty;
import com.obnerio.activitys.PublicChanceActivity;
import com.obnerio.activitys.PublishNewsActivity;
import com.obnerio.activitys.UserApplyedAty;
import com.obnerio.activitys.UserHomeActivity;
import com.obnerio.activitys.selectOppActivity;
import com.obnerio.custom.LoadMoreListView;
import com.obnerio.global.Config;
import com.obnerio.model.OppNewsBean;
import com.obnerio.utils.StateUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Model.Notice;

/** Issue 5: browse, view, apply to, publish chances; my chances and my applications. */
public class OpportunityTest extends AppTestCase {

	/**
	 * One hour in milliseconds, used for deadlines and job times relative to now.
	 */
	private static final long HOUR = 3600000L;

	/** Calls the stub server directly, as another client would; calls are 2 ms apart (distinct times). */
	private String call(String script, String query) {
		// Without the pause, two quick publishes could get the same millisecond on the server, and
		// any ordering by time between them would become undefined.
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// The body is read as UTF-8. Any failure is rethrown unchecked, so the test fails at the
		// call.
		try (InputStream in = new URL(server.url() + "/soaapi/v1/soap/" + script + ".php?" + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Publishes a chance open to all as user 1 (logged in), its sign-up closing deadline ms from now. */
	private void publish(String title, long deadline) {
		// A negative deadline gives a chance that is already closed. For example, -HOUR puts
		// baoming_end_time one hour ago, while the job still runs from 48 to 72 hours ahead.
		long now = System.currentTimeMillis();
		call("base", "act=subChance&is_all=1&token=" + server.userByPhone("13800000001").token + "&title=" + title
				+ "&content=c&baoming_end_time=" + (now + deadline) + "&job_start=" + (now + 48 * HOUR)
				+ "&job_end=" + (now + 72 * HOUR) + "&province=&city=&town=&address=&latlon=");
	}

	private static PopupWindow popup() {
		// The most recent popup the application shadow recorded, which is the filter or sort menu
		// just opened by a click.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** What a fling to the last row reports to the list. */
	private static void scrollToEnd(LoadMoreListView list) {
		// The last two positions are reported as visible. With 21 items, for instance, first = 19
		// and visible = 2, which covers positions 19 and 20.
		int n = list.getAdapter().getCount();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, n - 2, 2, n);
	}

	/** The chance titles the list shows; none while the first page's answer, which sets its adapter, is on its way. */
	private static List<String> titles(ListView list) {
		List<String> r = new ArrayList<>();
		// The adapter is checked on every step because it stays null until the first page arrives.
		// Items that are not OppNewsBean are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof OppNewsBean)
				r.add(((OppNewsBean) list.getAdapter().getItem(i)).title);
		return r;
	}

	private static void waitForTitles(ListView list, String... expected) {
		// The titles must match exactly and in order, not only as a set.
		waitFor(() -> titles(list).equals(Arrays.asList(expected)));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private MainActivity main(String phone) {
		login(phone, "123456");
		return start(MainActivity.class);
	}

	@Test
	public void browseFiltersByCategoryCityAndKeepsPickedCity() {
		start(SplashActivity.class); // copies region.db
		MainActivity main = main("13800000002");
		ListView list = main.findViewById(R.id.opportunity_list);
		// The two chances the stub server starts with.
		waitForTitles(list, "品牌广告拍摄", "电视剧女二号试镜");
		// The category popup is built from this cache, so the clicks below must wait for it.
		waitFor(() -> StateUtil.getCateSecondList() != null);

		click(main, R.id.opp_all_ll);
		ListView left = popup().getContentView().findViewById(R.id.list_left);
		left.performItemClick(null, 2, 0); // 模特
		ListView right = popup().getContentView().findViewById(R.id.list_right);
		right.performItemClick(null, 0, 0); // 平面模特: only the chance open to all
		waitForTitles(list, "品牌广告拍摄");
		assertEquals("平面模特", text(main, R.id.opp_all));

		// Left 0 then right 0 goes back to all categories, so both chances return.
		click(main, R.id.opp_all_ll);
		((ListView) popup().getContentView().findViewById(R.id.list_left)).performItemClick(null, 0, 0);
		((ListView) popup().getContentView().findViewById(R.id.list_right)).performItemClick(null, 0, 0);
		waitForTitles(list, "品牌广告拍摄", "电视剧女二号试镜");

		// With no city picked yet, a dialog comes first. Its negative button leads to the city
		// list.
		click(main, R.id.opp_position_ll);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent pick = waitForStarted(CityListActivity.class);
		CityListActivity cities = start(CityListActivity.class, pick);
		// The search leaves 北京 as row 0 of the city list.
		type(cities, R.id.search_et, "北京");
		((ListView) cities.findViewById(R.id.city_list)).performItemClick(null, 0, 0);
		assertTrue(cities.isFinishing());
		// Hands the city list's result to the main screen, as if the city list had returned it.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		waitForTitles(list, "电视剧女二号试镜");
		assertEquals("北京", text(main, R.id.opp_position));
		// The pick is also saved, and the next click uses it to show that city's districts.
		assertEquals("北京", StateUtil.getUserAddress());

		click(main, R.id.opp_position_ll); // the kept city: its districts, no dialog
		ListView districts = popup().getContentView().findViewById(R.id.list_left);
		assertEquals(5, districts.getAdapter().getCount()); // 全部, 北京 and three districts
		// Item 0, 全部, removes the city filter and resets the label.
		districts.performItemClick(null, 0, 0);
		waitForTitles(list, "品牌广告拍摄", "电视剧女二号试镜");
		assertEquals("地理位置", text(main, R.id.opp_position));
	}

	@Test
	public void sortResetsAndListPagesUntilAShortPageAndRefreshes() {
		// Nineteen open chances and one closed one are published as user 1. With the two stub
		// chances, that makes 22.
		login("13800000001", "123456");
		for (int i = 0; i < 19; i++)
			publish("open" + i, 24 * HOUR);
		publish("closed", -HOUR);
		MainActivity main = start(MainActivity.class);
		LoadMoreListView list = main.findViewById(R.id.opportunity_list);
		waitFor(() -> titles(list).size() == 20);
		// The first page holds 20 chances. Under the default sort the closed chance is not among
		// them; it is the last of all 22.
		assertTrue(!titles(list).contains("closed"));

		click(main, R.id.opp_smart_ll);
		popup().getContentView().findViewById(R.id.chance_smart_time).performClick();
		// Sorting by time puts the latest publish, "closed", first. Picking the smart sort again
		// restores the default order and label.
		waitFor(() -> "closed".equals(titles(list).get(0)));
		click(main, R.id.opp_smart_ll);
		popup().getContentView().findViewById(R.id.chance_smart_new).performClick();
		waitFor(() -> !titles(list).contains("closed"));
		assertEquals("智能排序", text(main, R.id.opp_smart));

		scrollToEnd(list);
		// The second page adds the remaining 2, giving 22 in total.
		waitFor(() -> titles(list).size() == 22);
		assertEquals("closed", titles(list).get(21));
		// The second page had 2 rows, fewer than 20, so no further page is requested and the "no
		// more" footer shows.
		scrollToEnd(list); // a short page ended paging
		idle(300);
		assertEquals(22, titles(list).size());
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_more_textView).getVisibility());

		publish("fresh", 24 * HOUR);
		SwipeRefreshLayout refresh = main.findViewById(R.id.fragment_main_message_opportunity_container);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
		// A refresh reloads page one, so the new chance leads and the list is back to 20.
		waitFor(() -> titles(list).size() == 20 && "fresh".equals(titles(list).get(0)));

		// Port 1 on localhost refuses the connection, so the page fails and shows the toast. After
		// the URL is restored, the same page is asked for again: 20 + 3 = 23, the 19 + 1 + 1
		// published chances plus the 2 stub ones.
		Config.baseUrl = "http://127.0.0.1:1"; // a failed page ends loading and is asked for again
		scrollToEnd(list);
		waitFor(() -> "网络请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		Config.baseUrl = server.url();
		scrollToEnd(list);
		waitFor(() -> titles(list).size() == 23);
	}

	@Test
	public void aPageAnsweredWithoutAListEndsLoading() {
		login("13800000001", "123456");
		// Eighteen plus the two stub chances fill exactly one page of 20, so a second page is
		// requested.
		for (int i = 0; i < 18; i++)
			publish("open" + i, 24 * HOUR);
		MainActivity main = start(MainActivity.class);
		LoadMoreListView list = main.findViewById(R.id.opportunity_list);
		waitFor(() -> titles(list).size() == 20);
		token("13800000001"); // logged in on another device: the next page comes without a list
		scrollToEnd(list);
		waitFor(() -> "该地区暂无数据！".equals(ShadowToast.getTextOfLatestToast()));
		// Even without a list in the answer, the loading spinner must be hidden.
		assertEquals(View.GONE, list.findViewById(R.id.load_more_progressBar).getVisibility());
	}

	@Test
	public void rowOpensDetailWithPublisherAndViewersAndAGoneChanceCloses() {
		MainActivity main = main("13800000002");
		ListView list = main.findViewById(R.id.opportunity_list);
		waitForTitles(list, "品牌广告拍摄", "电视剧女二号试镜");
		// Position 1 is 电视剧女二号试镜, whose publisher details, place and deadline come from the stub
		// data.
		list.performItemClick(null, 1, 0);
		ChanceDetailActivity detail = start(ChanceDetailActivity.class, waitForStarted(ChanceDetailActivity.class));
		waitFor(() -> detail.findViewById(R.id.publish_chance_title) != null);
		assertEquals("电视剧女二号试镜", text(detail, R.id.publish_chance_title));
		assertTrue(text(detail, R.id.publish_chance_deadline).startsWith("剩9天"));
		assertEquals("北京朝阳区", text(detail, R.id.work_location));
		assertTrue(text(detail, R.id.worktime).contains(" 至 "));
		assertEquals("林导", text(detail, R.id.publish_name));
		assertEquals("资深导演", text(detail, R.id.job));
		assertEquals(1, ((GridView) detail.findViewById(R.id.publish_chance_grid)).getAdapter().getCount());

		// Id 999 names a chance the server does not have, so the page closes with a toast.
		OppNewsBean gone = new OppNewsBean();
		gone.id = 999;
		ChanceDetailActivity closed = start(ChanceDetailActivity.class,
				new Intent().putExtra("chancebean", gone));
		waitFor(closed::isFinishing);
		assertEquals("该机会已被删除", ShadowToast.getTextOfLatestToast());

		Config.baseUrl = "http://127.0.0.1:1"; // a failed load closes its dialog and says so
		start(ChanceDetailActivity.class, new Intent().putExtra("id", "1"));
		// The loading dialog shown by the page that just started. It must close once the request
		// to the refused port fails.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals("网络请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	private ChanceDetailActivity detail(String id) {
		ChanceDetailActivity detail = start(ChanceDetailActivity.class, new Intent().putExtra("id", id));
		// btn_next only exists once the page's content has been put in place after the server
		// answers.
		waitFor(() -> detail.findViewById(R.id.btn_next) != null);
		return detail;
	}

	@Test
	public void applyWithMessageTurnsButtonToAppliedAndNotifiesPublisher() {
		login("13800000003", "123456");
		ChanceDetailActivity detail = detail("1");
		// A second detail page for chance 2 is opened to check that the first page still applies
		// to chance 1.
		detail("2"); // a second detail page leaves the first one's chance alone
		click(detail, R.id.btn_next);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.chance_apply_et)).setText("我有古装剧经验");
		dialog.findViewById(R.id.chance_apply_apply).performClick();
		waitFor(() -> detail.findViewById(R.id.btn_next) != null
				&& "已报名，查看进展".equals(text(detail, R.id.btn_next)));
		// The publisher, user 1, gets a type 5 notice naming the applicant and the chance. The
		// server's application list now shows status 20.
		Notice n = server.notices(1).get(0);
		assertEquals(5, n.type);
		assertEquals("阿杰申请了“电视剧女二号试镜”", n.hint);
		assertTrue(call("club", "act=applyList&pageIndex=1&pageSize=15&token=" + StateUtil.getTicket())
				.contains("\"status\":20"));

		// Once applied, the same button opens the applicant's own applications.
		click(detail, R.id.btn_next);
		waitForStarted(UserApplyedAty.class);
	}

	@Test
	public void applyGatesSendIncompleteProfileToFixInfoNoProjectToPublishAndRefuseOwnChance() {
		// With an empty real name the profile is incomplete, so applying offers the fix-profile
		// screen with type 1.
		server.userByPhone("13800000003").real_name = "";
		login("13800000003", "123456");
		click(detail("1"), R.id.btn_next);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(1, waitForStarted(FixUserInfoAty.class).getIntExtra("type", 0));

		StateUtil.logout();
		login("13800000002", "123456");
		// User 2 is instead sent to PublishNewsActivity with type 2.
		click(detail("1"), R.id.btn_next);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(2, waitForStarted(PublishNewsActivity.class).getIntExtra("type", 0));

		StateUtil.logout();
		login("13800000001", "123456");
		// User 1 published chance 1, so the app refuses with a toast and the server records no
		// type 5 notice.
		click(detail("1"), R.id.btn_next);
		assertEquals("自己不能申请", ShadowToast.getTextOfLatestToast());
		assertTrue(server.notices(1).stream().noneMatch(x -> x.type == 5));
	}

	/** Sets the open date-time picker days ahead of where it opened and confirms it. */
	private static void pickDays(int days) {
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker date = picker.findViewById(R.id.np_date);
		// Only the value-change listener is called, reporting a move from 3 to 3 + days. For
		// example, pickDays(2) reports 3 to 5. idle(0) then runs the work the confirm button
		// posted.
		shadowOf(date).getOnValueChangeListener().onValueChange(date, 3, 3 + days);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	private static Button button(ViewGroup root, String text) {
		// Returns the first Button with the given text in child order, searching nested groups
		// depth first. It returns null if none matches.
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof Button && text.equals(((Button) v).getText().toString()))
				return (Button) v;
			if (v instanceof ViewGroup && button((ViewGroup) v, text) != null)
				return button((ViewGroup) v, text);
		}
		return null;
	}

	@Test
	public void verifiedUserPublishesChanceWithPickersPlaceAndCategoriesAndItLists() {
		start(SplashActivity.class);
		MainActivity main = main("13800000001");
		waitFor(() -> StateUtil.getCateSecondList() != null);
		// The main screen's fifth bottom button opens a popup whose linear_dongtai entry starts
		// the publish screen.
		click(main, R.id.main_group_btn5);
		popup().getContentView().findViewById(R.id.linear_dongtai).performClick();
		PublicChanceActivity pub = start(PublicChanceActivity.class, waitForStarted(PublicChanceActivity.class));
		type(pub, R.id.ed_title, "话剧演员招募");
		type(pub, R.id.detail_requirement, "需有舞台经验");
		// The work-time click opens a picker for the start and then one for the end. Here the
		// start is confirmed as picked and the end two days on.
		click(pub, R.id.worktime);
		pickDays(0);
		pickDays(2);
		click(pub, R.id.signUp_endTime);
		pickDays(1);
		assertTrue(text(pub, R.id.worktime).contains("  ——  "));

		pickPlace(pub);
		assertEquals("朝阳剧场", text(pub, R.id.location_work));
		// The picked place is also added to the saved search history.
		assertEquals(Arrays.asList("朝阳剧场"), StateUtil.getSearchLocationHistory());

		click(pub, R.id.spread_scope);
		Intent scope = waitForStarted(selectOppActivity.class);
		selectOppActivity cates = start(selectOppActivity.class, scope);
		// The category screen's root layout is searched for the button labelled 影视演员, and
		// right_btn confirms the pick.
		button(cates.findViewById(R.id.root_layout), "影视演员").performClick();
		click(cates, R.id.right_btn);
		shadowOf(pub).receiveResult(scope, Activity.RESULT_OK, shadowOf(cates).getResultIntent());
		assertEquals("影视演员", text(pub, R.id.spread_scope));

		click(pub, R.id.right_btn);
		waitFor(pub::isFinishing);
		// With that one category picked, the push reaches one user, user 2, whose notice carries
		// the title.
		assertEquals("发布成功，已推送给1位用户", ShadowToast.getTextOfLatestToast());
		assertEquals("话剧演员招募", server.notices(2).get(0).title);
		String list = call("base", "act=ChanceList&pageIndex=1&pageSize=20&cate_id=101&region_id=10&type=3&token="
				+ StateUtil.getTicket());
		// In a list filtered by category 101 and region 10, the new chance must come before
		// 电视剧女二号试镜. The whole body is the failure message.
		assertTrue(list, list.indexOf("话剧演员招募") < list.indexOf("电视剧女二号试镜"));
	}

	@Test
	public void publishingWithTheShownScopeGoesToAllJobsAndPickersKeepYearAndMinute() {
		login("13800000001", "123456");
		PublicChanceActivity pub = start(PublicChanceActivity.class);
		type(pub, R.id.ed_title, "群演招募");
		type(pub, R.id.detail_requirement, "c");
		click(pub, R.id.worktime);
		pickDays(0);
		AlertDialog end = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker minute = end.findViewById(R.id.np_minute), date = end.findViewById(R.id.np_date);
		// Setting the minute and calling its listener by hand stands for the user turning the
		// minute wheel.
		minute.setValue(1);
		shadowOf(minute).getOnValueChangeListener().onValueChange(minute, 0, 1);
		// Each reported change from 3 to 6 moves the date three days, so 122 calls give 366 days.
		for (int i = 0; i < 122; i++) // 366 days on, past a New Year
			shadowOf(date).getOnValueChangeListener().onValueChange(date, 3, 6);
		assertEquals(1, minute.getValue());
		end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_MONTH, 366);
		String to = text(pub, R.id.worktime).split("  ——  ")[1];
		// The end is expected exactly 366 days on, and minute value 1 shows as ":30".
		assertTrue(to, to.startsWith(String.format("%tF", next)) && to.endsWith(":30"));
		click(pub, R.id.signUp_endTime);
		pickDays(1);
		pickPlace(pub);

		// Leaving the shown scope, 所有职业, sends the chance to every job, which reaches 2 users.
		assertEquals("所有职业", text(pub, R.id.spread_scope));
		click(pub, R.id.right_btn);
		waitFor(pub::isFinishing);
		assertEquals("发布成功，已推送给2位用户", ShadowToast.getTextOfLatestToast());
	}

	/** Picks 朝阳剧场 as the work place through GetLocationActivity. */
	private static void pickPlace(PublicChanceActivity pub) {
		click(pub, R.id.location_work);
		Intent place = waitForStarted(GetLocationActivity.class);
		GetLocationActivity location = start(GetLocationActivity.class, place);
		type(location, R.id.title_et, "朝阳剧场");
		type(location, R.id.address_et, "朝阳路1号");
		// The idle lets the typed place settle before right_btn returns it.
		idle(100);
		click(location, R.id.right_btn);
		shadowOf(pub).receiveResult(place, Activity.RESULT_OK, shadowOf(location).getResultIntent());
	}

	private String token(String phone) {
		// The login, made outside the app, gives the phone a new token on the server. Any token
		// the app holds for that phone is then no longer the current one.
		call("user", "act=login&phoneNum=" + phone + "&passWord=e14fcd72fc01736928c70c08a0328de5");
		return server.userByPhone(phone).token;
	}

	private static String rowText(ListView list, int position, int id) {
		// Each call builds a fresh row with no view to reuse.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void myChancesShowApplicationCountsAndStatesPageAndOpenDetail() {
		login("13800000001", "123456");
		// User 1 ends up with 16 chances: 13 open, 1 closed and the 2 from the stub data.
		for (int i = 0; i < 13; i++)
			publish("open" + i, 24 * HOUR);
		publish("closed", -HOUR);
		call("base", "act=applyChance&id=1&msg=&token=" + token("13800000003"));
		UserHomeActivity home = start(UserHomeActivity.class, new Intent().putExtra("userId", "1"));
		click(home, R.id.row_chance);
		waitFor(() -> home.findViewById(R.id.discovery_list) != null);
		LoadMoreListView list = home.findViewById(R.id.discovery_list);
		// The first page holds 15 chances plus a footer item, the second page adds the last one,
		// and a further scroll brings nothing.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15 + 1);
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 16 + 1);
		scrollToEnd(list);
		idle(300);
		assertEquals(16 + 1, list.getAdapter().getCount());
		// Row 0 is the latest publish, the closed chance. Row 15 is chance 1, with the one
		// application made above.
		assertEquals("已经截止申请", rowText(list, 0, R.id.status_msg));
		assertEquals("正在接收申请", rowText(list, 1, R.id.status_msg));
		assertEquals("0", rowText(list, 1, R.id.receive));
		assertEquals("1", rowText(list, 15, R.id.receive));
		// Position 16 is the footer, so clicking it starts nothing.
		list.performItemClick(null, 16, 0);
		assertNull(nextStarted());
		list.performItemClick(null, 15, 0);
		assertEquals("1", waitForStarted(ChanceDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void emptyChanceListOffersToPublishAndUnverifiedUserIsSentToVerify() {
		login("13800000002", "123456");
		UserHomeActivity home = start(UserHomeActivity.class, new Intent().putExtra("userId", "2"));
		click(home, R.id.row_chance);
		waitFor(() -> home.findViewById(R.id.list_empty_tip) != null
				&& home.findViewById(R.id.list_empty_tip).isShown());
		assertEquals("您还没有发布过机会", text(home, R.id.list_empty_tip));
		click(home, R.id.list_empty_btn);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// User 2 is not verified, so the empty list's publish button asks them to verify first.
		assertEquals("认证会员才能发布机会！现在去认证？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStarted(PerAuthoAty.class);
	}

	@Test
	public void myApplicationsShowProgressSteps() {
		server.setAuth(2, 2, null); // 小雨 publishes chance 1000 while verified, then loses the badge
		long now = System.currentTimeMillis();
		call("base", "act=subChance&is_all=1&title=extra&content=c&baoming_end_time=" + (now + HOUR) + "&job_start=" + now
				+ "&job_end=" + (now + HOUR) + "&province=&city=&town=&address=&latlon=&token=" + token("13800000002"));
		server.userByPhone("13800000002").permission = 0;
		login("13800000003", "123456");
		call("base", "act=applyChance&id=1000&msg=&token=" + StateUtil.getTicket());
		call("base", "act=applyChance&id=1&msg=&token=" + StateUtil.getTicket());
		call("base", "act=applyChance&id=2&msg=&token=" + StateUtil.getTicket());
		String publisher = token("13800000001");
		// The publisher reads the resumes and rejects one application with status 40.
		String resumes = call("club", "act=resumeList&status=0&pageIndex=1&pageSize=20&token=" + publisher);
		// The greedy leading .* makes the group capture the last apply_id in the body.
		String applyId = resumes.replaceAll("(?s).*\"apply_id\":(\\d+).*", "$1"); // the oldest: chance 1
		call("club", "act=interview&status=40&id=" + applyId + "&token=" + publisher);
		UserApplyedAty applied = start(UserApplyedAty.class);
		ListView list = applied.findViewById(R.id.discovery_list);
		// Three applications plus a footer item.
		waitFor(() -> list.getAdapter().getCount() == 3 + 1);
		View row = list.getAdapter().getView(1, null, list); // 林导's badge
		// Position 1's row is reused for position 2. The badge it showed for 林导 must not stay for
		// 小雨, who lost verification after publishing.
		list.getAdapter().getView(2, row, list); // the row recycled for 小雨
		assertNotEquals(R.drawable.huang_v,
				shadowOf(((ImageView) row.findViewById(R.id.user_level)).getDrawable()).getCreatedFromResId());
		assertEquals("品牌广告拍摄", rowText(list, 0, R.id.title));
		assertEquals("简历还未查看", rowText(list, 0, R.id.status2_text));
		assertEquals("没有面试通知", rowText(list, 0, R.id.status3_text));
		assertEquals("电视剧女二号试镜", rowText(list, 1, R.id.title));
		assertTrue(rowText(list, 1, R.id.status2_text).endsWith(" 查看你的简历"));
		// Row 1 shows that the resume was viewed and that status 40 rejected it. Row 0 shows no
		// progress yet.
		assertTrue(rowText(list, 1, R.id.status3_text).endsWith(" 抱歉,你不符合需求"));
	}

	@Test
	public void anExpiredChanceCannotBeAppliedAndTheCountdownRunsOutToExpired() {
		login("13800000001", "123456");
		publish("closed", -HOUR);
		long end = System.currentTimeMillis() + 8000;
		publish("soon", 8000);
		// Chance 1000 closed an hour ago, so the page shows it as expired and the apply button is
		// disabled.
		ChanceDetailActivity closed = detail("1000");
		assertEquals("信息已过期", text(closed, R.id.publish_chance_deadline));
		assertEquals("机会已过期，下次要快一点哦！", text(closed, R.id.btn_next));
		assertTrue(!closed.findViewById(R.id.btn_next).isEnabled());
		ChanceDetailActivity soon = detail("1001");
		// Chance 1001 closes 8 seconds after publishing, so its countdown starts at zero days,
		// hours and minutes.
		assertTrue(text(soon, R.id.publish_chance_deadline).startsWith("剩0天0小时0分"));
		try {
			// Real time must pass the deadline first, because the expiry is judged against the
			// clock. idle(8000) then lets the countdown's posted ticks run until it shows expired.
			Thread.sleep(Math.max(0, end - System.currentTimeMillis()));
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		idle(8000);
		assertEquals("信息已过期", text(soon, R.id.publish_chance_deadline));
	}

	@Test
	public void categoryFilterCopesWithoutCategoryCacheAndScopePreselectsWholeIdsOnly() {
		MainActivity main = main("13800000002");
		ListView list = main.findViewById(R.id.opportunity_list);
		waitForTitles(list, "品牌广告拍摄", "电视剧女二号试镜");
		waitFor(() -> StateUtil.getCateSecondList() != null);
		// An empty second-level cache leaves the right list empty for a category. Left 0 with
		// right 0 still gives 全部分类.
		StateUtil.setCateSecondList(""); // the second level never arrived
		click(main, R.id.opp_all_ll);
		ListView left = popup().getContentView().findViewById(R.id.list_left);
		ListView right = popup().getContentView().findViewById(R.id.list_right);
		left.performItemClick(null, 1, 0);
		assertEquals(0, right.getAdapter().getCount());
		left.performItemClick(null, 0, 0);
		right.performItemClick(null, 0, 0);
		assertEquals("全部分类", text(main, R.id.opp_all));
		StateUtil.setCateTotalList(""); // nothing cached
		click(main, R.id.opp_all_ll);
		// With no cached categories, the left list has only one entry.
		assertEquals(1, ((ListView) popup().getContentView().findViewById(R.id.list_left)).getAdapter().getCount());

		StateUtil.setCateTotalList("[{\"cate_id\":9,\"cate_name\":\"演员\"}]");
		StateUtil.setCateSecondList("[{\"cate_id\":1,\"cate_name\":\"替身\",\"parent_id\":9},"
				+ "{\"cate_id\":13,\"cate_name\":\"群演\",\"parent_id\":9}]");
		// The preselected ids "13" must tick 群演 alone, not also 替身, whose id 1 is the start of
		// "13". The result therefore holds just "13".
		selectOppActivity scope = start(selectOppActivity.class, new Intent().putExtra("type", 2).putExtra("cate", "13"));
		click(scope, R.id.right_btn);
		assertEquals("13", shadowOf(scope).getResultIntent().getStringExtra("idStr"));
	}
}
