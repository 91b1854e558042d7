// Part of the stand-in for the app's backend server, which can't be had (see README): the HTTP server and media files.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's backend, which can't be had: every R.string.vidimap_* URL is
 * http://127.0.0.1:18765/<resource name>, a POST answered with UTF-8 JSON by {@link Store}; uploaded
 * media is served back under /media/<file> with HTTP Range support.
 */
public class BackendServer {
    public static final int PORT = 18765;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Store store;
    private final File media;

    private BackendServer(int port, File mediaDir) throws IOException {
        media = mediaDir;
        media.mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort(), media);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public static BackendServer start(int port, File mediaDir) throws IOException {
        return new BackendServer(port, mediaDir);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        store.worker.shutdownNow();
    }

    public String baseUrl() {
        return store.base;
    }

    public static void main(String[] args) throws IOException {
        File dir = args.length > 0 ? new File(args[0]) : Files.createTempDirectory("vidimap-media").toFile();
        System.out.println("Backend at " + start(PORT, dir).baseUrl() + ", media in " + dir.getAbsolutePath());
    }

    private void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                media(x, path.substring(7));
                return;
            }
            Multipart body = new Multipart(x.getRequestHeaders().getFirst("Content-Type"), x.getRequestBody().readAllBytes());
            Object reply = store.handle(path.substring(1), body.parts, body.files);
            if (reply == null) {
                x.sendResponseHeaders(404, -1);
                return;
            }
            byte[] b = Json.of(reply).getBytes(UTF_8);
            x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
        } catch (Exception e) {
            e.printStackTrace();
            x.sendResponseHeaders(500, -1);
        } finally {
            x.close();
        }
    }

    /** Sends a stored file, whole or the one byte range asked for (video players seek with Range). */
    private void media(HttpExchange x, String name) throws IOException {
        File f = new File(media, name);
        if (!name.matches("\\w[\\w.-]*") || !f.isFile()) {
            x.sendResponseHeaders(404, -1);
            return;
        }
        long len = f.length(), a = 0, b = len - 1;
        int code = 200;
        String range = x.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.trim());
        if (m.matches() && !(m.group(1) + m.group(2)).isEmpty()) {
            if (m.group(1).isEmpty()) a = Math.max(0, len - Long.parseLong(m.group(2)));
            else a = Long.parseLong(m.group(1));
            if (!m.group(1).isEmpty() && !m.group(2).isEmpty()) b = Math.min(b, Long.parseLong(m.group(2)));
            if (a > b) {
                x.getResponseHeaders().set("Content-Range", "bytes */" + len);
                x.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            x.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + len);
        }
        x.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg");
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (x.getRequestMethod().equals("HEAD")) {
            x.getResponseHeaders().set("Content-Length", String.valueOf(b - a + 1));
            x.sendResponseHeaders(code, -1);
            return;
        }
        x.sendResponseHeaders(code, b - a + 1);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = x.getResponseBody()) {
            in.seek(a);
            byte[] buf = new byte[65536];
            for (long left = b - a + 1; left > 0; ) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }
}
