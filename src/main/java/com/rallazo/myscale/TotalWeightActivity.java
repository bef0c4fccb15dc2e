/*
 * Shows live weight readings from packets that arrive as "AV100Pkt" broadcasts, parsing each one
 * into an AV100Packet that fills text labels, status icons and the visibility of the middle status
 * bar. onResume starts a background HandlerThread and registers three receivers on it, for wifi
 * and connectivity changes, packet messages and the no-GPS notice; onPause unregisters them and
 * quits the thread, and each receiver posts its UI work back with runOnUiThread. The *_showning
 * flags and closing record that a focus change comes from the activity's own dialog, menu,
 * keyboard or settings screen. Only when none of them is set does losing window focus clear the
 * PTMWifiScaleState focus and broadcast "focusLosed". Regaining focus clears those flags,
 * broadcasts "focusGained" and calls resumeApp and autoConnect.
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

public class TotalWeightActivity extends FragmentActivity  implements KeyboardObserverInterface {
	/**
	 * Dialog built by showAlert and dismissed by hideAlert, so hideAlert needs a prior showAlert
	 * call or it fails on a null field.
	 */
	private AlertDialog alert;
	private TextView weight_display_txt;
	private TextView recipe_number_txt;
	private TextView recipe_name_txt;
	private TextView weight_unit_txt;
	private TextView total_txt;
	private TextView date_txt;
	private TextView time_txt;
	private TextView mid_status_weight_txt;
	private TextView mid_status_ration_txt;
	private TextView mid_status_animals_txt;

	private TextView status_top_text_0;
	private TextView status_top_text_1;
	private TextView status_top_text_2;
	private TextView status_top_text_3;

	private ImageView status_icon_0;
	private ImageView status_icon_1;
	private ImageView status_icon_2;
	private ImageView status_icon_3;

	private TextView status_bottom_text_0;
	private TextView status_bottom_text_1;
	private TextView status_bottom_text_2;
	private TextView status_bottom_text_3;
	
	private TextView unit_version_txt;
	
	private ImageView burger_img;
	
	/**
	 * Set when the exit dialog opens, cleared only by its abort button; while set, a second back
	 * press shows no dialog and a focus loss is not reported.
	 */
	private Boolean closing = false;
	/**
	 * Set on the first "NoGPSEnabled" broadcast and never cleared here, so that alert appears at
	 * most once per activity instance.
	 */
	private Boolean no_gps = false;
	
	/**
	 * This flag and the next four mark focus changes caused by the activity itself;
	 * onWindowFocusChanged checks them before reporting focus loss and clears most of them when
	 * focus returns.
	 */
	private Boolean no_gps_showing = false;
	private Boolean message_showning = false;
	private Boolean menu_showning = false;
	private Boolean settings_showning = false;
	private Boolean keyboard_showning = false;
	/**
	 * True when the last "00" packet had no label_1; combined with frag it decides whether the
	 * middle status bar is hidden.
	 */
	private Boolean showFragment = false;
	
	
	/**
	 * Created anew in each onResume, so onPause unregisters the instance from the most recent
	 * resume.
	 */
	private WifiBroadcastReceiver mWifiReceiver;
	/**
	 * Runs the receivers' onReceive calls off the main thread; replaced in each onResume and quit
	 * in onPause.
	 */
	private HandlerThread handlerThread;
	
	private Boolean killWithWifi = false;
	/**
	 * Embeds this object's toString, so log lines from different instances of the activity can be
	 * told apart.
	 */
	private String CONST_SERVICE_NAME = "TotalWeightActivity\t" + this + "\t(VIEW)";
	private static int CONST_DEBUG_LEVEL = 2;
	private static int CONST_DEBUG_LEVEL_VERBOSE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched before the try and kept final because the menu button's click listener below
		// captures it.
		final Vibrator vibe = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// A failing view lookup is only logged, which skips the rest of onCreate and leaves the
		// later view fields null.
		try {
			
			DebugManager.v(CONST_SERVICE_NAME, "onCreate", CONST_DEBUG_LEVEL);
	
			
			setContentView(R.layout.activity_total_weight);		
	
			weight_display_txt = (TextView) findViewById(R.id.weight_display_txt);	
			recipe_number_txt = (TextView) findViewById(R.id.recipe_number_txt);	
			recipe_name_txt = (TextView) findViewById(R.id.recipe_name_txt);	
			weight_unit_txt = (TextView) findViewById(R.id.weight_unit_txt);	
			total_txt = (TextView) findViewById(R.id.total_txt);	
			date_txt = (TextView) findViewById(R.id.date_txt);	
			time_txt = (TextView) findViewById(R.id.time_txt);	
			mid_status_weight_txt = (TextView) findViewById(R.id.mid_status_weight_txt);	
			mid_status_ration_txt = (TextView) findViewById(R.id.mid_status_ration_txt);	
			mid_status_animals_txt = (TextView) findViewById(R.id.mid_status_animals_txt);	
			
			status_top_text_0 = (TextView) findViewById(R.id.status_top_text_0);	
			status_top_text_1 = (TextView) findViewById(R.id.status_top_text_1);	
			status_top_text_2 = (TextView) findViewById(R.id.status_top_text_2);	
			status_top_text_3 = (TextView) findViewById(R.id.status_top_text_3);	

			status_icon_0 = (ImageView) findViewById(R.id.status_icon_0);	
			status_icon_1 = (ImageView) findViewById(R.id.status_icon_1);	
			status_icon_2 = (ImageView) findViewById(R.id.status_icon_2);	
			status_icon_3 = (ImageView) findViewById(R.id.status_icon_3);	
			// Tapping the wifi icon marks the keyboard as showing, so a focus loss that follows is
			// treated as caused by this screen and no "focusLosed" is sent.
			status_icon_3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					keyboard_showning = true;
				}
			});
				
			status_bottom_text_0 = (TextView) findViewById(R.id.status_bottom_text_0);	
			status_bottom_text_1 = (TextView) findViewById(R.id.status_bottom_text_1);	
			status_bottom_text_2 = (TextView) findViewById(R.id.status_bottom_text_2);	
			status_bottom_text_3 = (TextView) findViewById(R.id.status_bottom_text_3);	
			
			unit_version_txt = (TextView) findViewById(R.id.unit_version_txt);	
			
			burger_img = (ImageView) findViewById(R.id.burger_img);	
			// Opens the options menu and vibrates for 80 ms; menu_showning is set so the menu
			// taking focus is not reported as leaving the app.
			burger_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openOptionsMenu();
					vibe.vibrate(80L);
					menu_showning = true;
				}
			});

		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
					CONST_DEBUG_LEVEL);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Both receivers registered below run onReceive on this background thread, which onPause
			// quits. Every UI change is posted back with runOnUiThread.
			handlerThread = new HandlerThread("ht");
			// The thread must be started before getLooper, which waits until the thread's looper
			// exists.
			handlerThread.start();
			
			Looper looper = handlerThread.getLooper();
			Handler handler = new Handler(looper);
			
			
			// The state object is obtained with this context before the static setFocus(true)
			// marks the app as focused; the same pair appears on focus changes.
			PTMWifiScaleState.getInstance(this);
			PTMWifiScaleState.setFocus(true);
			
			Intent intent = new Intent("focusGained");
			// Restricting the intent to this package keeps the "focusGained" broadcast inside the
			// app.
			intent.setPackage(this.getPackageName());
			sendBroadcast(intent);
			DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);
			
			mWifiReceiver = new WifiBroadcastReceiver(this);
			
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			
			// Passing the handler makes the receiver run on the background looper instead of the
			// main thread; the null argument means no sender permission is required.
			this.registerReceiver(mWifiReceiver, intentFilter, null, handler);
			// Registered as not exported, so other apps cannot deliver the "AV100Pkt" or
			// "NoGPSEnabled" actions to these receivers.
			ContextCompat.registerReceiver(this, mMessageReceiver, new IntentFilter("AV100Pkt"), null, handler,
					ContextCompat.RECEIVER_NOT_EXPORTED);
			ContextCompat.registerReceiver(this, noGPSReceiver, new IntentFilter("NoGPSEnabled"), null, handler,
					ContextCompat.RECEIVER_NOT_EXPORTED);

		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
					CONST_DEBUG_LEVEL);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			DebugManager.v(CONST_SERVICE_NAME, "onBackPressed", CONST_DEBUG_LEVEL);
			// The closing gate stops repeated back presses from stacking exit dialogs; the dialog
			// is not cancelable, so one of its two buttons must clear or act on the flag.
			if (!closing) {
				closing = true;
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.closing))
				.setMessage(
						getString(R.string.ask_exit))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								try {
									// Any exception from closeApp is dropped so that finish()
									// below is still reached.
									PTMWifiScaleState.getInstance(TotalWeightActivity.this).closeApp(true);
									
								} catch (Exception e) {
									
								}
								killWithWifi = true;
								finish();
							}
						})
				.setNegativeButton(getString(R.string.abort),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								// Clearing the flag lets the next back press ask again and lets
								// focus loss be reported again.
								closing = false;
							}
						}).setCancelable(false).show();
			}
	
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
					CONST_DEBUG_LEVEL);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			DebugManager.v(CONST_SERVICE_NAME, "onWindowFocusChanged", CONST_DEBUG_LEVEL);
			if (!hasFocus) {

				DebugManager.v(CONST_SERVICE_NAME, "FOCUS LOST", CONST_DEBUG_LEVEL);
				// Focus loss is reported only when no flag explains it; for example, with the
				// options menu open, menu_showning is true and no "focusLosed" broadcast is sent.
				if (!closing && !message_showning && !menu_showning && !keyboard_showning && !no_gps_showing && !settings_showning) {
					PTMWifiScaleState.getInstance(this);
					PTMWifiScaleState.setFocus(false);
					Intent intent = new Intent("focusLosed");
					intent.setPackage(this.getPackageName());
					sendBroadcast(intent);
				}
				if (!closing && !message_showning && !menu_showning && !keyboard_showning && !no_gps_showing) {
					settings_showning.booleanValue();
				}
			} else {
				// On regaining focus, whatever overlay took it is gone, so the flags are reset
				// before resumeApp and then autoConnect run on the state object.
				PTMWifiScaleState state = PTMWifiScaleState.getInstance(this);
				PTMWifiScaleState.setFocus(true);
				Intent intent = new Intent("focusGained");
				intent.setPackage(this.getPackageName());
				sendBroadcast(intent);
				menu_showning = false;
				keyboard_showning = false;
				settings_showning = false;
				no_gps_showing = false;
				state.resumeApp();
				state.autoConnect();
			}
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
					CONST_DEBUG_LEVEL);
		}
	}

	@Override
	protected void onPause() {
		try {
			DebugManager.v(CONST_SERVICE_NAME, "onPause", CONST_DEBUG_LEVEL);
			// noGPSReceiver is registered last in onResume, so a failed onResume may leave it
			// unregistered; that must not keep the others registered
			try {
				// Errors here are caught separately so the two unregister calls below still run.
				unregisterReceiver(noGPSReceiver);
			} catch (Exception e) {
				DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
						CONST_DEBUG_LEVEL);
			}
			unregisterReceiver(mWifiReceiver);
			unregisterReceiver(mMessageReceiver);
			// quitSafely lets messages already queued on the looper finish before it stops.
			handlerThread.quitSafely();
			if (!closing && !message_showning && !menu_showning && !keyboard_showning && !no_gps_showing) {
				settings_showning.booleanValue();
			}
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
					CONST_DEBUG_LEVEL);
		}
				
		// Placed outside the try, so the superclass call runs even when an unregister call throws.
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		try {
			DebugManager.v(CONST_SERVICE_NAME, "onCreateOptionsMenu", CONST_DEBUG_LEVEL);
			getMenuInflater().inflate(R.menu.main, menu);
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
					CONST_DEBUG_LEVEL);
		}
		// Returns true even when inflation fails, so the menu is still shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			DebugManager.v(CONST_SERVICE_NAME, "onOptionsItemSelected", CONST_DEBUG_LEVEL);
			int id = item.getItemId();
			if (id == R.id.action_settings) {
				// Set before starting SettingsActivity so the focus loss it causes is not reported
				// as leaving the app.
				settings_showning = true;
				Intent mIntent = new Intent(this, SettingsActivity.class);
				mIntent.addCategory(Intent.CATEGORY_HOME);
				mIntent.putExtra("back", "TotalWeightActivity");
				startActivity(mIntent);
				return true;
			}
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
					CONST_DEBUG_LEVEL);
		}
		// Every item, whatever its id, is reported as handled.
		return true;
	}

	
	public void showAlert(String title, String message, String buttonPositive,
			String buttonNegative, String btn1, String btn2) {

		// The last two arguments are passed on to UtilitiesGeneral unchanged; the packet receiver
		// supplies KeyboardManager.ESC and ENTER.
		alert = UtilitiesGeneral.showAlert(this, title, message, buttonPositive,
				buttonNegative, btn1, btn2);

		// Set before show() so the dialog's focus loss is not reported and the packet receiver
		// does not open a second alert.
		message_showning = true;
		alert.show();
	}

	public void hideAlert() {
		alert.dismiss();
		message_showning = false;
		// After dismissing, KeyboardManager.NO_BUTTON is sent with this activity as context.
		KeyboardManager.sendKey(TotalWeightActivity.this, KeyboardManager.NO_BUTTON);

	}

	/**
	 * Runs on the background looper and hands the dialog to the UI thread; the no_gps check limits
	 * it to one alert per instance.
	 */
	private BroadcastReceiver noGPSReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						if (!no_gps) {
							no_gps = true;
							
							// Marks the dialog's focus loss as caused by this screen until its Ok
							// button clears the flag.
							no_gps_showing = true;

							new AlertDialog.Builder(
									TotalWeightActivity.this)
									.setTitle(
											getString(R.string.no_wifi_available))
									.setMessage(
											getString(R.string.no_wifi_available_alert))
									.setPositiveButton(
											"Ok",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													no_gps_showing = false;
												}
											}).setCancelable(false).show();
						}
					} catch (Exception e) {
						DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
								CONST_DEBUG_LEVEL);
					}
				}
			});

		}
	};

	/**
	 * Turns each "AV100Pkt" broadcast into screen updates; the string extra "message" carries the
	 * raw packet text.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	  @Override
	  public void onReceive(Context context, Intent intent) {
			// Views may only be touched on the UI thread, so all parsing and updating is posted
			// there from the background looper.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// A missing extra gives null, and the getBytes call below then throws; the
						// outer catch logs it and nothing on screen changes.
						String message = intent.getStringExtra("message");
						DebugManager.v(CONST_SERVICE_NAME, "Got message: " + message, CONST_DEBUG_LEVEL_VERBOSE);
						
						
						// getBytes() uses the platform default charset to turn the text into the
						// bytes parsed as an AV100Packet.
						final AV100Packet pkt = UtilitiesGeneral.parseAV100Packet(message.getBytes());
						// A window id of "02" carries an alert whose four labels become title,
						// message and the two button texts; it is dropped while an alert is
						// already showing.
						if (pkt.getWindowId().equals("02")) {
							if (!message_showning) {

								
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										showAlert(pkt.getLabel_0(), pkt.getLabel_1(), pkt.getLabel_2(), pkt.getLabel_3(), KeyboardManager.ESC, KeyboardManager.ENTER);
									}
								});
							}
							return;
						}
						// Only window id "00" updates the weight screen; every other id except
						// "02" is ignored.
						if (!pkt.getWindowId().equals("00")) {
							return;
						}
						// Stays true only if label_2, label_3 and label_4 are all present.
						boolean frag = true;
						// A "00" packet means the alert screen is over, so any open alert is
						// dismissed.
						if (message_showning) {
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									hideAlert();
								}
							});
						}
						// Each of the first four labels is parsed in its own try, so a bad value
						// leaves that view's old text and the rest still update.
						try {
							if (pkt.getLabel_0() != null) {
								String text = UtilitiesGeneral.firstCap(pkt.getLabel_0());
								total_txt.setText(text);
							}				
						} catch (Exception e) { /** ignore */ }
			
						try {
							if (pkt.getPeso() != null) {
								String text = pkt.getPeso().trim();
								// The font shrinks with the trimmed length: "1234.5" (6
								// characters) gets 45 dip, "123.4" (5) gets 55 dip, and "12.3" (4)
								// gets 70 dip.
								if (text.length() > 5) {
									weight_display_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
								} else if (text.length() > 4) {
									weight_display_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55);
								} else {
									weight_display_txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
								}
								weight_display_txt.setText(text);
							}			
						} catch (Exception e) { /** ignore */ }

						
						try {
							if (pkt.getLabel_1() != null) {
								// Split on ':', so "12:Mix A" shows "12:" as the number and "Mix
								// A" as the name; with no colon the whole label plus ":" is the
								// number and the name is empty. An empty label throws
								// NoSuchElementException, which leaves showFragment unchanged.
								StringTokenizer st = new StringTokenizer(pkt.getLabel_1(), ":");
								String recipe = st.nextToken() + ":";
								recipe_number_txt.setText(recipe.trim());
								recipe = "";
								if (st.hasMoreTokens()) {
									recipe = st.nextToken();
								}
								recipe_name_txt.setText(recipe.trim());
								showFragment = false;
							} else {
								showFragment = true;
							}
						} catch (Exception e) { /** ignore */ }

						try {
							if (pkt.getLabel_2() != null) {
								// Only the text after the first '=' is shown: "Weight = 1200"
								// shows "1200". Without an '=' the second nextToken throws, so the
								// old text stays and frag is unchanged.
								StringTokenizer st = new StringTokenizer(pkt.getLabel_2(), "=");
								String weight = st.nextToken();
								weight = st.nextToken();
								mid_status_weight_txt.setText(weight.trim());
							} else {
								frag = false;
							}
						} catch (Exception e) { /** ignore */ }
			
			
						try {
							if (pkt.getLabel_3() != null) {
								StringTokenizer st = new StringTokenizer(pkt.getLabel_3(), "=");
								String weight = st.nextToken();
								weight = st.nextToken();
								mid_status_ration_txt.setText(weight.trim());
							} else {
								frag = false;
							}
						} catch (Exception e) { /** ignore */ }

			
						// From here on, labels are not wrapped in their own try, so an exception
						// skips every later update and is logged by the outer catch.
						if (pkt.getLabel_4() != null) {
							String text = pkt.getLabel_4().trim();
							mid_status_animals_txt.setText(text);
						} else {
							frag = false;
						}
			
						if (pkt.getLabel_5() != null) {
							String text = pkt.getLabel_5().trim();
							weight_unit_txt.setText(text);
						}
						if (pkt.getLabel_6() != null) {
							String text = pkt.getLabel_6().trim();
							status_bottom_text_0.setText(text);
						}
						if (pkt.getLabel_7() != null) {
							String text = pkt.getLabel_7().trim();
							status_bottom_text_1.setText(text);
						}
						if (pkt.getLabel_8() != null) {
							String text = pkt.getLabel_8().trim();
							status_bottom_text_2.setText(text);
						}
						if (pkt.getLabel_9() != null) {
							String text = pkt.getLabel_9().trim();
							status_top_text_2.setText(text);
						}
			
						// Each icon is cleared first, so a code that matches none of the checks
						// leaves the icon empty; "FF" also clears it through resource id 0.
						if (pkt.getIcona_0() != null) {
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
						}
						if (pkt.getIcona_1() != null) {
							status_icon_1.setImageDrawable(null);
							if (pkt.getIcona_1().equals("FF")) {
								status_icon_1.setImageResource(0);
							}
							if (pkt.getIcona_1().equals("09")) {
								status_icon_1.setImageResource(R.drawable.error_on);
							}
						}
						if (pkt.getIcona_2() != null) {
							status_icon_2.setImageDrawable(null);
							if (pkt.getIcona_2().equals("FF")) {
								status_icon_2.setImageResource(0);
							}
							if (pkt.getIcona_2().equals("0A")) {
								status_icon_2.setImageDrawable(null);
								status_icon_2.setImageResource(R.drawable.usb_on);
							}
						}
						if (pkt.getIcona_3() != null) {
							status_icon_3.setImageDrawable(null);
							if (pkt.getIcona_3().equals("FF")) {
								status_icon_3.setImageResource(0);
							}
							// Codes "00" to "05" map to wifi drawables; "03" and "04" both select
							// wifi_0.
							if (pkt.getIcona_3().equals("00")) {
								status_icon_3.setImageResource(R.drawable.wifi_3);
							}
							if (pkt.getIcona_3().equals("01")) {
								status_icon_3.setImageResource(R.drawable.wifi_2);
							}
							if (pkt.getIcona_3().equals("02")) {
								status_icon_3.setImageResource(R.drawable.wifi_1);
							}
							if (pkt.getIcona_3().equals("03")) {
								status_icon_3.setImageResource(R.drawable.wifi_0);
							}
							if (pkt.getIcona_3().equals("04")) {
								status_icon_3.setImageResource(R.drawable.wifi_0);
							}
							if (pkt.getIcona_3().equals("05")) {
								status_icon_3.setImageResource(R.drawable.wifi_off);
							}
						}
			
						// Hide the recipe name and the mid status bar when any of its labels is missing, else show them
						if (!frag && !showFragment) {
							// Because showFragment must also be false, a packet with no label_1
							// keeps the bar visible even when label_2, label_3 or label_4 is
							// missing.
							View fragmentContainer = findViewById(R.id.mid_status_bar_fragment);
							fragmentContainer.getLayoutParams();
							recipe_name_txt.setVisibility(View.INVISIBLE);			
							fragmentContainer.setVisibility(View.INVISIBLE);
						} else {
							recipe_name_txt.setVisibility(View.VISIBLE);
							findViewById(R.id.mid_status_bar_fragment).setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
								CONST_DEBUG_LEVEL);
					}
				}
			});
	  }
	};

	@Override
	public void keyboardShowing() {
		// Called through KeyboardObserverInterface; while the flag is set, a focus loss is not
		// reported as the app losing focus.
		keyboard_showning = true;	
	}

	@Override
	public void keyboardNotShowing() {
		keyboard_showning = false;
	}

}
