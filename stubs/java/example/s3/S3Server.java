/*
 * Stand-in for Amazon S3: a small HTTP server on 127.0.0.1 that keeps objects in memory. PUT
 * /<bucket>/<key> stores the body and answers with its MD5 as ETag (the S3 client checks it);
 * GET /<bucket>/<key> serves the object, 404 when there is none. Path-style addresses only, which
 * the S3 client uses for an IP endpoint. Signatures are not checked; the chunk framing of a signed
 * streaming upload is taken off the body.
 */
package example.s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class S3Server {
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Starts the server; returns its endpoint URL. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The stored object, or null. */
    public byte[] getObject(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String method = exchange.getRequestMethod();
        byte[] body = new byte[0];
        int code = 200;
        if (method.equals("PUT")) {
            byte[] data = readAll(exchange.getRequestBody());
            if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(exchange.getRequestHeaders().getFirst("x-amz-content-sha256"))) {
                data = unchunk(data);
            }
            objects.put(path, data);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
        } else if (objects.containsKey(path)) {
            body = objects.get(path);
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else {
            code = 404;
        }
        if (method.equals("HEAD") || body.length == 0) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            exchange.sendResponseHeaders(code, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            if (!method.equals("HEAD")) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The body of a signed streaming upload: chunks of "hex-size;chunk-signature=...\r\n" + data +
     * "\r\n", ending with a chunk of size 0.
     */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (body[lineEnd] != '\r') {
                lineEnd++;
            }
            String header = new String(body, pos, lineEnd - pos);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) {
                break;
            }
            out.write(body, lineEnd + 2, size);
            pos = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
