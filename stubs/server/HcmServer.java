// Stand-in for the app's web server: serves static files and accepts /feedback (JDK only).
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Executors;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Runs an HTTP server on the loopback address with four worker threads. A request to /feedback
 * logs the decoded phone and problem query values and answers ok. Any other path is served as a
 * file only if it resolves inside the root folder, and gets a 404 otherwise.
 */
public class HcmServer {
    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/server/www");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        start(port, folder);
        System.out.println("HcmServer on http://127.0.0.1:" + port + "/ serving " + folder.getAbsolutePath());
    }

    public static HttpServer start(int port, File folder) throws IOException {
        final File root = folder.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> { try { handle(ex, root); } finally { ex.close(); } });
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, File root) throws IOException {
        String path = ex.getRequestURI().getPath();
        if ("/feedback".equals(path)) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            System.out.println("feedback: phone=" + q.getOrDefault("phone", "") + " problem=" + q.getOrDefault("problem", ""));
            send(ex, 200, "text/plain; charset=utf-8", "ok".getBytes(UTF_8));
            return;
        }
        File f = new File(root, path).getCanonicalFile();
        if (!f.toPath().startsWith(root.toPath()) || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.sendResponseHeaders(200, f.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(f.toPath(), out);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return m;
    }
}
