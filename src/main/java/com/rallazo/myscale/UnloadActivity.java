/*
 * Runs a scale's unload screen from packets that arrive as "AV100Pkt" broadcasts. Each packet's
 * window id picks one of two paths: window "02" raises a popup dialog, and window "01" closes any
 * open popup and refreshes the weight, total, recipe and group labels and the status icons. The
 * packet and Wi-Fi receivers are registered in onResume and unregistered in onPause, so the screen
 * is updated only while it is in the foreground. A set of Boolean flags is shared by the focus
 * handler, the dialogs, the menu, the settings launch and the keyboard callbacks, so focus taken
 * by the app's own windows is not broadcast as focus lost. onDestroy sends one of two broadcasts,
 * depending on whether the user confirmed the exit dialog.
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

/**
 * Implements KeyboardObserverInterface so the keyboard callbacks at the end of the class can keep
 * keyboard_showning current for the focus check.
 */
public class UnloadActivity extends FragmentActivity implements KeyboardObserverInterface {
	
		
    /**
     * Level passed to the DebugManager calls in this class; the verbose constant below is used
     * only when logging each received packet.
     */
    private static final int CONST_DEBUG_LEVEL    = 2;
    private static final int CONST_DEBUG_LEVEL_VERBOSE    = 2;
	
	
    /**
     * Log tag passed to every DebugManager call; it embeds the toString of this instance, computed
     * once when the object is constructed.
     */
    private String CONST_SERVICE_NAME = "UnloadActivity\t" + this + "\t(VIEW)";

    /**
     * Set when the exit dialog opens and cleared only by its abort button. While it is set,
     * further back presses do nothing and focus loss is not broadcast.
     */
    private Boolean closing = false; // flag to manage exit from application
    private Boolean message_showning = false; // flag to disbale focus lost when message is displaied
    private Boolean menu_showning = false; // flag to disbale focus lost when menu is displaied    
    private Boolean settings_showning = false; // flag to disbale focus lost when settings is showning
    private Boolean keyboard_showning = false; // flag to disbale focus lost when keyboard is openend
    /**
     * Set only by the confirm button of the exit dialog; onDestroy reads it to choose which
     * broadcast to send.
     */
    private Boolean killWithWifi = false;
    /**
     * Assigned by showAlert just before message_showning becomes true; hideAlert dismisses it and
     * is called only while that flag is set.
     */
    private AlertDialog alert;
    
    // View
    private TextView title_1_txt, total_txt, unload_weight_unit_txt, weight_display_txt;
    private TextView group_label_txt, group_name_txt, group_number_txt;
    private TextView recipe_label_txt, recipe_name_txt, recipe_number_txt;
    private TextView total_weight_display_txt, status_bottom_text_0, status_bottom_text_1, status_bottom_text_2, status_bottom_text_3;
    private ImageView  status_icon_0, status_icon_1 , status_icon_2 , status_icon_3;
    private ImageView burger_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            DebugManager.v(CONST_SERVICE_NAME,  "onCreate",CONST_DEBUG_LEVEL);
            setContentView(R.layout.activity_unload);
            title_1_txt = (TextView) findViewById(R.id.title_1_txt);
            total_txt = (TextView) findViewById(R.id.total_txt);
            unload_weight_unit_txt  = (TextView) findViewById(R.id.unload_weight_unit_txt);
            weight_display_txt = (TextView) findViewById(R.id.weight_display_txt);
            recipe_number_txt  = (TextView) findViewById(R.id.recipe_number_txt);
            recipe_name_txt  = (TextView) findViewById(R.id.recipe_name_txt);
            group_name_txt  = (TextView) findViewById(R.id.group_name_txt);
            group_number_txt  = (TextView) findViewById(R.id.group_number_txt);
            recipe_label_txt = (TextView) findViewById(R.id.recipe_label_txt);
            group_label_txt   = (TextView) findViewById(R.id.group_label_txt);
            total_weight_display_txt  = (TextView) findViewById(R.id.total_weight_display_txt);
            
            status_icon_0 = (ImageView) findViewById(R.id.status_icon_0);
            status_icon_1 = (ImageView) findViewById(R.id.status_icon_1);
            status_icon_2 = (ImageView) findViewById(R.id.status_icon_2);
            status_icon_3 = (ImageView) findViewById(R.id.status_icon_3);
            status_bottom_text_0 = (TextView) findViewById(R.id.status_bottom_text_0);
            status_bottom_text_1 = (TextView) findViewById(R.id.status_bottom_text_1);
            status_bottom_text_2 = (TextView) findViewById(R.id.status_bottom_text_2);
            status_bottom_text_3 = (TextView) findViewById(R.id.status_bottom_text_3);
            burger_img = (ImageView) findViewById(R.id.burger_img);
            // Opening the menu takes window focus, so menu_showning is set here to keep that loss
            // from being broadcast; the next focus gain clears it.
            burger_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openOptionsMenu();     
                    menu_showning = true;
                }
            	});
        } catch (Exception e) {
        	// Any exception is logged and swallowed, so every view looked up after the failing
        	// step stays null for the rest of the activity's life.
        	DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,CONST_DEBUG_LEVEL);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            DebugManager.v(CONST_SERVICE_NAME,  "onResume",CONST_DEBUG_LEVEL);
            // A fresh receiver is built on every resume and paired with the unregister in onPause,
            // so only one instance is registered at a time.
            mWifiReceiver = new WifiBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mWifiReceiver, filter);
            // Not exported, so only broadcasts from inside this app reach the packet handler.
            ContextCompat.registerReceiver(this, mMessageReceiver, new IntentFilter("AV100Pkt"), ContextCompat.RECEIVER_NOT_EXPORTED);
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,CONST_DEBUG_LEVEL);
		}
    }

	@Override
	public void onBackPressed() {
	   	try {
		    DebugManager.v(CONST_SERVICE_NAME,  "onBackPressed",CONST_DEBUG_LEVEL);
    		// Guards against stacking a second exit dialog while one is already open.
    		if (!closing) {
	        	closing = true;
	        	new AlertDialog.Builder(this)
	                .setTitle(getString(R.string.closing))
	                .setMessage(getString(R.string.ask_exit))
	                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	try {
		    	            // Any failure in closeApp is swallowed, so the flag below is still set
		    	            // and finish still runs.
		    	            PTMWifiScaleState.getInstance(UnloadActivity.this).closeApp(true);

	                	} catch (Exception e) {
	                	}
	                	// Makes onDestroy send "AV100ActivityDestroyed" instead of
	                	// "AV100ActivityChangeCU".
	                	killWithWifi = true;
                		finish();
	                }
	            }).setCancelable(false).setNegativeButton(getString(R.string.abort), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	// Clearing the flag lets a later back press reopen the dialog and lets
	                	// focus loss be broadcast again. The dialog is not cancelable, so only
	                	// these two buttons close it.
	                	closing = false;
	                	}}).show();
    		}	
		    		
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,CONST_DEBUG_LEVEL);
		}
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	try {
     	    DebugManager.v(CONST_SERVICE_NAME,  "onWindowFocusChanged",CONST_DEBUG_LEVEL);
    		if (!hasFocus) {
        	    DebugManager.v(CONST_SERVICE_NAME,  "FOCUS LOST",CONST_DEBUG_LEVEL);
    			// Focus loss is reported only when none of the app's own windows (exit dialog,
    			// popup, menu, keyboard or settings) caused it; any one of these flags suppresses
    			// both setFocus(false) and the broadcast.
    			if (!closing && !message_showning && !menu_showning && !keyboard_showning && !settings_showning) { // disable focus lost when alert is showning and no settings and no keyboard
    	            // The value returned by getInstance is not used; the focus state is set
    	            // through the static setFocus.
    	            PTMWifiScaleState.getInstance(UnloadActivity.this); 
    				PTMWifiScaleState.setFocus(false);
    				Intent intent = new Intent("focusLosed");
					intent.setPackage(this.getPackageName()); // restrict broadcast to this app's package
    				UnloadActivity.this.sendBroadcast(intent); 		    			
    			} 
    			if (!closing && !message_showning && !menu_showning && !keyboard_showning) {
    				if (!settings_showning) {
    				}	
    			}    				
    		} else {
    	        // On regaining focus, the menu, keyboard and settings flags are cleared, since
    	        // whichever of them took focus is now gone. closing and message_showning are left
    	        // alone; the abort button and hideAlert reset those.
    	        PTMWifiScaleState.getInstance(UnloadActivity.this);
    			PTMWifiScaleState.setFocus(true);
				Intent intent = new Intent("focusGained");
		    	intent.setPackage(this.getPackageName()); // restrict broadcast to this app's package
		    	
				UnloadActivity.this.sendBroadcast(intent);
				menu_showning = false;
				keyboard_showning = false;
				settings_showning = false;
    		}		
    	} catch (Exception e) {
    		DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,CONST_DEBUG_LEVEL);
    	}
    }    
    

    @Override
    protected void onPause() {
        try {
        	DebugManager.v(CONST_SERVICE_NAME,  "onPause",CONST_DEBUG_LEVEL);
        	// The message receiver is unregistered first. If that call throws, for example because
        	// onResume failed before registering it, the Wi-Fi receiver stays registered and the
        	// exception is only logged.
        	unregisterReceiver(mMessageReceiver);   
	        unregisterReceiver(mWifiReceiver);	    
	    } catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME,"Exception ", e,CONST_DEBUG_LEVEL);
	    }
    	super.onPause();
    } 

    @Override
    protected void onDestroy() {
        try {
        	DebugManager.v(CONST_SERVICE_NAME, "onDestroy",CONST_DEBUG_LEVEL);
        	// Confirmed exit sends "AV100ActivityDestroyed"; any other destruction, such as
        	// leaving through a screen change, sends "AV100ActivityChangeCU".
        	if (killWithWifi) {
	        	this.sendBroadcast(new Intent("AV100ActivityDestroyed"));
        	} else {
	        	this.sendBroadcast(new Intent("AV100ActivityChangeCU"));
        	}	
        	
         } catch (Exception e) {
        	 DebugManager.e(CONST_SERVICE_NAME,"Exception ", e,CONST_DEBUG_LEVEL);
        	}   
        super.onDestroy();
    }

    private WifiBroadcastReceiver mWifiReceiver;     

    /**
     * Registered without a handler, so onReceive runs on the main thread and the runOnUiThread
     * below runs its task straight away.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // handler for received "AV100Pkt" intents
        @Override
        public void onReceive(Context context, Intent intent) {
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                	   try {
             		        // If the extra is missing, getBytes throws and the outer catch logs
             		        // it, so the packet is dropped and the screen is left unchanged.
             		        String message = intent.getStringExtra("message");
          				    DebugManager.v( CONST_SERVICE_NAME, "Got message: " + message, CONST_DEBUG_LEVEL_VERBOSE);
          		    		// The string is converted with the platform default charset before
          		    		// parsing.
          		    		final AV100Packet pkt = UtilitiesGeneral.parseAV100Packet(message.getBytes());
	          		        // window "02": popup message
	          		        if (pkt.getWindowId().equals("02")) {                   		        	
	        				    // Only one popup is shown at a time; a window "02" packet that
	        				    // arrives while a popup is open is dropped.
	        				    if (!message_showning) {
    				    			runOnUiThread(new Runnable() {
		    					      public void run() {
		    					    		showAlert(pkt.getLabel_0(), pkt.getLabel_1(),pkt.getLabel_2(),pkt.getLabel_3(),KeyboardManager.ESC, KeyboardManager.ENTER);
	        					        }
    						      	});
    					        }    						
		          		        // Returning here keeps popup packets from touching any unload
		          		        // view.
		          		        return;
	          		        }
	          		        // only window "01" updates the unload screen
	          		        if (!pkt.getWindowId().equals("01")) return;
	    					// The first window "01" packet after a popup dismisses it, which also
	    					// sends NO_BUTTON through hideAlert.
	    					if (message_showning) {
	    		    			runOnUiThread(new Runnable() {
	    					      public void run() {
	    						  		hideAlert();																                                  	     
	    					   }});
	    					}    
	    					String peso = "";
	    					String totale = "";
	    					// The weight field holds two space-separated tokens, the current
	    					// weight and the total. For "1250 8430", peso is "1250" and totale
	    					// is "8430". With a single token the second nextToken throws, so peso
	    					// keeps it and totale stays "". A null field leaves both "".
	    					if  (pkt.getPeso() != null) {
	    						try {
                                    StringTokenizer tokenizer = new StringTokenizer(pkt.getPeso(), " ");		          		      
	    				    		peso = tokenizer.nextToken();
	    				    		totale = tokenizer.nextToken();	
	    						} catch (Exception e) {
	    						}
	    					}
	    					// Font size shrinks with text length. For the weight, "123456" (6
	    					// chars) gets 40dip, "12345" 55dip and "1234" 70dip; for the total the
	    					// same lengths give 25, 30 and 40dip. Empty strings take the largest
	    					// size.
	    					try {  
				    			if (peso.length() >5) {
				    		    	weight_display_txt.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 40);	
				    			} else if (peso.length() > 4) {
				    		    	weight_display_txt.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 55);	
		    		    		} else {	
							    	weight_display_txt.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 70);	
		    		    		}	
							    weight_display_txt.setText(peso);

					    		if (totale.length() >5) {
				    		    	total_weight_display_txt.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 25);	
				    			} else if (totale.length() > 4) {
				    		    	total_weight_display_txt.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 30);	
		    		    		} else {	
		    		    			total_weight_display_txt.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 40);	
		    		    		}	
					    			total_weight_display_txt.setText(totale);
					    			// Each label has its own try, so one bad field does not stop
					    			// the rest. Labels 1 to 4 and 7 are trimmed, labels 5 and 6
					    			// are shown as sent, and labels 8 to 11 pass through firstCap,
					    			// with 10 left untrimmed.
					    			if (pkt.getLabel_1() != null) {
					    				try {
					    					String label = pkt.getLabel_1().trim();
					    					recipe_number_txt.setText(label);
					    				} catch (Exception e1) {}
					    			}
					    			if (pkt.getLabel_2() != null) {
					    				try {
					    					String label = pkt.getLabel_2().trim();
						    				recipe_name_txt.setText(label);
					    				} catch (Exception e2) {}
					    			}
					    			if (pkt.getLabel_3() != null) {
					    				try {
					    					String label = pkt.getLabel_3().trim();
						    				group_number_txt.setText(label);
					    				} catch (Exception e3) {}
					    			}
					    			if (pkt.getLabel_4() != null) {
					    				try {
					    					String label = pkt.getLabel_4().trim();
					    					group_name_txt.setText(label);
					    				} catch (Exception e4) {}
					    			}
					    			if (pkt.getLabel_5() != null) {
					    				try {
					    					String label = pkt.getLabel_5();
					    					title_1_txt.setText(label);
					    				} catch (Exception e5) {}
					    			}
					    			if (pkt.getLabel_6() != null) {
					    				try {
					    					String label = pkt.getLabel_6();
					    					status_bottom_text_0.setText(label);
					    				} catch (Exception e6) {}
					    			}
					    			if (pkt.getLabel_7() != null) {
					    				try {
					    					String label = pkt.getLabel_7().trim();
						    				unload_weight_unit_txt.setText(label);
					    				} catch (Exception e7) {}
					    			}

					    			if (pkt.getLabel_8() != null) {
					    				try {
					    					String label = UtilitiesGeneral.firstCap(pkt.getLabel_8()).trim();
				    		    			recipe_label_txt.setText(label);                    		    			
					    				} catch (Exception e8) {}
					    			}
					    			if  (pkt.getLabel_9() != null) {
					    				try {
					    					String label = UtilitiesGeneral.firstCap(pkt.getLabel_9()).trim();
				    		    			group_label_txt.setText(label);                    		    			
					    				} catch (Exception e9) {}
					    			}
					    			if  (pkt.getLabel_10() != null) {
					    				try {
					    					String label = UtilitiesGeneral.firstCap(pkt.getLabel_10());
				    		    			total_txt.setText(label);                    		    			
					    				} catch (Exception e10) {}
					    			}
					    			if  (pkt.getLabel_11() != null) {
					    				try {
					    					String label = UtilitiesGeneral.firstCap(pkt.getLabel_11()).trim();
				    		    			status_bottom_text_2.setText(label);                    		    			
					    				} catch (Exception e11) {}
					    			}
					    			// The icon is cleared first, then the first code that matches
					    			// sets a drawable. "FF" or an unknown code leaves it empty,
					    			// for example "0D" shows pause and "99" shows nothing.
					    			if  (pkt.getIcona_0() != null) {
					    				status_icon_0.setImageDrawable(null);
					    				if (pkt.getIcona_0().equals("FF")) {
					    					status_icon_0.setImageResource(0);
					    				} 
					    				if (pkt.getIcona_0().equals("06")) {
					    					status_icon_0.setImageResource(R.drawable.top_cut_off);
					    				} 
					    				if (pkt.getIcona_0().equals("07")) {
					    					status_icon_0.setImageResource(R.drawable.top_cut_in);
					    				} 
					    				if (pkt.getIcona_0().equals("08")) {
					    					status_icon_0.setImageResource(R.drawable.top_cut_out);
					    				} 
					    				if (pkt.getIcona_0().equals("0B")) {
					    					status_icon_0.setImageResource(R.drawable.manual);
					    				}
					    				if (pkt.getIcona_0().equals("0C")) {
					    					status_icon_0.setImageResource(R.drawable.speaker);
					    				}
					    				if (pkt.getIcona_0().equals("0D")) {
					    					status_icon_0.setImageResource(R.drawable.pause);
					    				}
					    				if (pkt.getIcona_0().equals("0E")) {
					    					status_icon_0.setImageResource(R.drawable.stop);
					    				}
					    				if (pkt.getIcona_0().equals("0F")) {
					    					status_icon_0.setImageResource(R.drawable.sin);
					    				}
					    			} 
					    			// Code "1A" in the second icon field sets status_icon_2. Any
					    			// other code leaves that icon as it was; it is not cleared.
					    			if  (pkt.getIcona_1() != null) {
					    				if (pkt.getIcona_1().equals("1A")) {
					    					status_icon_2.setImageResource(R.drawable.white_cow_icon);
					    				} 
					    			} 
					    		} catch (Exception e) {
					    			DebugManager.e(CONST_SERVICE_NAME,"Exception ", e,CONST_DEBUG_LEVEL);
					    		}
	                   } catch (Exception ex) {
	                	   DebugManager.e(CONST_SERVICE_NAME,"Exception ", ex,CONST_DEBUG_LEVEL);
	                   }
                   }
                });
            }
    };
 	@Override
 	public boolean onCreateOptionsMenu(Menu menu) {
    	try {
		    DebugManager.v(CONST_SERVICE_NAME,  "onCreateOptionsMenu",CONST_DEBUG_LEVEL);
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,CONST_DEBUG_LEVEL);
		}
		// Returns true even when inflation failed, so the system still shows the menu.
		return true;
    }

 	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
       	try {
			DebugManager.v(CONST_SERVICE_NAME,  "onOptionsItemSelected",CONST_DEBUG_LEVEL);
            // Handle item selection
    		if (item.getItemId() == R.id.action_settings) {
    			// Set before the settings screen starts so that the focus loss it causes is not
    			// broadcast. The "back" extra names this screen to the settings activity.
    			settings_showning = true;
    			Intent intent = new Intent(this, SettingsActivity.class);
            	intent.addCategory(Intent.CATEGORY_HOME);
            	intent.putExtra("back", "UnloadActivity");
        		this.startActivity(intent);
                return true;
            }   
            // Every item, handled or not, reports true, so selections never fall through to other
            // handlers.
            return true;
            
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,CONST_DEBUG_LEVEL);
		}
        return true;
    }    

 	/**
 	 * The flag is set before show, so the focus loss as the dialog appears is suppressed. ESC and
 	 * ENTER are passed on as the key codes for the two buttons.
 	 */
 	public void showAlert(String title, String message, String buttonPositive, String buttonNegative, String btn1, String btn2) {
 	        alert = UtilitiesGeneral.showAlert(UnloadActivity.this, title, message, buttonPositive, buttonNegative, btn1, btn2);
 	        message_showning = true;
 			alert.show();
 	}	

 	/**
 	 * Called from the packet handler when a window "01" packet arrives while message_showning is
 	 * true.
 	 */
 	public void hideAlert() {
 	        // The dialog is dismissed, and key NO_BUTTON is sent after the flag clears.
 	        alert.dismiss();
 	        message_showning = false;
 	        KeyboardManager.sendKey(UnloadActivity.this, KeyboardManager.NO_BUTTON);
 	}

 	// Function available when keyboard is open
 	@Override
 	public void keyboardShowing() {
 		// Keeps focus loss caused by the keyboard opening from being broadcast.
 		keyboard_showning = true;
 	}
  	// Function available when keyboard is closed
 	@Override
 	public void keyboardNotShowing() {
 		// Focus gain in onWindowFocusChanged also clears this flag, so a missed callback does not
 		// leave it stuck.
 		keyboard_showning = false;
 	}
 }
