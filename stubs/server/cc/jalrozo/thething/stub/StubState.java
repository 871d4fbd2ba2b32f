/*
 * Part of the app's server replacement for tests and the start (see StubServer): the server's state,
 * in memory, and what each endpoint does with it. Every reply is built from this state, in the
 * envelope the app's parsers read: {"code","msg","object"|"array"} (code 200 = done, 500 = refused
 * with a message). Pushes for the Getui stand-in are collected here and sent by StubServer.
 *
 * How the social parts work here:
 * - Posts are seen by their author, the author's friends (only the members of the chosen friend
 *   groups when groupIds were given) and, once "call cloud friends" is on, friends of friends.
 * - Cloud friends of a user: friends made outside the phone book (type 2) and friends of friends
 *   who are not friends yet (type 1). A friend request to someone not in the sender's uploaded
 *   address book is a cloud request (push type 5, else 1); the friendship it makes is a cloud one.
 * - Every "related to me" message (a comment or reply, a praise, an @) is stored for its receiver,
 *   pushed with its own type (4, 2, 3) and followed by a type 6 push so the home screen refetches.
 */
package cc.jalrozo.thething.stub;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StubState {

    static final int PAGE = 10;

    interface Item {
        long id();

        long time();
    }

    static class User {
        long id, createTime;
        String mobile, password, nickname = "", avatar = "", token;
        int sex = 1, device;
        List<Long> tags = new ArrayList<Long>();
        Set<String> contacts = new HashSet<String>();
    }

    /** One side of a friendship: uid is the other user; both sides share id and time. */
    static class Friend implements Item {
        long id, uid, time;
        boolean cloud;

        public long id() { return id; }

        public long time() { return time; }
    }

    static class Request {
        String content;
        boolean cloud;
    }

    static class Group {
        long id, owner;
        String name;
        List<Long> members = new ArrayList<Long>();
    }

    static class Post implements Item {
        long id, uid, time;
        int type;
        String content, brand, model, tags;
        List<String> imgs;
        List<Long> groupIds;
        boolean cloud;
        Answer answer;
        /** praising user -> time, oldest first */
        Map<Long, Long> praises = new LinkedHashMap<Long, Long>();

        public long id() { return id; }

        public long time() { return time; }
    }

    static class Answer {
        long id, uid, time;
        String content;
    }

    static class Comment implements Item {
        long id, pid, uid, time, replyCid, replyUid;
        int type;
        String content;
        Fav fav;
        boolean cloud;

        public long id() { return id; }

        public long time() { return time; }
    }

    /** A favourite keeps a copy of the post as it was when it was made. */
    static class Fav implements Item {
        long id, uid, pid, time;
        String brand, model, content;
        List<String> imgs;

        public long id() { return id; }

        public long time() { return time; }
    }

    static class Message implements Item {
        long id, uid, time, pid, fuid, tuid;
        int type, cmttype;
        String cmt;

        public long id() { return id; }

        public long time() { return time; }
    }

    static class Article implements Item {
        long id, time;
        int type;
        String title, description, cover, content;

        public long id() { return id; }

        public long time() { return time; }
    }

    static class Release {
        int version;
        String name, info;
        boolean force;
        long time;
    }

    private static final Comparator<Item> NEWEST_FIRST = new Comparator<Item>() {
        @Override
        public int compare(Item a, Item b) {
            if (a.time() != b.time()) {
                return a.time() > b.time() ? -1 : 1;
            }
            return a.id() == b.id() ? 0 : (a.id() > b.id() ? -1 : 1);
        }
    };

    final QiniuHost images;
    final Map<String, Long> tokens = new HashMap<String, Long>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<Long, User> users = new LinkedHashMap<Long, User>();
    private final Map<Long, Map<Long, Friend>> friends = new HashMap<Long, Map<Long, Friend>>();
    private final Map<String, Request> requests = new HashMap<String, Request>();
    private final Set<String> invites = new HashSet<String>();
    private final Map<Long, Group> groups = new LinkedHashMap<Long, Group>();
    private final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
    private final Map<Long, Comment> comments = new LinkedHashMap<Long, Comment>();
    private final Map<Long, Fav> favs = new LinkedHashMap<Long, Fav>();
    private final List<Message> messages = new ArrayList<Message>();
    private final List<Article> articles = new ArrayList<Article>();
    private final TreeMap<Integer, Release> releases = new TreeMap<Integer, Release>();
    private final Map<Long, JSONObject> tags = new LinkedHashMap<Long, JSONObject>();
    private final List<String[]> pushes = new ArrayList<String[]>();
    private final SecureRandom random = new SecureRandom();
    private long lastId = 1000, lastTime;

    StubState(QiniuHost images) {
        this.images = images;
    }

    // ---------------------------------------------------------------- envelope and JSON helpers

    static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static JSONObject reply(int code, String msg) {
        return json("code", code, "msg", msg);
    }

    static JSONObject ok() {
        return reply(200, "");
    }

    /** A JSONArray goes under "array", anything else under "object". */
    static JSONObject ok(Object data) {
        return json("code", 200, "msg", "", data instanceof JSONArray ? "array" : "object", data);
    }

    static JSONObject fail(String msg) {
        return reply(500, msg);
    }

    private static JSONArray array(Collection<?> values) {
        return new JSONArray(values);
    }

    /** "1,2, 3" -> its non-empty parts. */
    private static List<String> parts(String commaList) {
        List<String> out = new ArrayList<String>();
        if (commaList != null) {
            for (String part : commaList.split(",")) {
                if (part.trim().length() > 0) {
                    out.add(part.trim());
                }
            }
        }
        return out;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private long nextId() {
        return ++lastId;
    }

    /** Strictly increasing and always after the clock's present reading, so "newer than now" holds. */
    private long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis() + 1);
        return lastTime;
    }

    /** The page after the cursor (-1 = first page), newest first. */
    private static <T extends Item> List<T> page(Collection<T> items, long lastId, long lastTime) {
        List<T> sorted = new ArrayList<T>(items);
        Collections.sort(sorted, NEWEST_FIRST);
        List<T> out = new ArrayList<T>();
        for (T item : sorted) {
            if (lastId == -1 || item.time() < lastTime || (item.time() == lastTime && item.id() < lastId)) {
                out.add(item);
                if (out.size() == PAGE) {
                    break;
                }
            }
        }
        return out;
    }

    /** An uploaded image key becomes its URL on the image host; a URL stays. */
    private static String imageUrl(String keyOrUrl) {
        return keyOrUrl.startsWith("http://") || keyOrUrl.startsWith("https://") ? keyOrUrl : QiniuHost.url(keyOrUrl);
    }

    List<String[]> takePushes() {
        List<String[]> out = new ArrayList<String[]>(pushes);
        pushes.clear();
        return out;
    }

    private void push(long to, JSONObject payload) {
        pushes.add(new String[]{String.valueOf(to), payload.toString()});
    }

    // ---------------------------------------------------------------- model JSON

    private JSONObject user(User u, long viewer) {
        Friend friend = friend(viewer, u.id);
        long gid = 0;
        for (Group g : groups.values()) {
            if (gid == 0 && g.owner == viewer && g.members.contains(u.id)) {
                gid = g.id;
            }
        }
        int adoptCount = 0;
        for (Post p : posts.values()) {
            adoptCount += p.answer != null && p.answer.uid == u.id ? 1 : 0;
        }
        return json("id", u.id, "nickname", u.nickname, "device", u.device, "cid", "",
                "token", u.id == viewer ? u.token : null, "sex", u.sex, "avatar", u.avatar, "mobile", u.mobile,
                "birthday", "", "cloud", friend != null && friend.cloud ? 1 : 0, "type", relation(viewer, u.id),
                "gid", gid, "adoptCount", adoptCount, "isfriend", friend != null ? 1 : 0);
    }

    /** 2 friends, 1 they asked me, 3 I asked them, 0 none. */
    private int relation(long me, long other) {
        if (friend(me, other) != null) {
            return 2;
        }
        if (requests.containsKey(other + ":" + me)) {
            return 1;
        }
        return requests.containsKey(me + ":" + other) ? 3 : 0;
    }

    private static String cover(List<String> imgs) {
        return imgs.isEmpty() ? "" : imgs.get(0);
    }

    private List<Comment> commentsOf(long pid) {
        List<Comment> out = new ArrayList<Comment>();
        for (Comment c : comments.values()) {
            if (c.pid == pid) {
                out.add(c);
            }
        }
        return out;
    }

    private JSONObject post(Post p, long viewer) {
        User author = users.get(p.uid);
        List<Comment> newest = page(commentsOf(p.id), -1, -1);
        JSONArray lastComments = new JSONArray();
        for (int i = 0; i < newest.size() && i < 3; i++) {
            lastComments.put(comment(newest.get(i)));
        }
        List<String> praisers = new ArrayList<String>();
        for (Long uid : p.praises.keySet()) {
            praisers.add(0, users.get(uid).avatar);
        }
        JSONObject o = json("id", p.id, "type", p.type, "content", p.content, "tags", p.tags,
                "fixed", p.answer != null ? 1 : 0, "imgs", array(p.imgs), "createTime", p.time, "uid", p.uid,
                "avatar", author.avatar, "nickname", author.nickname, "praised", p.praises.containsKey(viewer) ? 1 : 0,
                "commentCount", commentsOf(p.id).size(), "favorited", favOf(viewer, p.id) != null ? 1 : 0,
                "praiseUsers", array(praisers), "brand", p.brand, "model", p.model,
                "preView", json("lastComments", lastComments, "lastParises", array(praisers)), "cloud", p.cloud ? 1 : 0);
        if (p.answer != null) {
            try {
                o.put("anwserId", String.valueOf(p.answer.id));
                o.put("anwserType", "1");
                o.put("anwser", users.get(p.answer.uid).nickname);
                o.put("anwserContent", p.answer.content);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return o;
    }

    private JSONObject comment(Comment c) {
        User author = users.get(c.uid);
        User replyTo = users.get(c.replyUid);
        return json("id", c.id, "pid", c.pid, "uid", c.uid, "nickname", author.nickname, "avatar", author.avatar,
                "type", c.type, "comment", c.content, "replyCid", c.replyCid, "replyUid", c.replyUid,
                "replyUser", replyTo == null ? null : replyTo.nickname, "createTime", c.time, "fixed", 0,
                "favorite", c.fav == null ? null : fav(c.fav), "cloud", c.cloud ? 1 : 0);
    }

    private JSONObject fav(Fav f) {
        Post p = posts.get(f.pid);
        return json("id", f.id, "pid", f.pid, "brand", f.brand, "model", f.model, "content", f.content,
                "cover", cover(f.imgs), "imgs", array(f.imgs),
                "source", p == null ? null : users.get(p.uid).nickname, "createTime", f.time);
    }

    private JSONObject message(Message m) {
        Post p = posts.get(m.pid);
        User postUser = p == null ? null : users.get(p.uid);
        User from = users.get(m.fuid);
        User to = users.get(m.tuid);
        return json("id", m.id, "uid", m.uid, "type", m.type, "popid", m.pid,
                "pocontent", p == null ? "" : p.content, "pocover", p == null ? "" : cover(p.imgs),
                "pouid", p == null ? 0 : p.uid, "ponickname", postUser == null ? "" : postUser.nickname,
                "poavatar", postUser == null ? "" : postUser.avatar,
                "fuid", m.fuid, "fnickname", from.nickname, "favatar", from.avatar,
                "tuid", m.tuid, "tnickname", to == null ? "" : to.nickname, "tavatar", to == null ? "" : to.avatar,
                "cmt", m.cmt, "cmttype", m.cmttype, "createTime", m.time);
    }

    private JSONObject group(Group g) {
        List<String> avatars = new ArrayList<String>();
        for (Long uid : g.members) {
            avatars.add(users.get(uid).avatar);
        }
        return json("id", g.id, "name", g.name, "memberCount", g.members.size(), "avatars", array(avatars));
    }

    // ---------------------------------------------------------------- users, friends, visibility

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    User userById(long id) {
        return users.get(id);
    }

    User newUser(String mobile, String password, String nickname) {
        User u = new User();
        u.id = nextId();
        u.createTime = now();
        u.mobile = mobile;
        u.password = password;
        u.nickname = nickname == null ? "" : nickname;
        users.put(u.id, u);
        return u;
    }

    String issueToken(User u) {
        if (u.token != null) {
            tokens.remove(u.token); // the old login goes stale (812)
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u.id);
        return u.token;
    }

    private Friend friend(long a, long b) {
        Map<Long, Friend> of = friends.get(a);
        return of == null ? null : of.get(b);
    }

    private Collection<Friend> friendsOf(long uid) {
        Map<Long, Friend> of = friends.get(uid);
        return of == null ? Collections.<Friend>emptyList() : of.values();
    }

    void befriend(long a, long b, boolean cloud) {
        long id = nextId();
        long time = now();
        for (long[] pair : new long[][]{{a, b}, {b, a}}) {
            Friend f = new Friend();
            f.id = id;
            f.uid = pair[1];
            f.time = time;
            f.cloud = cloud;
            if (!friends.containsKey(pair[0])) {
                friends.put(pair[0], new LinkedHashMap<Long, Friend>());
            }
            friends.get(pair[0]).put(pair[1], f);
        }
        requests.remove(a + ":" + b);
        requests.remove(b + ":" + a);
    }

    private boolean friendOfFriend(long a, long b) {
        for (Friend f : friendsOf(a)) {
            if (friend(f.uid, b) != null) {
                return true;
            }
        }
        return false;
    }

    private boolean visible(Post p, long viewer) {
        if (p.uid == viewer) {
            return true;
        }
        if (friend(p.uid, viewer) != null) {
            if (p.groupIds.isEmpty()) {
                return true;
            }
            for (Long gid : p.groupIds) {
                Group g = groups.get(gid);
                if (g != null && g.members.contains(viewer)) {
                    return true;
                }
            }
        }
        return p.cloud && friendOfFriend(p.uid, viewer);
    }

    private Fav favOf(long uid, long pid) {
        for (Fav f : favs.values()) {
            if (f.uid == uid && f.pid == pid) {
                return f;
            }
        }
        return null;
    }

    /** Stores a message for its receiver and pushes it (type 2/3/4, then 6). */
    private void notify(long to, int type, long from, Post p, long target, String content, int contentType) {
        if (to == from || users.get(to) == null) {
            return;
        }
        Message m = new Message();
        m.id = nextId();
        m.time = now();
        m.uid = to;
        m.type = type;
        m.pid = p.id;
        m.fuid = from;
        m.tuid = target;
        m.cmt = content;
        m.cmttype = contentType;
        messages.add(m);
        User sender = users.get(from);
        push(to, json("type", type, "uid", from, "nickname", sender.nickname, "avatar", sender.avatar,
                "cover", cover(p.imgs), "pid", p.id, "content", content, "pocontent", p.content,
                "ponickname", users.get(p.uid).nickname, "commentType", type == 4 ? contentType : null));
        push(to, json("type", 6));
    }

    // ---------------------------------------------------------------- account endpoints

    JSONObject sms(String mobile, boolean register) {
        User u = byMobile(mobile);
        if (register && u != null) {
            return fail("该手机号已注册");
        }
        if (!register && u == null) {
            return fail("该手机号未注册");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        // The code is only printed to standard output and kept in smsCodes; unlike a real SMS
        // service, nothing is delivered to the phone, so tests read it back through
        // StubServer.smsCode.
        System.out.println("[stub server] SMS to " + mobile + ": verification code " + code);
        return ok();
    }

    JSONObject register(JSONObject body) {
        String mobile = body.optString("mobile");
        if (byMobile(mobile) != null) {
            return fail("该手机号已注册");
        }
        if (!body.optString("captcha").equals(smsCodes.get(mobile))) {
            return fail("验证码错误");
        }
        smsCodes.remove(mobile);
        User u = newUser(mobile, body.optString("password"), "");
        u.device = (int) number(body.optString("device"));
        issueToken(u);
        return ok(user(u, u.id));
    }

    JSONObject login(JSONObject body) {
        User u = byMobile(body.optString("mobile"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (!u.password.equals(body.optString("password"))) {
            return fail("密码错误");
        }
        issueToken(u);
        return ok(user(u, u.id));
    }

    JSONObject resetPassword(JSONObject body) {
        String mobile = body.optString("mobile");
        User u = byMobile(mobile);
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (!body.optString("captcha").equals(smsCodes.get(mobile))) {
            return fail("验证码错误");
        }
        smsCodes.remove(mobile);
        u.password = body.optString("password");
        return ok();
    }

    JSONObject logout(String token) {
        Long uid = token == null ? null : tokens.remove(token);
        if (uid != null) {
            users.get(uid).token = null;
        }
        return ok();
    }

    /** /user/reg/info and /user/my: nickname and avatar when sent, sex. */
    JSONObject updateInfo(long me, JSONObject body) {
        User u = users.get(me);
        if (body.optString("nickname").length() > 0) {
            u.nickname = body.optString("nickname");
        }
        if (body.optString("avatar").length() > 0) {
            u.avatar = imageUrl(body.optString("avatar"));
        }
        u.sex = body.optInt("sex", u.sex);
        return ok(user(u, me));
    }

    JSONObject home(long me, long uid) {
        User u = users.get(uid);
        return u == null ? fail("用户不存在") : ok(json("user", user(u, me)));
    }

    JSONObject imageToken() {
        return ok(json("token", images.token(), "bucket", QiniuHost.BUCKET));
    }

    // ---------------------------------------------------------------- releases, articles, tags

    /**
     * The APK goes to the file host (plain http, see QiniuHost): under Robolectric's android-all, the
     * Apache client that downloads it lacks a working TLS socket factory.
     */
    Release publishRelease(int version, String name, boolean force, String info, byte[] apk) {
        Release r = new Release();
        r.version = version;
        r.name = name;
        r.force = force;
        r.info = info;
        r.time = now();
        releases.put(version, r);
        images.images.put("thething-" + version + ".apk", apk);
        return r;
    }

    static String releaseUrl(int version) {
        return QiniuHost.url("thething-" + version + ".apk");
    }

    /** The newest release above the installed one; forced if any release in between is. */
    JSONObject checkVersion(int installed) {
        Map<Integer, Release> newer = releases.tailMap(installed, false);
        if (newer.isEmpty()) {
            return ok();
        }
        boolean force = false;
        for (Release r : newer.values()) {
            force |= r.force;
        }
        Release r = releases.lastEntry().getValue();
        return ok(json("versionNo", r.name, "force", force ? 1 : 0, "info", r.info, "createTime", r.time,
                "version", r.version, "url", releaseUrl(r.version), "icon", ""));
    }

    long publishArticle(int type, String title, String description, String cover, String url) {
        Article a = new Article();
        a.id = nextId();
        a.time = now();
        a.type = type;
        a.title = title;
        a.description = description;
        a.cover = cover;
        a.content = url;
        articles.add(a);
        return a.id;
    }

    JSONObject articles(long lastId, long lastTime) {
        JSONArray out = new JSONArray();
        for (Article a : page(articles, lastId, lastTime)) {
            out.put(json("id", a.id, "type", a.type, "title", a.title, "description", a.description,
                    "cover", a.cover, "content", a.content, "shareImage", a.cover, "createTime", a.time));
        }
        return ok(out);
    }

    long addTag(String name, String img) {
        long id = nextId();
        tags.put(id, json("id", id, "tag", name, "img", img));
        return id;
    }

    /** 1 = every tag, 2 = the user's tags. */
    JSONObject tags(long me, long type) {
        Collection<Long> ids = type == 1 ? tags.keySet() : type == 2 ? users.get(me).tags : null;
        if (ids == null) {
            return fail("标签类型错误");
        }
        JSONArray out = new JSONArray();
        for (Long id : ids) {
            out.put(tags.get(id));
        }
        return ok(out);
    }

    JSONObject setUserTags(long me, JSONObject body) {
        List<Long> chosen = new ArrayList<Long>();
        JSONArray ids = body.optJSONArray("tagIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            long id = ids.optLong(i);
            if (tags.containsKey(id) && !chosen.contains(id)) {
                chosen.add(id);
            }
        }
        users.get(me).tags = chosen;
        return ok();
    }

    // ---------------------------------------------------------------- friends and groups

    JSONObject friends(long me) {
        JSONArray out = new JSONArray();
        for (Friend f : friendsOf(me)) {
            out.put(user(users.get(f.uid), me));
        }
        return ok(out);
    }

    JSONObject userFriends(long uid, long lastId, long lastTime) {
        JSONArray out = new JSONArray();
        for (Friend f : page(friendsOf(uid), lastId, lastTime)) {
            User u = users.get(f.uid);
            out.put(json("id", f.id, "uid", u.id, "nickname", u.nickname, "avatar", u.avatar, "createTime", f.time));
        }
        return ok(out);
    }

    /** Matches posted phone-book entries with users; remembers the numbers for cloud requests. */
    JSONObject addressBook(long me, JSONArray contacts) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < contacts.length(); i++) {
            JSONObject contact = contacts.optJSONObject(i);
            String mobile = contact.optString("mobile");
            User u = byMobile(mobile);
            users.get(me).contacts.add(mobile);
            JSONObject row;
            if (u == null) {
                row = json("id", 0, "nickname", "", "avatar", "", "mobile", mobile,
                        "type", invites.contains(me + ":" + mobile) ? 5 : 4);
            } else if (u.id == me) {
                continue;
            } else {
                row = user(u, me);
            }
            try {
                row.put("realName", contact.optString("name"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            out.put(row);
        }
        return ok(out);
    }

    JSONObject requestFriend(long me, long uid, String content) {
        User target = users.get(uid);
        if (target == null) {
            return fail("用户不存在");
        }
        if (uid == me) {
            return fail("不能添加自己为好友");
        }
        if (friend(me, uid) != null) {
            return ok();
        }
        if (requests.containsKey(uid + ":" + me)) {
            return acceptFriend(me, uid);
        }
        User sender = users.get(me);
        Request r = new Request();
        r.content = content;
        r.cloud = !sender.contacts.contains(target.mobile);
        requests.put(me + ":" + uid, r);
        push(uid, json("type", r.cloud ? 5 : 1, "uid", me, "nickname", sender.nickname, "avatar", sender.avatar,
                "content", content, "mark", 1));
        return ok();
    }

    JSONObject requestFriends(long me, JSONArray list) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject one = list.optJSONObject(i);
            JSONObject result = requestFriend(me, one.optLong("uid"), one.optString("content"));
            if (result.optInt("code") != 200) {
                return result;
            }
        }
        return ok();
    }

    JSONObject acceptFriend(long me, long uid) {
        Request r = requests.get(uid + ":" + me);
        if (r == null) {
            return fail("没有该好友请求");
        }
        befriend(uid, me, r.cloud);
        User accepter = users.get(me);
        push(uid, json("type", 1, "uid", me, "nickname", accepter.nickname, "avatar", accepter.avatar,
                "content", "", "mark", 2));
        return ok();
    }

    JSONObject deleteFriend(long me, long uid) {
        if (friend(me, uid) == null) {
            return fail("对方不是您的好友");
        }
        friends.get(me).remove(uid);
        friends.get(uid).remove(me);
        for (Group g : groups.values()) {
            if (g.owner == me || g.owner == uid) {
                g.members.remove(g.owner == me ? uid : me);
            }
        }
        return ok();
    }

    JSONObject invite(long me, String mobile) {
        invites.add(me + ":" + mobile);
        // The invitation is only printed to standard output and remembered in invites, where a
        // real server would send an SMS; addressBook then lists this number with type 5 instead of
        // 4.
        System.out.println("[stub server] SMS to " + mobile + ": " + users.get(me).nickname + " invites you");
        return ok();
    }

    JSONObject cloudFriends(long me) {
        Map<Long, Integer> found = new LinkedHashMap<Long, Integer>();
        for (Friend f : friendsOf(me)) {
            if (f.cloud) {
                found.put(f.uid, 2);
            }
            for (Friend ff : friendsOf(f.uid)) {
                if (ff.uid != me && friend(me, ff.uid) == null) {
                    found.put(ff.uid, 1);
                }
            }
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<Long, Integer> e : found.entrySet()) {
            JSONObject row = user(users.get(e.getKey()), me);
            try {
                row.put("type", e.getValue());
            } catch (JSONException ex) {
                throw new IllegalStateException(ex);
            }
            out.put(row);
        }
        return ok(out);
    }

    JSONObject groups(long me) {
        JSONArray out = new JSONArray();
        for (Group g : groups.values()) {
            if (g.owner == me) {
                out.put(group(g));
            }
        }
        return ok(out);
    }

    JSONObject groupMembers(long me, long gid) {
        Group g = groups.get(gid);
        if (g == null || g.owner != me) {
            return fail("分组不存在");
        }
        JSONArray out = new JSONArray();
        for (Long uid : g.members) {
            out.put(user(users.get(uid), me));
        }
        return ok(out);
    }

    /** Creates a group, or edits the one named by "id". */
    JSONObject saveGroup(long me, JSONObject body) {
        Group g;
        if (body.has("id")) {
            g = groups.get(number(body.optString("id")));
            if (g == null || g.owner != me) {
                return fail("分组不存在");
            }
        } else {
            g = new Group();
            g.id = nextId();
            g.owner = me;
        }
        g.name = body.optString("name");
        g.members = new ArrayList<Long>();
        JSONArray ids = body.optJSONArray("memberIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            long uid = number(ids.optString(i));
            if (users.containsKey(uid) && !g.members.contains(uid)) {
                g.members.add(uid);
            }
        }
        groups.put(g.id, g);
        return ok(group(g));
    }

    JSONObject deleteGroup(long me, long gid) {
        Group g = groups.get(gid);
        if (g == null || g.owner != me) {
            return fail("分组不存在");
        }
        groups.remove(gid);
        return ok();
    }

    // ---------------------------------------------------------------- posts

    /** The help feed (type 1 only) or the whole feed, as the viewer may see it. */
    JSONObject feed(long me, boolean helpOnly, long lastId, long lastTime) {
        List<Post> seen = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if ((!helpOnly || p.type == 1) && visible(p, me)) {
                seen.add(p);
            }
        }
        JSONArray out = new JSONArray();
        for (Post p : page(seen, lastId, lastTime)) {
            out.put(post(p, me));
        }
        return ok(out);
    }

    JSONObject newPost(long me, JSONObject body) {
        Post p = new Post();
        p.id = nextId();
        p.time = now();
        p.uid = me;
        p.type = body.optInt("type");
        p.content = body.optString("content");
        p.brand = body.optString("brand");
        p.model = body.optString("model");
        p.cloud = body.optInt("cloud") == 1;
        p.imgs = new ArrayList<String>();
        for (String key : parts(body.optString("imgs"))) {
            p.imgs.add(imageUrl(key));
        }
        List<String> tagNames = new ArrayList<String>();
        for (String id : parts(body.optString("tagIds"))) {
            JSONObject tag = tags.get(number(id));
            if (tag != null) {
                tagNames.add(tag.optString("tag"));
            }
        }
        StringBuilder joined = new StringBuilder();
        for (String name : tagNames) {
            joined.append(joined.length() > 0 ? "," : "").append(name);
        }
        p.tags = joined.toString();
        p.groupIds = new ArrayList<Long>();
        for (String id : parts(body.optString("groupIds"))) {
            Group g = groups.get(number(id));
            if (g != null && g.owner == me) {
                p.groupIds.add(g.id);
            }
        }
        posts.put(p.id, p);
        for (String uid : parts(body.optString("cueUids"))) {
            notify(number(uid), 3, me, p, number(uid), p.content, 1);
        }
        return ok(post(p, me));
    }

    JSONObject deletePost(long me, long pid) {
        Post p = posts.get(pid);
        if (p == null) {
            return fail("帖子已被删除");
        }
        if (p.uid != me) {
            return fail("只能删除自己的帖子");
        }
        posts.remove(pid);
        for (Comment c : commentsOf(pid)) {
            comments.remove(c.id);
        }
        return ok();
    }

    JSONObject detail(long me, long pid) {
        Post p = posts.get(pid);
        if (p == null) {
            return fail("帖子已被删除");
        }
        JSONArray first = new JSONArray();
        for (Comment c : page(commentsOf(pid), -1, -1)) {
            first.put(comment(c));
        }
        Answer a = p.answer;
        return ok(json("detail", post(p, me), "comments", first, "answer", a == null ? null
                : json("id", a.id, "pid", p.id, "uid", a.uid, "answer", a.content, "type", 1, "createTime", a.time)));
    }

    JSONObject comments(long pid, long lastId, long lastTime) {
        JSONArray out = new JSONArray();
        for (Comment c : page(commentsOf(pid), lastId, lastTime)) {
            out.put(comment(c));
        }
        return ok(out);
    }

    JSONObject addComment(long me, JSONObject body) {
        Post p = posts.get(number(body.optString("pid")));
        if (p == null) {
            return fail("帖子已被删除");
        }
        Comment c = new Comment();
        c.type = (int) number(body.optString("type"));
        if (body.has("favId")) {
            c.fav = favs.get(number(body.optString("favId")));
            if (c.fav == null || c.fav.uid != me) {
                return fail("收藏不存在");
            }
        }
        if (body.has("replyCid") && comments.get(number(body.optString("replyCid"))) == null) {
            return fail("评论已被删除"); // a reply names a comment of this server
        }
        c.id = nextId();
        c.time = now();
        c.pid = p.id;
        c.uid = me;
        c.content = c.type == 2 ? imageUrl(body.optString("content")) : body.optString("content");
        c.replyCid = Math.max(0, number(body.optString("replyCid")));
        c.replyUid = c.replyCid > 0 ? Math.max(0, number(body.optString("replyUid"))) : 0;
        c.cloud = me != p.uid && friend(p.uid, me) == null;
        comments.put(c.id, c);
        notify(p.uid, 4, me, p, c.replyUid, c.content, c.type);
        if (c.replyUid != p.uid) {
            notify(c.replyUid, 4, me, p, c.replyUid, c.content, c.type);
        }
        return ok(comment(c));
    }

    JSONObject deleteComment(long me, long cid) {
        Comment c = comments.get(cid);
        if (c == null) {
            return fail("评论已被删除");
        }
        Post p = posts.get(c.pid);
        if (c.uid != me && (p == null || p.uid != me)) {
            return fail("只能删除自己的评论");
        }
        comments.remove(cid);
        return ok();
    }

    /** Praises the post, or takes the praise back. */
    JSONObject praise(long me, long pid) {
        Post p = posts.get(pid);
        if (p == null) {
            return fail("帖子已被删除");
        }
        if (p.praises.remove(me) == null) {
            p.praises.put(me, now());
            notify(p.uid, 2, me, p, 0, "", 4);
        }
        return ok(json("praised", p.praises.containsKey(me) ? 1 : 0));
    }

    /** Posts the user praised ("wants"), latest praise first, by page number from 1. */
    JSONObject wants(long me, long uid, long pageIndex) {
        List<Post> praised = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.praises.containsKey(uid) && visible(p, me)) {
                praised.add(p);
            }
        }
        final long who = uid;
        Collections.sort(praised, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return Long.valueOf(b.praises.get(who)).compareTo(a.praises.get(who));
            }
        });
        JSONArray out = new JSONArray();
        for (int i = (int) (Math.max(1, pageIndex) - 1) * PAGE; i < praised.size() && out.length() < PAGE; i++) {
            out.put(post(praised.get(i), me));
        }
        return ok(out);
    }

    /** A user's own posts as the viewer may see them. */
    JSONObject userPosts(long me, long uid, long lastId, long lastTime) {
        List<Post> own = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.uid == uid && visible(p, me)) {
                own.add(p);
            }
        }
        JSONArray out = new JSONArray();
        for (Post p : page(own, lastId, lastTime)) {
            out.put(post(p, me));
        }
        return ok(out);
    }

    JSONObject addFav(long me, long pid) {
        Post p = posts.get(pid);
        if (p == null) {
            return fail("帖子已被删除");
        }
        Fav f = favOf(me, pid);
        if (f == null) {
            f = new Fav();
            f.id = nextId();
            f.time = now();
            f.uid = me;
            f.pid = pid;
            f.brand = p.brand;
            f.model = p.model;
            f.content = p.content;
            f.imgs = new ArrayList<String>(p.imgs);
            favs.put(f.id, f);
        }
        return ok(fav(f));
    }

    JSONObject deleteFav(long me, long pid) {
        Fav f = favOf(me, pid);
        if (f == null) {
            return fail("收藏不存在");
        }
        favs.remove(f.id);
        return ok();
    }

    JSONObject favDetail(long me, long favId) {
        Fav f = favs.get(favId);
        return f == null || f.uid != me ? fail("收藏不存在") : ok(fav(f));
    }

    /** The user's favourites whose brand, model or text holds the keyword ("" = all). */
    JSONObject favList(long me, long lastId, long lastTime, String keyword) {
        String word = keyword.toLowerCase(Locale.ROOT);
        List<Fav> found = new ArrayList<Fav>();
        for (Fav f : favs.values()) {
            String text = (f.brand + " " + f.model + " " + f.content).toLowerCase(Locale.ROOT);
            if (f.uid == me && text.contains(word)) {
                found.add(f);
            }
        }
        JSONArray out = new JSONArray();
        for (Fav f : page(found, lastId, lastTime)) {
            out.put(fav(f));
        }
        return ok(out);
    }

    /** The author publishes the answer of a help post: brand, model and text. */
    JSONObject answer(long me, JSONObject body) {
        Post p = posts.get(body.optLong("pid"));
        if (p == null) {
            return fail("帖子已被删除");
        }
        if (p.uid != me) {
            return fail("只有发帖人可以公布答案");
        }
        Answer a = new Answer();
        a.id = nextId();
        a.time = now();
        a.uid = me;
        a.content = body.optString("content");
        p.answer = a;
        p.brand = body.optString("brand");
        p.model = body.optString("model");
        return ok();
    }

    JSONObject callCloudFriends(long me, long pid) {
        Post p = posts.get(pid);
        if (p == null) {
            return fail("帖子已被删除");
        }
        if (p.uid != me) {
            return fail("只有发帖人可以叫云朋友");
        }
        p.cloud = true;
        return ok();
    }

    // ---------------------------------------------------------------- messages

    /** Messages of a user after the cursor, newest first. */
    JSONObject myMessages(long uid, long lastId, long lastTime) {
        List<Message> own = new ArrayList<Message>();
        for (Message m : messages) {
            if (m.uid == uid) {
                own.add(m);
            }
        }
        JSONArray out = new JSONArray();
        for (Message m : page(own, lastId, lastTime)) {
            out.put(message(m));
        }
        return ok(out);
    }

    /** Messages of a user newer than the given time, newest first. */
    JSONObject newMessages(long uid, long since) {
        List<Message> fresh = new ArrayList<Message>();
        for (Message m : messages) {
            if (m.uid == uid && m.time > since) {
                fresh.add(0, m);
            }
        }
        JSONArray out = new JSONArray();
        for (Message m : fresh) {
            out.put(message(m));
        }
        return ok(out);
    }
}
