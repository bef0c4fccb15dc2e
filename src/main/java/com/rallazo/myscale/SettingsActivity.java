/*
 * Edits four stored settings, username, password, ap_name and network_password: onCreate loads
 * them through UtilitiesGeneral shared parameters into text views, save writes all four back and
 * returns to the previous screen, and abort returns without writing. Back opens a confirm dialog
 * whose positive button closes PTMWifiScaleState and finishes; any other loss of window focus also
 * finishes the screen.
 */
package com.rallazo.myscale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rallazo.jobs.PTMWifiScaleState;
import com.rallazo.stuff.DebugManager;
import com.rallazo.stuff.UtilitiesGeneral;

public class SettingsActivity extends Activity {
	
	/**
	 * Log tag with this instance's toString appended so separate instances can be told apart.
	 */
	private String CONST_SERVICE_NAME = "SettingsActivity"+"\t"+this+"\t(VIEW)";
	private static int CONST_DEBUG_LEVEL = 2;
	private TextView username_edt;
	private TextView password_edt;
	private TextView ap_name_edt;
	private TextView ap_password_edt;
	private TextView save_btn;
	private TextView abort_btn;
	/**
	 * True while the exit dialog is open: blocks a second dialog and keeps onWindowFocusChanged
	 * from finishing the screen when that dialog takes focus.
	 */
	private Boolean closing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onCreate", CONST_DEBUG_LEVEL);
			setContentView(R.layout.activity_settings);
			// Values are read before the views are bound; a failure in either step is only logged,
			// which can leave the form partly filled.
			String ap_name = UtilitiesGeneral.getStringSharedParameter(this, "ap_name");
			String username = UtilitiesGeneral.getStringSharedParameter(this, "username");
			String password = UtilitiesGeneral.getStringSharedParameter(this, "password");
			String network_password = UtilitiesGeneral.getStringSharedParameter(this, "network_password");
			username_edt = (TextView) findViewById(R.id.username_edt);
			password_edt = (TextView) findViewById(R.id.password_edt);
			ap_name_edt = (TextView) findViewById(R.id.ap_name_edt);
			ap_password_edt = (TextView) findViewById(R.id.ap_password_edt);
			save_btn = (TextView) findViewById(R.id.save_btn);
			abort_btn = (TextView) findViewById(R.id.abort_btn);
			
			username_edt.setText(username);
			password_edt.setText(password);
			ap_name_edt.setText(ap_name);
			ap_password_edt.setText(network_password);
			save_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DebugManager.v(CONST_SERVICE_NAME, "save click listener", CONST_DEBUG_LEVEL);
					String _username = username_edt.getText().toString();
					String _password = password_edt.getText().toString();
					String _ap_name = ap_name_edt.getText().toString();
					String _network_password = ap_password_edt.getText().toString();
					// All four values are stored exactly as typed, with no trimming, and empty
					// fields are stored as empty strings.
					UtilitiesGeneral.setSharedParameter(SettingsActivity.this, "username", _username);
					UtilitiesGeneral.setSharedParameter(SettingsActivity.this, "password", _password);
					UtilitiesGeneral.setSharedParameter(SettingsActivity.this, "ap_name", _ap_name);
					UtilitiesGeneral.setSharedParameter(SettingsActivity.this, "network_password", _network_password);
					// Calls Activity's own back handling and skips this class's exit dialog, so
					// saving returns straight to the previous screen.
					SettingsActivity.super.onBackPressed();
				}
			});
			abort_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DebugManager.v(CONST_SERVICE_NAME, "abort click listener", CONST_DEBUG_LEVEL);
					SettingsActivity.super.onBackPressed();
				}
			});
			
		}catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
		}
	}
	
	@Override
	public void onBackPressed()
    {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onBackPressed", CONST_DEBUG_LEVEL);
	    	// While closing is true, further back presses are ignored; the negative button clears
	    	// it again.
	    	if(!closing){
	    		closing = true;
	    		new AlertDialog.Builder(this)
		        .setTitle("Closing...")
		        .setMessage("Are you sure you want to exit?")
		        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	try{
		            		// Errors from closing the scale state are swallowed so finish still
		            		// runs.
		            		PTMWifiScaleState.getInstance(SettingsActivity.this).closeApp(true);
		            	}
		            	catch(Exception e){}
		            	SettingsActivity.this.finish();    
		            }
		        })
		        .setNegativeButton("No", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) { 
		            	closing = false;
		            }
		        })
		        .setCancelable(false)
		        .show();
	    	}
		}catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}

    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onWindowFocusChanged", CONST_DEBUG_LEVEL);
			if(!hasFocus && !closing){
				// Any loss of window focus but to the exit dialog finishes this screen without
				// saving the fields.
				finish();
			}
		}catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onCreateOptionsMenu", CONST_DEBUG_LEVEL);
			getMenuInflater().inflate(R.menu.settings, menu);
		}catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onOptionsItemSelected", CONST_DEBUG_LEVEL);
			int id = item.getItemId();
			// The settings item is consumed with no action; every other item goes to the
			// framework's handling.
			if (id == R.id.action_settings) {
				return true;
			}
		}catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
		}
		return super.onOptionsItemSelected(item);
	}
}
