// Stand-in for the game's store server (not rebuilt): an HTTP server on 127.0.0.1 that answers
// each request path, GET or POST, with the file of that path under a folder the run fills (JSON,
// PNG, .jbt), and 404 when there is none. It signs nothing.
package standin.store;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StoreServer implements AutoCloseable {
    private final HttpServer server;
    private final File root;
    /** Each request as "METHOD /path?query", with the body of a POST after a space. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public StoreServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), "UTF-8");
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + (body.isEmpty() ? "" : " " + body));
            }
            File f = new File(root, exchange.getRequestURI().getPath());
            if (!f.isFile() || !f.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] data = Files.readAllBytes(f.toPath());
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
        server.start();
    }

    /** The server's address, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Writes a file that the server then serves under path. */
    public File put(String path, byte[] data) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
