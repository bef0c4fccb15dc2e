/*
 * Shows a weighing screen driven by "AV100Pkt" broadcasts. Each broadcast's "message" extra is
 * parsed into an AV100Packet, and on the UI thread window "02" opens an alert dialog while window
 * "01" fills the weight, recipe, component and status texts and icons. onResume registers the
 * packet receiver and a WifiBroadcastReceiver and onPause unregisters both, so packets only reach
 * the screen between those calls. Boolean flags record which of this activity's own windows (exit
 * dialog, alert, menu, keyboard, settings) may take focus, and onWindowFocusChanged uses them to
 * decide whether to report a focus loss. onDestroy broadcasts whether the app was closed through
 * the back dialog or only left.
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
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class LoadActivity extends FragmentActivity implements KeyboardObserverInterface {
	
	private static int CONST_DEBUG_LEVEL = 2;
   private static int CONST_DEBUG_LEVEL_VERBOSE = 2;
	
	/**
	 * The string includes this.toString(), so log lines from different instances can be told
	 * apart.
	 */
	private String CONST_SERVICE_NAME = "LoadActivity" + "\t" + this + "\t" + "VIEW";

	/**
	 * True while the exit confirmation dialog is open; it also keeps a second back press from
	 * opening another dialog.
	 */
	private Boolean closing = false;
	/**
	 * True while a window "02" alert is shown. Further alerts are ignored until it clears, and the
	 * next "01" packet hides it.
	 */
	private Boolean message_showning = false;
	/**
	 * Set when the burger icon opens the menu and cleared when focus comes back.
	 */
	private Boolean menu_showning = false;
	private Boolean keyboard_showning = false;
	/**
	 * Starts true and is set false the first time a packet carries label 5 without label 4.
	 * Nothing here sets it back, so from then on the top status texts are blanked on every packet.
	 */
	private Boolean topcut_showning = true;
	/**
	 * Becomes true only after OK in the back dialog, and selects which broadcast onDestroy sends.
	 */
	private Boolean killWithWifi = false;
	private Boolean settings_showning = false;
	
   // Dynamyc view
	private TextView title_1_txt;
	private TextView total_txt;
	private TextView load_weight_unit_txt;
	private TextView weight_display_txt;
	private TextView recipe_number_txt;
	private TextView recipe_name_txt;
	private TextView recipe_label_txt;
	private TextView component_name_txt;
	private TextView component_number_txt;
	private TextView component_label_txt;
	private TextView total_weight_display_txt;
	private ImageView status_icon_0;
	private ImageView status_icon_1;
	private ImageView status_icon_2;
	private ImageView status_icon_3;
	private TextView status_top_text_0;
	private TextView status_bottom_text_0;
	private TextView status_bottom_text_1;
	private TextView status_bottom_text_2;
	private TextView status_bottom_text_3;
	private ImageView burger_img;
	

	/**
	 * Stays null until showAlert runs; onPause, onDestroy and hideAlert dismiss it.
	 */
	private AlertDialog alert = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onCreate",CONST_DEBUG_LEVEL);
			// Must come before the findViewById calls, which only find views in the inflated
			// layout.
			setContentView(R.layout.activity_load);

			// Get main components dynamic view
			this.title_1_txt = (TextView)findViewById(R.id.title_1_txt);
			this.total_txt = (TextView)findViewById(R.id.total_txt);
			this.load_weight_unit_txt = (TextView)findViewById(R.id.load_weight_unit_txt);
			this.weight_display_txt = (TextView)findViewById(R.id.weight_display_txt);
			this.recipe_number_txt = (TextView)findViewById(R.id.recipe_number_txt);
			this.recipe_name_txt = (TextView)findViewById(R.id.recipe_name_txt);
			this.component_name_txt = (TextView)findViewById(R.id.component_name_txt);
			this.component_number_txt = (TextView)findViewById(R.id.component_number_txt);
			this.recipe_label_txt = (TextView)findViewById(R.id.recipe_label_txt);
			this.component_label_txt = (TextView)findViewById(R.id.component_label_txt);
			this.total_weight_display_txt = (TextView)findViewById(R.id.total_weight_display_txt);

			
			this.status_icon_0 = (ImageView)findViewById(R.id.status_icon_0);
			this.status_icon_1 = (ImageView)findViewById(R.id.status_icon_1);
			this.status_icon_2 = (ImageView)findViewById(R.id.status_icon_2);
			this.status_icon_3 = (ImageView)findViewById(R.id.status_icon_3);
			
			
			this.status_top_text_0 = (TextView)findViewById(R.id.status_top_text_0);
			this.status_bottom_text_0 = (TextView)findViewById(R.id.status_bottom_text_0);
			this.status_bottom_text_1 = (TextView)findViewById(R.id.status_bottom_text_1);
			this.status_bottom_text_2 = (TextView)findViewById(R.id.status_bottom_text_2);
			this.status_bottom_text_3 = (TextView)findViewById(R.id.status_bottom_text_3);
			
			this.burger_img = (ImageView)findViewById(R.id.burger_img);
			// menu_showning is set alongside opening the menu so that the focus loss the menu
			// causes is not reported as leaving the app.
			this.burger_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					openOptionsMenu();
					menu_showning = true;
				}
			}); 
			
			
			
			// Keeps the activity from finishing when the user touches outside its window.
			this.setFinishOnTouchOutside(false);
		}catch(Exception e){
			DebugManager.e(CONST_SERVICE_NAME, "Exception ",e,CONST_DEBUG_LEVEL);
		}
	}

	@Override
	protected void onPause() {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onPause",CONST_DEBUG_LEVEL);
			// Both receivers are unregistered before alert.dismiss(), so an exception from the
			// dismiss cannot skip the unregistering.
			this.unregisterReceiver(mMessageReceiver);
			this.unregisterReceiver(mWifiReceiver);
			alert.dismiss();
		}catch(Exception e){
			DebugManager.e(CONST_SERVICE_NAME, "Exception ",e,CONST_DEBUG_LEVEL);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onResume",CONST_DEBUG_LEVEL);
			// A new Wi-Fi receiver is made on each resume for scan results, Wi-Fi state and
			// connectivity changes, matched by the unregister in onPause.
			this.mWifiReceiver = new WifiBroadcastReceiver(this);
			IntentFilter intentFilter = new IntentFilter(); 
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION); 
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); 
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
			registerReceiver(mWifiReceiver, intentFilter); 
			// RECEIVER_NOT_EXPORTED limits "AV100Pkt" delivery to broadcasts from within this app.
			ContextCompat.registerReceiver(this, mMessageReceiver, new IntentFilter("AV100Pkt"), ContextCompat.RECEIVER_NOT_EXPORTED);
		}catch(Exception e){
			DebugManager.e(CONST_SERVICE_NAME, "Exception ",e,CONST_DEBUG_LEVEL);
		}
	}

	@Override
	protected void onDestroy() {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onDestroy",CONST_DEBUG_LEVEL);
			// "AV100ActivityDestroyed" follows a confirmed exit; any other destroy sends
			// "AV100ActivityChangeCU".
			if (killWithWifi){
				sendBroadcast(new Intent("AV100ActivityDestroyed"));
			}else{
				sendBroadcast(new Intent("AV100ActivityChangeCU"));
			}
			alert.dismiss();
		}catch(Exception e){
			DebugManager.e(CONST_SERVICE_NAME, "Exception ",e,CONST_DEBUG_LEVEL);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onCreateOptionsMenu",CONST_DEBUG_LEVEL);
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
		}catch(Exception e){
			DebugManager.e(CONST_SERVICE_NAME, "Exception ",e,CONST_DEBUG_LEVEL);
		}
		// Returning true lets the inflated menu be displayed.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onOptionsItemSelected",CONST_DEBUG_LEVEL);
			// Handle item selection
			switch (item.getItemId()) {
				case R.id.action_settings:
					// The flag is set before SettingsActivity starts, so the focus it takes is not
					// broadcast as "focusLosed"; the "back" extra names this activity.
					settings_showning = true;
					Intent intent = new Intent(LoadActivity.this, SettingsActivity.class);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.putExtra("back","LoadActivity");
					startActivity(intent);
					return true;
		    }
		}catch(Exception e){
			DebugManager.e(CONST_SERVICE_NAME, "Exception ",e,CONST_DEBUG_LEVEL);
		}
		// Every item, handled or not, is reported as consumed.
		return true;

	}	

	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		// Holds the running spin animation. Non-null means icon 0 is spinning, so repeated "10"
		// codes do not restart it.
		private Animation rotation = null;
		@Override
		public void onReceive(Context context, Intent intent) {			
			// For a receiver registered without a handler, onReceive already runs on the main
			// thread, so this Runnable runs at once.
			runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					// If the extra is missing, getBytes throws, the outer catch logs it, and the
					// packet is dropped.
					String message = intent.getStringExtra("message");
					DebugManager.v(CONST_SERVICE_NAME, "Got message: " + message,CONST_DEBUG_LEVEL_VERBOSE);
					final AV100Packet pkt = UtilitiesGeneral.parseAV100Packet(message.getBytes());

					// Routing is by window id: "02" is an alert, "01" is the base scale screen,
					// and anything else is ignored.
					if (pkt.getWindowId().equals("02")){
						//ALERT!!
						if (!message_showning){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										// Labels 0 to 3 become the title, the message and the two
										// buttons' texts; the buttons send ESC and ENTER.
										showAlert(pkt.getLabel_0(), pkt.getLabel_1(), pkt.getLabel_2(), pkt.getLabel_3(), KeyboardManager.ESC, KeyboardManager.ENTER);
									}catch (Exception e) {
										DebugManager.e(CONST_SERVICE_NAME, "Exception ",e,CONST_DEBUG_LEVEL);
									}
								}
							});
						}
						return;						
					}else if (!pkt.getWindowId().equals("01")){
						//NOT BASE SCALE WIDGET WINDOW
						return;
					}
					
					//AV100 WIDGET BASE SCALE changes
					//Hide alert if showning
					if (message_showning){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideAlert();							
							}
						});
					}

					
					//Weights			
					if (pkt.getPeso() != null){
						// The weight field holds two space-separated tokens, weight then tank
						// level; for example "12.5 340" gives "12.5" and "340". With a single
						// token the second nextToken throws, peso is reset to "",
						// livello_serbatoio stays "", and both displays are cleared.
						String peso = "";
						String livello_serbatoio = "";
						try{
							StringTokenizer t = new StringTokenizer(pkt.getPeso()," ");
							peso = t.nextToken();
							livello_serbatoio = t.nextToken();
						}catch (Exception e) {
							peso = "";
						}
						
						try{
							//Corrente di carico	
							if (peso.length() > 5){
								weight_display_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
							}else if (peso.length() > 4){
								weight_display_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55);
							}else{
								weight_display_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
							}
							weight_display_txt.setText(peso);
							
							//Livello serbatoio	
							if (livello_serbatoio.length() > 5){
								total_weight_display_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
							}else if (livello_serbatoio.length() > 4){
								total_weight_display_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
							}else{
								total_weight_display_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
							}
							total_weight_display_txt.setText(livello_serbatoio);
							
						}catch (Exception e){
							DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,CONST_DEBUG_LEVEL);
							// Returning here skips all label and icon updates for this packet.
							return;
						}						
					}
					
					// Each label updates its view only when present, so a null label keeps the
					// previous text.
					if (pkt.getLabel_1() != null){
						//Numero ricetta
						try{
							String number = pkt.getLabel_1().trim();
							recipe_number_txt.setText(number);
						}catch(Exception e){}
					}
					if (pkt.getLabel_2() != null){
						//Nome ricetta
						try{
							String name = pkt.getLabel_2().trim();
							recipe_name_txt.setText(name);
						}catch(Exception e){}
					}
					if (pkt.getLabel_3() != null){
						//Numero componente
						try{
							String number = pkt.getLabel_3().trim();
							component_number_txt.setText(number);
						}catch(Exception e){}
					}
					if (pkt.getLabel_4() != null){
						//Nome componente
						try{
							String name = pkt.getLabel_4().trim();
							component_name_txt.setText(name);
						}catch(Exception e){}
					}
					if (pkt.getLabel_5() != null){
						// Label 5 without label 4 marks a packet with no component, so the
						// component name and number are cleared.
						if (pkt.getLabel_4() == null){
							//Pulisco nomi componente properti
							try{
								component_name_txt.setText("");
								component_number_txt.setText("");
							}catch(Exception e){}
						}
					}
					if (pkt.getLabel_5() != null){
						//Titolo
						try{
							String label = UtilitiesGeneral.firstCap(pkt.getLabel_5());
							title_1_txt.setText(label);
						}catch(Exception e){}
					}
					
					
					
					//Standard status top 0
					if (pkt.getLabel_6() != null){
						//Top right value
						try{
							// The label splits into value and type. With fewer than two tokens,
							// nextToken throws before either setText, so both texts keep their old
							// values.
							String status_text = UtilitiesGeneral.firstCap(pkt.getLabel_6());
							StringTokenizer t = new StringTokenizer(status_text," ");
							String value = t.nextToken();
							String type = t.nextToken();
							status_bottom_text_0.setText(type);
							status_top_text_0.setText(value);
						}catch(Exception e){}
					}
					// Once topcut_showning is false, this blanks the texts just set from label 6,
					// so label 6 is no longer visible.
					if (!topcut_showning){
						//Top right text
						try{
							status_bottom_text_0.setText("");
							status_top_text_0.setText("");
						}catch(Exception e){}
					}
					
					
					
					if (pkt.getLabel_5() != null){
						if (pkt.getLabel_4() == null){
							//Pulisco nomi componente properti
							try{
								component_name_txt.setText("");
								component_number_txt.setText("");
								topcut_showning = false;
								status_top_text_0.setText("");
								status_bottom_text_0.setText("");
							}catch(Exception e){}
						}
					}
					
					if (pkt.getLabel_7() != null){
						try{
							String label7 = pkt.getLabel_7().trim();
							load_weight_unit_txt.setText(label7);
						}catch(Exception e){}
					}
					
					if (pkt.getLabel_8() != null){
						//Recipe txt label
						try{
						   String label8 = UtilitiesGeneral.firstCap(pkt.getLabel_8()).trim();
							recipe_label_txt.setText(label8);
						}catch(Exception e){}
					}
					if (pkt.getLabel_9() != null){
						//Componen txt label
						try{
						   String label9 = UtilitiesGeneral.firstCap(pkt.getLabel_9()).trim();
							component_label_txt.setText(label9);
						}catch(Exception e){}
					}			
					if (pkt.getLabel_10() != null){
						//Totals txt label
						try{
						   String label10 = UtilitiesGeneral.firstCap(pkt.getLabel_10()).trim();
							total_txt.setText(label10);
						}catch(Exception e){}
					}
					
					if (pkt.getLabel_11() != null){
						//Banchi preparati
						try{
						   String label11 = UtilitiesGeneral.firstCap(pkt.getLabel_11()).trim();
							status_bottom_text_2.setText(label11);
						}catch(Exception e){}
					}

					
					//Icons
					String icon_id = pkt.getIcona_0();
					if (icon_id !=  null){
						// The previous icon is cleared first, so a code not listed below, such as
						// "FF", leaves the icon empty.
						status_icon_0.setImageDrawable(null);							

						
						if (icon_id.equals("FF")){
							status_icon_0.setImageResource(0);
						}
						//Standard status top 0
						if (icon_id.equals("06")){
							status_icon_0.setImageResource(R.drawable.top_cut_off);
						}
						if (icon_id.equals("07")){
							status_icon_0.setImageResource(R.drawable.top_cut_in);
						}
						if (icon_id.equals("08")){
							status_icon_0.setImageResource(R.drawable.top_cut_out);
						}
						if (icon_id.equals("0B")){//manual
							status_icon_0.setImageResource(R.drawable.manual);
						}
						if (icon_id.equals("0C")){//speaker
							status_icon_0.setImageResource(R.drawable.speaker);
						}
						if (icon_id.equals("0D")){//pause
							status_icon_0.setImageResource(R.drawable.pause);
						}
						if (icon_id.equals("0E")){//stop
							status_icon_0.setImageResource(R.drawable.stop);
						}
						if (icon_id.equals("0F")){
							status_icon_0.setImageResource(R.drawable.sin);
						}
						// "10" starts the spin only when none is running; any other non-null code
						// cancels it. A null code leaves both the image and the animation as they
						// were.
						if (icon_id.equals("10")){ //loading
							status_icon_0.setImageResource(R.drawable.loading);
							
							if (rotation == null){
								rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.spin);
								status_icon_0.startAnimation(rotation);	
							}
						}else{
							if (rotation != null){
								rotation.cancel();
								rotation = null;
							}
						}
					}
									

					String icon_id_2 = pkt.getIcona_1();
					// Icon 2 changes only for code "1A"; other codes leave whatever it showed.
					if (icon_id_2 != null && icon_id_2.equals("1A")){
						status_icon_2.setImageResource(R.drawable.white_cow_icon);
					}					

				}catch (Exception e) {
					DebugManager.e(CONST_SERVICE_NAME, "Exception ",e,CONST_DEBUG_LEVEL);
				}
			}
		});
	  }
	};
	
private WifiBroadcastReceiver mWifiReceiver ;
	@Override 
	public void onWindowFocusChanged(boolean hasFocus) { 
		try{
			DebugManager.v(CONST_SERVICE_NAME, "onWindowFocusChanged",CONST_DEBUG_LEVEL);
	    // Focus loss is reported only when none of the flags explain it, that is, when something
	    // outside this activity's own dialogs, menu, keyboard or settings took focus. The
	    // broadcast is limited to this package.
	    if (!hasFocus){
	    	DebugManager.v(CONST_SERVICE_NAME, "FOCUS LOST",CONST_DEBUG_LEVEL);
	    	
	    	//Focus state  ->	WifiBoradcastReveiver
	    	if (!closing && !message_showning && !menu_showning && !keyboard_showning && !settings_showning){		 
	    		PTMWifiScaleState.getInstance(this);
	    		PTMWifiScaleState.setFocus(false);				
				Intent intent = new Intent("focusLosed");
				intent.setPackage(this.getPackageName());
				sendBroadcast(intent);
			}
	    	
			if (!closing && !message_showning && !menu_showning && !keyboard_showning ){
				settings_showning.booleanValue();
			}
	    }else{
	    	//Focus state  ->	WifiBoradcastReveiver
	    	PTMWifiScaleState.getInstance(this);
    		PTMWifiScaleState.setFocus(true);				
			Intent intent = new Intent("focusGained");
			intent.setPackage(this.getPackageName());
			sendBroadcast(intent);
	    	
	    	menu_showning = false;
	    	keyboard_showning = false;
	    	settings_showning = false;
	    }
		}catch(Exception e){
			DebugManager.e(CONST_SERVICE_NAME, "Exception ",e,CONST_DEBUG_LEVEL);
		}
	}
	
	//YES NO only from back key
	@Override
	public void onBackPressed() {
		try{
			// The dialog cannot be cancelled, so only its buttons end it: OK closes the app state,
			// sets killWithWifi and finishes, so onDestroy sends "AV100ActivityDestroyed"; Abort
			// re-enables the back key.
			if (!closing){
				closing = true;
				AlertDialog.Builder a_builder= new AlertDialog.Builder(this);
				a_builder.setTitle(getString(R.string.closing));
				a_builder.setMessage(getString(R.string.ask_exit));
				a_builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try{
							// Exceptions from closeApp are ignored so that finish still runs.
							PTMWifiScaleState.getInstance(LoadActivity.this).closeApp(true);
						}catch(Exception e){}			
						killWithWifi = true;
						finish();
					 }
				});
				a_builder.setNegativeButton(getString(R.string.abort), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						closing = false;
				    }
				});
				a_builder.setCancelable(false);
				a_builder.show();
			}
		}catch(Exception e){
			DebugManager.e(CONST_SERVICE_NAME, "Exception ",e,CONST_DEBUG_LEVEL);
		}
	}
	
	//Alert
	public void showAlert(String title, String message, String buttonPositive, String buttonNegative, String btn1, String btn2){			
		// btn1 and btn2 are key codes that UtilitiesGeneral attaches to the two buttons. The flag
		// is set before show, so later "02" packets are ignored.
		this.alert = UtilitiesGeneral.showAlert(this,title,message,buttonPositive,buttonNegative,btn1,btn2);
		this.message_showning = true;
		this.alert.show();
	}

	public void hideAlert(){
		// Dismisses the dialog, clears the flag so the next "02" packet can show a new alert, and
		// sends NO_BUTTON through KeyboardManager.
		this.alert.dismiss();
		this.message_showning = false;
		KeyboardManager.sendKey(this, KeyboardManager.NO_BUTTON);
	}
	
	//Override keyboard manager
	@Override
	public void keyboardShowing(){
		// The keyboard observer keeps this flag current, so that focus lost to the on-screen
		// keyboard is not broadcast.
		this.keyboard_showning = true;
	}
	@Override
	public void keyboardNotShowing(){
		this.keyboard_showning = false;
	}
	
	
}
