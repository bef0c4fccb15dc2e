/*
 * Keeps one shared record of whether the app is scanning for, connecting to, associated with or
 * connected to a Wi-Fi scale, and drives the Android Wi-Fi and connectivity services to match.
 * Scan results go into updateScales, which rebuilds the list of visible scale SSIDs, broadcasts it
 * as JSON and calls autoConnect. autoConnect either starts demo mode or calls connect, which joins
 * the scale's access point through connectSSID. Later, checkConnectivity calls associated, which
 * binds the process to the network and starts the protocol service; connected then marks the link
 * usable. Most flags are static, and getInstance(Context) must run once before getInstance()
 * returns anything but null.
 */
package com.rallazo.jobs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.rallazo.myscale.LoadingActivity;
import com.rallazo.myscale.TotalWeightActivity;
import com.rallazo.stuff.DebugManager;
import com.rallazo.stuff.UtilitiesGeneral;
import com.rallazo.wifi.jobs.ScaleConnectionService;
import com.rallazo.wifi.model.ScanResult_;
import com.rallazo.wifi.model.factory.ScanResultFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class PTMWifiScaleState {
	
	/**
	 * Debug levels passed to DebugManager; the verbose level is used only for the per-scan logging
	 * in updateScales.
	 */
	private static int CONST_DEBUG_LEVEL = 1;
	private static int CONST_DEBUG_LEVEL_VERBOSE = 2;
	/**
	 * Defaults to true; when false, connect throws NoFocusException, and autoConnect and abort do
	 * not start demo mode.
	 */
	private static boolean _focus = true;

	/**
	 * Holds the single instance; it stays null until getInstance(Context) first runs.
	 */
	private static PTMWifiScaleState _self_ref = null;
	private static boolean firts_wrong = true;
	/**
	 * Set by startDemo and cleared by stopDemo and closeApp; while true, connect and
	 * reconnectToLast throw DemoException.
	 */
	public static Boolean _self_demo_running = false;
	/**
	 * A non-null value marks the demo activity as launched; startDemo launches only while it is
	 * null, and stopDemo clears it.
	 */
	public static Intent demo_intent = null;
	/**
	 * While true, isConnected, isAssociated and isConnecting all report false whatever the other
	 * flags hold.
	 */
	private static boolean _self_closing_app = false;
	private static boolean _self_app_closed = false;
	/**
	 * Set at the start of closeApp; it makes a second closeApp throw and makes runningState stop
	 * autoConnect.
	 */
	public static boolean _self_app_closing = false;
	
	/**
	 * Sent to the protocol service as the "ip_address" extra for every scale, whatever its SSID.
	 */
	public static String default_scale_ip_address = "192.168.0.1";
	private static String default_networkPass = "123456789";
	/**
	 * Fallback for the "ap_name" setting; scale SSIDs take the form prefix_randomid, and
	 * parseScaleRandomIdFromSSID reads the part after the first underscore.
	 */
	public static String default_SSID_ROOT = "MyScale";
	/**
	 * Includes this object's toString, so log lines from different instances can be told apart.
	 */
	private final String CONST_SERVICE_NAME = "PTMWifiScaleState" + "\t"+ this + "\t" + "(STATE)" + "\t" ;
	private Timer wifiConnectionTracker = new Timer(); 
	public Boolean _self_no_gps_enabled=false;
	private Boolean _self_is_scale_connecting = false;
	private Context _self_context;
	/**
	 * Maps a scale's random id to the intent that started its protocol service, so
	 * stopPTMAV100ProtocolService can stop that same service later.
	 */
	public Map<String,Intent> _self_scales = new HashMap<String, Intent>();
	/**
	 * SSIDs from the latest non-empty scan, kept in scan order by updateScales; it feeds the
	 * broadcast JSON and die removes entries from it.
	 */
	public Vector<String> scale_list=new Vector<String>();
	/**
	 * die appends to it on every call, so the same id can appear more than once.
	 */
	private Vector<String> died_scales = new Vector<String>();
	private Boolean _self_running = true;
	/**
	 * SSID of the associated or connected scale, stored without quotes; null when disconnected,
	 * and isConnected requires it to be non-null.
	 */
	private static String _self_current_SSID ;
	/**
	 * Random id of the connected scale; disconnect(String), abort and setDisconnected reset it to
	 * null.
	 */
	public static String _self_connected_random_id;
	private static boolean _self_associated_SSID = false;
	private static boolean _self_no_scale_in_range = true;
	private static boolean _self_connected;
	/**
	 * Target SSID set by connect; associated and checkConnectivity accept only an SSID equal to
	 * it, and associated clears it on success.
	 */
	private static String _self_connecting_ssid;
	/**
	 * Flags reported through the static setters at the end of the class; resumeApp starts the
	 * scale service only while the Wi-Fi scale flag is false.
	 */
	private static boolean _ptmAv100ProtocolService_running;
	private static boolean _ptmWifiScaleService_running;
	/**
	 * Output slot written by the runnable inside getFirstAvailableScale and returned from it.
	 */
	private static String current_scale;
	
    /**
     * Sorted SSID list loaded by setScaleList, separate from scale_list; the index, position and
     * in-range helpers all read this one.
     */
    private Vector<String> _self_scale_list = new Vector<String>();
	
	/**
	 * Private, so getInstance is the only way to create the object.
	 */
	private  PTMWifiScaleState(Context context){
		_self_context = context;           
	}
	
    /**
     * Clears the static connection flags and sets no_scale_in_range back to true; unlike
     * setDisconnected it leaves the connecting flag and the no-GPS flag as they are.
     */
    public void resetVariable() {
		_self_current_SSID  = null;
		_self_connected_random_id = null;
		_self_associated_SSID = false;
		_self_no_scale_in_range = true;
		_self_connected = false;
		_self_connecting_ssid = null;
		_self_closing_app = false;
		_self_app_closed = false;				
		_self_app_closing = false;
	}
	/**
	 * The AP name or AP password saved by the settings screen, or the default when none is saved.
	 */
	public static String getSetting(Context context, String key, String default_value) {
		String value = UtilitiesGeneral.getStringSharedParameter(context, key);
		// TextUtils.isEmpty treats both null and a blank saved value as missing, so clearing a
		// setting brings back the default.
		return TextUtils.isEmpty(value) ? default_value : value;
	}
	/**
	 * setDisconnected also clears the closing and no-GPS flags, so switching Wi-Fi off resets more
	 * than the link state.
	 */
	public void wifiTurnedOff() {
        setDisconnected();
	}
	/**
	 * Later calls replace the stored context, so every broadcast and service start afterwards goes
	 * through the most recent caller's context.
	 */
	public static PTMWifiScaleState getInstance(Context context)  throws ContextIsNullException{
		if (context == null) throw new ContextIsNullException("Context cannot be null");
		if (_self_ref == null){
			_self_ref = new PTMWifiScaleState(context);  
		}else{
			_self_ref.setContext(context);
		}
		return _self_ref;			
	}
	/**
	 * Returns null if getInstance(Context) has never run.
	 */
	public static PTMWifiScaleState getInstance(){
		return _self_ref;
	}
	public void setContext(Context context){
		_self_context = context;
	}
	public void setNoGPSEnabled(){
		_self_no_gps_enabled= true;
	}
	public void setGPSEnabled(){
		_self_no_gps_enabled= false;
	}
	/**
	 * Does nothing while the Wi-Fi scale service flag is set; otherwise it starts that service and
	 * requests a fresh Wi-Fi scan.
	 */
	public void resumeApp(){
		if(!_ptmWifiScaleService_running){		
			Intent _me_start_intent = new Intent(_self_context, PTMWiFiScaleService.class);
			_me_start_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_self_context.startService(_me_start_intent);
			WifiManager _me_wifiManager = (WifiManager)(_self_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
			_me_wifiManager.startScan();
		}	
	}


	/**
	 * The flags are set before any teardown, so an autoConnect running meanwhile is stopped by
	 * runningState. Every configured network is removed, not only scale networks, and
	 * setDisconnected at the end clears _self_app_closing again; after a completed close,
	 * isClosing is false and only isClosed is true.
	 */
	public void closeApp() throws AppAlreadyClosingException{
		
		DebugManager.v(CONST_SERVICE_NAME, _self_context+"\t"+_self_connected_random_id+"\t"+ "closeApp",CONST_DEBUG_LEVEL);
		if(isClosing()){
			throw new AppAlreadyClosingException("App is closing...");
		}
		_self_is_scale_connecting = false;
		_self_demo_running = false;
		_self_running = false;
		_self_app_closing = true;
	   	WifiManager _me_wifiManager = (WifiManager) _self_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    	List<WifiConfiguration> _me_list_of_configured_networks = _me_wifiManager.getConfiguredNetworks();
		// getConfiguredNetworks can return null, for example without permission, and in that case
		// the removal loop is skipped.
		if(_me_list_of_configured_networks!=null){
	    	for(WifiConfiguration _me_configured_network: _me_list_of_configured_networks){
	    		DebugManager.v(_self_context+"\t"+_self_connected_random_id+"\t"+"closeApp"+"\t"+ "Total - TRY Remove",_me_configured_network.SSID ,CONST_DEBUG_LEVEL);
	    		_me_wifiManager.removeNetwork(_me_configured_network.networkId);
	    		_me_wifiManager.saveConfiguration();
	    	}
		}
    	DebugManager.v(CONST_SERVICE_NAME, _self_context+"\t"+_self_connected_random_id+"\t"+ "closeApp"+"\t"+ "sending AV100ShutdownSignal signal",CONST_DEBUG_LEVEL);
    	Intent intentKill = new Intent ("AV100ShutdownSignal");
    	_self_context.sendBroadcast(intentKill);
    	setDisconnected();
    	_self_app_closed = true;
    
		
	}

	/**
	 * disconnect(random_id) throws on a null id before any state changes; after that, the first
	 * scale_list entry containing the id is dropped and AV100ScaleDied is broadcast with the id.
	 */
	public void die(String random_id) throws RandomIdisNullException{
		DebugManager.v(CONST_SERVICE_NAME, _self_context+"\t"+random_id+"die",CONST_DEBUG_LEVEL);
		
		disconnect(random_id);

		_self_connected = false;
		_self_is_scale_connecting = false;
		died_scales.add(random_id);
		// The loop stops after the first match, so removing an entry mid-iteration never skips the
		// shifted element.
		for (int i=0;i<scale_list.size();i++){
			if (scale_list.get(i).contains(random_id)){
				scale_list.remove(i);
				break;
			}
		}
		int list_size = scale_list.size();
		Intent intentDisconnect = new Intent ("AV100ScaleDied");
		intentDisconnect.putExtra("random_id", random_id);
		_self_context.sendBroadcast(intentDisconnect);
	}
	
	/**
	 * Requires isConnected, otherwise it throws NotConnectedException. The protocol service is
	 * stopped before the SSID is cleared and Wi-Fi is dropped, and disconnectWifi blocks the
	 * calling thread for about one second.
	 */
	public void disconnect() throws RandomIdisNullException, NotConnectedException {
		DebugManager.v(CONST_SERVICE_NAME, _self_context+"\t"+_self_connected_random_id+	"\t"+ "disconnect",CONST_DEBUG_LEVEL);
		if(!isConnected()){
			throw new NotConnectedException();
		}
		disconnect(_self_connected_random_id);
		_self_associated_SSID = false;
		_self_current_SSID = null;
		disconnectWifi(_self_context);
	}

	/**
	 * Clears the saved "current_scale_ssid", tells WifiManager to disconnect, then sleeps one
	 * second on the calling thread; an interrupt is printed and ignored.
	 */
	public static void disconnectWifi(Context context) {		
		UtilitiesGeneral.setSharedParameter(context,"current_scale_ssid", "");
		WifiManager _me_wifiManager = (WifiManager)(context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
		_me_wifiManager.disconnect();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Shared by disconnect() and die; it throws on a null id, then clears the connection fields
	 * and stops the protocol service for that id.
	 */
	private void disconnect(String random_id) throws RandomIdisNullException {
		if(random_id == null){
			throw new RandomIdisNullException("random_id cannot be null");
		}else{
			DebugManager.v(CONST_SERVICE_NAME, _self_context+"\t"+random_id+	"\t"+ "disconnect ",CONST_DEBUG_LEVEL);			
		}
		_self_connected = false;
		_self_connected_random_id = null;
		stopPTMAV100ProtocolService(random_id);
	}

	/**
	 * True only when all of these hold: the app is not closing, an SSID is recorded, the
	 * association flag is set and the connected flag is set.
	 */
	public boolean isConnected(){
		if(_self_closing_app)return false;
		if(_self_current_SSID != null){
			if(isAssociated()){
				return _self_connected;
			}
		}
		return false;
	}
	public void setDisconnected(){
		_self_connected = false;
		_self_current_SSID = null;
		_self_connected_random_id = null;
		_self_associated_SSID = false;
		_self_connected = false;
		_self_connecting_ssid = null;
		_self_no_gps_enabled = false;
		_self_closing_app = false;
		_self_app_closed = false;		
		_self_app_closing = false;
		_self_is_scale_connecting = false;		
	}

	public boolean isAssociated(){
		if(_self_closing_app)return false;
		return _self_associated_SSID;		
	}

	/**
	 * Checks run in the order focus, connecting, connected, demo, and each throws its own
	 * exception. The connecting flag is raised before the network probe, so a second caller during
	 * the probe gets ConnectingException.
	 */
	public void connect(String random_id) throws AlreadyConnectedException, ConnectingException, DemoException, WifiNotConnectedException, NoFocusException {
		
		if(!getFocus()){
			throw new NoFocusException("App not in focus");
		}
		if(isConnecting()){
			throw new ConnectingException("Already connecting Abort first");
		}
		if(isConnected()){
			throw new AlreadyConnectedException("Already connected disconnect first");
		}
		if(isDemo()){
			throw new DemoException("App is in demo context");
		}
		_self_is_scale_connecting =false;
		DebugManager.v(CONST_SERVICE_NAME, _self_context+		"\t"+random_id+	"\t"+ "connect"+"\t",CONST_DEBUG_LEVEL);
		
		// WIFI STUFF
		_self_is_scale_connecting = true;
    	ConnectivityManager connectionManager = (ConnectivityManager)_self_context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo wifiNetwork = connectionManager.getActiveNetworkInfo();
		if (wifiNetwork != null) {	
			DebugManager.v(CONST_SERVICE_NAME, _self_context+"\t"+random_id+"\t"+ "wifiNetwork != null"+"\t",CONST_DEBUG_LEVEL);
			boolean connected_to_something = wifiNetwork.isConnected();
			// Stores whatever network is current, even a non-scale one, before the code knows
			// whether it is the target.
			String ssid = getCurrentSsid(_self_context);
			_self_current_SSID = ssid;
			if(connected_to_something){
				DebugManager.v(CONST_SERVICE_NAME, _self_context+"\t"+random_id+"\t"+ "already connected"+"\t",CONST_DEBUG_LEVEL);
				String current_ssid = getCurrentSsid(_self_context);
				// Example: current SSID "Scale_7F3" gives "7F3"; if random_id is "7F3", the phone
				// is already on that scale, so the method marks it connected, starts the protocol
				// service and returns without calling connectSSID.
				String current_random = parseScaleRandomIdFromSSID(current_ssid);
				if(current_random.equals(random_id)){
					DebugManager.v(CONST_SERVICE_NAME, _self_context+"\t"+random_id+"\t"+ "current_random.equals(random_id)"+"\t",CONST_DEBUG_LEVEL);
					_self_connected = true;
					_self_is_scale_connecting = false;
					_self_connected_random_id = random_id;
					_self_current_SSID = ssid;
					_self_associated_SSID = true;
					DebugManager.v(CONST_SERVICE_NAME, _self_context +"\t" +
							""+random_id +
							"\t"+"connect"+
							"\t"+"Device is already associated starting protocol",CONST_DEBUG_LEVEL);
					UtilitiesGeneral.setSharedParameter(_self_context, "current_scale_ssid", ssid);
					startPTMAV100ProtocolService(current_ssid, current_random);
					return;
				}else if(!TextUtils.isEmpty(ssid)){
					DebugManager.v(CONST_SERVICE_NAME, _self_context+"\t"+random_id+"\t"+ "CONNECTED TO ANOTHER NETWORK ("+current_ssid+")",CONST_DEBUG_LEVEL);
					Intent intent = new Intent("WrongWifi");
					_self_context.getApplicationContext().sendBroadcast(intent);
				}else{
					Intent intent = new Intent("WifiOff");
					_self_context.getApplicationContext().sendBroadcast(intent);
				}
			}else{
				DebugManager.v(CONST_SERVICE_NAME, _self_context+"\t"+random_id+"\t"+ "NOT CONNECTED",CONST_DEBUG_LEVEL);
			}
		} else {
			Intent intent = new Intent("WifiOff");
			_self_context.getApplicationContext().sendBroadcast(intent);
		}
		// Example: ap_name "Scale" and random_id "7F3" give the target SSID "Scale_7F3", which
		// associated later compares against.
		_self_connecting_ssid = getSetting(_self_context, "ap_name", default_SSID_ROOT)+"_"+random_id;

	    DebugManager.v(CONST_SERVICE_NAME, _self_context +"\t"+"connect"+"\t"+ "Connecting WIFI network SSID:" + _self_connecting_ssid ,CONST_DEBUG_LEVEL);
		// connectSSID returns false only when a new profile cannot be added, or when enabling an
		// existing profile fails.
		if(!connectSSID(_self_context, _self_connecting_ssid, getSetting(_self_context, "network_password", default_networkPass))){
			throw new WifiNotConnectedException("Wifi configuration profile not loaded correctly");
		}
	}

	/**
	 * Accepts only the SSID that connect aimed at, and only while connecting. When already
	 * associated, it still rebroadcasts AV100ScaleAssociated and restarts the protocol service
	 * before throwing AlreadyAssociatedException, which checkConnectivity only logs.
	 */
	public void associated(String ssid) throws NotConnectedException, AlreadyAssociatedException, SSIDisNullException, AssociationMismatchException{
		DebugManager.v(CONST_SERVICE_NAME, _self_context+"\t"+"associated",CONST_DEBUG_LEVEL);
		if(ssid == null){
			throw new SSIDisNullException("SSID is null");
		}
		if(!isAssociated()){
			if(isConnecting()){
				if(ssid.equals(_self_connecting_ssid)){
					String random = parseScaleRandomIdFromSSID(ssid);
					// Stored without quotes so it compares equal to getCurrentSsid output, for
					// example when updateScales checks whether the connected scale vanished.
					_self_current_SSID = ssid.replace("\"", "");
					_self_associated_SSID = true;
					_self_connecting_ssid = null;
					ConnectivityManager manager =  (ConnectivityManager)_self_context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
					// Binds all of the process's sockets to the first connected network found, so
					// protocol traffic goes to the scale's access point; a null network clears any
					// binding.
					Network bound_network = getConnectedNetwork(_self_context);
					if(manager != null){
						manager.bindProcessToNetwork(bound_network);
					}
					DebugManager.v(CONST_SERVICE_NAME, _self_context +""+"\t"+"associated"+"\t"+ "associated to " + ssid,CONST_DEBUG_LEVEL);
					Intent intent = new Intent("AV100ScaleAssociated");
					intent.putExtra("random_id", random);
					_self_context.sendBroadcast(intent);
					startPTMAV100ProtocolService(ssid, random);
				}else{
					firts_wrong = false;
					throw new AssociationMismatchException("SSID is associated but to the wrong network (state="+_self_connecting_ssid+", connected="+ssid+")");
				}
			}else{
				throw new NotConnectedException("Connect first");
			}
		}else{
			String random = parseScaleRandomIdFromSSID(ssid);
			Intent intent = new Intent("AV100ScaleAssociated");
			intent.putExtra("random_id", random);
			_self_context.sendBroadcast(intent);
			startPTMAV100ProtocolService(ssid, random);
			throw new AlreadyAssociatedException("Already associated");
		}
	}
	
	/**
	 * Returns the first scale_list SSID that contains the id anywhere, in scan order, and throws
	 * ScaleNotFoundException when none does.
	 */
	private String getScaleSSIDbyRandomId(String _me_random_id) throws ScaleNotFoundException {
		String _me_ssid = null;
			for (String element : scale_list) {
				 if(element.contains(_me_random_id)) {
					 _me_ssid = element;
					 return _me_ssid;
				}
			}
			throw new ScaleNotFoundException("Scale not found");

	}
	/**
	 * Returns the second underscore-separated token with quotes removed. Example: "\"Scale_7F3\""
	 * splits into "\"Scale" and "7F3\"" and gives "7F3"; "Scale_7F3_B" also gives "7F3". An SSID
	 * with no second token gives "", and null gives null; StringTokenizer merges repeated
	 * underscores and skips a leading one.
	 */
	public static String parseScaleRandomIdFromSSID(String ssid){
		if(ssid == null){
			return null;
		}
		StringTokenizer _me_tokens = new StringTokenizer(ssid,"_");    
		if(_me_tokens.hasMoreTokens()){
			_me_tokens.nextToken();
			if(_me_tokens.hasMoreTokens()){
				return _me_tokens.nextToken().replace("\"", "");
			}			
		}
	    return "";
	}
	
	/**
	 * Only clears the running flag; Init sets it back to true.
	 */
	public void Stop(){
		_self_running = false;
	}

	public boolean isRunning() {
		return _self_running;
	}
	/**
	 * A null argument restores the default of true instead of clearing focus.
	 */
	public static void setFocus(Boolean focus) {
		if(focus!=null){
			_focus = focus;
		}else{
			_focus = true;
		}
	}	
	public static boolean getFocus(){
		return _focus;
	}
	
	/**
	 * Has three outcomes: null when the supplicant reports DISCONNECTED, "" when there is no
	 * connection info or the SSID is blank, and otherwise the SSID without the quotes Android puts
	 * around it, for example "\"Scale_7F3\"" becomes "Scale_7F3".
	 */
	public static String getCurrentSsid(Context ctx) {		
		String it_ssid = null;
	    WifiManager wifiManager = (WifiManager)(ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && ! UtilitiesGeneral.isBlank(wifiInfo.getSSID())) {
            if (wifiInfo.getSupplicantState().name().equals("DISCONNECTED")) {
                it_ssid = null;
            }else{
            	it_ssid = wifiInfo.getSSID();
            }
        } else {
        	it_ssid = "";
        }
	    
	    if(it_ssid!=null){
	    	it_ssid = it_ssid.replace("\"", "");
	    }		  
		return it_ssid;
	}

	/**
	 * An empty scan list is treated as the no-GPS state: it is broadcast and the method returns
	 * without updating lists or calling autoConnect. Otherwise scale_list is brought in line with
	 * this scan, the list is broadcast and autoConnect runs.
	 */
	public void updateScales(List<ScanResult> _me_scanresults) throws RandomIdisNullException, NotConnectedException {
		DebugManager.v(CONST_SERVICE_NAME, _self_context +"\t\t"+	"updateScales",CONST_DEBUG_LEVEL_VERBOSE);
		String _me_ssid;
		String _me_pre;
		String _me_random;
		Vector<String> in_range_scales = new Vector<String>();
		if (_me_scanresults.size() <= 0) { 
			DebugManager.v(CONST_SERVICE_NAME, _self_context +"\t"+"\t"+"updateScales"+"\t"+ "NoGPSEnabled state",CONST_DEBUG_LEVEL_VERBOSE);
			setNoGPSEnabled();
		  	Intent intent = new Intent("NoGPSEnabled");
		  	_self_context.sendBroadcast(intent);
		  	return;
		} else {
			setGPSEnabled();
			for (int i=0; i<_me_scanresults.size(); i++) {
								        			
				// Matches when the prefix setting appears anywhere in the SSID, not only at the
				// start, and the setting is read again for every result.
				if ((_me_scanresults.get(i).SSID).contains(getSetting(_self_context, "ap_name", default_SSID_ROOT))) {
					_me_ssid = _me_scanresults.get(i).SSID;
					DebugManager.v(CONST_SERVICE_NAME, _self_context +"\t\t"+"updateScales"+"\t"+ ""+default_SSID_ROOT+" found (" + _me_ssid + ")",CONST_DEBUG_LEVEL_VERBOSE);
					_me_pre = getPre(_me_ssid);
					_me_random = parseScaleRandomIdFromSSID(_me_ssid);
					// Both a first token and a random id are required, so "Scale" alone is
					// skipped, and the contains check removes duplicates from several access
					// points with one SSID.
					if (!_me_pre.equals("") && !_me_random.equals("") && !in_range_scales.contains(_me_ssid)) {						
						in_range_scales.add(_me_ssid);	
						// Only ever cleared here; resetVariable and setNoScaleRange are the ways
						// it becomes true again.
						_self_no_scale_in_range = false;
					}
				}
			}
			for (int i = 0; i < in_range_scales.size(); i++) {				
				_me_ssid = in_range_scales.get(i);
				if (!scale_list.contains(in_range_scales.get(i))) {
					DebugManager.v(CONST_SERVICE_NAME, _self_context +"\t\t"+"updateScales"+"\t"+ "Found new scale " + _me_ssid,CONST_DEBUG_LEVEL_VERBOSE);
					scale_list.add(_me_ssid);
				}
			}
			// If the vanished SSID is the connected scale, disconnect runs; when isConnected is
			// false it throws NotConnectedException out of updateScales, skipping the rest of the
			// removals, the broadcast and autoConnect.
			for (int i = 0; i < scale_list.size(); i++) {
				_me_ssid = scale_list.get(i);
				if (!in_range_scales.contains(scale_list.get(i))) {
					DebugManager.v(CONST_SERVICE_NAME, _self_context +"\t\t"+"updateScales"+"\t"+ "Scale disappeared " + _me_ssid,CONST_DEBUG_LEVEL_VERBOSE);
					if(_me_ssid.equals(_self_current_SSID))
					{
						disconnect();
					}
					scale_list.remove(i);
					// the next element has shifted into position i
					i--;
				}
			}
			// The JSON is built from the reconciled scale_list, so it lists only scales seen in
			// this scan.
			String it_message = getVisibleScalesBCastMessage();
        	Intent _me_message_intent_response = new Intent("AV100WifiScaleListAvailable");
		   	_me_message_intent_response.putExtra("message", it_message);
		   	_self_context.sendBroadcast(_me_message_intent_response);
		}
		// Runs after every non-empty scan, which makes scanning the trigger for automatic
		// connection.
		autoConnect();
	}

	/**
	 * Returns the first underscore-separated token, for example "Scale" from "Scale_7F3", or ""
	 * when the SSID holds only underscores or is empty.
	 */
	public static String getPre(String _me_ssid) {
		StringTokenizer _me_tokens = new StringTokenizer(_me_ssid,"_");    
		if(_me_tokens.hasMoreTokens()){
			return _me_tokens.nextToken();			
		}
	    return "";
	}
	
	private Boolean wifiOn(){
		WifiManager _me_wifiManager_ = (WifiManager)(_self_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
		return _me_wifiManager_.isWifiEnabled();
	}
	/**
	 * Decides in this order: Wi-Fi off leads to demo when focused; closing or no-GPS means return;
	 * no scale in range leads to demo when focused; otherwise, if not connected, it connects to
	 * the scale chosen by getFirstAvailableScale. An in-progress connection is only logged, so
	 * connect then throws ConnectingException and the catch calls abort, clearing the connecting
	 * flag.
	 */
	public void autoConnect(){
		if(!wifiOn()){
	    	DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"+		"\t"+		"autoConnect"+	"\t"+	"!wifi tuned off",CONST_DEBUG_LEVEL);
	    	if(getFocus())
	    		startDemo();
			return;
		}
		if(!runningState()){
	    	DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"+		"\t"+		"autoConnect"+	"\t"+	"!runningState",CONST_DEBUG_LEVEL);
			return;
		}
		if(runningExternalOperations()){
	    	DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"+		"\t"+		"autoConnect"+	"\t"+	"runningExternalOperations",CONST_DEBUG_LEVEL);
		}
		if(!hasScaleInRange()){
	    	DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"+		"\t"+		"autoConnect"+	"\t"+	" No scale in range",CONST_DEBUG_LEVEL);
	    	if(getFocus())
	    		startDemo();
			return;
		}
 
		// Demo mode must end first, because connect throws DemoException while isDemo is true.
		stopDemo();
		if(! isConnected()){
			String ssid_to_connect = getFirstAvailableScale();
			String random_id = parseScaleRandomIdFromSSID(ssid_to_connect);
			DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"+		"\t"+		"autoConnect"+	"\t"+	"No scale connected ... connecting the first one "+ssid_to_connect,CONST_DEBUG_LEVEL);
			try {
				connect(random_id);
			} catch (ConnectingException e) {
		    	DebugManager.e(CONST_SERVICE_NAME, _self_context +	"\t"+		"\t"+		"autoConnect"+	"\t"+	" ConnectingException ", e ,CONST_DEBUG_LEVEL);					    	
		    	abort();
			} catch (Exception e) {
		    	DebugManager.e(CONST_SERVICE_NAME, _self_context +	"\t"+		"\t"+		"autoConnect"+	"\t"+	" Exception received ", e ,CONST_DEBUG_LEVEL);					    			    	
			} 
		}else{
			stopDemo();
		 	DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"+		"\t"+		"updateScales"+	"\t"+	" Connected ",CONST_DEBUG_LEVEL);	
		}
	}
	/**
	 * False while closing, or after an empty scan has set the no-GPS flag; setGPSEnabled on the
	 * next non-empty scan clears that flag.
	 */
	private boolean runningState() {
		if(_self_app_closing){
		    DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"+		"\t"+		"runningState"+	"\t"+	"App is closing... ",CONST_DEBUG_LEVEL);	
			return false;
		}
		if(_self_no_gps_enabled){
		    DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"+		"\t"+		"runningState"+	"\t"+	"No scale in range ... ",CONST_DEBUG_LEVEL);	
			return false;
		}
		return true;
	}
	private boolean runningExternalOperations(){
		if(isConnecting()){
		    DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"+		"\t"+		"runningExternalOperations"+	"\t"+	"App is connecting ... ",CONST_DEBUG_LEVEL);	
			return true;
		}
		return false;
	}
	/**
	 * Builds the JSON by string concatenation, with JSONObject.quote escaping each SSID. Example:
	 * scale_list [A_1, A_2] while connected to A_2 gives {"ssid_list":[{ "ssid":"A_1",
	 * "active":"false"},{ "ssid":"A_2", "active":"true"}]}; "active" is the string "true" or
	 * "false", not a JSON boolean.
	 */
	private String getVisibleScalesBCastMessage() {
		// EXT JSON format
		String message = "{\"ssid_list\":[";
		String current_ssid = getCurrentSsid(_self_context);
		for(int i=0;i<scale_list.size();i++){
			String current_scale_ssid = scale_list.get(i);
			boolean is_current = false;
			if(((current_ssid!=null)&&(!current_ssid.equals("")))){
				current_ssid = current_ssid.replace("\"", "");
			}

			if(current_scale_ssid.equals(current_ssid)){
				is_current = true;
			}
			String extra = ", \"active\":\"false\"";
			if(is_current){
				extra = ", \"active\":\"true\"";
			}
			message += "{ \"ssid\":"+JSONObject.quote(current_scale_ssid) + extra +"}";
			if((i+1)<scale_list.size()){
				message += ",";
			}
		}
		message+="]}";
		return message;
	}

	public void setNoScaleRange(Boolean to) {
		_self_no_scale_in_range = to;
		
	}
	private boolean hasScaleInRange(){
		return !(_self_no_scale_in_range);
	}
	/**
	 * Stops any running protocol service first, so the restart with the demo extra reaches a fresh
	 * service instance.
	 */
	private void demoPTMAV100ProtocolService(){
		Intent i = new Intent(_self_context, PTMAV100ProtocolService.class);
		_self_context.stopService(i);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("demo", true);
		_self_context.startService(i);
	
	}
	/**
	 * The intent stored for a random id replaces any earlier one, and the service is started again
	 * even if one was already recorded.
	 */
	private void startPTMAV100ProtocolService(String ssid, String random_id) {
		DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"+	random_id	+"\t"+	"startPTMAV100ProtocolService"	+	"\t"	+ " " + ssid , CONST_DEBUG_LEVEL);
		Intent i = new Intent(_self_context, PTMAV100ProtocolService.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("random_id", random_id);
		i.putExtra("ip_address", default_scale_ip_address);
		if(_self_scales.containsKey(random_id)){
			DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"+	""	+"\t"+	"startPTMAV100ProtocolService"	+	"\t"	+ "Scales has already a intent" , CONST_DEBUG_LEVEL);
		}
		_self_scales.put(random_id, i);
		_self_context.startService(i);
	}

	/**
	 * AV100StopProtocol goes to every receiver whatever the id; the service itself is stopped only
	 * if an intent was stored for this id.
	 */
	private void stopPTMAV100ProtocolService(String _me_random_id) {
		DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"+	_me_random_id	+"\t"+	"stopPTMAV100ProtocolService"	+	"\t"	+ "removing " + _me_random_id , CONST_DEBUG_LEVEL);
		Intent stopAV100Protocol = new Intent("AV100StopProtocol");
		_self_context.sendBroadcast(stopAV100Protocol);
		if(_self_scales.containsKey(_me_random_id)){
			Intent it = _self_scales.get(_me_random_id);
			_self_context.stopService(it);
			_self_scales.remove(_me_random_id);
		}
		
		
	}
	/**
	 * Only clears the demo flags; it neither stops the scale service nor finishes the activity
	 * that startDemo launched.
	 */
	private void stopDemo() {
		if(demo_intent!=null){
			DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t\t"+	"stopDemo" , CONST_DEBUG_LEVEL);
			_self_demo_running = false;
			demo_intent = null;			
		}	
	}
	/**
	 * Both guards keep repeated scans from relaunching the demo activity. FLAG_ACTIVITY_NEW_TASK
	 * is needed because the context may be a service, not an activity.
	 */
	private void startDemo() {	
		
		if(!isDemo()&&demo_intent==null){
		    DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"+	""	+"\t"+	"Start demo", CONST_DEBUG_LEVEL);	
		    Intent i  = new Intent(_self_context, PTMWiFiScaleService.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_self_context.startService(i);
			_self_demo_running = true;
			demo_intent = new Intent(_self_context, TotalWeightActivity.class);
			demo_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			demo_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			_self_context.startActivity(demo_intent);
		}
	}
	/**
	 * When asked to kill the activity, it sends LoadingActivity to the front with a "closing"
	 * extra and clears the task, then stops the connection service. In all cases it runs
	 * closeApp() and ignores the exception thrown when a close is already under way.
	 */
	public void closeApp(boolean kill_activity) {
		if(kill_activity){
			Intent _me_intent = new Intent(_self_context, LoadingActivity.class);
			_me_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			_me_intent.addCategory(Intent.CATEGORY_HOME);
			_me_intent.putExtra("closing", "true");
			_me_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			_self_context.startActivity(_me_intent);	
			Intent scale_connecter = new Intent(_self_context, ScaleConnectionService.class);
			_self_context.stopService(scale_connecter);
			Intent back_kill_intent = new Intent(_self_context, PTMAV100ProtocolService.class);
			_self_context.sendBroadcast(back_kill_intent, "AV100ShutdownSignal");	
		}	
		try {
			closeApp();
		} catch (AppAlreadyClosingException e) {
			// NOTHING TO DO HERE	
		}
	}

	/**
	 * Returns the live vector, not a copy, so callers see later replacements only if they call
	 * again.
	 */
	public Vector<String> getScaleList() {
		return _self_scale_list;
	}
	/**
	 * Entries without an "ssid" string are skipped silently. The list is sorted and then swapped
	 * in whole, so the position helpers never see a half-built list.
	 */
	public void setScaleList(JSONArray scale_list_json) {
    	Vector<String> temp_scale_list = new Vector<String>();
    	
    	for (int i=0;i<scale_list_json.length();i++){
    		String current = "";
			try{
				current = scale_list_json.getJSONObject(i).getString("ssid");
				temp_scale_list.add(current);
			}catch(Exception e){
				
			}	  			    
    	}
    	Collections.sort(temp_scale_list);
    	_self_scale_list = temp_scale_list;
	}
	
	/**
	 * The runnable is run directly on the calling thread, so it returns through the static
	 * current_scale field. The scale matching the current network is preferred when that network
	 * has a random id; otherwise the first entry from ScanResultFactory is used.
	 */
	public synchronized String getFirstAvailableScale(){
		
		Runnable select_scale_runnable = new Runnable(){

			@Override
            public void run() {
				String current_ssid = getCurrentSsid(_self_context);
				String current_random_id = parseScaleRandomIdFromSSID(current_ssid);
				if(!TextUtils.isEmpty(current_random_id)){
					// Already connected
				}else{
					current_random_id = "";
				}
				if(!current_random_id.equals("")){
					ScanResult_ current_scale_ = ScanResultFactory.getBySSID(_self_context, current_ssid);
					current_scale = current_scale_.SSID;
					// An empty SSID from the lookup means the current network was not found, so
					// the code falls back to the first entry.
					if(TextUtils.isEmpty(current_scale_.SSID)){
						current_scale = ScanResultFactory.getFirst(_self_context).SSID;
					}else{
						if(parseScaleRandomIdFromSSID(current_scale_.SSID).equals(current_random_id)){
							current_scale = current_scale_.SSID;
						}else{
							current_scale = ScanResultFactory.getBySSID(_self_context,current_ssid).SSID ;
						}
					}					
				}else{
					current_scale = ScanResultFactory.getFirst(_self_context).SSID;
				}			
            }        };
	    select_scale_runnable.run();

		return current_scale;
		
	}
	/**
	 * Checks run in the order null id, not associated, closing. The connecting flag is cleared in
	 * every case, and the scale counts as connected only if the system reports some connected
	 * network.
	 */
	public void connected(String random_id) throws NotAssociatedException, RandomIdisNullException, AppIsClosingException {
		if(random_id==null){
			throw new RandomIdisNullException("random_id is null");
		}
		if(!isAssociated()){
			throw new NotAssociatedException("You cant be connected...");
		}
		if(isClosing()){
			throw new AppIsClosingException("App is closing...");
		}
		DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"+	random_id	+"\t"+	"connected", CONST_DEBUG_LEVEL);
		_self_is_scale_connecting = false;
		if(getConnectedNetwork(_self_context)!=null){
			stopDemo();
			_self_connected = true;
			_self_connected_random_id  = random_id;
		}else{
			_self_connected = false;
		}
	}
	public boolean isConnecting(){
		if(_self_closing_app)return false;
		return _self_is_scale_connecting;
	}
	/**
	 * Clears the connection state but keeps the association flag. Demo starts only when the sorted
	 * _self_scale_list is empty and the app has focus; scale_list is not consulted.
	 */
	public void abort() {
		_self_is_scale_connecting = false;
		_self_connected = false;
		_self_connected_random_id = null;
		_self_current_SSID = null;
		if(!hasInRangeScales()){
			if(getFocus())
				startDemo();
		}
	}
	public boolean isClosing() {
		return _self_app_closing;
	}
	public boolean isClosed() {
		return _self_app_closed;
	}
	public String getConnectedScaleSSID() {
		return _self_current_SSID;
	}
	public boolean isDemo() {
		return _self_demo_running;
	}
	/**
	 * Position of the connected SSID in the sorted _self_scale_list; throws when not connected or
	 * when the SSID is absent from that list.
	 */
	public int getCurrentScaleIndex() throws Exception {
		if(!isConnected()) throw new NotConnectedException("No current scale index");
		for(int i=0;i<_self_scale_list.size();i++){
			String current = _self_scale_list.get(i);
			if(_self_current_SSID.equals(current)){
				return i;
			}
		}
		throw new Exception("Current scale not found in scale list. this is probably a bug.");
		
	}
	/**
	 * Clamps out-of-range positions. Example: with three entries, 5 becomes 2 and -1 becomes 0;
	 * with an empty list both clamps give 0 and get throws ArrayIndexOutOfBoundsException.
	 */
	public String getScaleRandomIdbyPosition(int me_position){
		 
		if(me_position>=_self_scale_list.size()){
			me_position = _self_scale_list.size()-1;
		}
		if(me_position<0){
			me_position = 0;
		}
		String current_ssid = _self_scale_list.get(me_position);
		String random_id = parseScaleRandomIdFromSSID(current_ssid);
		return random_id;
	}
	public String getLastScaleRandomId(){
		return getScaleRandomIdbyPosition(_self_scale_list.size()-1);
	}
	public String getFirstScaleRandomId(){
		return getScaleRandomIdbyPosition(0);
	}
	
	public boolean hasInRangeScales(){
		return(_self_scale_list.size()>0);
	}
	public boolean hasOneScaleInRange(){
		return(_self_scale_list.size()==1);
	}
	/**
	 * Both selection checks rely on getCurrentScaleIndex, so they throw instead of returning false
	 * when nothing is connected.
	 */
	public boolean isLastScaleSelected() throws Exception {
		int real_position = this.getCurrentScaleIndex();
		return (real_position==(_self_scale_list.size()-1));
	}
	public boolean isFirstScaleSelected() throws Exception {
		int real_position = this.getCurrentScaleIndex();
		return (real_position==0);
	}
	/**
	 * Acts only when the current SSID equals the target set by connect, then completes the
	 * handshake through associated. On NotConnectedException it also broadcasts AV100StopProtocol;
	 * every other exception is only logged.
	 */
	public void checkConnectivity() {
		DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"	+"\t"+	"checkConnectivity"	+	"\t"	, CONST_DEBUG_LEVEL);	
		String ssid = getCurrentSsid(_self_context);
		DebugManager.v(CONST_SERVICE_NAME, _self_context +	"\t"	+"\t"+	"checkConnectivity - associating"	+	"\t"	+ ssid+"=="+_self_connecting_ssid, CONST_DEBUG_LEVEL);
		if(_self_connecting_ssid != null && _self_connecting_ssid.equals(ssid)){
			try {
				associated(ssid);
			} catch (NotConnectedException e) {
	        	Intent stopAV100Protocol = new Intent("AV100StopProtocol");
	        	_self_context.sendBroadcast(stopAV100Protocol);
			    DebugManager.e(CONST_SERVICE_NAME, _self_context +	"\t"+		"\t"+		"autoConnect"+	"\t"+	" Exception received ", e ,CONST_DEBUG_LEVEL);					    	
			} catch (AlreadyAssociatedException e) {
			    DebugManager.e(CONST_SERVICE_NAME, _self_context +	"\t"+		"\t"+		"autoConnect"+	"\t"+	" Exception received ", e ,CONST_DEBUG_LEVEL);					    	
			} catch (SSIDisNullException e) {
			    DebugManager.e(CONST_SERVICE_NAME, _self_context +	"\t"+		"\t"+		"autoConnect"+	"\t"+	" Exception received ", e ,CONST_DEBUG_LEVEL);					    	
				
			} catch (AssociationMismatchException e) {
			    DebugManager.e(CONST_SERVICE_NAME, _self_context +	"\t"+		"\t"+		"autoConnect"+	"\t"+	" Exception received ", e ,CONST_DEBUG_LEVEL);					    	
			}
		}
	}
    /**
     * Returns the first connected network in getAllNetworks order, which is not guaranteed to be
     * Wi-Fi, or null when none is connected.
     */
    public static Network getConnectedNetwork(Context ctx){
    	Network it_network = null;
    	ConnectivityManager connectivityManager
        = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

	    for( Network _me_network: connectivityManager.getAllNetworks()){
	    	NetworkInfo it_network_info  = connectivityManager.getNetworkInfo(_me_network);
	    	if(it_network_info.isConnected()){
	    		it_network = _me_network;
	    		return it_network;
	    	}
	    } 	   
		return it_network;
	}
   
  
	/**
	 * WifiConfiguration keeps SSIDs in quotes, so the lookup compares the quoted form. An existing
	 * profile is reused and enableNetwork's result is returned. Otherwise a WPA/WPA2
	 * pre-shared-key profile is added, the current network dropped, and after a one-second pause
	 * the new one enabled.
	 */
	public static boolean connectSSID(Context ctx, String it_ssid, String it_password) {
		String it_ssidTo = "\"" + it_ssid + "\"";
	    DebugManager.v("PTMWifiScaleState", "Connecting wifi SSID " + it_ssid,CONST_DEBUG_LEVEL);
	    WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> mWifiConfigurations = wifiManager.getConfiguredNetworks();
		if (mWifiConfigurations != null) for (WifiConfiguration exsitingConfig : mWifiConfigurations) {
			if (exsitingConfig.SSID.equals(it_ssidTo)) {
				boolean connected = wifiManager.enableNetwork(exsitingConfig.networkId, true);				
				return connected;
			}
		}
		
		WifiConfiguration _me_wifiConfig = new WifiConfiguration();
		_me_wifiConfig.SSID = it_ssidTo;
	
		// Quotes mark the key as an ASCII passphrase, not a hex key.
		_me_wifiConfig.preSharedKey = "\"" + it_password + "\"";
		_me_wifiConfig.status = WifiConfiguration.Status.ENABLED;
		
		_me_wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN); 
		_me_wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA); 
		// KeyMgmt

		_me_wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK); 
		// Pairwise ciphers
		_me_wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); 
		_me_wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP); 
		// All Group Ciphers
		_me_wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP); 
		_me_wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP); 
		_me_wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104); 
		_me_wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40); 
	
		int _me_netId = wifiManager.addNetwork(_me_wifiConfig);
		
		// addNetwork returns -1 on failure. On success true is returned even if enableNetwork
		// fails, so true means only that the profile was added.
		if(_me_netId != -1) {
			wifiManager.disconnect();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			boolean connected = wifiManager.enableNetwork(_me_netId, true);			
	
			return true;
    	}else{
			return false;
    	}

		
	}
	/**
	 * Clears the closing and association flags and restarts the running state. Wi-Fi is switched
	 * on if it is off; otherwise the current SSID, which can be null or "", is saved under "ssid".
	 */
	public void Init() {
		_self_closing_app = false;
		_self_app_closing = false;
		_self_app_closed = false;		
		_self_associated_SSID = false;
	    DebugManager.v(CONST_SERVICE_NAME, _self_context+	"\t\t"	+	"Init"	, CONST_DEBUG_LEVEL);
	    WifiManager wifiManager;
	    wifiManager = (WifiManager)(_self_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
	    _self_running = true;
	   	if(!wifiManager.isWifiEnabled()){
	   		wifiManager.setWifiEnabled(true);
	    } else {
	        String ssid = getCurrentSsid (_self_context);
	        UtilitiesGeneral.setSharedParameter(_self_context, "ssid", ssid);	        
	    }
	
	}
	/**
	 * Unlike connect, it has no focus check and uses the default password and default SSID prefix
	 * instead of the saved settings. A true result from connectSSID is taken as association, and
	 * the protocol service starts at once.
	 */
	public void reconnectToLast() throws AlreadyConnectedException, ConnectingException, DemoException, WifiNotConnectedException {
		if(isConnecting()){
			throw new ConnectingException("Already connecting Abort first");
		}
		if(isConnected()){
			throw new AlreadyConnectedException("Already connected disconnect first");
		}
		if(isDemo()){
			throw new DemoException("App is in demo context");
		}
		_self_is_scale_connecting = true;
    	ConnectivityManager connectionManager = (ConnectivityManager)_self_context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo wifiNetwork = connectionManager.getActiveNetworkInfo();
		if (wifiNetwork != null) {	
			boolean connected_to_something = false;
			String ssid= getFirstAvailableScale();
			if(!TextUtils.isEmpty(ssid)){
				connected_to_something = connectSSID(_self_context, ssid, default_networkPass);		
			}
			wifiNetwork.isConnected();
			ssid = getCurrentSsid(_self_context);
			_self_current_SSID = ssid;
			// connectSSID returns true once a new profile is added, so the scale is marked
			// associated before the system reports the link.
			if(connected_to_something){
				String current_ssid = getCurrentSsid(_self_context);
				String current_random = parseScaleRandomIdFromSSID(current_ssid);
				_self_connected_random_id = current_random;
				_self_current_SSID = ssid;
				_self_associated_SSID = true;
				UtilitiesGeneral.setSharedParameter(_self_context, "current_scale_ssid", ssid);	        
				_self_connecting_ssid = default_SSID_ROOT+"_"+current_random;
				startPTMAV100ProtocolService(current_ssid, current_random);
			}else{
				throw new WifiNotConnectedException("Wifi configuration profile not loaded correctly");
			}
		}
		
	}

	/**
	 * Static flag accessors; resumeApp reads the Wi-Fi scale service flag to decide whether to
	 * start that service.
	 */
	public static boolean is_ptmWifiScaleService_running() {
		return _ptmWifiScaleService_running;
	}
	public static void set_ptmWifiScaleService_running(boolean _ptmWifiScaleService_running) {
		PTMWifiScaleState._ptmWifiScaleService_running = _ptmWifiScaleService_running;
	}
	public static boolean is_ptmAv100ProtocolService_running() {
		return _ptmAv100ProtocolService_running;
	}
	public static void set_ptmAv100ProtocolService_running(boolean _ptmAv100ProtocolService_running) {
		PTMWifiScaleState._ptmAv100ProtocolService_running = _ptmAv100ProtocolService_running;
	}


}
