/*
 * The app's server replacement for tests and the start: a small working server (JDK HttpsServer,
 * org.json, state in memory in StubState) on 127.0.0.1:81, the port in the app's https URLs, with the
 * key in stubs/server/stub-server.p12 (its certificate, in stub-trust.p12, names every API host and is
 * the JVM's trust store in the tests and the start), serving every
 * path under /thething that the request classes call, whatever the host name (stubs/hosts maps them
 * all to 127.0.0.1). Replies use the envelope the parsers read ({"code","msg","object"|"array"}).
 * Calls other than sign-up, login, password reset, logout and the version check need the "token"
 * header of the current login (and a matching "ukey"): none gives 814, a stale one 812.
 * The image storage host (Qiniu upload and image URLs) runs on 127.0.0.1:80, see QiniuHost.
 * Pushes go to the Getui stand-in, com.igexin.sdk.PushManager.push(alias = user id, payload).
 *
 * Tests and the start call start() and stop(), reset() between tests, and the plain methods
 * below for what a person does outside the app (read an SMS code, publish a release or article).
 */
package cc.jalrozo.thething.stub;

import com.igexin.sdk.PushManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer implements HttpHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Object LOCK = new Object();
    private static StubServer running;

    private final HttpsServer http;
    private final QiniuHost imageHost = new QiniuHost();
    private StubState state = new StubState(imageHost);
    /** The request being routed (under LOCK). */
    private String[] segments;
    private String method;
    private JSONObject denied;

    private StubServer() throws IOException {
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 81), 0);
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream("stubs/server/stub-server.p12");
            keys.load(in, "stubpass".toCharArray());
            in.close();
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, "stubpass".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(managers.getKeyManagers(), null, null);
            http.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IOException("the server's TLS key", e);
        }
        http.createContext("/", this);
    }

    // ---------------------------------------------------------------- lifecycle

    /** Binds 127.0.0.1:81 (API) and 127.0.0.1:80 (image host); does nothing when already running. */
    public static void start() throws IOException {
        synchronized (LOCK) {
            if (running == null) {
                StubServer server = new StubServer();
                try {
                    server.imageHost.start(80);
                } catch (IOException e) {
                    server.http.stop(0);
                    throw e;
                }
                server.http.start();
                running = server;
            }
        }
    }

    public static void stop() throws IOException {
        synchronized (LOCK) {
            if (running != null) {
                running.http.stop(0);
                running.imageHost.stop();
                running = null;
            }
        }
    }

    /** Forgets every account, post, message, release, article, tag and image. */
    public static void reset() {
        synchronized (LOCK) {
            server().imageHost.images.clear();
            server().state = new StubState(server().imageHost);
        }
    }

    private static StubServer server() {
        if (running == null) {
            throw new IllegalStateException("StubServer.start() first");
        }
        return running;
    }

    // ---------------------------------------------------------------- what a person does outside the app

    /** The last SMS verification code sent to the number (also printed to stdout), or null. */
    public static String smsCode(String mobile) {
        synchronized (LOCK) {
            return server().state.smsCodes.get(mobile);
        }
    }

    /** Publishes a release; returns the URL its APK bytes are served at. */
    public static String publishRelease(int versionCode, String versionName, boolean force, String info, byte[] apk) {
        synchronized (LOCK) {
            server().state.publishRelease(versionCode, versionName, force, info, apk);
            return StubState.releaseUrl(versionCode);
        }
    }

    /** Publishes a discover entry (type 0 title, 1 banner, 2 article, 3 topic); url is its page. */
    public static long publishArticle(int type, String title, String description, String cover, String url) {
        synchronized (LOCK) {
            return server().state.publishArticle(type, title, description, cover, url);
        }
    }

    /** Publishes a discover article (type 2). */
    public static long publishArticle(String title, String description, String cover, String url) {
        return publishArticle(2, title, description, cover, url);
    }

    /** Adds a tag to the catalogue (/post/tags/1); returns its id. */
    public static long addTag(String name, String imageUrl) {
        synchronized (LOCK) {
            return server().state.addTag(name, imageUrl);
        }
    }

    /** Stores an image on the image host; returns its URL. */
    public static String putImage(String key, byte[] data) {
        server().imageHost.images.put(key, data);
        return QiniuHost.url(key);
    }

    /** A registered user; password as the app sends it (AES(MD5(plain))). Returns the user id. */
    public static long createUser(String mobile, String sentPassword, String nickname) {
        synchronized (LOCK) {
            return server().state.newUser(mobile, sentPassword, nickname).id;
        }
    }

    /** Makes two users friends (a phone-book friendship). */
    public static void befriend(long userId, long otherUserId) {
        synchronized (LOCK) {
            server().state.befriend(userId, otherUserId, false);
        }
    }

    /** The user asks the other to be friends from his own phone (pushed to the other's alias). */
    public static void requestFriend(long userId, long otherUserId, String content) {
        List<String[]> pushes;
        synchronized (LOCK) {
            server().state.requestFriend(userId, otherUserId, content);
            pushes = server().state.takePushes();
        }
        for (String[] push : pushes) {
            PushManager.push(push[0], push[1]);
        }
    }

    /** A post the user publishes (type 1 help, 2 show, 3 complain) with its image URLs; returns its id. */
    public static long createPost(long userId, int type, String brand, String model, String content, String... imageUrls) {
        StringBuilder imgs = new StringBuilder();
        for (String url : imageUrls) {
            imgs.append(imgs.length() > 0 ? "," : "").append(url);
        }
        synchronized (LOCK) {
            return server().state.newPost(userId, StubState.json("type", type, "brand", brand, "model", model,
                    "content", content, "imgs", imgs.toString())).optJSONObject("object").optLong("id");
        }
    }

    /** The user likes ("wants") the post, as the like button in another phone does. */
    public static void praise(long userId, long postId) {
        List<String[]> pushes;
        synchronized (LOCK) {
            server().state.praise(userId, postId);
            pushes = server().state.takePushes();
        }
        for (String[] push : pushes) {
            PushManager.push(push[0], push[1]);
        }
    }

    /** The user comments on the post (a text comment, no reply); returns the comment's id. */
    public static long comment(long userId, long postId, String content) {
        List<String[]> pushes;
        long id;
        synchronized (LOCK) {
            id = server().state.addComment(userId, StubState.json("type", "1", "pid", String.valueOf(postId),
                    "content", content)).optJSONObject("object").optLong("id");
            pushes = server().state.takePushes();
        }
        for (String[] push : pushes) {
            PushManager.push(push[0], push[1]);
        }
        return id;
    }

    /** The user adds the post to his favourites; returns the favourite's id. */
    public static long favorite(long userId, long postId) {
        synchronized (LOCK) {
            return server().state.addFav(userId, postId).optJSONObject("object").optLong("id");
        }
    }

    /** The user's current login token, logging the user in when there is none. */
    public static String token(long userId) {
        synchronized (LOCK) {
            StubState.User u = server().state.userById(userId);
            return u.token != null ? u.token : server().state.issueToken(u);
        }
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        int status = 200;
        byte[] out;
        List<String[]> pushes;
        String logged;
        synchronized (LOCK) {
            JSONObject reply = null;
            try {
                if (path.startsWith("/thething/")) {
                    reply = route(exchange.getRequestMethod(), path.substring(10), body,
                            exchange.getRequestHeaders().getFirst("token"), exchange.getRequestHeaders().getFirst("ukey"));
                }
            } catch (Denied e) {
                reply = denied;
            } catch (Exception e) {
                e.printStackTrace();
                reply = StubState.fail("请求格式错误");
            }
            if (reply != null) {
                out = reply.toString().getBytes(UTF8);
                logged = "code " + reply.optInt("code") + " " + reply.optString("msg");
            } else {
                status = 404;
                out = new byte[0];
                logged = "404";
            }
            pushes = state.takePushes();
        }
        System.out.println("[stub server] " + exchange.getRequestMethod() + " " + path + " -> " + logged);
        for (String[] push : pushes) {
            PushManager.push(push[0], push[1]);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            data.write(buffer, 0, n);
        }
        return new String(data.toByteArray(), UTF8);
    }

    /** "POST user/friend/*" matches the request's method and path; "*" is any one segment. */
    private boolean is(String pattern) {
        String[] p = pattern.split(" ");
        String[] wanted = p[1].split("/");
        if (!p[0].equals(method) || wanted.length != segments.length) {
            return false;
        }
        for (int i = 0; i < wanted.length; i++) {
            if (!wanted[i].equals("*") && !wanted[i].equals(segments[i])) {
                return false;
            }
        }
        return true;
    }

    /** is(pattern), for a path that needs the current login. */
    private boolean mine(String pattern) {
        if (is(pattern) && denied != null) {
            throw new Denied();
        }
        return is(pattern);
    }

    private static class Denied extends RuntimeException {
    }

    private long num(int segment) {
        return Long.parseLong(segments[segment]);
    }

    /** The reply for a path after /thething/, or null when no such path is served. */
    private JSONObject route(String method, String path, String body, String token, String ukey) throws Exception {
        this.method = method;
        this.segments = path.split("/");
        StubState s = state;
        // without a login
        if (is("POST user/login")) return s.login(new JSONObject(body));
        if (is("POST user/reg/sms/*")) return s.sms(segments[3], true);
        if (is("POST user/pwd/sms/*")) return s.sms(segments[3], false);
        if (is("POST user/reg")) return s.register(new JSONObject(body));
        if (is("PUT user/pwd")) return s.resetPassword(new JSONObject(body));
        if (is("POST user/logout")) return s.logout(token);
        if (is("GET sys/version/android/*")) return s.checkVersion((int) num(3));
        if (is("GET sys/launch")) return StubState.ok();
        // the rest needs the current login: mine() answers 814 (no token) or 812 (stale) when one matches
        Long user = token == null ? null : s.tokens.get(token);
        if (token == null || token.length() == 0) {
            denied = StubState.reply(814, "请先登录");
        } else if (user == null || (ukey != null && !ukey.equals(String.valueOf(user)))) {
            denied = StubState.reply(812, "您的帐号在别的设备登录");
        } else {
            denied = null;
        }
        long me = user == null ? -1 : user;
        if (mine("GET sys/imgToken")) return s.imageToken();
        if (mine("POST user/reg/info") || mine("POST user/my")) return s.updateInfo(me, new JSONObject(body));
        if (mine("POST user/tags")) return s.setUserTags(me, new JSONObject(body));
        if (mine("GET user/home/*")) return s.home(me, num(2));
        if (mine("GET user/posts/*/*/*")) return s.userPosts(me, num(2), num(3), num(4));
        if (mine("GET user/wanto/*/*")) return s.wants(me, num(2), num(3));
        if (mine("GET user/friends")) return s.friends(me);
        if (mine("GET user/friends/*/*/*")) return s.userFriends(num(2), num(3), num(4));
        if (mine("GET user/mymsg/*/*/*")) return s.myMessages(num(2), num(3), num(4));
        if (mine("GET user/notifi/*/*")) return s.newMessages(num(2), num(3));
        if (mine("POST user/addressBook")) return s.addressBook(me, new JSONArray(body));
        if (mine("POST user/friend/toVerify")) {
            JSONObject request = new JSONObject(body);
            return s.requestFriend(me, request.optLong("uid"), request.optString("content"));
        }
        if (mine("POST user/friend/toBatchVerify")) return s.requestFriends(me, new JSONArray(body));
        if (mine("POST user/friend/invite/*")) return s.invite(me, segments[3]);
        if (mine("POST user/friend/*/1")) return s.acceptFriend(me, num(2));
        if (mine("DELETE user/friend/*")) return s.deleteFriend(me, num(2));
        if (mine("GET user/friend/cloud")) return s.cloudFriends(me);
        if (mine("GET user/group")) return s.groups(me);
        if (mine("POST user/group")) return s.saveGroup(me, new JSONObject(body));
        if (mine("GET user/group/*")) return s.groupMembers(me, num(2));
        if (mine("DELETE user/group/*")) return s.deleteGroup(me, num(2));
        if (mine("GET post/qiu/*/*/*")) return s.feed(me, true, num(3), num(4));
        if (mine("GET post/all/*/*/*")) return s.feed(me, false, num(3), num(4));
        if (mine("POST post/new")) return s.newPost(me, new JSONObject(body));
        if (mine("GET post/detail/*")) return s.detail(me, num(2));
        if (mine("GET post/*/comments/*/*")) return s.comments(num(1), num(3), num(4));
        if (mine("POST post/comment")) return s.addComment(me, new JSONObject(body));
        if (mine("DELETE post/comment/*")) return s.deleteComment(me, num(2));
        if (mine("POST post/praise/*")) return s.praise(me, num(2));
        if (mine("POST post/favorite/*")) return s.addFav(me, num(2));
        if (mine("DELETE post/favorite/*")) return s.deleteFav(me, num(2));
        if (mine("GET post/favorite/*")) return s.favDetail(me, num(2));
        if (mine("POST post/favorite/*/*")) return s.favList(me, num(2), num(3), new JSONObject(body).optString("content"));
        if (mine("POST post/fixed")) return s.answer(me, new JSONObject(body));
        if (mine("POST post/cloud/*")) return s.callCloudFriends(me, num(2));
        if (mine("GET post/tags/*")) return s.tags(me, num(2));
        if (mine("DELETE post/*")) return s.deletePost(me, num(1));
        if (mine("GET discover/article/*/*")) return s.articles(num(2), num(3));
        return null;
    }
}
