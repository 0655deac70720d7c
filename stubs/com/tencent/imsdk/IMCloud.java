// Stand-in for the Tencent IM cloud behind the IM SDK stand-ins: one in-memory service for the whole process
// (login sessions, conversations and messages per user, profiles, groups, sent files). Callbacks run on the main Looper.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * All accounts, sessions, messages, profiles and groups live in static fields of this one process
 * and are gone when it ends; unlike the real cloud service, nothing reaches other devices, and a
 * user is reached only while logged in within this same process.
 */
public final class IMCloud {

  /** Decides whether userSig lets identifier log in. */
  public interface SignVerifier {
    boolean verify(String identifier, String userSig);
  }

  public static final int ERR_FILE = 6004;
  public static final int ERR_NOT_INIT = 6013;
  public static final int ERR_NOT_LOGGED_IN = 6014;
  public static final int ERR_PARAM = 6017;
  public static final int ERR_NOT_MEMBER = 10007;
  public static final int ERR_NO_GROUP = 10010;
  public static final int ERR_ALREADY_MEMBER = 10013;
  public static final int ERR_SIG = 70003;

  /** The default rule: userSig is the hex HMAC-SHA256 of identifier, keyed by property im.sign.key. */
  private static final SignVerifier HMAC_RULE = (identifier, userSig) -> {
    try {
      Charset utf8 = Charset.forName("UTF-8");
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(System.getProperty("im.sign.key", "fala-im-stand-in").getBytes(utf8), "HmacSHA256"));
      StringBuilder hex = new StringBuilder();
      for (byte b : mac.doFinal(identifier.getBytes(utf8))) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString().equalsIgnoreCase(userSig);
    } catch (Exception e) {
      return false;
    }
  };

  private static class Box {
    final TIMConversation conv;
    final List<TIMMessage> msgs = new ArrayList<>();
    boolean listed;

    Box(TIMConversation conv) {
      this.conv = conv;
    }
  }

  private static class Group {
    final String name;
    final Set<String> members = new LinkedHashSet<>();

    Group(String name) {
      this.name = name;
    }
  }

  /**
   * A userSig here carries no expiry time and is checked in this process by the verifier, whereas
   * the real service checks signatures issued by the app's backend on its own servers.
   */
  private static SignVerifier verifier = HMAC_RULE;
  private static Handler handler;
  private static boolean initialized;
  private static long seq;
  /** Logged-in users and their signatures, in login order. */
  private static final Map<String, String> sessions = new LinkedHashMap<>();
  /** Message listeners and the user each belongs to ("" follows the user logged in last). */
  private static final Map<TIMMessageListener, String> listeners = new LinkedHashMap<>();
  private static final Map<String, Box> boxes = new LinkedHashMap<>();
  private static final Map<String, TIMUserProfile> profiles = new HashMap<>();
  private static final Map<String, Group> groups = new LinkedHashMap<>();

  private IMCloud() {
  }

  /** Replaces the signature check; null restores the HMAC rule. */
  public static synchronized void setSignVerifier(SignVerifier v) {
    verifier = v != null ? v : HMAC_RULE;
  }

  // ---- callbacks

  public static void post(Runnable r) {
    synchronized (IMCloud.class) {
      if (handler == null) {
        handler = new Handler(Looper.getMainLooper());
      }
    }
    handler.post(r);
  }

  public static void ok(final TIMCallBack cb) {
    if (cb != null) post(cb::onSuccess);
  }

  public static <T> void ok(final TIMValueCallBack<T> cb, final T value) {
    if (cb != null) post(() -> cb.onSuccess(value));
  }

  public static void fail(final TIMCallBack cb, final int code) {
    if (cb != null) post(() -> cb.onError(code, text(code)));
  }

  public static void fail(final TIMValueCallBack<?> cb, final int code) {
    if (cb != null) post(() -> cb.onError(code, text(code)));
  }

  private static String text(int code) {
    switch (code) {
      case ERR_FILE: return "file not found or not sent";
      case ERR_NOT_INIT: return "sdk not initialized";
      case ERR_NOT_LOGGED_IN: return "not logged in";
      case ERR_PARAM: return "invalid parameters";
      case ERR_NOT_MEMBER: return "not a group member";
      case ERR_NO_GROUP: return "group not found";
      case ERR_ALREADY_MEMBER: return "already a group member";
      default: return "userSig not valid for identifier";
    }
  }

  // ---- sessions

  static synchronized void init() {
    initialized = true;
  }

  static synchronized void login(String identifier, String userSig, TIMCallBack cb) {
    int err = !initialized ? ERR_NOT_INIT : identifier == null || identifier.isEmpty() || userSig == null ? ERR_PARAM
        : !verifier.verify(identifier, userSig) ? ERR_SIG : 0;
    if (err != 0) {
      fail(cb, err);
      return;
    }
    sessions.remove(identifier);
    sessions.put(identifier, userSig);
    profile(identifier);
    ok(cb);
    TIMConnListener conn = TIMManager.getInstance().getUserConfig().connListener;
    if (conn != null) post(conn::onConnected);
  }

  static synchronized void logout(TIMCallBack cb) {
    String user = current();
    if (user.isEmpty()) {
      fail(cb, ERR_NOT_LOGGED_IN);
      return;
    }
    end(user);
    ok(cb);
  }

  private static void end(String user) {
    sessions.remove(user);
    for (Map.Entry<TIMMessageListener, String> e : listeners.entrySet()) {
      if (e.getValue().equals(user)) e.setValue("");
    }
  }

  /** 0 if user has a session whose signature still verifies; a session that no longer does ends (sig expired). */
  private static int check(String user) {
    if (user == null || !sessions.containsKey(user)) {
      return ERR_NOT_LOGGED_IN;
    }
    // A session fails here only when the verifier stops accepting its stored signature, for
    // example after setSignVerifier swaps the rule; unlike the real service, no time limit makes a
    // userSig expire.
    if (!verifier.verify(user, sessions.get(user))) {
      end(user);
      TIMUserStatusListener status = TIMManager.getInstance().getUserConfig().statusListener;
      if (status != null) post(status::onUserSigExpired);
      return ERR_SIG;
    }
    return 0;
  }

  /** The user logged in last, or "". */
  static synchronized String current() {
    String last = "";
    for (String id : sessions.keySet()) {
      last = id;
    }
    return last;
  }

  static synchronized void addListener(TIMMessageListener l) {
    if (l != null && !listeners.containsKey(l)) listeners.put(l, current());
  }

  static synchronized void removeListener(TIMMessageListener l) {
    listeners.remove(l);
  }

  // ---- messages

  private static String key(String owner, TIMConversationType type, String peer) {
    return owner + '\n' + type + '\n' + peer;
  }

  private static Box box(TIMConversation c) {
    String k = key(c.owner(), c.getType(), c.getPeer());
    Box b = boxes.get(k);
    if (b == null) {
      boxes.put(k, b = new Box(new TIMConversation(c.owner(), c.getType(), c.getPeer())));
    }
    return b;
  }

  static synchronized void send(TIMConversation conv, final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
    String from = conv.owner();
    int err = msg == null ? ERR_PARAM : check(from);
    if (err != 0) {
      if (msg != null) {
        msg.status = TIMMessageStatus.SendFail;
        msg.conversation = conv;
      }
      fail(cb, err);
      return;
    }
    Box box = box(conv);
    msg.sender = from;
    msg.conversation = box.conv;
    msg.time = System.currentTimeMillis() / 1000;
    msg.order = ++seq;
    if (msg.msgId.isEmpty()) msg.msgId = from + "-" + seq;
    msg.status = TIMMessageStatus.Sending;
    msg.read = true;
    if (!box.msgs.contains(msg)) box.msgs.add(msg);
    box.listed = true;
    post(() -> deliver(msg, cb));
  }

  /** The server side of a send: checks, "uploads" the files, stores a copy for each recipient and delivers it. */
  private static synchronized void deliver(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
    TIMConversation conv = msg.conversation;
    boolean group = conv.getType() == TIMConversationType.Group;
    List<String> to = new ArrayList<>();
    int err = 0;
    if (group) {
      Group g = groups.get(conv.getPeer());
      err = g == null ? ERR_NO_GROUP : !g.members.contains(msg.sender) ? ERR_NOT_MEMBER : 0;
      if (err == 0) to.addAll(g.members);
    } else {
      to.add(conv.getPeer());
    }
    to.remove(msg.sender);
    if (err == 0 && msg.elems.isEmpty()) err = ERR_PARAM;
    if (err == 0 && !upload(msg)) err = ERR_FILE;
    if (err != 0) {
      msg.status = TIMMessageStatus.SendFail;
      fail(cb, err);
      return;
    }
    msg.status = TIMMessageStatus.SendSucc;
    String last = current();
    for (String user : to) {
      final TIMMessage copy = new TIMMessage();
      copy.elems = msg.elems;
      copy.sender = msg.sender;
      copy.msgId = msg.msgId;
      copy.time = msg.time;
      copy.order = ++seq;
      copy.status = TIMMessageStatus.SendSucc;
      Box b = box(new TIMConversation(user, conv.getType(), group ? conv.getPeer() : msg.sender));
      copy.conversation = b.conv;
      b.msgs.add(copy);
      b.listed = true;
      // Recipients without a session in this process still get the stored copy but no
      // onNewMessages call; they see it later through history or conversations, where the real
      // service pushes it to their own devices.
      if (!sessions.containsKey(user)) continue;
      for (Map.Entry<TIMMessageListener, String> e : listeners.entrySet()) {
        if (e.getValue().equals(user) || e.getValue().isEmpty() && user.equals(last)) {
          final TIMMessageListener l = e.getKey();
          post(() -> l.onNewMessages(new ArrayList<>(Collections.singletonList(copy))));
        }
      }
    }
    ok(cb, msg);
  }

  private static boolean exists(String path) {
    return path != null && new File(path).isFile();
  }

  /**
   * No bytes are uploaded: the message keeps the sender's local paths, image entries and video src
   * are just given those paths, and sound and video get random uuids, unlike the real upload to
   * cloud storage.
   */
  private static boolean upload(TIMMessage msg) {
    for (TIMElem e : msg.elems) {
      if (e instanceof TIMImageElem) {
        TIMImageElem image = (TIMImageElem) e;
        if (!exists(image.path)) return false;
        if (image.images.isEmpty()) {
          image.images.add(new TIMImage(TIMImageType.Thumb, image.path));
          image.images.add(new TIMImage(TIMImageType.Large, image.path));
        }
      } else if (e instanceof TIMSoundElem) {
        TIMSoundElem sound = (TIMSoundElem) e;
        if (!exists(sound.path)) return false;
        if (sound.uuid.isEmpty()) sound.uuid = UUID.randomUUID().toString();
      } else if (e instanceof TIMVideoElem) {
        TIMVideoElem video = (TIMVideoElem) e;
        if (!exists(video.videoPath)) return false;
        if (video.video == null) video.video = new TIMVideo();
        if (video.snapshot == null) video.snapshot = new TIMSnapshot();
        if (video.video.uuid.isEmpty()) {
          video.video.src = video.videoPath;
          video.video.uuid = UUID.randomUUID().toString();
        }
        if (video.snapshot.uuid.isEmpty() && exists(video.snapshotPath)) {
          video.snapshot.src = video.snapshotPath;
          video.snapshot.uuid = UUID.randomUUID().toString();
        }
      } else if (e instanceof TIMFileElem && !exists(((TIMFileElem) e).path)) {
        return false;
      }
    }
    return true;
  }

  /** Copies a sent file (src, known by uuid) to dest. */
  static void download(String src, String uuid, String dest, TIMCallBack cb) {
    if (uuid == null || uuid.isEmpty() || !exists(src) || dest == null) {
      fail(cb, ERR_FILE);
      return;
    }
    File from = new File(src);
    File to = new File(dest);
    try {
      if (!from.getCanonicalPath().equals(to.getCanonicalPath())) {
        if (to.getParentFile() != null) to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
          byte[] buf = new byte[8192];
          for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
          }
        }
      }
      ok(cb);
    } catch (IOException e) {
      fail(cb, ERR_FILE);
    }
  }

  /** The conversation's messages, oldest first, or null when its owner is not logged in. */
  public static synchronized List<TIMMessage> history(TIMConversation conv) {
    if (check(conv.owner()) != 0) return null;
    Box b = boxes.get(key(conv.owner(), conv.getType(), conv.getPeer()));
    return b == null ? new ArrayList<>() : new ArrayList<>(b.msgs);
  }

  /** Marks the conversation's messages read up to upTo (all when null); false when its owner is not logged in. */
  public static synchronized boolean markRead(TIMConversation conv, TIMMessage upTo) {
    if (check(conv.owner()) != 0) return false;
    Box b = boxes.get(key(conv.owner(), conv.getType(), conv.getPeer()));
    if (b != null) {
      int end = upTo == null ? b.msgs.size() - 1 : b.msgs.indexOf(upTo);
      for (int i = 0; i <= end; i++) {
        b.msgs.get(i).read = true;
      }
    }
    return true;
  }

  public static synchronized long unread(TIMConversation conv) {
    Box b = boxes.get(key(conv.owner(), conv.getType(), conv.getPeer()));
    long n = 0;
    if (b != null) {
      for (TIMMessage m : b.msgs) {
        if (!m.read) n++;
      }
    }
    return n;
  }

  public static synchronized boolean isRead(TIMMessage msg) {
    return msg != null && msg.read;
  }

  public static synchronized boolean remove(TIMMessage msg) {
    if (msg == null || msg.conversation == null) return false;
    Box b = boxes.get(key(msg.conversation.owner, msg.conversation.getType(), msg.conversation.getPeer()));
    return b != null && b.msgs.remove(msg);
  }

  /** The conversations of the user logged in last that hold messages, latest first. */
  public static synchronized List<TIMConversation> conversations() {
    String user = current();
    List<Box> mine = new ArrayList<>();
    for (Box b : boxes.values()) {
      if (b.conv.owner.equals(user) && b.listed && !b.msgs.isEmpty()) mine.add(b);
    }
    Collections.sort(mine, (a, b) -> Long.compare(b.msgs.get(b.msgs.size() - 1).order, a.msgs.get(a.msgs.size() - 1).order));
    List<TIMConversation> out = new ArrayList<>();
    for (Box b : mine) {
      out.add(b.conv);
    }
    return out;
  }

  /** Drops a conversation of the user logged in last from the list (until a new message), or with its messages. */
  public static synchronized boolean deleteConversation(TIMConversationType type, String peer, boolean withMsgs) {
    String k = key(current(), type, peer);
    Box b = boxes.get(k);
    if (current().isEmpty() || b == null) return false;
    if (withMsgs) boxes.remove(k);
    else b.listed = false;
    return true;
  }

  // ---- profiles

  static synchronized TIMUserProfile profile(String identifier) {
    if (identifier == null || identifier.isEmpty()) return null;
    TIMUserProfile p = profiles.get(identifier);
    if (p == null) profiles.put(identifier, p = new TIMUserProfile(identifier));
    return p;
  }

  static synchronized void selfProfile(TIMValueCallBack<TIMUserProfile> cb) {
    String user = current();
    int err = check(user);
    if (err != 0) fail(cb, err);
    else ok(cb, profile(user));
  }

  static synchronized void usersProfile(List<String> ids, TIMValueCallBack<List<TIMUserProfile>> cb) {
    int err = ids == null ? ERR_PARAM : check(current());
    if (err != 0) {
      fail(cb, err);
      return;
    }
    List<TIMUserProfile> out = new ArrayList<>();
    for (String id : ids) {
      if (profile(id) != null) out.add(profile(id));
    }
    ok(cb, out);
  }

  static synchronized void modifyProfile(Map<String, byte[]> custom, TIMCallBack cb) {
    String user = current();
    int err = check(user);
    if (err != 0) {
      fail(cb, err);
      return;
    }
    profile(user).customInfo.putAll(custom);
    ok(cb);
  }

  // ---- the service's server API, which an app's backend calls

  /** Sets the nickname and face of identifier's profile. */
  public static synchronized void setProfile(String identifier, String nickName, String faceUrl) {
    TIMUserProfile p = profile(identifier);
    p.nickName = nickName;
    p.faceUrl = faceUrl;
  }

  /** Sends elem from the account from to the user to; from needs no session. */
  public static synchronized void sendAs(String from, String to, TIMElem elem) {
    TIMMessage msg = new TIMMessage();
    msg.addElement(elem);
    msg.sender = from;
    msg.conversation = new TIMConversation(from, TIMConversationType.C2C, to);
    msg.msgId = from + "-" + (++seq);
    deliver(msg, null);
  }

  // ---- groups

  static synchronized void createGroup(String name, TIMValueCallBack<String> cb) {
    String user = current();
    int err = check(user);
    if (err != 0) {
      fail(cb, err);
      return;
    }
    String id = "@TGS#" + (++seq);
    Group g = new Group(name == null ? "" : name);
    g.members.add(user);
    groups.put(id, g);
    ok(cb, id);
  }

  static synchronized void membership(String groupId, boolean join, TIMCallBack cb) {
    String user = current();
    Group g = groups.get(groupId);
    int err = check(user);
    if (err == 0 && g == null) err = ERR_NO_GROUP;
    else if (err == 0 && g.members.contains(user) == join) err = join ? ERR_ALREADY_MEMBER : ERR_NOT_MEMBER;
    if (err != 0) {
      fail(cb, err);
      return;
    }
    if (join) g.members.add(user);
    else g.members.remove(user);
    ok(cb);
  }

  public static synchronized void groupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
    String user = current();
    int err = check(user);
    if (err != 0) {
      fail(cb, err);
      return;
    }
    List<TIMGroupBaseInfo> out = new ArrayList<>();
    for (Map.Entry<String, Group> e : groups.entrySet()) {
      if (e.getValue().members.contains(user)) out.add(new TIMGroupBaseInfo(e.getKey()));
    }
    ok(cb, out);
  }

  /** Details of the groups among ids that exist. */
  public static synchronized void groupDetails(List<String> ids, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
    int err = ids == null ? ERR_PARAM : check(current());
    if (err != 0) {
      fail(cb, err);
      return;
    }
    List<TIMGroupDetailInfo> out = new ArrayList<>();
    for (String id : ids) {
      Group g = groups.get(id);
      if (g != null) out.add(new TIMGroupDetailInfo(g.name));
    }
    ok(cb, out);
  }
}
