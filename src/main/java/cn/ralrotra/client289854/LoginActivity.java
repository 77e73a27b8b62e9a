/*
 * Signs the user in from the login layout. The button handler trims both fields and calls
 * User.login. On success it stores the returned login string in URLParam.LoginStr and in the login
 * preferences file, then finishes with RESULT_OK.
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

public class LoginActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.login);
		final EditText username=(EditText) findViewById(R.id.username);
		final EditText password=(EditText) findViewById(R.id.password);
		Button login=(Button) findViewById(R.id.login);
		
		login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				String un=username.getText().toString().trim();
				String pw=password.getText().toString().trim();
				// Input that is empty after trimming does nothing, and no message is shown.
				if(un==null||pw==null||un.equals("")||pw.equals(""))
					return;
				try {
					Model.LoginStatusInfo lsi=User.login(LoginActivity.this, un, pw);
					if(lsi.Status.Status){
						URLParam.LoginStr=lsi.LoginStr;
						//保存随机key
						SharedPreferences settings = getSharedPreferences( "login",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString( "loginstr", lsi.LoginStr);
						editor.putString( "username", un);
						// Only the username and login string are kept; the password is saved as an
						// empty string.
						editor.putString( "password", "");
						editor.commit();
						// RESULT_OK tells a caller such as ManageAccountActivity that a login took
						// place.
						LoginActivity.this.setResult(RESULT_OK);
						finish();
					}
					else
						Toast.makeText(LoginActivity.this, lsi.Status.ReturnCode, Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
					// Both failure paths keep the screen open with a toast, either the status
					// return code or this exception message.
					Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
				
			}
			
		});
	}
	
}
