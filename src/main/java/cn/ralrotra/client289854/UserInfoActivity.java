/*
 * Shows the stored username and offers logout. Logout clears the login string in memory and in the
 * "login" preferences, then finishes with result 1 so the caller can return to the login screen.
 */
package cn.ralrotra.client289854;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ralrotra.client289854.api.URLParam;

public class UserInfoActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.userinfo);
		final SharedPreferences settings = getSharedPreferences("login", Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.username)).setText("用户名：" + settings.getString("username", ""));
		Button logout=(Button) findViewById(R.id.logout);

		logout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				URLParam.LoginStr="";
				// Only loginstr is cleared; the username key stays, so the screen still shows the
				// last name on a later visit.
				settings.edit().putString("loginstr", "").commit();
				// Result 1 tells ManageAccountActivity, and through it main, that the user logged out.
				setResult(1);
				finish();
			}
		});
	}
}
