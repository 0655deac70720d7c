// Stands in for the app's servers' API: every call of the Retrofit interfaces VideoService, UserApi
// and AuthApi, worked out on server.ServerState (registered on server.ApiServer), and the notices the
// backend sends to the message center over the IM stand-in.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.IMCloud;
import com.tencent.imsdk.TIMCustomElem;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ToLongFunction;

import server.ApiServer.ApiError;
import server.ServerState.Comment;
import server.ServerState.Credential;
import server.ServerState.Reply;
import server.ServerState.Search;
import server.ServerState.Token;
import server.ServerState.User;
import server.ServerState.Video;

final class ApiRoutes {
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    private ApiRoutes() {
    }

    static void register(ApiServer s) {
        ServerState st = s.state;

        // ---- accounts and sessions (AuthApi)
        s.route("POST", "user/signin/anonymous", r -> {
            User u = null;
            for (User x : st.users.values()) {
                if (x.tourist && r.device != null && r.device.equals(x.deviceId)) {
                    u = x;
                }
            }
            if (u == null) {
                u = st.newUser(true);
                u.deviceId = r.device;
            }
            return loginResult(st.issueToken(u, null), u);
        });
        s.route("POST", "user/signin/openplat", r -> {
            String platform = first(r, "open_platform_id", "openPlatformId", "platform");
            String openId = first(r, "open_id", "openId", "uid", "id");
            if (platform == null || openId == null) {
                throw new ApiError(422, "open_platform_id and open_id are required");
            }
            String key = platform + ":" + openId;
            User u = null;
            for (User x : st.users.values()) {
                if (key.equals(x.openKey)) {
                    u = x;
                }
            }
            if (u == null) {
                u = st.newUser(false);
                u.openKey = key;
                String name = first(r, "nickname", "name");
                u.nickname = name != null ? name : u.nickname;
                u.avatar = first(r, "avatar", "avatar_url", "avatarUrl");
                String email = first(r, "email");
                u.email = email != null && byEmail(st, email) == null ? email.toLowerCase() : null;
            }
            return loginResult(st.issueToken(u, null), u);
        });
        s.route("POST", "user/signin/account", r -> {
            String email = r.required("email");
            String password = r.required("password");
            User u = byEmail(st, email);
            if (u == null) {
                throw new ApiError(404, "no account with this e-mail");
            }
            if (!ServerState.checkPassword(u, password)) {
                throw new ApiError(403, "wrong password");
            }
            return loginResult(st.issueToken(u, null), u);
        });
        s.route("POST", "session/start", r -> {
            Token t = r.token();
            Token session = st.issueToken(st.users.get(t.userId), t.root);
            session.device = r.json != null ? r.json : new JsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("token", session.token);
            return o;
        });
        ApiServer.Handler signOut = r -> {
            String root = r.token().root;
            st.tokens.values().removeIf(t -> t.root.equals(root));
            return null;
        };
        s.route("DELETE", "user/signout", signOut);
        s.route("DELETE", "v1/user/signout", signOut);
        s.route("POST", "email/verify", r -> {
            String email = email(r.required("email"));
            String scene = r.required("scene");
            if (scene.equals("reset_password") && byEmail(st, email) == null) {
                throw new ApiError(404, "no account with this e-mail");
            }
            String code = String.format("%06d", ServerState.RANDOM.nextInt(1000000));
            st.codes.put(email, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFETIME_MS)});
            // This stub only prints the code to standard output and mails nothing. The server it
            // imitates has to get the code to the address, because user/password/reset checks the
            // code the user types back.
            System.out.println("[mail] to " + email + " (" + scene + "): code " + code);
            return null;
        });
        s.route("PUT", "user/password/reset", r -> {
            String email = email(r.required("email"));
            String password = password(r.required("password"));
            String[] code = st.codes.get(email);
            if (code == null || !code[0].equals(r.required("code"))
                    || Long.parseLong(code[1]) < System.currentTimeMillis()) {
                throw new ApiError(422, "wrong or expired code");
            }
            User u = byEmail(st, email);
            if (u == null) {
                throw new ApiError(404, "no account with this e-mail");
            }
            st.codes.remove(email);
            ServerState.setPassword(u, password);
            st.tokens.values().removeIf(t -> t.userId == u.id);
            return null;
        });
        s.route("PUT", "user/password/modify", r -> {
            User u = r.member();
            if (u.passHash == null) {
                throw new ApiError(422, "this account has no password");
            }
            if (!ServerState.checkPassword(u, r.required("password_old"))) {
                throw new ApiError(403, "wrong password");
            }
            ServerState.setPassword(u, password(r.required("password_new")));
            return null;
        });

        // ---- users (UserApi)
        s.route("GET", "user", r -> st.userJson(r.user(), r.user(), r.base));
        s.route("PUT", "user", r -> {
            User u = r.member();
            String nickname = r.q("nickname"), gender = r.q("gender"), birthday = r.q("birthday");
            String country = r.q("country_code"), description = r.query.get("description"), avatar = r.q("avatar");
            if (nickname != null && (nickname.trim().isEmpty() || nickname.trim().length() > 30)) {
                throw new ApiError(422, "nickname must be 1 to 30 characters");
            }
            if (gender != null && !gender.matches("[012]")) {
                throw new ApiError(422, "gender must be 1 or 2");
            }
            if (birthday != null) {
                try {
                    if (LocalDate.parse(birthday).isAfter(LocalDate.now())) {
                        throw new ApiError(422, "birthday is in the future");
                    }
                } catch (java.time.format.DateTimeParseException e) {
                    throw new ApiError(422, "birthday must be yyyy-MM-dd");
                }
            }
            if (country != null && country(st, country) == null) {
                throw new ApiError(422, "unknown country_code " + country);
            }
            if (description != null && description.length() > 200) {
                throw new ApiError(422, "description is longer than 200 characters");
            }
            if (avatar != null && !avatar.startsWith("http") && !uploadedBy(st, u, avatar)) {
                throw new ApiError(422, "avatar was not uploaded");
            }
            u.nickname = nickname != null ? nickname.trim() : u.nickname;
            u.gender = gender != null ? gender : u.gender;
            u.birthday = birthday != null ? birthday : u.birthday;
            u.countryCode = country != null ? country : u.countryCode;
            u.description = description != null ? description : u.description;
            u.avatar = avatar != null ? avatar : u.avatar;
            return st.userJson(u, u, r.base);
        });
        s.route("GET", "users/*", r -> {
            User viewer = r.user();
            User target;
            if ("1".equals(r.q("type"))) {
                String account = r.arg(0);
                target = account.startsWith("u") && account.substring(1).matches("\\d+")
                        ? st.users.get(Long.parseLong(account.substring(1))) : null;
                if (target == null || target.tourist) {
                    throw new ApiError(404, "user not found");
                }
            } else {
                target = user(st, r, 0, viewer);
            }
            JsonObject o = new JsonObject();
            o.add("user", st.userJson(target, viewer, r.base));
            o.add("relationship", ServerState.relation(viewer, target));
            return o;
        });
        s.route("PUT", "relationship/follow/*", r -> follow(st, r, true));
        s.route("DELETE", "relationship/follow/*", r -> follow(st, r, false));
        s.route("GET", "user/following", r -> fans(st, r, r.user(), true));
        s.route("GET", "user/followers", r -> fans(st, r, r.user(), false));
        s.route("GET", "users/*/following", r -> fans(st, r, user(st, r, 0, r.user()), true));
        s.route("GET", "users/*/followers", r -> fans(st, r, user(st, r, 0, r.user()), false));
        s.route("GET", "user/message", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("message", r.member().autoReply);
            return o;
        });
        s.route("PUT", "user/message", r -> {
            User u = r.member();
            String message = r.field("message");
            if (message != null && message.length() > 200) {
                throw new ApiError(422, "message is longer than 200 characters");
            }
            u.autoReply = message == null ? "" : message;
            return null;
        });
        s.route("GET", "sts", r -> {
            User u = r.user();
            String type = r.required("type"), cate = r.required("cate");
            int num = r.q("num") == null ? 1 : ApiServer.intField("num", r.q("num"));
            if (!type.matches("image|video") || !cate.matches("avatar|thumb|user|feedback") || num < 1 || num > 9) {
                throw new ApiError(422, "bad type, cate or num");
            }
            Credential c = new Credential();
            c.key = "AKIA" + ServerState.randomHex(8).toUpperCase();
            c.secret = ServerState.randomHex(20);
            c.token = ServerState.randomHex(24);
            c.userId = u.id;
            st.credentials.put(c.key, c);
            JsonArray keys = new JsonArray();
            for (int i = 0; i < num; i++) {
                String key = type + "/" + cate + "/" + u.id + "/" + ServerState.randomHex(8)
                        + (type.equals("image") ? ".jpg" : ".mp4");
                c.keys.add(key);
                keys.add(key);
            }
            JsonObject cred = new JsonObject();
            cred.addProperty("key", c.key);
            cred.addProperty("secret", c.secret);
            cred.addProperty("token", c.token);
            JsonObject o = new JsonObject();
            o.addProperty("bucket_region", "us-east-1");
            o.addProperty("bucket_name", ServerState.BUCKET);
            o.addProperty("url_prefix", r.base + "/" + ServerState.BUCKET + "/");
            o.add("credentials", cred);
            o.add("key", keys);
            return o;
        });
        s.route("POST", "feedback", r -> {
            User u = r.user();
            String content = r.required("content");
            if (content.length() > 1000) {
                throw new ApiError(422, "content is longer than 1000 characters");
            }
            JsonArray images = new JsonArray();
            for (String name : new String[]{"images", "image_urls", "imageUrls"}) {
                if (ServerState.has(r.json, name) && r.json.get(name).isJsonArray()) {
                    images = r.json.getAsJsonArray(name);
                }
            }
            if (images.size() > 4) {
                throw new ApiError(422, "at most 4 images");
            }
            for (JsonElement image : images) {
                if (!image.getAsString().startsWith("http") && !uploadedBy(st, u, image.getAsString())) {
                    throw new ApiError(422, "image was not uploaded: " + image.getAsString());
                }
            }
            JsonObject f = new JsonObject();
            f.addProperty("user_id", u.id);
            f.addProperty("content", content);
            f.add("images", images);
            f.addProperty("contact", r.field("contact"));
            st.feedback.add(f);
            return null;
        });

        // ---- settings
        s.route("GET", "settings", r -> {
            JsonObject o = st.seed.getAsJsonObject("settings").deepCopy();
            o.addProperty("video_base_url", r.base + "/" + ServerState.BUCKET);
            o.addProperty("h5_faq", r.base + "/pages/faq");
            o.addProperty("user_protocol", r.base + "/pages/protocol");
            return o;
        });
        s.route("GET", "settings/countries", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("countries")) {
                JsonObject c = e.getAsJsonObject(), o = new JsonObject();
                o.addProperty("country_id", c.get("code").getAsString());
                o.addProperty("name", c.get("name").getAsString());
                o.addProperty("name_en", c.get("name_en").getAsString());
                a.add(o);
            }
            return a;
        });
        s.route("GET", "settings/version", r -> {
            JsonObject o = st.seed.getAsJsonObject("version").deepCopy();
            String link = o.get("link").getAsString();
            o.addProperty("link", link.startsWith("http") ? link : r.base + "/" + link);
            return o;
        });
        s.route("GET", "settings/categories/home", r -> categories(st, "home"));
        s.route("GET", "settings/categories", r -> categories(st, "1".equals(r.q("submit")) ? "submit" : null));

        // ---- videos (VideoService)
        s.route("GET", "videos", r -> {
            User u = r.user();
            List<Video> feed = st.feed(u);
            JsonArray a = new JsonArray();
            for (int i = 0; i < Math.min(10, feed.size()); i++) {
                a.add(st.videoJson(feed.get((u.feedPos + i) % feed.size()), u, r.base, false));
            }
            u.feedPos = feed.isEmpty() ? 0 : (u.feedPos + a.size()) % feed.size();
            return a;
        });
        s.route("POST", "videos", r -> {
            User u = r.member();
            String video = r.required("video"), thumb = r.required("thumb");
            if (!uploadedBy(st, u, video) || !uploadedBy(st, u, thumb)) {
                throw new ApiError(422, "video and thumb must be uploaded first");
            }
            String title = r.field("title");
            if (title != null && title.length() > 100) {
                throw new ApiError(422, "title is longer than 100 characters");
            }
            String category = first(r, "category_id", "category");
            if (category != null && !categoryExists(st, ApiServer.intField("category_id", category))) {
                throw new ApiError(422, "unknown category_id " + category);
            }
            Video v = new Video();
            v.id = st.nextVideo++;
            v.userId = u.id;
            v.video = video;
            v.thumb = thumb;
            v.title = title == null ? "" : title;
            v.categoryId = category == null ? 0 : Integer.parseInt(category);
            v.lat = r.field("latitude") == null ? "" : r.field("latitude");
            v.lon = r.field("longitude") == null ? "" : r.field("longitude");
            v.width = 540;
            v.height = 960;
            v.createdAt = System.currentTimeMillis() / 1000;
            st.videos.put(v.id, v);
            return null;
        });
        s.route("GET", "videos/searches", r -> {
            User u = r.user();
            JsonArray a = new JsonArray();
            for (Search x : u.searches) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(x.id));
                o.addProperty("user_id", String.valueOf(u.id));
                o.addProperty("keyword", x.keyword);
                o.addProperty("create_time", String.valueOf(x.stamp / 1000));
                a.add(o);
            }
            return a;
        });
        s.route("POST", "videos/searches", r -> {
            User u = r.user();
            String keyword = r.required("keyword");
            long cursor = cursor(r.q("last_id"));
            if (cursor == 0) {
                u.searches.removeIf(x -> x.keyword.equalsIgnoreCase(keyword));
                Search x = new Search();
                x.id = st.nextSearch++;
                x.keyword = keyword;
                x.stamp = st.stamp();
                u.searches.add(0, x);
                while (u.searches.size() > 20) {
                    u.searches.remove(20);
                }
            }
            String k = keyword.toLowerCase();
            List<Video> found = new ArrayList<>();
            for (Video v : st.feed(null)) {
                if (v.title.toLowerCase().contains(k) || st.users.get(v.userId).nickname.toLowerCase().contains(k)) {
                    found.add(v);
                }
            }
            boolean[] more = new boolean[1];
            List<Video> page = slice(found, v -> v.id, cursor, true, r.count(), more);
            return apiPage(page, more[0], page.isEmpty() ? 0 : page.get(page.size() - 1).id,
                    v -> st.videoJson(v, u, r.base, false));
        });
        s.route("DELETE", "videos/searches", r -> {
            r.user().searches.clear();
            return null;
        });
        s.route("DELETE", "videos/searches/*", r -> {
            long id = r.argLong(0);
            if (!r.user().searches.removeIf(x -> x.id == id)) {
                throw new ApiError(404, "no such search");
            }
            return null;
        });
        s.route("DELETE", "videos/favorites", r -> {
            r.member().favorites.clear();
            return null;
        });
        s.route("POST", "videos/uninterested", r -> {
            User u = r.user();
            u.uninterested.add(video(st, r.required("video_id"), u).id);
            return null;
        });
        s.route("GET", "videos/reports", r -> st.seed.getAsJsonArray("report_reasons"));
        s.route("POST", "videos/report", r -> {
            User u = r.user();
            Video v = video(st, r.required("report_video_id"), u);
            reason(st, r.required("report_type"));
            v.reporters.add(u.id);
            if (v.reporters.size() >= 3 && v.audit == 1) {
                v.audit = -1;
            }
            return null;
        });
        s.route("GET", "videos/*", r -> st.videoJson(video(st, r.arg(0), r.user()), r.user(), r.base, true));
        s.route("DELETE", "videos/*", r -> {
            User u = r.member();
            Video v = video(st, r.arg(0), u);
            if (v.userId != u.id) {
                throw new ApiError(403, "not your video");
            }
            v.deleted = true;
            return null;
        });
        s.route("PUT", "videos/*/play", r -> {
            User u = r.user();
            Video v = video(st, r.arg(0), u);
            v.plays++;
            u.history.put(v.id, st.stamp());
            return null;
        });
        s.route("POST", "videos/*/notice", r -> {
            User u = r.user();
            Video v = video(st, r.arg(0), u);
            int view = ApiServer.intField("view_length", r.required("view_length"));
            int item = ApiServer.intField("item_length", r.required("item_length"));
            if (view < 0 || item < 0) {
                throw new ApiError(422, "lengths must not be negative");
            }
            u.history.put(v.id, st.stamp());
            u.progress.put(v.id, view + "/" + item);
            return null;
        });
        s.route("PUT", "videos/*/praise", r -> {
            Video v = video(st, r.arg(0), r.user());
            if (st.praise(r.member(), v)) {
                notice(st, r, "fala_praise", v.userId, v, "liked your video", null, null);
            }
            return null;
        });
        s.route("DELETE", "videos/*/praise", r -> {
            st.unpraise(r.member(), video(st, r.arg(0), r.user()));
            return null;
        });
        s.route("PUT", "videos/*/favorites", r -> {
            r.member().favorites.add(video(st, r.arg(0), r.user()).id);
            return null;
        });
        s.route("DELETE", "videos/*/favorites", r -> {
            r.member().favorites.remove(video(st, r.arg(0), r.user()).id);
            return null;
        });
        s.route("GET", "videos/*/next", r -> {
            User u = r.user();
            Video next = st.nextVideo(video(st, r.arg(0), u), u);
            if (next == null) {
                throw new ApiError(404, "no next video");
            }
            return st.videoJson(next, u, r.base, false);
        });
        s.route("GET", "videos/*/recommend", r -> {
            User u = r.user();
            Video v = video(st, r.arg(0), u);
            List<Video> list = st.feed(u);
            list.remove(v);
            list.sort(Comparator.comparing((Video x) -> x.categoryId != v.categoryId)
                    .thenComparing(x -> -x.plays));
            JsonArray a = new JsonArray();
            for (Video x : list.subList(0, Math.min(10, list.size()))) {
                a.add(st.videoJson(x, u, r.base, false));
            }
            return a;
        });
        s.route("GET", "videos/*/praises", r -> {
            User viewer = r.user();
            User u = user(st, r, 0, viewer);
            return stampedVideos(st, r, viewer, u.praised);
        });
        s.route("GET", "user/me/history", r -> stampedVideos(st, r, r.user(), r.user().history));
        s.route("DELETE", "user/me/history", r -> {
            User u = r.user();
            for (String id : r.required("ids").split(",")) {
                u.history.remove(Long.parseLong(id.trim()));
                u.progress.remove(Long.parseLong(id.trim()));
            }
            return null;
        });
        s.route("GET", "user/following/videos", r -> {
            User u = r.user();
            List<Video> list = new ArrayList<>();
            for (Video v : st.feed(u)) {
                if (u.following.containsKey(v.userId)) {
                    list.add(v);
                }
            }
            return idVideos(st, r, u, list);
        });
        s.route("GET", "users/*/videos", r -> {
            User viewer = r.user();
            List<Video> list = st.videosOf(user(st, r, 0, viewer), viewer);
            list.sort((a, b) -> Long.compare(b.id, a.id));
            return idVideos(st, r, viewer, list);
        });
        s.route("POST", "users/*/reports", r -> {
            User viewer = r.user();
            User target = user(st, r, 0, viewer);
            if (target == viewer) {
                throw new ApiError(422, "cannot report yourself");
            }
            reason(st, r.required("report_type"));
            viewer.reportedUsers.add(target.id);
            return null;
        });
        s.route("GET", "users", r -> {
            User viewer = r.user();
            String k = r.required("keyword").toLowerCase();
            int offset = r.q("offset") == null ? 0 : Math.max(0, ApiServer.intField("offset", r.q("offset")));
            List<User> found = new ArrayList<>();
            for (User u : st.users.values()) {
                if (!u.tourist && u.nickname.toLowerCase().contains(k)) {
                    found.add(u);
                }
            }
            int end = Math.min(found.size(), offset + r.count());
            JsonObject o = apiPage(found.subList(Math.min(offset, end), end), end < found.size(), 0, u -> {
                JsonObject x = new JsonObject();
                x.add("user", st.userJson(u, viewer, r.base));
                x.add("relationship", ServerState.relation(viewer, u));
                return x;
            });
            o.addProperty("next_offset", end);
            return o;
        });
        s.route("GET", "user/follow/recommend", r -> {
            User viewer = r.user();
            List<User> list = new ArrayList<>();
            for (User u : st.users.values()) {
                if (!u.tourist && u != viewer && !viewer.following.containsKey(u.id)) {
                    list.add(u);
                }
            }
            list.sort((a, b) -> b.followers.size() - a.followers.size());
            return apiPage(list.subList(0, Math.min(10, list.size())), false, 0, u -> {
                JsonObject x = new JsonObject();
                x.add("user", st.userJson(u, viewer, r.base));
                x.add("relationship", ServerState.relation(viewer, u));
                List<Video> own = st.videosOf(u, null);
                own.sort((a, b) -> Long.compare(b.id, a.id));
                JsonArray videos = new JsonArray();
                for (Video v : own.subList(0, Math.min(3, own.size()))) {
                    videos.add(st.videoJson(v, viewer, r.base, false));
                }
                x.add("video", videos);
                x.addProperty("latest_create_time", own.isEmpty() ? "0" : String.valueOf(own.get(0).createdAt));
                return x;
            });
        });
        s.route("PUT", "share/video/*/notice", r -> {
            video(st, r.arg(0), r.user()).shares++;
            return null;
        });

        // ---- comments and replies
        s.route("GET", "videos/*/comments", r -> {
            User u = r.user();
            List<Comment> list = new ArrayList<>(video(st, r.arg(0), u).comments);
            list.sort((a, b) -> Long.compare(b.id, a.id));
            boolean[] more = new boolean[1];
            List<Comment> page = slice(list, c -> c.id, cursor(r.q("last_id")), true, r.count(), more);
            return apiPage(page, more[0], page.isEmpty() ? 0 : page.get(page.size() - 1).id,
                    c -> st.commentJson(c, u, r.base));
        });
        s.route("POST", "videos/*/comments", r -> {
            User u = r.member();
            Video v = video(st, r.arg(0), u);
            if (v.disallowComment == 1) {
                throw new ApiError(403, "comments are closed on this video");
            }
            Comment c = st.addComment(v, u, content(r));
            notice(st, r, "fala_comment", v.userId, v, c.content, c.id, null);
            return st.commentJson(c, u, r.base);
        });
        s.route("DELETE", "videos/*/comments/*", r -> {
            User u = r.member();
            Video v = video(st, r.arg(0), u);
            Comment c = comment(v, r.argLong(1));
            if (c.userId != u.id && v.userId != u.id) {
                throw new ApiError(403, "not your comment");
            }
            v.comments.remove(c);
            return null;
        });
        s.route("PUT", "videos/*/comments/*/praise", r -> {
            User u = r.member();
            Video v = video(st, r.arg(0), u);
            Comment c = comment(v, r.argLong(1));
            if (c.praisers.add(u.id)) {
                notice(st, r, "fala_praise", c.userId, v, "liked your comment", null, null);
            }
            return null;
        });
        s.route("GET", "videos/*/comments/*/replies", r -> {
            User u = r.user();
            Comment c = comment(video(st, r.arg(0), u), r.argLong(1));
            boolean[] more = new boolean[1];
            List<Reply> page = slice(c.replies, x -> x.id, cursor(r.q("last_id")), false, r.count(), more);
            return apiPage(page, more[0], page.isEmpty() ? 0 : page.get(page.size() - 1).id,
                    x -> st.replyJson(x, u, r.base, true));
        });
        s.route("POST", "videos/*/comments/*/replies", r -> {
            User u = r.member();
            Video v = video(st, r.arg(0), u);
            if (v.disallowComment == 1) {
                throw new ApiError(403, "comments are closed on this video");
            }
            Comment c = comment(v, r.argLong(1));
            String to = first(r, "reply_id", "replyId");
            Reply target = to == null || to.equals("0") ? null : reply(c, Long.parseLong(to));
            Reply x = st.addReply(c, u, content(r), target);
            notice(st, r, "fala_comment", target != null ? target.userId : c.userId, v, x.content, c.id, x.id);
            return st.replyJson(x, u, r.base, true);
        });
        s.route("PUT", "videos/*/comments/*/replies/*/praise", r -> {
            User u = r.member();
            Video v = video(st, r.arg(0), u);
            Reply x = reply(comment(v, r.argLong(1)), r.argLong(2));
            if (x.praisers.add(u.id)) {
                notice(st, r, "fala_praise", x.userId, v, "liked your comment", null, null);
            }
            return null;
        });
        s.route("DELETE", "videos/*/comments/*/replies/*", r -> {
            User u = r.member();
            Video v = video(st, r.arg(0), u);
            Comment c = comment(v, r.argLong(1));
            Reply x = reply(c, r.argLong(2));
            if (x.userId != u.id && v.userId != u.id) {
                throw new ApiError(403, "not your reply");
            }
            c.replies.remove(x);
            return null;
        });
    }

    // ---- lookups (404 for what is missing)

    private static Video video(ServerState st, String id, User viewer) {
        Video v = id.matches("\\d+") ? st.videos.get(Long.parseLong(id)) : null;
        if (v == null || !ServerState.visible(v, viewer)) {
            throw new ApiError(404, "video not found");
        }
        return v;
    }

    private static Comment comment(Video v, long id) {
        for (Comment c : v.comments) {
            if (c.id == id) {
                return c;
            }
        }
        throw new ApiError(404, 3201, "comment not found");
    }

    private static Reply reply(Comment c, long id) {
        for (Reply x : c.replies) {
            if (x.id == id) {
                return x;
            }
        }
        throw new ApiError(404, 1513, "reply not found");
    }

    /** The user named by path argument i ("me" = the caller); tourists are not shown to others. */
    private static User user(ServerState st, ApiServer.Req r, int i, User viewer) {
        if (r.arg(i).equals("me")) {
            return viewer;
        }
        User u = st.users.get(r.argLong(i));
        if (u == null || (u.tourist && u != viewer)) {
            throw new ApiError(404, "user not found");
        }
        return u;
    }

    private static User byEmail(ServerState st, String email) {
        for (User u : st.users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject country(ServerState st, String code) {
        for (JsonElement e : st.seed.getAsJsonArray("countries")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean categoryExists(ServerState st, int id) {
        for (JsonElement e : st.seed.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    /** Checks report_type: one reason, or several joined by commas ("1,3"). */
    private static void reason(ServerState st, String types) {
        for (String type : types.split(",")) {
            boolean known = false;
            for (JsonElement e : st.seed.getAsJsonArray("report_reasons")) {
                known |= e.getAsJsonObject().get("report_type").getAsString().equals(type.trim());
            }
            if (!known) {
                throw new ApiError(422, "unknown report_type " + type);
            }
        }
    }

    /** Whether key was uploaded, with credentials issued to u. */
    private static boolean uploadedBy(ServerState st, User u, String key) {
        if (!st.objects.containsKey(key)) {
            return false;
        }
        for (Credential c : st.credentials.values()) {
            if (c.userId == u.id && c.keys.contains(key)) {
                return true;
            }
        }
        return false;
    }

    // ---- field checks

    private static String first(ApiServer.Req r, String... names) {
        for (String name : names) {
            String v = r.field(name);
            if (v != null && !v.trim().isEmpty()) {
                return v.trim();
            }
        }
        return null;
    }

    private static String email(String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(422, "not an e-mail address");
        }
        return email.toLowerCase();
    }

    private static String password(String password) {
        if (password.length() < 8 || password.length() > 18) {
            throw new ApiError(422, "password must be 8 to 18 characters");
        }
        return password;
    }

    private static String content(ApiServer.Req r) {
        String content = r.required("content");
        if (content.length() > 500) {
            throw new ApiError(422, "content is longer than 500 characters");
        }
        return content;
    }

    /** A paging cursor: none (0) when absent or not positive. */
    private static long cursor(String value) {
        if (value == null || value.trim().isEmpty()) {
            return 0;
        }
        try {
            return Math.max(0, Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            throw new ApiError(422, "bad cursor " + value);
        }
    }

    // ---- answers

    private static JsonObject loginResult(Token t, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("token", t.token);
        o.addProperty("user_id", String.valueOf(u.id));
        o.addProperty("is_tourist", u.tourist ? 1 : 0);
        return o;
    }

    private static JsonObject follow(ServerState st, ApiServer.Req r, boolean on) {
        User viewer = r.member();
        User target = user(st, r, 0, viewer);
        if (target == viewer) {
            throw new ApiError(422, "cannot follow yourself");
        }
        if (on) {
            if (st.follow(viewer, target)) {
                notice(st, r, "fala_focuse", target.id, null, "started following you", null, null);
            }
        } else {
            st.unfollow(viewer, target);
        }
        JsonObject o = new JsonObject();
        o.addProperty("follow_count", viewer.following.size());
        o.addProperty("fans_count", target.followers.size());
        o.add("relationship", ServerState.relation(viewer, target));
        return o;
    }

    /**
     * What the app's backend sends when someone acts on a user's video, comment or account: an IM
     * message to the user from the message center's session account of its kind, with the JSON its
     * notice models read (user, video, content; comment_id, reply_id and reply_type for comments:
     * "2" is a reply). Nobody is told of their own acts.
     */
    private static void notice(ServerState st, ApiServer.Req r, String session, long to, Video v,
                               String content, Long commentId, Long replyId) {
        User from = r.member();
        if (from.id == to) {
            return;
        }
        User owner = st.users.get(to);
        JsonObject o = new JsonObject();
        o.add("user", st.userJson(from, owner, r.base));
        if (v != null) {
            o.add("video", st.videoJson(v, owner, r.base, false));
        }
        o.addProperty("content", content);
        if (commentId != null) {
            o.addProperty("comment_id", String.valueOf(commentId));
            o.addProperty("reply_type", replyId == null ? "1" : "2");
        }
        if (replyId != null) {
            o.addProperty("reply_id", String.valueOf(replyId));
        }
        o.addProperty("created_at", System.currentTimeMillis() / 1000);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(o.toString().getBytes(StandardCharsets.UTF_8));
        IMCloud.sendAs(session, ApiServer.imAccount(to), elem);
    }

    private static JsonArray categories(ServerState st, String flag) {
        JsonArray a = new JsonArray();
        for (JsonElement e : st.seed.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (flag == null || c.get(flag).getAsBoolean()) {
                JsonObject o = new JsonObject();
                o.add("id", c.get("id"));
                o.add("name", c.get("name"));
                o.add("display_type", c.get("display_type"));
                a.add(o);
            }
        }
        return a;
    }

    /** Following or followers of u, newest first, paged by last_create_time. */
    private static JsonObject fans(ServerState st, ApiServer.Req r, User u, boolean following) {
        User viewer = r.user();
        List<Map.Entry<Long, Long>> list = new ArrayList<>((following ? u.following : u.followers).entrySet());
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        boolean[] more = new boolean[1];
        List<Map.Entry<Long, Long>> page = slice(list, Map.Entry::getValue, cursor(r.q("last_create_time")),
                true, r.count(), more);
        JsonArray data = new JsonArray();
        for (Map.Entry<Long, Long> e : page) {
            User other = st.users.get(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("create_time", String.valueOf(e.getValue() / 1000));
            o.add("relationship", ServerState.relation(viewer, other));
            o.add("user", st.userJson(other, viewer, r.base));
            data.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("total", list.size());
        o.addProperty("has_more", more[0] ? 1 : 0);
        o.addProperty("last_create_time", page.isEmpty() ? "0" : String.valueOf(page.get(page.size() - 1).getValue()));
        return o;
    }

    /** Videos stamped by time (praised, watched), newest first, paged by last_create_time. */
    private static JsonObject stampedVideos(ServerState st, ApiServer.Req r, User viewer, Map<Long, Long> stamps) {
        List<Map.Entry<Long, Long>> list = new ArrayList<>();
        for (Map.Entry<Long, Long> e : stamps.entrySet()) {
            Video v = st.videos.get(e.getKey());
            if (v != null && ServerState.visible(v, viewer)) {
                list.add(e);
            }
        }
        list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        boolean[] more = new boolean[1];
        List<Map.Entry<Long, Long>> page = slice(list, Map.Entry::getValue, cursor(r.q("last_create_time")),
                true, r.count(), more);
        List<Video> videos = new ArrayList<>();
        for (Map.Entry<Long, Long> e : page) {
            videos.add(st.videos.get(e.getKey()));
        }
        return videoList(st, r, viewer, videos, more[0],
                page.isEmpty() ? "0" : String.valueOf(page.get(page.size() - 1).getValue()));
    }

    /** Videos newest first, paged by last_id. */
    private static JsonObject idVideos(ServerState st, ApiServer.Req r, User viewer, List<Video> list) {
        boolean[] more = new boolean[1];
        List<Video> page = slice(list, v -> v.id, cursor(r.q("last_id")), true, r.count(), more);
        return videoList(st, r, viewer, page, more[0],
                page.isEmpty() ? "0" : String.valueOf(page.get(page.size() - 1).createdAt));
    }

    /** The FocusUserVideoList shape: data, has_more "1"/"0", last_id, last_create_time. */
    private static JsonObject videoList(ServerState st, ApiServer.Req r, User viewer, List<Video> page,
                                        boolean more, String lastTime) {
        JsonArray data = new JsonArray();
        for (Video v : page) {
            data.add(st.videoJson(v, viewer, r.base, false));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("has_more", more ? "1" : "0");
        o.addProperty("last_id", page.isEmpty() ? "0" : String.valueOf(page.get(page.size() - 1).id));
        o.addProperty("last_create_time", lastTime);
        return o;
    }

    /** The ApiResponse shape: data, has_more, last_id. */
    private static <T> JsonObject apiPage(List<T> page, boolean more, long lastId, Function<T, JsonElement> view) {
        JsonArray data = new JsonArray();
        for (T t : page) {
            data.add(view.apply(t));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        o.addProperty("has_more", more);
        o.addProperty("last_id", lastId);
        return o;
    }

    /**
     * The next page of a list sorted by key (descending: keys below the cursor; ascending: keys
     * above it; cursor 0 = from the start), at most count items; more[0] tells whether more follow.
     */
    private static <T> List<T> slice(List<T> sorted, ToLongFunction<T> key, long cursor, boolean desc, int count,
                                     boolean[] more) {
        List<T> out = new ArrayList<>();
        Iterator<T> it = sorted.iterator();
        while (it.hasNext()) {
            T t = it.next();
            long k = key.applyAsLong(t);
            if (cursor == 0 || (desc ? k < cursor : k > cursor)) {
                if (out.size() == count) {
                    more[0] = true;
                    break;
                }
                out.add(t);
            }
        }
        return out;
    }
}
