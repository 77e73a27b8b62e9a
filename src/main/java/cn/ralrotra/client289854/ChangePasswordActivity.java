/*
 * Screen for changing the password. On OK it sends the trimmed old and new passwords through
 * User.UserPswEdit and closes on success. Otherwise it stays open and shows the reply's ReturnCode
 * or the exception message in a toast.
 */
package cn.ralrotra.client289854;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ralrotra.client289854.api.Model;
import cn.ralrotra.client289854.api.User;

public class ChangePasswordActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.changepassword);
		final EditText oldpassword=(EditText) findViewById(R.id.oldpassword);
		final EditText newpassword=(EditText) findViewById(R.id.newpassword);
		Button ok=(Button) findViewById(R.id.ok);

		ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String op=oldpassword.getText().toString().trim();
				String np=newpassword.getText().toString().trim();
				// A field that is blank after trimming makes the click do nothing: no request, no
				// toast, and the screen stays open.
				if(op.equals("")||np.equals(""))
					return;
				try {
					Model.APIStatus status=User.UserPswEdit(ChangePasswordActivity.this, op, np);
					// Nothing local is updated on success; the stored login string and username
					// stay as they were.
					if(status.Status)
						finish();
					else
						Toast.makeText(ChangePasswordActivity.this, status.ReturnCode, Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
					Toast.makeText(ChangePasswordActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
