/*
 * Shows a four-item account menu and opens the matching screen on tap. The switch-account and
 * user-info screens are started for a result, which this activity passes back to its own caller
 * before closing itself.
 */
package cn.ralrotra.client289854;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class ManageAccountActivity extends ListActivity {
	/**
	 * Both screens started for a result share this one request code, so onActivityResult treats
	 * them alike.
	 */
	static final int REQUEST_LOGOUT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		getListView().setBackgroundColor(Color.TRANSPARENT);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setBackgroundColor(getResources().getColor(R.color.contentbg)); // Remove
																						// ListView's background iamge

		setTitle("追信账户管理-http://app.example");
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
				new String[] { "更改用户名", "更改密码", "切换账户", "用户信息" }));

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent();

		// Positions follow the adapter's array order, 0 to 3; any other position does nothing.
		switch (position) {
		case 0:
			intent.setClass(ManageAccountActivity.this,
					ChangeUsernameActivity.class);
			startActivity(intent);
			break;
		case 1:
			intent.setClass(ManageAccountActivity.this,
					ChangePasswordActivity.class);
			startActivity(intent);
			break;
		case 2:
			intent.setClass(ManageAccountActivity.this, LoginActivity.class);
			startActivityForResult(intent, REQUEST_LOGOUT);
			break;
		case 3:
			intent.setClass(ManageAccountActivity.this, UserInfoActivity.class);
			startActivityForResult(intent, REQUEST_LOGOUT);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK or code 1 is forwarded, and whatever the code this screen then finishes; e.g.
		// backing out of login returns 0, sets no result and still closes.
		if (requestCode == REQUEST_LOGOUT) {
			if (resultCode == RESULT_OK)
				setResult(RESULT_OK);
			else if(resultCode==1)
				setResult(1);
			finish();
		}
	}
}
