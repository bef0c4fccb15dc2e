/*
 * Launch screen of the app, routing the user to scanning or to login/register. onCreate does
 * first-run setup if needed, re-inits the shared scale state and checks runtime permissions. It
 * then shows an empty layout while a permission request is pending, jumps straight to startScan
 * when a profile is stored, or shows login and register choices. startScan starts the scale
 * service, opens LoadingActivity and finishes this screen, and a granted permission result leads
 * there too. While resumed, a Wi-Fi broadcast receiver is registered, and a back press asks for
 * confirmation before closing the app through the shared scale state.
 */
package com.rallazo.myscale;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.rallazo.jobs.PTMWiFiScaleService;
import com.rallazo.jobs.PTMWifiScaleState;
import com.rallazo.jobs.WifiBroadcastReceiver;
import com.rallazo.stuff.DebugManager;
import com.rallazo.stuff.UtilitiesGeneral;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

	/*
	 * Constants
	 */
	private static int CONST_DEBUG_LEVEL = 1;
	/**
	 * Request code sent by CheckPermission and matched in onRequestPermissionsResult; other codes
	 * are ignored there.
	 */
	private static final int PTM_PERMISSION = 124;
	/**
	 * Static handle set in onCreate to the most recently created instance; nothing in this class
	 * clears it.
	 */
	public static MainActivity reference;

	/**
	 * Log tag built per instance and embedding this object's toString, so log lines from separate
	 * instances can be told apart.
	 */
	private String CONST_SERVICE_NAME = "MainActivity" + "\t" + this + "\t"
			+ "VIEW";

	/**
	 * Set by CheckPermission only when it actually sends a request; onCreate then shows
	 * activity_empty and leaves progress to onRequestPermissionsResult.
	 */
	private Boolean permission_not_ok = false;

	// Sentinella
	private Boolean closing = false;

	// UI elements
	private TextView login_txt, or_txt, register_txt;

	/**
	 * Created anew in each onResume and unregistered in onPause, so one registration spans each
	 * resumed period.
	 */
	private WifiBroadcastReceiver mWifiReceiver;
	/*
	 * Activity Lifecycle events
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			DebugManager.v(CONST_SERVICE_NAME, "onCreate",
					CONST_DEBUG_LEVEL);
			
			UtilitiesGeneral.removeKeyboard(MainActivity.this);

			reference = this;
			
			// initMyscale runs only while no init_ok string parameter exists.
			if(! UtilitiesGeneral.parameterStringExists(MainActivity.this, "init_ok"))
				UtilitiesGeneral.initMyscale(MainActivity.this);

			// An exit left the state stopped: each start runs it again.
			PTMWifiScaleState.getInstance(MainActivity.this).Init();

			// Must run before the branch below, because it is what sets permission_not_ok.
			CheckPermission();
			Boolean my_profile;
			my_profile = UtilitiesGeneral.getBooleanSharedParameter(
					MainActivity.this, "profile_ok");

			if (permission_not_ok) {
				setContentView(R.layout.activity_empty);				
			} else {
				if (my_profile) {
					DebugManager.v(CONST_SERVICE_NAME, "Profile is ok", CONST_DEBUG_LEVEL);
					
					// No layout is set on this path, since startScan finishes the activity.
					startScan();
					
				} else {
					// Without a stored profile the user chooses login or register; the font is
					// loaded once from assets and applied to all three labels.
					setContentView(R.layout.activity_main);
					Typeface typeFaceFutura = Typeface.createFromAsset(
							getAssets(), "fonts/FuturaStd-CondensedLight.otf");

					// get buttons
					login_txt = (TextView) findViewById(R.id.login_txt);
					or_txt = (TextView) findViewById(R.id.or_txt);
					register_txt = (TextView) findViewById(R.id.register_txt);

					// define listeners
					login_txt
							.setOnClickListener(new ToLoginClickListener());
					register_txt
							.setOnClickListener(new ToRegisterClickListener());

					// apply font Futura
					login_txt.setTypeface(typeFaceFutura);
					or_txt.setTypeface(typeFaceFutura);
					register_txt.setTypeface(typeFaceFutura);
				}
			}

		} catch (Exception e) {
			// Any failure during setup is only logged, so the activity may stay up with a partial
			// layout or none.
			DebugManager.e(CONST_SERVICE_NAME, "Exception", e,
					CONST_DEBUG_LEVEL);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void startScan(){
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// Called before the service starts; the first array is empty and the second holds only
		// TYPE_WIFI.
		UtilitiesGeneral.alwaysPreferNetworksWith(this, new int[]{}, new int[]{ConnectivityManager.TYPE_WIFI});

		Intent new_service = new Intent(MainActivity.this, PTMWiFiScaleService.class);
		new_service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(new_service);

		Intent intent = new Intent(MainActivity.this, LoadingActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		
		// Finishing removes this screen from the back stack, so backing out of LoadingActivity
		// does not return to the login choice.
		finish();
	}
	

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		try {
			DebugManager.v(CONST_SERVICE_NAME, "onPostCreate",
					CONST_DEBUG_LEVEL);

			
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception", e,
					CONST_DEBUG_LEVEL);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			DebugManager.v(CONST_SERVICE_NAME, "onBackPressed",
					CONST_DEBUG_LEVEL);

			if (!closing) {
				// The sentinel is set before the dialog so repeated back presses do not stack
				// dialogs; abort clears it again.
				closing = true;
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.closing))
						.setMessage(
								getString(R.string.ask_exit))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// stop Wifi scale service
										try {
											// A failure in closeApp(true) is swallowed so that
											// finish below still runs once OK is pressed.
											PTMWifiScaleState.getInstance(
													MainActivity.this)
													.closeApp(
															true);
										} catch (Exception e) {
										} // nothing to do
										// exit
										MainActivity.this.finish();
									}
								}).setCancelable(false)
						.setNegativeButton(getString(R.string.abort),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The dialog is not cancelable, so OK and abort are its
										// only exits, and only abort lets a later back press open
										// a new dialog.
										closing = false;
									}
								})
						.show();
			}
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
					CONST_DEBUG_LEVEL);
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		DebugManager.v(CONST_SERVICE_NAME, "onResume", CONST_DEBUG_LEVEL);
		try {
			DebugManager.v(CONST_SERVICE_NAME, "onResume",
					CONST_DEBUG_LEVEL);
			// A new receiver each time, paired with the unregister in onPause.
			mWifiReceiver = new WifiBroadcastReceiver(this);
			IntentFilter mWifiFilter = new IntentFilter();
			
			
			mWifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			mWifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			mWifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

			registerReceiver(mWifiReceiver, mWifiFilter);

		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
					CONST_DEBUG_LEVEL);
		}
	}

	@Override
	protected void onPause() {
		

		try {
			DebugManager.v(CONST_SERVICE_NAME, "onPause",
					CONST_DEBUG_LEVEL);
			// If onResume failed before registering, this throws and the exception is only logged.
			unregisterReceiver(mWifiReceiver);
			
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
					CONST_DEBUG_LEVEL);
		}
		
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		try {
			DebugManager.v(CONST_SERVICE_NAME,
					"onRequestPermissionsResult",
					CONST_DEBUG_LEVEL);

			switch (requestCode) {
			case PTM_PERMISSION: {
				// Only the first result is checked; for example {GRANTED, DENIED} still calls
				// startScan, and an empty array (a cancelled request) shows the denial toast.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Scanning starts here whether or not profile_ok was set.
					startScan();
				} else {
					Toast.makeText(
							MainActivity.this,
							getString(R.string.permission_denied),
							Toast.LENGTH_LONG).show();
				}
				return;
			}

			}
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
					CONST_DEBUG_LEVEL);
		}

	}

	public void CheckPermission() {
		DebugManager.v(CONST_SERVICE_NAME, "CheckStoragePermission",
				CONST_DEBUG_LEVEL);

		// Below API 23 the method does nothing, so permission_not_ok stays false and onCreate
		// carries on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

			// load list of permissions needed
			List<String> permissionsNeeded = new ArrayList<String>();
			List<String> permissionsList = new ArrayList<String>();

			// addPermission returns true when the permission is missing and was appended to
			// permissionsList; the label is added to permissionsNeeded only when it returns false.
			if (!addPermission(permissionsList, Manifest.permission.INTERNET))
				permissionsNeeded.add("Internet Access");
			if (!addPermission(permissionsList,
					Manifest.permission.ACCESS_NETWORK_STATE))
				permissionsNeeded.add("Access Network State");
			if (!addPermission(permissionsList,
					Manifest.permission.ACCESS_WIFI_STATE))
				permissionsNeeded.add("Access WiFi State");
			if (!addPermission(permissionsList,
					Manifest.permission.CHANGE_WIFI_STATE))
				permissionsNeeded.add("Change WiFi State");
			if (!addPermission(permissionsList,
					Manifest.permission.ACCESS_COARSE_LOCATION))
				permissionsNeeded.add("Access Coarse Location");
			if (!addPermission(permissionsList,
					Manifest.permission.ACCESS_FINE_LOCATION))
				permissionsNeeded.add("Access Fine Location");
			if (!addPermission(permissionsList,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
				permissionsNeeded.add("Write External Storage");

			DebugManager.v(CONST_SERVICE_NAME,
							"permissionsNeeded " + permissionsNeeded.size(),
							CONST_DEBUG_LEVEL);

			// ask for permission to user
			if (permissionsList.size() > 0) {
				// A request is sent only when both lists are non-empty. For example, with INTERNET
				// granted and fine location missing, permissionsList holds fine location and
				// permissionsNeeded holds "Internet Access", so the request goes out.
				if (permissionsNeeded.size() > 0) {
					permission_not_ok = true;
					requestPermissions(permissionsList
							.toArray(new String[permissionsList.size()]),
							PTM_PERMISSION);
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean addPermission(List<String> permissionsList,
			String permission) {
		// Returns false both when the permission is already granted and below API 23, leaving the
		// list unchanged in either case.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				permissionsList.add(permission);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		try {
			DebugManager.v(CONST_SERVICE_NAME, "onCreateOptionsMenu",
					CONST_DEBUG_LEVEL);
			getMenuInflater().inflate(R.menu.main, menu);
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
					CONST_DEBUG_LEVEL);
		}

		// Returns true even if inflation threw, so the menu is shown with whatever items were
		// added.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			DebugManager.v(CONST_SERVICE_NAME, "onOptionsItemSelected",
					CONST_DEBUG_LEVEL);
			int id = item.getItemId();

			// noinspection SimplifiableIfStatement
			if (id == R.id.action_settings) {
				// action_settings is consumed here with no further action; other ids, or an
				// exception, fall through to the superclass.
				return true;
			}
		} catch (Exception e) {
			DebugManager.e(CONST_SERVICE_NAME, "Exception ", e,
					CONST_DEBUG_LEVEL);

		}
		return super.onOptionsItemSelected(item);
	}

}
