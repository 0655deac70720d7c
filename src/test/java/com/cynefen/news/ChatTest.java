package com.cynefen.news;

import static com.cynefen.news.ImUsers.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cynefen.im.adapter.ChatMessageAdapter;
import com.cynefen.im.model.AudioMessage;
import com.cynefen.im.model.ImageMessage;
import com.cynefen.im.model.Message2;
import com.cynefen.im.model.TipMessage;
import com.cynefen.im.model.VideoMessage;
import com.cynefen.im.ui.TCVideoRecordActivity;
import com.cynefen.msgcenter.session.MsgCenterManager;
import com.cynefen.msgcenter.ui.activity.ChatActivity;
import com.cynefen.msgcenter.ui.activity.ChatMsgActivity;
import com.cynefen.news.ui.MainActivity;
import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** J19: the private chat over the IM stand-in, between two users of this process. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @After
    public void close() {
        host.close();
        ImUsers.logOutIm();
    }

    @Test
    public void chatCarriesEveryKindBothWaysKeepsItsHistoryAndFollowsThePeer() throws IOException {
        MainActivity main = ImUsers.signIn(host, "amal@example.com", "password1");
        assertEquals("logged in to IM at the sign-in", "u1", TIMManager.getInstance().getLoginUser());
        String yusuf = ImUsers.token("yusuf@example.com", "password4");
        ImUsers.send(yusuf, "u1", ImUsers.text("Hello Amal, it is Yusuf"));
        assertTrue("unread dot", host.waitFor(() -> main.findViewById(R.id.tv_dot).getVisibility() == View.VISIBLE, 5000));
        main.findViewById(R.id.rlTabMessage).performClick();
        host.run(300);
        find(main.getWindow().getDecorView(), main.getString(R.string.msg_center_chat)).performClick();
        ChatMsgActivity list = host.waitForActivity(ChatMsgActivity.class, 5000);
        assertTrue(host.waitFor(() -> host.texts().contains("Hello Amal, it is Yusuf"), 5000));
        assertTrue("the peer's name", host.texts().contains("Yusuf"));
        ImUsers.tapRow(list.getWindow().getDecorView(), "Hello Amal, it is Yusuf", R.id.rl_item);
        ChatActivity chat = host.waitForActivity(ChatActivity.class, 5000);
        assertEquals("Yusuf", ((TextView) chat.findViewById(R.id.tv_center)).getText().toString());
        assertTrue(host.waitFor(() -> host.texts().contains("Hello Amal, it is Yusuf"), 5000));
        int before = adapter(chat).getItemCount();

        sendAll(chat);
        host.waitFor(() -> states(chat, before).equals("22222"), 5000);
        assertEquals("22222", states(chat, before));
        assertEquals("Tip Tip Audio Image Video", kinds(messages(chat, before)));
        assertTrue(find(row(chat, before), "Hi Yusuf") != null);
        TextView emoji = (TextView) find(row(chat, before + 1), "[happy] yes");
        assertEquals(1, ((Spanned) emoji.getText()).getSpans(0, emoji.length(), ImageSpan.class).length);
        List<Message2> seen = ImUsers.seenBy(yusuf, "u1", 6);
        assertEquals("Tip Tip Tip Audio Image Video", kinds(seen));
        assertEquals("Hi Yusuf", ((TipMessage) seen.get(1)).getContent().toString());

        ImUsers.send(yusuf, "u1", ImUsers.text("Got them all"));
        assertTrue("shown live", host.waitFor(() -> last(chat).equals("Got them all"), 5000));
        assertTrue(host.waitFor(() -> !MsgCenterManager.getInstance().hasUnreadMessages("u4"), 5000));

        // the header follows or unfollows the peer, as the server then holds
        String token = ImUsers.token("amal@example.com", "password1");
        TextView follow = chat.findViewById(R.id.tv_end);
        assertTrue(host.waitFor(() -> follow.getVisibility() == View.VISIBLE, 5000));
        boolean following = following(token);
        assertEquals(chat.getString(following ? R.string.focus_already : R.string.focus_add), follow.getText().toString());
        follow.performClick();
        assertTrue(host.waitFor(() -> follow.getText().toString().equals(chat.getString(following ? R.string.focus_add : R.string.focus_already)), 5000));
        assertEquals(!following, following(token));

        // history on reopening, the list showing the latest message
        chat.onBackPressed();
        host.waitForActivity(ChatMsgActivity.class, 5000);
        assertTrue(host.waitFor(() -> host.texts().contains("Got them all"), 5000));
        ImUsers.tapRow(host.activity().getWindow().getDecorView(), "Got them all", R.id.rl_item);
        ChatActivity again = host.waitForActivity(ChatActivity.class, 5000);
        assertTrue(host.waitFor(() -> adapter(again).getItemCount() >= 7, 5000));
        assertEquals("Tip Tip Tip Audio Image Video Tip", kinds(messages(again, adapter(again).getItemCount() - 7)));
    }

    @Test
    public void inputRulesAndAFailedSendThatIsSentAgain() throws IOException {
        ImUsers.signIn(host, "lina@example.com", "password3");
        ChatActivity.start(host.activity(), "u2", "Omar");
        ChatActivity chat = host.waitForActivity(ChatActivity.class, 5000);
        host.run(300);
        int before = adapter(chat).getItemCount();
        View send = chat.findViewById(R.id.btn_send);
        EditText input = chat.findViewById(R.id.input);
        send.performClick();
        assertEquals(chat.getString(R.string.im_input_not_empty), ShadowToast.getTextOfLatestToast());
        input.setText(new String(new char[501]).replace('\0', 'a'));
        send.performClick();
        assertEquals(chat.getString(R.string.im_chat_input_too_length, "500"), ShadowToast.getTextOfLatestToast());
        input.setText(new String(new char[500]).replace('\0', 'a'));
        send.performClick();
        assertEquals("", input.getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.btn_voice).performClick();
        View voice = chat.findViewById(R.id.voice_panel);
        hold(voice, 100);
        assertEquals(chat.getString(R.string.chat_audio_too_short), ShadowToast.getTextOfLatestToast());
        // without external storage the clip goes to the app's cache, where the recorder stand-in
        // writes no file: the IM service refuses the clip and the row shows the failure
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        hold(voice, 1100);
        assertTrue(host.waitFor(() -> states(chat, before).equals("23"), 5000));
        View failed = row(chat, before + 1).findViewById(R.id.chat_sendfail_iv);
        assertEquals(View.VISIBLE, failed.getVisibility());
        // tapping the mark offers to send it again; with the clip's file there it goes out
        failed.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        File clip = new File(((AudioMessage) adapter(chat).getMessage(before + 1)).getPath());
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[64]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> states(chat, before).equals("22"), 5000));
        assertEquals(View.GONE, row(chat, before + 1).findViewById(R.id.chat_sendfail_iv).getVisibility());
        assertEquals("Tip Audio", kinds(ImUsers.seenBy(ImUsers.token("omar@example.com", "password2"), "u3", 2)));
    }

    @Test
    public void aSignatureTheImServiceRefusesKeepsTheUserOutOfChat() {
        System.setProperty("im.sign.key", "a key the server does not use");
        try {
            MainActivity main = ImUsers.signIn(host, "omar@example.com", "password2");
            assertEquals("", TIMManager.getInstance().getLoginUser());
            ChatActivity.start(main, "u1", "Amal");
            ChatActivity chat = host.waitForActivity(ChatActivity.class, 5000);
            ((EditText) chat.findViewById(R.id.input)).setText("Anyone?");
            chat.findViewById(R.id.btn_send).performClick();
            assertTrue(host.waitFor(() -> states(chat, 0).equals("3"), 5000));
        } finally {
            System.clearProperty("im.sign.key");
        }
    }

    @Test
    public void aFirstMessageIsShownOnceAfterPullingForOlderOnes() {
        ImUsers.signIn(host, "yusuf@example.com", "password4");
        ChatActivity.start(host.activity(), "u3", "Lina");
        ChatActivity chat = host.waitForActivity(ChatActivity.class, 5000);
        host.run(300);
        assertEquals("no history", 0, adapter(chat).getItemCount());
        ((EditText) chat.findViewById(R.id.input)).setText("Hi");
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(host.waitFor(() -> states(chat, 0).equals("2"), 5000));
        View list = chat.findViewById(R.id.commonchat_rv);
        while (!(list instanceof SwipeRefreshLayout)) {
            list = (View) list.getParent();
        }
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list;
        pull(refresh);
        assertTrue(host.waitFor(() -> !refresh.isRefreshing(), 5000));
        host.run(300);
        assertEquals("Tip", kinds(messages(chat, 0)));
    }

    private static boolean following(String token) {
        return ImUsers.json(ImUsers.http("GET", "users/u4?type=1", token, null)).getAsJsonObject("relationship").get("is_following").getAsInt() == 1;
    }

    /** Text, emoji, a voice clip, a picked picture and a recorded video, sent as the user does. */
    private void sendAll(ChatActivity chat) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the recorder writes into external storage, where the app makes the clip's file
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditText input = chat.findViewById(R.id.input);
        input.setText("Hi Yusuf");
        chat.findViewById(R.id.btn_send).performClick();
        chat.findViewById(R.id.btn_emotion).performClick();
        host.run(100);
        ViewPager faces = chat.findViewById(R.id.emotion_vp);
        GridView grid = faces.getChildAt(0).findViewById(R.id.im_emotion_gv);
        grid.performItemClick(null, 3, 3);
        input.append(" yes");
        chat.findViewById(R.id.btn_send).performClick();

        chat.findViewById(R.id.btn_voice).performClick();
        hold(chat.findViewById(R.id.voice_panel), 1100);

        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        File picture = new File(dir, "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.btn_keyboard).performClick();
        chat.findViewById(R.id.btn_add).performClick();
        chat.findViewById(R.id.btn_image).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // a camera app records the clip; the video's first frame becomes its snapshot
        File clip = new File(dir, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        String path = clip.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "40");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "30");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1000000, bitmap);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Record";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        chat.findViewById(R.id.btn_video).performClick();
        TCVideoRecordActivity recorder = host.waitForActivity(TCVideoRecordActivity.class, 5000);
        host.answer(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
    }

    /** The row of the chat at adapter position, scrolled into view. */
    private View row(Activity chat, int position) {
        RecyclerView list = chat.findViewById(R.id.commonchat_rv);
        list.scrollToPosition(position);
        host.run(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A finger's pull down the list from its top, let go far enough down to refresh; then the
     * refresh listener runs, as when the spinner's animation ends (Robolectric draws no frame that
     * ends it).
     */
    static void pull(SwipeRefreshLayout refresh) {
        long down = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 50; y <= 450; y += 100) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, 450, 0));
        assertTrue("pulled", refresh.isRefreshing());
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses the view for the given time, then lets go. */
    private void hold(View view, long millis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.run(millis);
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static ChatMessageAdapter adapter(Activity chat) {
        return (ChatMessageAdapter) ((RecyclerView) chat.findViewById(R.id.commonchat_rv)).getAdapter();
    }

    static List<Message2> messages(Activity chat, int from) {
        List<Message2> list = new ArrayList<>();
        for (int i = from; i < adapter(chat).getItemCount(); i++) {
            list.add(adapter(chat).getMessage(i));
        }
        return list;
    }

    static String states(Activity chat, int from) {
        StringBuilder states = new StringBuilder();
        for (Message2 m : messages(chat, from)) {
            states.append(m.getSendState());
        }
        return states.toString();
    }

    static String last(Activity chat) {
        Message2 m = adapter(chat).getMessage(adapter(chat).getItemCount() - 1);
        return m instanceof TipMessage ? ((TipMessage) m).getContent().toString() : "";
    }

    static String kinds(List<Message2> list) {
        StringBuilder kinds = new StringBuilder();
        for (Message2 m : list) {
            String name = m instanceof TipMessage ? "Tip" : m instanceof AudioMessage ? "Audio" : m instanceof ImageMessage ? "Image"
                    : m instanceof VideoMessage ? "Video" : m.getClass().getSimpleName();
            kinds.append(kinds.length() > 0 ? " " : "").append(name);
        }
        return kinds.toString();
    }
}
