/*
 * A blank screen that stays up while the scale works, closing an alert dialog or the screen itself
 * in answer to broadcasts and focus changes. From onResume to onPause it listens for wifi and
 * connectivity changes and for "AV100Pkt" broadcasts, which open or close an alert. Boolean flags
 * record whether a dialog, menu or keyboard of this screen is up, so onWindowFocusChanged can tell
 * that expected focus loss from another window taking over, which finishes the screen. onDestroy
 * then announces the exit with one of two broadcasts, chosen by whether the exit dialog was
 * confirmed.
 */
package com.rallazo.myscale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.rallazo.jobs.PTMWifiScaleState;
import com.rallazo.jobs.WifiBroadcastReceiver;
import com.rallazo.messages.AV100Packet;
import com.rallazo.stuff.DebugManager;
import com.rallazo.stuff.UtilitiesGeneral;

import keyboard.KeyboardManager;

public class EmptyActivity extends Activity {

	private static int CONST_DEBUG_LEVEL = 2;
	private static int CONST_DEBUG_LEVEL_VERBOSE = 2;
	/**
	 * Includes this instance's string form, so log lines from two instances of the screen can be
	 * told apart.
	 */
	private String CONST_SERVICE_NAME = "EmptyActivity" + "\t" + this + "\t" + "VIEW";



	private AlertDialog alert;
	
    private Boolean closing = false;
    private Boolean message_showning = false;
    private Boolean menu_showning = false;
    private Boolean keyboard_showning = false;
    
    /**
     * Set only by the Yes button of the exit dialog, and read in onDestroy to choose the
     * broadcast.
     */
    private Boolean killWithWifi = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			DebugManager.v(CONST_SERVICE_NAME , "onCreate" , CONST_DEBUG_LEVEL);
			setContentView(R.layout.activity_empty);
		}catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME , "Exception" , e , CONST_DEBUG_LEVEL);
		}
	}
	
	private WifiBroadcastReceiver mWifiReceiver;
	
	@Override 
	protected void onResume() { 
	    super.onResume(); 
	    try{
	    	DebugManager.v(CONST_SERVICE_NAME , "onResume" , CONST_DEBUG_LEVEL);
			// A fresh receiver each time the screen resumes, matched by the unregister in onPause.
			mWifiReceiver = new WifiBroadcastReceiver(this);
	
		    IntentFilter mWifiStateChangeFilter = new IntentFilter(); 
		    mWifiStateChangeFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION); 
		    mWifiStateChangeFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); 
		    mWifiStateChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
	
		    registerReceiver(mWifiReceiver, mWifiStateChangeFilter); 
	        // Each packet arrives as the string extra "message", read in mMessageReceiver.
	        registerReceiver(mMessageReceiver, new IntentFilter("AV100Pkt"));
	    }catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME , "Exception" , e , CONST_DEBUG_LEVEL);
		}
	}
	
    @Override
    public void onBackPressed() {
        try{
        	DebugManager.v(CONST_SERVICE_NAME , "onBackPressed" , CONST_DEBUG_LEVEL);
        	// While the exit dialog is open, closing stays true, so a second back press shows no
        	// second dialog and the focus the dialog takes does not finish the screen.
        	if(!closing){
        		closing = true;
        		new AlertDialog.Builder(this)
        		.setTitle("Closing...")
        		.setMessage("Are you sure you want to exit?")
        		.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
        			@Override
        			public void onClick(DialogInterface dialog, int which) {
        				try{
        	            	// A failure here is ignored so the screen still finishes.
        	            	PTMWifiScaleState.getInstance(EmptyActivity.this).closeApp(true);
        	            }catch (Exception e) {}
        				// Set before finish so onDestroy sees it and sends
        				// "AV100ActivityDestroyed".
        				killWithWifi = true;
        				EmptyActivity.this.finish();
        				return;
        			}
        		})
		    	.setCancelable(false)
                .setNegativeButton("No", new DialogInterface.OnClickListener(){
                    @Override
					public void onClick(DialogInterface dialog, int which) {
                        // Cleared so the next back press asks again.
                        closing = false;
                    }
                })
                .show();
            }
        }catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME , "Exception" , e , CONST_DEBUG_LEVEL);
		}
    }
    
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
    	try{
    		DebugManager.v(CONST_SERVICE_NAME , "onWindowFocusChanged" , CONST_DEBUG_LEVEL);
	    	if(!hasFocus){
	    		// A focus loss with every flag false means another window came on top, so this
	    		// screen closes; with an alert up from a "02" packet, message_showning is true and
	    		// the loss is ignored.
	    		if(!closing && !message_showning && !menu_showning && !keyboard_showning){
	    			this.finish();
	    		}
	    	}else{
	    		// the loading screen below sent focusLosed: without this the scale's next window never opens
	    		PTMWifiScaleState.setFocus(true);
	    		sendBroadcast(new Intent("focusGained").setPackage(getPackageName()));
	    		// Focus coming back means the menu or keyboard is gone; message_showning is left
	    		// set, since only hideAlert clears it.
	    		menu_showning = false;
	    		keyboard_showning = false;
	    	}
    	}catch (Exception e) {
		    DebugManager.e(CONST_SERVICE_NAME , "Exception" , e , CONST_DEBUG_LEVEL);
		}
	}
    
	@Override 
	protected void onPause() { 
		try{
			DebugManager.v(CONST_SERVICE_NAME , "onPause" , CONST_DEBUG_LEVEL);
		    unregisterReceiver(mMessageReceiver);
			unregisterReceiver(mWifiReceiver); 
		}catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME , "Exception" , e , CONST_DEBUG_LEVEL);
		}
		super.onPause(); 
	} 
	

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        	// The packet is handled on the UI thread, and the alert step is posted to it once
        	// more.
        	runOnUiThread(new Runnable() {
				@Override
				public void run() {
		        	try{
		        		String message = intent.getStringExtra("message");
		        		DebugManager.v(CONST_SERVICE_NAME , "Got message: " + message, CONST_DEBUG_LEVEL_VERBOSE);
		        		// A missing "message" extra makes getBytes throw, which is caught and
		        		// logged.
		        		final AV100Packet pkt = UtilitiesGeneral.parseAV100Packet(message.getBytes());
		        		// window "02" shows an alert, window "00" closes it
		        		if(pkt.getWindowId().equals("02")){
		        			// A second "02" while an alert is up is dropped, so at most one alert
		        			// shows.
		        			if(!message_showning){
			        			runOnUiThread(new Runnable() {
			        				@Override
			        				public void run() {
			        					// Labels 0 to 3 fill the title, message and the two button
			        					// texts; ESC and ENTER are the keys passed with the two
			        					// buttons.
			        					showAlert(pkt.getLabel_0(), pkt.getLabel_1(), pkt.getLabel_2(), pkt.getLabel_3(), KeyboardManager.ESC, KeyboardManager.ENTER);
					        		}
			        			});
		        			}
		        		}else if(pkt.getWindowId().equals("00")){
		        			// A "00" with no alert up does nothing, so hideAlert is never reached
		        			// without an alert.
		        			if(message_showning){
			        			runOnUiThread(new Runnable() {
			        				@Override
			        				public void run() {
			        	        		hideAlert();
					        		}
			        			});
		        			}
		        		}
		        	}catch (Exception e) {
				    DebugManager.e(CONST_SERVICE_NAME , "Exception" , e , CONST_DEBUG_LEVEL);
		    		}
				}
			});
        }
    };
    
    
    @Override
	protected void onDestroy() {
    	try{
    		DebugManager.v(CONST_SERVICE_NAME , "onDestroy" , CONST_DEBUG_LEVEL);
    		// Confirming the exit dialog gives "AV100ActivityDestroyed"; any other finish, such as
    		// the one from a focus loss, gives "AV100ActivityChangeCU".
    		if(killWithWifi){
    			sendBroadcast(new Intent("AV100ActivityDestroyed"));
    		}else{
    			sendBroadcast(new Intent("AV100ActivityChangeCU"));
    		}
    	}catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME , "Exception" , e , CONST_DEBUG_LEVEL);
		}
		super.onDestroy();
	}


	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			DebugManager.v(CONST_SERVICE_NAME , "onCreateOptionsMenu" , CONST_DEBUG_LEVEL);
			getMenuInflater().inflate(R.menu.empty, menu);
		}catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME , "Exception" , e , CONST_DEBUG_LEVEL);
		}
		// True is returned even if inflating failed, so the menu is still asked to show.
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// the open menu takes the window focus: that loss must not finish the screen
		menu_showning = true;
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			DebugManager.v(CONST_SERVICE_NAME , "onOptionsItemSelected" , CONST_DEBUG_LEVEL);
			int id = item.getItemId();
			// The settings item is consumed with no action.
			if (id == R.id.action_settings) {
				return true;
			}
		}catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME , "Exception" , e , CONST_DEBUG_LEVEL);
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	public void showAlert(String title, String message, String buttonPositive, String buttonNegative, String btn1, String btn2){
	  	// message_showning is set before show, so the focus the alert takes is already covered
	  	// when onWindowFocusChanged runs.
	  	alert = UtilitiesGeneral.showAlert(this, title, message, buttonPositive, buttonNegative, btn1, btn2);
	  	message_showning  = true;
	  	alert.show();		
	}
	
	public void hideAlert(){
	  	// Relies on alert having been set by showAlert, which the message_showning check in
	  	// mMessageReceiver ensures.
	  	alert.dismiss();
	  	message_showning = false;
	  	// After the alert closes, NO_BUTTON is sent through KeyboardManager.
	  	KeyboardManager.sendKey(this , KeyboardManager.NO_BUTTON);
	}

}
