/*
 * Stand-in for Amazon S3 as the app's uploads use it: a path-style PUT /<bucket>/<key> stores the
 * bytes in memory and answers their MD5 as ETag. It refuses (403, S3's XML error) a request signed
 * with another access key than the backend hands out, or for another bucket.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class S3Server {

    // AWS4-HMAC-SHA256 Credential=KEY/date/region/s3/aws4_request, ... or AWS KEY:signature
    private static final Pattern ACCESS_KEY = Pattern.compile("Credential=([^/]+)/|^AWS ([^:]+):");

    private final String accessKey;
    private final String bucket;
    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    S3Server(String accessKey, String bucket) throws IOException {
        this.accessKey = accessKey;
        this.bucket = bucket;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring(1).split("/", 2);
        Matcher auth = ACCESS_KEY.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        String key = auth.find() ? (auth.group(1) != null ? auth.group(1) : auth.group(2)) : null;
        // Read before answering, also a refusal: an unread body resets the connection under the client
        byte[] body = ex.getRequestBody().readAllBytes();
        // Only PUT is served; GET, HEAD and DELETE, which S3 answers for objects, get a 405 here.
        if (!ex.getRequestMethod().equals("PUT") || path.length < 2) {
            error(ex, 405, "MethodNotAllowed", "Only PUT /<bucket>/<key> is supported");
        } else if (!accessKey.equals(key)) {
            error(ex, 403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
        } else if (!bucket.equals(path[0])) {
            error(ex, 403, "AccessDenied", "Access Denied");
        } else {
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            if (sha != null && sha.startsWith("STREAMING-")) {
                body = unchunk(new ByteArrayInputStream(body));
            }
            // There is no Content-MD5 check, whereas S3 refuses a body that does not match that
            // header with BadDigest.
            objects.put(path[0] + "/" + path[1], body);
            try {
                String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
                ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            ex.sendResponseHeaders(200, -1);
            ex.close();
        }
    }

    /** Decodes aws-chunked content: "size-in-hex;chunk-signature=...\r\n" data "\r\n", up to a 0-size chunk. */
    private static byte[] unchunk(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            StringBuilder header = new StringBuilder();
            for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
                header.append((char) c);
            }
            int size = Integer.parseInt(header.toString().split(";")[0].trim(), 16);
            if (size == 0) {
                return out.toByteArray();
            }
            out.write(in.readNBytes(size));
            in.readNBytes(2);
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + Long.toHexString(System.nanoTime()) + "</RequestId></Error>").getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        ex.sendResponseHeaders(status, xml.length);
        ex.getResponseBody().write(xml);
        ex.close();
    }
}
