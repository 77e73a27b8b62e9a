/*
 * Drives the content list, the local settings screen, CheckNewService and the ZhuiWidget
 * home-screen widget through Robolectric, and checks what each one shows, stores, starts or stops.
 * Every test reads and writes the app's preferences through settings(), so keys written here
 * (interval, lastID, starttime, endtime, bgnotification) steer the code under test. Where the work
 * finishes off the test thread, a test polls a preference or a file up to 100 times at 50 ms,
 * about five seconds, before it asserts. Tests that need a signed-in user call storeLogin() first.
 */
package cn.ralrotra.client289854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.TextView;

import cn.ralrotra.client289854.api.Model;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

public class ContentTest extends AppTest {
	/**
	 * This is the file the settings screen writes, as the interval assertion below shows, so
	 * values put here are the ones the app reads back.
	 */
	private SharedPreferences settings() {
		return app.getSharedPreferences("cn.ralrotra.client289854_preferences", Context.MODE_PRIVATE);
	}

	@Test
	public void contentListFromAnActionItem() throws Exception {
		Model.ActionItem ai = new Model.ActionItem();
		ai.ZID = 1;
		Intent intent = new Intent(app, CListActivity.class).putExtra("ActionItem", ai);
		// This first launch happens before storeLogin(), so the list must refuse with the login
		// toast instead of loading.
		Robolectric.buildActivity(CListActivity.class, intent).setup();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		storeLogin();
		// A fresh activity is built because the earlier one was set up without a login.
		CListActivity list = Robolectric.buildActivity(CListActivity.class, intent).setup().get();
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("芯片新进展(2026-12-03)", list.getListAdapter().getItem(0));
	}

	@Test
	public void settingsStoreTheIntervalAndStartOrStopTheService() {
		LocalSettingsActivity screen = Robolectric.buildActivity(LocalSettingsActivity.class).setup().get();
		Preference interval = screen.findPreference("checknewcontent");
		// The listener is called directly, as if the user had picked 300000 ms; true means the
		// change is accepted. 300000 ms is 5 minutes, which gives the summary below.
		assertTrue(interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "300000"));
		assertEquals("300000", settings().getString("interval", ""));
		assertEquals("每5分钟", interval.getSummary());
		// The stopped and started queues are read separately, so these two lines prove that a new
		// interval both stops and starts the service.
		assertEquals(CheckNewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(CheckNewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Preference notify = screen.findPreference("bgnotification");
		// Switching background notification off must stop the service, with no new start.
		notify.getOnPreferenceChangeListener().onPreferenceChange(notify, false);
		assertEquals(CheckNewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void serviceNotifiesOfNewItemsInsideTheHours() throws Exception {
		storeLogin();
		// With starttime and endtime both 0 the allowed hours are empty, so check() must post no
		// notification.
		settings().edit().putString("lastID", "101").putString("starttime", "0").putString("endtime", "0").commit();
		ServiceController<CheckNewService> controller = Robolectric.buildService(CheckNewService.class).create();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		controller.get().check();
		assertEquals(0, shadowOf(nm).size());
		// An endtime of 24 opens the whole day, so the next run may notify.
		settings().edit().putString("endtime", "24").commit();
		controller.startCommand(0, 1);
		// The loop ends as soon as lastID leaves 101, which shows that the background check has
		// stored its result.
		for (int i = 0; i < 100 && settings().getString("lastID", "").equals("101"); i++)
			Thread.sleep(50);
		controller.destroy();
		// The check moves lastID from 101 to 103 and reports two new items in one notification.
		assertEquals("103", settings().getString("lastID", ""));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("有2条新内容", shadowOf(n).getContentText());
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);

		settings().edit().putBoolean("bgnotification", false).commit();
		// With bgnotification false, starting the service must make it stop itself.
		ServiceController<CheckNewService> off = Robolectric.buildService(CheckNewService.class).create().startCommand(0, 1);
		assertTrue(shadowOf(off.get()).isStoppedBySelf());
	}

	@Test
	public void widgetShowsLoginPromptThenCachedItems() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int id = widgets.createWidget(ZhuiWidget.class, R.layout.widgetlayout);
		// One update broadcast is reused for every call to onReceive below.
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra("AppID", "cn.ralrotra.client289854");
		new ZhuiWidget().onReceive(app, update);
		TextView text = widgets.getViewFor(id).findViewById(R.id.widgettext);
		assertEquals("您尚未登录，请点击登录", text.getText().toString());

		storeLogin();
		new ZhuiWidget().onReceive(app, update);
		// File.length() is 0 while the cache file is missing or empty, so this waits for the first
		// fetch to write it.
		for (int i = 0; i < 100 && app.getFileStreamPath("ZHUI_WIDGET_CACHE.xml").length() == 0; i++)
			Thread.sleep(50);
		// This third update runs once the cache exists, so the widget text now comes from the
		// cached items.
		new ZhuiWidget().onReceive(app, update);
		List<String> items = Arrays.asList("芯片新进展(2026-12-03)", "联赛开幕(2026-12-02)", "新手机发布(2026-12-01)");
		text = widgets.getViewFor(id).findViewById(R.id.widgettext);
		// The test does not fix which cached title is shown, only that it is one of the three; the
		// actual text is given as the failure message.
		assertTrue(text.getText().toString(), items.contains(text.getText().toString()));

		// A click broadcast on the widget must open the content list.
		new ZhuiWidget().onReceive(app, new Intent("ContentClick"));
		assertEquals(CListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetAlarmRunsWhileEnabled() {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		new ZhuiWidget().onEnabled(app);
		// onEnabled schedules a repeating alarm every 10000 ms, and onDisabled must cancel it,
		// leaving no scheduled alarm.
		assertEquals(10000, shadowOf(alarms).getNextScheduledAlarm().interval);
		new ZhuiWidget().onDisabled(app);
		assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
	}
}
