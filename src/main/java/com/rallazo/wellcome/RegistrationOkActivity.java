package com.rallazo.wellcome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.rallazo.myscale.MainActivity;
import com.rallazo.myscale.R;

public class RegistrationOkActivity extends Activity {

	private TextView register_ok_ok_txt;
	private TextView register_ok_txt;
	public static RegistrationOkActivity reference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RegistrationOkActivity.reference=this;
		Typeface custom_font = Typeface.createFromAsset(this.getAssets(),  "fonts/FuturaStd-CondensedLight.otf");
		setContentView(R.layout.activity_registration_ok);
		register_ok_ok_txt=((TextView)findViewById(R.id.register_ok_ok_txt));
		register_ok_txt=((TextView)findViewById(R.id.register_ok_txt));
		register_ok_ok_txt.setOnClickListener(new DoOkClickListener());
		register_ok_ok_txt.setTypeface(custom_font);
		register_ok_txt.setTypeface(custom_font);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.registration_ok, menu);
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
	public void onBackPressed() {
		Intent intent=new Intent(this, MainActivity.class);
		this.startActivity(intent);
		this.finish();
	}
}
