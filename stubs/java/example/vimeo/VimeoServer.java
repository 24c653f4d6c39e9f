/*
 * Stand-in for Vimeo's oEmbed service (https://vimeo.com/api/oembed.json): a small HTTP server on
 * 127.0.0.1 that answers GET /api/oembed.json?url=https://vimeo.com/<id> for the videos it holds,
 * in the shape of the real reply (video_id, title, thumbnail_url), and 404 for any other video.
 */
package example.vimeo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VimeoServer {
    private final Map<String, String[]> videos = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Starts the server; returns its base URL, to be used in place of https://vimeo.com. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/oembed.json", this::oembed);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Publishes a video under its numeric id. */
    public void addVideo(long id, String title, String thumbnailUrl) {
        videos.put(String.valueOf(id), new String[]{title, thumbnailUrl});
    }

    private void oembed(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String url = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("url=")) {
                url = URLDecoder.decode(pair.substring(4), "UTF-8");
            }
        }
        String id = url.substring(url.lastIndexOf('/') + 1);
        String[] video = url.matches("https?://vimeo\\.com/\\d+") ? videos.get(id) : null;
        String body = video == null ? "404 Not Found"
                : "{\"type\":\"video\",\"provider_name\":\"Vimeo\",\"video_id\":" + id + ",\"title\":\""
                + video[0].replace("\"", "\\\"") + "\",\"thumbnail_url\":\"" + video[1] + "\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", video == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(video == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
