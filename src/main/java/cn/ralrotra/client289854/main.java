/*
 * Start screen with three fixed rows: content list, account management and local settings. On
 * creation it sends the user to LoginActivity when no login string is stored and starts
 * CheckNewService if it is not already running. The account row is opened for a result, so a
 * logout reported back as 1 leads to the login screen again.
 */
package cn.ralrotra.client289854;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class main extends ListActivity {
	/**
	 * Marks results coming back from the account screens in onActivityResult.
	 */
	static final int REQUEST_ACCOUNT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setBackgroundColor(getResources().getColor(R.color.contentbg));

		setTitle("追信");
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
				new String[] { "内容列表", "账户管理", "本地设置" }));

		// Only the stored preferences are checked, not URLParam.LoginStr; main stays beneath the
		// login screen.
		if (getSharedPreferences("login", Context.MODE_PRIVATE).getString("loginstr", "").equals(""))
			startActivity(new Intent(this, LoginActivity.class));
		// The service still stops itself at once when background notification is turned off.
		if (!isServiceRunning(this))
			startService(new Intent(this, CheckNewService.class));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent();
		// Positions follow the order of the row labels above; a new row needs a matching case.
		switch (position) {
		case 0:
			intent.setClass(main.this, CListActivity.class);
			// ZID and ActionID 0 make CListActivity build a bare ActionItem, the same list the
			// notification opens.
			intent.putExtra("ZID", 0);
			intent.putExtra("ActionID", 0);
			startActivity(intent);
			break;
		case 1:
			intent.setClass(main.this, ManageAccountActivity.class);
			startActivityForResult(intent, REQUEST_ACCOUNT);
			break;
		case 2:
			intent.setClass(main.this, LocalSettingsActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 from the account screens means the user logged out.
		if (requestCode == REQUEST_ACCOUNT && resultCode == 1)
			startActivity(new Intent(this, LoginActivity.class));
	}

	public static boolean isServiceRunning(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every entry, and services are matched by full class name.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE))
			if (CheckNewService.class.getName().equals(info.service.getClassName()))
				return true;
		return false;
	}
}
