package com.rallazo.myscale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.rallazo.jobs.PTMAV100ProtocolService;
import com.rallazo.jobs.PTMWifiScaleState;
import com.rallazo.jobs.WifiBroadcastReceiver;
import com.rallazo.wifi.jobs.ScaleConnectionService;
import com.rallazo.wifi.model.AppDatabase;
import com.rallazo.wifi.model.factory.ScanResultFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import keyboard.KeyboardManager;
import standin.ScaleStandIn;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Find and join a scale, and the scale link, through the app's own services and receivers. */
@RunWith(RobolectricTestRunner.class)
public class ScaleLinkTest {

    private Application app;
    /**
     * Teardown actions, appended by the helpers as each service, screen or socket is made. They
     * run last-first, so something made later, such as the protocol service, is stopped before
     * what it uses, such as the scale's server socket.
     */
    private final List<Runnable> cleanups = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetScaleState(app);
    }

    @After
    public void tearDown() throws Exception {
        // Runs in reverse order of registration. Each step has its own try, so one failing step
        // does not skip the rest. Errors are printed rather than rethrown, so they cannot replace
        // the test's own result.
        for (int i = cleanups.size() - 1; i >= 0; i--) {
            try {
                cleanups.get(i).run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        resetScaleState(app); // leave no joined scale or demo flag to later tests
    }

    /**
     * The scan holds one scale SSID and one other network. Only the scale must be stored, given a
     * WPA-PSK profile and enabled. After the phone joins it, the state is associated, and the
     * protocol service is started with the random id and the loopback address.
     */
    @Test
    public void findAndJoinStoresTheScaleJoinsItsNetworkAndStartsTheLink() throws Exception {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // HomeNet has no scale prefix, so the row count of 1 below shows that it was filtered out.
        shadowOf(wm).setScanResults(ScaleRulesTest.scan("HomeNet", "MyScale_A1B2"));

        // after a demo login DoLoginService opens the loading screen; its WifiBroadcastReceiver
        // starts ScaleConnectionService, which the phone then runs
        ActivityController<LoadingActivity> loading = openLoading();
        List<String> shown = record(loading.get().findViewById(R.id.logMessageTextView));
        // The loading screen's first queued service start must be the scan service. It is taken
        // off the queue here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScaleConnectionService.class.getName(), started.getComponent().getClassName());
        ServiceController<ScaleConnectionService> scanner =
                Robolectric.buildService(ScaleConnectionService.class, started).create();
        // Registered now, so the service is destroyed even if a later assertion fails.
        cleanups.add(scanner::destroy);

        // the radio reports its scan
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        // Polls without idling the main looper, for up to 10 s, until the app has enabled a
        // network.
        waitFor(() -> shadowOf(wm).getLastEnabledNetwork() != null, 10000, false);
        assertEquals(1, ScanResultFactory.getList(app).size());
        assertEquals("MyScale_A1B2", ScanResultFactory.getList(app).get(0).SSID);
        // Configured networks keep their SSID in double quotes, so the lookup uses the quoted
        // form.
        WifiConfiguration profile = profile(wm, "\"MyScale_A1B2\"");
        assertEquals("\"123456789\"", profile.preSharedKey);
        assertTrue(profile.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The first element of the shadow's last enabled network is its id, so this checks that
        // the profile just added is the one enabled.
        assertEquals(profile.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);
        // Delivers main-thread work that was posted while the join ran, before scale_list is read.
        idle();
        assertEquals(Collections.singletonList("MyScale_A1B2"), PTMWifiScaleState.getInstance().scale_list);

        // the radio joins the enabled network
        joinWifi("MyScale_A1B2");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        // Idled twice, so work posted during the first pass also runs before isAssociated is
        // checked.
        idle();
        idle();
        assertTrue(PTMWifiScaleState.getInstance().isAssociated());
        // Skips any other queued starts until the protocol service's start is found.
        Intent link = nextStartedService(PTMAV100ProtocolService.class);
        // A1B2 is the part after the underscore in MyScale_A1B2. The address is the loopback value
        // put into default_scale_ip_address by resetScaleState.
        assertEquals("A1B2", link.getStringExtra("random_id"));
        assertEquals("127.0.0.1", link.getStringExtra("ip_address"));
        // The first entry is the text the view held when record was called. The last entry is the
        // most recent change.
        assertEquals(app.getString(R.string.scanning), shown.get(0));
        assertEquals(app.getString(R.string.associated), shown.get(shown.size() - 1));
    }

    /**
     * The scale starts in window 0200, and the app's first screen is EmptyActivity. Each later
     * window code must make the app start its matching screen. An ENTER key must reach the scale,
     * and the last AV100Pkt relayed must come from the last window set.
     */
    @Test
    public void linkOpensEachWindowsScreenRebroadcastsTheLinesAndAnswersWithThePendingKey() throws Exception {
        ActivityController<LoadingActivity> loading = openLoading();
        List<String> shown = record(loading.get().findViewById(R.id.logMessageTextView));
        ScaleStandIn scale = startScale("0200");

        startLink();
        assertScreen(EmptyActivity.class, nextScreen());
        waitFor(() -> shown.contains(app.getString(R.string.connected)), 5000, true);
        // Pairs each window code with the screen it must start. Each nextScreen call consumes one
        // queued start, so the order of the pairs matters.
        Object[][] windows = {{"0000", TotalWeightActivity.class}, {"0010", PartialWeightActivity.class},
                {"0100", LoadActivity.class}, {"0300", LoadUnload250Activity.class}, {"0110", UnloadActivity.class}};
        for (Object[] w : windows) {
            scale.setWindow((String) w[0]);
            assertScreen((Class<?>) w[1], nextScreen());
        }
        KeyboardManager.sendKey(app, KeyboardManager.ENTER);
        // Waits until the scale has recorded the reply this test expects from window 0110 after
        // the key.
        waitFor(() -> scale.replies().contains("W0110T000000400"), 5000, true);

        List<String> replies = scale.replies();
        // The scale records the app's answer to its first line, which was sent in window 0200,
        // before any other reply.
        assertEquals("W0200T000000000", replies.get(0));
        assertTrue(replies.contains("W0000TF00000001")); // the key sent after a view change
        // Keeps the last AV100Pkt broadcast, whose message extra is the raw line. That line starts
        // with the conn flag and the window code.
        String lastLine = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("AV100Pkt".equals(i.getAction())) lastLine = i.getStringExtra("message");
        }
        assertTrue(lastLine, lastLine.startsWith("1 0110P "));
    }

    /**
     * In window 0200 the app shows a dialog built from the scale's labels. The OK button sends
     * ENTER and the ESC button sends ESC. Moving the scale to another window closes the dialog.
     */
    @Test
    public void alertShowsTheScaleLabelsSendsEscAndEnterAndClosesOnTheNextWindow() throws Exception {
        ScaleStandIn scale = startScale("0200");
        startLink();
        ActivityController<Activity> empty = open(nextScreen(), EmptyActivity.class);
        PTMWifiScaleState.setFocus(false); // as the loading screen below does on its focus loss
        app.sendBroadcast(new Intent("focusLosed").setPackage(app.getPackageName()));
        // Regaining focus on the empty screen is what sets the shared focus flag back to true, as
        // the next line checks.
        empty.windowFocusChanged(true);
        assertTrue(PTMWifiScaleState.getFocus());
        // With null as previous, any dialog that is showing is accepted.
        AlertDialog first = nextAlert(null);
        assertEquals("OVERLOAD", shadowOf(first).getTitle().toString());
        assertEquals("Weight over the limit", shadowOf(first).getMessage().toString());
        assertEquals("ESC", first.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("OK", first.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // the scale leaves its alert on ENTER
        waitFor(() -> scale.replies().contains("W0200T000000400"), 5000, true);
        // The app has started the total weight screen. The empty screen is paused and stopped
        // before that screen is opened, as the phone would do.
        Intent total = nextScreen();
        empty.pause().stop();
        open(total, TotalWeightActivity.class);

        scale.setWindow("0200"); // an alert while the total weight screen is shown
        // Passing first makes nextAlert wait for a new dialog rather than return the closed one.
        AlertDialog second = nextAlert(first);
        scale.setWindow("0000");
        waitFor(() -> !second.isShowing(), 5000, true);

        scale.setWindow("0200");
        // The positive button carries the ESC label. The test waits until the scale has recorded
        // the reply and is back in window 0000.
        nextAlert(second).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> scale.replies().contains("W0200T000000100") && "0000".equals(scale.window()), 5000, true);
    }

    /**
     * Losing focus on the 250 screen makes the app start PTMKeyboardActivity. After the scale
     * moves to window 0000 and the screen gets its focus back, the app starts the total weight
     * screen.
     */
    @Test
    public void fromLoadUnload250TheAppFollowsTheScaleOnceTheKeyboardCloses() throws Exception {
        ScaleStandIn scale = startScale("0300");
        startLink();
        ActivityController<Activity> screen = open(nextScreen(), LoadUnload250Activity.class);
        PTMWifiScaleState.setFocus(false); // as the screen below does on its focus loss
        app.sendBroadcast(new Intent("focusLosed").setPackage(app.getPackageName()));
        // Delivers the focus broadcast, so the keyboard screen has been started before it is
        // checked.
        idle();
        assertScreen(PTMKeyboardActivity.class, nextScreen());
        scale.setWindow("0000");
        screen.windowFocusChanged(true); // the keyboard closed
        assertTrue(PTMWifiScaleState.getFocus());
        assertScreen(TotalWeightActivity.class, nextScreen());
    }

    /**
     * With every connect refused, the link must give up within 20 s. At that point the loading
     * screen finishes, its log shows the connection error, AV100ScaleDied carries the random id,
     * and the state is no longer connected.
     */
    @Test
    public void fourFailedConnectsReportTheScaleDeadOnTheLoadingScreen() throws Exception {
        ActivityController<LoadingActivity> loading = openLoading();
        List<String> shown = record(loading.get().findViewById(R.id.logMessageTextView));
        Socket port = holdFreeScalePort(); // bound, not listening: every connect is refused
        cleanups.add(() -> close(port));

        startLink();
        waitFor(() -> loading.get().isFinishing(), 20000, true);

        assertEquals(app.getString(R.string.connection_error), shown.get(shown.size() - 1));
        // Keeps the last AV100ScaleDied broadcast, if there are several.
        Intent died = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("AV100ScaleDied".equals(i.getAction())) died = i;
        // A1B2 is the id that startLink passed to connect.
        assertEquals("A1B2", died.getStringExtra("random_id"));
        assertFalse(PTMWifiScaleState.getInstance().isConnected());
    }

    /**
     * A raw server socket on port 8000 accepts the link and sends it one line. After the app's
     * reply, the socket resets the connection, and a second accept shows that the app connects
     * again.
     */
    @Test
    public void aLinkResetByTheScaleIsDroppedAndMadeAgain() throws Exception {
        // Retries binding every 200 ms and rethrows the BindException once 60 s have passed.
        ServerSocket scale = null;
        for (long end = System.currentTimeMillis() + 60000; scale == null; ) {
            try {
                // A backlog of 1 is enough, since only one connection is expected at a time.
                scale = new ServerSocket(8000, 1, InetAddress.getByName("127.0.0.1"));
            } catch (BindException busy) {
                if (System.currentTimeMillis() > end) throw busy;
                Thread.sleep(200);
            }
        }
        // An effectively final copy, so the cleanup lambda can capture it.
        ServerSocket listening = scale;
        cleanups.add(() -> close(listening));
        // Each accept gives up after 10 s, so a link that never connects fails the test instead of
        // hanging it.
        listening.setSoTimeout(10000);
        startLink();
        Socket first = listening.accept();
        // One line in window 0000, ended by a newline, as the reply is read with readLine.
        first.getOutputStream().write("1 0000P 1.0L0TOTAL\n".getBytes());
        String reply = new BufferedReader(new InputStreamReader(first.getInputStream())).readLine();
        assertTrue(reply, reply.startsWith("W0000T")); // the line was read and answered
        // A linger time of zero makes close send a reset instead of the normal ordered close.
        first.setSoLinger(true, 0);
        first.close(); // the scale resets the connection
        close(listening.accept()); // the app connects again
    }

    // ---- helpers shared by the scale tests ----

    /** Clears the static state the app keeps between tests and points the scale address at loopback. */
    static void resetScaleState(Context app) throws Exception {
        // Clearing the singleton makes the getInstance call below build a fresh state object.
        ReflectionHelpers.setStaticField(PTMWifiScaleState.class, "_self_ref", null);
        ReflectionHelpers.setStaticField(PTMWifiScaleState.class, "current_scale", null);
        ReflectionHelpers.setStaticField(PTMWifiScaleState.class, "_focus", true);
        ReflectionHelpers.setStaticField(WifiBroadcastReceiver.class, "_focus", true);
        // Cleared, so the next use of AppDatabase cannot reuse a handle from an earlier test.
        ReflectionHelpers.setStaticField(AppDatabase.class, "db", null);
        PTMWifiScaleState._self_demo_running = false;
        PTMWifiScaleState.demo_intent = null;
        // Points the link at loopback, where the tests' own servers listen.
        PTMWifiScaleState.default_scale_ip_address = "127.0.0.1";
        // Built here, after the fields above are reset, so it starts from them.
        PTMWifiScaleState state = PTMWifiScaleState.getInstance(app);
        state.setDisconnected();
        state.resetVariable();
        // The service-running flags are cleared along with the connection state and variables.
        PTMWifiScaleState.set_ptmAv100ProtocolService_running(false);
        PTMWifiScaleState.set_ptmWifiScaleService_running(false);
    }

    /** What the radio does when it joins ssid: connection info and a connected WIFI network. */
    static void joinWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets both the legacy NetworkInfo and NetworkCapabilities with TRANSPORT_WIFI. Code that
        // checks either one therefore sees a connected Wi-Fi network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wm).setConnectionInfo(info);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities are attached to the same network that cm reports as active.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    /** The loading screen as the login or the start opens it (no extras). */
    ActivityController<LoadingActivity> openLoading() {
        // setup takes the screen through create, start and resume, so its views and receivers are
        // in place before the test starts recording.
        ActivityController<LoadingActivity> loading =
                Robolectric.buildActivity(LoadingActivity.class, new Intent(app, LoadingActivity.class)).setup();
        cleanups.add(() -> loading.pause().stop().destroy());
        return loading;
    }

    /** The phone is on MyScale_A1B2; connect() starts the protocol service, which the phone runs. */
    void startLink() throws Exception {
        // Joined first, so the phone already appears to be on the scale's network when connect
        // runs.
        joinWifi("MyScale_A1B2");
        PTMWifiScaleState.getInstance(app).connect("A1B2");
        // Takes the start that connect queued and runs the service.
        runProtocol(nextStartedService(PTMAV100ProtocolService.class));
    }

    /** Runs the protocol service's onHandleIntent on its own thread, as the phone does. */
    void runProtocol(Intent link) {
        // create alone does not deliver the intent. onStartCommand hands it to the service, which
        // runs it on its own looper thread.
        ServiceController<PTMAV100ProtocolService> c = Robolectric.buildService(PTMAV100ProtocolService.class, link).create();
        c.get().onStartCommand(link, 0, 1);
        // The service's looper thread is read by reflection, so the cleanup can wait for it to
        // end.
        Thread thread = ReflectionHelpers.<Looper>getField(c.get(), "mServiceLooper").getThread();
        cleanups.add(() -> {
            // The stop broadcast is sent and delivered before destroy is called.
            app.sendBroadcast(new Intent("AV100StopProtocol"));
            idle();
            c.destroy(); // closes the link; the service's thread ends after its 1.5 s pause
            try {
                thread.join(8000); // bounded: its link must not outlive the test
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    /** Starts the scale stand-in on 127.0.0.1 showing window first, once port 8000 is free. */
    ScaleStandIn startScale(String first) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // A new ScaleStandIn is made on each attempt, and one that fails to bind is stopped
            // before the next attempt. Attempts are 200 ms apart and stop after 60 s.
            ScaleStandIn scale = new ScaleStandIn(null);
            try {
                scale.start("127.0.0.1");
                // The window is set before the method returns, so the first line the app reads is
                // already in that window.
                scale.setWindow(first);
                cleanups.add(scale::stop);
                return scale;
            } catch (BindException busy) {
                scale.stop();
                if (System.currentTimeMillis() > end) throw busy;
                Thread.sleep(200);
            }
        }
    }

    /** The next screen the app starts (the phone would launch it). */
    static Intent nextScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda hand its result back out.
        Intent[] next = new Intent[1];
        // Each call consumes one queued activity start. It idles the main looper while waiting, so
        // screens started from posted work are also seen.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000, true);
        return next[0];
    }

    static void assertScreen(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /**
     * The unchecked cast is needed because buildActivity takes Class<T>. Checking the screen first
     * makes a wrong start fail with a clear message.
     */
    @SuppressWarnings("unchecked")
    ActivityController<Activity> open(Intent started, Class<? extends Activity> screen) {
        assertScreen(screen, started);
        ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) screen, started).setup();
        cleanups.add(() -> c.pause().stop().destroy());
        return c;
    }

    /**
     * The shadow keeps only the latest dialog. Waiting until it is showing and is not previous
     * avoids returning a dialog that has already been handled.
     */
    static AlertDialog nextAlert(AlertDialog previous) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000, true);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Binds 127.0.0.1:8000 without listening, once no one listens there (another run may briefly). */
    static Socket holdFreeScalePort() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            Socket s = new Socket();
            // Address reuse lets the bind succeed while an earlier connection on the port is still
            // closing.
            s.setReuseAddress(true);
            try {
                s.bind(new InetSocketAddress("127.0.0.1", 8000));
                return s;
            } catch (BindException busy) {
                s.close();
                if (System.currentTimeMillis() > end) throw busy;
                Thread.sleep(200);
            }
        }
    }

    /**
     * Used in cleanups and between steps, where a failed close must not stop the rest.
     */
    static void close(Closeable s) {
        try {
            s.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Drains the started-service queue and discards each start until one matches cls. If the queue
     * runs out first, it throws AssertionError.
     */
    static Intent nextStartedService(Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    /**
     * The first entry is the current text. afterTextChanged appends each new value, so the list
     * holds the full history in order.
     */
    static List<String> record(TextView view) {
        List<String> shown = new ArrayList<>();
        shown.add(view.getText().toString());
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        return shown;
    }

    /**
     * Returns null when no configured network has this quoted SSID.
     */
    static WifiConfiguration profile(WifiManager wm, String quotedSsid) {
        for (WifiConfiguration c : wm.getConfiguredNetworks()) {
            if (quotedSsid.equals(c.SSID)) return c;
        }
        return null;
    }

    /**
     * Runs every task queued on the paused main looper, including tasks that those tasks post.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls cond until it holds or timeoutMs passes; idles the main looper between polls when asked. */
    public static void waitFor(Callable<Boolean> cond, long timeoutMs, boolean idleMain) throws Exception {
        // The condition is checked before the deadline, so one that already holds returns at once.
        // With timeoutMs 5000 and 20 ms sleeps, there are about 250 polls before fail.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) fail("condition not met in " + timeoutMs + " ms");
            if (idleMain) idle();
            Thread.sleep(20);
        }
    }
}
