package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the web portal (a sign-in service, not rebuilt): a plain HTTP server on loopback that
 * answers the app's POSTs to OrmaJService.php?action=Login and ?action=RegisterUserStart with one line
 * of JSON in PTMJsonWSResponse's form. Registered users live in memory: RegisterUserStart stores the
 * email with the hash as sent (md5(md5(password))); Login accepts a registered email whose password
 * hashes to it.
 */
public class PortalStandIn {

    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;

    /** Starts on a free loopback port and returns the portal address the app should use. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/OrmaJService.php", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        JsonObject request = gson.fromJson(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        JsonObject answer = new JsonObject();
        if ("action=RegisterUserStart".equals(query)) {
            String email = text(request, "Email");
            if (email.isEmpty() || users.putIfAbsent(email, text(request, "Password")) != null) {
                answer.addProperty("Error", "This email is already registered");
            } else {
                answer.addProperty("Result", "Registration started");
            }
        } else if ("action=Login".equals(query)) {
            String hash = users.get(text(request, "Username"));
            if (hash != null && hash.equals(md5(md5(text(request, "Password"))))) {
                answer.addProperty("Result", "Welcome");
            } else {
                answer.addProperty("Error", "Wrong email or password");
            }
        } else {
            answer.addProperty("Error", "Unknown action");
        }
        byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        System.out.println("portal: " + query + " " + request + " -> " + answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull()
                ? object.get(name).getAsString() : "";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
