/*
 * Registration form that wires the register, conditions and privacy taps to their listeners and
 * applies an asset font to most of its views. On focus, extras from the launching intent prefill
 * the email and both password fields and show a message that fades in and out.
 * DoRegisterClickListener reads the fields by casting the clicked view's context to this class.
 * Back leaves for MainActivity.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallazo.myscale.MainActivity;
import com.rallazo.myscale.R;

public class RegisterActivity extends Activity {

	/**
	 * These five form fields are package-private so DoRegisterClickListener can read them
	 * directly; renaming or making them private breaks that listener.
	 */
	TextView register_email_edt;
	TextView register_password_confirm_edt;
	TextView register_password_edt;
	CheckBox register_terms_chk;
	CheckBox register_privacy_chk;
	private TextView register_message_txt;
	private TextView register_register_txt;
	public static String message="";
	/**
	 * Set in onCreate to the newest instance; the register, conditions and privacy listeners all
	 * finish the form through it.
	 */
	public static RegisterActivity reference;
	private TextView register_conditions_txt;
	private TextView register_privacy_txt;
	private String username;
	private String password;
	
	private Boolean check_terms;
	private Boolean check_privacy;
	private String check_password;

	protected AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f );
	protected AlphaAnimation fadeOut = new AlphaAnimation( 1f, 0f );
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first, so any listener created below can already reach this instance through
		// the static field.
		RegisterActivity.reference=this;
		setContentView(R.layout.activity_register);
		Typeface custom_font = Typeface.createFromAsset(this.getAssets(),  "fonts/FuturaStd-CondensedLight.otf");

		// Results are cast without null checks, so each id must exist in activity_register or the
		// setTypeface calls below throw.
		register_privacy_chk=((CheckBox)findViewById(R.id.register_privacy_chk));
		register_terms_chk=((CheckBox)findViewById(R.id.register_terms_chk));
		register_email_edt=((TextView)findViewById(R.id.register_email_edt));
		register_password_edt=((TextView)findViewById(R.id.register_password_edt));
		register_password_confirm_edt=((TextView)findViewById(R.id.register_password_confirm_edt));
		register_message_txt=((TextView)findViewById(R.id.register_message_txt));
		register_register_txt=((TextView)findViewById(R.id.register_register_txt));
		// Only the register tap validates input; the two links wired below just finish this
		// activity.
		register_register_txt.setOnClickListener(new DoRegisterClickListener());
		register_conditions_txt=((TextView)findViewById(R.id.register_conditions_txt));
		register_conditions_txt.setOnClickListener(new ToConditionsClickListener());
		register_privacy_txt=((TextView)findViewById(R.id.register_privacy_txt));
		register_privacy_txt.setOnClickListener(new ToPrivacyClickListener());		
		
		register_privacy_chk.setTypeface(custom_font);
		register_terms_chk.setTypeface(custom_font);
		register_email_edt.setTypeface(custom_font);
		register_password_edt.setTypeface(custom_font);
		register_password_confirm_edt.setTypeface(custom_font);
		register_message_txt.setTypeface(custom_font);
		register_conditions_txt.setTypeface(custom_font);
		register_privacy_txt.setTypeface(custom_font);}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus)
		{
			try {
				Intent i= getIntent();
				// Throws when the intent has no extras, skipping the prefill and animation; after
				// replaceExtras(null) every later focus gain takes this path.
				RegisterActivity.message=i.getExtras().getString("message");
				username=i.getExtras().getString("username");
				password=i.getExtras().getString("password");
				// The extras are applied once: a later focus gain keeps what the user typed.
				i.replaceExtras((Bundle) null);
				register_email_edt.setText(username);
				register_password_edt.setText(password);
				// The confirm field gets the same password, so a prefilled form passes the
				// listener's match check.
				register_password_confirm_edt.setText(password);
	            register_message_txt.setText(message);
	            fadeIn.setDuration(1200);
		        fadeIn.setFillAfter(true);
		        fadeOut.setDuration(1200);
		        fadeOut.setFillAfter(true);
		        // Same timing as the login screen: fade-in from 0 to 1200 ms, fully shown until
		        // 4200 ms, gone by 5400 ms.
		        fadeOut.setStartOffset(4200+fadeIn.getStartOffset());
		        AnimationSet fade = new AnimationSet(false);
		        fade.addAnimation(fadeIn);
		        fade.addAnimation(fadeOut);
		        fade.setFillAfter(true);
	            register_message_txt.startAnimation(fade);
			} catch (Exception e) {
				;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(this, MainActivity.class);
		this.startActivity(intent);
		this.finish();
	}
}
