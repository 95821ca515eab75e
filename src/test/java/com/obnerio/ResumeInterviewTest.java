/*
 * Exercises the resume review and interview invitation flows end to end against the local test
 * server from AppTestCase. Applicants apply, the publisher reviews received resumes by status tab,
 * marks one unsuitable or sends an interview, and the applicant then finds the invitation in their
 * own list and messages. The call, token, apply and invite helpers change server state directly
 * over HTTP, while applyThroughScreen, openResumes, openFirst and pickTomorrow drive activities as
 * a user would. Paging checks use rows and scrollToEnd, which make LoadMoreListView ask for the
 * next page. Several tests point the shared static Config.baseUrl at an unreachable or empty
 * server to force failures.
 */
package com.obnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.obnerio.activitys.AuditionInfoAty;
import com.obnerio.activitys.ChanceDetailActivity;
import com.obnerio.activitys.GetLocationActivity;
import com.obnerio.activitys.PhotoPickActivity;
import com.obnerio.activitys.PublishNewsActivity;
import com.obnerio.activitys.ResumeListActivity;
import com.obnerio.activitys.UserHomeActivity;
import com.obnerio.activitys.UserResumeAty;
import com.obnerio.activitys.WorkInviteActivity;
import com.obnerio.custom.LoadMoreListView;
import com.obnerio.global.Config;
import com.obnerio.service.PublishDynamicService;
import com.obnerio.utils.DateTimeUtil;
import com.obnerio.utils.MD5Util;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Relies on helpers and the server field from AppTestCase: login, start, click, type, idle,
 * waitFor, waitForStarted and nextStarted.
 */
public class ResumeInterviewTest extends AppTestCase {

	/** The intent of the resume opened last from the list. */
	private Intent opened;

	/** A request sent the way the app sends it, answered synchronously (test setup). */
	private String call(String script, String query) throws Exception {
		// Parameters travel in the query string of a POST with no body and are not encoded here,
		// so callers must encode non-ASCII values themselves, as enc does for invite.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/soaapi/v1/soap/" + script + ".php?" + query).openConnection();
		c.setRequestMethod("POST");
		// Reading the whole body makes the request finish before this returns, so the server state
		// it changed can be checked on the next line.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private String token(String phone) throws Exception {
		// The password is hashed with MD5Util, as the app does before login. The response body is
		// ignored, and the token is read back from the server's record for that phone after the
		// login.
		call("user", "act=login&phoneNum=" + phone + "&passWord=" + MD5Util.md5("123456"));
		return server.userByPhone(phone).token;
	}

	private void apply(String phone, long chance, String msg) throws Exception {
		// The message goes into the query unencoded, so callers pass plain ASCII messages.
		call("base", "act=applyChance&token=" + token(phone) + "&id=" + chance + "&msg=" + msg);
	}

	/** User 3 applies to chance 1 through ChanceDetailActivity and its apply dialog. */
	private void applyThroughScreen(String msg) {
		login("13800000003", "123456");
		// The chance id is passed as a String extra named "id", not as a number.
		ChanceDetailActivity detail = start(ChanceDetailActivity.class, new Intent().putExtra("id", "1"));
		waitFor(() -> detail.findViewById(R.id.btn_next) != null);
		click(detail, R.id.btn_next);
		// The apply dialog is the most recent AlertDialog, the one the click on btn_next opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.chance_apply_et)).setText(msg);
		dialog.findViewById(R.id.chance_apply_apply).performClick();
		// The apply request runs off the test thread, so this polls until the server holds user
		// 3's application to chance 1.
		waitFor(() -> server.apply(1, 3) != null);
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static int rows(ListView list) {
		// The adapter count includes header and footer views, such as the load-more footer.
		// Example: a page of 20 rows with one footer gives a count of 21, and this returns 20.
		return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
	}

	private static String rowText(ListView list, int position, int id) {
		// A fresh row is built with a null convertView. The position is an adapter position, so
		// header rows count, which is why project rows are read at position 1.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Scrolls the list to its end as a fling does, which asks for the next page. */
	private static void scrollToEnd(ListView list) {
		LoadMoreListView l = (LoadMoreListView) list;
		int total = list.getAdapter().getCount();
		// Fling, then a scroll whose last visible item reaches the end, then idle. Example: with a
		// total of 21, the first visible item is 16 and 5 are visible, so 16 + 5 = 21 is the end.
		l.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		l.onScroll(l, total - 5, 5, total);
		l.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A load-more that fails on the network, then the next scroll to the end. */
	private void failLoadMoreThenScrollAgain(ListView l) {
		// Nothing listens on port 1 of loopback, so the connection is refused and the load-more
		// fails quickly. The toast count is taken first so the wait below sees the new failure
		// toast.
		Config.baseUrl = "http://127.0.0.1:1";
		int toasts = ShadowToast.shownToastCount();
		scrollToEnd(l);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// The real server is restored before the second scroll, so that scroll only loads if the
		// failed page was not counted as loaded.
		Config.baseUrl = server.url();
		scrollToEnd(l);
	}

	private ResumeListActivity openResumes() {
		login("13800000001", "123456");
		return start(ResumeListActivity.class);
	}

	@Test
	public void receivedResumesListByTabPageAndOpenOne() throws Exception {
		// User 3 applies to chance 1 through the screen, then 21 newly registered users apply to
		// chance 2. That makes 22 received applications, one more page than the first 20.
		applyThroughScreen("我想试试");
		for (int i = 0; i < 21; i++) {
			// The index is zero-padded to four digits, for example i = 7 gives a suffix of 0007,
			// so every phone number has the same length.
			String phone = "1390000" + String.format("%04d", i);
			call("user", "act=sendCode&phoneNum=" + phone);
			// Registration takes three calls in order: send a code, check it using the code the
			// server recorded for the phone, then register.
			call("user", "act=checkCode&phoneNum=" + phone + "&code=" + server.smsCode(phone, "register"));
			call("user", "act=register&phoneNum=" + phone + "&passWord=x&nickName=u" + i + "&sex=1");
			apply(phone, 2, "m" + i);
		}
		ResumeListActivity a = openResumes();
		ListView l = list(a, R.id.resume_list);
		waitFor(() -> rows(l) == 20);
		// a failed load-more is asked for again by the next scroll
		failLoadMoreThenScrollAgain(l);
		// The retried page adds the remaining 2 rows, 20 + 2 = 22. The application made through
		// the screen is the last row, at index 21.
		waitFor(() -> rows(l) == 22);
		assertEquals("阿杰", rowText(l, 21, R.id.resume_list_invite_nickname));
		assertEquals("我想试试", rowText(l, 21, R.id.applicant_content));

		// one invited, one not suitable, as the publisher decides them
		String t = server.userByPhone("13800000001").token;
		// The tab checks below expect the status 40 application under rb3 and the status 30
		// application under rb2. The other tests show 40 after marking not suitable and 30 after
		// sending an interview.
		call("club", "act=interview&id=" + server.apply(1, 3).id + "&status=40&token=" + t);
		call("club", "act=interview&id=" + server.apply(2, server.userByPhone("13900000000").id).id + "&status=30&token=" + t);
		((RadioButton) a.findViewById(R.id.rb3)).setChecked(true);
		waitFor(() -> rows(l) == 1);
		assertEquals("阿杰", rowText(l, 0, R.id.resume_list_invite_nickname));
		((RadioButton) a.findViewById(R.id.rb2)).setChecked(true);
		// Both the count and the name are checked because the previous tab's single row would
		// satisfy the count alone.
		waitFor(() -> rows(l) == 1 && rowText(l, 0, R.id.resume_list_invite_nickname).equals("u0"));

		// The item click passes adapter position 0. The opened intent carries type 2, the
		// applicant's user id, the application id and its status.
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		Intent opened = waitForStarted(UserResumeAty.class);
		assertEquals(2, opened.getIntExtra("type", 0));
		assertEquals(server.userByPhone("13900000000").id + "", opened.getStringExtra("userId"));
		assertEquals(server.apply(2, server.userByPhone("13900000000").id).id + "", opened.getStringExtra("id"));
		assertEquals(30, opened.getIntExtra("applyStatus", 0));
		// Tapping the avatar of the same row opens UserHomeActivity for the same user id.
		l.getAdapter().getView(0, null, l).findViewById(R.id.resume_list_invite_img).performClick();
		assertEquals(opened.getStringExtra("userId"), waitForStarted(UserHomeActivity.class).getStringExtra("userId"));

		// an answer that is no list (the server fails on a deleted chance) closes the dialog and says so
		server.removeChance(2);
		((RadioButton) a.findViewById(R.id.rb1)).setChecked(true);
		// The dialog is taken right after the tab switch, so it is the loading dialog of that
		// request.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals("加载数据失败！", ShadowToast.getTextOfLatestToast());
		// so does an empty answer
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		Config.baseUrl = "http://127.0.0.1:" + empty.getAddress().getPort();
		((RadioButton) a.findViewById(R.id.rb2)).setChecked(true);
		Dialog emptyLoading = ShadowDialog.getLatestDialog();
		waitFor(() -> !emptyLoading.isShowing());
		// The server is stopped once the dialog has closed, so the request has already been
		// answered.
		empty.stop(0);
		assertEquals("加载数据失败！", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the first received resume from the list, as a tap does, and returns the started UserResumeAty. */
	private UserResumeAty openFirst(ListView l) {
		waitFor(() -> rows(l) > 0);
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		// The intent is kept in the opened field so the test can later hand its result back to
		// ResumeListActivity. Robolectric only records the start, so the activity is built from
		// that intent on the next line.
		opened = waitForStarted(UserResumeAty.class);
		return start(UserResumeAty.class, opened);
	}

	@Test
	public void reviewShowsApplicantAndProjectsAndNotSuitableReloadsList() throws Exception {
		apply("13800000003", 1, "hi");
		// The birthday is 30 years ago plus one day, so this year's birthday has not come yet and
		// the screen shows age 29.
		Calendar birthday = Calendar.getInstance();
		birthday.add(Calendar.YEAR, -30);
		birthday.add(Calendar.DATE, 1);
		call("user", "act=editMemInfo&token=" + token("13800000003") + "&birthday=" + birthday.getTimeInMillis());
		ResumeListActivity a = openResumes();
		ListView l = list(a, R.id.resume_list);
		UserResumeAty r = openFirst(l);
		waitFor(() -> "阿杰的演艺简历".equals(((TextView) r.findViewById(R.id.top_text1)).getText().toString()));
		assertEquals("年龄：29岁", ((TextView) r.findViewById(R.id.age)).getText().toString());
		TextView tag = (TextView) r.findViewById(R.id.tag);
		assertEquals(View.VISIBLE, tag.getVisibility());
		assertEquals("技能：摄影", tag.getText().toString());
		ListView projects = list(r, R.id.discovery_list);
		waitFor(() -> rows(projects) == 1);
		// With 1 data row, position 1 is used because position 0 is the list header.
		assertEquals("广告片《晨光》", rowText(projects, 1, R.id.product_name));
		assertEquals(View.VISIBLE, r.findViewById(R.id.bottom_layout2).getVisibility());

		// A second application is made before the decision, so the reload after the result should
		// list 2 rows.
		apply("13800000002", 2, "hello");
		click(r, R.id.not_fit_btn);
		waitFor(r::isFinishing);
		assertEquals("已标记为不合适", ShadowToast.getTextOfLatestToast());
		assertEquals(10, shadowOf(r).getResultCode());
		assertEquals(40, server.apply(1, 3).status);
		shadowOf(a).receiveResult(opened, 10, null);
		waitFor(() -> rows(l) == 2);
	}

	/** Opens the time picker, turns the date wheel one day on as the user does, and confirms. */
	private static void pickTomorrow(AuditionInfoAty f) {
		click(f, R.id.edit1);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// Calls the wheel's private setValueInternal with notify set to true, so the wheel's
		// change listeners run as they would during a user scroll.
		ReflectionHelpers.callInstanceMethod(picker.findViewById(R.id.np_date), "setValueInternal",
				ClassParameter.from(int.class, 4), ClassParameter.from(boolean.class, true));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work so the confirmed time is applied to the form before the
		// test goes on.
		idle(0);
	}

	@Test
	public void inviteSendsInterviewAndApplicantFindsItInInvitationsAndMessages() throws Exception {
		apply("13800000003", 1, "hi");
		Context app = RuntimeEnvironment.getApplication();
		// Copies the bundled region.db to the path that getDatabasePath returns, creating the
		// folder and replacing any earlier copy, before the invitation form opens.
		try (InputStream in = app.getAssets().open("region.db")) {
			app.getDatabasePath("region.db").getParentFile().mkdirs();
			Files.copy(in, app.getDatabasePath("region.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ResumeListActivity a = openResumes();
		UserResumeAty r = openFirst(list(a, R.id.resume_list));
		click(r, R.id.audition_btn);
		Intent form = waitForStarted(AuditionInfoAty.class);
		AuditionInfoAty f = start(AuditionInfoAty.class, form);
		// The form starts filled with the publisher's contact name and phone.
		assertEquals("林一", ((TextView) f.findViewById(R.id.edit3)).getText().toString());
		assertEquals("13800000001", ((TextView) f.findViewById(R.id.edit4)).getText().toString());

		pickTomorrow(f);

		click(f, R.id.edit2);
		Intent where = waitForStarted(GetLocationActivity.class);
		GetLocationActivity g = start(GetLocationActivity.class, where);
		type(g, R.id.title_et, "星光大厦");
		type(g, R.id.address_et, "朝阳路1号");
		click(g, R.id.right_btn);
		// Robolectric does not route activity results, so the location screen's result code and
		// intent are passed to the form by hand.
		shadowOf(f).receiveResult(where, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
		assertEquals("星光大厦", ((TextView) f.findViewById(R.id.edit2)).getText().toString());
		type(f, R.id.edit5, "502室");
		click(f, R.id.send_btn);
		waitFor(f::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// Forwarding the form's result makes the resume screen finish with 10, which is then
		// forwarded to the list as well.
		shadowOf(r).receiveResult(form, shadowOf(f).getResultCode(), null);
		assertTrue(r.isFinishing());
		assertEquals(10, shadowOf(r).getResultCode());
		assertEquals(30, server.apply(1, 3).status);
		shadowOf(a).receiveResult(opened, 10, null);
		((RadioButton) a.findViewById(R.id.rb2)).setChecked(true);
		ListView l = list(a, R.id.resume_list);
		// The wait checks the row text, not only the count, so it passes only once the list has
		// reloaded with the interview place.
		waitFor(() -> rows(l) == 1 && rowText(l, 0, R.id.content2).equals("地点：朝阳路1号"));
		assertEquals("面试时间：" + DateTimeUtil.formatDateTime(server.apply(1, 3).view_time), rowText(l, 0, R.id.applicant_content));

		// Switches to the applicant to check that the invitation reached them.
		login("13800000003", "123456");
		WorkInviteActivity w = start(WorkInviteActivity.class);
		ListView invites = list(w, R.id.work_invite_list);
		waitFor(() -> invites.getAdapter() != null && rows(invites) == 1);
		assertEquals("电视剧女二号试镜", rowText(invites, 0, R.id.title));
		assertEquals("林一", rowText(invites, 0, R.id.invite_name));
		assertTrue(rowText(invites, 0, R.id.invite_location).endsWith("朝阳路1号502室"));
		assertTrue(server.apply(1, 3).view_time > System.currentTimeMillis());

		MainActivity main = start(MainActivity.class);
		ListView messages = list(main, R.id.message_list);
		// A one-element array holds the match because the lambda can only capture effectively
		// final variables. rows excludes headers, so the header count is added to get adapter
		// positions.
		int[] at = {-1};
		waitFor(() -> {
			for (int i = 0; i < rows(messages); i++)
				if (rowText(messages, i + messages.getHeaderViewsCount(), R.id.news_title).equals("面试邀请"))
					at[0] = i + messages.getHeaderViewsCount();
			return at[0] >= 0;
		});
		// The found adapter position is passed as both the position and the id.
		messages.performItemClick(messages.getAdapter().getView(at[0], null, messages), at[0], at[0]);
		waitForStarted(WorkInviteActivity.class);
	}

	private void invite(String token, long applyId, long time) throws Exception {
		call("club", "act=sendInterview&token=" + token + "&id=" + applyId + "&time=" + time + "&region_name=" + enc("北京市")
				+ "&province=" + enc("北京") + "&town=" + enc("朝阳区") + "&address=" + enc("朝阳路1号") + "&locationtitle=502"
				+ "&latlon=0,0&link_man=" + enc("林一") + "&link_mob=13800000001");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void myInvitationsListNewAndOldOpenTheChanceAndMessageOrCallTheInviter() throws Exception {
		apply("13800000003", 1, "a");
		apply("13800000003", 2, "b");
		String t = token("13800000001");
		// One invitation is a day in the future and one a day in the past. The first tab should
		// list the future one and the rb2 tab the past one.
		invite(t, server.apply(1, 3).id, System.currentTimeMillis() + 86400000L);
		invite(t, server.apply(2, 3).id, System.currentTimeMillis() - 86400000L);
		login("13800000003", "123456");
		// Built through a controller so the same activity can be recreated at the end of the test.
		ActivityController<WorkInviteActivity> controller = Robolectric.buildActivity(WorkInviteActivity.class).setup();
		WorkInviteActivity w = controller.get();
		ListView fresh = list(w, R.id.work_invite_list);
		waitFor(() -> fresh.getAdapter() != null && rows(fresh) == 1);
		assertEquals("电视剧女二号试镜", rowText(fresh, 0, R.id.title));
		((RadioButton) w.findViewById(R.id.rb2)).setChecked(true);
		// Switching tabs replaces the list view, so this waits for a different ListView instance
		// that has an adapter.
		waitFor(() -> list(w, R.id.work_invite_list) != fresh && list(w, R.id.work_invite_list).getAdapter() != null);
		ListView old = list(w, R.id.work_invite_list);
		waitFor(() -> rows(old) == 1);
		View row = old.getAdapter().getView(0, null, old);
		assertEquals("品牌广告拍摄", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("北京市朝阳区朝阳路1号502", ((TextView) row.findViewById(R.id.invite_location)).getText().toString());

		row.findViewById(R.id.chance_layout).performClick();
		assertEquals("2", waitForStarted(ChanceDetailActivity.class).getStringExtra("id"));
		// The list wraps its adapter in a HeaderViewListAdapter. Unwrapping it reaches the
		// adapter's popupWindow field by reflection.
		Object adapter = ((HeaderViewListAdapter) old.getAdapter()).getWrappedAdapter();
		row.findViewById(R.id.v).performClick();
		PopupWindow popup = ReflectionHelpers.getField(adapter, "popupWindow");
		assertTrue(popup.isShowing());
		// The first popup option only shows a toast and dismisses the popup. The second, below,
		// starts an ACTION_CALL to the inviter's phone.
		popup.getContentView().findViewById(R.id.btn_take_photo).performClick();
		assertEquals("私信功能暂不可用", ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isShowing());
		row.findViewById(R.id.v).performClick();
		// The field is read again because the second tap may have created a new popup.
		popup = ReflectionHelpers.getField(adapter, "popupWindow");
		popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());

		// recreated on the history tab (e.g. rotated): one list, still the history, and the tabs still switch
		WorkInviteActivity again = controller.recreate().get();
		ViewGroup frame = (ViewGroup) again.findViewById(R.id.work_invite_frame);
		waitFor(() -> "品牌广告拍摄".equals(firstInvite(again)));
		assertEquals(1, frame.getChildCount());
		((RadioButton) again.findViewById(R.id.rb1)).setChecked(true);
		waitFor(() -> "电视剧女二号试镜".equals(firstInvite(again)));
		assertEquals(1, frame.getChildCount());
	}

	/** The title of the first invitation the shown tab lists, once it is loaded. */
	private static String firstInvite(Activity a) {
		ListView l = list(a, R.id.work_invite_list);
		// Returns null until the shown tab's list has an adapter and rows, so waitFor keeps
		// polling.
		return l.getAdapter() == null || rows(l) == 0 ? null : rowText(l, 0, R.id.title);
	}

	@Test
	public void myInvitationsPageOnAfterAFailedLoadMoreAndAfterARefresh() throws Exception {
		apply("13800000003", 1, "a");
		String t = token("13800000001");
		// Sixteen invitations for the same application fill a first page of 15 plus one more.
		for (int i = 0; i < 16; i++)
			invite(t, server.apply(1, 3).id, System.currentTimeMillis() + 86400000L);
		login("13800000003", "123456");
		WorkInviteActivity w = start(WorkInviteActivity.class);
		ListView l = list(w, R.id.work_invite_list);
		waitFor(() -> l.getAdapter() != null && rows(l) == 15);
		failLoadMoreThenScrollAgain(l);
		waitFor(() -> rows(l) == 16);

		SwipeRefreshLayout refresh = (SwipeRefreshLayout) w.findViewById(R.id.work_invite_refresh);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
		// The refresh returns to the first page of 15. The next scroll again brings 16, so paging
		// starts over after the refresh.
		waitFor(() -> rows(l) == 15);
		scrollToEnd(l);
		waitFor(() -> rows(l) == 16);
	}

	@Test
	public void aReusedInvitationRowOfAnInviterWithoutPhotoShowsNoEarlierPhoto() throws Exception {
		String phone = "13900000000";
		call("user", "act=sendCode&phoneNum=" + phone);
		call("user", "act=checkCode&phoneNum=" + phone + "&code=" + server.smsCode(phone, "register"));
		call("user", "act=register&phoneNum=" + phone + "&passWord=x&nickName=new&sex=1");
		server.setAuth(server.userByPhone(phone).id, 2, null);
		call("base", "act=subChance&is_all=1&title=x&token=" + server.userByPhone(phone).token);
		// The new chance's id comes from the type 2 notice that user 3 received for it.
		long chance = server.notices(3).stream().filter(n -> n.type == 2).findFirst().get().messageId;
		apply("13800000003", chance, "a");
		apply("13800000003", 1, "b");
		long tomorrow = System.currentTimeMillis() + 86400000L;
		invite(server.userByPhone(phone).token, server.apply(chance, 3).id, tomorrow);
		invite(token("13800000001"), server.apply(1, 3).id, tomorrow);
		login("13800000003", "123456");
		ListView l = list(start(WorkInviteActivity.class), R.id.work_invite_list);
		waitFor(() -> l.getAdapter() != null && rows(l) == 2);
		// The order of the two rows is not fixed, so the row of the seed inviter, who has a photo,
		// is found by nickname.
		int withPhoto = rowText(l, 0, R.id.chance_invite_nickname).equals("林导") ? 0 : 1;
		View row = l.getAdapter().getView(withPhoto, null, l);
		ImageView photo = (ImageView) row.findViewById(R.id.chance_invite_img);
		// The photo loads asynchronously, so the test waits until a drawable is set.
		waitFor(() -> photo.getDrawable() != null);
		// The same row view is rebound to the inviter without a photo. Its image must become the
		// icon_cat resource, not keep the earlier photo.
		l.getAdapter().getView(1 - withPhoto, row, l);
		assertEquals(R.drawable.icon_cat, shadowOf(photo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void myResumeShowsMeAndMyProjectsAndAddingOneRefreshesTheList() throws Exception {
		login("13800000001", "123456");
		// Type 1 opens the user's own resume, unlike type 2, which opens a received one for
		// review.
		UserResumeAty r = start(UserResumeAty.class, new Intent().putExtra("type", 1).putExtra("userId", "1"));
		assertEquals("我的演艺简历", ((TextView) r.findViewById(R.id.top_text1)).getText().toString());
		assertEquals("林导", ((TextView) r.findViewById(R.id.nickname)).getText().toString());
		assertEquals("技能：导演 编剧", ((TextView) r.findViewById(R.id.tag)).getText().toString());
		ListView projects = list(r, R.id.discovery_list);
		waitFor(() -> rows(projects) == 1);
		assertEquals("电影《归途》", rowText(projects, 1, R.id.product_name));

		click(r, R.id.add_resume_btn);
		Intent add = waitForStarted(PublishNewsActivity.class);
		assertEquals(PublishNewsActivity.TYPE_RESUME, add.getIntExtra("type", 0));
		PublishNewsActivity p = start(PublishNewsActivity.class, add);
		type(p, R.id.product_name, "话剧《雷雨》");
		type(p, R.id.content, "周萍");
		click(p, R.id.cur_date);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GridView grid = (GridView) p.findViewById(R.id.pic_grid);
		// The first grid cell opens PhotoPickActivity to choose pictures.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent pick = waitForStarted(PhotoPickActivity.class);
		File pic = new File(p.getCacheDir(), "pic.png");
		try (InputStream in = getClass().getResourceAsStream("/seed.png")) {
			Files.copy(in, pic.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		PhotoPickActivity.ImageInfo info = new PhotoPickActivity.ImageInfo();
		info.path = "file://" + pic.getAbsolutePath();
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", new ArrayList<>(Collections.singletonList(info))));
		click(p, R.id.right_btn);
		assertTrue(p.isFinishing());
		// Publishing happens in PublishDynamicService. Robolectric only records the start, so the
		// test builds the service and runs startCommand itself.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(PublishDynamicService.class, service).create().startCommand(0, 1);
		waitFor(() -> rows(projects) == 2);
		assertEquals("话剧《雷雨》", rowText(projects, 1, R.id.product_name));
		// The server now counts 2 posts for user 1: the seed project and the one just added.
		assertEquals(2, server.postCount(1));
	}

	@Test
	public void decisionsReachTheApplicantAndAnInvitedResumeOffersAnotherInvite() throws Exception {
		apply("13800000003", 1, "a");
		apply("13800000003", 2, "b");
		ResumeListActivity a = openResumes();
		ListView l = list(a, R.id.resume_list);
		waitFor(() -> rows(l) == 2);
		String t = server.userByPhone("13800000001").token;
		call("club", "act=interview&id=" + server.apply(1, 3).id + "&status=40&token=" + t);
		call("club", "act=interview&id=" + server.apply(2, 3).id + "&status=30&token=" + t);
		((RadioButton) a.findViewById(R.id.rb2)).setChecked(true);
		waitFor(() -> rows(l) == 1);
		UserResumeAty r = openFirst(l);
		// Once an application is invited, the not-suitable button is hidden and the invite button
		// offers a second invitation.
		assertEquals(View.GONE, r.findViewById(R.id.not_fit_btn).getVisibility());
		assertEquals("再次邀请面试", ((TextView) r.findViewById(R.id.audition_btn)).getText().toString());

		login("13800000003", "123456");
		// The applicant applies again to each chance. The declined one and the invited one each
		// give their own toast.
		for (String[] c : new String[][] {{"1", "申请未通过"}, {"2", "已申请过该机会"}}) {
			ChanceDetailActivity d = start(ChanceDetailActivity.class, new Intent().putExtra("id", c[0]));
			waitFor(() -> d.findViewById(R.id.btn_next) != null);
			click(d, R.id.btn_next);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void refusedOrFailedStepsLeaveTheApplicationAndCloseTheDialog() throws Exception {
		apply("13800000003", 1, "a");
		String id = server.apply(1, 3).id + "";
		// Acting as user 2 on user 3's application to chance 1, the server answers with a failure
		// and the screen stays open.
		login("13800000002", "123456");
		Intent review = new Intent().putExtra("type", 2).putExtra("userId", "3").putExtra("id", id);
		UserResumeAty r = start(UserResumeAty.class, review);
		click(r, R.id.not_fit_btn);
		waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(r.isFinishing());

		// The form is opened with only the application id. Send checks the time first, then the
		// place, before any request is made.
		AuditionInfoAty f = start(AuditionInfoAty.class, new Intent().putExtra("id", id));
		click(f, R.id.send_btn);
		assertEquals("选择的时间不合法", ShadowToast.getTextOfLatestToast());
		pickTomorrow(f);
		click(f, R.id.send_btn);
		assertEquals("请重新选择面试地点！", ShadowToast.getTextOfLatestToast());
		click(f, R.id.edit2);
		shadowOf(f).receiveResult(waitForStarted(GetLocationActivity.class), Activity.RESULT_OK, new Intent()
				.putExtra("poiitem", new PoiItem("", new LatLonPoint(0, 0), "星光大厦", "朝阳路1号")));
		click(f, R.id.send_btn);
		waitFor(() -> "申请不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(f.isFinishing());
		// After the failed steps the application keeps status 20 and has no interview time.
		assertEquals(20, server.apply(1, 3).status);
		assertEquals(0, server.apply(1, 3).view_time);

		// S15: a failed profile load closes the loading dialog and says so (as the project list does)
		Config.baseUrl = "http://127.0.0.1:1";
		int toasts = ShadowToast.shownToastCount();
		UserResumeAty failed = start(UserResumeAty.class, review);
		Dialog loading = ShadowDialog.getLatestDialog();
		// Two toasts are expected, one for each failed load, and the loading dialog must be
		// closed.
		waitFor(() -> !loading.isShowing() && ShadowToast.shownToastCount() - toasts == 2);
		// no profile, nothing to share yet; a failed decision closes its dialog as well
		click(failed, R.id.more_img);
		// Without a loaded profile, more_img opens no new dialog, so the latest dialog is still
		// the loading one.
		assertEquals(loading, ShadowDialog.getLatestDialog());
		click(failed, R.id.not_fit_btn);
		// The failed decision adds a third toast and leaves no dialog showing.
		waitFor(() -> !loading.isShowing() && ShadowToast.shownToastCount() - toasts == 3);
	}
}
