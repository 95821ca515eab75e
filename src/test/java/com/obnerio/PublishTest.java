/*
 * Tests publishing posts and projects through PublishNewsActivity and the PublishDynamicService
 * upload service. Before each test, the service's queue is cleared and three coloured JPEGs are
 * placed in the camera folder and MediaStore so that PhotoPickActivity has pictures to list. The
 * helpers pass intents through a Parcel as a device would, answer the picker and gallery screens,
 * and run the service from the intent the app started, reusing one ServiceController within a
 * test. Failed uploads come from an expired ticket, and cachedUploads counts the cache files a
 * queued upload keeps, which shows whether a failed post is still waiting or gone.
 */
package com.obnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnerio.activitys.GalleryActivity;
import com.obnerio.activitys.PhotoPickActivity;
import com.obnerio.activitys.PublishNewsActivity;
import com.obnerio.activitys.UserResumeAty;
import com.obnerio.model.DiscoveryBean;
import com.obnerio.service.PublishDynamicService;
import com.obnerio.utils.StateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Model.Post;

public class PublishTest extends AppTestCase {

	/** The device's picture store, as MediaStore answers PhotoPickActivity. */
	MainActivity main;
	/**
	 * Built on the first runService call and reused afterwards, so every later start command
	 * reaches the same service instance.
	 */
	ServiceController<PublishDynamicService> service;

	/**
	 * clearQueue is static and runs before each test so that no upload from an earlier test is
	 * left. The three pictures get DATE_ADDED values 1, 2 and 3.
	 */
	@Before
	public void devicePictures() {
		PublishDynamicService.clearQueue();
		putPicture(640, 480, Color.RED, 1);
		putPicture(300, 500, Color.GREEN, 2);
		putPicture(800, 800, Color.BLUE, 3);
	}

	/** A real JPEG in the camera folder, listed in MediaStore. */
	static String putPicture(int width, int height, int color, long added) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		// The added value names the file, so each call needs a distinct value or it overwrites an
		// earlier picture.
		File file = new File(dir, "IMG_" + added + ".jpg");
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		values.put(MediaStore.Images.Media.DATE_ADDED, added);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return "file://" + file.getPath();
	}

	/**
	 * The main screen is kept in main for the checks on its pager, feed and failure dialog.
	 */
	void openMain(String phone) {
		login(phone, "123456");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The intent as the receiving screen gets it on a device: a copy through a Parcel. */
	static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The read position must go back to the start before the copy can be read.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Answers the picker the caller opened with the pictures at these places of its grid. */
	static void pick(Activity caller, int... positions) {
		// Taking the pending start-for-result intent consumes it, so pick must come right after
		// the action that opened the picker.
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		PhotoPickActivity pick = Robolectric.buildActivity(PhotoPickActivity.class, parcelled(intent)).setup().get();
		GridView grid = (GridView) pick.findViewById(R.id.photo_pick_grid);
		// Each position is passed as both the position and the id of the grid click.
		for (int position : positions)
			grid.performItemClick(null, position, position);
		// The done label counts the selected pictures against the limit of 9, so picking three
		// pictures gives 完成(3/9).
		assertEquals("完成(" + positions.length + "/9)", ((TextView) pick.findViewById(R.id.photo_pick_done)).getText().toString());
		click(pick, R.id.photo_pick_done);
		// The picker's result is parcelled too, so the caller reads it as it would on a device.
		shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, parcelled(shadowOf(pick).getResultIntent()));
	}

	/** Runs the upload service the app started, as the system would. */
	ServiceController<PublishDynamicService> runService() {
		idle(100);
		Intent intent = parcelled(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		if (service == null)
			service = Robolectric.buildService(PublishDynamicService.class, intent).create();
		// Each call delivers the latest start intent as a new command, with flags 0 and start id
		// 1, through the same controller.
		return service.withIntent(intent).startCommand(0, 1);
	}

	static int cachedUploads() {
		// Counts cache files whose names start with upload; list returns null when the directory
		// cannot be read, and that case counts as zero.
		String[] names = RuntimeEnvironment.getApplication().getCacheDir().list((dir, name) -> name.startsWith("upload"));
		return names == null ? 0 : names.length;
	}

	/**
	 * Picks three pictures, deletes the middle one in the gallery review, and publishes the text.
	 * Then checks the server post, the main pager moving to page 2, the new post at the top of the
	 * feed with the sizes of the kept pictures, the success toast, and an empty upload cache.
	 */
	@Test
	public void publishAPostWithPicturesPickedAndReviewedThenTheFeedShowsIt() {
		openMain("13800000002");
		click(main, R.id.discovery_publish);
		Intent intent = waitForStarted(PublishNewsActivity.class);
		PublishNewsActivity publish = Robolectric.buildActivity(PublishNewsActivity.class, intent).setup().get();
		pick(publish, 0, 1, 2);
		GridView grid = (GridView) publish.findViewById(R.id.pic_grid);
		// Three pictures plus the add cell make four grid items.
		assertEquals(4, grid.getAdapter().getCount());

		grid.performItemClick(null, 0, 0);
		Intent review = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(GalleryActivity.class.getName(), review.getComponent().getClassName());
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, parcelled(review)).setup().get();
		((ViewPager) gallery.findViewById(R.id.gallery01)).setCurrentItem(1);
		// The two sizes asserted below show the picker lists newest first, so positions 0 to 2
		// hold the 800x800, 300x500 and 640x480 pictures; page 1, the 300x500 one, is deleted
		// here.
		click(gallery, R.id.gallery_del);
		click(gallery, R.id.gallery_back);
		shadowOf(publish).receiveResult(review, Activity.RESULT_OK, parcelled(shadowOf(gallery).getResultIntent()));
		// Two pictures remain, plus the add cell.
		assertEquals(3, grid.getAdapter().getCount());

		type(publish, R.id.content, "新片花絮");
		click(publish, R.id.right_btn);
		assertTrue(publish.isFinishing());
		runService();
		waitFor(() -> server.postCount(2) == 1);
		Post post = server.posts(2).get(0);
		// A post from the discovery button is stored with kind 2, while the project tests below
		// expect kind 1.
		assertEquals(2, post.kind);
		// The typed text is stored in role.
		assertEquals("新片花絮", post.role);
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_pager);
		waitFor(() -> pager.getCurrentItem() == 2);
		ListView list = (ListView) main.findViewById(R.id.discovery_list);
		waitFor(() -> ((DiscoveryBean) list.getItemAtPosition(0)).getId().equals(String.valueOf(post.id)));
		DiscoveryBean bean = (DiscoveryBean) list.getItemAtPosition(0);
		assertEquals(List.of("800x800", "640x480"), bean.getWidth_height());
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		// A successful upload leaves no upload files in the cache.
		assertEquals(0, cachedUploads());
	}

	/** With nine pictures the add cell hides; once fewer are kept, that cell shows the add button again. */
	@Test
	public void theAddCellComesBackWhenFewerThanNinePicturesAreKept() {
		// Six more pictures, added 4 to 9, bring the total to nine, enough to fill every picture
		// slot.
		for (int i = 4; i < 10; i++)
			putPicture(20, 20, Color.WHITE, i);
		PublishNewsActivity publish = Robolectric.buildActivity(PublishNewsActivity.class).setup().get();
		pick(publish, 0, 1, 2, 3, 4, 5, 6, 7, 8);
		GridView grid = (GridView) publish.findViewById(R.id.pic_grid);
		// Position 9 is the add cell after nine pictures, and it must be hidden.
		View cell = grid.getAdapter().getView(9, null, grid);
		assertEquals(View.GONE, cell.findViewById(R.id.item_grida_image).getVisibility());
		grid.performItemClick(null, 0, 0);
		Intent review = shadowOf(publish).getNextStartedActivityForResult().intent;
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, parcelled(review)).setup().get();
		// Deleting the picture on the gallery's first page leaves eight.
		click(gallery, R.id.gallery_del);
		click(gallery, R.id.gallery_back);
		shadowOf(publish).receiveResult(review, Activity.RESULT_OK, parcelled(shadowOf(gallery).getResultIntent()));
		// The same cell view comes back as convertView for position 8, which is now the add cell,
		// and must show its image again.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(8, cell, grid).findViewById(R.id.item_grida_image).getVisibility());
	}

	/** The intent PublishNewsActivity sends for a post with these pictures. */
	static Intent upload(String text, String... paths) {
		ArrayList<PhotoPickActivity.ImageInfo> pics = new ArrayList<>();
		for (String path : paths) {
			PhotoPickActivity.ImageInfo info = new PhotoPickActivity.ImageInfo();
			info.path = path;
			pics.add(info);
		}
		// name is left empty and the text goes in role, alongside picList holding one ImageInfo
		// per path.
		return new Intent(RuntimeEnvironment.getApplication(), PublishDynamicService.class).putExtra("name", "")
				.putExtra("role", text).putExtra("picList", pics);
	}

	/** Publishes with a ticket the server no longer knows, and returns MainActivity's failure dialog. */
	AlertDialog failedUpload(String text) {
		openMain("13800000002");
		waitFor(() -> ((ListView) main.findViewById(R.id.discovery_list)).getCount() > 1);
		idle(500);
		// Only the local ticket is changed; the server keeps the real token, which is restored
		// below once the dialog appears.
		StateUtil.setTicket("expired");
		RuntimeEnvironment.getApplication().startService(upload(text, putPicture(200, 100, Color.GRAY, 4), putPicture(100, 200, Color.BLACK, 5)));
		runService();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "动态发布失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The two pictures of the failed upload stay in the cache while it waits to be retried or
		// removed.
		assertEquals(2, cachedUploads());
		StateUtil.setTicket(server.userByPhone("13800000002").token);
		return dialog;
	}

	/** S8: a post whose picture cannot be read leaves the failed upload queued, so a retry publishes it. */
	@Test
	public void retryPublishesAFailedUploadEvenAfterAnotherPostFailedToCompress() {
		// A second upload whose picture file does not exist fails with a toast. The first upload's
		// two cached files remain, and the dialog's positive button resends that upload with both
		// pictures, after which the cache is empty.
		AlertDialog dialog = failedUpload("重试的动态");
		RuntimeEnvironment.getApplication().startService(upload("坏图", "file:///sdcard/none.jpg"));
		runService();
		waitFor(() -> "发布失败，请重新上传！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, cachedUploads());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The retry starts the service again, so another start command is run.
		runService();
		waitFor(() -> server.postCount(2) == 1);
		assertEquals("重试的动态", server.posts(2).get(0).role);
		assertEquals(2, server.posts(2).get(0).imgs.size());
		waitFor(() -> cachedUploads() == 0);
	}

	/**
	 * The negative button removes the failed upload: its cache files are deleted, the service
	 * stops itself, and no post reaches the server.
	 */
	@Test
	public void removingAFailedUploadDropsItAndItsFiles() {
		AlertDialog dialog = failedUpload("删掉的动态");
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		runService();
		assertEquals(0, cachedUploads());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		DiscoveryTest.settle();
		assertEquals(0, server.postCount(2));
	}

	/** S7: the onboarding project (type 0) goes out with its date through addProject2. */
	@Test
	public void onboardingProjectIsPublishedWithItsDateAndOpensTheApplyGate() {
		// User 2 starts at info status 3. Publishing the type 0 project with a date, name, role
		// and one picture returns RESULT_OK, stores a kind 1 post with that date, and moves the
		// status to 1.
		login("13800000002", "123456");
		assertEquals(3, StateUtil.getUserInfoStatus());
		PublishNewsActivity publish = start(PublishNewsActivity.class, new Intent().putExtra("type", 0));
		assertEquals("演艺项目经历", ((TextView) publish.findViewById(R.id.top_text1)).getText().toString());
		click(publish, R.id.cur_date);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 4 is zero-based in DatePickerDialog, and it is compared back unchanged as
		// Calendar.MONTH.
		date.updateDate(2020, 4, 1);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		type(publish, R.id.product_name, "话剧《雷雨》");
		type(publish, R.id.content, "周萍");
		((GridView) publish.findViewById(R.id.pic_grid)).performItemClick(null, 0, 0);
		// Clicking the grid's first cell opened the picker, which is answered with the first
		// picture.
		pick(publish, 0);
		click(publish, R.id.right_btn);
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		runService();
		waitFor(() -> server.postCount(2) == 1);
		Post post = server.posts(2).get(0);
		assertEquals(1, post.kind);
		assertEquals("话剧《雷雨》", post.name);
		assertEquals("周萍", post.role);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(post.time);
		// Year, month and day are compared as one list against the date set in the dialog.
		assertEquals(List.of(2020, 4, 1), List.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
		waitFor(() -> StateUtil.getUserInfoStatus() == 1);
	}

	/**
	 * From user 2's own resume, the add button opens PublishNewsActivity for a result. The project
	 * is published with the dialog's date left unchanged and must appear as the resume list's item
	 * at position 1.
	 */
	@Test
	public void projectAddedFromMyResumeAppearsInIt() {
		login("13800000002", "123456");
		UserResumeAty resume = start(UserResumeAty.class, new Intent().putExtra("userId", "2"));
		click(resume, R.id.add_resume_btn);
		Intent intent = shadowOf(resume).getNextStartedActivityForResult().intent;
		PublishNewsActivity publish = Robolectric.buildActivity(PublishNewsActivity.class, parcelled(intent)).setup().get();
		click(publish, R.id.cur_date);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		type(publish, R.id.product_name, "微电影《夏至》");
		type(publish, R.id.content, "主演");
		((GridView) publish.findViewById(R.id.pic_grid)).performItemClick(null, 0, 0);
		pick(publish, 2);
		click(publish, R.id.right_btn);
		runService();
		waitFor(() -> server.postCount(2) == 1);
		assertEquals(1, server.posts(2).get(0).kind);
		ListView list = (ListView) resume.findViewById(R.id.discovery_list);
		// The new project is expected at position 1 of the list; the item at position 0 is not
		// checked.
		waitFor(() -> list.getItemAtPosition(1) instanceof DiscoveryBean);
		assertEquals("微电影《夏至》", ((DiscoveryBean) list.getItemAtPosition(1)).getProductName());
	}
}
