/*
 * Checks how the launcher activity main starts. Without a stored login it only opens
 * LoginActivity. With one it starts CheckNewService and stays on its own list of three entries,
 * each of which opens its own screen.
 */
package cn.ralrotra.client289854;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
	@Test
	public void newUserGetsTheLoginScreen() {
		main home = Robolectric.buildActivity(main.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedLoginGetsTheHomeListAndEachEntryOpensItsScreen() throws Exception {
		storeLogin();
		main home = Robolectric.buildActivity(main.class).setup().get();
		assertEquals(CheckNewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Null here shows that main did not send a signed-in user on to another screen.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		assertEquals(3, home.getListAdapter().getCount());
		Class<?>[] screens = { CListActivity.class, ManageAccountActivity.class, LocalSettingsActivity.class };
		for (int i = 0; i < 3; i++) {
			// List positions 0, 1 and 2 must open the screens in the order of the array above.
			home.getListView().performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// ManageAccountActivity answers 1 after a log-out: the login screen opens.
		shadowOf(home).receiveResult(new Intent(home, ManageAccountActivity.class), 1, null);
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
