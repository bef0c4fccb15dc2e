/*
 * Validates the registration form and, once every check passes, starts DoRegisterService with the
 * email, password and device language. It then shows LoadingActivity and finishes the form. The
 * form views are read by casting the clicked view's context to RegisterActivity, so the listener
 * only works on views inside that activity. Checks run in a fixed order and stop at the first
 * failure, which shows exactly one error dialog.
 */
package com.rallazo.wellcome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.rallazo.jobs.DoRegisterService;
import com.rallazo.myscale.LoadingActivity;
import com.rallazo.stuff.DebugManager;

import java.util.regex.Pattern;

class DoRegisterClickListener implements View.OnClickListener {

	@Override
	public void onClick(final View v) {
		
		try {
			// If the context is not a RegisterActivity this cast throws, and the catch below logs
			// it.
			String password=((RegisterActivity)v.getContext()).register_password_edt.getText().toString();
			String password_c=((RegisterActivity)v.getContext()).register_password_confirm_edt.getText().toString();
			String email=((RegisterActivity)v.getContext()).register_email_edt.getText().toString();
			Boolean terms_checked=((RegisterActivity)v.getContext()).register_terms_chk.isChecked();
			Boolean privacy_checked=((RegisterActivity)v.getContext()).register_privacy_chk.isChecked();			
			if (email.equals(""))
			{
				new AlertDialog.Builder(v.getContext()).setTitle("Error").setMessage("A valid email is required").setPositiveButton("ok", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}}).setCancelable(false).show();
				
			}
			else if (!Pattern.compile(".+@.+").matcher(email).matches())
			{
				// matches() must cover the whole text, so "a@b" passes while "@b" and "ab@" fail.
				new AlertDialog.Builder(v.getContext()).setTitle("Error").setMessage("A valid email is required").setPositiveButton("ok", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}}).setCancelable(false).show();
				
			}
			else if(password.equals(""))
			{
				new AlertDialog.Builder(v.getContext()).setTitle("Error").setMessage("A valid password is required").setPositiveButton("ok", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}}).setCancelable(false).show();
				
			}
			else if(password.length()<8)
			{
				// Length counts UTF-16 chars: "1234567" (7) is refused and "12345678" passes.
				new AlertDialog.Builder(v.getContext()).setTitle("Error").setMessage("The password must have at least 8 characters").setPositiveButton("ok", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}}).setCancelable(false).show();
				
			}
			else if(!password.equals(password_c))
			{
				// Comparison happens only after the length check, so a short, mismatched pair
				// reports the length error.
				new AlertDialog.Builder(v.getContext()).setTitle("Error").setMessage("Passwords not matching").setPositiveButton("ok", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}}).setCancelable(false).show();
				
			}
			else if (!terms_checked||!privacy_checked)
			{
				// Unlike the dialogs above, this one is left cancelable, so the back key can
				// dismiss it.
				new AlertDialog.Builder(v.getContext()).setTitle("Error").setMessage("You must check Terms & conditions and Privacy policy first").setPositiveButton("ok", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}}).show();
				
			}
			else
			{
				Intent intent=new Intent(v.getContext(),DoRegisterService.class);
				// Only the language code of the configuration locale is sent, e.g. "en" for a US
				// English device.
				String locale = v.getContext().getResources().getConfiguration().locale.getLanguage();
			    intent.putExtra("username", email);
				intent.putExtra("password", password);
			    intent.putExtra("locale", locale);
				v.getContext().startService(intent);
				Intent intent1=new Intent(v.getContext(),LoadingActivity.class);
				v.getContext().startActivity(intent1);
				// Finishes through the static reference, which is the newest RegisterActivity
				// created, not necessarily v's context.
				RegisterActivity.reference.finish();
			}
			
		} catch (Exception e) {
			// Any exception, including a failed cast or null reference, is logged and dropped.
			DebugManager.v("DoRegisterClickListener", e.getMessage());
		}
	}

}
