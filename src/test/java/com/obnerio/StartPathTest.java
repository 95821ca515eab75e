/*
 * Checks the app's start path under Robolectric against the stub server: the splash screen routes
 * by stored ticket, login stores the ticket and user id and connects the chat client, and bad
 * passwords are refused. Network and chat results arrive later on the main looper, so the tests
 * poll with waitFor instead of asserting right after a start or click.
 */
package com.obnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obnerio.model.BannerBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.StateUtil;

import io.rong.imkit.RongIM;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartPathTest extends AppTestCase {

	@Test
	public void launchFetchesBannersCopiesRegionsAndOpensLoginWhenLoggedOut() {
		SplashActivity splash = start(SplashActivity.class);
		waitForStarted(LoginActivity.class);
		// The banner list may still be empty when LoginActivity starts, so the test waits until
		// the splash request has stored it.
		waitFor(() -> !StateUtil.getBannerList().isEmpty());
		BannerBean[] banners = JSONUtil.gson.fromJson(StateUtil.getBannerList(), BannerBean[].class);
		assertTrue(banners.length > 0);
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("region.db").length() > 0);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void launchOpensMainWhenLoggedIn() {
		// A stored ticket is what sends the splash screen to MainActivity instead of
		// LoginActivity.
		StateUtil.setTicket("ticket");
		start(SplashActivity.class);
		waitForStarted(MainActivity.class);
	}

	@Test
	public void loginStoresTicketAndUserConnectsChatAndOpensMain() {
		login("13800000001", "123456");
		// The stored ticket must equal the token the stub server issued to this user at login.
		assertEquals(server.userByPhone("13800000001").token, StateUtil.getTicket());
		assertEquals("1", StateUtil.getLoginUid());
		waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus()
				== RongIM.ConnectionStatusListener.ConnectionStatus.CONNECTED);
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_phone_number, "13800000001");
		type(login, R.id.login_phone_psw, "654321");
		click(login, R.id.btn_login);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
		assertFalse(login.isFinishing());
		assertFalse(StateUtil.isLoggedIn());
		assertNull(nextStarted());
	}

	@Test
	public void emptyOrShortPasswordIsRefusedBeforeAnyRequest() {
		LoginActivity login = start(LoginActivity.class);
		for (String password : Arrays.asList("", "12345")) {
			type(login, R.id.login_phone_number, "13800000001");
			type(login, R.id.login_phone_psw, password);
			click(login, R.id.btn_login);
			// No response is awaited here; idling 300 ms lets any queued work run before the login
			// state is checked.
			idle(300);
			assertFalse(StateUtil.isLoggedIn());
		}
		// Only the latest toast is read, so this checks the message shown for the five-digit
		// password.
		assertEquals("请输入6位以上密码！", ShadowToast.getTextOfLatestToast());
		// A null token shows the stub server never logged this user in.
		assertNull(server.userByPhone("13800000001").token);
	}
}
