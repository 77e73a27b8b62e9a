/*
 * Base for the Robolectric tests, giving each test a freshly seeded server and no login.
 */
package cn.ralrotra.client289854;

import android.app.Application;
import android.content.Context;

import cn.ralrotra.client289854.api.URLParam;
import cn.ralrotra.client289854.api.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

/** Starts (and reseeds) the stub API server before each test; the app starts with no login. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;

	@Before
	public void startServer() throws Exception {
		ApiServer.start(8089);
		// URLParam.LoginStr is static and survives between tests, so it is cleared to keep one
		// test's login from leaking into the next.
		URLParam.LoginStr = "";
		app = RuntimeEnvironment.getApplication();
	}

	/** Logs in as the seeded user demo and stores the login as LoginActivity does. */
	protected void storeLogin() throws Exception {
		String loginStr = User.login(app, "demo", "123456").LoginStr;
		// Only preferences are written; URLParam.LoginStr stays empty, so tests that need it set
		// it themselves.
		app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("loginstr", loginStr).putString("username", "demo").commit();
	}
}
