/*
 * Shows a spinning loading screen with one status line while the shared PTMWifiScaleState
 * singleton connects to a scale over Wi-Fi. Intent extras read in onPostCreate decide whether the
 * screen shuts down, shows a reboot message or asks for a scale change by id. While resumed,
 * receivers for app broadcasts change the status text or finish the activity, and a second
 * receiver gets Wi-Fi and connectivity broadcasts. Two 20-second timers escalate from a "taking
 * too long" message to a reconnect and then to a dialog that closes the app. Receivers and timers
 * are created in onResume and torn down in onPause, so each resume builds a fresh set.
 */
package com.rallazo.myscale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallazo.jobs.PTMWifiScaleState;
import com.rallazo.jobs.WifiBroadcastReceiver;
import com.rallazo.stuff.DebugManager;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoadingActivity extends Activity {

	/**
	 * The tag embeds this instance's toString, so log lines from different activity instances can
	 * be told apart.
	 */
	private String CONST_SERVICE_NAME = "LoadingActivity" + "\t" + this + "\tVIEW";
	private static int CONST_DEBUG_LEVEL_VERBOSE = 2;
	private static int CONST_DEBUG_LEVEL = CONST_DEBUG_LEVEL_VERBOSE;

	/**
	 * Static, so the value is shared by every instance: the shutdown-signal receiver sets it and
	 * the starving timer clears it.
	 */
	private static boolean _closing = false;
	/**
	 * Set when the activity is launched with a "closing" extra; the starving timer's next run then
	 * resets the state and reconnects instead of escalating.
	 */
	private static boolean _closed = false;

	private WifiBroadcastReceiver mWifiReceiver;
	/**
	 * The first reboot-timer run sets this and reconnects; every later run falls through to the
	 * error dialog.
	 */
	private boolean rebooting = false;
	private static AlertDialog dialog;

	/**
	 * Keeps the error dialog to one per instance; it is never reset.
	 */
	private boolean popup_showing = false;
	private TextView logMessageTextView;

	/**
	 * Both timers are created in onResume and cancelled in onPause and onDestroy; a cancelled
	 * Timer rejects new tasks.
	 */
	private Timer starvingTimer;
	private Timer rebootTimer;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			DebugManager.v(CONST_SERVICE_NAME, "onCreate", CONST_DEBUG_LEVEL);

			// Any failure here is only logged, which can leave logMessageTextView null for the
			// later handlers.
			final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/FuturaStd-CondensedBold.otf");
			setContentView(R.layout.activity_loading);
			final ImageView loadingSpinner = (ImageView) findViewById(R.id.loading_spinner);

			logMessageTextView = (TextView) findViewById(R.id.logMessageTextView);
			logMessageTextView.setTypeface(tf);
			logMessageTextView.setTextColor(Color.parseColor("#FFFFFF"));

			loadingSpinner.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.spin));

		} catch (final Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		final Bundle extras;
		String closing = null;
		try {
			DebugManager.v(CONST_SERVICE_NAME, "onPostCreate", CONST_DEBUG_LEVEL);
			extras = getIntent().getExtras();
			// Null extras keep the layout's own text; an empty bundle shows the scanning message;
			// anything else goes on to the checks below.
			if (extras == null) {
				return;
			} else if (extras.isEmpty()) {
				logMessageTextView.setText(getString(R.string.scanning));
				return;
			}
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
			return;
		}

		try {
			String restart = extras.getString("wifi_problem");
			// "closing" is checked before "wifi_problem", so it wins when both are present.
			closing = extras.getString("closing");
			if (!TextUtils.isEmpty(closing)) {
				_closed = true;
				logMessageTextView.setText(getString(R.string.closing));
				(PTMWifiScaleState.getInstance(LoadingActivity.this)).isDemo();
				// The shutdown broadcast is limited to this package, matching the non-exported
				// receivers registered elsewhere.
				Intent shutdownSignal = new Intent("AV100ShutdownSignal");
				shutdownSignal.setPackage(getPackageName());
				sendBroadcast(shutdownSignal);
				this.finish();
				return;
			} else if (!TextUtils.isEmpty(restart)) {

				logMessageTextView.setText(getString(R.string.reboot));
				PTMWifiScaleState.getInstance(LoadingActivity.this);
				return;
			}
		} catch (Exception e) {
		}

		try {
			String randomId = extras.getString("random_id");
			// If the previous block threw after reading a non-empty "closing" (for example in
			// setText), this check still skips the scale change.
			if (!TextUtils.isEmpty(randomId) && TextUtils.isEmpty(closing)) {
				// Asks for a switch to the scale named by random_id and shows it, e.g.
				// "associating" followed by the id.
				Intent intent = new Intent("AV100ChangeScale");
				intent.setPackage(getPackageName());
				intent.putExtra("random_id", randomId);
				logMessageTextView.setText(getString(R.string.associating) + " " + randomId);
				sendBroadcast(intent);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {

			PTMWifiScaleState.getInstance(this
					.getApplicationContext());
				registerAppReceiver(mShutdownSignalReceiver, new IntentFilter(
			"AV100ShutdownSignal"));

			DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);
			// Register Wifi Receiver
			mWifiReceiver = new WifiBroadcastReceiver(this);
			IntentFilter mIntentFilter = new IntentFilter();

			String wifieManagerSupplicantConnChange = WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION;
			String wifieManagerSupplicantStateChanged = WifiManager.SUPPLICANT_STATE_CHANGED_ACTION;
			String wifieManagerNetworkStateChanged = WifiManager.NETWORK_STATE_CHANGED_ACTION;
			String wifiManagerScanResultsAvailable = WifiManager.SCAN_RESULTS_AVAILABLE_ACTION;
			String wifiManagerWifiStateChanged = WifiManager.WIFI_STATE_CHANGED_ACTION;
			String connectivityManagerConnectivityChange = ConnectivityManager.CONNECTIVITY_ACTION;

			mIntentFilter.addAction(wifieManagerSupplicantConnChange);
			mIntentFilter.addAction(wifieManagerSupplicantStateChanged);
			mIntentFilter.addAction(wifieManagerNetworkStateChanged);
			mIntentFilter.addAction(wifiManagerScanResultsAvailable);
			mIntentFilter.addAction(wifiManagerWifiStateChanged);
			mIntentFilter.addAction(connectivityManagerConnectivityChange);

			// The Wi-Fi receiver is registered directly rather than through registerAppReceiver,
			// so it gets no export flag.
			this.registerReceiver(mWifiReceiver, mIntentFilter);

			registerAppReceiver(mShutdownCompleteReceiver, new IntentFilter("AV100ShutdownComplete"));

			registerAppReceiver(mScaleListReceiver, new IntentFilter("AV100WifiScaleListAvailable"));

			registerAppReceiver(mScaleDiedReceiver, new IntentFilter("AV100ScaleDied"));
			registerAppReceiver(mAssociatedReceiver, new IntentFilter("AV100ScaleAssociated"));
			registerAppReceiver(mConnectingReceiver, new IntentFilter("AV100ConnectingScale"));

			// After a while I show a message and try to reboot/autoconnect
			starvingTimer = new Timer();
			rebootTimer = new Timer();
			starvingTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's background thread, so view and state work is
					// posted to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							DebugManager.v(CONST_SERVICE_NAME, "starvingTimer", CONST_DEBUG_LEVEL);

							try {
								PTMWifiScaleState state = PTMWifiScaleState.getInstance(LoadingActivity.this);
								// The activity finishes here but the run continues, so a closing
								// state that is not closed still reaches the message and
								// scheduling below.
								if (state.isClosing() && !_closed) {
									LoadingActivity.this.finish();
								}
								if (_closed) {
									state.resetVariable();
									_closed = false;
									_closing = false;
									(PTMWifiScaleState.getInstance(LoadingActivity.this)).autoConnect();
									return;
								}
							} catch (Exception e) {
							}

							logMessageTextView.setText(getString(R.string.takingtoo));
							try {
								// After onPause has cancelled rebootTimer, this schedule throws
								// IllegalStateException, which is caught and logged.
								rebootTimer.schedule(new TimerTask() {
									public void run() {
										LoadingActivity.this.runOnUiThread(new Runnable() {
											public void run() {
												if (!rebooting) {
													rebooting = true;
													DebugManager.v(CONST_SERVICE_NAME, "rebootTimer", CONST_DEBUG_LEVEL);
													logMessageTextView.setText(getString(R.string.reboot));
													try {
														PTMWifiScaleState state = PTMWifiScaleState.getInstance(LoadingActivity.this);
														state.disconnect();
														state.autoConnect();
													} catch (Exception e) {
													}
												} else {
													if (!popup_showing) {
														popup_showing = true;
														// The dialog cannot be cancelled, so its OK button,
														// which calls closeApp(true), is the only way to
														// dismiss it.
														dialog = new AlertDialog.Builder(LoadingActivity.this)
																.setTitle(getString(R.string.closing))
																.setMessage(
																		getString(R.string.closing_connection_error))
																.setPositiveButton(getString(R.string.ok),
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				try {
																					PTMWifiScaleState.getInstance(getApplicationContext()).closeApp(true);
																				} catch (Exception e) {
																				}
																			}
																		}).setCancelable(false).show();
													}
												}
											}
										});
									}
								}, 4000 * 5, 4000 * 5);
							} catch (Exception e) {
								DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
							}
						}
					});
				}
			}, 4000 * 5, 4000 * 5);

		} catch (final Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 (TIRAMISU) receivers are registered as not exported, so other apps cannot
		// send them these actions; older versions use the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Shows the scanning message again once shutdown completes.
	 */
	private BroadcastReceiver mShutdownCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Shutdown completed: show the scanning message again
			LoadingActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						logMessageTextView.setText(R.string.scanning);
					} catch (Exception e) {
						DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
					}
				}
			});
		}
	};

	/**
	 * Sets the static closing flag and finishes; finish sits outside the try so it runs even if
	 * the flag step throws.
	 */
	private BroadcastReceiver mShutdownSignalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Mark the activity as closing and finish it
			LoadingActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						_closing = true;
					} catch (Exception e) {
						DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
					}
					LoadingActivity.this.finish();
				}
			});
		}
	};

	/**
	 * The error text is set just before finish, so it only shows until the activity goes away.
	 */
	private BroadcastReceiver mScaleDiedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Show a connection error message and finish the activity
			LoadingActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						DebugManager.v(CONST_SERVICE_NAME, "scale died", CONST_DEBUG_LEVEL);
						logMessageTextView.setText(getString(R.string.connection_error));
						LoadingActivity.this.finish();
					} catch (Exception e) {
						DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
					}
				}
			});
		}
	};

	private BroadcastReceiver mAssociatedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LoadingActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						DebugManager.v(CONST_SERVICE_NAME, "Associated", CONST_DEBUG_LEVEL);
						logMessageTextView.setText(getString(R.string.associated));
					} catch (Exception e) {
						DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
					}
				}
			});
		}
	};

	private BroadcastReceiver mConnectingReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LoadingActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						DebugManager.v(CONST_SERVICE_NAME, "Connected", CONST_DEBUG_LEVEL);
						logMessageTextView.setText(getString(R.string.connected));
					} catch (Exception e) {
						DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
					}
				}
			});
		}
	};

	/**
	 * Only a state that is neither closing, connecting nor connected triggers autoConnect; a
	 * connected state gets a connectivity check, and a connecting one is left alone.
	 */
	private BroadcastReceiver mScaleListReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			LoadingActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						DebugManager.v(CONST_SERVICE_NAME, "Autoconnect", CONST_DEBUG_LEVEL);
						PTMWifiScaleState pscMng = PTMWifiScaleState.getInstance(context);
						if (pscMng.isClosing()) {
							return;
						} else if (!pscMng.isConnecting() && !pscMng.isConnected()) {
							logMessageTextView.setText(getString(R.string.associating));
							pscMng.autoConnect();
						} else if (pscMng.isConnected()) {
							DebugManager.v(CONST_SERVICE_NAME, "already connecting", CONST_DEBUG_LEVEL);
							pscMng.checkConnectivity();
						}
						// A null or malformed "message" extra, or one without "ssid_list", throws
						// here and is logged. The parsed list is not used.
						String message = intent.getStringExtra("message");
						JSONObject jsonData = new JSONObject(message);

						jsonData.getJSONArray("ssid_list");
					} catch (Exception e) {
						DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
					}
				}
			});
		}

	};

	/**
	 * Does not call super, so the back key does not leave this screen.
	 */
	@Override
	public void onBackPressed() {
		try {
			DebugManager.v(CONST_SERVICE_NAME, "onBackPressed", CONST_DEBUG_LEVEL);
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			DebugManager.v(CONST_SERVICE_NAME, "onWindowFocusChanged", CONST_DEBUG_LEVEL);
			// Stores the focus flag in the shared state and broadcasts focusLosed or focusGained
			// to this package only.
			if (hasFocus == false) {
				PTMWifiScaleState.getInstance(LoadingActivity.this);
				PTMWifiScaleState.setFocus(false);
				Intent focusLosed = new Intent("focusLosed");
				focusLosed.setPackage(getPackageName());
				sendBroadcast(focusLosed);
			} else {
				PTMWifiScaleState.getInstance(LoadingActivity.this);
				PTMWifiScaleState.setFocus(true);
				Intent focusGained = new Intent("focusGained");
				focusGained.setPackage(getPackageName());
				sendBroadcast(focusGained);
			}
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}
	}

	@Override
	protected void onPause() {
		try {
			DebugManager.v(CONST_SERVICE_NAME, "onPause", CONST_DEBUG_LEVEL);
			// unregisterReceiver throws for a receiver that was never registered, for example
			// after a failed onResume. The remaining unregisters and the timer cancels are then
			// skipped.
			unregisterReceiver(mShutdownCompleteReceiver);
			unregisterReceiver(mShutdownSignalReceiver);
			unregisterReceiver(mScaleListReceiver);
			unregisterReceiver(mScaleDiedReceiver);
			unregisterReceiver(mAssociatedReceiver);
			unregisterReceiver(mConnectingReceiver);
			unregisterReceiver(mWifiReceiver);
			starvingTimer.cancel();
			starvingTimer.purge();
			rebootTimer.cancel();
			rebootTimer.purge();
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}
		// Called outside the try, so the superclass always sees onPause.
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			// The dialog field is static, so it is dismissed and cleared to avoid a leaked window
			// and a stale reference held past this instance.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// Cancelling a timer again after onPause has no further effect; a null timer from a
			// failed onResume throws and is logged.
			starvingTimer.cancel();
			starvingTimer.purge();
			rebootTimer.cancel();
			rebootTimer.purge();
			DebugManager.v(CONST_SERVICE_NAME, "onDestroy", CONST_DEBUG_LEVEL);
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			DebugManager.v(CONST_SERVICE_NAME, "onCreateOptionsMenu", CONST_DEBUG_LEVEL);
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getMenuInflater().inflate(R.menu.loading, menu);
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}
		// Returns true even if inflation failed, so the menu is still shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			DebugManager.v(CONST_SERVICE_NAME, "onOptionsItemSelected", CONST_DEBUG_LEVEL);
			// Handle action bar item clicks here.
			int id = item.getItemId();

			// The settings item is consumed with no action; other items go to the superclass.
			if (id == R.id.action_settings) {
				return true;
			}
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e, CONST_DEBUG_LEVEL);
		}
		return super.onOptionsItemSelected(item);
	}
}
