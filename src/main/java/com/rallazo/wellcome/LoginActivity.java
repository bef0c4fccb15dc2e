/*
 * Login screen that fills the email and password fields from saved shared parameters on creation.
 * On focus, extras from the launching intent override those fields and set a status message, which
 * fades in, holds and fades out. The login tap goes to DoLoginClickListener, which reads these
 * same two field views. A static reference and static message let other classes reach the newest
 * instance and its last message. Back leaves for MainActivity.
 */
package com.rallazo.wellcome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.rallazo.myscale.MainActivity;
import com.rallazo.myscale.R;
import com.rallazo.stuff.UtilitiesGeneral;

public class LoginActivity extends Activity {
	private TextView login_email_edt;
	private TextView login_password_edt;
	private TextView login_login_txt;
	private TextView login_password_lost_txt;
	private TextView login_message_txt;
	public static String message="";
	/**
	 * Set to the newest instance in onCreate and not cleared anywhere in this class.
	 */
	public static LoginActivity reference;
	private String username;
	private String password;
	
	protected AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f );
	protected AlphaAnimation fadeOut = new AlphaAnimation( 1f, 0f );
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		LoginActivity.reference=this;
		Typeface custom_font = Typeface.createFromAsset(this.getAssets(),  "fonts/FuturaStd-CondensedLight.otf");
		login_email_edt=((TextView)findViewById(R.id.login_email_edt));
		login_password_edt=((TextView)findViewById(R.id.login_password_edt));
		login_message_txt=((TextView)findViewById(R.id.login_message_txt));
		login_login_txt=((TextView)findViewById(R.id.login_login_txt));
		// The listener holds the field views themselves, so the prefilled values below are what it
		// reads if untouched.
		login_login_txt.setOnClickListener(new DoLoginClickListener(login_email_edt, login_password_edt));
		login_password_lost_txt=((TextView)findViewById(R.id.login_password_lost_txt));
		login_password_lost_txt.setOnClickListener(new DoLostPwdClickListener());
		
		// If reading either saved value throws, both fields keep their layout defaults.
		try {
			username=UtilitiesGeneral.getStringSharedParameter(this, "username");
			password=UtilitiesGeneral.getStringSharedParameter(this, "password");
			login_email_edt.setText(username);
			login_password_edt.setText(password);
		} catch (Exception e) {
			;
		}

		login_email_edt.setTypeface(custom_font);
		login_password_edt.setTypeface(custom_font);
		login_message_txt.setTypeface(custom_font);
		login_login_txt.setTypeface(custom_font);
		login_password_lost_txt.setTypeface(custom_font);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus)
		{
			try {
				Intent i= getIntent();
				// With no extras, getExtras() returns null and this throws, so the catch skips the
				// prefill and animation alike. After replaceExtras(null) this is what every later
				// focus gain does.
				LoginActivity.message=i.getExtras().getString("message");
				username=i.getExtras().getString("username");
				password=i.getExtras().getString("password");
				// The extras are applied once: a later focus gain keeps what the user typed.
				i.replaceExtras((Bundle) null);
				login_email_edt.setText(username);
				login_password_edt.setText(password);
	            login_message_txt.setText(message);
	            fadeIn.setDuration(1200);
		        fadeIn.setFillAfter(true);
		        fadeOut.setDuration(1200);
		        fadeOut.setFillAfter(true);
		        // Fade-in's start offset is 0 by default, so fade-out begins at 4200 ms. The
		        // message is fully shown from 1200 to 4200 ms and gone by 5400 ms.
		        fadeOut.setStartOffset(4200+fadeIn.getStartOffset());
		        // false lets each child animation keep its own interpolator instead of sharing the
		        // set's.
		        AnimationSet fade = new AnimationSet(false);
		        fade.addAnimation(fadeIn);
		        fade.addAnimation(fadeOut);
		        fade.setFillAfter(true);
	            login_message_txt.startAnimation(fade);
			} catch (Exception e) {
				;
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Consumes the settings item without taking any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Back opens MainActivity and finishes this screen, rather than returning to whatever launched
	 * it.
	 */
	public void onBackPressed() {
		Intent intent=new Intent(this, MainActivity.class);
		this.startActivity(intent);
		this.finish();
	}
}
