/*
 * Stub backend: a small working stand-in for the taxi app's backend, which cannot be had. It
 * answers every call the app makes (customers, cards, quotes, bookings,
 * payments, promotions, notifications, the two booking alerts and the mapapis/geo address
 * lookups) on https port 443 for every host name the app uses (stubs/hosts), routing by path
 * alone. It also stands in for the SMS gateway (activation codes are written to its log), the
 * card billing service (CardBilling: every charge declined), the image server behind card logos
 * and promotion images (a placeholder PNG), the forgot-password page and the booking tracker
 * (also on plain http port 80, as the app links to it over http too). State lives in memory
 * (Store); places, promotions and notifications come from the data files in stubs/.
 *
 * Run: StubBackend.start() inside the test JVM, or main() on its own. System properties:
 * stub.keystore (PKCS12 key store, default target/stub-keystore.p12), stub.password (default
 * changeit), stub.dir (the data files, default stubs).
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class StubBackend {

    /** The billing stand-in: the stub has no payment service, so every card charge is declined. */
    public static CardBilling billing = (cardNumber, amountPence) -> false;

    private static boolean started;

    private StubBackend() {
    }

    /** Starts the servers once per JVM; does nothing when port 443 is already taken by another process. */
    public static synchronized void start() {
        if (started)
            return;
        String password = System.getProperty("stub.password", "changeit");
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore", "target/stub-keystore.p12")))) {
                keys.load(in, password.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            serve(https);
            started = true;
        } catch (BindException e) {
            log("port 443 is in use; the stub backend already running there will answer");
            started = true;
            return;
        } catch (Exception e) {
            throw new IllegalStateException("stub backend: " + e, e);
        }
        try {
            serve(HttpServer.create(new InetSocketAddress(80), 50));
        } catch (IOException e) {
            log("port 80 is in use; the http tracker link is not served: " + e.getMessage());
        }
        log("listening on https port 443 and http port 80");
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    private static void serve(HttpServer server) {
        server.createContext("/", StubBackend::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** The stub's log: the stand-in for the SMS and e-mail gateways too. */
    static void log(String line) {
        System.out.println("[stub] " + line);
    }

    /** A data file of the stub's folder, as text. */
    static String readData(String name) {
        try {
            return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.dir", "stubs"), name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stub data file " + name + ": " + e, e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = parameters(ex.getRequestURI().getRawQuery());
            String sent = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (sent.startsWith("{")) {
                JSONObject json = new JSONObject(sent);
                JSONArray names = json.names();
                for (int i = 0; names != null && i < names.length(); i++) {
                    String name = names.getString(i);
                    p.put(name, json.isNull(name) ? "" : json.getString(name));
                }
            } else if (!sent.isEmpty()) {
                p.putAll(parameters(sent));
            }
            String lower = path.toLowerCase(Locale.ROOT);
            Object answer = null;
            synchronized (Store.class) {
                if (lower.startsWith("/api/v1/"))
                    answer = Api.answer(path.substring("/api/v1/".length()), p);
                else if (lower.startsWith("/images/") && lower.endsWith(".png"))
                    answer = png(path.substring(8));
                else if (lower.equals("/account/forgotpassword"))
                    answer = forgotPasswordPage(ex.getRequestMethod(), Api.s(p, "email"));
                else if (lower.equals("/tracker/index.php"))
                    answer = page(Api.trackerPage(Api.s(p, "id")), "No booking with reference " + Api.s(p, "id") + ".");
                else if (lower.startsWith("/pages/") && path.split("/").length == 4)
                    answer = page(Api.infoPage(path.split("/")[2], path.split("/")[3]), "This page does not exist.");
            }
            if (answer instanceof byte[]) {
                type = "image/png";
                body = (byte[]) answer;
            } else if (answer instanceof String) {
                type = "text/html; charset=utf-8";
                body = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                if (answer == null)
                    answer = new JSONObject().put("IsSuccess", false).put("Message", "There is nothing at " + path + ".");
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            log("error answering " + ex.getRequestURI() + ": " + e);
            body = ("{\"IsSuccess\":false,\"Message\":" + JSONObject.quote("The server could not answer: " + e.getMessage()) + "}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Query or form text: names in any letter case, values decoded with form rules (+ is a space). */
    private static Map<String, String> parameters(String raw) {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (raw == null)
            return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!name.isEmpty() && !p.containsKey(decode(name)))
                p.put(decode(name), decode(value));
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---- pages and images ----

    private static String page(String[] titleAndText, String missing) {
        String title = titleAndText == null ? "Not found" : titleAndText[0];
        String text = titleAndText == null ? missing : titleAndText[1];
        return html(title, "<p>" + escape(text).replace("\n", "<br>") + "</p>");
    }

    private static String html(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1>" + content + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The forgot-password page: a form for the email address; a new password goes out by "e-mail" (the log). */
    private static String forgotPasswordPage(String method, String email) {
        String form = "<form method=\"post\"><p>Enter the email address of your account and we will e-mail you a new password.</p>"
                + "<p><input type=\"email\" name=\"email\" value=\"" + escape(email) + "\"> <button type=\"submit\">Send</button></p></form>";
        if (!method.equals("POST"))
            return html("Forgotten password", form);
        if (Store.resetPassword(email))
            return html("Forgotten password", "<p>A new password has been sent to " + escape(email.trim()) + ".</p>");
        return html("Forgotten password", "<p>There is no account with the email address " + escape(email.trim()) + ".</p>" + form);
    }

    /** A small placeholder PNG of one colour, chosen by the image's name. */
    private static byte[] png(String name) throws IOException {
        int width = 96, height = 60, rgb = name.hashCode() & 0x7f7f7f;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                z.write(0);
                for (int x = 0; x < width; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
