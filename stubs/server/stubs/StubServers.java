/*
 * Starts the stand-in servers of stubs/ on loopback: the ad service (AdServer) on port 8091 and
 * the content server (ContentServer) on port 8092.
 * The app's resources point at these ports.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServers {

    public static final int AD_PORT = 8091;
    public static final int CONTENT_PORT = 8092;
    private static final File DATA = new File("stubs/data");

    private StubServers() {
    }

    /**
     * Starts the servers once; a server already listening on its port is left as it is.
     */
    public static synchronized void start() throws IOException {
        try {
            HttpServer ads = HttpServer.create(new InetSocketAddress("127.0.0.1", AD_PORT), 0);
            new AdServer(new File(DATA, "ads")).register(ads);
            ads.setExecutor(Executors.newFixedThreadPool(4));
            ads.start();
            HttpServer content = HttpServer.create(new InetSocketAddress("127.0.0.1", CONTENT_PORT), 0);
            new ContentServer(DATA, CONTENT_PORT).register(content);
            content.setExecutor(Executors.newFixedThreadPool(4));
            content.start();
        } catch (BindException alreadyRunning) {
            // started earlier in this process
        }
    }

    static Map<String, String> query(URI uri) throws IOException {
        Map<String, String> params = new HashMap<>();
        String raw = uri.getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("[&;]")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-ins listening on 127.0.0.1:" + AD_PORT + " and 127.0.0.1:" + CONTENT_PORT);
    }
}
