/*
 * Stand-in for the ad service (not the real one): a small HTTP server on loopback that answers the
 * URL that AdRequest.buildUrl() and the Emediate stand-in make. It looks the request's campaign
 * ("camp") or, without one, its content unit ("cu") up in stubs/data/ads/ads.properties and
 * answers with that creative file, or with "<!-- No matching campaign -->" when nothing matches.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdServer {

    public static final String NO_MATCH = "<!-- No matching campaign -->";
    static final AtomicInteger REQUESTS = new AtomicInteger();

    private final File dataDir;

    AdServer(File dataDir) {
        this.dataDir = dataDir;
    }

    void register(HttpServer server) {
        server.createContext("/ads", this::handle);
    }

    public static int requestCount() {
        return REQUESTS.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        REQUESTS.incrementAndGet();
        Map<String, String> query = StubServers.query(exchange.getRequestURI());
        Properties index = new Properties();
        try (InputStream in = new FileInputStream(new File(dataDir, "ads.properties"))) {
            index.load(in);
        }
        String file = null;
        if (query.get("camp") != null && !query.get("camp").isEmpty()) {
            file = index.getProperty("camp." + query.get("camp"));
        } else if (query.get("cu") != null) {
            file = index.getProperty("cu." + query.get("cu"));
        }
        byte[] body = file == null ? NO_MATCH.getBytes("UTF-8")
                : java.nio.file.Files.readAllBytes(new File(dataDir, file).toPath());
        StubServers.send(exchange, 200, "text/html; charset=utf-8", body);
    }
}
