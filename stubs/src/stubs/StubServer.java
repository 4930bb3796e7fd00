package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the app maker's servers, which can't be had: an HTTP server on localhost:8765 (the
 * JDK's own) that serves the files under stubs/files (remote config, app-bar page of each language,
 * app icons, user-notify pages) and does the work of the two log calls:
 *   GET /log/regphone?cmd=...   registers a phone and answers its new id (32 hex digits);
 *   GET /log/vmallpass?cmd=...  records a visual-memory all-pass and answers OK;
 *   GET /log                    lists what was recorded, one line each.
 * The cmd is MyLogManager.EncodingStr's: each byte less 2 as two hex digits, then a 4-digit
 * checksum; it is decoded only to record the fields.
 * Start by hand from the project's root: java stubs/src/stubs/StubServer.java [filesDir]
 */
public class StubServer {
    public static final int PORT = 8765;

    final HttpServer server;
    final File root;
    /** "regphone <id> <fields>" and "vmallpass <fields>", in the order received. */
    public final List<String> records = new ArrayList<String>();

    public StubServer(String filesDir) throws IOException {
        root = new File(filesDir).getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", this::serveFile);
        server.createContext("/log", this::log);
    }

    /** Starts a stand-in on the files under stubs/files (run from the project's root). */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer("stubs/files");
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    void serveFile(HttpExchange ex) throws IOException {
        File f = new File(root, ex.getRequestURI().getPath()).getCanonicalFile();
        if (!f.isFile() || !f.getPath().startsWith(root.getPath())) {
            send(ex, 404, "not found");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", f.getName().endsWith(".png") ? "image/png" : "text/plain; charset=utf-8");
        send(ex, 200, Files.readAllBytes(f.toPath()));
    }

    void log(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String fields = query != null && query.startsWith("cmd=") ? decode(query.substring(4)) : null;
        String answer;
        synchronized (records) {
            if (path.equals("/log/regphone") && fields != null) {
                answer = UUID.randomUUID().toString().replace("-", "");
                records.add("regphone " + answer + " " + fields);
            } else if (path.equals("/log/vmallpass") && fields != null) {
                answer = "OK";
                records.add("vmallpass " + fields);
            } else if (path.equals("/log")) {
                answer = String.join("\n", records);
            } else {
                send(ex, 404, "not found");
                return;
            }
        }
        System.out.println(path + " " + (fields == null ? "" : fields));
        send(ex, 200, answer);
    }

    /** Undoes EncodingStr: drops the checksum and adds 2 to each byte. */
    static String decode(String cmd) {
        int n = (cmd.length() - 4) / 2;
        byte[] b = new byte[Math.max(n, 0)];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (Integer.parseInt(cmd.substring(i * 2, i * 2 + 2), 16) + 2);
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        send(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? args[0] : "stubs/files");
        s.server.start();
        System.out.println("Stand-in serving " + s.root + " on http://localhost:" + PORT + "/");
    }
}
