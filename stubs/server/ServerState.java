// Stands in for the data behind the app's servers (video/user API and login API): the in-memory
// state of server.ApiServer, loaded from seed.json, and the JSON views the app's models read.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.IMCloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class ServerState {
    static final String BUCKET = "media";
    static final SecureRandom RANDOM = new SecureRandom();

    static class User {
        long id;
        String email, salt, passHash, nickname, avatar, description = "", birthday = "", gender = "0";
        String countryCode = "", openKey, deviceId, autoReply = "";
        boolean tourist;
        final Map<Long, Long> following = new LinkedHashMap<>();   // user id -> stamp
        final Map<Long, Long> followers = new LinkedHashMap<>();
        final Map<Long, Long> praised = new LinkedHashMap<>();     // video id -> stamp
        final Set<Long> favorites = new HashSet<>();
        final Set<Long> uninterested = new HashSet<>();
        final Map<Long, Long> history = new HashMap<>();           // video id -> stamp
        final Map<Long, String> progress = new HashMap<>();        // video id -> "view/item"
        final List<Search> searches = new ArrayList<>();
        final Set<Long> reportedUsers = new HashSet<>();
        int feedPos;
    }

    static class Video {
        long id, userId, createdAt, plays, shares;
        int categoryId, duration, width, height, audit = 1, disallowComment, showType = 1;
        String title = "", video, thumb, lat = "", lon = "";
        boolean deleted;
        final Map<Long, Long> praisers = new LinkedHashMap<>();
        final Set<Long> reporters = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        long id, videoId, userId, createdAt;
        String content;
        final Set<Long> praisers = new HashSet<>();
        final List<Reply> replies = new ArrayList<>();
    }

    static class Reply {
        long id, commentId, videoId, userId, createdAt;
        String content;
        Reply replyTo;
        final Set<Long> praisers = new HashSet<>();
    }

    static class Search {
        long id, stamp;
        String keyword;
    }

    static class Token {
        String token, root;
        long userId;
        JsonObject device;
    }

    static class Credential {
        String key, secret, token;
        long userId;
        final Set<String> keys = new HashSet<>();
    }

    static class Multipart {
        String key, credential;
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Video> videos = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();          // email -> {code, expiry millis}
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, Credential> credentials = new HashMap<>();
    final Map<String, Multipart> uploads = new HashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    JsonObject seed;
    long nextUser = 1, nextVideo = 1, nextComment = 1, nextSearch = 1, lastStamp;

    ServerState(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsLong();
            nextUser = Math.max(nextUser, u.id + 1);
            u.email = str(o, "email");
            if (u.email != null) {
                setPassword(u, o.get("password").getAsString());
            }
            u.nickname = str(o, "nickname");
            u.gender = has(o, "gender") ? str(o, "gender") : "0";
            u.countryCode = has(o, "country_code") ? str(o, "country_code") : "";
            u.description = has(o, "description") ? str(o, "description") : "";
            u.birthday = has(o, "birthday") ? str(o, "birthday") : "";
            u.avatar = "image/avatar/seed/" + u.id + ".png";
            objects.put(u.avatar, png(0x336699 + (int) u.id * 0x102030));
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("follows")) {
                for (JsonElement f : o.getAsJsonArray("follows")) {
                    follow(users.get(o.get("id").getAsLong()), users.get(f.getAsLong()));
                }
            }
        }
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : seed.getAsJsonArray("videos")) {
            JsonObject o = e.getAsJsonObject();
            Video v = new Video();
            v.id = o.get("id").getAsLong();
            nextVideo = Math.max(nextVideo, v.id + 1);
            v.userId = o.get("user").getAsLong();
            v.categoryId = o.get("category").getAsInt();
            v.title = str(o, "title");
            v.duration = o.get("duration").getAsInt();
            v.width = 540;
            v.height = 960;
            v.createdAt = now - 60 * o.get("minutes_ago").getAsLong();
            v.plays = o.get("plays").getAsLong();
            v.showType = o.has("show_type") ? o.get("show_type").getAsInt() : 1;
            v.thumb = "image/seed/" + v.id + ".png";
            if (o.has("link")) {
                v.video = str(o, "link");
            } else {
                v.video = "video/seed/" + v.id + ".mp4";
                objects.put(v.video, mp4());
            }
            objects.put(v.thumb, png(0x884422 + (int) v.id * 0x0a1b2c));
            videos.put(v.id, v);
            if (o.has("praised_by")) {
                for (JsonElement p : o.getAsJsonArray("praised_by")) {
                    praise(users.get(p.getAsLong()), v);
                }
            }
            if (o.has("comments")) {
                for (JsonElement c : o.getAsJsonArray("comments")) {
                    JsonObject co = c.getAsJsonObject();
                    Comment cm = addComment(v, users.get(co.get("user").getAsLong()), str(co, "content"));
                    if (co.has("replies")) {
                        for (JsonElement r : co.getAsJsonArray("replies")) {
                            JsonObject ro = r.getAsJsonObject();
                            addReply(cm, users.get(ro.get("user").getAsLong()), str(ro, "content"), null);
                        }
                    }
                }
            }
        }
    }

    // ---- state changes

    long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    User newUser(boolean tourist) {
        User u = new User();
        u.id = nextUser++;
        u.tourist = tourist;
        u.nickname = tourist ? "Guest" + u.id : "User" + u.id;
        users.put(u.id, u);
        return u;
    }

    static void setPassword(User u, String password) {
        u.salt = randomHex(8);
        u.passHash = hash(u.salt + password);
    }

    static boolean checkPassword(User u, String password) {
        return u.passHash != null && u.passHash.equals(hash(u.salt + password));
    }

    Token issueToken(User u, String root) {
        Token t = new Token();
        t.token = randomHex(20);
        t.root = root == null ? t.token : root;
        t.userId = u.id;
        tokens.put(t.token, t);
        return t;
    }

    /** Whether from follows to only now. */
    boolean follow(User from, User to) {
        boolean fresh = !from.following.containsKey(to.id);
        if (fresh) {
            long s = stamp();
            from.following.put(to.id, s);
            to.followers.put(from.id, s);
        }
        return fresh;
    }

    void unfollow(User from, User to) {
        from.following.remove(to.id);
        to.followers.remove(from.id);
    }

    /** Whether u likes v only now. */
    boolean praise(User u, Video v) {
        boolean fresh = !v.praisers.containsKey(u.id);
        if (fresh) {
            long s = stamp();
            v.praisers.put(u.id, s);
            u.praised.put(v.id, s);
        }
        return fresh;
    }

    void unpraise(User u, Video v) {
        v.praisers.remove(u.id);
        u.praised.remove(v.id);
    }

    Comment addComment(Video v, User u, String content) {
        Comment c = new Comment();
        c.id = nextComment++;
        c.videoId = v.id;
        c.userId = u.id;
        c.content = content;
        c.createdAt = System.currentTimeMillis() / 1000;
        v.comments.add(c);
        return c;
    }

    Reply addReply(Comment c, User u, String content, Reply to) {
        Reply r = new Reply();
        r.id = nextComment++;
        r.commentId = c.id;
        r.videoId = c.videoId;
        r.userId = u.id;
        r.content = content;
        r.replyTo = to;
        r.createdAt = System.currentTimeMillis() / 1000;
        c.replies.add(r);
        return r;
    }

    // ---- reads

    /** Whether viewer may see v: not deleted, and approved unless viewer owns it. */
    static boolean visible(Video v, User viewer) {
        return !v.deleted && (v.audit == 1 || (viewer != null && viewer.id == v.userId));
    }

    static long commentCount(Video v) {
        long n = 0;
        for (Comment c : v.comments) {
            n += 1 + c.replies.size();
        }
        return n;
    }

    List<Video> videosOf(User u, User viewer) {
        List<Video> list = new ArrayList<>();
        for (Video v : videos.values()) {
            if (v.userId == u.id && visible(v, viewer)) {
                list.add(v);
            }
        }
        return list;
    }

    // ---- JSON views, named as the app's models read them

    JsonObject userJson(User u, User viewer, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("nickname", u.nickname);
        o.addProperty("birthday", u.birthday);
        o.addProperty("gender", u.gender);
        o.addProperty("description", u.description);
        o.addProperty("avatar", u.avatar == null ? "" : mediaUrl(base, u.avatar));
        o.addProperty("follow_count", u.following.size());
        o.addProperty("fans_count", u.followers.size());
        o.addProperty("country_code", u.countryCode);
        long praised = 0, plays = 0;
        List<Video> own = videosOf(u, null);
        for (Video v : own) {
            praised += v.praisers.size();
            plays += v.plays;
        }
        o.addProperty("video_count", own.size());
        o.addProperty("video_praised_count", praised);
        o.addProperty("video_play_count", plays);
        o.addProperty("praise_count", u.praised.size());
        o.addProperty("share_url", base + "/share/user/" + u.id);
        o.addProperty("im_user_account", ApiServer.imAccount(u.id));
        if (viewer != null && viewer.id == u.id) {
            o.addProperty("im_user_sign", ApiServer.imSign(ApiServer.imAccount(u.id)));
            // the IM account goes out with the user's name and face in its IM profile, which chats show
            IMCloud.setProfile(ApiServer.imAccount(u.id), u.nickname, o.get("avatar").getAsString());
        }
        return o;
    }

    static JsonObject relation(User viewer, User target) {
        JsonObject o = new JsonObject();
        boolean following = viewer != null && target != null && viewer.following.containsKey(target.id);
        boolean followed = viewer != null && target != null && target.following.containsKey(viewer.id);
        o.addProperty("is_following", following ? 1 : 0);
        o.addProperty("is_followed", followed ? 1 : 0);
        o.addProperty("is_friends", following && followed ? 1 : 0);
        o.addProperty("is_self", viewer != null && target != null && viewer.id == target.id ? 1 : 0);
        return o;
    }

    JsonObject videoJson(Video v, User viewer, String base, boolean withNext) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(v.id));
        o.addProperty("category_id", v.categoryId);
        o.addProperty("thumb_url", v.thumb);
        o.addProperty("video_url", v.video);
        o.addProperty("video_merge_url", v.video);
        o.addProperty("video_unmark_url", v.video);
        o.addProperty("title", v.title);
        o.addProperty("created_at", v.createdAt);
        o.addProperty("duration", v.duration);
        o.addProperty("comment_count", commentCount(v));
        o.addProperty("praise_count", v.praisers.size());
        o.addProperty("width", v.width);
        o.addProperty("height", v.height);
        o.addProperty("audit", v.audit);
        o.addProperty("disallow_comment", v.disallowComment);
        o.addProperty("share_url", base + "/share/video/" + v.id);
        o.addProperty("play_count", v.plays);
        o.addProperty("share_count", v.shares);
        o.addProperty("trace_id", "t" + v.id + "-" + Long.toHexString(RANDOM.nextLong() & 0xffffffL));
        o.addProperty("is_top", "0");
        o.addProperty("show_type", v.showType);
        User author = users.get(v.userId);
        o.add("user", userJson(author, viewer, base));
        JsonObject rel = relation(viewer, author);
        rel.addProperty("is_praise", viewer != null && v.praisers.containsKey(viewer.id) ? 1 : 0);
        rel.addProperty("is_favorite", viewer != null && viewer.favorites.contains(v.id) ? 1 : 0);
        o.add("relationship", rel);
        if (withNext) {
            Video next = nextVideo(v, viewer);
            if (next != null) {
                o.add("nextVideo", videoJson(next, viewer, base, false));
            }
        }
        return o;
    }

    /** The next visible video after v in feed order (newest first), wrapping round. */
    Video nextVideo(Video v, User viewer) {
        List<Video> feed = feed(viewer);
        if (feed.isEmpty()) {
            return null;
        }
        for (Video f : feed) {
            if (f.id < v.id) {
                return f;
            }
        }
        return feed.get(0).id == v.id ? null : feed.get(0);
    }

    /** The public feed for viewer: approved videos, newest first, less those marked uninterested. */
    List<Video> feed(User viewer) {
        List<Video> list = new ArrayList<>();
        for (Video v : videos.values()) {
            if (!v.deleted && v.audit == 1 && (viewer == null || !viewer.uninterested.contains(v.id))) {
                list.add(v);
            }
        }
        list.sort((a, b) -> Long.compare(b.id, a.id));
        return list;
    }

    JsonObject commentJson(Comment c, User viewer, String base) {
        Video v = videos.get(c.videoId);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("video_id", String.valueOf(c.videoId));
        o.add("user", userJson(users.get(c.userId), viewer, base));
        o.addProperty("praise_count", c.praisers.size());
        o.addProperty("content", c.content);
        o.addProperty("created_at", c.createdAt);
        o.addProperty("reply_count", c.replies.size());
        JsonObject rel = relation(viewer, users.get(c.userId));
        rel.addProperty("is_comment_praise", viewer != null && c.praisers.contains(viewer.id) ? 1 : 0);
        o.add("relationship", rel);
        o.addProperty("is_author", c.userId == v.userId ? 1 : 0);
        int byAuthor = 0;
        JsonArray replies = new JsonArray();
        for (Reply r : c.replies) {
            if (r.userId == v.userId) {
                byAuthor++;
            }
            if (replies.size() < 2) {
                replies.add(replyJson(r, viewer, base, true));
            }
        }
        o.addProperty("author_reply_count", byAuthor);
        o.add("replies", replies);
        return o;
    }

    JsonObject replyJson(Reply r, User viewer, String base, boolean nested) {
        Video v = videos.get(r.videoId);
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("video_id", r.videoId);
        o.addProperty("comment_id", r.commentId);
        o.add("user", userJson(users.get(r.userId), viewer, base));
        o.addProperty("praise_count", r.praisers.size());
        o.addProperty("content", r.content);
        o.addProperty("created_at", r.createdAt);
        JsonObject rel = relation(viewer, users.get(r.userId));
        rel.addProperty("is_reply_praise", viewer != null && r.praisers.contains(viewer.id) ? 1 : 0);
        o.add("relationship", rel);
        o.addProperty("is_author", v != null && r.userId == v.userId ? 1 : 0);
        if (nested && r.replyTo != null) {
            o.add("reply", replyJson(r.replyTo, viewer, base, false));
        }
        return o;
    }

    static String mediaUrl(String base, String key) {
        return key.startsWith("http") ? key : base + "/" + BUCKET + "/" + key;
    }

    // ---- helpers

    static String str(JsonObject o, String name) {
        return has(o, name) ? o.get(name).getAsString() : null;
    }

    static boolean has(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String hash(String s) {
        return hex(digest("SHA-256", s.getBytes(StandardCharsets.UTF_8)));
    }

    static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 1x1 PNG of the given colour, made here: placeholder thumbnails and avatars. */
    static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0});
            Deflater deflater = new Deflater();
            deflater.setInput(new byte[]{0, (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            deflater.finish();
            byte[] z = new byte[64];
            int n = deflater.deflate(z);
            byte[] idat = new byte[n];
            System.arraycopy(z, 0, idat, 0, n);
            chunk(out, "IDAT", idat);
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** Placeholder video bytes: an MP4 'ftyp' box and nothing more. */
    static byte[] mp4() {
        // The 24 bytes hold only the MP4 file-type box, with no movie or media-data boxes. An MP4
        // parser therefore reads the brand but finds no track to play.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, 24);
        out.write('f'); out.write('t'); out.write('y'); out.write('p');
        byte[] rest = "isom\0\0\2\0isommp41".getBytes(StandardCharsets.US_ASCII);
        out.write(rest, 0, rest.length);
        return out.toByteArray();
    }
}
