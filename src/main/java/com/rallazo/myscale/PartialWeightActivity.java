/*
 * Displays weight readings that arrive as local "AV100Pkt" broadcasts: mMessageReceiver parses
 * each packet, fills the weight, unit, label and status-icon views for window id "00", and opens a
 * two-button dialog for window id "02" that a later "00" packet dismisses. onResume starts a
 * HandlerThread, registers the wifi and packet receivers on its looper and asks PTMWifiScaleState
 * to resume and auto-connect. onPause unregisters both and quits the thread, so each resume
 * rebuilds all three. The closing and *_showning flags record which overlay took the window, so a
 * focus loss they explain is not broadcast as "focusLosed".
 */
package com.rallazo.myscale;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.rallazo.jobs.PTMWifiScaleState;
import com.rallazo.jobs.WifiBroadcastReceiver;
import com.rallazo.messages.AV100Packet;
import com.rallazo.stuff.DebugManager;
import com.rallazo.stuff.UtilitiesGeneral;

import java.util.StringTokenizer;

import keyboard.KeyboardManager;
import keyboard.KeyboardObserverInterface;

public class PartialWeightActivity extends FragmentActivity implements KeyboardObserverInterface{
	
	/**
	 * Log tag; appending this object's toString lets log lines from separate instances be told
	 * apart.
	 */
	private String CONST_SERVICE_NAME = "PartialWeightActivity"+"\t"+this+"\t(VIEW)";
	/**
	 * Level passed to every DebugManager call in this class except the per-packet "Got message"
	 * log, which uses the verbose level below.
	 */
	private static int CONST_DEBUG_LEVEL = 2;
	private static int CONST_DEBUG_LEVEL_VERBOSE = 2;
	
	/**
	 * Written by mMessageReceiver on "00" packets: label 0 goes to partial_txt, label 2 to
	 * total_txt, label 1 to weight_unit_txt, and the two space-separated tokens of the weight
	 * field go to weight_display_txt and total_weight_display_txt.
	 */
	private TextView partial_txt;
	private TextView total_txt;
	private TextView weight_display_txt;
	private TextView weight_unit_txt;
	private TextView total_weight_display_txt;
	
	private TextView status_top_text_0;
	private TextView status_top_text_1;
	private TextView status_top_text_2;
	private TextView status_top_text_3;
	
	/**
	 * Icons 0 to 3 follow the packet's icon fields 0 to 3; each packet that carries a field first
	 * clears that icon and then sets it from the code.
	 */
	private ImageView status_icon_0;
	private ImageView status_icon_1;
	private ImageView status_icon_2;
	private ImageView status_icon_3;
	
	private TextView status_bottom_text_0;
	private TextView status_bottom_text_1;
	private TextView status_bottom_text_2;
	private TextView status_bottom_text_3;
	private ImageView burger_img;
	/**
	 * Created and registered anew in every onResume and unregistered in onPause.
	 */
	private WifiBroadcastReceiver mWifiReceiver;
	/**
	 * Set while the exit dialog is open, so a second back press opens no second dialog and the
	 * dialog's focus loss is not reported; the dialog's negative button resets it.
	 */
	private Boolean closing = false;
	/**
	 * True while the packet-driven dialog is up; it stops repeated "02" packets from stacking
	 * dialogs and lets "00" packets call hideAlert only when a dialog exists.
	 */
	private Boolean message_showning = false;
	/**
	 * Set when the options menu opens and cleared in onWindowFocusChanged once this window regains
	 * focus, as are the keyboard and settings flags.
	 */
	private Boolean menu_showning = false;
	private Boolean settings_showning = false;
	private Boolean keyboard_showning = false;
	/**
	 * Set only by the exit dialog's positive button; destroyFunction reads it to pick which
	 * broadcast to send.
	 */
	private Boolean killWithWifi = false;
	/**
	 * Dialog built by the latest showAlert, kept so hideAlert can dismiss it.
	 */
	private AlertDialog alert;
	/**
	 * Thread whose looper runs both receivers' onReceive; a new one is started in each onResume
	 * and quit in onPause.
	 */
	private HandlerThread handler_thread;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched before the try and held in a final local so the burger click listener can
		// capture it.
		final Vibrator vibe = (Vibrator) this.getSystemService(PartialWeightActivity.this.VIBRATOR_SERVICE);
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onCreate", CONST_DEBUG_LEVEL);
			setContentView(R.layout.activity_partial_weight);
			
			partial_txt = (TextView) findViewById(R.id.partial_txt);
			total_txt = (TextView) findViewById(R.id.total_txt);
			weight_display_txt = (TextView) findViewById(R.id.weight_display_txt);
			weight_unit_txt = (TextView) findViewById(R.id.weight_unit_txt);
			total_weight_display_txt = (TextView) findViewById(R.id.total_weight_display_txt);
			
			status_top_text_0 = (TextView) findViewById(R.id.status_top_text_0);
			status_top_text_1 = (TextView) findViewById(R.id.status_top_text_1);
			status_top_text_2 = (TextView) findViewById(R.id.status_top_text_2);
			status_top_text_3 = (TextView) findViewById(R.id.status_top_text_3);
			
			status_icon_0 = (ImageView) findViewById(R.id.status_icon_0);
			status_icon_1 = (ImageView) findViewById(R.id.status_icon_1);
			status_icon_2 = (ImageView) findViewById(R.id.status_icon_2);
			status_icon_3 = (ImageView) findViewById(R.id.status_icon_3);
			
			status_bottom_text_0 = (TextView) findViewById(R.id.status_bottom_text_0);
			status_bottom_text_1 = (TextView) findViewById(R.id.status_bottom_text_1);
			status_bottom_text_2 = (TextView) findViewById(R.id.status_bottom_text_2);
			status_bottom_text_3 = (TextView) findViewById(R.id.status_bottom_text_3);
			
			burger_img = (ImageView) findViewById(R.id.burger_img);

			
			//action burger
			burger_img.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Short haptic tap, then the options menu; menu_showning is set so the focus
					// loss the menu causes is not broadcast as focusLosed.
					vibe.vibrate(80);
					openOptionsMenu();
					menu_showning = true;
				}
			});
			
		}catch (Exception e) {
			// Failures while binding views are only logged; the activity stays up with whatever
			// views were bound before the exception.
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();

        try{
        	//*** INIT ****
        	handler_thread= new HandlerThread("ht");
        	// Both receivers run their onReceive on this thread's looper, which onPause quits.
        	// mMessageReceiver moves every view update onto the UI thread.
        	handler_thread.start();
        	Looper looper= handler_thread.getLooper(); 
        	Handler handler=new Handler(looper); 
        	
        	// Marks the scale state as focused and sends "focusGained" restricted by setPackage to
        	// receivers in this app.
        	PTMWifiScaleState AV100State = PTMWifiScaleState.getInstance(this);
    		PTMWifiScaleState.setFocus(true);
    		Intent focusGained = new Intent("focusGained");
			focusGained.setPackage(PartialWeightActivity.this.getPackageName());
			sendBroadcast(focusGained);
    		
    		/* AV100Broadcast */
    		DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);
    		mWifiReceiver = new WifiBroadcastReceiver(this);
    		
    		IntentFilter filter = new IntentFilter();
    		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	        
    		// Wifi scan, wifi state and connectivity events are delivered on the background
    		// handler rather than the main thread.
    		registerReceiver(mWifiReceiver, filter, null, handler);
    		// Registered as not exported, so only broadcasts from inside this app reach the packet
    		// receiver.
    		ContextCompat.registerReceiver(this, mMessageReceiver, new IntentFilter("AV100Pkt"), null, handler, ContextCompat.RECEIVER_NOT_EXPORTED);
    		
    		// Called after both registrations, so any packet broadcast from here on already has a
    		// registered receiver.
    		AV100State.resumeApp();
    		AV100State.autoConnect();
    		
        }catch (Exception e) {
        	DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}
    }
	
	@Override
	public void onBackPressed()
    {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onBackPressed", CONST_DEBUG_LEVEL);
	    	// Only one exit dialog at a time: while closing is true, further back presses do
	    	// nothing.
	    	if(!closing){
	    		closing = true;
	    		new AlertDialog.Builder(this)
		        .setTitle(getString(R.string.closing))
		        .setMessage(getString(R.string.ask_exit))
		        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	try{
		            		// Errors from closing the scale state are swallowed so the activity
		            		// still finishes.
		            		PTMWifiScaleState.getInstance(PartialWeightActivity.this).closeApp(true);
		            	}
		            	catch(Exception e){}
		            	// Set before finish so destroyFunction sends "AV100ActivityDestroyed"
		            	// rather than "AV100ActivityChangeCU".
		            	killWithWifi = true;
		            	PartialWeightActivity.this.finish();    
		            }
		        })
		        .setNegativeButton(getString(R.string.abort), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) { 
		            	// Re-arms the back button for a later exit dialog.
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
			if(!hasFocus){
				// Loss of focus is reported only when no flag explains it, that is when something
				// other than this activity's exit dialog, packet dialog, menu, keyboard or
				// settings screen took the window.
				if(!closing && !message_showning && !menu_showning && !keyboard_showning && !settings_showning){
					PTMWifiScaleState.getInstance(PartialWeightActivity.this);
					PTMWifiScaleState.setFocus(false);
					Intent focusLosed = new Intent("focusLosed");
					focusLosed.setPackage(PartialWeightActivity.this.getPackageName());
					sendBroadcast(focusLosed);
				}
				if (closing || message_showning || menu_showning || keyboard_showning){
					//Do Nothing
				}else if (settings_showning){
					//Do nothing
				}else{
				}	
			}else{
				// Regaining focus is always reported and clears the menu, keyboard and settings
				// flags because the overlay that took focus is gone; closing and message_showning
				// stay as they are, since their own dialogs clear them.
				PTMWifiScaleState.getInstance(PartialWeightActivity.this);
	    		PTMWifiScaleState.setFocus(true);
	    		Intent focusGained = new Intent("focusGained");
				focusGained.setPackage(PartialWeightActivity.this.getPackageName());
				sendBroadcast(focusGained);
				menu_showning = false;
				keyboard_showning = false;
				settings_showning = false;
			}
		}catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}
    }
	
	@Override
	protected void onPause() {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onPause", CONST_DEBUG_LEVEL);
			// Both receivers are unregistered before their thread's looper is quit; onResume
			// creates the receiver, thread and registrations again.
			unregisterReceiver(mWifiReceiver);
			unregisterReceiver(mMessageReceiver);
			// quitSafely lets messages already due on the looper be handled before it stops.
			handler_thread.quitSafely();
			if (closing || message_showning || menu_showning || keyboard_showning){
				//Do Nothing
			}else if (settings_showning){
				//Do nothing
			}else{
			}
		}catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}
		// Called after the try so the superclass pause still runs when unregistering throws.
		super.onPause();
	}
	
	/**
	 * Tells listeners how the activity ended: "AV100ActivityDestroyed" after the exit dialog's
	 * positive button, "AV100ActivityChangeCU" for any other destroy; unlike the focus broadcasts,
	 * these intents carry no package restriction.
	 */
	private void destroyFunction(){
		try{
			PTMWifiScaleState.getInstance(this.getApplicationContext());
			DebugManager.v(CONST_SERVICE_NAME, "onDestroy", CONST_DEBUG_LEVEL);
			if(killWithWifi){
				sendBroadcast(new Intent("AV100ActivityDestroyed"));
			}else{
				sendBroadcast(new Intent("AV100ActivityChangeCU"));
			}
		}catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}
	}
	
	@Override
	protected void onDestroy(){
		destroyFunction();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onCreateOptionsMenu", CONST_DEBUG_LEVEL);
			getMenuInflater().inflate(R.menu.main, menu);
		}catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}
		// Returns true even when inflation threw, so the framework still treats the menu as shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onOptionsItemSelected", CONST_DEBUG_LEVEL);
			int id = item.getItemId();
			// settings_showning is set before SettingsActivity starts so the focus loss it causes
			// is not reported; onWindowFocusChanged clears it when this window regains focus.
			if (id == R.id.action_settings) {
				settings_showning = true;
				Intent intent = new Intent(this, SettingsActivity.class);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.putExtra("back", "PartialWeightActivity");
			    startActivity(intent);
				return true;
			}
		}catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}
		// Items other than settings are also consumed here, without calling the superclass.
		return true;
	}
	
	/**
	 * Each delivery arrives on handler_thread and is posted to the UI thread; a missing "message"
	 * extra or a packet that fails to parse throws into the outer catch and is only logged.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	PartialWeightActivity.this.runOnUiThread(new Runnable(){
	        	@Override
	        	public void run(){
	        		try{
	        			String message = intent.getStringExtra("message");
						DebugManager.v(CONST_SERVICE_NAME, "Got message: " + message, CONST_DEBUG_LEVEL_VERBOSE);
						// Packet is parsed from the message string's bytes in the platform default
						// charset.
						final AV100Packet pkt = UtilitiesGeneral.parseAV100Packet(message.getBytes());
						// Window id picks the handling: "02" opens the dialog, "00" updates the
						// weight screen, and any other id is ignored.
						if (pkt.getWindowId().equals("02")){
							if (!message_showning){
								// Already on the UI thread here, so runOnUiThread runs this at
								// once instead of queueing it.
								PartialWeightActivity.this.runOnUiThread(new Runnable(){
									@Override
									public void run(){
										// Labels 0 to 3 become the title, the message and the two
										// buttons' texts; the buttons send ESC and ENTER.
										showAlert(pkt.getLabel_0(), pkt.getLabel_1(), pkt.getLabel_2(), pkt.getLabel_3(), KeyboardManager.ESC, KeyboardManager.ENTER);
									}
								});
							}
						}else if(pkt.getWindowId().equals("00")){
							// A "00" packet first closes any open dialog, then updates the screen.
							if (message_showning){
								PartialWeightActivity.this.runOnUiThread(new Runnable(){
									@Override
									public void run(){
										hideAlert();
									}
								});
							}
							//Label 0
							if (pkt.getLabel_0() != null){
								// Each label has its own try, so a failure in one label leaves the
								// weight and other labels to be updated.
								try{
									String partial_string = pkt.getLabel_0();
									partial_string = UtilitiesGeneral.firstCap(partial_string);
									partial_txt.setText(partial_string);
								}catch(Exception e){}
							}
							
							try{
								if (pkt.getPeso() != null){
									String netto = "";
									String totale = "";
									try{
										// The weight field holds net then total separated by
										// spaces, e.g. "12.50 30.00" gives netto "12.50" and
										// totale "30.00"; with one token totale stays empty, and
										// extra tokens are ignored.
										StringTokenizer peso_st = new StringTokenizer(pkt.getPeso()," ");
										netto = peso_st.nextToken();
										totale = peso_st.nextToken();
									}catch(Exception e){}
									
									// Font shrinks with length so long readings fit: "123456" (6
									// chars) gets 45dp, "12345" gets 55dp, "12.5" or shorter,
									// including an empty netto, gets 70dp.
									if (netto.length() > 5){
										weight_display_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
									}else if(netto.length() > 4){
										weight_display_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55);
									}else{
										weight_display_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
									}
									weight_display_txt.setText(netto);
									// Same stepping for the total at smaller sizes: over 5 chars
									// 25dp, exactly 5 chars 30dp, otherwise 40dp.
									if (totale.length() > 5){
										total_weight_display_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
									}else if(totale.length() > 4){
										total_weight_display_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
									}else{
										total_weight_display_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
									}
									total_weight_display_txt.setText(totale);
								}
								
								if (pkt.getLabel_1() != null){
									try{
										String unit = pkt.getLabel_1().trim();
										weight_unit_txt.setText(unit);
									}catch(Exception e){}
								}
								if (pkt.getLabel_2() != null){
									try{
										String total_string = pkt.getLabel_2().trim();
										total_string = UtilitiesGeneral.firstCap(total_string);
										total_txt.setText(total_string);
									}catch(Exception e){}
								}
								if (pkt.getIcona_0() != null){
									// Clearing first means a code matched by none of the checks
									// below leaves the icon blank instead of showing the previous
									// image; "FF" also blanks it via resource 0.
									status_icon_0.setImageDrawable(null);
									if (pkt.getIcona_0().equals("FF")){
										status_icon_0.setImageResource(0);
									}
									if (pkt.getIcona_0().equals("06")){
										status_icon_0.setImageResource(R.drawable.top_cut_off);
									}
									if (pkt.getIcona_0().equals("07")){
										status_icon_0.setImageResource(R.drawable.top_cut_in);
									}
									if (pkt.getIcona_0().equals("08")){
										status_icon_0.setImageResource(R.drawable.top_cut_out);
									}
								}
								// Icon 1 is only ever cleared by these checks; no code sets an
								// image on it.
								if (pkt.getIcona_1() != null){
									status_icon_1.setImageDrawable(null);
									if (pkt.getIcona_1().equals("FF")){
										status_icon_1.setImageResource(0);
									}
								}
								if (pkt.getIcona_2() != null){
									status_icon_2.setImageDrawable(null);
									if (pkt.getIcona_2().equals("FF")){
										status_icon_2.setImageResource(0);
									}
									if (pkt.getIcona_2().equals("0A")){
										status_icon_2.setImageResource(R.drawable.usb_on);
									}
								}
								if (pkt.getIcona_3() != null){
									status_icon_3.setImageDrawable(null);
									if (pkt.getIcona_3().equals("FF")){
										status_icon_3.setImageResource(0);
									}
									// Codes "00" to "05" step from wifi_3 down to wifi_off; "03"
									// and "04" both show wifi_0.
									if (pkt.getIcona_3().equals("00")){
										status_icon_3.setImageResource(R.drawable.wifi_3);
									}
									if (pkt.getIcona_3().equals("01")){
										status_icon_3.setImageResource(R.drawable.wifi_2);
									}
									if (pkt.getIcona_3().equals("02")){
										status_icon_3.setImageResource(R.drawable.wifi_1);
									}
									if (pkt.getIcona_3().equals("03")){
										status_icon_3.setImageResource(R.drawable.wifi_0);
									}
									if (pkt.getIcona_3().equals("04")){
										status_icon_3.setImageResource(R.drawable.wifi_0);
									}
									if (pkt.getIcona_3().equals("05")){
										status_icon_3.setImageResource(R.drawable.wifi_off);
									}
								}
							}catch(Exception e){
								// A failure in the weight or icon block is logged, while views
								// already set in this packet keep their new values.
								DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
							}
						}
						
	        		}catch (Exception e) {
	        			DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
	        		}
		        }
	        });
	    }
	};
	
	/**
	 * Keeps the built dialog in alert for hideAlert and sets message_showning before showing it;
	 * the last two arguments are passed through to UtilitiesGeneral with the labels.
	 */
	public void showAlert(String title, String message, String buttonPositive, String buttonNegative, String btn1, String btn2){
		alert = UtilitiesGeneral.showAlert(this, title, message, buttonPositive, buttonNegative, btn1, btn2);
		message_showning = true;
		alert.show();
	}
	
	/**
	 * Called only when message_showning is true, which showAlert sets after assigning alert. Sends
	 * the key code NO_BUTTON through KeyboardManager after dismissing.
	 */
	public void hideAlert(){
		alert.dismiss();
		message_showning = false;
		KeyboardManager.sendKey(this,KeyboardManager.NO_BUTTON);
	}
	
	@Override
	public void keyboardShowing(){
		// Called by the keyboard observer so the focus loss caused by the keyboard is not
		// broadcast as focusLosed.
		keyboard_showning = true;
	}
	
	@Override
	public void keyboardNotShowing(){
		keyboard_showning = false;
	}
}
