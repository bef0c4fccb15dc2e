/*
 * Keeps a Wi-Fi scan loop running in the background for as long as the shared PTMWifiScaleState
 * reports that the app is running, and reacts to the app's own AV100 broadcasts. The constructor
 * marks the service as running and builds seven receivers. onHandleIntent registers those
 * receivers, then starts a scan every WIFI_POLL_INTERVAL seconds until isRunning turns false. A
 * shutdown broadcast asks the state to close the app, and a change-scale broadcast carrying a
 * random_id reconnects the state to that scale; the other receivers only log. Both interrupt and
 * onDestroy clear the running flag and unregister through a guard, and onDestroy also disconnects
 * and stops the state.
 */
package com.rallazo.jobs;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import androidx.core.content.ContextCompat;

import com.rallazo.stuff.DebugManager;

public class PTMWiFiScaleService extends IntentService
{
	// CONST for debug managing
	private static int CONST_DEBUG_LEVEL_VERBOSE = 2;
	
	/**
	 * Static, so the constructor's rewrite applies to every log line, including those from
	 * receivers, and holds the name of the most recently built instance.
	 */
	private static String CONST_SERVICE_NAME = "PTMWiFiScaleService\tSTATIC CONST_SERVICE_NAME REQUIRED\t(EVENT MANAGER)";
	
	/**
	 * Level passed with every DebugManager call in this service.
	 */
	private static int CONST_DEBUG_LEVEL = CONST_DEBUG_LEVEL_VERBOSE;
	
	private static final int PTM_PERMISSION = 128 ;
	/**
	 * Seconds between scans; 5 gives a Thread.sleep of 5000 ms per pass.
	 */
	private int WIFI_POLL_INTERVAL = 5;
	
	//*		//*		//*		//*		//*		//*		//*
	//INTENT FILTER BROADCAST RECEIVERS					===
	//*		//*		//*		//*		//*		//*		//*	
	
	private BroadcastReceiver mShutdownReceiver;
	private BroadcastReceiver mShutdownCompleteReceiver;
	private BroadcastReceiver mScaleDiedReceiver;
	private BroadcastReceiver mChangeScaleReceiver;
	private BroadcastReceiver mActivityDestroyedReceiver;
	private BroadcastReceiver mAssociatedReceiver;
	private BroadcastReceiver mConnectingReceiver;
	/**
	 * True only from the end of the seven registrations in onHandleIntent until the next
	 * unregisterReceivers call.
	 */
	private boolean receivers_registered = false;

	public PTMWiFiScaleService()
	{
		super(CONST_SERVICE_NAME);
		
		// The superclass already received the placeholder name; only the log tag changes, to the
		// class name followed by this object's toString.
		CONST_SERVICE_NAME = "PTMWiFiScaleService\t" + this + "\t(EVENT MANAGER)";
		
		// make sure the state singleton exists
		 
		try 
		{
			// Called only so the shared state exists; a ContextIsNullException is printed, and
			// construction goes on.
			PTMWifiScaleState.getInstance(this);
		} 
		catch (ContextIsNullException e) 
		{
			e.printStackTrace();
		}
		
		// Set before any receiver exists; interrupt and onDestroy clear it again.
		PTMWifiScaleState.set_ptmWifiScaleService_running(true);
		
		//instantiating internal broadcast receivers
		
		mShutdownReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				DebugManager.v(CONST_SERVICE_NAME, "EVENT RECEIVED: Shutdown", CONST_DEBUG_LEVEL);
				
				try 
				{
					// Any failure from closeApp is logged and the broadcast is otherwise ignored.
					PTMWifiScaleState.getInstance(context).closeApp();
				} 
				catch (Exception e) 
				{
					DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
				}
			}
		};
		mShutdownCompleteReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				DebugManager.v(CONST_SERVICE_NAME, "EVENT LOG: Shutdown Complete", CONST_DEBUG_LEVEL);
			}
		};
		mScaleDiedReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				DebugManager.v(CONST_SERVICE_NAME, "EVENT LOG: Scale died", CONST_DEBUG_LEVEL);
			}
		};
		mChangeScaleReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				DebugManager.v(CONST_SERVICE_NAME, "EVENT RECEIVED: Change scale", CONST_DEBUG_LEVEL);
				
				// Identifies the scale to switch to; with no extra, the receiver only logs.
				String random_id = intent.getStringExtra("random_id");
				
				DebugManager.v(CONST_SERVICE_NAME, "User changed scale" + "\t" + random_id, CONST_DEBUG_LEVEL);
				
				PTMWifiScaleState state = null;

				try 
				{
					state = PTMWifiScaleState.getInstance(context);
				} 
				catch (ContextIsNullException e) 
				{
					DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
					return;
				}
				
				if (random_id != null)
				{
					try 
					{
						// Disconnects first so that connect starts from a dropped link; if
						// disconnect throws, connect is not attempted.
						state.disconnect();
						state.connect(random_id);
					} 
					catch (RandomIdisNullException e)
					{
						DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
					}
					catch (NotConnectedException e) 
					{
						DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
					} 
					catch (DemoException e) 
					{
						DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
					} 
					catch (AlreadyConnectedException e) 
					{
						DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
					} 
					catch (ConnectingException e) 
					{
						DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
					} 
					catch (NoFocusException e) 
					{
						DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
					}
					catch(WifiNotConnectedException e)
					{
						// A missing Wi-Fi connection aborts the state's work instead of only being
						// logged like the other failures.
						state.abort();
					}
				}
			}
		};
		mActivityDestroyedReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				DebugManager.v(CONST_SERVICE_NAME, "EVENT LOG: Activity Destroyed", CONST_DEBUG_LEVEL);
			}
		};
		mAssociatedReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				DebugManager.v(CONST_SERVICE_NAME, "EVENT LOG: Associated", CONST_DEBUG_LEVEL);
			}
		};
		mConnectingReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				DebugManager.v(CONST_SERVICE_NAME, "EVENT LOG: Connecting", CONST_DEBUG_LEVEL);
			}
		};
	}
	
	private void interrupt()
	{
		// make sure the state singleton exists
		 
		try 
		{
			PTMWifiScaleState.getInstance(this);
		} 
		catch (ContextIsNullException e) 
		{
			e.printStackTrace();
		}
		
		// Cleared before the receivers are removed and the thread is flagged.
		PTMWifiScaleState.set_ptmWifiScaleService_running(false);
		
		unregisterReceivers();

		// Sets the interrupt status of the worker thread running onHandleIntent; a later sleep on
		// that thread would throw InterruptedException at once.
		Thread.currentThread().interrupt();
	}
	
	// interrupt() and onDestroy both call this: only the first call after a registration
	// unregisters, or the second would throw and skip what follows it.
	private void unregisterReceivers()
	{
		if (receivers_registered)
		{
			receivers_registered = false;
			unregisterReceiver(mShutdownReceiver);
			unregisterReceiver(mShutdownCompleteReceiver);
			unregisterReceiver(mScaleDiedReceiver);
			unregisterReceiver(mChangeScaleReceiver);
			unregisterReceiver(mActivityDestroyedReceiver);
			unregisterReceiver(mAssociatedReceiver);
			unregisterReceiver(mConnectingReceiver);
		}
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		try
		{
			PTMWifiScaleState state = null;

			try 
			{
				state = PTMWifiScaleState.getInstance(this);
			} 
			catch (ContextIsNullException e) 
			{
				e.printStackTrace();
			}
			
			DebugManager.v(CONST_SERVICE_NAME, "onHandleIntent", CONST_DEBUG_LEVEL);

			// If getInstance threw, state is null here, and isClosing throws into the outer catch
			// before any receiver is registered.
			if (state.isClosing())
			{
				// Returns before registering, so unregisterReceivers finds the flag false and does
				// nothing.
				interrupt();
				return;
			}

			// RECEIVER_NOT_EXPORTED limits each receiver to broadcasts sent from within this app.
			ContextCompat.registerReceiver(this, mShutdownReceiver, new IntentFilter("AV100ShutdownSignal"), ContextCompat.RECEIVER_NOT_EXPORTED);
			ContextCompat.registerReceiver(this, mShutdownCompleteReceiver, new IntentFilter("AV100ShutdownComplete"), ContextCompat.RECEIVER_NOT_EXPORTED);
			ContextCompat.registerReceiver(this, mScaleDiedReceiver, new IntentFilter("AV100ScaleDied"), ContextCompat.RECEIVER_NOT_EXPORTED);
			ContextCompat.registerReceiver(this, mChangeScaleReceiver, new IntentFilter("AV100ChangeScale"), ContextCompat.RECEIVER_NOT_EXPORTED);
			ContextCompat.registerReceiver(this, mActivityDestroyedReceiver, new IntentFilter("AV100ActivityDestroyed"), ContextCompat.RECEIVER_NOT_EXPORTED);
			ContextCompat.registerReceiver(this, mAssociatedReceiver, new IntentFilter("AV100ScaleAssociated"), ContextCompat.RECEIVER_NOT_EXPORTED);
			ContextCompat.registerReceiver(this, mConnectingReceiver, new IntentFilter("AV100ConnectingScale"), ContextCompat.RECEIVER_NOT_EXPORTED);
			// Set only after all seven registrations succeed; a throw part-way leaves it false.
			receivers_registered = true;
			
			state = PTMWifiScaleState.getInstance(this);
			while (state.isRunning())
			{
				WifiManager wm;

				try
				{
					wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					
					DebugManager.v(CONST_SERVICE_NAME, "start scan", CONST_DEBUG_LEVEL);
					// The boolean result of startScan is ignored; this loop only triggers scans.
					wm.startScan();
					
					DebugManager.v(CONST_SERVICE_NAME, "thread is going to sleep", CONST_DEBUG_LEVEL);
					
					// An interrupt only ends this sleep early; the loop keeps going while
					// isRunning is true.
					try
					{
						// sleep for the poll interval (seconds)
						Thread.sleep(WIFI_POLL_INTERVAL * 1000);
					}
					catch (InterruptedException irex)
					{
						// ignored
					}
				}
				catch (Exception ex)
				{
					// An exception before the sleep skips it, so the next scan starts without
					// waiting.
					DebugManager.v(CONST_SERVICE_NAME, "Exception " + ex.getMessage(), CONST_DEBUG_LEVEL);
				}
			}
			
			// Reached once isRunning is false; it clears the flag and unregisters the receivers.
			interrupt();
		} 
		catch(Exception e)
		{
			DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
		}
	}
	
	@Override
	public void onDestroy()
	{
		PTMWifiScaleState state = null;
		try 
		{
			state = PTMWifiScaleState.getInstance(this);
		} 
		catch (ContextIsNullException e) 
		{
			e.printStackTrace();
		}
		// Cleared even when getInstance failed, since this is a static call.
		PTMWifiScaleState.set_ptmWifiScaleService_running(false);
		DebugManager.v(CONST_SERVICE_NAME, "onDestroy", CONST_DEBUG_LEVEL);
		
		try{
			// Announces shutdown completion before the receivers are removed.
			this.sendBroadcast(new Intent("AV100ShutdownComplete"));
			
			unregisterReceivers();
			
			// A null state from a failed getInstance throws here. If disconnect throws, Stop is
			// skipped. Either way the catch logs it and super.onDestroy still runs.
			state.disconnect();
			state.Stop();
		} 
		catch(Exception e)
		{
			DebugManager.e(CONST_SERVICE_NAME, "Exception", e, CONST_DEBUG_LEVEL);
		}
		
		super.onDestroy();
	}
}
