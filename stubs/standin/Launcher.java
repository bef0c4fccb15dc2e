/*
 * Drives the app from start() through install, the first MainActivity launch and the -Dsteps list,
 * calling run between steps. run advances the main looper to real elapsed time. pump then drains
 * the shadow application's queues of stopped services, started services and started activities
 * into the stack and services fields, and reap, reapServices and radio keep those in step. It
 * repeats for up to 20 rounds, stopping once a round finds nothing to do.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallazo.jobs.PTMWifiScaleState;
import com.rallazo.myscale.MainActivity;
import com.rallazo.stuff.UtilitiesGeneral;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone and its WiFi radio (not a rebuild of either): Robolectric hosts the app, and
 * this launcher does the rest of what a phone does. It starts the scale and portal stand-ins, points
 * the app's own settings at them, launches MainActivity, then launches what the app starts (activities
 * on a back stack with pause, stop, window focus, CLEAR_TASK and CLEAR_TOP; services, an IntentService's
 * onHandleIntent on its own thread), delivers broadcasts by running the main looper, answers the
 * permission prompt, plays the radio (scan results with the scales in -Dscales, joining the scale
 * network the app enables) and performs the user's steps from -Dsteps. Each new screen is printed and
 * saved as a PNG under target/screens/. Run it with the command in README.md ("Start").
 * Named Launcher (not *Test) so that surefire does not run it with the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** The manifest's permissions that Android grants only at the runtime prompt. */
    private static final List<String> DANGEROUS = Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    private static final File SCREENS = new File("target/screens");

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // Robolectric 4.18.1 prints each broadcast's matching receivers on stderr: leave those out
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true) {
            @Override
            public PrintStream format(String format, Object... args) {
                return format.startsWith("Intent = %s; Matching wrappers") ? this : super.format(format, args);
            }
        });
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("launcher: failed: " + failure.getTrace());
        }
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Application app;
    private ShadowApplication phone;
    private WifiManager wifi;
    private ConnectivityManager connectivity;
    private final List<String> scales = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<String, Integer> lastStartId = new HashMap<>();
    private int startId;
    private Pair<Integer, Boolean> lastEnabled;
    private long nextEmptyScan;
    private int toasts;
    private ActivityController<? extends Activity> focusHolder;
    private ActivityController<? extends Activity> unfocused;
    private ScaleStandIn scale;
    private String lastScreen = "";
    private int shots;
    private long clock = System.nanoTime();

    @Test
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        phone = shadowOf(app);
        String scaleFile = System.getProperty("scale", "");
        scale = new ScaleStandIn(scaleFile.isEmpty() ? null : new File(scaleFile));
        PortalStandIn portal = new PortalStandIn();
        scale.start("127.0.0.1");
        try {
            PTMWifiScaleState.default_scale_ip_address = "127.0.0.1";
            UtilitiesGeneral.portal_address = portal.start();
            File[] old = SCREENS.listFiles();
            for (File f : old == null ? new File[0] : old) f.delete();
            install();
            System.out.println("phone: start " + MainActivity.class.getName());
            launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class));
            run(2000);
            for (String step : System.getProperty("steps", "").split(";")) {
                if (step.trim().isEmpty()) continue;
                System.out.println("step: " + step.trim());
                try {
                    perform(step.trim());
                } catch (Exception e) {
                    System.out.println("launcher: step not done: " + e);
                }
                run(1500);
            }
            System.out.println("phone: off");
        } finally {
            scale.stop();
            portal.stop();
        }
        // the app's threads are still running, as on a phone switched off
        System.out.flush();
        System.exit(0);
    }

    /** As at install: the normal permissions granted, the dangerous ones too unless -Dgranted=false. */
    private void install() throws Exception {
        boolean granted = !"false".equals(System.getProperty("granted"));
        for (String p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (granted || !DANGEROUS.contains(p)) phone.grantPermissions(p);
        }
        wifi = (WifiManager) app.getSystemService(WifiManager.class);
        connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : System.getProperty("scales", "MyScale_A1B2").split(",")) {
            if (ssid.trim().isEmpty()) continue;
            scales.add(ssid.trim());
            // The shadow WifiManager sends SCAN_RESULTS_AVAILABLE_ACTION after each startScan while
            // the results are not empty.
            results.add(ShadowScanResult.newInstance(ssid.trim(), String.format("02:00:00:00:00:%02x",
                    results.size() + 1), "[WPA2-PSK-CCMP][ESS]", -50, 2437));
        }
        shadowOf(wifi).setScanResults(results);
        System.out.println("radio: scales in range " + scales);
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the phone for ms of real time: main looper with its clock, launches, radio, screen. */
    private void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
            clock = now;
            pump();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private void pump() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            show();
            boolean busy = false;
            Intent intent;
            while ((intent = phone.getNextStoppedService()) != null) busy |= stopService(intent);
            while ((intent = phone.getNextStartedService()) != null) busy |= startService(intent);
            while ((intent = phone.getNextStartedActivity()) != null) busy |= launch(intent);
            busy |= reap() | reapServices() | radio();
            if (!busy) break;
        }
    }

    /** Dialog focus, toasts, and the screen when it changed. */
    private void show() {
        AlertDialog dialog = dialog();
        if (dialog != null && focusHolder == null) {
            // a dialog's window takes the focus from its activity while it shows
            focusHolder = stack.get(stack.size() - 1);
            focusHolder.windowFocusChanged(false);
            shadowOf(Looper.getMainLooper()).idle();
        } else if (dialog == null && focusHolder != null) {
            // a screen that finished meanwhile (e.g. from the dialog's button) gets no focus back
            if (!stack.isEmpty() && focusHolder == stack.get(stack.size() - 1) && !focusHolder.get().isFinishing()) {
                focusHolder.windowFocusChanged(true);
            }
            focusHolder = null;
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        screen(dialog());
    }

    /** The dialog open on the foreground activity, or null. */
    private AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        return owner == top() ? dialog : null;
    }

    @SuppressWarnings("unchecked")
    private boolean launch(Intent intent) {
        // A permission request prints its names and opens no prompt, unlike Android, which shows
        // the system permission dialog. Here the answer comes only from a permissions step.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            System.out.println("phone: permission prompt " + Arrays.toString(
                    intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            return false;
        }
        // An intent with no component, or for another package, is only printed, whereas a phone
        // would resolve it and open a matching app, such as a browser for ACTION_VIEW.
        if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            System.out.println("phone: open " + (intent.getData() != null ? intent.getData() : intent));
            return false;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        List<ActivityController<? extends Activity>> cleared = new ArrayList<>();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            cleared.addAll(stack);
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == cls) {
                    cleared.addAll(stack.subList(i, stack.size()));
                    break;
                }
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(cls, intent);
        stack.removeAll(cleared);
        stack.add(next);
        next.create();
        boolean finishedAtOnce = next.get().isFinishing();
        // one that starts another screen in onCreate is covered at once: its window never gets the focus
        boolean covered = phone.peekNextStartedActivity() != null;
        if (finishedAtOnce) {
            // finished in onCreate: destroyed at once, and the one below comes back
            stack.remove(next);
            next.destroy();
        } else {
            next.start().postCreate(null).resume().visible();
            if (below != null && below != unfocused) below.windowFocusChanged(false);
            if (!covered) next.windowFocusChanged(true);
            unfocused = covered ? next : null;
        }
        if (below != null && finishedAtOnce && !cleared.contains(below)) {
            below.resume();
        } else if (below != null) {
            below.stop();
        }
        for (int i = cleared.size() - 1; i >= 0; i--) cleared.get(i).destroy();
        return true;
    }

    /** Destroys finished activities; when the top one goes, the one below resumes and gets the focus. */
    private boolean reap() {
        boolean busy = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop) {
                c.pause();
                if (!stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    below.restart().resume();
                    c.windowFocusChanged(false);
                    below.windowFocusChanged(true);
                }
                c.stop();
            }
            c.destroy();
            busy = true;
        }
        return busy;
    }

    @SuppressWarnings("unchecked")
    private boolean startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        try {
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, c);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        lastStartId.put(name, ++startId);
        // an IntentService queues the intent and runs onHandleIntent on its own thread
        c.get().onStartCommand(intent, 0, startId);
        return true;
    }

    private boolean stopService(Intent intent) {
        ServiceController<? extends Service> c = services.remove(intent.getComponent().getClassName());
        if (c != null) c.destroy();
        return c != null;
    }

    /** Destroys a service that stopped itself with its latest start id, as an IntentService does when done. */
    private boolean reapServices() {
        boolean busy = false;
        for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            ShadowService s = shadowOf(e.getValue().get());
            if (s.isStoppedBySelf() && (s.getStopSelfId() == 0 || s.getStopSelfId() == lastStartId.get(e.getKey()))) {
                services.remove(e.getKey());
                e.getValue().destroy();
                busy = true;
            }
        }
        return busy;
    }

    /** The radio joins a listed scale's network when the app enables it. */
    private boolean radio() {
        if (scales.isEmpty() && wifi.isWifiEnabled() && System.currentTimeMillis() >= nextEmptyScan) {
            // no network in range: a scan still ends with its broadcast, which the shadow sends only for a non-empty list
            nextEmptyScan = System.currentTimeMillis() + 5000;
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return true;
        }
        Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
        if (enabled == null || enabled == lastEnabled) return false;
        lastEnabled = enabled;
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (config.networkId != enabled.first) continue;
            String ssid = config.SSID.replace("\"", "");
            // Any configured network whose SSID is listed is joined at once, with no check of its
            // key or security type, unlike a phone, which must authenticate first.
            if (wifi.isWifiEnabled() && scales.contains(ssid)) {
                join(ssid, config.networkId);
            } else {
                System.out.println("radio: " + ssid + " not in range");
            }
        }
        return true;
    }

    private void join(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), caps);
        System.out.println("radio: joined " + ssid);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** WiFi off: no scan results, no connection, and the scale (on loopback here) is out of reach. */
    private void wifiOff() {
        scale.stop();
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setScanResults(new ArrayList<>());
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        System.out.println("radio: wifi off");
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void perform(String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon).trim();
        String arg = colon < 0 ? "" : step.substring(colon + 1).trim();
        Activity top = top();
        switch (verb) {
            case "tap": tap(view(arg)); break;
            case "type": {
                int eq = arg.indexOf('=');
                ((TextView) view(arg.substring(0, eq).trim())).setText(arg.substring(eq + 1));
                break;
            }
            case "back": top.onBackPressed(); break;
            case "menu":
                shadowOf(top).clickMenuItem(app.getResources().getIdentifier(arg, "id", app.getPackageName()));
                break;
            case "dialog": {
                AlertDialog dialog = dialog();
                if (dialog == null) throw new IllegalStateException("no dialog open");
                dialog.getButton("positive".equals(arg) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
                break;
            }
            case "wait": run((long) (Double.parseDouble(arg) * 1000)); break;
            case "wifi": wifiOff(); break;
            case "location": // location off: WiFi stays on, but scans come back empty
                scales.clear();
                shadowOf(wifi).setScanResults(new ArrayList<>());
                System.out.println("radio: location off, no network in the scans");
                break;
            case "start": // the app's icon again, once no screen of it is left (the process lives on)
                if (top != null) throw new IllegalStateException("the app still shows " + top.getClass().getSimpleName());
                System.out.println("phone: start " + MainActivity.class.getName());
                launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class));
                break;
            case "permissions": {
                ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
                if (request == null) throw new IllegalStateException("no permission prompt");
                boolean allow = "allow".equals(arg);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (allow) phone.grantPermissions(request.requestedPermissions);
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            }
            default: throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private View view(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        View view = id == 0 ? null : top().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + name + " on this screen");
        return view;
    }

    /** Touch down, held about half a second, up: touch listeners see both, the view's own handling clicks. */
    private void tap(View view) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        run(500);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Prints the screen when it changed and saves it as a PNG. */
    private void screen(AlertDialog dialog) {
        Activity top = top();
        if (top == null) return;
        StringBuilder text = new StringBuilder("screen: " + top.getClass().getSimpleName() + "\n");
        describe(top.getWindow().getDecorView(), text);
        if (dialog != null) {
            text.append("  dialog: ").append(shadowOf(dialog).getTitle()).append(" / ").append(shadowOf(dialog).getMessage());
            for (int b : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE}) {
                View button = dialog.getButton(b);
                if (button != null && button.getVisibility() == View.VISIBLE) text.append(" [").append(((TextView) button).getText()).append(']');
            }
            text.append('\n');
        }
        if (text.toString().equals(lastScreen)) return;
        lastScreen = text.toString();
        System.out.print(text + "  png: " + save(top, dialog) + "\n");
    }

    private void describe(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        int id = view.getId();
        if (id != View.NO_ID && id >>> 24 == 0x7f) {
            String name = view.getResources().getResourceEntryName(id);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                CharSequence shown = tv.getTransformationMethod() instanceof PasswordTransformationMethod
                        ? tv.getText().toString().replaceAll(".", "\u2022") : tv.getText();
                text.append("  ").append(name).append('=').append(shown.toString().replace('\n', ' ')).append('\n');
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                text.append("  ").append(name).append("=@").append(drawableName(((ImageView) view).getDrawable())).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), text);
        }
    }

    private String drawableName(Drawable drawable) {
        int res = shadowOf(drawable).getCreatedFromResId();
        return res != 0 ? app.getResources().getResourceEntryName(res) : drawable.getClass().getSimpleName();
    }

    private String save(Activity top, AlertDialog dialog) {
        View decor = top.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) return "(not laid out)";
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, top.getClass().getSimpleName()));
        SCREENS.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return "(not saved: " + e + ")";
        }
        return file.getPath();
    }
}
