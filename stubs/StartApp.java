/*
 * Host stand-in: Robolectric plays the Android device, since no device or emulator can be had here.
 * Starts the stub API server, launches the launcher activity `main` as a user taps its icon, and
 * prints what the home screen shows and the screen that it opens.
 * Run: mvn -q test -Dtest=StartApp   (surefire's default includes leave it out of the test run)
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.ralrotra.client289854.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ApiServer.start(8089);
		main home = Robolectric.buildActivity(main.class).setup().get();
		System.out.println("== " + home.getTitle());
		ListAdapter list = home.getListAdapter();
		for (int i = 0; i < list.getCount(); i++)
			System.out.println("  " + list.getItem(i));
		Intent next = shadowOf(home).getNextStartedActivity();
		if (next == null)
			return;
		Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		System.out.println("== opened " + next.getComponent().getShortClassName() + ": " + opened.getTitle());
		print(opened.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	static void print(View v) {
		if (v instanceof TextView)
			System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText() + " " + (((TextView) v).getHint() == null ? "" : ((TextView) v).getHint()));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			print(((ViewGroup) v).getChildAt(i));
	}
}
