/*
 * Background poller that asks the server how many items are newer than the last seen ID and posts
 * a notification that opens the full content list. onStartCommand starts a single worker thread
 * kept in checkThread. onDestroy nulls that field and interrupts the thread, and either action
 * ends the loop. The "lastID" mark lives in the same preferences file as the settings, so each
 * notification counts only items since the previous one.
 */
package cn.ralrotra.client289854;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import cn.ralrotra.client289854.api.Content;
import cn.ralrotra.client289854.api.Model;

import java.util.Calendar;

public class CheckNewService extends Service {
	private static final String LOG_TAG = "CheckNewService";
	/**
	 * volatile so the worker sees onDestroy's null; the loop compares the field with itself, so a
	 * thread whose field was cleared or replaced stops.
	 */
	private volatile Thread checkThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private SharedPreferences settings() {
		// The poll settings (switch, interval, hours, vibrate) and the lastID mark are all read
		// from this one file.
		return getSharedPreferences("cn.ralrotra.client289854_preferences", Context.MODE_PRIVATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default comes from the BackgroundNotification string resource, where "1" means on;
		// when the switch is off the service stops, and START_NOT_STICKY keeps the system from
		// recreating it.
		if (!settings().getBoolean("bgnotification", getString(R.string.BackgroundNotification).equals("1"))) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Later start commands reuse the running thread, so only one poller exists per service
		// instance.
		if (checkThread == null) {
			checkThread = new Thread() {
				public void run() {
					while (checkThread == this) {
						check();
						try {
							// The interval is a string of milliseconds; 7200000 is two hours. The
							// check runs before the first sleep, so a fresh start checks at once.
							Thread.sleep(Long.parseLong(settings().getString("interval", "7200000")));
						} catch (InterruptedException e) {
							// onDestroy's interrupt lands here during the sleep and ends the
							// thread.
							return;
						}
					}
				}
			};
			checkThread.start();
		}
		// START_STICKY asks the system to recreate the service if it is killed, which restarts the
		// poller.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Thread t = checkThread;
		checkThread = null;
		if (t != null)
			t.interrupt();
		super.onDestroy();
	}

	void check() {
		SharedPreferences sp = settings();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Checks run only in hours [starttime, endtime): with the defaults 7 and 20, hour 6 and
		// hour 20 return early and hour 19 checks.
		if (hour < Integer.parseInt(sp.getString("starttime", "7")) || hour >= Integer.parseInt(sp.getString("endtime", "20")))
			return;
		// Without a stored login string no request is made.
		if (getSharedPreferences("login", Context.MODE_PRIVATE).getString("loginstr", "").equals(""))
			return;
		try {
			Model.NewCheck nc = Content.NewCheck(this, sp.getString("lastID", "0"));
			// On a failed status or a count of zero, lastID is left unchanged, so the next check
			// asks from the same mark.
			if (!nc.Status.Status || nc.NewCount <= 0)
				return;
			Intent intent = new Intent(this, CListActivity.class);
			// 0 and 0 are the same extras main uses for the unfiltered list.
			intent.putExtra("ZID", 0);
			intent.putExtra("ActionID", 0);
			Notification.Builder builder = new Notification.Builder(this)
					.setSmallIcon(android.R.drawable.stat_notify_more)
					.setContentTitle("追信")
					.setContentText("有" + nc.NewCount + "条新内容")
					.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
					.setAutoCancel(true);
			if (sp.getBoolean("vibrate", true))
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.getNotification());
			// The mark advances only after notify succeeds; if anything earlier throws, the same
			// items are counted again next time.
			sp.edit().putString("lastID", nc.LastID).commit();
		} catch (Exception e) {
			// Failures are only logged; the loop goes on to the next interval.
			Log.d(LOG_TAG, "NewCheck error:" + e.getMessage());
		}
	}
}
