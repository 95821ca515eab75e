/*
 * Drives the people screens end to end under Robolectric against the stub server: opening a user's
 * page from a feed row, following and unfollowing, the follow and fan lists with paging and failed
 * loads, finding and searching friends, the QR card and scanner, and inviting phone contacts by
 * SMS. Each test logs in with one of the server's phone numbers and starts a screen. It reaches
 * later screens through opened or waitForStarted, which take the intent the app itself started, so
 * the steps must follow the order in which the app launches screens. Network failures come from
 * pointing the static Config.baseUrl at an unreachable local port, and each test sets server.url()
 * back before the steps that need the server.
 */
package com.obnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obnerio.activitys.CheckErweimaActivity;
import com.obnerio.activitys.CheckFriendsActivity;
import com.obnerio.activitys.ContactFriendsActivity;
import com.obnerio.activitys.FollowedListActivity;
import com.obnerio.activitys.MipcaActivityCapture;
import com.obnerio.activitys.QRCodeAty;
import com.obnerio.activitys.SearchFriendsActivity;
import com.obnerio.activitys.UserHomeActivity;
import com.obnerio.activitys.UserResumeAty;
import com.obnerio.adapter.UserFollowAdapter;
import com.obnerio.custom.LoadMoreListView;
import com.obnerio.fragments.DiscoveryFragment;
import com.obnerio.global.Config;
import com.obnerio.model.DiscoveryBean;
import com.obnerio.model.UserFollowBean;
import com.obnerio.utils.StateUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class PeopleTest extends PeopleTestCase {

	/**
	 * Finds a feed row written by user 3 and opens that author's page from the row's head image.
	 * Pressing the follow button twice must move the fan count from 0 to 1 and back to 0, and the
	 * server's follow relation from 2 to 3 must match each state.
	 */
	@Test
	public void userPageFromFeedRowShowsProfileAndPostsAndFollowsAndUnfollows() {
		login("13800000002", "123456");
		MainActivity main = start(MainActivity.class);
		// The discovery tab is picked out of the main screen's fragments by type, not by its
		// position in the list.
		DiscoveryFragment discovery = (DiscoveryFragment) main.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof DiscoveryFragment).findFirst().get();
		// The feed loads asynchronously, so the adapter stays null or empty until the first page
		// arrives.
		waitFor(() -> discovery.listFragment.adapter != null && discovery.listFragment.adapter.getCount() > 0);
		Adapter feed = discovery.listFragment.adapter;
		int i = 0;
		// Scans forward to the first loaded row whose author id is "3"; the nickname and counts
		// checked next belong to that user.
		while (!"3".equals(((DiscoveryBean) feed.getItem(i)).getUserId()))
			i++;
		// row builds a fresh view for position i, so the click runs the adapter's own head-image
		// handler for that item.
		row(feed, i).findViewById(R.id.head).performClick();
		UserHomeActivity home = opened(UserHomeActivity.class);
		waitFor(() -> "阿杰".equals(text(home, R.id.nickname)));
		assertEquals("粉丝 0", text(home, R.id.fans_num));
		// The page's own post list is filled by a separate request; this user is expected to have
		// two posts.
		waitFor(() -> home.findViewById(R.id.discovery_list) != null && listAdapter(home.findViewById(R.id.discovery_list)).getCount() == 2);

		// The button toggles: the first press follows and relabels the button with the unfollow
		// text, and the second press unfollows.
		click(home, R.id.follow_btn);
		waitFor(() -> "粉丝 1".equals(text(home, R.id.fans_num)));
		assertTrue(server.follows(2, 3));
		assertEquals("取消关注", text(home, R.id.follow_btn));
		click(home, R.id.follow_btn);
		waitFor(() -> "粉丝 0".equals(text(home, R.id.fans_num)));
		assertFalse(server.follows(2, 3));

		// Only the started intent and its userId extra are checked; the resume screen itself is
		// not created.
		click(home, R.id.resume_btn);
		assertEquals("3", waitForStarted(UserResumeAty.class).getStringExtra("userId"));
	}

	/**
	 * User 3 walks from their own page to the follows list, then to user 1's page and user 1's
	 * fans list. User 1 shows 17 fans: the 16 added plus user 3. The fans list pages, reports a
	 * failed page load, and then loads after a retry. Finally, unfolllowing from the own page's
	 * follow rows restores the row when the request fails and removes it when the request
	 * succeeds.
	 */
	@Test
	public void followAndFanListsPageOpenUsersAndUnfollowingOnMyPageRemovesTheRowUnlessItFails() {
		server.addFans(1, 16);
		server.addFollow(1, 3);
		login("13800000003", "123456");
		UserHomeActivity own = ownPage();
		waitFor(() -> "关注 1".equals(text(own, R.id.follow_num)));
		click(own, R.id.follow_num);
		FollowedListActivity follows = opened(FollowedListActivity.class);
		assertEquals("关注", follows.getSupportActionBar().getTitle());
		ListView followList = follows.findViewById(R.id.listview);
		waitFor(() -> listAdapter(followList).getCount() == 1);
		row(listAdapter(followList), 0).performClick();
		UserHomeActivity other = opened(UserHomeActivity.class);
		waitFor(() -> "粉丝 17".equals(text(other, R.id.fans_num)));
		click(other, R.id.fans_num);
		FollowedListActivity fans = opened(FollowedListActivity.class);
		assertEquals("粉丝", fans.getSupportActionBar().getTitle());
		LoadMoreListView fanList = fans.findViewById(R.id.listview);
		// The first fan page holds 15 rows, so a second page is needed to reach all 17.
		waitFor(() -> listAdapter(fanList).getCount() == 15);
		// A row built by the follows adapter is passed to the fans adapter as its convertView, and
		// after binding, the level icon must not be left holding a bitmap.
		View recycled = row(listAdapter(followList), 0);
		listAdapter(fanList).getView(0, recycled, null);
		assertFalse(((ImageView) recycled.findViewById(R.id.user_level1)).getDrawable() instanceof BitmapDrawable);
		// Puts the list in touch-scroll state before the scroll calls below, as a user's drag
		// would.
		fanList.onScrollStateChanged(fanList, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		Config.baseUrl = "http://127.0.0.1:1";
		// First visible 10 plus 6 visible reaches the 16 items in total, the end of the list,
		// which asks for the next page; with the base URL unreachable, that load fails and the
		// failure toast shows.
		fanList.onScroll(fanList, 10, 6, 16);
		waitFor(() -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
		Config.baseUrl = server.url();
		// The same scroll with the server restored must still start a load after the failure,
		// bringing the count to 17.
		fanList.onScroll(fanList, 10, 6, 16);
		waitFor(() -> listAdapter(fanList).getCount() == 17);

		// The own page's follow row shows the followed users in its discovery_list, which has one
		// row here.
		click(own, R.id.row_follow);
		waitFor(() -> own.findViewById(R.id.discovery_list) != null && listAdapter(own.findViewById(R.id.discovery_list)).getCount() == 1);
		Adapter mine = listAdapter(own.findViewById(R.id.discovery_list));
		// a failed unfollow brings the removed row back, still mutual
		row(mine, 0).findViewById(R.id.follow_layout).performClick();
		// The unreachable URL is set after the confirmation dialog opens and before it is
		// confirmed, so only the unfollow request fails.
		Config.baseUrl = "http://127.0.0.1:1";
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The row must come back with its mutual flag still 1, not as a plain re-added row.
		waitFor(() -> mine.getCount() == 1 && ((UserFollowBean) mine.getItem(0)).mutually == 1);
		Config.baseUrl = server.url();
		row(mine, 0).findViewById(R.id.follow_layout).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With the server restored, the same unfollow removes both the row and the server
		// relation.
		waitFor(() -> mine.getCount() == 0 && !server.follows(3, 1));
	}

	/**
	 * After login, user 3's token is changed on the server so the client's token no longer
	 * matches, and the follow list is expected to show the logged-in-elsewhere dialog.
	 */
	@Test
	public void aFollowListOpenedAfterALoginElsewhereShowsTheDialog() {
		login("13800000003", "123456");
		server.userByPhone("13800000003").token = "elsewhere";
		start(FollowedListActivity.class, new Intent().putExtra("userId", "3"));
		waitFor(() -> dialog() != null && "您的账号已在其他设备登录，请重新登录！".equals(String.valueOf(shadowOf(dialog()).getMessage())));
	}

	/**
	 * Goes through the main screen's fifth button and its popup to the find-friends screen. There
	 * the test follows user 1 from the recommendations, searches by nickname, follows and opens
	 * the result, and finally returns to the find-friends screen, whose recommendations are then
	 * expected to be empty.
	 */
	@Test
	public void findFriendsFollowsARecommendedUserAndSearchesFollowsAndOpensOne() {
		login("13800000002", "123456");
		click(start(MainActivity.class), R.id.main_group_btn5);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.linear_haoyou).performClick();
		CheckFriendsActivity check = opened(CheckFriendsActivity.class);
		ListView recommended = check.findViewById(R.id.discovery_list);
		waitFor(() -> listAdapter(recommended).getCount() == 2);
		// The recommendation order is not fixed, so the index of user 1's row is chosen from the
		// first item's uid.
		int i = "1".equals(((UserFollowBean) listAdapter(recommended).getItem(0)).uid) ? 0 : 1;
		row(listAdapter(recommended), i).findViewById(R.id.follow_layout).performClick();
		waitFor(() -> server.follows(2, 1));

		click(check, R.id.search_et);
		SearchFriendsActivity search = opened(SearchFriendsActivity.class);
		type(search, R.id.search_et, "阿杰");
		click(search, R.id.search_btn);
		ListView results = search.findViewById(R.id.list);
		// The results list gets a UserFollowAdapter only once the search answer arrives.
		waitFor(() -> results.getAdapter() instanceof UserFollowAdapter);
		assertEquals(1, results.getAdapter().getCount());
		// The search term is recorded as the only entry of the search history.
		assertEquals(Arrays.asList("阿杰"), StateUtil.getSearchUserHistory());
		View found = row(results.getAdapter(), 0);
		found.findViewById(R.id.follow_layout).performClick();
		waitFor(() -> server.follows(2, 3));
		found.performClick();
		assertEquals("3", waitForStarted(UserHomeActivity.class).getStringExtra("userId"));

		// The search screen is finished and its result code is passed back to the find-friends
		// screen, which is expected to end with no recommended rows.
		search.finish();
		answer(check, search, shadowOf(search).getResultCode(), null);
		waitFor(() -> listAdapter(recommended).getCount() == 0);
	}

	/**
	 * Opens the QR card from the own page; the code image counts as loaded once it holds a bitmap.
	 */
	@Test
	public void myQrCardShowsMyNameAndQrImage() {
		login("13800000001", "123456");
		click(ownPage(), R.id.row_qrcode);
		QRCodeAty card = opened(QRCodeAty.class);
		assertEquals("林导", text(card, R.id.nickname));
		ImageView code = card.findViewById(R.id.user_qrcode_img);
		waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
	}

	/** Native graphics decode real pixels; only the main thread decodes here (see scan). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scanningMyQrImageOpensMyPageAndOtherTextIsShown() throws Exception {
		login("13800000001", "123456");
		// The user's own code image is read from erweimaUrl and fed to the scanner as a camera
		// photo; scanning it must open user 1's page.
		try (InputStream in = new URL(StateUtil.getUser().erweimaUrl).openStream()) {
			scan(BitmapFactory.decodeStream(in));
		}
		assertEquals("1", waitForStarted(UserHomeActivity.class).getStringExtra("userId"));
		// A code holding plain text opens no page, and the reader shows the text in its result
		// field.
		assertEquals("hello", text(scan(qr("hello")), R.id.result));
	}

	/**
	 * Installs the two-person Contacts provider under the contacts authority, then checks the full
	 * list, a query matching one of the two names, and the SMS invite intent for that contact.
	 */
	@Test
	public void contactsAreListedFilteredAndInvitedBySms() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		login("13800000002", "123456");
		CheckFriendsActivity check = start(CheckFriendsActivity.class);
		// The contacts entry exists only after the screen has finished loading.
		waitFor(() -> check.findViewById(R.id.contact_layout) != null);
		click(check, R.id.contact_layout);
		ContactFriendsActivity contacts = opened(ContactFriendsActivity.class);
		ListView list = contacts.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		type(contacts, R.id.query, "李");
		waitFor(() -> list.getAdapter().getCount() == 1);
		row(list.getAdapter(), 0).findViewById(R.id.follow_layout).performClick();
		// The invite goes out as a SENDTO intent to the filtered contact's number, with a body
		// that ends in the logged-in user's phone number.
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000002", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith("13800000002"));
	}

	/** The phone's contacts: two people. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query returns the same two rows whatever its uri, selection or sort; the
			// caller's projection names the columns and must have exactly two of them, or addRow
			// rejects the rows.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "张三", "13900000001" });
			cursor.addRow(new Object[] { "李四", "13900000002" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert stores nothing, and delete and update report zero
			// rows changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Takes the picture with the camera the scanner asks for. The reader is started directly: screens
	 * that load images decode them on worker threads, which native graphics can't do reliably.
	 */
	private CheckErweimaActivity scan(Bitmap picture) throws Exception {
		// The reader opens the capture screen, and item 0 of the dialog it shows chooses the
		// camera.
		CheckErweimaActivity reader = start(CheckErweimaActivity.class);
		MipcaActivityCapture scanner = opened(MipcaActivityCapture.class);
		shadowOf(dialog()).clickOnItem(0);
		Intent shot = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The picture is written as PNG to the file that the capture intent named in EXTRA_OUTPUT,
		// which is where the scanner reads the photo it asked for.
		try (OutputStream out = new FileOutputStream(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A RESULT_OK answer makes the scanner decode the file; it must then finish and set a
		// result.
		shadowOf(scanner).receiveResult(shot, Activity.RESULT_OK, null);
		assertTrue(scanner.isFinishing());
		// answer relays the scanner's result code and intent to the reader as an activity result.
		answer(reader, scanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		return reader;
	}

	/**
	 * Renders text as a 200×200 QR code, with each set module of the BitMatrix as a black pixel
	 * and every other pixel white, so the scanner can read the bitmap back.
	 */
	private static Bitmap qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		return b;
	}
}
