package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import keyboard.KeyboardManager;

/**
 * Stand-in for the scale's control unit (a device; a plain stand-in, not a rebuild): a TCP server on
 * port 8000 that sends each connected app, every ~300 ms, one line for its current window in the form
 * UtilitiesGeneral.parseAV100Packet reads, and acts on the key in the app's reply lines
 * W&lt;window&gt;T&lt;key&gt;. Windows: 0000 total, 0010 partial, 0100 load, 0110 unload, 0300 load/unload 250,
 * 0200 alert. Start values come from a key=value file (default stubs/standin/scale.properties).
 */
public class ScaleStandIn {
    public static final int PORT = 8000;

    private static final char SEP = '\u0017';
    private final Properties start = new Properties();
    private final List<String> replies = new ArrayList<>();
    private final List<Socket> clients = new ArrayList<>();
    private ServerSocket server;
    private String window;
    private BigDecimal weight;
    private BigDecimal base;
    private String lastKey = KeyboardManager.NO_BUTTON;

    public ScaleStandIn(File startFile) throws IOException {
        File file = startFile != null ? startFile : new File("stubs/standin/scale.properties");
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            start.load(in);
        }
        window = value("window", "0000");
        weight = new BigDecimal(value("weight", "0.0"));
        base = weight;
    }

    public void start(String host) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, PORT));
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    synchronized (this) {
                        clients.add(client);
                    }
                    System.out.println("scale: app connected");
                    daemon(() -> send(client));
                    daemon(() -> read(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public void stop() {
        List<Socket> open;
        synchronized (this) {
            open = new ArrayList<>(clients);
            clients.clear();
        }
        close(server);
        for (Socket client : open) close(client);
    }

    public synchronized String window() {
        return window;
    }

    public synchronized void setWindow(String window) {
        if (!window.equals(this.window)) System.out.println("scale: window " + window);
        moveTo(window);
    }

    public synchronized List<String> replies() {
        return new ArrayList<>(replies);
    }

    private void send(Socket client) {
        try {
            Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
            while (!client.isClosed()) {
                out.write(line() + "\n");
                out.flush();
                Thread.sleep(300);
            }
        } catch (IOException | InterruptedException e) {
            close(client);
        }
    }

    private void read(Socket client) {
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            for (String reply; (reply = in.readLine()) != null; ) received(reply);
        } catch (IOException e) {
            // the app or stop() closed the link
        }
        close(client);
    }

    /** The app resends a key with every reply until the next one: act only when it changes. */
    private synchronized void received(String reply) {
        replies.add(reply);
        if (!reply.startsWith("W") || reply.length() < 7) return;
        String key = reply.substring(6);
        if (key.equals(lastKey)) return;
        lastKey = key;
        if (key.equals(KeyboardManager.NO_BUTTON) || key.equals(KeyboardManager.SEND_SCREEN)) return;
        boolean alert = window.startsWith("02");
        String name = key;
        String before = window;
        BigDecimal was = weight;
        switch (key) {
            case KeyboardManager.ESC: name = "ESC"; moveTo("0000"); break;
            case KeyboardManager.ENTER: name = "ENTER"; if (alert) moveTo("0000"); break;
            case KeyboardManager.CARICO: name = "LOAD"; if (!alert) moveTo("0100"); break;
            case KeyboardManager.SCARICO: name = "UNLOAD"; if (!alert) moveTo("0110"); break;
            case KeyboardManager.T_CLEAR: name = "T";
                if (window.equals("0000")) moveTo("0010"); else if (window.equals("0010")) moveTo("0000");
                break;
            case KeyboardManager.ZERO: name = "ZERO"; if (!alert) weight = weight.subtract(weight); break;
            case KeyboardManager.UP: name = "UP"; if (!alert) weight = weight.add(step()); break;
            case KeyboardManager.DOWN: name = "DOWN"; if (!alert) weight = weight.subtract(step()); break;
            default: break;
        }
        if (!window.equals(before)) System.out.println("scale: key " + name + " -> window " + window);
        else if (!weight.equals(was)) System.out.println("scale: key " + name + " -> weight " + weight.toPlainString());
        else System.out.println("scale: key " + name + " ignored in window " + window);
    }

    private void moveTo(String next) {
        if (next.equals(window)) return;
        window = next;
        base = weight;
    }

    /**
     * One line for the current window: conn, window, 'P', a sign place, the weight field (ended by a
     * space, so screens that split it on spaces get clean numbers), labels, icons, checksum place.
     */
    private synchronized String line() {
        String w = weight.toPlainString(), unit = value("unit", "kg");
        String[] recipe = pair("recipe"), component = pair("component"), group = pair("group");
        String weights, icons = value("icons", "06 09 0A 00");
        String[] labels;
        switch (window.substring(0, 3)) {
            case "001": // partial: partial and total weight; partial, unit, total
                weights = weight.subtract(base).toPlainString() + " " + w;
                labels = new String[] {"PARTIAL", unit, "TOTAL"};
                break;
            case "010": // load: loaded and tank level; recipe, component, title, labels, totals label
                weights = weight.subtract(base).toPlainString() + " " + w;
                labels = new String[] {null, recipe[0], recipe[1], component[0], component[1], "LOAD",
                        null, unit, "RECIPE", "COMPONENT", "TANK"};
                icons = "0B 1A";
                break;
            case "011": // unload: unloaded and left; recipe, group, title, labels, totals label
                weights = base.subtract(weight).toPlainString() + " " + w;
                labels = new String[] {null, recipe[0], recipe[1], group[0], group[1], "UNLOAD",
                        null, unit, "RECIPE", "GROUP", "REMAINING"};
                icons = "0B 1A";
                break;
            case "030": // load/unload 250 (parseAV100Packet250 reads L0 and L1 up to the next 'L')
                weights = w;
                labels = new String[] {value("title250", "MIX 250"), w + " " + unit, null, null, null, unit};
                break;
            case "020": case "021": case "022": // alert: title, text, ESC and ENTER button texts
                weights = w;
                labels = new String[] {value("alert.title", "ALERT"), value("alert.text", ""),
                        value("alert.esc", "ESC"), value("alert.enter", "OK")};
                break;
            default: // total: title, n:name, mid bar (target, ration, animals), unit, bottom texts
                weights = w;
                labels = new String[] {"TOTAL", recipe[0] + ":" + recipe[1], "W=" + value("target", "0"),
                        "R=" + value("ration", "0"), " " + value("animals", "0"), unit,
                        "TOP CUT", "ERROR", "WIFI"};
        }
        StringBuilder line = new StringBuilder(value("conn", "1")).append(' ').append(window)
                .append("P ").append(weights).append(' ').append(SEP);
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null) line.append('L').append(Integer.toHexString(i).toUpperCase())
                    .append(labels[i]).append(SEP);
        }
        String[] codes = icons.trim().split("\\s+");
        for (int i = 0; i < codes.length; i++) line.append('I').append(i).append(codes[i]);
        return line.append("CK00").toString();
    }

    private String value(String key, String fallback) {
        return start.getProperty(key, fallback).trim();
    }

    private BigDecimal step() {
        return new BigDecimal(value("step", "10"));
    }

    /** "12:CORN" -> {"12", "CORN"}. */
    private String[] pair(String key) {
        String[] parts = value(key, "1:-").split(":", 2);
        return new String[] {parts[0].trim(), parts.length > 1 ? parts[1].trim() : ""};
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body, "scale-standin");
        thread.setDaemon(true);
        thread.start();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
