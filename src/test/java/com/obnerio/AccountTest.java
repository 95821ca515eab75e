/*
 * Drives the account screens end to end under Robolectric against the stub server: registration,
 * onboarding, password reset and change, phone change, logout, forced logout after a login
 * elsewhere, identity verification and the about pages, plus the refusals each screen shows.
 * Started activities are only recorded, so helpers wait for a recorded intent, build the screen
 * from it and hand results back through receiveResult in the order the app expects. Assertions
 * then read the stub server's user records, StateUtil and toasts.
 */
package com.obnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obnerio.activitys.AboutUsAty;
import com.obnerio.activitys.AccountSafetySettingAty;
import com.obnerio.activitys.ArtsConstitutionAty;
import com.obnerio.activitys.ChooseJobAty;
import com.obnerio.activitys.FillUserInfoAty;
import com.obnerio.activitys.PerAuthoAty;
import com.obnerio.activitys.PerAuthoAuxiliary3Aty;
import com.obnerio.activitys.PerAuthoID2Aty;
import com.obnerio.activitys.PublishNewsActivity;
import com.obnerio.activitys.ResetPhoneActivity;
import com.obnerio.activitys.SuggestionActivity;
import com.obnerio.activitys.WebViewActivity;
import com.obnerio.activitys.selectOppActivity;
import com.obnerio.db.news.NewsHelp;
import com.obnerio.global.Config;
import com.obnerio.db.push.PushNewsDao;
import com.obnerio.model.NewsBean;
import com.obnerio.model.PushNewsBean;
import com.obnerio.utils.MD5Util;
import com.obnerio.utils.StateUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Model.U;

public class AccountTest extends AppTestCase {

	// ---- helpers -----------------------------------------------------------------------------

	/** Waits for the app to start the given screen and creates it from that intent. */
	static <T extends Activity> T open(Class<T> type) {
		// Builds the activity from the recorded intent so it receives the app's extras; recorded
		// starts of other classes ahead of it are consumed and lost.
		return start(type, waitForStarted(type));
	}

	/** Waits for the app to start the given screen for a result. */
	static IntentForResult startedForResult(Activity from, Class<?> type) {
		// A one-slot array lets the lambda hand the match out, since captured locals must be
		// effectively final.
		IntentForResult[] found = new IntentForResult[1];
		waitFor(() -> {
			IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
			// Each poll takes one request off the starting activity's queue; requests for other
			// classes, or without a component, are dropped, so the wanted one may come after
			// others.
			if (next != null && next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(type.getName()))
				found[0] = next;
			return found[0] != null;
		});
		return found[0];
	}

	/** Hands the result a finished screen set back to the screen that started it. */
	static void returnTo(Activity parent, IntentForResult request, Activity child) {
		// The child must already be finishing; its result code and data are then delivered to the
		// parent's onActivityResult for the original request.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Writes a picture where a camera, gallery or crop app would. */
	static File picture(File file) throws Exception {
		// Copies the seed.png test resource, creating missing parent folders first, because camera
		// and crop output paths point into folders the test has not made.
		try (InputStream in = AccountTest.class.getResourceAsStream("/seed.png")) {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), in.readAllBytes());
		}
		return file;
	}

	static File output(Intent intent) {
		// Treats EXTRA_OUTPUT as a file Uri whose path is where the app expects the camera or crop
		// step to write.
		return new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void waitForToast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text satisfies the
		// wait at once; answerWith resets toasts first for that reason.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types the phone, asks for a code and waits for the countdown; returns the code the server sent. */
	String requestCode(Activity activity, String phone, String purpose) {
		type(activity, R.id.register_phone, phone);
		click(activity, R.id.get_code);
		// The countdown suffix shows that the app accepted the request and started its timer, so
		// the stub server already holds the code read next.
		waitFor(() -> text(activity, R.id.get_code).endsWith("s后重新获取"));
		// Codes are kept per phone and purpose; these tests use register, reset and phone.
		return server.smsCode(phone, purpose);
	}

	/** Chooses the avatar through the popup (camera or gallery), then answers the 1000x1000 crop. */
	static void chooseAvatar(RegisterAddInfoActivity add, int button) throws Exception {
		click(add, R.id.register_photo);
		// The avatar popup is the application's latest popup window; the button id picks the
		// camera or gallery branch below.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		IntentForResult source = shadowOf(add).getNextStartedActivityForResult();
		Intent data = new Intent();
		Uri photo;
		// Gallery returns the picked file's Uri as data; camera writes to EXTRA_OUTPUT and returns
		// an empty Intent. Either way the crop must use that same Uri and ask for outputX 1000.
		if (button == R.id.btn_pick_photo) {
			assertEquals(Intent.ACTION_PICK, source.intent.getAction());
			data.setData(photo = Uri.fromFile(picture(new File(add.getCacheDir(), "gallery.jpg"))));
		} else {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.intent.getAction());
			photo = Uri.fromFile(picture(output(source.intent)));
		}
		shadowOf(add).receiveResult(source.intent, Activity.RESULT_OK, data);
		IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		assertEquals(1000, crop.intent.getIntExtra("outputX", 0));
		// The crop result carries null data, so the app must read the cropped image from the
		// output file written here.
		picture(output(crop.intent));
		shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// Drains the remaining recorded starts, so a later waitForStarted cannot match one left
		// over from the avatar steps.
		while (nextStarted() != null)
			;
	}

	void refusedLogin(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_phone_number, phone);
		type(login, R.id.login_phone_psw, password);
		click(login, R.id.btn_login);
		waitForToast("手机号或密码错误");
		assertFalse(StateUtil.isLoggedIn());
	}

	/** ForgetPswActivity from its first step: code, check, new password; ends logged out on LoginActivity. */
	void changePassword(ForgetPswActivity forget, String phone, String password) {
		// The same register_btn does both steps: it first checks the code and reveals layout_pwd,
		// then submits the new password. Success starts LoginActivity, finishes this screen and
		// leaves the user logged out.
		String code = requestCode(forget, phone, "reset");
		type(forget, R.id.register_code, code);
		click(forget, R.id.register_btn);
		waitFor(() -> forget.findViewById(R.id.layout_pwd).getVisibility() == View.VISIBLE);
		assertEquals("输入新密码", text(forget, R.id.tv_title));
		type(forget, R.id.register_psw, password);
		click(forget, R.id.register_btn);
		waitForStarted(LoginActivity.class);
		assertEquals("密码重置成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(forget.isFinishing());
		assertFalse(StateUtil.isLoggedIn());
	}

	static int httpStatus(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// getInputStream throws for error statuses, so a missing file fails the test with an
		// exception before any code is returned.
		try (InputStream in = conn.getInputStream()) {
			in.readAllBytes();
		}
		return conn.getResponseCode();
	}

	// ---- jobs ---------------------------------------------------------------------------------

	@Test
	public void registerWithCodeNameSexAndAvatarLogsInAndOpensTheConstitution() throws Exception {
		// A number no other test uses, so registration creates a fresh user record.
		String phone = "13900000009";
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btn_register);
		RegisterCodeActivity codeStep = open(RegisterCodeActivity.class);
		String code = requestCode(codeStep, phone, "register");
		type(codeStep, R.id.register_psw, "abc123");
		type(codeStep, R.id.register_code, code);
		click(codeStep, R.id.register_btn);
		RegisterAddInfoActivity add = open(RegisterAddInfoActivity.class);
		assertTrue(codeStep.isFinishing());
		type(add, R.id.register_nickname, "新人");
		click(add, R.id.register_sex);
		// Choosing btn_female shows 女 and is stored on the server as gender 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_female).performClick();
		assertEquals("女", text(add, R.id.register_sex));
		chooseAvatar(add, R.id.btn_pick_photo);
		click(add, R.id.register_btn);
		// Order matters: waitForStarted drops the starts it passes over, so ArtsConstitutionAty
		// must be started before MainActivity for both waits to succeed.
		waitForStarted(ArtsConstitutionAty.class);
		waitForStarted(MainActivity.class);
		assertTrue(add.isFinishing());
		assertTrue(login.isFinishing());
		U user = server.userByPhone(phone);
		assertEquals("新人", user.nickname);
		assertEquals(2, user.gender);
		assertEquals(user.token, StateUtil.getTicket());
		String avatar = StateUtil.getUser().photoUrl;
		assertTrue(avatar.startsWith(server.url()));
		// The regex replaces the last underscore segment before .jpg, so .../img/7_orig.jpg
		// becomes .../img/7_160.jpg; a 200 means the server also serves that _160 file.
		assertEquals(200, httpStatus(avatar.replaceAll("_[^_/]*\\.jpg$", "_160.jpg")));

		// After logout the password chosen at registration must log in again and receive the
		// server's current token.
		StateUtil.logout();
		login(phone, "abc123");
		assertEquals(server.userByPhone(phone).token, StateUtil.getTicket());
	}

	@Test
	public void onboardingSavesJobLabelAndProfileStepByStep() throws Exception {
		login("13800000003", "123456");
		ArtsConstitutionAty arts = start(ArtsConstitutionAty.class);
		// Opened directly, the constitution screen shows its bottom bar; opened from About, the
		// bar is gone.
		assertEquals(View.VISIBLE, arts.findViewById(R.id.bottom_layout).getVisibility());
		click(arts, R.id.resume_btn);
		IntentForResult toChoose = startedForResult(arts, ChooseJobAty.class);
		ChooseJobAty choose = start(ChooseJobAty.class, toChoose.intent);
		// Goes on only once ChooseJobAty has loaded the second-level categories into StateUtil.
		waitFor(() -> StateUtil.getCateSecondList() != null);

		type(choose, R.id.edit1, "新锐演员");
		click(choose, R.id.edit3);
		IntentForResult toSelect = startedForResult(choose, selectOppActivity.class);
		selectOppActivity select = start(selectOppActivity.class, toSelect.intent);
		View cates = select.findViewById(R.id.root_layout);
		// Three tags are tapped, but the asserts below expect only 101 and 202 to be saved and two
		// job names shown.
		for (String id : new String[] { "302", "101", "202" })
			cates.findViewWithTag(id).performClick();
		click(select, R.id.right_btn);
		returnTo(choose, toSelect, select);
		assertEquals("影视演员 T台模特", text(choose, R.id.edit3));
		// By the time FillUserInfoAty is started, the server already holds the label and the
		// comma-joined categories.
		click(choose, R.id.btn_next);
		IntentForResult toFill = startedForResult(choose, FillUserInfoAty.class);
		U user = server.userByPhone("13800000003");
		assertEquals("101,202", user.cate_id);
		assertEquals("新锐演员", user.userlabel);
		assertEquals("影视演员 T台模特", StateUtil.getUser().jobName);

		// Kept as a controller so the screen can be paused after it submits.
		ActivityController<FillUserInfoAty> fillController = Robolectric.buildActivity(FillUserInfoAty.class, toFill.intent).setup();
		FillUserInfoAty fill = fillController.get();
		waitFor(() -> fill.findViewById(R.id.height_layout).getVisibility() == View.VISIBLE);
		click(fill, R.id.birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based: updateDate(1996, 4, 6) is shown as 1996年05月06日.
		date.updateDate(1996, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("1996年05月06日", text(fill, R.id.birthday));
		click(fill, R.id.sex);
		AlertDialog sexDialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item index 1 is the second choice, shown as 女 and saved as gender 2.
		shadowOf(sexDialog).clickOnItem(1);
		assertFalse(sexDialog.isShowing());
		assertEquals("女", text(fill, R.id.sex));
		type(fill, R.id.real_name, "陈小杰");
		type(fill, R.id.height, "175");
		type(fill, R.id.weight, "60");
		type(fill, R.id.wei1, "80");
		type(fill, R.id.wei2, "60");
		type(fill, R.id.wei3, "85");
		type(fill, R.id.tag, "摄影 表演");
		click(fill, R.id.btn_next);
		IntentForResult toPublish = startedForResult(fill, PublishNewsActivity.class);
		assertEquals(0, toPublish.intent.getIntExtra("type", -1));
		fillController.pause();
		// user is the record fetched before the profile step; these checks see new values only
		// because the stub server updates that object in place.
		assertEquals("陈小杰", user.real_name);
		assertEquals(2, user.gender);
		assertEquals(175, user.shengao);
		assertEquals(85, user.tunwei);
		assertEquals("摄影 表演", user.techang);
		assertEquals(user.birthday, StateUtil.getUser().birthday);
		assertEquals(2, StateUtil.getUser().sex);
		assertEquals("陈小杰", StateUtil.getUser().relaName);

		// Unwinds the chain in reverse: the publish screen's OK goes to the profile screen, its
		// result to ChooseJobAty, and that result to the constitution screen. Each child must be
		// finishing, and the constitution screen finishes last.
		shadowOf(fill).receiveResult(toPublish.intent, Activity.RESULT_OK, null);
		returnTo(choose, toFill, fill);
		returnTo(arts, toChoose, choose);
		assertTrue(arts.isFinishing());
	}

	@Test
	public void forgottenAndChangedPasswordsReplaceTheOldOne() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.login_forget_psw);
		ForgetPswActivity forget = open(ForgetPswActivity.class);
		// One activity serves both paths and its title tells them apart: 找回密码 when opened from
		// login, 修改密码 when opened from the security settings.
		assertEquals("找回密码", text(forget, R.id.tv_title));
		changePassword(forget, "13800000002", "abc123");
		refusedLogin("13800000002", "123456");
		login("13800000002", "abc123");

		AccountSafetySettingAty settings = start(AccountSafetySettingAty.class);
		click(settings, R.id.pwd_layout);
		ForgetPswActivity change = open(ForgetPswActivity.class);
		assertEquals("修改密码", text(change, R.id.tv_title));
		changePassword(change, "13800000002", "xyz789");
		refusedLogin("13800000002", "abc123");
		login("13800000002", "xyz789");
	}

	@Test
	public void changePhoneSendsCodeToTheNewNumberThenLogsOut() {
		login("13800000002", "123456");
		AccountSafetySettingAty settings = start(AccountSafetySettingAty.class);
		assertEquals("13800000002", text(settings, R.id.phone));
		click(settings, R.id.phone_layout);
		ResetPhoneActivity reset = open(ResetPhoneActivity.class);
		assertEquals("当前手机号：13800000002", text(reset, R.id.phone_num));
		// Submit stays disabled until a code has been requested.
		assertFalse(reset.findViewById(R.id.register_btn).isEnabled());
		String code = requestCode(reset, "13911112222", "phone");
		assertTrue(reset.findViewById(R.id.register_btn).isEnabled());
		type(reset, R.id.register_code, code);
		click(reset, R.id.register_btn);
		waitForStarted(LoginActivity.class);
		assertNull(nextStarted());
		assertEquals("修改手机号成功", ShadowToast.getTextOfLatestToast());
		assertTrue(reset.isFinishing());
		assertFalse(StateUtil.isLoggedIn());
		// The account keeps id 2 under the new number, the old number finds no user, and the
		// unchanged password logs in as uid 2.
		assertEquals(2L, server.userByPhone("13911112222").id);
		assertNull(server.userByPhone("13800000002"));
		login("13911112222", "123456");
		assertEquals("2", StateUtil.getLoginUid());
	}

	@Test
	public void logoutFromSettingsClearsLocalStateAndShowsLogin() throws Exception {
		login("13800000001", "123456");
		MainActivity main = start(MainActivity.class);
		// Waits until the categories and more than one news row are loaded, so logout's pruning of
		// local data can be observed.
		waitFor(() -> StateUtil.getCateSecondList() != null);
		NewsHelp db = NewsHelp.getHelper();
		waitFor(() -> {
			try {
				return db.getDao(NewsBean.class).countOf() > 1;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// A blank push row is added so that clearing that table can be seen.
		db.getDao(PushNewsBean.class).create(new PushNewsBean());
		AccountSafetySettingAty settings = start(AccountSafetySettingAty.class);
		click(settings, R.id.logout);

		waitForStarted(LoginActivity.class);
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
		assertFalse(StateUtil.isLoggedIn());
		assertNull(StateUtil.getUser());
		assertNull(StateUtil.getCateTotalList());
		// Logout leaves exactly one news row and an empty push table.
		assertEquals(1, db.getDao(NewsBean.class).countOf());
		assertEquals(0, ((PushNewsDao) db.getDao(PushNewsBean.class)).countOf());
	}

	@Test
	public void secondLoginElsewhereShowsTheDialogThenLogsOut() throws Exception {
		login("13800000001", "123456");
		// Logs the same account in again directly against the stub, sending the MD5 hex of the
		// password, after which the app's existing session is rejected.
		String elsewhere = server.url() + "/soaapi/v1/soap/user.php?act=login&phoneNum=13800000001&passWord=" + MD5Util.md5("123456");
		assertEquals(200, httpStatus(elsewhere));
		PerAuthoAty autho = start(PerAuthoAty.class);
		String kicked = "您的账号已在其他设备登录，请重新登录！";
		// Waits for a showing alert with exactly this message; String.valueOf turns its
		// CharSequence into a comparable String.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& kicked.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		waitForStarted(LoginActivity.class);
		assertTrue(autho.isFinishing());
		assertFalse(StateUtil.isLoggedIn());
	}

	@Test
	public void verificationUploadsTheIdPhotoAndShowsEachStatus() throws Exception {
		login("13800000002", "123456");
		PerAuthoAty autho = start(PerAuthoAty.class);
		waitFor(() -> autho.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE
				&& autho.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
		click(autho, R.id.bottom_btn);
		IntentForResult toId = startedForResult(autho, PerAuthoID2Aty.class);
		PerAuthoID2Aty id = start(PerAuthoID2Aty.class, toId.intent);
		// PerAuthoID2Aty asks for the camera as soon as it starts, without a tap.
		IntentForResult camera = shadowOf(id).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		picture(output(camera.intent));
		shadowOf(id).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(id.findViewById(R.id.ok_btn).isEnabled());
		idle(1000);
		// A retake that the camera cancels keeps the first photo, because ok_btn still submits
		// successfully afterwards.
		click(id, R.id.recamera_btn);
		IntentForResult retake = shadowOf(id).getNextStartedActivityForResult();
		shadowOf(id).receiveResult(retake.intent, Activity.RESULT_CANCELED, null);
		click(id, R.id.ok_btn);
		waitFor(id::isFinishing);
		assertEquals("提交成功，请耐心等待认证结果！", ShadowToast.getTextOfLatestToast());
		returnTo(autho, toId, id);
		assertTrue(autho.isFinishing());
		U user = server.userByPhone("13800000002");
		// auth 0 is the submitted state; authImg names a non-empty file the server serves under
		// /img/.
		assertEquals(0, user.auth);
		assertTrue(new URL(server.url() + "/img/" + user.authImg).openStream().readAllBytes().length > 0);

		assertEquals("认证资料审核中，请耐心等待", statusShown(View.INVISIBLE));
		// Each setAuth call changes the server's answer. The upload bar is invisible under review,
		// visible with the reason when refused, and gone once passed, after which StateUtil
		// reports permission.
		server.setAuth(2, 1, "照片不清晰");
		assertEquals("认证未通过", statusShown(View.VISIBLE));
		server.setAuth(2, 2, null);
		assertEquals("您已通过认证", statusShown(View.GONE));
		assertTrue(StateUtil.hasPermission());

		PerAuthoAuxiliary3Aty assist = start(PerAuthoAuxiliary3Aty.class);
		type(assist, R.id.edit1, "weibo.example/xy");
		type(assist, R.id.edit4, "参演过多部话剧");
		click(assist, R.id.right_btn);
		waitFor(assist::isFinishing);
		// The extra details land on the same server record as weibo and authMsg.
		assertEquals("weibo.example/xy", user.weibo);
		assertEquals("参演过多部话剧", user.authMsg);
	}

	/** Opens PerAuthoAty, waits for the status and returns it, checking the upload button's visibility. */
	String statusShown(int bottomVisibility) {
		PerAuthoAty autho = start(PerAuthoAty.class);
		// error_layout turns visible in all three states checked here, so it marks the status as
		// loaded.
		waitFor(() -> autho.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
		assertEquals(bottomVisibility, autho.findViewById(R.id.bottom_layout).getVisibility());
		assertEquals(View.VISIBLE, autho.findViewById(R.id.status_msg).getVisibility());
		// Only the refused state shows a reason and relabels the bottom button for a retake.
		if (bottomVisibility == View.VISIBLE) {
			assertEquals("不通过原因：照片不清晰", text(autho, R.id.error_msg));
			assertEquals("重新拍摄身份证照片", text(autho, R.id.bottom_btn));
		}
		return text(autho, R.id.status_msg);
	}

	@Test
	public void aboutOpensIntroTermsAboutPageConstitutionAndFeedback() {
		login("13800000001", "123456");
		AccountSafetySettingAty settings = start(AccountSafetySettingAty.class);
		click(settings, R.id.about_us);
		AboutUsAty about = open(AboutUsAty.class);

		click(about, R.id.function);
		WebViewActivity page = open(WebViewActivity.class);
		// The intro and the terms both open WebViewActivity, each on its own page from the stub
		// server.
		assertEquals(server.url() + "/about.html", shadowOf((WebView) page.findViewById(R.id.insurance_webview)).getLastLoadedUrl());
		assertEquals("关于演艺公会", text(page, R.id.web_title));
		click(about, R.id.clause);
		page = open(WebViewActivity.class);
		assertEquals(server.url() + "/zhucexieyi.html", shadowOf((WebView) page.findViewById(R.id.insurance_webview)).getLastLoadedUrl());
		click(about, R.id.arts_constitution);
		ArtsConstitutionAty arts = open(ArtsConstitutionAty.class);
		assertEquals(View.GONE, arts.findViewById(R.id.bottom_layout).getVisibility());
		click(about, R.id.feedback);
		waitForStarted(SuggestionActivity.class);

		click(about, R.id.welcome);
		Intent intro = waitForStarted(WelComeActivity.class);
		WelComeActivity welcome = start(WelComeActivity.class, intro);
		((android.support.v4.view.ViewPager) welcome.findViewById(R.id.welcome_viewpager)).setCurrentItem(2);
		// On the third intro page lijitiyan is hidden while logged in; after logout the same
		// intent shows it, and tapping it opens login.
		assertEquals(View.GONE, welcome.findViewById(R.id.lijitiyan).getVisibility());

		StateUtil.logout();
		welcome = start(WelComeActivity.class, intro);
		((android.support.v4.view.ViewPager) welcome.findViewById(R.id.welcome_viewpager)).setCurrentItem(2);
		click(welcome, R.id.lijitiyan);
		waitForStarted(LoginActivity.class);
		assertTrue(welcome.isFinishing());
	}

	// ---- rules ---------------------------------------------------------------------------------

	@Test
	public void registerCodeCountsDownAndRefusesAWrongCodeWithTheServerMessage() {
		RegisterCodeActivity codeStep = start(RegisterCodeActivity.class);
		type(codeStep, R.id.register_phone, "13800000001");
		click(codeStep, R.id.get_code);
		// A registered number is refused and the button keeps 获取验证码, so no countdown started.
		waitForToast("该手机号已注册");
		assertEquals("获取验证码", text(codeStep, R.id.get_code));

		String code = requestCode(codeStep, "13900000008", "register");
		// After 30 s the countdown is still running, and another tap during it leaves the server's
		// code unchanged.
		idle(30000);
		assertTrue(text(codeStep, R.id.get_code).endsWith("s后重新获取"));
		click(codeStep, R.id.get_code);
		idle(1000);
		assertEquals(code, server.smsCode("13900000008", "register"));
		type(codeStep, R.id.register_psw, "abc123");
		// Builds a wrong four-digit code from the real one: 0412 becomes 0413 and 9999 wraps to
		// 0000, so it always differs but keeps the format.
		type(codeStep, R.id.register_code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		click(codeStep, R.id.register_btn);
		waitForToast("验证码错误");
		assertFalse(codeStep.isFinishing());
		assertNull(nextStarted());

		// With 61 s idled in total since the code was requested, the countdown has ended and the
		// button text is reset.
		idle(30000);
		assertEquals("获取验证码", text(codeStep, R.id.get_code));
		type(codeStep, R.id.register_code, requestCode(codeStep, "13900000008", "register"));
		// The trailing ? turns whatever path the app appends into a query, so the about page
		// answers and the app shows its data-error toast. Config.baseUrl stays changed for the
		// rest of this test; the next test's setup points it at a new server.
		answerWith(Config.baseUrl + "/about.html?", codeStep, "数据错误");
		assertFalse(codeStep.isFinishing());
	}

	@Test
	public void registerNeedsNameAvatarAndSexAndShowsTheServerRefusal() throws Exception {
		// Built straight from extras with an invented code for a number that never had a code
		// requested, so the server is expected to refuse.
		Intent extras = new Intent().putExtra("phone", "13900000006").putExtra("password", "abc123").putExtra("code", "1234");
		RegisterAddInfoActivity add = start(RegisterAddInfoActivity.class, extras);
		// Fields are checked locally in order, name then avatar then sex, each with its own toast,
		// before any request is sent.
		click(add, R.id.register_btn);
		assertEquals("请输入艺名！", ShadowToast.getTextOfLatestToast());
		type(add, R.id.register_nickname, "新人");
		click(add, R.id.register_btn);
		assertEquals("请上传头像！", ShadowToast.getTextOfLatestToast());
		chooseAvatar(add, R.id.btn_take_photo);
		click(add, R.id.register_btn);
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		click(add, R.id.register_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_male).performClick();
		click(add, R.id.register_btn);
		waitForToast("请先验证手机号");
		assertFalse(add.isFinishing());
		assertNull(server.userByPhone("13900000006"));
	}

	@Test
	public void forgotPasswordRefusesAnUnknownPhoneAndAWrongCode() {
		ForgetPswActivity forget = start(ForgetPswActivity.class);
		type(forget, R.id.register_phone, "13900000007");
		click(forget, R.id.get_code);
		waitForToast("该手机号未注册");
		// An unknown number leaves submit disabled.
		assertFalse(forget.findViewById(R.id.register_btn).isEnabled());
		String code = requestCode(forget, "13800000002", "reset");
		type(forget, R.id.register_code, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		click(forget, R.id.register_btn);
		waitForToast("验证码错误");
		assertEquals(View.GONE, forget.findViewById(R.id.layout_pwd).getVisibility());

		// an unreadable answer (an HTML page) to each step, then a status other than 0 or 1 (100)
		String real = Config.baseUrl;
		type(forget, R.id.register_code, code);
		answerWith(real + "/about.html?", forget, "数据错误");
		// Restores the real server and submits the correct code with no toast expected; the
		// password section appearing confirms that this step passed.
		answerWith(real, forget, null);
		waitFor(() -> forget.findViewById(R.id.layout_pwd).getVisibility() == View.VISIBLE);
		type(forget, R.id.register_psw, "abc123");
		answerWith(real + "/about.html?", forget, "数据错误");
		// The base.php answer is shown with the same message as a login from another device.
		answerWith(real + "/soaapi/v1/soap/base.php?", forget, "您的账号已在其他设备登录，请重新登录！");
		assertFalse(forget.isFinishing());
		// None of these refusals changed the password, which the server stores as the MD5Util.md5
		// hex.
		assertEquals(MD5Util.md5("123456"), server.userByPhone("13800000002").pwd);
	}

	/** Points the app at the given base, taps the screen's submit button and waits for the toast. */
	static void answerWith(String base, Activity activity, String toast) {
		Config.baseUrl = base;
		ShadowToast.reset();
		click(activity, R.id.register_btn);
		if (toast != null)
			waitForToast(toast);
	}

	@Test
	public void changePhoneRefusesANumberInUse() {
		login("13800000002", "123456");
		ResetPhoneActivity reset = start(ResetPhoneActivity.class, new Intent().putExtra("phone", "13800000002"));
		type(reset, R.id.register_phone, "13800000001");
		click(reset, R.id.get_code);
		waitForToast("该手机号已被使用");
		assertEquals("获取验证码", text(reset, R.id.get_code));
		assertFalse(reset.findViewById(R.id.register_btn).isEnabled());
		type(reset, R.id.register_code, requestCode(reset, "13911112222", "phone"));
		// An unreadable answer leaves the screen open and the user logged in.
		answerWith(Config.baseUrl + "/about.html?", reset, "数据错误");
		assertFalse(reset.isFinishing());
		assertTrue(StateUtil.isLoggedIn());
	}
}
