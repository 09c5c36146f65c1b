package com.garvalia.telecaller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * Runs stubs/webservice.py on loopback, once for the whole test run, and points the app's
 * Config.BASE_URL at it through the telecaller.base_url setting.
 */
final class WebService {
    static final String PROPERTY = "telecaller.base_url";

    /** Starts the stand-in if this run has none yet, and reloads its seed data. */
    static void reset() throws Exception {
        if (System.getProperty(PROPERTY) == null) {
            Process process = new ProcessBuilder("python3", "stubs/webservice.py", "--port", "0")
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            String port = line.substring(line.lastIndexOf(' ') + 1);
            System.setProperty(PROPERTY, "http://127.0.0.1:" + port + "/telecaller/telecaller_webservice/");
        }
        post("/_reset", "");
    }

    static JSONObject state() throws Exception {
        return new JSONObject(request("/_state", null));
    }

    /** How many entries the stand-in holds under a key of its state, such as "calllogs". */
    static int count(String key) {
        try {
            return state().getJSONArray(key).length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a form to an endpoint as the app does, e.g. post("insertcalllog.php", "calllogdetails", json). */
    static JSONObject post(String endpoint, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            body.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8")).append('&');
        }
        return new JSONObject(request(endpoint.startsWith("/") ? endpoint : "/telecaller/telecaller_webservice/" + endpoint,
                body.toString()));
    }

    private static String request(String path, String body) throws Exception {
        String base = System.getProperty(PROPERTY);
        HttpURLConnection connection = (HttpURLConnection) new URL(base.substring(0, base.indexOf('/', 7)) + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    /** Runs the main looper until the condition holds, as answers from the network land on it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets the main looper's clock run on, firing the app's timers, a second at a time with a real
     * pause in between, so that background work started in one second ends as it would on a phone.
     */
    static void advance(long seconds) throws InterruptedException {
        for (long i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Gives answers still on their way from the stand-in time to land, then runs the main looper on a second. */
    static void settle() throws InterruptedException {
        Thread.sleep(300);
        advance(1);
    }

    private WebService() {
    }
}
