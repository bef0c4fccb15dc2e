/*
 * Runs as a start-only Android service that keeps a stored list of scale access points in step
 * with Wi-Fi scans and reports scale presence to PTMWifiScaleState. onCreate registers a
 * WifiReceiver for scan-result, network-state and in-app focus broadcasts, fetches the system
 * managers, then starts a background loop that once a second records whether any stored scale
 * entry exists. Each broadcast is handled off the main thread: non-scan actions toggle focus or
 * report Wi-Fi off, while scan results are filtered by SSID, saved, pruned and passed on while
 * focus is true. onDestroy unregisters the receiver and interrupts the loop thread.
 */
package com.rallazo.wifi.jobs;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.rallazo.jobs.PTMWifiScaleState;
import com.rallazo.stuff.DebugManager;
import com.rallazo.wifi.model.ScanResult_;
import com.rallazo.wifi.model.factory.ScanResultFactory;

import java.util.List;

public class ScaleConnectionService extends Service {
    /**
     * Tag passed to every DebugManager log call in this service.
     */
    private static String CONST_SERVICE_NAME = "ScaleConnectionService\t(SERVICE)";
    private int CONST_DEBUG_LEVEL = 1;
    private static String default_networkPass = "<default-network-password>";
    public static String default_scale_ip_address = "192.168.0.1";
    /**
     * Used as the fallback when PTMWifiScaleState.getSetting is asked for the "ap_name" key, so
     * SSID matching works before any name is configured.
     */
    public static String default_SSID_ROOT = "MyScale";
    /**
     * Holds the thread most recently started by performOnBackgroundThread; onDestroy interrupts it
     * to end the polling loop.
     */
    private static volatile Thread scaleCounter;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiMgr;
    private Context _context;
    BroadcastReceiver mWifiReceiver;
    private boolean wrong_network = false;
    private boolean wifi_off = false;
    private boolean restartServices = false;
    private boolean isConnecting = true;
    /**
     * Set by the "focusGained" and "focusLosed" broadcasts; scan results reach updateScales only
     * while this is true. It starts true, so updates flow before any focus broadcast arrives.
     */
    private boolean focus = true;

    /**
     * Wraps the runnable in a new thread, stores it in scaleCounter before starting it, and
     * returns it; a second call replaces the stored reference.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable) {
        scaleCounter =  new Thread() {
            public void run() {
                runnable.run();
            }
        };
        scaleCounter.start();
        return scaleCounter;
    }

    @Override
    public void onCreate() {
        _context = getApplicationContext();

        mWifiReceiver = new WifiReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction("AV100ScaleDied");
        intentFilter.addAction("focusGained");
        intentFilter.addAction("focusLosed");
        // Not exported, so the custom scale and focus actions are accepted only from inside this
        // app, while system Wi-Fi broadcasts are still delivered.
        ContextCompat.registerReceiver(this, mWifiReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        wifiMgr = (WifiManager) _context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) _context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);


        // Started last, after _context is assigned, because the loop reads _context on its first
        // pass.
        performOnBackgroundThread(checkScaleCount);
    }



    /**
     * Reads the stored scale list once a second and sets noScaleRange to true when it is empty and
     * false otherwise; for example, zero rows gives true and three rows gives false. Only an
     * InterruptedException ends the loop; any other exception skips the sleep and the loop starts
     * over at once.
     */
    Runnable checkScaleCount = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    List<ScanResult_> scale = ScanResultFactory.getList(_context);
                    PTMWifiScaleState state = PTMWifiScaleState.getInstance(_context.getApplicationContext());
                    if(scale.size()>0){

                        state.setNoScaleRange(false);
                    }else{

                        state.setNoScaleRange(true);
                    }

                    // The sleep is where the interrupt from onDestroy normally arrives, surfacing
                    // as InterruptedException so run returns.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // stopped by onDestroy
                    return;
                } catch (Exception e) { }
            }
        }
    };


    @Override
    public void onDestroy() {
        unregisterReceiver(mWifiReceiver);
        // Interrupting makes the sleep in checkScaleCount throw, which ends that thread.
        scaleCounter.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }


    public class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context c, final Intent intent) {
            // AsyncTask.execute runs on the shared serial executor, so broadcasts are handled one
            // after another, in arrival order, off the main thread.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        String action = intent.getAction();
                        // Every action other than scan results is handled inside this branch and
                        // returns, so only scan results reach the second try block. A null action
                        // throws here and is logged by the catch below.
                        if (!action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

                            if(action.equals("focusGained")){
                                focus = true;

                            }
                            if(action.equals("focusLosed")){
                                focus = false;
                            }

                            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                                // A network-state change with Wi-Fi disabled is reported to the
                                // shared state through wifiTurnedOff.
                                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);


                                if (!wifiManager.isWifiEnabled()) {
                                    // wifi turned off!!!
                                    PTMWifiScaleState state = PTMWifiScaleState.getInstance(c.getApplicationContext());

                                    state.wifiTurnedOff();





                                }
                            }

                            // Reads the "random_id" extra and compares it with the id parsed from
                            // each stored SSID; a broadcast without extras throws and is logged.
                            if(action.equals("AV100ScaleDied")){

                                Bundle b = intent.getExtras();
                                String random = b.getString("random_id");
                                List<ScanResult_> all = ScanResultFactory.getList(c);
                                for (ScanResult_ item: all) {
                                    if (random.equals(PTMWifiScaleState.parseScaleRandomIdFromSSID(item.SSID))){

                                        // item di questa scale



                                    }
                                }
                            }

                            return;
                        }
                    } catch (Exception e) {
                        // Logs the failure and returns, so a failed non-scan action never falls
                        // through into scan handling.
                        DebugManager.e(CONST_SERVICE_NAME, "> Eccezione", e, CONST_DEBUG_LEVEL);
                        return;
                    }

                    try {
                        // One object is reused for every match: convertTo overwrites its fields
                        // and returns the same instance each time.
                        ScanResult_ pre = new ScanResult_();

                        Thread.sleep(200);
                        List<ScanResult> scaleResults = wifiMgr.getScanResults();
                        // Saves each result whose SSID contains the configured ap_name, for
                        // example "MyScale-01" against "MyScale"; networks that do not match are
                        // never stored.
                        for (int i = 0; i < scaleResults.size(); i++) {
                            ScanResult r = scaleResults.get(i);
                            String scan_name = r.SSID;
                            /**
                             * controllo con il nome di default
                             */
                            if (scan_name.contains(PTMWifiScaleState.getSetting(c, "ap_name", default_SSID_ROOT))) {
                                String pre_part = PTMWifiScaleState.getPre(scan_name);

                                String random_id_part = PTMWifiScaleState.parseScaleRandomIdFromSSID(scan_name);

                                /**
                                 * salvo in modo persistente (filtro le reti che non sono quelle attese)
                                 */
                                ScanResultFactory.idemUpdate(c, pre.convertTo(r));
                            }
                        }

                        // Deletes every stored entry whose SSID does not exactly equal an SSID in
                        // this scan. For example, with A and B stored and only A seen, B is
                        // removed, so the table holds only scales from the latest scan.
                        List<ScanResult_> all = ScanResultFactory.getList(c);
                        for (ScanResult_ item: all) {

                            Boolean contains = false;

                            for (int i = 0; i < scaleResults.size(); i++) {
                                ScanResult r = scaleResults.get(i);
                                String scan_name = r.SSID;
                                if(item.SSID.equals(scan_name)){
                                    contains = true;
                                    break;
                                }
                            }

                            if(!contains){
                                // se in questa sessione non ha trovato la rete

                                ScanResultFactory.delete(c,item);


                            }


                        }


                        // With Wi-Fi off, every stored entry is removed, so within a second the
                        // polling loop reports noScaleRange as true.
                        if(!wifiMgr.isWifiEnabled()){
                            all = ScanResultFactory.getList(c);
                            for (ScanResult_ item: all) {
                                ScanResultFactory.delete(c,item);
                            }
                        }



                        PTMWifiScaleState state = PTMWifiScaleState.getInstance(c.getApplicationContext());

                        if(focus) {
                            // Receives the full, unfiltered scan list, not only the matching scale
                            // networks.
                            state.updateScales(scaleResults);
                        }
                        WifiManager wifiManager2 = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (!wifiManager2.isWifiEnabled()) {
                            // wifi turned off!!!


                           state.wifiTurnedOff();






                        }

                    } catch (Exception e) {
                        // The log call has its own try, so a failure while building or writing the
                        // message is logged in turn rather than escaping the task.
                        try {
                            DebugManager.e(CONST_SERVICE_NAME, "SCAN_RESULTS_AVAILABLE_ACTION: Exception"
                                            + "	" + this + "	" + c,
                                    e, CONST_DEBUG_LEVEL);
                        } catch (Exception ee) {
                            DebugManager.e(CONST_SERVICE_NAME, "> Eccezione", ee, CONST_DEBUG_LEVEL);
                        }
                    }
                }
            });
        }
    }


}
