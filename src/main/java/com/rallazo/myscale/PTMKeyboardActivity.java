/*
 * Turns touches on twelve image buttons into key codes sent through KeyboardManager, and mirrors a
 * remote display that arrives as broadcasts. Each of the eleven keypad buttons sends its code on
 * ACTION_DOWN and NO_BUTTON on ACTION_UP, setting a matching image each time. The close button
 * sends SEND_SCREEN and then goes back. Two receivers are registered only between onResume and
 * onPause: one closes the screen when the window changes, the other parses packets and updates the
 * lower fragment and its labels. The last window id is kept so that back navigation can be blocked
 * while window "03" is shown.
 */
package com.rallazo.myscale;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.rallazo.frags.LoadFragment;
import com.rallazo.frags.LoadUnload250Fragment;
import com.rallazo.frags.PartialWeightFragment;
import com.rallazo.frags.TotalWeightFragment;
import com.rallazo.frags.UnloadFragment;
import com.rallazo.messages.AV100Packet;
import com.rallazo.stuff.DebugManager;
import com.rallazo.stuff.UtilitiesGeneral;

import java.util.StringTokenizer;

import keyboard.KeyboardManager;

/**
 * Virtual keypad screen. Each button sends a key code to KeyboardManager on press and NO_BUTTON
 * on release. The lower area shows a fragment chosen by the window id and mode of each "AV100Pkt"
 * broadcast, whose labels then fill that fragment's texts.
 */
public class PTMKeyboardActivity extends FragmentActivity {
    /**
     * Level passed to the DebugManager calls; the verbose constant is used only for the raw packet
     * log line, so that line can be tuned on its own.
     */
    private static int CONST_DEBUG_LEVEL = 2;
    private static int CONST_DEBUG_LEVEL_VERBOSE = 2;
    /**
     * Including this in the tag makes it differ per instance, which tells apart log lines from two
     * instances of the screen.
     */
    private String CONST_SERVICE_NAME = "PTMKeyboardActivity\t" + this + "\t(VIEW)";

    /**
     * Fragment last placed in R.id.lower_fragment by the packet receiver, and removed again in
     * onDestroy. It stays null until the first packet with a known window id and mode arrives.
     */
    private Fragment fragment;
    /**
     * Shared by the receiver and onDestroy; each use begins a fresh transaction before touching
     * it, so no state carries over between uses.
     */
    private FragmentTransaction ft;
    private AlertDialog alert;
    /**
     * Kept as fields because each touch listener refers back to its own button to change the
     * image.
     */
    private ImageButton btnUp, btnDown, btnBloc, btnRight, btnEnter, btnLeft, btnZero, btnEsc, btnTotal, btnUnload, btnLoad, btnClose;

    /**
     * Window id of the most recent packet, written even when the id matches no branch. It starts
     * empty, so back navigation works before any packet arrives.
     */
    private String CURRENT_WINDOW = "";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One try covers all setup: if a lookup returns null, the listener call on it throws, the
        // exception is logged, and every button after it is left without a listener.
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onCreate", CONST_DEBUG_LEVEL);

        	// Sent before the layout is inflated, so it goes out even if the setup below fails.
        	// The close button sends the same code before leaving.
        	KeyboardManager.sendKey(this, KeyboardManager.SEND_SCREEN);
            
            setContentView(R.layout.activity_ptmkeyboard);

            btnUp = findViewById(R.id.UP_BTN);
            btnDown = findViewById(R.id.DOWN_BTN);
            btnBloc = findViewById(R.id.BLOC_BTN);
            btnRight = findViewById(R.id.RIGHT_BTN);
            btnEnter = findViewById(R.id.ENTER_BTN);
            btnLeft = findViewById(R.id.LEFT_BTN);
            btnZero = findViewById(R.id.ZERO_BTN);
            btnEsc = findViewById(R.id.ESC_BTN);
            btnTotal = findViewById(R.id.TOTAL_BTN);
            btnUnload = findViewById(R.id.UNLOAD_BTN);
            btnLoad = findViewById(R.id.LOAD_BTN);
            btnClose = findViewById(R.id.CLOSE_BTN);

            // All eleven keypad buttons follow this pattern. Touch listeners are used because a
            // click fires only after release, while the press code must go out at ACTION_DOWN and
            // the release code at ACTION_UP.
            btnUp.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Two separate ifs rather than else-if, but one event can't match both. Any
                    // other action, such as ACTION_MOVE, sends nothing and keeps the current
                    // image.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // PRESSED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.UP);
                        // The _on drawable shows the pressed state until the ACTION_UP branch
                        // restores the normal image.
                        btnUp.setImageResource(R.drawable.kb_up_on);
                    } if (event.getAction() == MotionEvent.ACTION_UP) {
                        // RELEASED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.NO_BUTTON);
                        btnUp.setImageResource(R.drawable.kb_up);
                    }
                    // Returning true after ACTION_DOWN keeps this view receiving the rest of the
                    // gesture. Returning false would stop ACTION_UP from arriving, so the release
                    // code NO_BUTTON would never be sent.
                    return true; // if you want to handle the touch event
                }
            });

            btnDown.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // PRESSED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.DOWN);
                        btnDown.setImageResource(R.drawable.kb_down_on);
                    } if (event.getAction() == MotionEvent.ACTION_UP) {
                        // RELEASED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.NO_BUTTON);
                        btnDown.setImageResource(R.drawable.kb_down);
                    }
                    return true; // if you want to handle the touch event
                }
            });

            btnBloc.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // PRESSED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.BLOC);
                        btnBloc.setImageResource(R.drawable.kb_bloc_on);
                    } if (event.getAction() == MotionEvent.ACTION_UP) {
                        // RELEASED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.NO_BUTTON);
                        btnBloc.setImageResource(R.drawable.kb_bloc);
                    }
                    return true; // if you want to handle the touch event
                }
            });

            btnRight.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // PRESSED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.RIGHT);
                        btnRight.setImageResource(R.drawable.kb_right_on);
                    } if (event.getAction() == MotionEvent.ACTION_UP) {
                        // RELEASED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.NO_BUTTON);
                        btnRight.setImageResource(R.drawable.kb_right);
                    }
                    return true; // if you want to handle the touch event
                }
            });

            btnEnter.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // PRESSED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.ENTER);
                        btnEnter.setImageResource(R.drawable.kb_enter_on);
                    } if (event.getAction() == MotionEvent.ACTION_UP) {
                        // RELEASED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.NO_BUTTON);
                        btnEnter.setImageResource(R.drawable.kb_enter);
                    }
                    return true; // if you want to handle the touch event
                }
            });

            btnLeft.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // PRESSED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.LEFT);
                        btnLeft.setImageResource(R.drawable.kb_left_on);
                    } if (event.getAction() == MotionEvent.ACTION_UP) {
                        // RELEASED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.NO_BUTTON);
                        btnLeft.setImageResource(R.drawable.kb_left);
                    }
                    return true; // if you want to handle the touch event
                }
            });

            btnZero.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // PRESSED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.ZERO);
                        btnZero.setImageResource(R.drawable.kb_zero_on);
                    } if (event.getAction() == MotionEvent.ACTION_UP) {
                        // RELEASED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.NO_BUTTON);
                        btnZero.setImageResource(R.drawable.kb_zero);
                    }
                    return true; // if you want to handle the touch event
                }
            });

            btnEsc.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // PRESSED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.ESC);
                        btnEsc.setImageResource(R.drawable.kb_esc_on);
                    } if (event.getAction() == MotionEvent.ACTION_UP) {
                        // RELEASED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.NO_BUTTON);
                        btnEsc.setImageResource(R.drawable.kb_esc);
                    }
                    return true; // if you want to handle the touch event
                }
            });

            btnTotal.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // PRESSED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.T_CLEAR);
                        btnTotal.setImageResource(R.drawable.kb_t_on);
                    } if (event.getAction() == MotionEvent.ACTION_UP) {
                        // RELEASED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.NO_BUTTON);
                        btnTotal.setImageResource(R.drawable.kb_t);
                    }
                    return true; // if you want to handle the touch event
                }
            });

            btnUnload.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // PRESSED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.SCARICO);
                        btnUnload.setImageResource(R.drawable.kb_unload);
                    } if (event.getAction() == MotionEvent.ACTION_UP) {
                        // RELEASED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.NO_BUTTON);
                        btnUnload.setImageResource(R.drawable.kb_unload);
                    }
                    return true; // if you want to handle the touch event
                }
            });

            btnLoad.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // PRESSED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.CARICO);
                        btnLoad.setImageResource(R.drawable.kb_load_on);
                    } if (event.getAction() == MotionEvent.ACTION_UP) {
                        // RELEASED
                        KeyboardManager.sendKey(v.getContext(), KeyboardManager.NO_BUTTON);
                        btnLoad.setImageResource(R.drawable.kb_load);
                    }
                    return true; // if you want to handle the touch event
                }
            });

            // A click listener here, so the action runs once after the finger lifts rather than on
            // press, and no NO_BUTTON follows it.
            btnClose.setOnClickListener(new View.OnClickListener() {
                boolean clicked = false;
                int numClicks = 0;
                @Override
                public void onClick(View v) {
                	// The code goes out first; onBackPressed then closes the screen, except while
                	// window "03" is shown, where only the code is sent and the screen stays.
                	KeyboardManager.sendKey(v.getContext(), KeyboardManager.SEND_SCREEN);
                    onBackPressed();
                }
            });

        } catch (Exception e) {
            // Logs instead of rethrowing, so a failure leaves a partly wired screen rather than a
            // crash.
            DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
        }
    }
    
    @Override
    public void onBackPressed() {
        try
        {
          DebugManager.v(CONST_SERVICE_NAME, "onBackPressed", CONST_DEBUG_LEVEL);
          // Back is ignored while the last packet was for window "03", and the close button goes
          // through here too, so it is blocked as well. Any other id, including the initial empty
          // one, gets the default back handling.
          if (!CURRENT_WINDOW.equals("03")) {
            super.onBackPressed();
          }
        } catch (Exception e) {
          DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
        }
    }    

    @Override
    protected void onResume() {
        super.onResume();
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);

            // Paired with the unregistering in onPause, so broadcasts are handled only while the
            // screen is in the foreground. Packets sent while it is paused never reach it.
            registerAppReceiver(mWindowChanged, new IntentFilter("AV100WindowChanged"));
            registerAppReceiver(mMessageReceiver, new IntentFilter("AV100Pkt"));
        } catch (Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
        }
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13 (TIRAMISU), a receiver can be registered as not exported, so only
        // broadcasts from this app reach it. Apps targeting Android 14 or later must pass such a
        // flag for receivers like these, or the call throws a SecurityException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older releases have no flag parameter, so the two-argument form is used.
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onPause() {
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onPause", CONST_DEBUG_LEVEL);

            // Must match the registrations in onResume. Unregistering a receiver that isn't
            // registered throws IllegalArgumentException; the catch logs it, and the second call
            // is then skipped.
            unregisterReceiver(mWindowChanged);
            unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
        }
        // Called after the unregistering and outside the try, so it runs even if unregistering
        // fails; Activity requires this super call.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onDestroy", CONST_DEBUG_LEVEL);

            // Removes the fragment the receiver last set. A commit after the state is saved throws
            // IllegalStateException, which the catch logs, and super.onDestroy still runs.
            if (fragment !=null){
                ft= getSupportFragmentManager().beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }
        } catch (Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onCreateOptionsMenu", CONST_DEBUG_LEVEL);

            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.ptmkeyboard, menu);
        } catch (Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
        }
        // Returning true shows the inflated menu; it is returned even if inflation threw.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            DebugManager.v(CONST_SERVICE_NAME, "onOptionsItemSelected", CONST_DEBUG_LEVEL);

            // Handle action bar item clicks here.
            int id = item.getItemId();
            // The settings item is consumed with no action; all other items go to the default
            // handling.
            if (id == R.id.action_settings) {
                return true;
            }
        } catch (Exception e) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any matching broadcast closes this screen; the intent's contents are not read.
     */
    private BroadcastReceiver mWindowChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
    	    	DebugManager.v(CONST_SERVICE_NAME, "Window changed", CONST_DEBUG_LEVEL);

                // finish rather than onBackPressed, so the window "03" block on back does not
                // apply here.
                finish();
            } catch (Exception e) {
                DebugManager.e(CONST_SERVICE_NAME, "Eccezione", e, CONST_DEBUG_LEVEL);
            }
        }
    };

    /**
     * Works in two passes per packet. First, if the window id and mode differ from the pair that
     * last caused a swap, it replaces the lower fragment. Second, it writes the packet's labels
     * into the text views for that window. The known pairs are 00/0, 00/1, 01/0, 01/1 and 03/0;
     * any other pair only updates CURRENT_WINDOW.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    	// Pair that last caused a fragment swap. These fields live in the receiver object, so they
    	// persist across pause and resume; starting empty makes the first known packet always
    	// swap.
    	private String OLD_WINDOW = "";
    	private String OLD_MODE = "";

    	@Override
        public void onReceive(Context context, final Intent intent) {
            // A receiver registered without a handler already runs on the main thread, where
            // runOnUiThread runs the task at once; either way the view work stays on the UI
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
					try {
						// If the extra is missing, message is null and getBytes throws; the outer
						// catch logs it and the packet is dropped.
						String message = intent.getStringExtra("message");
						DebugManager.v(CONST_SERVICE_NAME, "Got message: " + message, CONST_DEBUG_LEVEL_VERBOSE);

						// Parse the string
						AV100Packet packet = UtilitiesGeneral.parseAV100Packet(message.getBytes());

						// Id and mode are compared by calling equals on them, so a null from the
						// packet throws and drops the packet in the outer catch.
						String WINDOW_ID = packet.getWindowId();
						String WINDOW_MODE = packet.getWindowMode();

						// Set before any branch, so onBackPressed sees the newest id even if a
						// later step fails.
						CURRENT_WINDOW = WINDOW_ID;

						// The five swap checks share one rule: swap only when the pair differs
						// from OLD_WINDOW/OLD_MODE, then record the pair. For packets 00/0, 00/0,
						// 00/1 the fragment is replaced twice: for the first packet and for the
						// mode change, not for the repeat. No back stack entry is added, so back
						// does not step through windows.
						if (WINDOW_ID.equals("00") && WINDOW_MODE.equals("0")) {
							if (!OLD_WINDOW.equals(WINDOW_ID) || !OLD_MODE.equals(WINDOW_MODE)) {
								ft = getSupportFragmentManager().beginTransaction();
								fragment = new TotalWeightFragment();
								ft.replace(R.id.lower_fragment, fragment);
								ft.commit();
								OLD_WINDOW = WINDOW_ID;
								OLD_MODE = WINDOW_MODE;
							}
						}
						if (WINDOW_ID.equals("00") && WINDOW_MODE.equals("1")) {
							if (!OLD_WINDOW.equals(WINDOW_ID) || !OLD_MODE.equals(WINDOW_MODE)) {
								ft = getSupportFragmentManager().beginTransaction();
								fragment = new PartialWeightFragment();
								ft.replace(R.id.lower_fragment, fragment);
								ft.commit();
								OLD_WINDOW = WINDOW_ID;
								OLD_MODE = WINDOW_MODE;
							}
						}
						if (WINDOW_ID.equals("01") && WINDOW_MODE.equals("0")) {
							if (!OLD_WINDOW.equals(WINDOW_ID) || !OLD_MODE.equals(WINDOW_MODE)) {
								ft = getSupportFragmentManager().beginTransaction();
								fragment = new LoadFragment();
								ft.replace(R.id.lower_fragment, fragment);
								ft.commit();
								OLD_WINDOW = WINDOW_ID;
								OLD_MODE = WINDOW_MODE;
							}
						}
						if (WINDOW_ID.equals("01") && WINDOW_MODE.equals("1")) {
							if (!OLD_WINDOW.equals(WINDOW_ID) || !OLD_MODE.equals(WINDOW_MODE)) {
								ft = getSupportFragmentManager().beginTransaction();
								fragment = new UnloadFragment();
								ft.replace(R.id.lower_fragment, fragment);
								ft.commit();
								OLD_WINDOW = WINDOW_ID;
								OLD_MODE = WINDOW_MODE;
							}
						}
						if (WINDOW_ID.equals("03") && WINDOW_MODE.equals("0")) {
							if (!OLD_WINDOW.equals(WINDOW_ID) || !OLD_MODE.equals(WINDOW_MODE)) {
								ft = getSupportFragmentManager().beginTransaction();
								fragment = new LoadUnload250Fragment();
								ft.replace(R.id.lower_fragment, fragment);
								ft.commit();
								OLD_WINDOW = WINDOW_ID;
								OLD_MODE = WINDOW_MODE;
							}
						}

						// Label pass for window 00, mode 0. Views are looked up on every packet
						// through the activity, so they come from whichever fragment is attached;
						// a view not found is null, and setText on it throws.
						if (WINDOW_ID.equals("00") && WINDOW_MODE.equals("0")) {
							TextView weight = (TextView) findViewById(R.id.weight_display_txt);
							TextView recipeNumberLabel = (TextView) findViewById(R.id.recipe_number_txt);
							TextView recipeName = (TextView) findViewById(R.id.recipe_name_txt);
							TextView weightUnit = (TextView) findViewById(R.id.weight_unit_txt);
							TextView total = (TextView) findViewById(R.id.total_txt);

							// Each label has its own try, so a failure on one field leaves the
							// others updated.
							if (packet.getLabel_0() != null) {
								try { total.setText(UtilitiesGeneral.firstCap(packet.getLabel_0())); } catch (Exception ex) { }
							}
							if (packet.getPeso() != null) {
								try {
									String myPeso = packet.getPeso().trim();
									// Font size shrinks with the trimmed length: "12345.6" (7
									// chars) and "123.45" (6) get 45 dip, "12.34" (5) gets 55, and
									// "1.23" (4) gets 70.
									if (myPeso.length() > 5) {
										weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
									} else {
										if (myPeso.length() > 4) {
											weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55);
										} else {
											weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
										}
									}
									weight.setText(myPeso);
								} catch (Exception ex) {
								}
							}
							if (packet.getLabel_1() != null) {
								try {
									String line = packet.getLabel_1();
									// label_1 holds a number and a name split at ':'. For "R12 :
									// Bread", the first token "R12 " gets the colon added and
									// becomes "R12 :" after trim, and the second becomes "Bread".
									// Tokens after the second are dropped. With no colon, the
									// number view gets the whole text plus ':', and the name view
									// is left unchanged because the second nextToken throws.
									StringTokenizer tokenizer = new StringTokenizer(line, ":");
									recipeNumberLabel.setText((tokenizer.nextToken() + ":").trim());
									recipeName.setText(tokenizer.nextToken().trim());
								} catch (Exception ex) { }
							}
							// In this window label_5 carries the unit; in mode 1 the unit comes
							// from label_1.
							if (packet.getLabel_5() != null) {
								weightUnit.setText(packet.getLabel_5().trim());
							}
						}
						if (WINDOW_ID.equals("00") && WINDOW_MODE.equals("1")) {
							TextView partial = (TextView) findViewById(R.id.partial_txt);
							TextView title = (TextView) findViewById(R.id.total_txt);
							TextView weight = (TextView) findViewById(R.id.weight_display_txt);
							TextView weightUnit = (TextView) findViewById(R.id.weight_unit_txt);
							// Starts empty, so a blank peso, where the first nextToken throws,
							// shows nothing at 70 dip.
							String peso = "";
							if (packet.getPeso() != null) {
								try {
									String line = packet.getPeso();
									// Only the first space-separated token is shown, so "125.5 kg"
									// shows "125.5". The second nextToken only checks that another
									// token exists; if none does, the exception is swallowed and
									// peso keeps the first token.
									StringTokenizer tokenizer = new StringTokenizer(line, " ");
									peso = tokenizer.nextToken();
									tokenizer.nextToken();
								} catch (Exception ex) { }
								if (peso.length() > 5) {
									weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
								} else {
									if (peso.length() > 4) {
										weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55);
									} else {
										weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
									}
								}
								weight.setText(peso);
							}
							// Here label_1 is the unit, label_2 the title and label_0 the partial
							// caption, unlike mode 0, where label_1 is the recipe line and label_0
							// the total caption.
							if (packet.getLabel_1() != null) {
								try {
									weightUnit.setText(packet.getLabel_1().trim());
								} catch (Exception ex) { }
							}
							if (packet.getLabel_2() != null) {
								try {
                                    title.setText(UtilitiesGeneral.firstCap(packet.getLabel_2().trim()));
								} catch (Exception ex) {}
							}
							if (packet.getLabel_0() != null) {
								try {
                                    partial.setText(UtilitiesGeneral.firstCap(packet.getLabel_0()));
								} catch (Exception ex) { }
							}
						}
						// Fills recipe and component fields from labels 1 to 4, the title from
						// label_5, the unit from label_7, and the recipe and component captions
						// from labels 8 and 9.
						if (WINDOW_ID.equals("01") && WINDOW_MODE.equals("0")) {
							TextView title = (TextView) findViewById(R.id.title_1_txt);
							TextView loadWeightUnit = (TextView) findViewById(R.id.load_weight_unit_txt);
							TextView weight = (TextView) findViewById(R.id.weight_display_txt);
							TextView recipeNumber = (TextView) findViewById(R.id.recipe_number_txt);
							TextView recipeName = (TextView) findViewById(R.id.recipe_name_txt);
							TextView componentName = (TextView) findViewById(R.id.component_name_txt);
							TextView componentNumber = (TextView) findViewById(R.id.component_number_txt);
							TextView recipeLabel = (TextView) findViewById(R.id.recipe_label_txt);
							TextView componentLabel = (TextView) findViewById(R.id.component_label_txt);

							String peso;
							if (packet.getPeso() != null) {
								try {
									String line = packet.getPeso();
									StringTokenizer tokenizer = new StringTokenizer(line, " ");
									peso = tokenizer.nextToken();
									tokenizer.nextToken();
								} catch (Exception ex) {
									peso = "";
								}
								// In this window the longest weights get 40 dip rather than 45;
								// lengths of 5 or less match the other windows.
								if (peso.length() > 5) {
									weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
								} else {
									if (peso.length() > 4) {
										weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55);
									} else {
										weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
									}
								}
								weight.setText(peso);
							}
							if (packet.getLabel_1() != null) {
								try {
									recipeNumber.setText(packet.getLabel_1().trim());
								} catch (Exception ex) {
								}
							}
							if (packet.getLabel_2() != null) {
								try {
									recipeName.setText(packet.getLabel_2().trim());
								} catch (Exception ex) {
								}
							}
							if (packet.getLabel_3() != null) {
								try {
									componentNumber.setText(packet.getLabel_3().trim());
								} catch (Exception ex) {
								}
							}
							if (packet.getLabel_4() != null) {
								try {
									componentName.setText(packet.getLabel_4().trim());
								} catch (Exception ex) {
								}
							}
							// Runs after the label_3 and label_4 steps. When label_5 is present
							// but label_4 is absent, both component views are cleared, overriding
							// any number just set from label_3.
							if (packet.getLabel_5() != null) {
								if (packet.getLabel_4() == null) {
									try {
										componentName.setText("");
										componentNumber.setText("");
									} catch (Exception ex) { }
								}
							}
							// Passed through firstCap but not trimmed, unlike the number and name
							// labels above.
							if (packet.getLabel_5() != null) {
								try { title.setText(UtilitiesGeneral.firstCap(packet.getLabel_5())); } catch (Exception ex) { }
							}
							if (packet.getLabel_7() != null) {
								try {
									loadWeightUnit.setText(packet.getLabel_7().trim());
								} catch (Exception ex) {
								}
							}
							if (packet.getLabel_8() != null) {
								try {
								    String label = UtilitiesGeneral.firstCap(packet.getLabel_8()).trim();
									recipeLabel.setText(label);
								} catch (Exception ex) {
								}
							}
							if (packet.getLabel_9() != null) {
								try {
								    String label = UtilitiesGeneral.firstCap(packet.getLabel_9()).trim();
									componentLabel.setText(label);
								} catch (Exception ex) {
								}
							}
						}
						// Uses the same label positions as mode 0 but writes them into
						// store-loading and group views, with the unit going into
						// unload_weight_unit_txt.
						if (WINDOW_ID.equals("01") && WINDOW_MODE.equals("1")) {
							TextView title = (TextView) findViewById(R.id.title_1_txt);
							TextView unloadWeightUnit = (TextView) findViewById(R.id.unload_weight_unit_txt);
							TextView weight = (TextView) findViewById(R.id.weight_display_txt);
							TextView storeLoadingNumber = (TextView) findViewById(R.id.recipe_number_txt);
							TextView storeLoadingName = (TextView) findViewById(R.id.recipe_name_txt);
							TextView groupNumber = (TextView) findViewById(R.id.group_number_txt);
							TextView groupName = (TextView) findViewById(R.id.group_name_txt);
							TextView storeLoadingLabel = (TextView) findViewById(R.id.recipe_label_txt);
							TextView groupLabel = (TextView) findViewById(R.id.group_label_txt);

							String peso = "";
							if (packet.getPeso() != null) {
								try {
									String line = packet.getPeso(); StringTokenizer tokenizer = new StringTokenizer(line, " ");
									peso = tokenizer.nextToken();
									tokenizer.nextToken();
								} catch (Exception ex) { }
							}

							// Size and text are set even without a peso, so a packet lacking it
							// blanks the display at 70 dip. In the other windows a null peso
							// leaves the display unchanged.
							if (peso.length() > 5) {
								weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
							} else {
								if (peso.length() > 4) {
									weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55);
								} else {
									weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 70);
								}
							}
							weight.setText(peso);
							if (packet.getLabel_1() != null) {
								try {
									storeLoadingNumber.setText(packet.getLabel_1().trim());
								} catch (Exception ex) {
								}
							}
							if (packet.getLabel_2() != null) {
								try {
									storeLoadingName.setText(packet.getLabel_2().trim());
								} catch (Exception ex) {
								}
							}
							if (packet.getLabel_3() != null) {
								try {
									groupNumber.setText(packet.getLabel_3().trim());
								} catch (Exception ex) {
								}
							}
							if (packet.getLabel_4() != null) {
								try {
									groupName.setText(packet.getLabel_4().trim());
								} catch (Exception ex) {
								}
							}
							// Title takes label_5 as sent, with neither firstCap nor trim.
							if (packet.getLabel_5() != null) {
								try {
									title.setText(packet.getLabel_5());
								} catch (Exception ex) {
								}
							}
							if (packet.getLabel_7() != null) {
								try {
									unloadWeightUnit.setText(packet.getLabel_7().trim());
								} catch (Exception ex) {
								}
							}
							if (packet.getLabel_8() != null) {
								try {
									String label = UtilitiesGeneral.firstCap(packet.getLabel_8()).trim();
									storeLoadingLabel.setText(label);
								} catch (Exception ex) { }
							}
							if (packet.getLabel_9() != null) {
								try {
									groupLabel.setText(UtilitiesGeneral.firstCap(packet.getLabel_9()).trim());
								} catch (Exception ex) {
								}
							}
						}
						// Window 03 uses a different packet layout, so the same bytes are parsed
						// again with parseAV100Packet250 and only its labels 0 and 1 are used. The
						// first parse still supplied the id and mode that led here.
						if (WINDOW_ID.equals("03") && WINDOW_MODE.equals("0")) {
							AV100Packet packet250 = UtilitiesGeneral.parseAV100Packet250(message.getBytes());
							TextView weight = (TextView) findViewById(R.id.weight_display_txt);
							TextView title = (TextView) findViewById(R.id.total_txt);
							if (packet250.getLabel_0() != null) {
								try {
									title.setText(packet250.getLabel_0());
								} catch (Exception ex) {
									// Logged at the normal level, while failures on single labels
									// in the other windows are swallowed.
									DebugManager.v(CONST_SERVICE_NAME, ex.toString(), CONST_DEBUG_LEVEL);
								}
							}
							if (packet250.getLabel_1() != null) {
								try {
									// A fixed 40 dip, with no length check as in the other
									// windows.
									weight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
									weight.setText(packet250.getLabel_1());
								} catch (Exception ex) {
								}
							}
						}
					} catch (Exception e) {
						// Catches anything not handled inside, such as a null message or missing
						// window fields, so one bad packet is logged and the receiver still
						// handles the next.
						DebugManager.e(CONST_SERVICE_NAME, "Eccezione", e, CONST_DEBUG_LEVEL);
					}
                }
            });
        }
    };
}
