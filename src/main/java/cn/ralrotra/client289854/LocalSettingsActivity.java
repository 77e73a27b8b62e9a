/*
 * Builds the local settings screen in code: two checkboxes for background notifications and
 * vibration, and three lists for the check interval and the daily start and end hours.
 * createPreferenceHierarchy reads the saved values from the preferences file
 * cn.ralrotra.client289854_preferences and seeds each widget and its summary from them. Each
 * widget then gets a change listener. These listeners update the summary, copy choices into that
 * file under interval, starttime and endtime, and start, stop or restart CheckNewService.
 */
package cn.ralrotra.client289854;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class LocalSettingsActivity extends PreferenceActivity {
	final String[] entries={"每5分钟","每30分钟","每小时","每2小时"};
	/**
	 * Interval values are milliseconds stored as strings and paired by index with the labels in
	 * entries, e.g. 300000 ms is 5 minutes; both arrays must keep the same order and length.
	 */
	final String[] entrieValues={"300000","1800000","3600000","7200000"};
	/**
	 * Start hours run 0 to 12 and end hours 13 to 24, so any start choice falls before any end
	 * choice; each hour is both label and stored value.
	 */
	final String[] starttime={"0","1","2","3","4","5","6","7","8","9","10","11","12"};
	final String[] endtime={"13","14","15","16","17","18","19","20","21","22","23","24"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
        

		setPreferenceScreen(createPreferenceHierarchy());
		getListView().setBackgroundColor(Color.TRANSPARENT);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		// Replaces the transparent background set above with the contentbg colour, while the
		// transparent cache hint stays.
		getListView().setBackgroundColor(getResources().getColor(R.color.contentbg)); // Remove
																						// ListView's background iamge
	}

	/** Preferences Hierarchy */
	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen preferenceScreen = this.getPreferenceManager()
				.createPreferenceScreen(this);
		// This is the same file the listeners write to; with nothing saved yet the fallbacks are 2
		// hours, 7 o'clock and 20 o'clock.
		SharedPreferences sp=getSharedPreferences("cn.ralrotra.client289854_preferences", Context.MODE_PRIVATE);
		final String interval=sp.getString("interval", "7200000");
		final String starttimes=sp.getString("starttime", "7");
		final String endtimes=sp.getString("endtime", "20");
		
		
		// The default comes from a string resource, and only the exact text "1" turns it on.
		Boolean bgNotificationDefaultValue=getString(R.string.BackgroundNotification).equals("1");
		// Notifications
		final CheckBoxPreference bgNotificationCK = new CheckBoxPreference(this);
		bgNotificationCK.setTitle("启用后台通知");
		bgNotificationCK.setKey("bgnotification");
		bgNotificationCK.setDefaultValue(bgNotificationDefaultValue);
		boolean newValue=getPreferenceManager().getSharedPreferences().getBoolean("bgnotification", bgNotificationDefaultValue);
		bgNotificationCK.setSummary(newValue ? "已开启" : "已关闭");
		bgNotificationCK.setChecked(newValue);
		final CheckBoxPreference VibrateCK = new CheckBoxPreference(this);
		VibrateCK.setTitle("通知时振动");
		VibrateCK.setKey("vibrate");
		VibrateCK.setDefaultValue(true);
		boolean vibrateValue=getPreferenceManager().getSharedPreferences().getBoolean("vibrate", true);
		VibrateCK.setSummary(vibrateValue ? "已开启" : "已关闭");
		VibrateCK.setChecked(vibrateValue);
		
		final ListPreference listPrefInterval=new ListPreference(this);
		listPrefInterval.setTitle("检查新内容");
		// The list also persists under its own key checknewcontent, while its listener copies the
		// value to interval, the key read when the screen opens.
		listPrefInterval.setKey("checknewcontent");
		listPrefInterval.setEntries(entries);
		listPrefInterval.setEntryValues(entrieValues);
		listPrefInterval.setValue(interval);
		// getEntry finds the label for the current value, so a saved interval outside entrieValues
		// leaves no summary.
		listPrefInterval.setSummary(listPrefInterval.getEntry());
		listPrefInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int i=0;
				// Only the first three values are compared; with no match i ends at 3, so choosing
				// 7200000 falls through the loop and shows the last label, every 2 hours.
				for(i=0;i<3;i++)
					if(entrieValues[i].equals(newValue)){
						break;
					}
				listPrefInterval.setSummary(entries[i]);
				SharedPreferences settings = getSharedPreferences(
						"cn.ralrotra.client289854_preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("interval", (String) newValue);
					editor.commit();
					// Stopping and then starting the service restarts it after the interval
					// changes, whatever the background notification setting is.
					stopService(new Intent(LocalSettingsActivity.this, CheckNewService.class));
					startService(new Intent(LocalSettingsActivity.this, CheckNewService.class));
				return true;
			}

		});
		
		final ListPreference listPrefStart=new ListPreference(this);
		listPrefStart.setTitle("检测开始时间");
		listPrefStart.setKey("starttime");
		listPrefStart.setEntries(starttime);
		listPrefStart.setEntryValues(starttime);
		listPrefStart.setValue(starttimes);
		listPrefStart.setSummary(starttimes+"点");
		listPrefStart.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				listPrefStart.setSummary(newValue+"点");
				SharedPreferences settings = getSharedPreferences(
						"cn.ralrotra.client289854_preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("starttime", (String) newValue);
					editor.commit();
					
				return true;
			}

		});
		final ListPreference listPrefEnd=new ListPreference(this);
		listPrefEnd.setTitle("检测结束时间");
		listPrefEnd.setKey("endtime");
		listPrefEnd.setEntries(endtime);
		listPrefEnd.setEntryValues(endtime);
		listPrefEnd.setValue(endtimes);
		listPrefEnd.setSummary(endtimes+"点");
		listPrefEnd.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				listPrefEnd.setSummary(newValue+"点");
				SharedPreferences settings = getSharedPreferences(
						"cn.ralrotra.client289854_preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("endtime", (String) newValue);
					editor.commit();
				return true;
			}

		});
		
		// Turning this on starts CheckNewService and turning it off stops it; returning true lets
		// the checkbox save its state under bgnotification.
		bgNotificationCK.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if((Boolean) newValue){
					startService(new Intent(LocalSettingsActivity.this, CheckNewService.class));
					bgNotificationCK.setSummary("已启用");
				}
				else{
					stopService(new Intent(LocalSettingsActivity.this, CheckNewService.class));
					bgNotificationCK.setSummary("已关闭");
				}
				return true;
			}

		});
		VibrateCK.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The checkbox itself saves vibrate once this returns true.
				VibrateCK.setSummary((Boolean) newValue ? "已开启" : "已关闭");
				SharedPreferences settings = getSharedPreferences(
						"cn.ralrotra.client289854_preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("vibrate", (Boolean) newValue);
					
				return true;
			}

		});
		
		// The order of adding sets the on-screen order: the checkboxes first, then interval, start
		// and end.
		preferenceScreen.addPreference(bgNotificationCK);
		preferenceScreen.addPreference(VibrateCK);
		preferenceScreen.addPreference(listPrefInterval);
		preferenceScreen.addPreference(listPrefStart);
		preferenceScreen.addPreference(listPrefEnd);
		return preferenceScreen;
	}
}
