/*
 * Runs a TCP client on the IntentService worker thread that keeps a line-based connection to one
 * scale, identified by the random_id extra, at the ip_address extra and a fixed port. Each
 * received line is parsed as an AV100Packet: its window code chooses which activity to start, the
 * raw line is rebroadcast inside the app as AV100Pkt, and a "W" command that echoes the window
 * plus the current button code is written back. Broadcast receivers registered in onHandleIntent
 * run on the main thread and steer the loop through the shared fields running, enableChangeView
 * and button. Failed connects and reads are counted, and those counters decide when
 * PTMWifiScaleState hears that the scale died or wifi dropped, and when the loop gives up;
 * onDestroy closes the socket and unregisters the receivers.
 */
package com.rallazo.jobs;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.rallazo.messages.AV100Packet;
import com.rallazo.myscale.EmptyActivity;
import com.rallazo.myscale.LoadActivity;
import com.rallazo.myscale.LoadUnload250Activity;
import com.rallazo.myscale.PartialWeightActivity;
import com.rallazo.myscale.TotalWeightActivity;
import com.rallazo.myscale.UnloadActivity;
import com.rallazo.stuff.DebugManager;
import com.rallazo.stuff.UtilitiesGeneral;

import keyboard.KeyboardManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * onHandleIntent runs on the IntentService worker thread, while the receivers below are registered
 * without a handler and so run on the main thread; the fields they share are the only link between
 * the two.
 */
public class PTMAV100ProtocolService extends IntentService {

    /**
     * Set to true whenever a view switch is chosen, even when enableChangeView blocks the switch,
     * and cleared by mActivityDestroyed, which uses it only to pick its log message.
     */
    public Boolean changing_views = false;

    /**
     * Overwritten from the "ip_address" extra on each onHandleIntent call.
     */
    private String ip_address = "192.168.0.1";

    /**
     * Identifies the scale in PTMWifiScaleState calls, in the AV100ConnectingScale broadcast and
     * in the extras of the started activities; a start intent without it ends onHandleIntent at
     * once.
     */
    private String random_id;
    private int port = 8000;
    /**
     * Connect timeout in milliseconds passed to Socket.connect.
     */
    private static final int DEFAULT_SOCKET_SCALE_TIMEOUT = 10000;
    /**
     * Milliseconds waited before the first connection attempt of each onHandleIntent call.
     */
    private static final int DEFAULT_PRE_CONNECT = 2500;
    /**
     * Counts passes that ended in UnknownHostException or another uncaught exception; a pass
     * without connection_error clears it, mShutdownService also zeroes it, and more than 3 makes
     * the loop check wifi and leave.
     */
    private int error_count = 0;
    /**
     * Counts the times error_count passed 3 while wifi was still connected; as a field it carries
     * over to later intents handled by the same instance, and past 3 it also clears running.
     */
    private int error_chnances = 0;

    /**
     * Ten-character key code appended to every command sent to the scale; "T000000000" is the idle
     * value, mMessageReceiver replaces it with a pressed key, and the reply logic cycles it
     * through "TF00000001" after view changes.
     */
    private String button = "T000000000";

    /**
     * Holds a queued "TF00000001" when a view change happens while another key is in button, so it
     * can be sent once button is back to "T000000000".
     */
    private String old_button = "";

    /**
     * Counts lines that failed to parse; nothing shown clears it, so the count builds up over
     * every connection of this instance and past 10 ends the read loop.
     */
    private int socket_error = 0;

    /**
     * Kept as a field so onDestroy, on the main thread, can close it; a close from another thread
     * makes a blocked readLine fail and end the read loop.
     */
    private Socket socket = null;

    /**
     * Cleared by focusLose and set by focusGain; while false a view switch is chosen and logged
     * but no activity starts and current_window stays unchanged, so the switch is tried again on
     * every later packet.
     */
    private Boolean enableChangeView;
    /**
     * Counts connect attempts that timed out or threw SocketException; it is cleared only when it
     * passes 3 and the scale is reported dead.
     */
    private int socket_connection_error = 0;

    private static int CONST_DEBUG_LEVEL = 1;
    private static int CONST_DEBUG_LEVEL_VERBOSE = 2;

    /**
     * Static so it can be passed to super() before the instance exists; the constructor then
     * rewrites it with this instance's toString, and every instance shares and overwrites the same
     * tag.
     */
    private static String CONST_SERVICE_NAME = "PTMAV100ProtocolService" + "\t" + "STATIC CONST_SERVICE_NAME REQUIRED" + "\t(PROTOCOL)";

    /**
     * Volatile because receivers on the main thread write it while the worker thread reads it in
     * both loop conditions.
     */
    private volatile Boolean running = true;

    /**
     * Sets the worker thread name through super and starts with view changes enabled and the
     * connect error count cleared.
     */
    public PTMAV100ProtocolService() {
        super(CONST_SERVICE_NAME);
        enableChangeView = true;
        socket_connection_error = 0;
        running = true;
        CONST_SERVICE_NAME = "PTMAV100ProtocolService" + "\t" + this + "\t" + "(PROTOCOL)";
    }

    /**
     * Registers the receivers, waits, then repeats connect, read-and-reply, and error bookkeeping
     * until running is cleared or the error counters force a break out of the reconnect loop; the
     * last socket is closed on the way out.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Gets the shared scale state with this context before the no-argument getInstance()
            // calls below; a ContextIsNullException is only printed.
            PTMWifiScaleState.getInstance(this);
        } catch (ContextIsNullException e) {
            e.printStackTrace();
        }
        // Marked false again in onDestroy.
        PTMWifiScaleState.set_ptmAv100ProtocolService_running(true);
        DebugManager.v(CONST_SERVICE_NAME, "onHandleIntent", CONST_DEBUG_LEVEL);
        String packet;
        // Window tracking lives outside the reconnect loop, so it carries over from one connection
        // to the next within this call.
        String last_window_status = "";
        String current_window = "";
        String current_window_no = "";
        socket = null;


        ip_address = intent.getStringExtra("ip_address");
        random_id = intent.getStringExtra("random_id");

        // Returns before any receiver is registered or any socket opened.
        if (random_id == null) {
            DebugManager.v(CONST_SERVICE_NAME, " random_id is null ", CONST_DEBUG_LEVEL);
            return;
        }

        // Each receiver is registered through registerAppReceiver so that, on newer platforms,
        // only broadcasts from inside the app reach it.
        registerAppReceiver(mMessageReceiver, new IntentFilter(KeyboardManager.KEY_PRESS_BCAST_MESSAGE));
        registerAppReceiver(focusGain, new IntentFilter("focusGained"));
        registerAppReceiver(focusLose, new IntentFilter("focusLosed"));
        registerAppReceiver(mShutdownService, new IntentFilter("AV100ShutdownSignal"));
        registerAppReceiver(mActivityDestroyed, new IntentFilter("AV100ActivityDestroyed"));
        registerAppReceiver(mActivityChangeCU, new IntentFilter("AV100StopProtocol"));
        registerAppReceiver(mScaleResumedService, new IntentFilter("AV100ScaleResumed"));

        DebugManager.v(CONST_SERVICE_NAME, " starting...\t" + random_id, CONST_DEBUG_LEVEL);

        AV100Packet parsedPacket = null;

        running = true;

        // An interrupt during this pause is only printed, and the connection attempt goes ahead.
        try {
            Thread.sleep(DEFAULT_PRE_CONNECT);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Tells the app a connection to this scale is starting; setPackage keeps the broadcast
        // inside the app.
        Intent intent_conn = new Intent("AV100ConnectingScale");
        intent_conn.putExtra("random_id", random_id);
        intent_conn.setPackage(getPackageName());

        sendBroadcast(intent_conn);

        // Each pass opens a new socket, reads until the socket closes, a read fails or running
        // clears, then uses the counters to either pause 1500 ms and retry or break out.
        while (running) {

            // Cleared at the start of each pass; if it stays false for the whole pass, error_count
            // and error_chnances are reset at the end.
            Boolean connection_error = false;

            try {

                DebugManager.v(CONST_SERVICE_NAME, "Connecting to " + ip_address + ":" + port + "\t" + random_id, CONST_DEBUG_LEVEL);

                Network net = UtilitiesGeneral.getConnectedWifiNetwork(this);

                InetSocketAddress sockaddr = new InetSocketAddress(ip_address, port);

                socket = new Socket();
                // Binding to the wifi Network sends the socket's traffic over wifi even when
                // another network is the default; without a wifi network the socket uses the
                // default route.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (net != null)) {
                    net.bindSocket(socket);
                }

                BufferedReader Din = null;
                PrintWriter Dout = null;

                try {
                    // A failed connect leaves the socket closed, so the connected() call and the
                    // read loop below are skipped and the null Din and Dout are never used.
                    socket.connect(sockaddr, DEFAULT_SOCKET_SCALE_TIMEOUT); //10 sec
                    Din = new BufferedReader(
                            new InputStreamReader(
                                    socket.getInputStream()));

                    Dout = new PrintWriter(
                            new BufferedWriter(
                                    new OutputStreamWriter(socket.getOutputStream())), true
                    );

                } catch (SocketTimeoutException ex) {
                    // Timeouts and socket errors, which include a refused connection, count toward
                    // socket_connection_error rather than error_count.
                    socket.close();
                    Dout = null;
                    connection_error = true;
                    socket_connection_error++;
                } catch (SocketException ex) {
                    socket.close();
                    Dout = null;
                    connection_error = true;
                    socket_connection_error++;
                }


                if (!socket.isClosed()) {
                    // Reported only after a connect that succeeded, since each failure path closes
                    // the socket.
                    PTMWifiScaleState.getInstance().connected(random_id);
                }


                packet = "";
                // key_null_cnt counts consecutive packets that parsed to null, and button_count
                // counts the replies left for "TF00000001"; both restart at zero on each
                // connection.
                int key_null_cnt = 0;
                int button_count = 0;

                while (!socket.isClosed() && running) {

                    // A read error, such as a connection reset by the scale, ends this connection
                    // like the end of the stream
                    try {
                        // Logs the reader at the verbose level before each blocking read.
                        DebugManager.v(CONST_SERVICE_NAME, "INPUT CRASH\t" + Din, CONST_DEBUG_LEVEL_VERBOSE);
                        packet = Din.readLine();
                    } catch (Exception e) {
                        DebugManager.e(CONST_SERVICE_NAME, "EXC RDL : " + e.getMessage() + Din, e, CONST_DEBUG_LEVEL_VERBOSE);
                        packet = null;
                    }

                    // readLine returns null at end of stream, and a read error leaves null too.
                    // That is flagged as a connection error, so even a clean close by the scale
                    // keeps error_count and error_chnances from being reset.
                    if (packet != null) {
                        try {
                            // getBytes uses the platform default charset; an exception here flags
                            // the pass as failed and skips to the next line unless more than 10
                            // lines have now failed.
                            parsedPacket = UtilitiesGeneral.parseAV100Packet(packet.getBytes());
                        } catch (Exception ex) {
                            // An unparsable line counts as a socket error
                            connection_error = true;
                            socket_error++;
                            if (socket_error > 10) {
                                DebugManager.v(CONST_SERVICE_NAME, "Socket error reading packet >10" + "\t" + random_id, CONST_DEBUG_LEVEL_VERBOSE);
                                break;
                            }
                            continue;
                        }

                        // After four null parses in a row, the next parsed line clears running;
                        // that line is still processed and replied to before the loop condition
                        // ends the loops.
                        if (key_null_cnt > 3) running = false;
                        if (parsedPacket != null) {
                            // The window string is split by position, so window "0010" gives
                            // windowNo "00", windowNo2 "1" and windowStatus "0"; a window shorter
                            // than four characters throws, which the outer catch handles by
                            // closing the socket and counting an error.
                            String windowNo = parsedPacket.getWindow().substring(0, 2);
                            String windowNo2 = parsedPacket.getWindow().substring(2, 3);
                            String windowStatus = parsedPacket.getWindow().substring(3, 4);
                            Boolean empty_view_changed = false;

                            // AV100WindowChanged is broadcast when the status character changes,
                            // except for windows "01" and "03"; since last_window_status starts
                            // empty, the first packet from any other window always triggers it.
                            if (!windowNo.equals("03")) {
                                if (!windowNo.equals("01") && !windowStatus.equals(last_window_status)) {
                                    Intent window_changed = new Intent("AV100WindowChanged");
                                    window_changed.setPackage(getPackageName());
                                    sendBroadcast(window_changed);
                                }
                            }
                            last_window_status = windowStatus;

                            // This check only logs; the branches below decide whether a view
                            // actually changes.
                            if (!current_window.equals(windowNo)) {
                                if (!windowNo.equals("02"))
                                    DebugManager.v(CONST_SERVICE_NAME, random_id + "> Changing view", CONST_DEBUG_LEVEL_VERBOSE);
                            }

                            if (parsedPacket.getWindow() != null) {

                                if (windowNo.equals("02")) {

                                    // The empty view is started only while no view has yet been
                                    // started in this call, since current_window is never set back
                                    // to empty; unlike the other views it does not queue
                                    // "TF00000001".
                                    if (windowNo2.equals("0") || windowNo2.equals("1") || windowNo2.equals("2")) {

                                        if (current_window.equals("")) {
                                            DebugManager.v(CONST_SERVICE_NAME, "Switching to EMPTY VIEW" + "\t" + random_id, CONST_DEBUG_LEVEL_VERBOSE);
                                            changing_views = true;
                                            if (enableChangeView) {
                                                Intent view = new Intent(this, EmptyActivity.class);
                                                view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                view.addCategory(Intent.CATEGORY_HOME);
                                                startActivity(view);
                                                current_window = windowNo;
                                                current_window_no = windowNo2;
                                            }
                                        }
                                    }

                                } else if (windowNo.equals("00")) {
                                    if (windowNo2.equals("0")) {
                                        // A change of either the window number or the sub-window
                                        // switches the view, so "00" sub-windows 0 and 1 alternate
                                        // between total and partial weight.
                                        if (!current_window.equals(windowNo) || !current_window_no.equals(windowNo2)) {

                                            DebugManager.v(CONST_SERVICE_NAME, "Switching to TOTAL WEIGHT" + "\t" + random_id, CONST_DEBUG_LEVEL_VERBOSE);
                                            changing_views = true;

                                            if (enableChangeView) {
                                                Intent view = new Intent(this, TotalWeightActivity.class);
                                                view.putExtra("random_id", random_id);
                                                view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                view.addCategory(Intent.CATEGORY_HOME);
                                                // CLEAR_TOP and setPackage are added only for the
                                                // total and partial weight views.
                                                view.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                view.setPackage(getPackageName());
                                                startActivity(view);
                                                current_window = windowNo;
                                                current_window_no = windowNo2;
                                            }
                                            // Set even when enableChangeView is false, so with
                                            // focus lost "TF00000001" is queued on every packet
                                            // for this window, since current_window never catches
                                            // up.
                                            empty_view_changed = true;
                                        }
                                    } else if (windowNo2.equals("1")) {
                                        if (!current_window.equals(windowNo) || !current_window_no.equals(windowNo2)) {

                                            DebugManager.v(CONST_SERVICE_NAME, "Switching to PARTIAL WEIGHT" + "\t" + random_id, CONST_DEBUG_LEVEL_VERBOSE);
                                            changing_views = true;

                                            if (enableChangeView) {
                                                Intent view = new Intent(this, PartialWeightActivity.class);
                                                view.putExtra("random_id", random_id);
                                                view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                view.addCategory(Intent.CATEGORY_HOME);
                                                view.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                view.setPackage(getPackageName());
                                                startActivity(view);
                                                current_window = windowNo;
                                                current_window_no = windowNo2;
                                            }
                                            empty_view_changed = true;
                                        }
                                    }
                                } else if (windowNo.equals("01")) {
                                    if (windowNo2.equals("0")) {

                                        if (!current_window.equals(windowNo) || !current_window_no.equals(windowNo2)) {

                                            DebugManager.v(CONST_SERVICE_NAME, "Switching to LOAD" + "\t" + random_id, CONST_DEBUG_LEVEL_VERBOSE);
                                            changing_views = true;

                                            if (enableChangeView) {
                                                Intent view = new Intent(this, LoadActivity.class);
                                                view.putExtra("random_id", random_id);
                                                view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                view.addCategory(Intent.CATEGORY_HOME);
                                                startActivity(view);
                                                current_window = windowNo;
                                                current_window_no = windowNo2;
                                            }
                                            empty_view_changed = true;
                                        }
                                    } else if (windowNo2.equals("1")) {

                                        // Only the window number is compared here, so a change
                                        // from sub-window 0 to 1 within window "01" leaves the
                                        // current view in place.
                                        if (!current_window.equals(windowNo)) {
                                            DebugManager.v(CONST_SERVICE_NAME, "Switching to UNLOAD" + "\t" + random_id, CONST_DEBUG_LEVEL_VERBOSE);
                                            changing_views = true;

                                            if (enableChangeView) {
                                                Intent view = new Intent(this, UnloadActivity.class);
                                                view.putExtra("random_id", random_id);
                                                view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                view.addCategory(Intent.CATEGORY_HOME);
                                                startActivity(view);
                                                current_window = windowNo;
                                                current_window_no = windowNo2;
                                            }

                                            empty_view_changed = true;
                                        }
                                    }
                                } else if (windowNo.equals("03")) {
                                    // Window "03" also skips the AV100WindowChanged broadcast
                                    // above.
                                    if (windowNo2.equals("0"))
                                        if (!current_window.equals(windowNo) || !current_window_no.equals(windowNo2)) {
                                            DebugManager.v(CONST_SERVICE_NAME, "Switching to LOAD/UNLOAD 250" + "\t" + random_id, CONST_DEBUG_LEVEL_VERBOSE);
                                            changing_views = true;

                                            if (enableChangeView) {
                                                Intent view = new Intent(this, LoadUnload250Activity.class);
                                                view.putExtra("random_id", random_id);
                                                view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                view.addCategory(Intent.CATEGORY_HOME);
                                                startActivity(view);
                                                current_window = windowNo;
                                                current_window_no = windowNo2;
                                            }
                                            empty_view_changed = true;
                                        }
                                }



                                DebugManager.v(CONST_SERVICE_NAME, random_id + "> Broadcasting AV100 pkt", CONST_DEBUG_LEVEL_VERBOSE);
                                // Every packet with a window is rebroadcast as the raw line,
                                // whether or not a view changed.
                                Intent it = new Intent("AV100Pkt");
                                it.putExtra("message", packet);
                                it.setPackage(getPackageName());
                                sendBroadcast(it);

                                key_null_cnt = 0;

                                // After a view change the key TF00000001 is sent for two cycles
                                if (empty_view_changed) {
                                    // An idle or already-queued button gets "TF00000001" for two
                                    // replies; any other pending key is left to be sent and the
                                    // "TF00000001" waits in old_button.
                                    if (button.equals("T000000000") || button.equals("TF00000001")) {
                                        button = "TF00000001";
                                        button_count = 2;
                                    } else {
                                        old_button = "TF00000001";
                                    }
                                }

                                // Builds a command such as "W0010T000000000" from the parsed
                                // window fields and the current button.
                                String query = "W" + windowNo + windowNo2 + windowStatus + button;
                                DebugManager.v(CONST_SERVICE_NAME, "Sending Command\t" + query, CONST_DEBUG_LEVEL_VERBOSE);
                                // PrintWriter was built with autoflush, so println sends the line
                                // at once; it does not throw on write failure, so a broken
                                // connection shows up through the next readLine instead.
                                Dout.println(query);

                                // With button_count 2, the first reply leaves it at 1 and keeps
                                // "TF00000001", the second reaches 0 and sets both fields back to
                                // "T000000000", so the code goes out on two replies in a row.
                                if (button.equals("TF00000001")) {
                                    button_count--;

                                    if (button_count > 0)
                                        button = "TF00000001";
                                    else {
                                        old_button = "T000000000";
                                        button = "T000000000";
                                    }
                                } else if (old_button.equals("TF00000001") && button.equals("T000000000")) {
                                    button = "TF00000001";
                                    button_count--;
                                }

                            } else {
                                DebugManager.v(CONST_SERVICE_NAME, random_id + "> No WINDOW in packet", CONST_DEBUG_LEVEL_VERBOSE);
                                key_null_cnt = 0;
                            }
                        } else {
                            DebugManager.v(CONST_SERVICE_NAME, "pky NULL", CONST_DEBUG_LEVEL);
                            // Null parses only build up key_null_cnt; any packet with a window
                            // clears it.
                            key_null_cnt++;
                        }
                    } else {
                        DebugManager.v(CONST_SERVICE_NAME, "server_pkt is null" + "\t" + random_id, CONST_DEBUG_LEVEL_VERBOSE);
                        connection_error = true;
                        break;
                    }
                }

                DebugManager.v(CONST_SERVICE_NAME, "Service is closing" + "\t" + random_id, CONST_DEBUG_LEVEL_VERBOSE);

                // Closing the reader and writer also closes the socket; an IOException here goes
                // to the outer catch.
                if (Din != null) {
                    Din.close();
                }
                if (Dout != null) {
                    Dout.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (UnknownHostException e) {
                DebugManager.e(CONST_SERVICE_NAME, "Exception\t" + random_id, e, CONST_DEBUG_LEVEL);
                connection_error = true;
                error_count++;
            } catch (Exception e) {
                DebugManager.e(CONST_SERVICE_NAME, "Exception\t" + random_id, e, CONST_DEBUG_LEVEL);
                // Closing the socket also closes its reader and writer before the next attempt
                // replaces it.
                try {
                    // The socket may be closed already; a failure here is ignored.
                    socket.close();
                } catch (Exception ex) {
                }
                if (!connection_error) {
                    connection_error = true;
                    error_count++;
                }
            }


            if (connection_error) {
                // Because socket_connection_error is cleared only here, the scale is reported dead
                // after every fourth failed connect, whether or not they came in a row, and the
                // loop then keeps retrying.
                if (socket_connection_error > 3) {
                    PTMWifiScaleState instance = PTMWifiScaleState.getInstance();
                    try {
                        instance.die(random_id);
                    } catch (RandomIdisNullException e) {
                        DebugManager.e(CONST_SERVICE_NAME, "Exception\t" + random_id, e, CONST_DEBUG_LEVEL);
                    }
                    socket_connection_error = 0;
                }

                // Both branches break out of the reconnect loop: without a wifi network the state
                // is marked disconnected, otherwise the scale is reported dead.
                if (error_count > 3) {
                    Network net = UtilitiesGeneral.getConnectedWifiNetwork(this);
                    if (net == null) {
                        DebugManager.v(CONST_SERVICE_NAME, error_count + " Connection errors, wifi null assuming wifi turned off" + "\t" + random_id);
                        WifiManager wifi;
                        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        PTMWifiScaleState.getInstance().setDisconnected();
                        break;
                    } else {
                        DebugManager.v(CONST_SERVICE_NAME, error_count + " Connecttion errors, assuming scale died" + "\t" + random_id);
                        PTMWifiScaleState instance = PTMWifiScaleState.getInstance();
                        try {
                            instance.die(random_id);
                        } catch (RandomIdisNullException e) {
                            DebugManager.e(CONST_SERVICE_NAME, "Exception\t" + random_id, e, CONST_DEBUG_LEVEL);
                        }
                        error_chnances++;
                        // The break below ends the loop either way; clearing running here leaves
                        // the flag false after the loop.
                        if (error_chnances > 3) {
                            running = false;
                        }
                        break;
                    }
                }
            } else {
                // Reached only after a pass with no connect failure, parse failure, read end or
                // exception.
                error_count = 0;
                error_chnances = 0;
            }


            try {
                // Pause between connection attempts; an interrupt is logged and the next attempt
                // starts at once.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                DebugManager.e(CONST_SERVICE_NAME, "Exception\t" + random_id, e, CONST_DEBUG_LEVEL);
            }
        }



        try {
            // Closing a socket that is already closed has no effect, so this is harmless after the
            // per-pass close.
            socket.close();
        } catch (Exception ex) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception", ex, CONST_DEBUG_LEVEL);
        }

        DebugManager.v(CONST_SERVICE_NAME, "END" + "\t" + random_id, CONST_DEBUG_LEVEL);

    }

    /**
     * RECEIVER_NOT_EXPORTED exists from API 33; below that the receiver is registered without
     * export flags.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }


    /**
     * Clears error_count, stops the loops and stops the service; onDestroy then closes the socket
     * so a blocked read ends.
     */
    private BroadcastReceiver mShutdownService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                DebugManager.v(CONST_SERVICE_NAME, random_id + "> Shutdown signal received", CONST_DEBUG_LEVEL);
                error_count = 0;
                running = false;
                stopSelf();
            } catch (Exception e) {
                DebugManager.e(CONST_SERVICE_NAME, random_id + "> Eccezione", e, CONST_DEBUG_LEVEL);
            }
        }
    };

    /**
     * Only disables starting activities; the loop keeps reading, broadcasting and replying.
     */
    private BroadcastReceiver focusLose = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                DebugManager.v(CONST_SERVICE_NAME, random_id + "> Shutdown signal received", CONST_DEBUG_LEVEL);
                enableChangeView = false;
            } catch (Exception e) {
                DebugManager.e(CONST_SERVICE_NAME, random_id + "> Eccezione", e, CONST_DEBUG_LEVEL);
            }
        }
    };


    /**
     * Re-enables view changes; the next packet whose window differs from the last started view
     * then starts its activity.
     */
    private BroadcastReceiver focusGain = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                enableChangeView = true;
            } catch (Exception e) {
                DebugManager.e(CONST_SERVICE_NAME, random_id + "> Eccezione", e, CONST_DEBUG_LEVEL);
            }
        }
    };

    /**
     * The key is prefixed with KeyboardManager.T and stored in button, and it goes out with each
     * reply until another broadcast or the "TF00000001" cycle replaces it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only helps while onHandleIntent is still inside its loops; it does not restart a
                // finished loop.
                running = true;
                String key = intent.getStringExtra("message");
                DebugManager.v(CONST_SERVICE_NAME, random_id + "> Key pressed: " + key, CONST_DEBUG_LEVEL);
                button = KeyboardManager.T + key;

            } catch (Exception e) {
                DebugManager.e(CONST_SERVICE_NAME, random_id + "> Eccezione", e);
            }
        }
    };

    /**
     * Clears running and closes the socket so the worker thread's blocked readLine fails and its
     * loops end, then removes the receivers registered in onHandleIntent.
     */
    @Override
    public void onDestroy() {

        try {
            PTMWifiScaleState.getInstance(this);
        } catch (ContextIsNullException e) {
            e.printStackTrace();
        }
        PTMWifiScaleState.set_ptmAv100ProtocolService_running(false);

        try {
            DebugManager.v(CONST_SERVICE_NAME, "onDestroy" + "\t" + random_id, CONST_DEBUG_LEVEL);
            running = false;

            if (socket != null) {
                socket.close();
            }
            unregisterReceiver(focusGain);
            unregisterReceiver(focusLose);
            unregisterReceiver(mMessageReceiver);
            unregisterReceiver(mShutdownService);
            unregisterReceiver(mActivityDestroyed);
            unregisterReceiver(mActivityChangeCU);
            unregisterReceiver(mScaleResumedService);
        } catch (Exception ex) {
            DebugManager.e(CONST_SERVICE_NAME, "Exception", ex, CONST_DEBUG_LEVEL);
        }
        super.onDestroy();
    }

    /**
     * Only logs why an activity was destroyed and clears changing_views after a destroy caused by
     * a view switch.
     */
    private BroadcastReceiver mActivityDestroyed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                PTMWifiScaleState.getInstance(PTMAV100ProtocolService.this);
                if (!changing_views) {
                    DebugManager.v(CONST_SERVICE_NAME, "Activity destroied because not visible" + "\t" + random_id, CONST_DEBUG_LEVEL);
                } else {
                    DebugManager.v(CONST_SERVICE_NAME, "Activity destroied by view changing" + "\t" + random_id, CONST_DEBUG_LEVEL);
                    changing_views = false;
                }
            } catch (Exception e) {
                DebugManager.e(CONST_SERVICE_NAME, "Exception \t" + random_id, e, CONST_DEBUG_LEVEL);
            }
        }
    };

    /**
     * Clears running without closing the socket, so the loops end only after the next line arrives
     * or the read fails.
     */
    private BroadcastReceiver mActivityChangeCU = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                DebugManager.v(CONST_SERVICE_NAME, "Stopping protocol due to scale change" + "\t" + random_id, CONST_DEBUG_LEVEL);
                running = false;
            } catch (Exception e) {
                DebugManager.e(CONST_SERVICE_NAME, "Exception" + "\t" + random_id, e, CONST_DEBUG_LEVEL);
            }
        }
    };

    /**
     * Only sets running back to true; it opens no connection of its own.
     */
    private BroadcastReceiver mScaleResumedService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                running = true;
            } catch (Exception e) {
                DebugManager.e(CONST_SERVICE_NAME, "Exception" + "\t" + random_id, e, CONST_DEBUG_LEVEL);
            }
        }
    };
}
