/*
 * Part of the app's server replacement for tests and the start (see StubServer): the image storage
 * host. It answers the Qiniu SDK's form upload on 127.0.0.1:80 the way the cloud does (multipart
 * fields token, key, crc32, file; a JSON reply with key and hash and the X-Reqid header the SDK
 * requires) and serves the stored bytes back at http://upload.qiniu.example/<key>.
 * A plain socket server: the SDK matches the header name "X-Reqid" case-sensitively, and
 * com.sun.net.httpserver would send it as "X-reqid".
 */
package cc.jalrozo.thething.stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

class QiniuHost implements Runnable {

    /** The upload host name (in stubs/hosts); the app's Zone points at http://HOST. */
    static final String HOST = "upload.qiniu.example";
    static final String BUCKET = "thething";

    private static final Charset BYTES = Charset.forName("ISO-8859-1");
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern FIELD_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final String ACCESS_KEY = "stub-access-key";

    /**
     * The secret is random for each instance, so a token from one QiniuHost never validates on
     * another or after a restart. The cloud's account keys persist.
     */
    private final byte[] secretKey = new byte[20];
    /** Stored images by key. */
    final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
    private ServerSocket socket;
    private Thread acceptor;

    QiniuHost() {
        new SecureRandom().nextBytes(secretKey);
    }

    void start(int port) throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        acceptor = new Thread(this, "qiniu-stub");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    void stop() throws IOException {
        if (socket != null) {
            socket.close();
            // The port is let go only once the thread blocked in accept() has left it.
            try {
                acceptor.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static String url(String key) {
        return "http://" + HOST + "/" + key;
    }

    /** An upload token as the SDK parses it: accessKey:sign:base64url(policy JSON). */
    String token() {
        String policy = "{\"scope\":\"" + BUCKET + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String encoded = base64(policy.getBytes(UTF8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    private boolean validToken(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) {
            return false;
        }
        try {
            JSONObject policy = new JSONObject(new String(java.util.Base64.getUrlDecoder().decode(parts[2]), UTF8));
            // Only the signature and the deadline are checked. The scope is not compared with
            // BUCKET, whereas the cloud rejects a token whose scope names another bucket.
            return policy.optLong("deadline") * 1000 >= System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
            return base64(mac.doFinal(data.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] data) {
        return java.util.Base64.getUrlEncoder().encodeToString(data);
    }

    /** The cloud's etag of a small file: base64url(0x16 + sha1(data)). */
    private static String hash(byte[] data) {
        try {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
            byte[] tagged = new byte[sha1.length + 1];
            tagged[0] = 0x16;
            System.arraycopy(sha1, 0, tagged, 1, sha1.length);
            return base64(tagged);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void run() {
        while (true) {
            final Socket client;
            try {
                client = socket.accept();
            } catch (IOException e) {
                return; // closed by stop()
            }
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(client);
                }
            }, "qiniu-stub-conn");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void serve(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (String header = line(in); header.length() > 0; header = line(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(Locale.US), header.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(BYTES));
                out.flush();
            }
            byte[] body = body(in, headers);
            String path = request[1];
            if (path.indexOf('?') >= 0) {
                path = path.substring(0, path.indexOf('?'));
            }
            // Downloads are served by key from this same host. The cloud serves stored files from
            // a bucket download domain, not from the upload host.
            if ("GET".equals(request[0])) {
                byte[] image = images.get(URLDecoder.decode(path.substring(1), "UTF-8"));
                if (image == null) {
                    respond(out, 404, "text/plain", "not found".getBytes(UTF8));
                } else {
                    respond(out, 200, contentType(path), image);
                }
            } else {
                upload(out, headers.get("content-type"), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Form upload: stores the file under its key and answers {"hash","key"}. */
    private void upload(OutputStream out, String contentType, byte[] body) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        String boundary = contentType == null || contentType.indexOf("boundary=") < 0 ? null
                : contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        if (boundary != null) {
            for (String part : new String(body, BYTES).split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = FIELD_NAME.matcher(split < 0 ? "" : part.substring(0, split));
                if (name.find()) {
                    String value = part.substring(split + 4);
                    fields.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                }
            }
        }
        JSONObject reply = new JSONObject();
        int status;
        try {
            if (!validToken(fields.get("token"))) {
                status = 401;
                reply.put("error", "bad token");
            } else if (fields.get("file") == null) {
                status = 400;
                reply.put("error", "file is empty");
            } else {
                byte[] file = fields.get("file").getBytes(BYTES);
                CRC32 crc = new CRC32();
                crc.update(file);
                if (fields.containsKey("crc32") && Long.parseLong(fields.get("crc32")) != crc.getValue()) {
                    status = 406;
                    reply.put("error", "crc32 not match");
                } else {
                    String hash = hash(file);
                    String key = fields.containsKey("key") ? fields.get("key") : hash;
                    // An existing key is always overwritten. With a bucket-only scope like the one
                    // token() issues, the cloud refuses a different file under a key that is
                    // already taken (status 614).
                    images.put(key, file);
                    status = 200;
                    reply.put("hash", hash);
                    reply.put("key", key);
                }
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        respond(out, status, "application/json", reply.toString().getBytes(UTF8));
    }

    private static void respond(OutputStream out, int status, String contentType, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + contentType + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "X-Reqid: " + UUID.randomUUID().toString().replace("-", "") + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(BYTES));
        out.write(body);
        out.flush();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.US);
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".gif")) {
            return "image/gif";
        }
        return p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return new String(line.toByteArray(), BYTES);
    }

    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size = Integer.parseInt(line(in).trim().split(";")[0], 16); size > 0;
                 size = Integer.parseInt(line(in).trim().split(";")[0], 16)) {
                body.write(read(in, size));
                line(in);
            }
            for (String trailer = line(in); trailer.length() > 0; trailer = line(in)) {
                // trailers are ignored
            }
        } else if (headers.containsKey("content-length")) {
            body.write(read(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] read(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        int done = 0;
        while (done < size) {
            int n = in.read(data, done, size - done);
            if (n < 0) {
                return Arrays.copyOf(data, done);
            }
            done += n;
        }
        return data;
    }
}
