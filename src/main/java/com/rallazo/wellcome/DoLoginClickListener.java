/*
 * Handles the login tap by reading the current email and password text and passing both as extras
 * to DoLoginService. It then opens SpinnerActivity straight away, without waiting for any result
 * from that service.
 */
package com.rallazo.wellcome;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rallazo.jobs.DoLoginService;
import com.rallazo.myscale.SpinnerActivity;
import com.rallazo.stuff.DebugManager;

class DoLoginClickListener implements View.OnClickListener{
	private TextView login_email_edt;
	private TextView login_password_edt;
	/**
	 * The views are kept rather than their text, so onClick reads whatever is typed at tap time.
	 */
	public DoLoginClickListener(TextView login_email_edt,TextView login_password_edt) {
		this.login_email_edt=login_email_edt;
		this.login_password_edt=login_password_edt;
	}

	@Override
	public void onClick(View v) {
		
		try {
			String username=login_email_edt.getText().toString();
			String password=login_password_edt.getText().toString();

			// the mail check is done inside the service
			{
				Intent intent=new Intent(v.getContext(),DoLoginService.class);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				v.getContext().startService(intent);
				
				// startService returns at once, so the spinner screen opens whether or not the
				// login has finished.
				Intent intent1=new Intent(v.getContext(),SpinnerActivity.class);
				v.getContext().startActivity(intent1);
			}
		} catch (Exception e) {
			// Any exception is handed to DebugManager.v with its message and otherwise swallowed,
			// so the user sees no error.
			DebugManager.v("DoLoginClickListener", e.getMessage());
		}
	}

}
