/*
 * Stand-in for the maker's content server (word audio, word images, the maker's app list DB).
 * A small static file server on 127.0.0.1 that serves rootDir by the request's path whatever the
 * host in the request line, so it answers requests sent through the JVM's HTTP proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=<port>): `GET http://203.0.113.10/data/x.mp3 HTTP/1.1`
 * is answered from rootDir/data/x.mp3. Missing files and directories get 404; paths never leave
 * rootDir.
 *
 * Run:  java stubs/server/ContentServer.java <port> [rootDir]     (rootDir defaults to stubs/content;
 *       port 0 picks a free port; the listening line names the port)
 * In-process:  ContentServer server = ContentServer.start(0, new File("stubs/content"));
 *              server.getPort(); ... server.stop();
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {

    private final HttpServer server;
    private final ExecutorService executor;

    private ContentServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/ContentServer.java <port> [rootDir]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        File root = new File(args.length > 1 ? args[1] : "stubs/content");
        start(port, root);
    }

    /**
     * Starts serving rootDir on 127.0.0.1:port (0 = any free port) and prints one line when
     * listening. The returned server tells its port and stops with stop().
     */
    public static ContentServer start(int port, File rootDir) throws IOException {
        final File root = rootDir.getCanonicalFile();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ContentServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                handle(root, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        ContentServer contentServer = new ContentServer(server, executor);
        System.out.println("ContentServer listening on http://127.0.0.1:" + contentServer.getPort()
                + "/ serving " + root);
        return contentServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static void handle(File root, HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        boolean head = "HEAD".equalsIgnoreCase(method);
        if (!head && !"GET".equalsIgnoreCase(method)) {
            sendStatus(exchange, 405, "Method Not Allowed");
            return;
        }
        // For an absolute-URI request line the URI carries the host; only its path is used.
        File file = resolve(root, exchange.getRequestURI().getPath());
        if (file == null || !file.isFile()) {
            sendStatus(exchange, 404, "Not Found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        long length = file.length();
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", Long.toString(length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
        if (length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
    }

    /** The file under root named by the decoded request path, or null when it would leave root. */
    private static File resolve(File root, String path) throws IOException {
        if (path == null || path.isEmpty() || path.indexOf('\0') >= 0) {
            return null;
        }
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return null;
            }
        }
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            return null;
        }
        return file;
    }

    private static void sendStatus(HttpExchange exchange, int code, String text) throws IOException {
        byte[] body = (code + " " + text + "\n").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        if ("HEAD".equalsIgnoreCase(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".mp3")) return "audio/mpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".json")) return "application/json";
        if (lower.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }
}
