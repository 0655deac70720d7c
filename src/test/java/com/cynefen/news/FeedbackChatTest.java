/*
 * Drives the feedback chat screen and the live room's chat layout under Robolectric. Host starts
 * each screen and lets the main thread and the network run until a condition holds. The feedback
 * test writes the opening-text file the screen reads, follows its link, sends a message, and
 * checks which replies from other accounts reach the screen. The live-room test sends one message
 * of each kind and checks the holder each row is drawn with. Each test gets a new Host, the server
 * starts once per class, and after each test the screens are ended and ImUsers.logOutIm runs.
 */
package com.cynefen.news;

import static com.cynefen.news.ChatTest.last;
import static com.cynefen.news.ChatTest.pull;
import static com.cynefen.news.ChatTest.states;
import static com.cynefen.news.ImUsers.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.cynefen.im.callback.ReadCallback;
import com.cynefen.im.callback.TextCallback;
import com.cynefen.im.chatview.DiceMessageViewHolder;
import com.cynefen.im.chatview.GiftMessageHolder;
import com.cynefen.im.chatview.LinkMessageViewHolder;
import com.cynefen.im.chatview.SystemMessageViewHolder;
import com.cynefen.im.conversation.IMManager;
import com.cynefen.im.model.TipMessage;
import com.cynefen.im.presenter.ChatPresenter;
import com.cynefen.im.ui.IMFeedbackActivity;
import com.cynefen.im.ui.IMWebActivity;
import com.cynefen.im.ui.test.TestMainActivity;
import com.cynefen.im.widget.IMLiveChatLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import server.ApiServer;

/** The feedback chat, and the live room's chat layout, over the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackChatTest {
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        // Runs before any test's application is created, as Host.server requires, so the system
        // properties it sets point the app at the server from the start.
        Host.server();
    }

    @After
    public void close() {
        // Pauses, stops and destroys each screen still on Host's stack, front first, then clears
        // the stack.
        host.close();
        ImUsers.logOutIm();
    }

    @Test
    public void feedbackChatShowsItsOpeningTextAndTalksWithItsPeer() throws IOException {
        ImUsers.signIn(host, "omar@example.com", "password2");
        File opening = new File(RuntimeEnvironment.getApplication().getCacheDir(), "feedback.json");
        try (FileOutputStream out = new FileOutputStream(opening)) {
            // The plain text keeps its trailing space, so joined with the span's text the screen
            // shows exactly "How can we help? Read the FAQ", the string looked up below.
            out.write("{\"text\":\"How can we help? \",\"spans\":[{\"text\":\"Read the FAQ\",\"url\":\"http://127.0.0.1/faq\"}]}".getBytes("UTF-8"));
        }
        // what ARouter's "/im/IMFeedbackActivity" starts (ARouter keeps the process's first
        // Application, which under Robolectric is an earlier test's)
        IMFeedbackActivity feedback = (IMFeedbackActivity) host.start(new Intent(host.activity(), IMFeedbackActivity.class)
                .putExtra(IMFeedbackActivity.PEER_KEY, "u3").putExtra(IMFeedbackActivity.FILE_NAME_KEY, opening.getAbsolutePath()));
        TextView text = (TextView) find(feedback.getWindow().getDecorView(), "How can we help? Read the FAQ");
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        assertEquals("http://127.0.0.1/faq", host.waitForActivity(IMWebActivity.class, 5000).getIntent().getStringExtra(IMWebActivity.URL_KEY));
        // Host destroys the finished web screen and resumes the feedback screen, which must be in
        // front again before typing into it.
        host.activity().finish();
        host.waitForActivity(IMFeedbackActivity.class, 5000);

        ((EditText) feedback.findViewById(R.id.input)).setText("The upload stops at 90%");
        feedback.findViewById(R.id.btn_send).performClick();
        // Waits until states(feedback, 1) reports "2" before another account reads the
        // conversation.
        assertTrue(host.waitFor(() -> states(feedback, 1).equals("2"), 5000));
        String lina = ImUsers.token("lina@example.com", "password3");
        // Read with another account's token, the first message seenBy returns for u2 must carry
        // the text just typed.
        assertEquals("The upload stops at 90%", ((TipMessage) ImUsers.seenBy(lina, "u2", 1).get(0)).getContent().toString());
        ImUsers.send(lina, "u2", ImUsers.text("We are on it"));
        // A message from a third account must not show here: after the expected reply arrives, 200
        // ms more of running still leaves it as the last message.
        ImUsers.send(ImUsers.token("yusuf@example.com", "password4"), "u2", ImUsers.text("Not for this screen"));
        assertTrue(host.waitFor(() -> last(feedback).equals("We are on it"), 5000));
        host.run(200);
        assertEquals("We are on it", last(feedback));

        // pulled for older messages, the spinner stops once they are loaded
        SwipeRefreshLayout refresh = feedback.findViewById(R.id.common_refresh_layout);
        pull(refresh);
        assertTrue("spinner stopped", host.waitFor(() -> !refresh.isRefreshing(), 5000));

        // opened without a peer, the screen closes
        host.start(new Intent(feedback, IMFeedbackActivity.class));
        // Started without PEER_KEY, the new screen finishes itself, and Host's step removes it so
        // the earlier feedback screen is in front again.
        assertTrue(host.waitFor(() -> host.activity() == feedback, 5000));
    }

    /**
     * Gift, dice, link, card and system messages belong to the live room's chat layout, whose only
     * host is the developer screen TestMainActivity (no user path leads there); the private chat
     * has no holders for them.
     */
    @Test
    public void liveRoomLayoutDrawsGiftDiceLinkCardAndSystemMessages() {
        TestMainActivity room = (TestMainActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), TestMainActivity.class));
        IMLiveChatLayout layout = room.findViewById(R.id.list_chat_view);
        ChatPresenter presenter = layout.getLiveMsgPresenter();
        ReadCallback none = new ReadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String desc) {
            }
        };
        presenter.enterGroupIfNeeded("u1", ApiServer.imSign("u1"), none);
        // One-element array so the anonymous callback can hand the group id back to the test
        // thread.
        String[] group = new String[1];
        IMManager.getInstance().createGroup("Room", new TextCallback() {
            @Override
            public void onText(String id) {
                group[0] = id;
            }

            @Override
            public void onFailure(int code, String desc) {
            }
        });
        assertTrue(host.waitFor(() -> group[0] != null, 5000));
        presenter.joinGroup(group[0], none);
        host.run(100);
        // Five items go in, in this order, so positions 0 to 4 hold text, gift, link, the card
        // added straight to the layout, and dice.
        presenter.sendTextMessage("Welcome to the room");
        presenter.sendStructuredMessage("u4", "Yusuf", "info", 2, "a rose", "", "x3");
        presenter.sendLinkMessage("Read the rules", "http://127.0.0.1/rules");
        layout.addLiveMessage("Tonight", "", "", 0, "Match card", "", "");
        presenter.sendDiceMessage();
        RecyclerView list = layout.findViewById(R.id.chat_msg_rv);
        assertTrue(host.waitFor(() -> list.getAdapter().getItemCount() == 5, 5000));
        assertEquals("Welcome to the room", text(list, 0, SystemMessageViewHolder.class));
        assertEquals("a rose", text(list, 1, GiftMessageHolder.class));
        assertTrue(text(list, 2, LinkMessageViewHolder.class).contains("Read the rules"));
        assertEquals("Match card", text(list, 3, GiftMessageHolder.class));
        // The dice row is checked only for its holder type, since it is not read through
        // chat_msg_tv.
        list.scrollToPosition(4);
        host.run(100);
        assertTrue(list.findViewHolderForAdapterPosition(4) instanceof DiceMessageViewHolder);
        ImUsers.logOutIm();
    }

    /** The message text a live-room row of the given holder shows. */
    private String text(RecyclerView list, int position, Class<?> holder) {
        // Scrolling and then running 50 ms lets RecyclerView lay the row out, because
        // findViewHolderForAdapterPosition returns null for a position with no laid-out row.
        list.scrollToPosition(position);
        host.run(50);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // The row's class name is the failure message, so a wrong row type shows which holder drew
        // it.
        assertTrue(row.getClass().getSimpleName(), holder.isInstance(row));
        return ((TextView) row.itemView.findViewById(R.id.chat_msg_tv)).getText().toString();
    }
}
