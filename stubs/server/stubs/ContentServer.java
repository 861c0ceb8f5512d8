/*
 * Stand-in for the newspaper's content server (not the real one): a small HTTP server on
 * loopback that serves from the data in stubs/data/content and stubs/data/gallery:
 *   /content/issues?customer=&folder=[&start=]  the folder's issues published from start on (JSON)
 *   /content/issue?customer=&catalog=           an issue's pages, sections and ads (JSON)
 *   /content/page?customer=&catalog=&page=&size= a page image, scaled to the size's width
 *   /content/ad?customer=&catalog=&id=          an ad's image
 *   /content/rss/NAME                           a news feed (RSS)
 *   /gallery/NAME                               the gallery pages
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Every request rereads the tab-separated files issues.tsv, sections.tsv and ads.tsv through rows,
 * with columns taken by position, and builds its JSON by appending strings; cover and ad image
 * URLs point back at this server's own base.
 */
public final class ContentServer {

    private final File contentDir;
    private final File galleryDir;
    private final String base;

    ContentServer(File dataDir, int port) {
        contentDir = new File(dataDir, "content");
        galleryDir = new File(dataDir, "gallery");
        base = "http://127.0.0.1:" + port + "/content";
    }

    void register(HttpServer server) {
        server.createContext("/content", this::handle);
        server.createContext("/gallery", exchange -> sendFile(exchange, galleryDir,
                exchange.getRequestURI().getPath().substring("/gallery/".length()), "text/html; charset=utf-8"));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/content/".length());
        Map<String, String> q = StubServers.query(exchange.getRequestURI());
        if (path.startsWith("rss/")) {
            sendFile(exchange, contentDir, path, "application/rss+xml; charset=utf-8");
        } else if (path.equals("issues")) {
            StringBuilder json = new StringBuilder("[");
            for (String[] issue : rows("issues.tsv")) {
                boolean match = issue[0].equals(q.get("customer")) && issue[1].equals(q.get("folder"))
                        && (q.get("start") == null || issue[3].compareTo(q.get("start")) >= 0);
                if (match) {
                    json.append(json.length() > 1 ? "," : "").append("{\"catalog\":").append(issue[2])
                            .append(",\"published\":\"").append(issue[3]).append("\",\"pages\":").append(issue[4])
                            .append(",\"title\":\"").append(issue[5].replace("\"", "\\\"")).append("\",\"cover\":\"")
                            .append(base).append("/page?customer=").append(issue[0]).append("&catalog=").append(issue[2])
                            .append("&page=1&size=small\"}");
                }
            }
            send(exchange, 200, "application/json", json.append("]").toString());
        } else if (path.equals("issue")) {
            issue(exchange, q.get("customer"), q.get("catalog"));
        } else if (path.equals("page")) {
            page(exchange, q);
        } else if (path.equals("ad")) {
            for (String[] ad : rows("ads.tsv")) {
                if (ad[0].equals(q.get("customer")) && ad[1].equals(q.get("catalog")) && ad[2].equals(q.get("id"))) {
                    sendFile(exchange, new File(contentDir, "ads"), ad[4], "image/png");
                    return;
                }
            }
            send(exchange, 404, "text/plain", "no such ad");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private void issue(HttpExchange exchange, String customer, String catalog) throws IOException {
        for (String[] issue : rows("issues.tsv")) {
            if (issue[0].equals(customer) && issue[2].equals(catalog)) {
                StringBuilder json = new StringBuilder("{\"catalog\":" + catalog + ",\"pages\":" + issue[4] + ",\"sections\":[");
                String comma = "";
                for (String[] section : rows("sections.tsv")) {
                    if (section[0].equals(customer) && section[1].equals(catalog)) {
                        json.append(comma).append("{\"page\":").append(section[2]).append(",\"title\":\"")
                                .append(section[3]).append("\"}");
                        comma = ",";
                    }
                }
                json.append("],\"ads\":[");
                comma = "";
                for (String[] ad : rows("ads.tsv")) {
                    if (ad[0].equals(customer) && ad[1].equals(catalog)) {
                        json.append(comma).append("{\"id\":").append(ad[2]).append(",\"page\":")
                                .append(ad[3].equals("-") ? "null" : ad[3]).append(",\"image\":\"").append(base)
                                .append("/ad?customer=").append(customer).append("&catalog=").append(catalog)
                                .append("&id=").append(ad[2]).append("\"}");
                        comma = ",";
                    }
                }
                send(exchange, 200, "application/json", json.append("]}").toString());
                return;
            }
        }
        send(exchange, 404, "text/plain", "no such issue");
    }

    /**
     * The stored page image, scaled to 400 pixels wide for "small" and 800 for "large".
     */
    private void page(HttpExchange exchange, Map<String, String> q) throws IOException {
        File file = new File(contentDir, "pages/" + q.get("catalog") + "/" + q.get("page") + ".png");
        boolean known = false;
        for (String[] issue : rows("issues.tsv")) {
            known |= issue[0].equals(q.get("customer")) && issue[2].equals(q.get("catalog"));
        }
        // A page is served only when its catalog belongs to the customer and the file lies
        // directly in a catalog folder under pages.
        if (!known || !file.isFile() || !file.getParentFile().getParentFile().equals(new File(contentDir, "pages"))) {
            send(exchange, 404, "text/plain", "no such page");
            return;
        }
        BufferedImage page = ImageIO.read(file);
        int width = "large".equals(q.get("size")) ? 800 : 400;
        // The height keeps the aspect ratio: a 1000 by 1500 page at small size becomes 400 by 600.
        int height = page.getHeight() * width / page.getWidth();
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(page, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(scaled, "png", out);
        StubServers.send(exchange, 200, "image/png", out.toByteArray());
    }

    private List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(contentDir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    private static void sendFile(HttpExchange exchange, File dir, String name, String type) throws IOException {
        File file = new File(dir, name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found");
        } else {
            StubServers.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        StubServers.send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }
}
