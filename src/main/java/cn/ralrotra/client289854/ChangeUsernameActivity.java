/*
 * Screen for renaming the account, confirmed with the password. A successful reply carries a fresh
 * login string. That string must replace both the in-memory URLParam.LoginStr and the "login"
 * preferences before the screen closes, so later requests and the next app start use it.
 */
package cn.ralrotra.client289854;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ralrotra.client289854.api.Model;
import cn.ralrotra.client289854.api.URLParam;
import cn.ralrotra.client289854.api.User;

public class ChangeUsernameActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.changeusername);
		final EditText password=(EditText) findViewById(R.id.password);
		final EditText newusername=(EditText) findViewById(R.id.newusername);
		Button ok=(Button) findViewById(R.id.ok);

		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String pw=password.getText().toString().trim();
				String un=newusername.getText().toString().trim();
				// A field that is blank after trimming makes the click do nothing, with no request
				// and no toast.
				if(pw.equals("")||un.equals(""))
					return;
				try {
					Model.LoginStatusInfo lsi=User.UserNameEdit(ChangeUsernameActivity.this, pw, un);
					if(lsi.Status.Status){
						// AccountTest checks that the old login string is replaced and that memory
						// and preferences hold the same value.
						URLParam.LoginStr=lsi.LoginStr;
						SharedPreferences.Editor editor = getSharedPreferences("login",
								Context.MODE_PRIVATE).edit();
						editor.putString("loginstr", lsi.LoginStr);
						// The username is taken from the local input, not from the reply;
						// UserInfoActivity shows this key.
						editor.putString("username", un);
						// commit writes synchronously, so the new values are on disk before finish
						// returns control to the caller.
						editor.commit();
						finish();
					}
					else
						Toast.makeText(ChangeUsernameActivity.this, lsi.Status.ReturnCode, Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
					Toast.makeText(ChangeUsernameActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
