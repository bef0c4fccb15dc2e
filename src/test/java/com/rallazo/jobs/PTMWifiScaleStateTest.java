/*
 * Robolectric tests of PTMWifiScaleState, which holds the sorted scale list built from scans and
 * the connection status, including the guards on connect and closeApp. Each test starts from
 * ScaleJobsTest.freshState. The shadow WifiManager plays the radio, and joinRadio sets the SSID
 * that connect checks. Static flags such as focus, demo and closing are shared by every test in
 * the process. Tests that change them set them back before they end, so later tests start clean.
 */
package com.rallazo.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.rallazo.myscale.ScaleJobsTest;
import com.rallazo.myscale.ScaleLinkTest;
import com.rallazo.wifi.model.ScanResult_;
import com.rallazo.wifi.model.factory.ScanResultFactory;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;

@RunWith(RobolectricTestRunner.class)
public class PTMWifiScaleStateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /**
     * Builds a fresh state whose scale list comes from the given JSON array. The org.json parser
     * accepts the unquoted keys and single-quoted strings used in these tests.
     */
    private PTMWifiScaleState listOf(String json) throws Exception {
        PTMWifiScaleState state = ScaleJobsTest.freshState(app);
        state.setScaleList(new JSONArray(json));
        return state;
    }

    /**
     * The order is required. connect throws AlreadyConnectedException while a scale is connected,
     * so the state is disconnected first. The radio is then joined to the scale's SSID, so the
     * attempt completes instead of staying pending.
     */
    private void connectTo(PTMWifiScaleState state, String id) throws Exception {
        state.setDisconnected();
        ScaleJobsTest.joinRadio(wifi, "MyScale_" + id);
        state.connect(id);
    }

    @Test
    public void scaleListIsSortedAndPositionsAreClamped() throws Exception {
        // The entry without an ssid is dropped, which leaves three names sorted alphabetically.
        // Ids are the part after the prefix. Positions are clamped to 0..2, so 5 gives C3 and -1
        // gives A1.
        PTMWifiScaleState state = listOf("[{ssid:'MyScale_C3'},{ssid:'MyScale_A1'},{name:'x'},{ssid:'MyScale_B2'}]");
        assertEquals(Arrays.asList("MyScale_A1", "MyScale_B2", "MyScale_C3"), state.getScaleList());
        assertEquals("B2", state.getScaleRandomIdbyPosition(1));
        assertEquals("C3", state.getScaleRandomIdbyPosition(5));
        assertEquals("A1", state.getScaleRandomIdbyPosition(-1));
        assertEquals("A1", state.getFirstScaleRandomId());
        assertEquals("C3", state.getLastScaleRandomId());

        // A one-entry list counts as exactly one scale in range, and an empty list counts as none.
        state.setScaleList(new JSONArray("[{ssid:'MyScale_A1'}]"));
        assertTrue(state.hasOneScaleInRange());
        state.setScaleList(new JSONArray());
        assertFalse(state.hasInRangeScales());
    }

    @Test
    public void firstAndLastScaleSelectedFollowTheConnectedScale() throws Exception {
        PTMWifiScaleState state = listOf("[{ssid:'MyScale_A1'},{ssid:'MyScale_B2'},{ssid:'MyScale_C3'}]");
        // With no scale connected, the first/last checks throw instead of returning false.
        assertThrows(NotConnectedException.class, state::isFirstScaleSelected);
        connectTo(state, "A1");
        assertTrue(state.isFirstScaleSelected());
        assertFalse(state.isLastScaleSelected());
        connectTo(state, "B2");
        assertFalse(state.isFirstScaleSelected());
        assertFalse(state.isLastScaleSelected());
        connectTo(state, "C3");
        assertTrue(state.isLastScaleSelected());
    }

    @Test
    public void connectRefusesWithoutFocusWhileConnectingWhenConnectedAndInDemo() throws Exception {
        PTMWifiScaleState state = ScaleJobsTest.freshState(app);
        state.connect("B2"); // the radio is elsewhere: the attempt stays pending
        assertTrue(state.isConnecting());
        // A second attempt while the first is still pending is refused.
        assertThrows(ConnectingException.class, () -> state.connect("B2"));
        // Focus is static. It is set back to true at once, because a leftover false would make
        // every later connect fail with NoFocusException.
        PTMWifiScaleState.setFocus(false);
        assertThrows(NoFocusException.class, () -> state.connect("B2"));
        PTMWifiScaleState.setFocus(true);

        connectTo(state, "A1");
        assertThrows(AlreadyConnectedException.class, () -> state.connect("A1"));
        state.setDisconnected();
        // The demo flag is also static and is cleared before the test ends.
        PTMWifiScaleState._self_demo_running = true;
        assertThrows(DemoException.class, () -> state.connect("A1"));
        PTMWifiScaleState._self_demo_running = false;
    }

    @Test
    public void closeAppThrowsOnlyWhileClosingAndRunsAgainOnceClosed() throws Exception {
        PTMWifiScaleState state = ScaleJobsTest.freshState(app);
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"MyScale_A1\"";
        wifi.addNetwork(saved);
        // closeApp removes the saved scale network from the radio's configured list. It leaves the
        // state closed, with the closing flag not set.
        state.closeApp();
        assertTrue(wifi.getConfiguredNetworks().isEmpty());
        assertTrue(state.isClosed());
        assertFalse(state.isClosing());

        state.closeApp(); // the first call's setDisconnected cleared the closing flag
        // Forcing the static closing flag makes the throwing form of closeApp fail, while
        // closeApp(false) accepts the same condition.
        PTMWifiScaleState._self_app_closing = true;
        assertThrows(AppAlreadyClosingException.class, state::closeApp);
        state.closeApp(false); // swallowed
        assertTrue(state.isClosed());
        state.resetVariable();
    }

    @Test
    public void reconnectToLastJoinsTheFirstStoredScale() throws Exception {
        PTMWifiScaleState state = ScaleJobsTest.freshState(app);
        // Stores one scan result for A1. reconnectToLast then configures that network, and its
        // SSID is in quotes, as WifiConfiguration requires.
        ScanResultFactory.idemUpdate(app, new ScanResult_().convertTo(
                ShadowScanResult.newInstance("MyScale_A1", "aa:01", "[WPA2-PSK]", -50, 2412)));
        state.reconnectToLast();
        assertEquals("\"MyScale_A1\"", wifi.getConfiguredNetworks().get(0).SSID);
    }

    @Test
    public void theScanServiceDisconnectsTheScaleWhenItsLoopHasEnded() throws Exception {
        PTMWifiScaleState state = ScaleJobsTest.freshState(app);
        connectTo(state, "A1");
        // Stop ends the scan loop before the service runs. onHandleIntent therefore returns, and
        // the service stops itself.
        state.Stop();
        Intent scan = new Intent(app, PTMWiFiScaleService.class);
        ServiceController<PTMWiFiScaleService> service = Robolectric.buildService(PTMWiFiScaleService.class, scan).create();
        service.get().onStartCommand(scan, 0, 1);
        // Waits up to 5 seconds for the self-stop, then checks that the connection to A1 was
        // dropped on the way out.
        ScaleLinkTest.waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 5000, true);
        service.destroy();
        assertFalse(state.isConnected());
    }
}
