/*
 * Listens for Wi-Fi, connectivity and app-defined broadcasts, and relays each one it handles as a
 * "ScaleConnectionWifi" broadcast. When a connected network's SSID is known, it passes that SSID
 * to the shared PTMWifiScaleState through notifyAssociated. The context constructor starts
 * ScaleConnectionService and keeps the context that notifyAssociated needs; an instance built with
 * the no-argument constructor has none, so its notifyAssociated returns without effect. A static
 * focus flag, set by the "focusLosed" and "focusGained" actions and shared by every instance,
 * decides whether an association is reported. Failures, including the checked exceptions from
 * notifyAssociated, end in onReceive's catch and are logged.
 */
package com.rallazo.jobs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.rallazo.stuff.DebugManager;
import com.rallazo.wifi.jobs.ScaleConnectionService;

public class WifiBroadcastReceiver extends BroadcastReceiver {

    private static int CONST_DEBUG_LEVEL = 2;
    /**
     * Static, so a focus change seen by one receiver instance applies to all of them; it starts
     * true, so associations are reported until "focusLosed" arrives.
     */
    private static Boolean _focus = true;

    private Context context;
    /**
     * Built at construction from this instance's toString, so log tags tell receiver instances
     * apart.
     */
    private String CONST_SERVICE_NAME = "WifiBroadcastReceiver\t"+this+"\t"+"WIFI MANAGER";

    public WifiBroadcastReceiver(){
        // This constructor never sets the field, so the check always holds and the log records an
        // instance without a context.
        if(context == null){
            DebugManager.v(CONST_SERVICE_NAME, "WifiBroadcastReceiver\t"+this+"\t"+context, CONST_DEBUG_LEVEL);
        }

    }
    public WifiBroadcastReceiver(Context context){

        this.context = context;

        // Every receiver made with a context launches ScaleConnectionService at construction; the
        // stored context is what notifyAssociated later uses.
        Intent jobIntent = new Intent(this.context, ScaleConnectionService.class);
        this.context.startService(jobIntent);
        DebugManager.v(CONST_SERVICE_NAME, "ScaleConnectionService START\t"+this+"\t"+this.context, 1);

    }

    @Override
    public void onReceive(Context _context, Intent _intent) {

        try {

            DebugManager.v(CONST_SERVICE_NAME, " Receive event here\t"+this+"\t"+_context, CONST_DEBUG_LEVEL);

            // A null context ends handling before any system service lookup, which would otherwise
            // throw.
            if( _context == null ) {
                DebugManager.v(CONST_SERVICE_NAME, " Context is null\t"+this+"\t"+_context, CONST_DEBUG_LEVEL);
                return;
            }


            // Blocks the receiving thread for 200 ms before Wi-Fi and network state are read.
            Thread.sleep(200);

            String action = null;
            WifiManager wifiManager = null;
            String SSID = null;
            ConnectivityManager conn = null;
            NetworkInfo networkInfo = null;

            // A null action makes the equals calls below throw; the outer catch logs it.
            action = _intent.getAction();

            wifiManager = (WifiManager) _context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            conn = (ConnectivityManager) _context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Read once per broadcast, and every branch below uses this snapshot; null means there
            // is no active network.
            networkInfo = conn.getActiveNetworkInfo();

            wifiManager.getWifiState();

            DebugManager.v(CONST_SERVICE_NAME, action+"\t"+this+"\t"+_context, CONST_DEBUG_LEVEL);

            // The checks are separate ifs rather than else-if, but each compares the same action
            // string, so at most one branch runs.
            if (action.equals("focusLosed")) {
                _focus = false;
            }

            if (action.equals("focusGained")) {
                _focus = true;
            }

            // Relays the resume and asks for a new scan, whose results arrive later as
            // SCAN_RESULTS_AVAILABLE_ACTION.
            if (action.equals("AV100ScaleResumed")) {
                Intent sendMsgIntent = new Intent("ScaleConnectionWifi");
                _context.getApplicationContext().sendBroadcast(sendMsgIntent);

                wifiManager.startScan();
            }

            if( action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) ) {
                Intent sendMsgIntent = new Intent("ScaleConnectionWifi");
                _context.getApplicationContext().sendBroadcast(sendMsgIntent);

                try {

                    Thread.sleep(200);

                    wifiManager.getScanResults();

                    // Obtains the shared scale state with the application context; this branch
                    // always returns and never calls notifyAssociated.
                    PTMWifiScaleState.getInstance(_context.getApplicationContext());
                } catch (Exception e) {
                    DebugManager.e(CONST_SERVICE_NAME, "SCAN_RESULTS_AVAILABLE_ACTION: Exception\t" + this + "\t" + _context, e, CONST_DEBUG_LEVEL);
                }

                return;
            }

            if ( action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ) {
                Intent sendMsgIntent = new Intent("ScaleConnectionWifi");
                _context.getApplicationContext().sendBroadcast(sendMsgIntent);

                wifiManager.getConnectionInfo().getSupplicantState();

                if (networkInfo != null) {
                    String ssid = null;
                    // getSSID gives the name wrapped in double quotes, so "\"Home\"" becomes Home
                    // after the replace.
                    ssid = wifiManager.getConnectionInfo().getSSID();
                    if (ssid != null)
                        ssid = ssid.replace("\"", "");

                    DebugManager.v(CONST_SERVICE_NAME, "WIFI_STATE_CHANGED_ACTION: wifi Network changed (" + ssid + ")\t" + this + "\t" + _context, CONST_DEBUG_LEVEL);

                    // Only on SDK levels above M (23) does a connected network here lead to
                    // notifyAssociated; otherwise control runs on to checks that cannot match this
                    // action.
                    if (networkInfo.isConnected() && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        notifyAssociated(ssid);
                        return;
                    }
                } else {
                    DebugManager.v(CONST_SERVICE_NAME, "NETWORK_STATE_CHANGED_ACTION: wifi Network is null\t" + this + "\t" + _context, CONST_DEBUG_LEVEL);
                }
            }

            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                Intent sendMsgIntent = new Intent("ScaleConnectionWifi");
                _context.getApplicationContext().sendBroadcast(sendMsgIntent);

                if (networkInfo != null) {
                    String ssid = null;
                    ssid = wifiManager.getConnectionInfo().getSSID();
                    if (ssid != null)
                        ssid = ssid.replace("\"", "");

                    DebugManager.v(CONST_SERVICE_NAME, "WIFI_STATE_CHANGED_ACTION: wifi Network changed (" + ssid + ")\t" + this + "\t" + _context, CONST_DEBUG_LEVEL);

                    // Unlike the network-state branch, this one notifies on any SDK level.
                    if (networkInfo.isConnected()) {
                        notifyAssociated(ssid);
                        return;
                    }
                } else {
                    DebugManager.v(CONST_SERVICE_NAME, "WIFI_STATE_CHANGED_ACTION: wifi Network is null\t" + this + "\t" + _context, CONST_DEBUG_LEVEL);
                }
            }

            if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                Intent sendMsgIntent = new Intent("ScaleConnectionWifi");
                _context.getApplicationContext().sendBroadcast(sendMsgIntent);

                DebugManager.v(CONST_SERVICE_NAME, "PROCESSED\t" + this + "\t" + _context, CONST_DEBUG_LEVEL);

                SupplicantState supp;
                // EXTRA_NEW_STATE carries the new SupplicantState; only ASSOCIATED goes further.
                supp = _intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

                wifiManager.getConnectionInfo().getSupplicantState();

                if (SupplicantState.isValidState(supp) && supp == SupplicantState.ASSOCIATED) {

                    if (networkInfo != null) {
                        SSID = wifiManager.getConnectionInfo().getSSID();

                        // An empty SSID skips notifyAssociated, but the method still returns
                        // because a network is active.
                        if (!TextUtils.isEmpty(SSID)) {
                            SSID = SSID.replace("\"", "");

                            notifyAssociated(SSID);
                        }
                        return;
                    } else {
                        DebugManager.v(CONST_SERVICE_NAME, "SUPPLICANT_STATE_CHANGED_ACTION: wifi Network is null\t" + this + "\t" + _context, CONST_DEBUG_LEVEL);
                    }
                } else {
                    DebugManager.v(CONST_SERVICE_NAME, "SUPPLICANT_STATE_CHANGED_ACTION: wifi Network not connected (" + SSID + ")\t" + this + "\t" + _context, CONST_DEBUG_LEVEL);
                }
            }

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Intent sendMsgIntent = new Intent("ScaleConnectionWifi");
                _context.getApplicationContext().sendBroadcast(sendMsgIntent);

                DebugManager.v(CONST_SERVICE_NAME, "PROCESSED\t" + this + "\t" + _context, CONST_DEBUG_LEVEL);

                if (networkInfo != null) {
                    String ssid = wifiManager.getConnectionInfo().getSSID();

                    if (!TextUtils.isEmpty(ssid)) {
                        ssid = ssid.replace("\"", "");

                        if (networkInfo.isConnected()) {
                            // The outer check rejects a null or empty raw SSID; this one catches
                            // an SSID made only of quotes, since "\"\"" becomes empty after the
                            // replace.
                            if (!TextUtils.isEmpty(ssid))
                                notifyAssociated(ssid);
                            return;
                        }
                    } else {
                        DebugManager.v(CONST_SERVICE_NAME, "CONNECTIVITY_ACTION: wifi Network not connected ("+ssid+")\t" + this + "\t" + _context, CONST_DEBUG_LEVEL);
                    }
                } else {
                    DebugManager.v(CONST_SERVICE_NAME, "CONNECTIVITY_ACTION: wifi Network is null\t" + this + "\t" + _context, CONST_DEBUG_LEVEL);
                }
            }
        }  catch (Exception e) {
            // Catches everything, including notifyAssociated's checked exceptions, so no failure
            // leaves onReceive; all of them are logged at level 0.
            DebugManager.e(CONST_SERVICE_NAME, "CONNECTIVITY_ACTION: Exception received\t" + this + "\t" + _context, e, 0);
        }
    }

    /**
     * Rejects a null or empty SSID with SSIDisNullException, then, if a context is present, hands
     * the unquoted SSID to the shared PTMWifiScaleState. It throws AppIsClosingException while the
     * state is closing but not yet closed. If the state is not yet associated, it reports the SSID
     * only while connecting and focused, and logs any AssociationMismatchException. If it is
     * already associated, it still reports the SSID when focused, ignoring any error, and then
     * throws AlreadyAssociatedException.
     */
    private void notifyAssociated(String _ssid) throws ContextIsNullException, AppIsClosingException, SSIDisNullException, NotConnectedException, AlreadyAssociatedException {
        if (_ssid == null)
            throw new SSIDisNullException("SSID is null");

        if (_ssid.equals(""))
            throw new SSIDisNullException("SSID is null");

        // Receivers from the no-argument constructor have no context and stop here without an
        // exception.
        if( context == null )
            return;

        // Callers strip quotes too; repeating it here keeps a quoted SSID from reaching the state.
        String SSID = _ssid.replace("\"", "");

        PTMWifiScaleState appState = PTMWifiScaleState.getInstance(context);

        if (appState.isClosing() && !appState.isClosed())
            throw new AppIsClosingException("App is closing");

        if ( !appState.isAssociated() ) {
            if (appState.isConnecting()) {
                DebugManager.v(CONST_SERVICE_NAME, "notifyAssociated: Associated to " + SSID + "\t" + this + "\t" + context, CONST_DEBUG_LEVEL);
                try {
                    if (_focus) appState.associated(SSID);
                } catch (AssociationMismatchException e) {
                    DebugManager.e(CONST_SERVICE_NAME, "CONNECTIVITY_ACTION: Exception received\t" + this + "\t" + context, e, 0);
                }
            } else {
                DebugManager.v(CONST_SERVICE_NAME, "notifyAssociated: AppState.isConnecting = false\t" + this + "\t" + context, CONST_DEBUG_LEVEL);
            }
        } else {
            try {
                if (_focus) appState.associated(SSID);
            } catch (Exception e) { }
            // Thrown after the repeat report in every already-associated case; onReceive catches
            // and logs it.
            throw new AlreadyAssociatedException("SSID is already associated");
        }
    }
}
