/*
 * End-to-end Robolectric tests that drive the app's services and screens against a ScaleStandIn
 * listening on a local port. The shadow WifiManager supplies scan results and the joined network.
 * Helpers reset the shared state (freshState), fake a join (joinRadio), and send scans as
 * broadcasts while waiting for the scan store's background work (scan, radioSays). Services and
 * activities are started with their teardown queued in cleanup. stopWhatRuns runs that queue in
 * list order and then resets the state, so no loop, thread or flag carries over to the next test.
 */
package com.rallazo.myscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rallazo.frags.LoadFragment;
import com.rallazo.frags.LoadUnload250Fragment;
import com.rallazo.frags.TotalWeightFragment;
import com.rallazo.jobs.PTMAV100ProtocolService;
import com.rallazo.jobs.PTMWiFiScaleService;
import com.rallazo.jobs.PTMWifiScaleState;
import com.rallazo.stuff.UtilitiesGeneral;
import com.rallazo.wifi.jobs.ScaleConnectionService;
import com.rallazo.wifi.model.factory.ScanResultFactory;

import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.ScaleStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScaleJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Teardown actions run in list order. The scale link and the scan-loop stop are inserted at
     * index 0, so they run before the service and activity destroys that were queued earlier.
     */
    private final List<Runnable> cleanup = new ArrayList<>();

    @After
    public void stopWhatRuns() throws Exception {
        for (Runnable r : cleanup) r.run();
        freshState(app); // leave no closing, demo or joined state to later tests
    }

    /** The state singleton and the database as on a fresh start; the scale address is the stand-in's. */
    public static PTMWifiScaleState freshState(Application app) throws Exception {
        // PTMWifiScaleStateTest uses this helper too, which is why it is public and static.
        ScaleLinkTest.resetScaleState(app);
        return PTMWifiScaleState.getInstance(app);
    }

    /** The radio is joined to this network. */
    public static void joinRadio(WifiManager wifi, String ssid) {
        // Sets the SSID the shadow WifiManager reports as connected. connect compares it with the
        // requested scale, and if they differ the attempt stays pending.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * Polls through ScaleLinkTest.waitFor with a limit of 15 seconds.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        ScaleLinkTest.waitFor(done, 15000, true);
    }

    private void scan(String... ssids) throws InterruptedException {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < ssids.length; i++) {
            // Each BSSID ends in the result's index, so the addresses are distinct for up to ten
            // SSIDs. All results share signal -50 and frequency 2412. With no arguments, the scan
            // result list is empty.
            results.add(ShadowScanResult.newInstance(ssids[i], "00:11:22:33:44:0" + i, "[WPA2-PSK-CCMP]", -50, 2412));
        }
        shadowOf(wifi).setScanResults(results);
        radioSays(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    }

    private void radioSays(String action) throws InterruptedException {
        // The broadcast is delivered on the main looper, so the looper is idled to let the
        // receivers run.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        // the scan store handles it on AsyncTask's serial executor: wait until that work is done
        CountDownLatch handled = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so this task runs only after the work queued
        // before it. The await times out after 15 seconds.
        AsyncTask.execute(handled::countDown);
        assertTrue(handled.await(15, TimeUnit.SECONDS));
        // Idles again so that anything the background work posted back to the main thread also
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scanStore() {
        // Creates ScaleConnectionService, the scan store that scan and radioSays depend on. Call
        // this before broadcasting. The service is destroyed during cleanup.
        ServiceController<ScaleConnectionService> c = Robolectric.buildService(ScaleConnectionService.class).create();
        cleanup.add(c::destroy);
    }

    /** Runs an IntentService's onHandleIntent on its own thread, as the phone does; destroyed after the test. */
    private <T extends Service> T run(Class<T> cls, Intent intent) {
        ServiceController<T> c = Robolectric.buildService(cls, intent).create();
        cleanup.add(c::destroy); // the phone destroys a stopped service: this ends its thread
        // Passes the intent with flags 0 and startId 1, as the system would on a first start.
        c.get().onStartCommand(intent, 0, 1);
        return c.get();
    }

    private boolean registered(String action) {
        // True once some receiver matches the action. Tests use this to wait until a service has
        // finished registering.
        return shadowOf(app).hasReceiverForIntent(new Intent(action));
    }

    private <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // Fails here if the previous screen navigated to a different activity. Pause, stop and
        // destroy are queued so the activity goes through its full teardown.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        cleanup.add(() -> c.pause().stop().destroy());
        return c.get();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The scale stand-in on 127.0.0.1:8000 and the app's link to it, as after joining MyScale_A1. */
    private ScaleStandIn linkedScale() throws Exception {
        PTMWifiScaleState state = freshState(app);
        ScaleStandIn scale = new ScaleStandIn(null);
        // Retries every half second for up to two minutes. Any other failure, or a BindException
        // after the limit, is passed on to the test.
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(500)) {
            try {
                scale.start("127.0.0.1");
                break;
            } catch (BindException busy) { // port 8000 briefly held by another run on this machine
                if (System.currentTimeMillis() > end) throw busy;
            }
        }
        // Joining before connect lets the attempt complete, and that queues the protocol service,
        // which run then starts.
        joinRadio(wifi, "MyScale_A1");
        state.connect("A1");
        PTMAV100ProtocolService link = run(PTMAV100ProtocolService.class, shadowOf(app).getNextStartedService());
        // Runs first in cleanup: it tells the protocol to stop, stops the scale, and waits for the
        // service to stop itself. A timeout is ignored so the rest of the cleanup still runs.
        cleanup.add(0, () -> {
            app.sendBroadcast(new Intent("AV100StopProtocol"));
            scale.stop();
            try { waitFor(() -> shadowOf(link).isStoppedBySelf()); } catch (Exception e) { }
        });
        return scale;
    }

    /** Ends PTMWiFiScaleService's scan loop and waits until its thread has left it. */
    private static void stopScanLoop(PTMWifiScaleState state) {
        // Stop only signals the loop. The wait lasts until the service's running flag shows its
        // thread has left the loop.
        state.Stop();
        try { waitFor(() -> !PTMWifiScaleState.is_ptmWifiScaleService_running()); } catch (Exception e) { }
    }

    private Intent started(Class<?> cls) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so intents for other classes seen
        // while polling are discarded.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(cls.getName()));
        return next[0];
    }

    private void touch(View key, int action) {
        // A single event with the given action at time 0 and position 0,0. Idling lets the
        // handlers posted by the touch run.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keyboardKeysGoToTheScaleAndItsPanelFollowsTheWindow() throws Exception {
        ScaleStandIn scale = linkedScale();
        // Linking the scale makes the app open TotalWeightActivity by itself, so that intent is
        // awaited instead of built here.
        TotalWeightActivity screen = launch(TotalWeightActivity.class, started(TotalWeightActivity.class));
        // This icon opens the keyboard screen, which starts with the total weight panel.
        screen.findViewById(R.id.status_icon_3).performClick();
        PTMKeyboardActivity keyboard = launch(PTMKeyboardActivity.class, shadowOf(app).getNextStartedActivity());
        waitFor(() -> keyboard.getSupportFragmentManager().findFragmentById(R.id.lower_fragment) instanceof TotalWeightFragment
                && text(keyboard, R.id.weight_display_txt).equals("1234.5")); // the panel comes with the next line

        // Pressing LOAD makes the scale record W0000T000000004. Once the scale reports window
        // 0100, the app opens LoadActivity and shows the Load panel. Releasing the key sends the
        // code ending in zeros.
        touch(keyboard.findViewById(R.id.LOAD_BTN), MotionEvent.ACTION_DOWN);
        waitFor(() -> scale.replies().contains("W0000T000000004") && scale.window().equals("0100"));
        started(LoadActivity.class);
        waitFor(() -> keyboard.getSupportFragmentManager().findFragmentById(R.id.lower_fragment) instanceof LoadFragment
                && text(keyboard, R.id.title_1_txt).equals("Load"));
        touch(keyboard.findViewById(R.id.LOAD_BTN), MotionEvent.ACTION_UP);
        waitFor(() -> scale.replies().contains("W0100T000000000"));

        // Window 0300 switches the panel to the 250 load/unload fragment, and CLOSE there does not
        // finish the keyboard. After window 0000 restores the total weight panel, CLOSE does
        // finish it.
        scale.setWindow("0300");
        waitFor(() -> keyboard.getSupportFragmentManager().findFragmentById(R.id.lower_fragment) instanceof LoadUnload250Fragment);
        keyboard.findViewById(R.id.CLOSE_BTN).performClick();
        assertFalse(keyboard.isFinishing());
        scale.setWindow("0000");
        waitFor(() -> keyboard.getSupportFragmentManager().findFragmentById(R.id.lower_fragment) instanceof TotalWeightFragment);
        keyboard.findViewById(R.id.CLOSE_BTN).performClick();
        assertTrue(keyboard.isFinishing());
    }

    @Test
    public void protocolSendsTF00000001OnTwoRepliesAfterAViewChange() throws Exception {
        ScaleStandIn scale = linkedScale();
        // The first three codes the scale records after linking are TF00000001 twice, then
        // T000000000.
        waitFor(() -> scale.replies().size() >= 3);
        assertEquals(Arrays.asList("W0000TF00000001", "W0000TF00000001", "W0000T000000000"), scale.replies().subList(0, 3));
    }

    @Test
    public void settingsFromTheMenuSaveOrAbortAndTheSavedApIsJoined() throws Exception {
        PTMWifiScaleState state = freshState(app);
        // initMyscale writes the defaults. Stored credentials are added so that the settings
        // screen has values to show.
        UtilitiesGeneral.initMyscale(app);
        UtilitiesGeneral.setSharedParameter(app, "username", "demo");
        UtilitiesGeneral.setSharedParameter(app, "password", "demo1");
        TotalWeightActivity screen = launch(TotalWeightActivity.class, new Intent(app, TotalWeightActivity.class));

        shadowOf(screen).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(app).getNextStartedActivity();
        SettingsActivity settings = launch(SettingsActivity.class, open);
        // The fields show the stored credentials followed by the default AP name and password.
        assertEquals(Arrays.asList("demo", "demo1", "MyScale", "123456789"), Arrays.asList(text(settings, R.id.username_edt),
                text(settings, R.id.password_edt), text(settings, R.id.ap_name_edt), text(settings, R.id.ap_password_edt)));
        ((TextView) settings.findViewById(R.id.ap_name_edt)).setText("Barn");
        ((TextView) settings.findViewById(R.id.ap_password_edt)).setText("secret99");
        // Saving finishes the screen. Reopening it with the same intent shows the saved AP name.
        settings.findViewById(R.id.save_btn).performClick();
        assertTrue(settings.isFinishing());

        SettingsActivity again = launch(SettingsActivity.class, open);
        assertEquals("Barn", text(again, R.id.ap_name_edt));
        ((TextView) again.findViewById(R.id.ap_name_edt)).setText("Other");
        // Abort finishes the screen without writing, so the values saved earlier remain.
        again.findViewById(R.id.abort_btn).performClick();
        assertTrue(again.isFinishing());
        assertEquals("Barn", UtilitiesGeneral.getStringSharedParameter(app, "ap_name"));
        assertEquals("secret99", UtilitiesGeneral.getStringSharedParameter(app, "network_password"));

        // scans keep only the saved AP name's networks, and joining uses the saved name and password
        PTMWifiScaleState.setFocus(false);
        scanStore();
        scan("Barn_B2", "MyScale_C3", "HomeNet");
        // Only the network named with the saved AP name is kept, in both scale_list and the scan
        // store. The default-named scale and HomeNet are dropped.
        assertEquals(Arrays.asList("Barn_B2"), state.scale_list);
        assertEquals("Barn_B2", ScanResultFactory.getList(app).get(0).SSID);
        // Focus is turned back on before connect, because connect refuses without it.
        PTMWifiScaleState.setFocus(true);
        state.connect("B2");
        // The last enabled network is the one connect configured. Its SSID and key are in quotes,
        // as WifiConfiguration requires.
        WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals("\"Barn_B2\"", joined.SSID);
        assertEquals("\"secret99\"", joined.preSharedKey);
    }

    @Test
    public void settingsBackAsksBeforeExitAndTheDialogsFocusKeepsTheScreen() throws Exception {
        PTMWifiScaleState state = freshState(app);
        UtilitiesGeneral.initMyscale(app);
        SettingsActivity settings = launch(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        settings.onBackPressed();
        settings.onWindowFocusChanged(false); // the dialog takes the focus
        // Negative leaves settings open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isFinishing());

        // Focus comes back before the second back press. The positive button then finishes
        // settings and leaves the state closed.
        settings.onWindowFocusChanged(true);
        settings.onBackPressed();
        settings.onWindowFocusChanged(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        assertTrue(state.isClosed());
    }

    @Test
    public void slidebarArrowChangesToTheOtherScale() throws Exception {
        PTMWifiScaleState state = freshState(app);
        joinRadio(wifi, "MyScale_A1");
        state.connect("A1");
        // A1's protocol service intent is kept so it can be compared later with the service that
        // gets stopped.
        Intent linkA1 = shadowOf(app).getNextStartedService();
        run(PTMWiFiScaleService.class, new Intent(app, PTMWiFiScaleService.class));
        // The scan loop is stopped first during cleanup, so its thread has ended before the
        // services are destroyed.
        cleanup.add(0, () -> stopScanLoop(state));
        waitFor(() -> registered("AV100ChangeScale"));
        TotalWeightActivity screen = launch(TotalWeightActivity.class, new Intent(app, TotalWeightActivity.class));
        scanStore();
        // Two scales are in range, sorted so that A1 is first and B2 is last. The empty result
        // list that follows stops the scan service from adding anything.
        scan("MyScale_B2", "MyScale_A1");
        shadowOf(wifi).setScanResults(null); // the scan service's own scans find nothing more

        assertEquals("MyScale A1", text(screen, R.id.unit_version_txt));
        // A1 is the first scale, so the back arrow has no listener and the forward arrow leads to
        // B2 through LoadingActivity's random_id extra.
        assertFalse(screen.findViewById(R.id.back_img).hasOnClickListeners());
        screen.findViewById(R.id.forward_img).performClick();
        Intent change = shadowOf(app).getNextStartedActivity();
        assertEquals("B2", change.getStringExtra("random_id"));
        LoadingActivity loading = launch(LoadingActivity.class, change);
        shadowOf(Looper.getMainLooper()).idle();
        // Changing scale stops A1's protocol service and enables B2's network.
        assertEquals(linkA1, shadowOf(app).getNextStoppedService());
        WifiConfiguration enabled = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first);
        assertEquals("\"MyScale_B2\"", enabled.SSID);

        // Once the radio reports B2, the network broadcast completes the connection and starts
        // only B2's protocol service, and the loading screen shows the associated message.
        joinRadio(wifi, "MyScale_B2");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MyScale_B2", state.getConnectedScaleSSID());
        assertEquals(Collections.singleton("B2"), state._self_scales.keySet()); // its protocol service started
        assertEquals(loading.getString(R.string.associated), text(loading, R.id.logMessageTextView));
    }

    @Test
    public void backThenOkClosesTheAppAbortKeepsTheScreenAndALaterStartReachesTheScaleAgain() throws Exception {
        PTMWifiScaleState state = freshState(app);
        joinRadio(wifi, "MyScale_A1");
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"MyScale_A1\"";
        // The saved network lets the test check that closing the app removes it.
        wifi.addNetwork(saved);
        state.connect("A1");
        PTMAV100ProtocolService link = run(PTMAV100ProtocolService.class, shadowOf(app).getNextStartedService());
        run(PTMWiFiScaleService.class, new Intent(app, PTMWiFiScaleService.class));
        waitFor(() -> registered("AV100ChangeScale") && registered("AV100KeyPresssed"));
        TotalWeightActivity screen = launch(TotalWeightActivity.class, new Intent(app, TotalWeightActivity.class));

        screen.onBackPressed();
        // Negative keeps the screen open and the scale connected.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertTrue(state.isConnected());

        screen.onBackPressed();
        // Positive closes the app: the saved network is removed, the scale is disconnected and the
        // state is closed. A loading screen is started that shows the closing message and
        // finishes, the scan store is stopped, and the protocol service and scan loop both end.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertFalse(state.isConnected());
        assertTrue(state.isClosed());
        Intent closing = shadowOf(app).getNextStartedActivity();
        LoadingActivity loading = launch(LoadingActivity.class, closing);
        assertEquals(loading.getString(R.string.closing), text(loading, R.id.logMessageTextView));
        assertTrue(loading.isFinishing());
        assertEquals(ScaleConnectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        waitFor(() -> shadowOf(link).isStoppedBySelf() && !PTMWifiScaleState.is_ptmWifiScaleService_running());

        // a later start in the same process, with the saved profile, scans again and reaches the scale
        UtilitiesGeneral.initMyscale(app);
        UtilitiesGeneral.setSharedParameter(app, "profile_ok", true);
        // Grants every permission in the manifest, so the start screen goes straight on to
        // loading.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
                app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Cleared so that the next started service is the one this launch starts.
        shadowOf(app).clearStartedServices();
        launch(MainActivity.class, new Intent(app, MainActivity.class));
        launch(LoadingActivity.class, started(LoadingActivity.class));
        scanStore();
        shadowOf(wifi).setScanResults(ScaleRulesTest.scan("MyScale_A1"));
        run(PTMWiFiScaleService.class, shadowOf(app).getNextStartedService());
        cleanup.add(0, () -> stopScanLoop(state));
        // The test ends once a protocol service start is seen, which means the scale was found and
        // joined again.
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            return next != null && next.getComponent().getClassName().equals(PTMAV100ProtocolService.class.getName());
        });
    }

    @Test
    public void partialWeightExitTellsTheServicesItIsDestroyed() throws Exception {
        freshState(app);
        ActivityController<PartialWeightActivity> c = Robolectric.buildActivity(PartialWeightActivity.class,
                new Intent(app, PartialWeightActivity.class)).setup();
        // Confirming the exit finishes the activity. Destroying it then sends
        // AV100ActivityDestroyed, which is found among all the broadcasts sent.
        c.get().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) sent.add(i.getAction());
        assertTrue(sent.contains("AV100ActivityDestroyed"));
    }

    @Test
    public void noScaleInRangeRunsTheDemoAndNoNetworksShowsNoWifi() throws Exception {
        PTMWifiScaleState state = freshState(app);
        scanStore();
        // A scan with no scale-named network switches to the demo and opens TotalWeightActivity,
        // which shows that no scale is available.
        scan("HomeNet");
        assertTrue(state.isDemo());
        TotalWeightActivity demo = launch(TotalWeightActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals(demo.getString(R.string.no_scale_available), text(demo, R.id.unit_version_txt));

        // An empty scan sets the flag and shows a dialog titled no wifi available, which appears
        // asynchronously and so is waited for.
        scan();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(state._self_no_gps_enabled);
        assertEquals(demo.getString(R.string.no_wifi_available),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void wifiSwitchedOffWhileConnectedDropsTheConnection() throws Exception {
        PTMWifiScaleState state = freshState(app);
        joinRadio(wifi, "MyScale_A1");
        state.connect("A1");
        assertTrue(state.isConnected());
        scanStore();

        // Turning wifi off and then broadcasting a network change drops the connection and clears
        // the connected SSID.
        wifi.setWifiEnabled(false);
        radioSays(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        assertFalse(state.isConnected());
        assertNull(state.getConnectedScaleSSID());
    }
}
