/*
 * Robolectric tests for the discovery feed, its detail screen, the picture gallery and the push
 * notice bar, each one driving activities against the inherited server object and then comparing
 * the screens with what server reports. Most tests begin with openFeed, which logs a user in,
 * builds MainActivity on the discovery tab and stores it in main. openDetail, scrollToEnd and the
 * result hand-backs rely on that field and on the list openFeed returns. Rows are found by post id
 * through position and row, which scroll the wanted row into view before returning its child view.
 * beans reads the bound DiscoveryBean items back out of the adapter.
 */
package com.obnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obnerio.activitys.DiscoveryDetaiAty;
import com.obnerio.activitys.PhotoGalleryActivity;
import com.obnerio.activitys.PushMsgActivity;
import com.obnerio.activitys.ReportActivity;
import com.obnerio.custom.LoadMoreListView;
import com.obnerio.global.Config;
import com.obnerio.model.DiscoveryBean;
import com.obnerio.utils.ShareUtils;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.StringUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DiscoveryTest extends AppTestCase {

	/**
	 * Set only by openFeed, so openDetail and any receiveResult on shadowOf(main) work only after
	 * openFeed has run in the same test.
	 */
	MainActivity main;

	/** Logs in, opens the main screen on the discovery tab and waits for the feed's first page. */
	ListView openFeed(String phone) {
		login(phone, "123456");
		// Login answers asynchronously, so the test waits until the locally stored ticket equals
		// the server's token for this user before MainActivity is built and reads it.
		waitFor(() -> server.userByPhone(phone).token.equals(StateUtil.getTicket()));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Selects the tab holding discovery_list before the list is looked up and polled.
		click(main, R.id.main_group_btn3);
		ListView list = (ListView) main.findViewById(R.id.discovery_list);
		// The first page counts as loaded once any DiscoveryBean is in the adapter; the extra idle
		// lets the list lay out its children so that row() can find them.
		waitFor(() -> !beans(list).isEmpty());
		idle(100);
		return list;
	}

	/**
	 * Keeps only DiscoveryBean items, so header and footer entries of the adapter are skipped;
	 * while the adapter is still null the loop does not run and the result is empty, which lets
	 * openFeed poll it before the first load.
	 */
	static List<DiscoveryBean> beans(ListView list) {
		List<DiscoveryBean> r = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (list.getItemAtPosition(i) instanceof DiscoveryBean)
				r.add((DiscoveryBean) list.getItemAtPosition(i));
		return r;
	}

	/** The feed row showing the post with this id, scrolled into view. */
	static View row(ListView list, long id) {
		// A post that is not in the feed gives null, which the delete tests use to check that a
		// row has gone.
		int i = position(list, id);
		if (i < 0)
			return null;
		list.setSelection(i);
		idle(100);
		// Child indexes count from the first visible row, so adapter position 5 with first visible
		// position 3 is child 2; setSelection above puts position i on screen first.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/**
	 * Gives the adapter position of the post whose string id equals id, or -1. Positions include
	 * header entries, which is why row() and getView calls use this rather than an index into
	 * beans.
	 */
	static int position(ListView list, long id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof DiscoveryBean && ((DiscoveryBean) item).getId().equals(String.valueOf(id)))
				return i;
		}
		return -1;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Taps a row's comment button and opens the detail screen the feed asked for. */
	DiscoveryDetaiAty openDetail(ListView list, long id) {
		// The feed opens the detail for a result, so its intent is taken from the
		// started-for-result queue; the same intent later lets a test hand the detail's result
		// back to main.
		row(list, id).findViewById(R.id.btn_comment_layout).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DiscoveryDetaiAty.class.getName(), intent.getComponent().getClassName());
		return loaded(Robolectric.buildActivity(DiscoveryDetaiAty.class, intent).setup().get());
	}

	static DiscoveryDetaiAty loaded(DiscoveryDetaiAty detail) {
		// A visible detail_layout is the sign the tests use that the post has been bound.
		waitFor(() -> detail.findViewById(R.id.detail_layout).getVisibility() == View.VISIBLE);
		return detail;
	}

	/**
	 * Holds the NetworkInfo that was active before setNetwork(false), so that setNetwork(true) can
	 * put it back; without an earlier false, true leaves no active network.
	 */
	NetworkInfo network;

	void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on)
			network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/** Lets answers already on their way arrive. */
	static void settle() {
		// When a test asserts that nothing changed there is no event to wait for, so this lets 300
		// ms of wall-clock time pass inside waitFor before the assertion.
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** What a finger scrolling the list to its end does. */
	static void scrollToEnd(ListView list) {
		((LoadMoreListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// The jump to the last item happens between the touch-scroll and the idle state change, so
		// the idle event comes with the end of the list visible, which is what the load-more test
		// relies on to get the next page.
		list.setSelection(list.getCount() - 1);
		idle(100);
		((LoadMoreListView) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void feedListsEveryonesPostsNewestFirstWithTextPicturesAndCounts() {
		ListView list = openFeed("13800000002");
		List<String> ids = new ArrayList<>();
		for (DiscoveryBean b : beans(list))
			ids.add(b.getId());
		// The seeded posts come back newest first; post 3 has two pictures and is drawn in the
		// grid, while post 1 has one, drawn in discover_pic with the grid hidden, and no likes or
		// comments yet.
		assertEquals(List.of("4", "3", "2", "1"), ids);
		View grid = row(list, 3);
		assertEquals("新的一组人像作品", text(grid, R.id.content));
		assertEquals(View.VISIBLE, grid.findViewById(R.id.discover_pic_grid).getVisibility());
		assertEquals(2, ((ViewGroup) grid.findViewById(R.id.discover_pic_grid)).getChildCount());
		View one = row(list, 1);
		assertEquals("电影《归途》", text(one, R.id.product_name));
		assertEquals(View.VISIBLE, one.findViewById(R.id.discover_pic).getVisibility());
		assertEquals(View.GONE, one.findViewById(R.id.discover_pic_grid).getVisibility());
		assertEquals("0", text(one, R.id.praiseCount));
		assertEquals("0", text(one, R.id.commentCount));
	}

	@Test
	public void pullToRefreshShowsNewPostsAndLoadMoreAppendsUntilAShortPage() {
		for (int i = 0; i < 20; i++)
			server.addPost(3, "动态" + i);
		ListView list = openFeed("13800000002");
		// Twenty added posts plus the four seeded make 24: the first page holds 15, one scroll to
		// the end loads the other 9 so the oldest post, id 1, lands at index 23, and the next
		// scroll gets a short page and shows no_more_textView without adding rows.
		assertEquals(15, beans(list).size());
		scrollToEnd(list);
		waitFor(() -> beans(list).size() == 24);
		assertEquals("1", beans(list).get(23).getId());
		scrollToEnd(list);
		settle();
		assertEquals(24, beans(list).size());
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_more_textView).getVisibility());

		long id = server.addPost(1, "刚刚发布");
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.discovery_refresh);
		// setRefreshing only turns the spinner on, so the listener that SwipeRefreshLayout keeps
		// in its private mListener field is called directly. The refresh replaces the 24 rows with
		// a single 15-row page that starts with the new post, and the spinner is off again.
		refresh.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
		waitFor(() -> beans(list).get(0).getId().equals(String.valueOf(id)));
		assertEquals(15, beans(list).size());
		assertFalse(refresh.isRefreshing());
	}

	@Test
	public void followFromARowFollowsTheAuthorAndReloadsTheFeed() {
		ListView list = openFeed("13800000002");
		View follow = row(list, 2).findViewById(R.id.follow_btn);
		assertEquals(View.VISIBLE, follow.getVisibility());
		follow.performClick();
		// Tapping follow on post 2 makes user 2 follow user 3 on the server; the feed then reloads
		// and marks the first bean as followed.
		waitFor(() -> server.follows(2, 3));
		waitFor(() -> beans(list).get(0).getIsFollowed() == 1);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, row(list, 4).findViewById(R.id.follow_btn).getVisibility());
		// After the follow, post 4's button is hidden while post 1's stays visible.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.follow_btn).getVisibility());
	}

	@Test
	public void detailShowsCommentsTakesACommentAndAReplyAndReturnsTheCountToTheRow() {
		login("13800000003", "123456");
		// User 3 comments from a detail started directly with the post id in the "id" extra; the
		// stored comment has lost the space that was typed inside the text.
		DiscoveryDetaiAty first = loaded(start(DiscoveryDetaiAty.class, new Intent().putExtra("id", "1")));
		type(first, R.id.edit, "拍得 真好");
		click(first, R.id.send_comment_btn);
		waitFor(() -> server.comments(1).size() == 1);
		assertEquals("拍得真好", server.comments(1).get(0).content);
		// Logging out lets openFeed log in user 2, who sees the comment count on post 1 and then
		// the comment in the detail.
		StateUtil.logout();

		ListView list = openFeed("13800000002");
		assertEquals("1", text(row(list, 1), R.id.commentCount));
		DiscoveryDetaiAty detail = openDetail(list, 1);
		assertEquals("电影《归途》", text(detail, R.id.product_name));
		ListView comments = (ListView) detail.findViewById(R.id.comment_list);
		assertEquals(1, comments.getAdapter().getCount());
		View comment = comments.getAdapter().getView(0, null, comments);
		assertEquals("阿杰", text(comment, R.id.nickname));
		assertEquals("拍得真好", text(comment, R.id.content));

		// Tapping a comment makes its author the reply target, which the input's hint names
		// through discovery_reply_hint.
		comments.performItemClick(comment, 0, 0);
		detail.findViewById(R.id.root_layout).requestLayout(); // a layout pass before the keyboard opens
		idle(100);
		EditText input = (EditText) detail.findViewById(R.id.edit);
		assertEquals(detail.getString(R.string.discovery_reply_hint, "阿杰"), input.getHint().toString());
		input.setText("谢谢");
		click(detail, R.id.send_comment_btn);
		// Both the server and the comment list must reach two entries; the reply is shown first,
		// at position 0, and is addressed to user 3, the author of the tapped comment.
		waitFor(() -> server.comments(1).size() == 2 && comments.getAdapter().getCount() == 2);
		assertEquals(3, server.comments(1).get(1).toUid);
		assertTrue(text(comments.getAdapter().getView(0, null, comments), R.id.content).startsWith("回复 阿杰: 谢谢"));
		assertEquals("", input.getText().toString());

		click(detail, R.id.left_btn);
		assertTrue(detail.isFinishing());
		// The detail finished with a result, and handing that result to main with receiveResult is
		// what raises the row's count from 1 to 2.
		shadowOf(main).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals("2", text(row(list, 1), R.id.commentCount));
	}

	@Test
	public void likeAndUnlikeFromTheRowAndTheDetail() {
		ListView list = openFeed("13800000002");
		View row = row(list, 2);
		row.findViewById(R.id.btn_praise_layout).performClick();
		// The count changes on the tap itself, before the server has the like, which is why it is
		// asserted before waiting.
		assertEquals("1", text(row, R.id.praiseCount));
		waitFor(() -> server.post(2).likes.contains(2L));

		DiscoveryDetaiAty detail = openDetail(list, 2);
		assertEquals("1", text(detail, R.id.praiseCount));
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.head_grid)).getChildCount());
		click(detail, R.id.btn_praise_layout);
		assertEquals("0", text(detail, R.id.praiseCount));
		waitFor(() -> !server.post(2).likes.contains(2L));
		// list_praise_layout hides once the likes drop to zero and shows again after the next
		// like.
		waitFor(() -> detail.findViewById(R.id.list_praise_layout).getVisibility() == View.GONE);
		click(detail, R.id.btn_praise_layout);
		waitFor(() -> server.post(2).likes.contains(2L));
		waitFor(() -> detail.findViewById(R.id.list_praise_layout).getVisibility() == View.VISIBLE);

		row = row(list, 3);
		row.findViewById(R.id.btn_praise_layout).performClick();
		waitFor(() -> server.post(3).likes.contains(2L));
		HeaderViewListAdapter feed = (HeaderViewListAdapter) list.getAdapter();
		// A second tap is refused while a like is on its way, so the unlike waits until the
		// wrapped adapter's praiseEnabled field turns true again.
		waitFor(() -> ReflectionHelpers.getField(feed.getWrappedAdapter(), "praiseEnabled")); // the like's answer came
		row.findViewById(R.id.btn_praise_layout).performClick();
		assertEquals("0", text(row, R.id.praiseCount));
		waitFor(() -> !server.post(3).likes.contains(2L));
	}

	/** S25: a tap while a like is on its way changes nothing, on screen or on the server. */
	@Test
	public void aSecondLikeTapBeforeTheAnswerIsRefusedAndKeepsTheState() {
		ListView list = openFeed("13800000002");
		View row = row(list, 2);
		row.findViewById(R.id.btn_praise_layout).performClick();
		row.findViewById(R.id.btn_praise_layout).performClick();
		assertEquals("点赞太频繁，稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(row, R.id.praiseCount));
		waitFor(() -> server.post(2).likes.contains(2L));
		settle();
		// In the order 4, 3, 2, 1, index 2 is post 2; once the answer arrives it is still liked
		// once, so the refused tap toggled nothing.
		assertEquals(1, beans(list).get(2).getIsPraised());
		assertEquals(1, beans(list).get(2).getPraiseCount());
	}

	/** S35: without network a follow tap only toasts, and the button works once the network is back. */
	@Test
	public void followWithoutNetworkSendsNothingAndWorksLater() {
		ListView list = openFeed("13800000002");
		DiscoveryDetaiAty detail = openDetail(list, 2);
		// Both the row's and the detail's follow buttons are tapped offline, and settle gives any
		// request time to reach the server before it is checked.
		setNetwork(false);
		row(list, 2).findViewById(R.id.follow_btn).performClick();
		click(detail, R.id.follow_btn);
		settle();
		assertEquals(detail.getString(R.string.net_no), ShadowToast.getTextOfLatestToast());
		assertFalse(server.follows(2, 3));
		assertEquals(0, beans(list).get(2).getIsFollowed());
		setNetwork(true);
		click(detail, R.id.follow_btn);
		waitFor(() -> server.follows(2, 3));
		waitFor(() -> detail.findViewById(R.id.follow_btn).getVisibility() == View.GONE);
	}

	@Test
	public void shareMenuDeletesMyPostsFromTheFeedAndTheDetailAndReportsAnothers() {
		ListView list = openFeed("13800000003");
		View mine = row(list, 2);
		// User 3 wrote post 2, so its own row has no follow button.
		assertEquals(View.GONE, mine.findViewById(R.id.follow_btn).getVisibility());
		// A row of mine reused for a followed user's post shows no share button.
		View reused = list.getAdapter().getView(position(list, 1), list.getAdapter().getView(position(list, 2), null, list), list);
		assertEquals(View.GONE, reused.findViewById(R.id.share_btn).getVisibility());
		mine.findViewById(R.id.share_btn).performClick();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		// For an own post the menu offers share and then delete; item 1 opens a confirmation, and
		// confirming removes the post from the server and from the feed, which leaves 3 of the 4
		// posts.
		assertEquals(List.of("分享", "删除"), List.of(shadowOf(panel).getItems()));
		shadowOf(panel).clickOnItem(1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除该动态？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.post(2) == null && row(list, 2) == null);
		assertEquals(3, beans(list).size());

		DiscoveryDetaiAty detail = openDetail(list, 3);
		// The detail's right button opens the same menu; deleting there finishes the detail, and
		// its result, once handed to main, takes post 3 off the feed.
		click(detail, R.id.right_btn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> server.post(3) == null && detail.isFinishing());
		shadowOf(main).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertNull(row(list, 3));

		DiscoveryDetaiAty other = openDetail(list, 1);
		click(other, R.id.right_btn);
		panel = ShadowAlertDialog.getLatestAlertDialog();
		// Another user's post gets report instead of delete, which opens ReportActivity with type
		// "Dynamic" and the post id and leaves the post on the server.
		assertEquals(List.of("分享", "举报"), List.of(shadowOf(panel).getItems()));
		shadowOf(panel).clickOnItem(1);
		Intent report = waitForStarted(ReportActivity.class);
		assertEquals("Dynamic", report.getStringExtra("type"));
		assertEquals("1", report.getStringExtra("id"));
		assertTrue(server.post(1) != null);
	}

	/** Two deletes on their way each remove their own post; a delete the server refuses keeps the detail. */
	@Test
	public void deletesOnTheirWayRemoveTheirOwnRowsAndARefusedDeleteKeepsTheDetail() {
		ListView list = openFeed("13800000003");
		// This detail is opened before post 3 is deleted from the feed, so its own later delete is
		// refused by the server.
		DiscoveryDetaiAty detail = openDetail(list, 3);
		// Both deletes are confirmed before either answer comes, and each answer must remove only
		// its own row, leaving posts 4 and 1. Each share button comes from a fresh adapter view
		// built for the post's current position.
		for (long id : new long[] { 3, 2 }) {
			list.getAdapter().getView(position(list, id), null, list).findViewById(R.id.share_btn).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		waitFor(() -> beans(list).size() == 2);
		assertEquals("4 1", beans(list).get(0).getId() + " " + beans(list).get(1).getId());
		click(detail, R.id.right_btn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// After the refused delete the server's toast is shown and the detail stays open.
		waitFor(() -> "只能删除自己的作品".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());
	}

	/** Without answers the detail neither crashes on share nor leaves the comment's dialog open. */
	@Test
	public void failedRequestsOfTheDetailNeitherCrashNorKeepTheProgressDialog() {
		login("13800000003", "123456");
		DiscoveryDetaiAty detail = loaded(start(DiscoveryDetaiAty.class, new Intent().putExtra("id", "1")));
		Config.baseUrl = "http://127.0.0.1:1";
		DiscoveryDetaiAty early = start(DiscoveryDetaiAty.class, new Intent().putExtra("id", "1"));
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// early never bound a post, and tapping its menu button must not crash.
		click(early, R.id.right_btn);
		type(detail, R.id.edit, "好");
		click(detail, R.id.send_comment_btn);
		waitFor(() -> detail.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		// Sending a comment that fails must close the dialog it opened as well as toast the error.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A post without pictures comes without img_list: its detail binds, and sharing it offers no earlier picture. */
	@Test
	public void aPostWithoutPicturesOpensItsDetailAndSharesNoEarlierPicture() {
		server.post(2).imgs.clear();
		ListView list = openFeed("13800000003");
		// The m_ form of the first bean's first picture is waited for in the disk cache so that
		// sharing a post with pictures has a picture file to offer.
		String url = StringUtils.insertAfterLastSlash(beans(list).get(0).getPicList().get(0), "m_");
		waitFor(() -> new BitmapUtils(main).getBitmapFileFromDiskCache(url) != null);
		DiscoveryDetaiAty detail = openDetail(list, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		row(list, 3).findViewById(R.id.share_btn).performClick();
		// ShareUtils.shareImagePath is static and outlives each share, so after a post with a
		// picture sets it, sharing picture-less post 2 from its row or from its detail must clear
		// it rather than keep the earlier picture.
		assertNotNull(ShareUtils.shareImagePath);
		row(list, 2).findViewById(R.id.share_btn).performClick();
		assertNull(ShareUtils.shareImagePath);
		row(list, 3).findViewById(R.id.share_btn).performClick();
		click(detail, R.id.right_btn);
		assertNull(ShareUtils.shareImagePath);
	}

	/** S17: the counter shows the photo that was tapped. */
	@Test
	public void aGridPictureOpensFullScreenAtItsPhotoThenSwipesAndSaves() {
		ListView list = openFeed("13800000002");
		ViewGroup grid = (ViewGroup) row(list, 3).findViewById(R.id.discover_pic_grid);
		((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
		Intent intent = waitForStarted(PhotoGalleryActivity.class);
		ActivityController<PhotoGalleryActivity> shown = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup();
		PhotoGalleryActivity gallery = shown.get();
		TextView counter = (TextView) gallery.findViewById(R.id.photo_num);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/2", counter.getText().toString());
		pager.setCurrentItem(0, true);
		// A smooth page change needs the looper to run before the counter follows it.
		idle(500);
		assertEquals("1/2", counter.getText().toString());

		String url = beans(list).get(1).getPicList().get(0);
		// beans index 1 is post 3; saving through menu item 1 waits until its first picture is in
		// the disk cache.
		waitFor(() -> new BitmapUtils(gallery).getBitmapFileFromDiskCache(url) != null);
		shadowOf(gallery).clickMenuItem(1);
		assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		// Exactly one file lands in the public Pictures folder, the same size as the cached
		// picture, and its path is given to the media scanner.
		assertEquals(1, saved.length);
		assertEquals(new BitmapUtils(gallery).getBitmapFileFromDiskCache(url).length(), saved[0].length());
		assertEquals(Set.of(saved[0].getAbsolutePath()), ShadowMediaScannerConnection.getSavedPaths());

		// Turned, the screen gets its pages back from the fragment manager and still saves the one shown;
		// closed again before it starts, its restored pages go without ever having had a view.
		ActivityController<PhotoGalleryActivity> turned = shown.recreate();
		shadowOf(turned.get()).clickMenuItem(1);
		// The recreated gallery saves again, adding a second scanned path.
		assertEquals(2, ShadowMediaScannerConnection.getSavedPaths().size());
		Bundle state = new Bundle();
		turned.saveInstanceState(state).pause().stop().destroy();
		Robolectric.buildActivity(PhotoGalleryActivity.class, intent).create(state).destroy();
	}

	static void push(int type, String nickname) {
		// Builds the JSON payload of a push with the given type, using the nickname as both
		// content and nickname, for post 1 and user 3, stamped with the current time. It is
		// broadcast to the app's own PUSH action with action extra 10001 and the payload as UTF-8
		// bytes.
		String payload = "{\"type\":" + type + ",\"content\":\"" + nickname + "\",\"nickname\":\"" + nickname
				+ "\",\"photo_url\":\"\",\"dongtai_id\":\"1\",\"userId\":3,\"time\":" + System.currentTimeMillis() + "}";
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.obnerio.action.PUSH")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("action", 10001)
				.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void interactionPushesShowTheBarWhichOpensTheNoticesAndReadingClearsIt() {
		openFeed("13800000002");
		View bar = main.findViewById(R.id.discovery_msg_bar);
		assertEquals(View.GONE, bar.getVisibility());
		push(6, "阿杰");
		push(7, "林导");
		push(8, "小雨");
		// Pushes of types 6, 7 and 8 count as three new messages, shown in the bar together with
		// the unread icon.
		waitFor(() -> "3条新消息".equals(text(main, R.id.discovery_msg_count)));
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.unread_icon).getVisibility());
		bar.performClick();
		ActivityController<PushMsgActivity> notices = Robolectric.buildActivity(PushMsgActivity.class, waitForStarted(PushMsgActivity.class)).setup();
		// The notices list has two more adapter items than there are notices, hence the
		// subtraction of 2.
		assertEquals(3, ((ListView) notices.get().findViewById(R.id.listview)).getAdapter().getCount() - 2);
		notices.pause().stop().destroy();
		// Closing the notices screen after reading them hides the bar.
		waitFor(() -> bar.getVisibility() == View.GONE);
	}
}
