/*
 * Covers the profile side of the app: the share panels on chance, post, resume and banner-topic
 * screens, the report form they lead to, field-by-field editing of one's own profile, the locks
 * and rollbacks on a verified user's profile, and the settings screen with feedback and logout.
 * panel, assertReport and editText wrap the recurring sequences: picking a dialog item, checking
 * the report target an intent names, and round-tripping a FixTextAty edit back into
 * FixUserInfoAty. Failures come from pointing Config.baseUrl at an unreachable port or replacing a
 * token on the server, and a test undoes each one before the next step that needs the server.
 */
package com.obnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.obnerio.activitys.AccountSafetySettingAty;
import com.obnerio.activitys.AboutUsAty;
import com.obnerio.activitys.BannerThemeActivity;
import com.obnerio.activitys.ChanceDetailActivity;
import com.obnerio.activitys.DiscoveryDetaiAty;
import com.obnerio.activitys.FixTextAty;
import com.obnerio.activitys.FixUserInfoAty;
import com.obnerio.activitys.NotifySettingActivity;
import com.obnerio.activitys.PrivacySettingAty;
import com.obnerio.activitys.ReportActivity;
import com.obnerio.activitys.ResetPhoneActivity;
import com.obnerio.activitys.SuggestionActivity;
import com.obnerio.activitys.UserResumeAty;
import com.obnerio.activitys.selectOppActivity;
import com.obnerio.global.Config;
import com.obnerio.model.BannerBean;
import com.obnerio.utils.ShareUtils;
import com.obnerio.utils.StateUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Model.U;

public class ProfileTest extends PeopleTestCase {

	/**
	 * On the chance, post and resume screens, item 0 of a share panel gives the share text and
	 * item 1 gives the report screen's intent. The banner topic's panel offers a single item, and
	 * opening it clears ShareUtils.shareImagePath.
	 */
	@Test
	public void sharePanelsShareTheirPageAndReportOpensTheFormWhichPostsAndCloses() throws Exception {
		login("13800000002", "123456");
		ChanceDetailActivity chance = start(ChanceDetailActivity.class, new Intent().putExtra("id", "1"));
		waitFor(() -> chance.findViewById(R.id.more_img).hasOnClickListeners());
		// The chance share text must contain a deadline line with a two-digit date and time, and
		// end with the page path for id 1.
		assertTrue(panel(chance, R.id.more_img, 0).getStringExtra(Intent.EXTRA_TEXT)
				.matches("(?s).*\n报名截止：\\d\\d-\\d\\d \\d\\d:\\d\\d\n.*/jh.php\\?id=1"));
		assertReport(panel(chance, R.id.more_img, 1), "chance", "1");
		DiscoveryDetaiAty post = start(DiscoveryDetaiAty.class, new Intent().putExtra("id", "2"));
		waitFor(() -> "阿杰".equals(text(post, R.id.nickname)));
		assertReport(panel(post, R.id.right_btn, 1), "Dynamic", "2");
		UserResumeAty resume = start(UserResumeAty.class, new Intent().putExtra("type", 1).putExtra("userId", "3"));
		waitFor(() -> "阿杰".equals(text(resume, R.id.nickname)));
		assertReport(panel(resume, R.id.more_img, 1), "person", "3");
		BannerBean banner = new BannerBean();
		banner.id = 1;
		banner.theme = 1;
		banner.title = "春季影视招募";
		BannerThemeActivity topic = start(BannerThemeActivity.class, new Intent().putExtra("banner", banner));
		// Plants a leftover image path so the check below shows that opening the topic panel
		// resets it.
		ShareUtils.shareImagePath = "earlier.jpg";
		click(topic, R.id.more_img);
		assertEquals(1, shadowOf(dialog()).getItems().length);
		assertNull(ShareUtils.shareImagePath);
		assertTrue(panel(topic, R.id.more_img, 0).getStringExtra(Intent.EXTRA_TEXT).endsWith("/zt.php?id=1"));

		// The report intent from the chance panel starts the form directly, so the form gets the
		// panel's type and id extras.
		ReportActivity report = start(ReportActivity.class, panel(chance, R.id.more_img, 1));
		click(report, R.id.tv_reason);
		// Picks the second reason, which is sent as regard 1.
		shadowOf(dialog()).clickOnItem(1);
		type(report, R.id.et_content, "虚假招聘");
		click(report, R.id.btn_addpic);
		assertEquals(Intent.ACTION_GET_CONTENT, nextStarted().getAction());
		File picture = File.createTempFile("report", ".jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		// Answers the image request with a file uri pointing to a small temporary file.
		shadowOf(report).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		click(report, R.id.tv_right);
		waitFor(report::isFinishing);
		Map<String, String> sent = server.reports().get(0);
		// The posted fields are joined so one assertion checks all four: type chance, id 1, regard
		// 1 from the second reason, and the typed reason text.
		assertEquals("chance 1 1 虚假招聘", sent.get("type") + " " + sent.get("id") + " " + sent.get("regard") + " " + sent.get("reason"));
		assertTrue(sent.containsKey("img"));

		// A picture whose provider has no row for it is shown but not attached.
		report = start(ReportActivity.class, panel(chance, R.id.more_img, 1));
		click(report, R.id.tv_reason);
		shadowOf(dialog()).clickOnItem(0);
		// Only an input stream is registered for this uri; the resolver has no query result for
		// it.
		Uri unlisted = Uri.parse("content://media/external/images/media/9");
		shadowOf(report.getContentResolver()).registerInputStream(unlisted, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		shadowOf(report).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Activity.RESULT_OK, new Intent().setData(unlisted));
		click(report, R.id.tv_right);
		// Submitting with the first reason posts a second report, which has no img field.
		waitFor(() -> server.reports().size() == 2);
		assertFalse(server.reports().get(1).containsKey("img"));
	}

	@Test
	public void editingMyProfileSavesEachFieldOnTheServerAndKeepsItLocally() throws Exception {
		login("13800000002", "123456");
		U me = server.userByPhone("13800000002");
		FixUserInfoAty fix;
		synchronized (server) { // the profile's answer comes after the first edit, as on a slow network
			click(ownPage(), R.id.row_info);
			fix = opened(FixUserInfoAty.class);
			assertEquals("小雨", text(fix, R.id.nickname));
			editText(fix, R.id.nickname_layout, "小雨点");
		}
		// Once the block ends, the late profile answer must not overwrite the edited nickname,
		// either on the server or locally.
		waitFor(() -> "小雨点".equals(me.nickname) && "小雨点".equals(StateUtil.getUser().nickName));
		// Three values fill the three edit fields in order. The third is stored as tunwei on the
		// server and as wei3 locally, and the label joins all three as 85cm-61cm-89cm.
		editText(fix, R.id.wei3_layout, "85", "61", "89");
		waitFor(() -> me.tunwei == 89 && StateUtil.getUser().wei3 == 89);
		assertEquals("85cm-61cm-89cm", text(fix, R.id.wei3));

		click(fix, R.id.job_layout);
		// The job picker is answered with id 102 and its name, the extras the picker would return.
		shadowOf(fix).receiveResult(waitForStarted(selectOppActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("resultIds", "102").putExtra("resultName", "话剧演员"));
		waitFor(() -> "102".equals(me.cate_id));
		click(fix, R.id.sex_layout);
		// Item 0 of the sex dialog stores gender 1 on the server and changes the label.
		shadowOf(dialog()).clickOnItem(0);
		waitFor(() -> me.gender == 1 && "男".equals(text(fix, R.id.sex)));
		click(fix, R.id.birthday_layout);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		((ShadowDatePickerDialog) shadowOf(picker)).getOnDateSetListenerCallback().onDateSet(null, 1996, 4, 20);
		// The listener gets month 4, which Calendar counts from zero; only the year and the day of
		// the month are compared against the stored millisecond time.
		Calendar birthday = Calendar.getInstance();
		waitFor(() -> {
			birthday.setTimeInMillis(me.birthday);
			return birthday.get(Calendar.YEAR) == 1996 && birthday.get(Calendar.DAY_OF_MONTH) == 20;
		});

		// Taking a photo starts the camera with an output uri. Writing a one-byte file there and
		// answering RESULT_OK leads to a crop request on that same uri, whose own output file is
		// then written and returned.
		click(fix, R.id.head_layout);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = nextStarted();
		Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] { 1 });
		shadowOf(fix).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = nextStarted();
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[] { 2 });
		shadowOf(fix).receiveResult(crop, Activity.RESULT_OK, null);
		// The upload counts as done once the stored photo url no longer contains seed.
		waitFor(() -> !me.photoUrl.contains("seed"));
	}

	/**
	 * User 1's real name, sex and birthday rows show only the contact-support message and start no
	 * screen. A height edit that fails on the network, or that the server refuses after its token
	 * is replaced, leaves 178 cm both shown and stored.
	 */
	@Test
	public void aVerifiedUsersNameSexAndBirthdayStayLockedAndAFailedOrRefusedSaveIsUndone() {
		login("13800000001", "123456");
		FixUserInfoAty fix = start(FixUserInfoAty.class);
		for (int row : new int[] { R.id.real_name_layout, R.id.sex_layout, R.id.birthday_layout }) {
			click(fix, row);
			assertTrue(shadowOf(dialog()).getMessage().toString().contains("请联系我们的客服"));
		}
		assertNull(nextStarted());

		Config.baseUrl = "http://127.0.0.1:1";
		editText(fix, R.id.height_layout, "180");
		// The latest dialog here is the save progress, and its closing marks the failed request as
		// finished.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals("修改失败！", ShadowToast.getTextOfLatestToast());
		assertEquals("178cm", text(fix, R.id.height));
		assertEquals(178, server.userByPhone("13800000001").shengao);
		Config.baseUrl = server.url();
		// With the server token replaced, the next save is refused rather than unreachable; the
		// shown height must revert to 178cm and the local user must keep 178.
		server.userByPhone("13800000001").token = "elsewhere";
		editText(fix, R.id.height_layout, "181");
		waitFor(() -> "178cm".equals(text(fix, R.id.height)));
		assertEquals(178, StateUtil.getUser().height);
	}

	/**
	 * Checks that settings show the phone number and version and open each linked screen, that
	 * feedback is refused when empty and posted once typed, and that logout leads to the login
	 * screen.
	 */
	@Test
	public void settingsShowPhoneAndVersionOpenEachScreenSendFeedbackAndLogOut() {
		login("13800000002", "123456");
		click(ownPage(), R.id.row_setting);
		AccountSafetySettingAty settings = opened(AccountSafetySettingAty.class);
		assertEquals("13800000002", text(settings, R.id.phone));
		assertEquals("Version:1.0", text(settings, R.id.version_name));
		click(settings, R.id.news_info);
		opened(NotifySettingActivity.class);
		click(settings, R.id.privacy_setting);
		opened(PrivacySettingAty.class);
		click(settings, R.id.phone_layout);
		assertEquals("13800000002", waitForStarted(ResetPhoneActivity.class).getStringExtra("phone"));
		click(settings, R.id.pwd_layout);
		// The password row reuses ForgetPswActivity, passing type 1.
		assertEquals(1, waitForStarted(ForgetPswActivity.class).getIntExtra("type", 0));
		click(settings, R.id.about_us);
		waitForStarted(AboutUsAty.class);

		click(settings, R.id.suggestion);
		SuggestionActivity feedback = opened(SuggestionActivity.class);
		// Submitting with nothing typed only shows a prompt toast and sends nothing.
		click(feedback, R.id.submit_btn);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.content_et, "希望增加夜间模式");
		click(feedback, R.id.submit_btn);
		waitFor(feedback::isFinishing);
		assertEquals("希望增加夜间模式", server.suggestions().get(0));

		click(settings, R.id.logout);
		waitForStarted(LoginActivity.class);
		assertFalse(StateUtil.isLoggedIn());
	}

	/** Opens a share panel and picks an item; returns the share text's intent or the report screen's. */
	private static Intent panel(Activity screen, int button, int item) {
		click(screen, button);
		shadowOf(dialog()).clickOnItem(item);
		Intent next = nextStarted();
		// A share item comes wrapped in a chooser, so its inner intent is unwrapped; a report
		// item's intent is returned as it is, and null passes through.
		return next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
	}

	private static void assertReport(Intent intent, String type, String id) {
		// Type and id are joined so a failure shows both values in one message.
		assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(type + " " + id, intent.getStringExtra("type") + " " + intent.getStringExtra("id"));
	}

	/** Edits a row through FixTextAty as the user does and hands its result back. */
	private static void editText(FixUserInfoAty fix, int row, String... values) {
		click(fix, row);
		FixTextAty edit = opened(FixTextAty.class);
		// Values fill edit1, edit2 and edit3 in order, so a call passes at most three.
		int[] fields = { R.id.edit1, R.id.edit2, R.id.edit3 };
		for (int i = 0; i < values.length; i++)
			type(edit, fields[i], values[i]);
		click(edit, R.id.right_btn);
		// The result code and intent that the edit screen set on its right button are relayed to
		// the profile screen as an activity result.
		answer(fix, edit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}
}
