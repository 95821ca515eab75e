package com.obnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnerio.activitys.ChanceDetailActivity;
import com.obnerio.activitys.CityListActivity;
import com.obnerio.activitys.FixUserInfoAty;
import com.obnerio.activitys.PublishNewsActivity;
import com.obnerio.activitys.UserApplyedAty;
import com.obnerio.custom.LoadMoreListView;
import com.obnerio.model.OppNewsBean;
import com.obnerio.utils.StateUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Model.Notice;

public class OpportunityTest extends AppTestCase {

	/** Calls the stub server directly, as another client would. */
	private String call(String script, String query) {
		try (InputStream in = new URL(server.url() + "/soaapi/v1/soap/" + script + ".php?" + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Publishes a chance as user 1 (logged in); deadline in hours from now. */
	private void publish(String title, int deadlineHours) {
		long now = System.currentTimeMillis(), h = 3600000L;
		call("base", "act=subChance&is_all=1&token=" + server.userByPhone("13800000001").token + "&title=" + title
				+ "&content=c&baoming_end_time=" + (now + deadlineHours * h) + "&job_start=" + (now + 48 * h)
				+ "&job_end=" + (now + 72 * h) + "&province=&city=&town=&address=&latlon=");
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** What a fling to the last row reports to the list. */
	private static void scrollToEnd(LoadMoreListView list) {
		int n = list.getAdapter().getCount();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, n - 2, 2, n);
	}

	private static List<String> titles(ListView list) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof OppNewsBean)
				r.add(((OppNewsBean) list.getAdapter().getItem(i)).title);
		return r;
	}

	private static void waitForTitles(ListView list, String... expected) {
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
		waitForTitles(list, "品牌广告拍摄", "电视剧女二号试镜");
		waitFor(() -> StateUtil.getCateSecondList() != null);

		click(main, R.id.opp_all_ll);
		ListView left = popup().getContentView().findViewById(R.id.list_left);
		left.performItemClick(null, 2, 0); // 模特
		ListView right = popup().getContentView().findViewById(R.id.list_right);
		right.performItemClick(null, 0, 0); // 平面模特: only the chance open to all
		waitForTitles(list, "品牌广告拍摄");
		assertEquals("平面模特", text(main, R.id.opp_all));

		click(main, R.id.opp_all_ll);
		((ListView) popup().getContentView().findViewById(R.id.list_left)).performItemClick(null, 0, 0);
		((ListView) popup().getContentView().findViewById(R.id.list_right)).performItemClick(null, 0, 0);
		waitForTitles(list, "品牌广告拍摄", "电视剧女二号试镜");

		click(main, R.id.opp_position_ll);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent pick = waitForStarted(CityListActivity.class);
		CityListActivity cities = start(CityListActivity.class, pick);
		type(cities, R.id.search_et, "北京");
		((ListView) cities.findViewById(R.id.city_list)).performItemClick(null, 0, 0);
		assertTrue(cities.isFinishing());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		waitForTitles(list, "电视剧女二号试镜");
		assertEquals("北京", text(main, R.id.opp_position));
		assertEquals("北京", StateUtil.getUserAddress());

		click(main, R.id.opp_position_ll); // the kept city: its districts, no dialog
		ListView districts = popup().getContentView().findViewById(R.id.list_left);
		assertEquals(5, districts.getAdapter().getCount()); // 全部, 北京 and three districts
		districts.performItemClick(null, 0, 0);
		waitForTitles(list, "品牌广告拍摄", "电视剧女二号试镜");
		assertEquals("地理位置", text(main, R.id.opp_position));
	}

	@Test
	public void sortResetsAndListPagesUntilAShortPageAndRefreshes() {
		login("13800000001", "123456");
		for (int i = 0; i < 19; i++)
			publish("open" + i, 24);
		idle(5);
		publish("closed", -1);
		MainActivity main = start(MainActivity.class);
		LoadMoreListView list = main.findViewById(R.id.opportunity_list);
		waitFor(() -> titles(list).size() == 20);
		assertTrue(!titles(list).contains("closed"));

		click(main, R.id.opp_smart_ll);
		popup().getContentView().findViewById(R.id.chance_smart_time).performClick();
		waitFor(() -> "closed".equals(titles(list).get(0)));
		click(main, R.id.opp_smart_ll);
		popup().getContentView().findViewById(R.id.chance_smart_new).performClick();
		waitFor(() -> !titles(list).contains("closed"));
		assertEquals("智能排序", text(main, R.id.opp_smart));

		scrollToEnd(list);
		waitFor(() -> titles(list).size() == 22);
		assertEquals("closed", titles(list).get(21));
		scrollToEnd(list); // a short page ended paging
		idle(300);
		assertEquals(22, titles(list).size());
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_more_textView).getVisibility());

		publish("fresh", 24);
		SwipeRefreshLayout refresh = main.findViewById(R.id.fragment_main_message_opportunity_container);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
		waitFor(() -> titles(list).size() == 20 && "fresh".equals(titles(list).get(0)));
	}

	@Test
	public void rowOpensDetailWithPublisherAndViewersAndAGoneChanceCloses() {
		MainActivity main = main("13800000002");
		ListView list = main.findViewById(R.id.opportunity_list);
		waitForTitles(list, "品牌广告拍摄", "电视剧女二号试镜");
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

		OppNewsBean gone = new OppNewsBean();
		gone.id = 999;
		ChanceDetailActivity closed = start(ChanceDetailActivity.class,
				new Intent().putExtra("chancebean", gone));
		waitFor(closed::isFinishing);
		assertEquals("该机会已被删除", ShadowToast.getTextOfLatestToast());
	}

	private ChanceDetailActivity detail(String id) {
		ChanceDetailActivity detail = start(ChanceDetailActivity.class, new Intent().putExtra("id", id));
		waitFor(() -> detail.findViewById(R.id.btn_next) != null);
		return detail;
	}

	@Test
	public void applyWithMessageTurnsButtonToAppliedAndNotifiesPublisher() {
		login("13800000003", "123456");
		ChanceDetailActivity detail = detail("1");
		click(detail, R.id.btn_next);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.chance_apply_et)).setText("我有古装剧经验");
		dialog.findViewById(R.id.chance_apply_apply).performClick();
		waitFor(() -> detail.findViewById(R.id.btn_next) != null
				&& "已报名，查看进展".equals(text(detail, R.id.btn_next)));
		Notice n = server.notices(1).get(0);
		assertEquals(5, n.type);
		assertEquals("阿杰申请了“电视剧女二号试镜”", n.hint);
		assertTrue(call("club", "act=applyList&pageIndex=1&pageSize=15&token=" + StateUtil.getTicket())
				.contains("\"status\":20"));

		click(detail, R.id.btn_next);
		waitForStarted(UserApplyedAty.class);
	}

	@Test
	public void applyGatesSendIncompleteProfileToFixInfoNoProjectToPublishAndRefuseOwnChance() {
		server.userByPhone("13800000003").real_name = "";
		login("13800000003", "123456");
		click(detail("1"), R.id.btn_next);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(1, waitForStarted(FixUserInfoAty.class).getIntExtra("type", 0));

		StateUtil.logout();
		login("13800000002", "123456");
		click(detail("1"), R.id.btn_next);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(2, waitForStarted(PublishNewsActivity.class).getIntExtra("type", 0));

		StateUtil.logout();
		login("13800000001", "123456");
		click(detail("1"), R.id.btn_next);
		assertEquals("自己不能申请", ShadowToast.getTextOfLatestToast());
		assertTrue(server.notices(1).stream().noneMatch(x -> x.type == 5));
	}
}
