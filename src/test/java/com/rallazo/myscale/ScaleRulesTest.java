/*
 * Checks the pure rules under the scale code: the line parsers in UtilitiesGeneral, the SSID
 * helpers and updateScales in PTMWifiScaleState, and the ScanResultFactory table. Each test starts
 * and ends with ScaleLinkTest.resetScaleState, which clears the singleton and the database handle.
 * The scan helper here is also used by ScaleLinkTest to feed the shadow WifiManager.
 */
package com.rallazo.myscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;

import com.rallazo.jobs.PTMWifiScaleState;
import com.rallazo.messages.AV100Packet;
import com.rallazo.stuff.Splitter;
import com.rallazo.stuff.UtilitiesGeneral;
import com.rallazo.wifi.model.ScanResult_;
import com.rallazo.wifi.model.factory.ScanResultFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.List;

/** The rules the scale jobs rest on: the line parsers, the SSID parts, the scale list and the scan table. */
@RunWith(RobolectricTestRunner.class)
public class ScaleRulesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ScaleLinkTest.resetScaleState(app);
    }

    @After
    public void tearDown() throws Exception {
        ScaleLinkTest.resetScaleState(app);
    }

    private static AV100Packet parse(String line) {
        // Encodes the line with the platform's default charset, which is enough for the ASCII
        // lines used here.
        return UtilitiesGeneral.parseAV100Packet(line.getBytes());
    }

    @Test
    public void parseAV100PacketReadsWeightLabelsIconsAndKeys() {
        AV100Packet p = parse("1 0010P 12.345L0TOTAL\u0017L1 12:CORN \u0017K105\u0017"
                + "I006I109I20AI300IA07KD01");
        assertEquals("1", p.getConn());
        assertEquals("0010", p.getWindow());
        assertEquals("12.345", p.getPeso());
        assertEquals("TOTAL", p.getLabel_0());
        assertEquals("12:CORN", p.getLabel_1());
        assertEquals("05", p.getKey_1());
        // the last token is read again as 4-character groups, the last one too; icons 10-15 and
        // keys 10-13 are tagged A-F like the labels
        assertEquals(Arrays.asList("06", "09", "0A", "00", "07", "01"), Arrays.asList(p.getIcona_0(),
                p.getIcona_1(), p.getIcona_2(), p.getIcona_3(), p.getIcona_10(), p.getKey_13()));

        // Two spaces where the weight would be leave the weight null. The labels are still read.
        AV100Packet alert = parse("0 0200  L0ALARM\u0017L1Tank empty");
        assertNull(alert.getPeso());
        assertEquals("0", alert.getConn());
        assertEquals("ALARM", alert.getLabel_0());
        assertEquals("Tank empty", alert.getLabel_1());
        // Splitter keeps the shorter remainder as the last group: 10 characters in groups of 4
        // give 4, 4 and 2.
        assertEquals(Arrays.asList("abcd", "efgh", "ij"), Splitter.split("abcdefghij", 4));

        // Too short to hold the window code, so there is no packet.
        assertNull(parse("1 020"));
        AV100Packet bare = parse("1 0000");
        assertEquals("0000", bare.getWindow());
        assertNull(bare.getPeso());
        assertNull(bare.getLabel_0());
        assertEquals("0010", parse("1 0010P").getWindow()); // shorter than the weight's place
    }

    @Test
    public void parseAV100Packet250ReadsLabelZeroAndOne() {
        AV100Packet both = UtilitiesGeneral.parseAV100Packet250("1 0300L0CARICO\u0017L1250.5\u0017".getBytes());
        assertEquals("0300", both.getWindow());
        assertEquals("CARICO", both.getLabel_0());
        assertEquals("250.5", both.getLabel_1());

        AV100Packet one = UtilitiesGeneral.parseAV100Packet250("1 0300L1250.5\u0017".getBytes());
        assertNull(one.getLabel_0());
        assertEquals("250.5", one.getLabel_1());

        AV100Packet broken = UtilitiesGeneral.parseAV100Packet250("1 0300L0X".getBytes());
        assertNull(broken.getLabel_0());
        assertNull(broken.getLabel_1());
        assertNull(UtilitiesGeneral.parseAV100Packet250("1 03".getBytes()));
    }

    @Test
    public void ssidGivesPrefixAndRandomId() {
        assertEquals("A1B2", PTMWifiScaleState.parseScaleRandomIdFromSSID("MyScale_A1B2"));
        assertEquals("A1B2", PTMWifiScaleState.parseScaleRandomIdFromSSID("\"MyScale_A1B2\""));
        assertEquals("A1", PTMWifiScaleState.parseScaleRandomIdFromSSID("MyScale__A1_x"));
        assertEquals("", PTMWifiScaleState.parseScaleRandomIdFromSSID("MyScale"));
        assertNull(PTMWifiScaleState.parseScaleRandomIdFromSSID(null));
        assertEquals("MyScale", PTMWifiScaleState.getPre("MyScale_A1B2"));
        assertEquals("", PTMWifiScaleState.getPre("___"));
    }

    /**
     * Only SSIDs with the prefix and an id part are kept, so HomeNet and the bare MyScale are
     * dropped. A later scan replaces the list, so MyScale_A1 is gone after the second scan. The
     * list is sent as JSON with each scale's active flag set to false. An empty scan sets the
     * no-GPS flag, leaves the list as it was and ends with a NoGPSEnabled broadcast.
     */
    @Test
    public void updateScalesKeepsNewAndSeenScalesAndTakesAnEmptyScanAsLocationOff() throws Exception {
        PTMWifiScaleState state = PTMWifiScaleState.getInstance(app);
        PTMWifiScaleState.setFocus(false); // keeps autoConnect from joining

        state.updateScales(scan("MyScale_A1", "HomeNet", "MyScale", "MyScale_B2"));
        assertEquals(Arrays.asList("MyScale_A1", "MyScale_B2"), state.scale_list);
        assertEquals("{\"ssid_list\":[{ \"ssid\":\"MyScale_A1\", \"active\":\"false\"},"
                + "{ \"ssid\":\"MyScale_B2\", \"active\":\"false\"}]}", lastBroadcast("AV100WifiScaleListAvailable"));

        state.updateScales(scan("MyScale_B2", "MyScale_C3"));
        assertEquals(Arrays.asList("MyScale_B2", "MyScale_C3"), state.scale_list);

        state.updateScales(scan());
        assertTrue(state._self_no_gps_enabled);
        assertEquals(Arrays.asList("MyScale_B2", "MyScale_C3"), state.scale_list);
        assertEquals("NoGPSEnabled", shadowOf(app).getBroadcastIntents()
                .get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    /**
     * A row with a known BSSID replaces that row's SSID and level. A new BSSID adds a row. Lookups
     * on an empty table, or for an unknown SSID, return a row with a null SSID rather than null.
     */
    @Test
    public void idemUpdateUpdatesByBssidElseInsertsAndEmptyLookupsGiveEmptyRows() {
        assertTrue(ScanResultFactory.getList(app).isEmpty());
        assertNull(ScanResultFactory.getFirst(app).SSID);
        assertNull(ScanResultFactory.getBySSID(app, "MyScale_A1").SSID);

        ScanResultFactory.idemUpdate(app, row("MyScale_A1", "aa:01", -70));
        ScanResultFactory.idemUpdate(app, row("MyScale_A1x", "aa:01", -40));
        List<ScanResult_> rows = ScanResultFactory.getList(app);
        assertEquals(1, rows.size());
        assertEquals("MyScale_A1x", rows.get(0).SSID);
        assertEquals(-40, rows.get(0).level);
        // Converting a stored row back keeps its SSID.
        assertEquals("MyScale_A1x", new ScanResult_().convertFrom(rows.get(0)).SSID);

        ScanResultFactory.idemUpdate(app, row("MyScale_A1x", "bb:02", -50));
        rows = ScanResultFactory.getList(app);
        assertEquals(2, rows.size());
        assertTrue(!rows.get(0).BSSID.equals(rows.get(1).BSSID));
        assertNull(ScanResultFactory.getBySSID(app, "MyScale_Z9").SSID);
    }

    private static ScanResult_ row(String ssid, String bssid, int level) {
        // Builds a table row from a shadow ScanResult with fixed security and frequency values.
        return new ScanResult_().convertTo(ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK]", level, 2412));
    }

    static List<ScanResult> scan(String... ssids) {
        ScanResult[] results = new ScanResult[ssids.length];
        for (int i = 0; i < ssids.length; i++) {
            // The BSSID ends with the index, so each result in one scan has a distinct BSSID. All
            // share the same level and frequency.
            results[i] = ShadowScanResult.newInstance(ssids[i], "aa:bb:cc:00:00:0" + i, "[WPA2-PSK]", -50, 2412);
        }
        return Arrays.asList(results);
    }

    /**
     * Returns the message extra of the last broadcast with this action, or null if there is none.
     */
    private String lastBroadcast(String action) {
        String message = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) message = i.getStringExtra("message");
        }
        return message;
    }
}
