/*
 * Shows a weight and total screen, opens PTMKeyboardActivity on creation, and listens for Wi-Fi
 * scan, Wi-Fi state and connectivity broadcasts while resumed. Boolean flags record which of its
 * own overlays is up (exit dialog, alert, menu, keyboard, settings). onWindowFocusChanged reads
 * those flags to decide whether losing focus should finish the activity, and clears some of them
 * when focus returns. onDestroy broadcasts one of two actions depending on whether the user
 * confirmed exit. Call showAlert before hideAlert, since hideAlert dismisses the dialog stored by
 * the last showAlert.
 */
package com.rallazo.myscale;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.rallazo.jobs.PTMWifiScaleState;
import com.rallazo.jobs.WifiBroadcastReceiver;
import com.rallazo.stuff.DebugManager;
import com.rallazo.stuff.UtilitiesGeneral;

import keyboard.KeyboardManager;
import keyboard.KeyboardObserverInterface;

public class LoadUnload250Activity extends FragmentActivity implements KeyboardObserverInterface{
	private static int CONST_DEBUG_LEVEL=2;
	private static int CONST_DEBUG_LEVEL_VERBOSE=2;
	private TextView weight_display_txt,total_txt;
	private WifiBroadcastReceiver mWifiReceiver;
	private String CONST_SERVICE_NAME="LoadUnload250Activity\t"+this+"\tVIEW";
	private AlertDialog alert;
	/**
	 * Boxed Booleans read by onWindowFocusChanged: if any one is true, the focus loss came from
	 * this activity's own overlay and the activity stays open. killWithWifi only selects which
	 * broadcast onDestroy sends.
	 */
	private Boolean closing=false,message_showning=false,menu_showning=false,keyboard_showning=false,settings_showning=false,killWithWifi=false;
	private ImageView status_icon_3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onCreate",CONST_DEBUG_LEVEL);
			setContentView(R.layout.activity_load_unload250);
			weight_display_txt=(TextView) findViewById(R.id.weight_display_txt);
			total_txt=(TextView) findViewById(R.id.total_txt);
			status_icon_3=(ImageView) findViewById(R.id.status_icon_3);
			// Tapping the icon marks the keyboard as showing, so the next focus loss does not
			// finish the activity.
			status_icon_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					keyboard_showning=true;
				}
			});
			// The flag is set before startActivity so that the keyboard activity taking focus does
			// not cause finish in onWindowFocusChanged.
			keyboardShowing();
			startActivity(new Intent(this,PTMKeyboardActivity.class));
		}catch(Exception e){
			DebugManager.v(CONST_SERVICE_NAME, e.getMessage(),CONST_DEBUG_LEVEL);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onResume",CONST_DEBUG_LEVEL);
			// A new receiver is built on each resume and unregistered in onPause, so each
			// resume/pause cycle registers exactly one receiver.
			mWifiReceiver = new WifiBroadcastReceiver(this);
			IntentFilter i = new IntentFilter();
			i.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			i.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			i.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mWifiReceiver, i);
		}catch(Exception e){
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,CONST_DEBUG_LEVEL);
		}
	}
	
	@Override
	public void onBackPressed() {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onBackPressed",CONST_DEBUG_LEVEL);
			// closing stops repeated back presses from stacking dialogs, and it also keeps the
			// dialog's focus loss from finishing the activity. Abort resets it, but OK leaves it
			// set while finishing.
			if(!closing){
				closing=true;
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.closing))
				.setMessage(getString(R.string.ask_exit))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try{
						// Any exception from closeApp is swallowed so that finish still runs.
						PTMWifiScaleState.getInstance(LoadUnload250Activity.this).closeApp(true);
						}catch(Exception ex){}
						// Set before finish so that onDestroy sends AV100ActivityDestroyed. Any
						// other way of destroying the activity sends AV100ActivityChangeCU.
						killWithWifi=true;
						finish();
					}
				})
				.setNegativeButton(getString(R.string.abort), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closing=false;
					}
				})
				.setCancelable(false)
				.show();
			}
		}catch(Exception ex){
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", ex,CONST_DEBUG_LEVEL);
		}
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onWindowFocusChanged",CONST_DEBUG_LEVEL);
			if(!hasFocus){
				// Close when focus goes to anything other than our own dialogs, keyboard, menu or settings
				if(!closing && !message_showning && !menu_showning && !keyboard_showning && !settings_showning){
					finish();
				}
			}else{
				// Focus coming back means any menu, keyboard or settings screen has gone, so those
				// flags reset. message_showning and closing stay set because only hideAlert and
				// the dialog buttons clear them.
				menu_showning=false;
				keyboard_showning=false;
				settings_showning=false;
				// the screen below sent focusLosed: without this the scale's next window never opens
				PTMWifiScaleState.setFocus(true);
				sendBroadcast(new Intent("focusGained").setPackage(getPackageName()));
			}
		}catch(Exception ex){
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", ex,CONST_DEBUG_LEVEL);
		}
	}

	@Override
	protected void onPause() {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onPause",CONST_DEBUG_LEVEL);
			// If onResume failed before registering, this throws and is only logged, and
			// super.onPause still runs.
			unregisterReceiver(mWifiReceiver);
		}catch(Exception e){
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,CONST_DEBUG_LEVEL);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onDestroy",CONST_DEBUG_LEVEL);
			// For example, pressing back and then OK gives true here; a focus-loss finish gives
			// false.
			if(killWithWifi){
				this.sendBroadcast(new Intent("AV100ActivityDestroyed"));
			}else{
				this.sendBroadcast(new Intent("AV100ActivityChangeCU"));
			}
		}catch(Exception ex){
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", ex,CONST_DEBUG_LEVEL);
		}
		super.onDestroy();
	}

	// onCreateOptionsMenu is called when options menu is created for the first time. This is
	// where you can add and inflate your menu items to the boundaries of the Action Bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onCreateOptionsMenu",CONST_DEBUG_LEVEL);
			// Inflate the menu items for use in the action bar
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.main, menu);
		}catch(Exception e){
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,CONST_DEBUG_LEVEL);
		}
		// Returns true even if inflation failed, so the menu is still shown.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onOptionsItemSelected",CONST_DEBUG_LEVEL);
			int id = item.getItemId();
			if (id == R.id.action_settings) {
				// Flagged before startActivity so that SettingsActivity taking focus does not
				// finish this activity.
				settings_showning=true;
				Intent it=new Intent(this,SettingsActivity.class);
				it.addCategory(Intent.CATEGORY_HOME);
				it.putExtra("back", "LoadUnload250Activity");
				startActivity(it);
				return true;
			}
		}catch(Exception e){
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,CONST_DEBUG_LEVEL);
		}
		// Items other than settings are also reported as handled.
		return true;
	}

	public void showAlert(String title, String message, String buttonPositive, String buttonNegative, String btn1, String btn2) {
		// message_showning is set before show so that the dialog taking focus does not finish the
		// activity.
		alert=UtilitiesGeneral.showAlert(LoadUnload250Activity.this,title, message, buttonPositive, buttonNegative, btn1, btn2);
		message_showning=true;
		alert.show();
	}
	public void hideAlert(){
		// Requires an earlier showAlert, since alert is only assigned there.
		alert.dismiss();
		message_showning=false;
		KeyboardManager.sendKey(this, KeyboardManager.NO_BUTTON);
	}
	@Override
	public void keyboardShowing() {
		keyboard_showning=true;
	}
	@Override
	public void keyboardNotShowing() {
		keyboard_showning=false;
	}
}
