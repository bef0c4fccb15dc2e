/*
 * Sends a registration request off the main thread for the email, password and locale passed as
 * extras. The password goes through UtilitiesGeneral.md5 twice before it is put into the
 * RegisterStartMessage posted to the portal. A response with a result opens
 * RegistrationOkActivity. Otherwise, or on any exception, RegisterActivity reopens with an error
 * text and the entered email and password.
 */
package com.rallazo.jobs;

import android.app.IntentService;
import android.content.Intent;

import com.rallazo.messages.PTMJsonWSResponse;
import com.rallazo.messages.RegisterStartMessage;
import com.rallazo.stuff.DebugManager;
import com.rallazo.stuff.UtilitiesGeneral;
import com.rallazo.wellcome.RegisterActivity;
import com.rallazo.wellcome.RegistrationOkActivity;

public class DoRegisterService extends IntentService
{
	private static String service_name = "DoRegister";
	
	private String email = "";
	private String password = "";
	private String locale = "";
	
	public DoRegisterService()
	{
		super(service_name);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		DebugManager.v(service_name, "start");
		
		try
		{
			String hashed = "";
			
			RegisterStartMessage register;
			PTMJsonWSResponse po;

			String url_to_call;
			
			register = new RegisterStartMessage();
			
			// The email arrives under the "username" extra key, the same key the login flow uses.
			email = intent.getStringExtra("username");
			password = intent.getStringExtra("password");
			locale = intent.getStringExtra("locale");

			// The inner md5 output is hashed again, and only that result is sent.
			hashed = UtilitiesGeneral.md5(UtilitiesGeneral.md5(password));
			
			register.setPassword(hashed);
			register.setEmail(email);
			register.setLocale(locale);

			url_to_call = UtilitiesGeneral.portal_address + "OrmaJService.php?action=RegisterUserStart";

			po = UtilitiesGeneral.postRegisterMessage(url_to_call, register);
			
			// A null response makes getResult throw, so the catch below shows the generic message
			// instead of a server error.
			if (po.getResult() != null)
			{
				DebugManager.v(service_name, "Registration occured");
				
				Intent okRegister = new Intent(this, RegistrationOkActivity.class);
				okRegister.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(okRegister);
			}
			else
			{
				DebugManager.v(service_name, "Registration error");
				
				Intent koRegister = new Intent(this, RegisterActivity.class);
				koRegister.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Only the error text is forwarded; if the response has neither a result nor an
				// error, the message extra is null.
				koRegister.putExtra("message", po.getError());
				koRegister.putExtra("username", email);
				koRegister.putExtra("password", password);
				startActivity(koRegister);
			}
		}
		catch (Exception ex)
		{
			DebugManager.v(service_name, ex.getMessage());
			
			// Every exception, including one from building or posting the message, ends on the
			// registration form with the typed values kept.
			Intent koRegister = new Intent(this, RegisterActivity.class);
			koRegister.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			koRegister.putExtra("message", "An error occured, retry later");
			koRegister.putExtra("username", email);
			koRegister.putExtra("password", password);
			startActivity(koRegister);
		}
	}
}
