/*
 * Runs a login request off the main thread and then sends the user to the next screen.
 * onHandleIntent reads the username and password extras and accepts them at once if staticLogin
 * matches. Otherwise it posts a LoginMessage to the portal and judges the response. On failure,
 * LoginActivity reopens with a message and the entered values. On success, the profile flags are
 * stored, LoadingActivity opens and PTMWiFiScaleService starts. The username and password fields
 * carry the extras from the request stage into the screen-launching stage and its catch.
 */
package com.rallazo.jobs;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rallazo.messages.LoginMessage;
import com.rallazo.messages.PTMJsonWSResponse;
import com.rallazo.myscale.LoadingActivity;
import com.rallazo.myscale.R;
import com.rallazo.stuff.DebugManager;
import com.rallazo.stuff.UtilitiesGeneral;
import com.rallazo.wellcome.LoginActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class DoLoginService extends IntentService
{
	private static String service_name = "DoLogin";
	
	private String username = "";
	private String password = "";
	private String hashed = "";
	private String salt = "";
	
	public DoLoginService()
	{
		super(service_name);
	}

	//* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	// STATIC LOGIN
	//* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	public Boolean staticLogin(String username, String password)
	{
		// Compares the pair with a fixed list of five accounts and needs no network; a match lets
		// onHandleIntent skip the portal request entirely.
		if (username.equals("demo@vendor-alpha.example") && password.equals("password")) return true;
		if (username.equals("demo@vendor-beta.example") && password.equals("password")) return true;
		if (username.equals("demo@vendor-gamma.example") && password.equals("password")) return true;
		if (username.equals("demo@maker-one.example") && password.equals("password")) return true;
		if (username.equals("demo@maker-two.example") && password.equals("password")) return true;
		
		return false;
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		DebugManager.v(service_name, "start");
		// Default failure text; it stays in place when the request throws, when the response is
		// null, or when a failed response carries neither exception nor error text.
		String message = this.getString(R.string.login_failed);
		boolean success = false;
		
		try
		{
			username = intent.getStringExtra("username");
			password = intent.getStringExtra("password");
			
			// On a static match, the portal block below is skipped and LoginActivity.reference is
			// not finished here.
			success = staticLogin(username, password);
			
			if (!success)
			{
				Gson gson;
				LoginMessage request;
				PTMJsonWSResponse po;

				String url_to_call;

				success = false;
				gson = new GsonBuilder()
				        .create();
				
				request = new LoginMessage();
				
				// Builds a language_country tag, e.g. language "it" and country "IT" give "it_IT".
				Locale locale = getResources().getConfiguration().locale;
				String language = locale.getLanguage() + "_" + locale.getCountry();

				request.setUsername(username);
				request.setPassword(password);
				request.setLocale(language);

				url_to_call = UtilitiesGeneral.portal_address + "OrmaJService.php?action=Login";

				po = UtilitiesGeneral.postLoginMessage(url_to_call, request);
				
				// Success needs a response with a result and with no exception or error. The login
				// screen held in LoginActivity.reference is finished before success is set.
				if (po != null && po.getResult() != null && po.getException() == null && po.getError() == null)
				{
					LoginActivity.reference.finish();
					success = true;
				}
				else if (po != null)
				{
					// When both texts are present, the error replaces the exception because it is
					// assigned last.
					if (po.getException() != null) message = po.getException();
					if (po.getError() != null) message = po.getError();
				}
			}
		}
		catch (UnsupportedEncodingException ueex)
		{
			// Encoding and network failures leave success false, so the next stage reports the
			// default message.
			DebugManager.v(service_name, ueex.getMessage());
		}
		catch (IOException ioex)
		{
			DebugManager.v(service_name, ioex.getMessage());
		}
		
		try
		{
			if (!success)
			{
				DebugManager.v(service_name, "login ko: " + message);
				// Reopens the login form with the failure text and the typed values so it can be
				// refilled; NEW_TASK is needed because the activity is started from a service
				// context.
				Intent mainScreen = new Intent(this, LoginActivity.class);
				mainScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mainScreen.putExtra("message", message);
				mainScreen.putExtra("username", username);
				mainScreen.putExtra("password", password);
				startActivity(mainScreen);
			}
			else
			{
				DebugManager.v(service_name, "login ok");
				
				// These shared parameters record that a profile is set up for this username.
				UtilitiesGeneral.setSharedParameter(this, "profile_ok", true);
				UtilitiesGeneral.setSharedParameter(this, "username", username);
				// The password is not kept on the phone: the login screen and the settings show it empty.
				UtilitiesGeneral.setSharedParameter(this, "password", "");
				
				// LoadingActivity opens as a home-category task. The Wi-Fi scale service is then
				// started to run its polling loop in the background.
				Intent mainScreen = new Intent(this, LoadingActivity.class);
				mainScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mainScreen.addCategory(Intent.CATEGORY_HOME);
				startActivity(mainScreen);
				
				Intent ptmWiFiScaleService = new Intent(this, PTMWiFiScaleService.class);
				ptmWiFiScaleService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startService(ptmWiFiScaleService);
			}
		}
		catch (Exception ex)
		{
			DebugManager.v(service_name, ex.getMessage());
			ex.getStackTrace();
			
			// Any failure while launching the next screens falls back to the login form with a
			// fixed message.
			Intent mainScreen = new Intent(this, LoginActivity.class);
			mainScreen.putExtra("message", "An error occured, retry later");
			mainScreen.putExtra("username", username);
			mainScreen.putExtra("password", password);
			mainScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mainScreen.addCategory(Intent.CATEGORY_HOME);
			startActivity(mainScreen);
		}
	}
}
