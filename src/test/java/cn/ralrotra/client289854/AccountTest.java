/*
 * Robolectric tests of the account screens against the stub server. Each test fills fields and
 * clicks, then checks toasts, finishing, result codes and what reached the "login" preferences and
 * URLParam.LoginStr. Tests that need a signed-in user call storeLogin first, acting as demo with
 * password 123456.
 */
package cn.ralrotra.client289854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.ralrotra.client289854.api.URLParam;
import cn.ralrotra.client289854.api.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
	/**
	 * Fields and values pair by index, so values must be at least as long as fields; setup() runs
	 * onCreate through resume, so the click listeners are in place.
	 */
	private <T extends Activity> T fillAndClick(Class<T> screen, int button, int[] fields, String... values) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		for (int i = 0; i < fields.length; i++)
			((EditText) activity.findViewById(fields[i])).setText(values[i]);
		activity.findViewById(button).performClick();
		return activity;
	}

	private String stored(String key) {
		// Reads the same file and keys the activities write; a missing key reads as "".
		return app.getSharedPreferences("login", Context.MODE_PRIVATE).getString(key, "");
	}

	@Test
	public void logIn() throws Exception {
		int[] fields = { R.id.username, R.id.password };
		// A password of one space trims to empty, so the click must produce no toast and leave the
		// screen open.
		LoginActivity empty = fillAndClick(LoginActivity.class, R.id.login, fields, "demo", " ");
		assertNull(ShadowToast.getLatestToast());
		assertFalse(empty.isFinishing());
		fillAndClick(LoginActivity.class, R.id.login, fields, "demo", "bad");
		// A wrong password shows the server's message and stores no login string.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", stored("loginstr"));
		// The padded username is stored trimmed, as the next assertions check.
		LoginActivity good = fillAndClick(LoginActivity.class, R.id.login, fields, " demo ", "123456");
		assertTrue(good.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(good).getResultCode());
		assertEquals("demo", stored("username"));
		// The stored login string and the in-memory one must match after login.
		assertEquals(stored("loginstr"), URLParam.LoginStr);
	}

	@Test
	public void manageAccountOpensEachScreenAndHandsResultsOn() {
		// The order matches ManageAccountActivity's list rows 0 to 3.
		Class<?>[] screens = { ChangeUsernameActivity.class, ChangePasswordActivity.class, LoginActivity.class, UserInfoActivity.class };
		for (int result : new int[] { Activity.RESULT_OK, 1 }) {
			ManageAccountActivity manage = Robolectric.buildActivity(ManageAccountActivity.class).setup().get();
			for (int i = 0; i < 4; i++) {
				// performItemClick with a null view still reaches onListItemClick; each click
				// starts one activity, read back in order by getNextStartedActivity.
				manage.getListView().performItemClick(null, i, i);
				assertEquals(screens[i].getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
			}
			// Both RESULT_OK and 1 are fed back; the manage screen must pass each on as its own
			// result and finish, which is how main learns of a logout.
			shadowOf(manage).receiveResult(new Intent(manage, result == 1 ? UserInfoActivity.class : LoginActivity.class), result, null);
			assertEquals(result, shadowOf(manage).getResultCode());
			assertTrue(manage.isFinishing());
		}
	}

	@Test
	public void changeUserName() throws Exception {
		storeLogin();
		String oldLogin = stored("loginstr");
		int[] fields = { R.id.password, R.id.newusername };
		fillAndClick(ChangeUsernameActivity.class, R.id.ok, fields, "bad", "demo2");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(fillAndClick(ChangeUsernameActivity.class, R.id.ok, fields, "123456", "demo2").isFinishing());
		assertEquals("demo2", stored("username"));
		// A rename must replace the login string, not keep the old one.
		assertFalse(oldLogin.equals(stored("loginstr")));
		assertEquals(stored("loginstr"), URLParam.LoginStr);
		// The server now accepts the new name with the unchanged password.
		assertTrue(User.login(app, "demo2", "123456").Status.Status);
	}

	@Test
	public void changePassword() throws Exception {
		storeLogin();
		int[] fields = { R.id.oldpassword, R.id.newpassword };
		fillAndClick(ChangePasswordActivity.class, R.id.ok, fields, "bad", "654321");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(fillAndClick(ChangePasswordActivity.class, R.id.ok, fields, "123456", "654321").isFinishing());
		assertTrue(User.login(app, "demo", "654321").Status.Status);
		// After the change only the new password logs in.
		assertFalse(User.login(app, "demo", "123456").Status.Status);
	}

	@Test
	public void userInfoAndLogOut() throws Exception {
		storeLogin();
		// Set by hand because storeLogin writes only preferences, and logout must be shown to
		// clear the in-memory value too.
		URLParam.LoginStr = stored("loginstr");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("用户名：demo", ((TextView) info.findViewById(R.id.username)).getText().toString());
		info.findViewById(R.id.logout).performClick();
		assertEquals("", stored("loginstr"));
		assertEquals("", URLParam.LoginStr);
		assertEquals(1, shadowOf(info).getResultCode());
		assertTrue(info.isFinishing());
	}
}
