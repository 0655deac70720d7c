package com.cynefen.news.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.webkit.*;
import android.widget.TextView;

import com.cynefen.news.Host;
import com.cynefen.news.R;
import com.cynefen.news.dialog.UpdateDialog;
import com.cynefen.news.ui.WebActivity;
import com.google.gson.*;
import com.veldatia.fala.activity.*;

import org.junit.*;

import java.net.URLEncoder;
import java.time.Duration;

import widget.ShareDialog;

/**
 * J32 a web page's JS bridge (the page reached from the update dialog of a published release; its
 * script played by its yy:// URLs), J4 the e-mail sign-in it asks for, J5 password reset.
 */
public class WebLoginTest extends AppCase {
    /**
     * Every reply to the page starts with this call; toPage strips it and the closing two
     * characters ");".
     */
    private static final String TO_PAGE = "WebViewJavascriptBridge._handleMessageFromNative(";
    /**
     * Set by openReleasePage, so every helper below needs it to have run first in the test.
     */
    private WebActivity web;
    private WebView view;
    private WebViewClient client;

    @BeforeClass
    public static void publish() {
        Host.server().publishVersion(2, 0, "2.0.0", "Faster feed");
    }

    @AfterClass
    public static void restore() {
        Host.server().publishVersion(1, 0, "1.0.0", "First release.");
    }

    private void openReleasePage() {
        launch();
        // With a newer release published, launch brings up the update dialog, and its button opens
        // the release page.
        eventually(() -> dialog() instanceof UpdateDialog);
        tap(R.id.tvUpNow);
        web = front(WebActivity.class);
        view = web.findViewById(R.id.webView);
        client = shadowOf(view).getWebViewClient();
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/pages/release"));
        // The page-finished callback is called by hand because the shadow web view never loads the
        // page and so never reports it.
        client.onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    /** The page's bridge.callHandler(handler, data, callback): queued, then fetched by the app. */
    private void pageCalls(String handler, String data) throws Exception {
        // The callbackId is "cb_" plus the handler name, so a reply's responseId names the call it
        // answers.
        JsonObject m = new JsonObject();
        m.addProperty("handlerName", handler);
        m.addProperty("data", data);
        m.addProperty("callbackId", "cb_" + handler);
        // Two steps, as the page script does: the queue URL makes the app evaluate _fetchQueue,
        // then the return URL carries the URL-encoded JSON array of queued messages.
        client.shouldOverrideUrlLoading(view, "yy://__QUEUE_MESSAGE__/");
        assertEquals("WebViewJavascriptBridge._fetchQueue();", shadowOf(view).getLastEvaluatedJavascript());
        client.shouldOverrideUrlLoading(view, "yy://return/_fetchQueue/" + URLEncoder.encode("[" + m + "]", "UTF-8"));
        // 100 ms of run time lets the handler act before the test checks its effects.
        host.run(100);
    }

    private JsonObject toPage() {
        String js = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith(TO_PAGE));
        // What lies between the prefix and ");" is a JSON string literal holding the message, so
        // it is parsed twice: once into a string, then that string into an object.
        String quoted = js.substring(TO_PAGE.length(), js.length() - 2);
        return new JsonParser().parse(new JsonParser().parse(quoted).getAsString()).getAsJsonObject();
    }

    private String answer() {
        return toPage().get("responseData").getAsString();
    }

    private FalaLoginActivity pageAsksForLogin() throws Exception {
        openReleasePage();
        pageCalls("login", "");
        return front(FalaLoginActivity.class);
    }

    private void signIn(FalaLoginActivity login, String email, String password) {
        type(login, R.id.account_input, email);
        type(login, R.id.pwd_edt, password);
        click(login, R.id.login_tv);
    }

    @Test
    public void thePageAsksForLoginAndGetsTheTokenOfTheEmailAccount() throws Exception {
        FalaLoginActivity login = pageAsksForLogin();
        type(login, R.id.account_input, "amal@example.com");
        // With an e-mail but no password the sign-in button is not clickable.
        assertFalse("no password", login.findViewById(R.id.login_tv).isClickable());
        signIn(login, "amal@example.com", "password2");
        said("wrong password");
        signIn(login, "nobody@example.com", "password1");
        said("no account with this e-mail");
        signIn(login, "amal@example.com", "password1");
        front(WebActivity.class);
        String token = answer();
        assertTrue(session().isLoggedIn());
        assertEquals("Amal", me().get("nickname"));
        pageCalls("login", "");
        // A second login call made while signed in must reply with the same token as the first.
        assertEquals("signed in, answered at once", token, answer());
    }

    @Test
    public void passwordResetKeepsItsRulesAndTheMailedCodeSetsTheNewPassword() throws Exception {
        FalaLoginActivity login = pageAsksForLogin();
        ForgetPwdActivity reset = open(login, R.id.forget_pwd_tv, ForgetPwdActivity.class);
        TextView getCode = reset.findViewById(R.id.get_code_tv);
        // Asking for a code with no e-mail is refused with a toast.
        click(reset, R.id.get_code_tv);
        assertEquals("Please enter your email", toast());
        type(reset, R.id.account_input, "yusuf@example.com");
        click(reset, R.id.get_code_tv);
        eventually("locked for 60 s", () -> !getCode.isClickable());
        String code = Host.server().mailedCode("yusuf@example.com");
        // The label reads seconds left with an "s", such as "59s"; 58 to 60 allows for time spent
        // between the server's answer and this read.
        int left = Integer.parseInt(getCode.getText().toString().replace("s", ""));
        assertTrue("a 60 s lock, counted from the answer", left <= 60 && left >= 58);
        // Thirty seconds of main-looper time must lower the label by exactly 30, such as 59s to
        // 29s; another 31 seconds pass the 60 s lock, so the button is clickable and offers a
        // resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals((left - 30) + "s", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(getCode.isClickable());
        assertEquals("Resend code", getCode.getText().toString());

        // A code sure to differ from the mailed one: 000000, or 111111 when the mailed code is
        // 000000, so the last try below fails only on the code.
        type(reset, R.id.code_input, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.pwd_input, "seven77");
        // The confirm field is still empty here, so the next button stays unclickable.
        assertFalse("a field is empty", reset.findViewById(R.id.next_tv).isClickable());
        // Seven and nineteen characters fall outside the 8 to 18 range, then a mismatch, then
        // valid equal passwords that fail only on the wrong code.
        String[][] tries = {{"seven77", "seven77", "Password must be 8 to 18 characters"},
                {"nineteen-characters", "nineteen-characters", "Password must be 8 to 18 characters"},
                {"eight888", "eight889", "Passwords do not match"}, {"eight888", "eight888", "wrong or expired code"}};
        for (String[] t : tries) {
            type(reset, R.id.pwd_input, t[0]);
            type(reset, R.id.again_pwd_input, t[1]);
            click(reset, R.id.next_tv);
            said(t[2]);
        }
        try {
            type(reset, R.id.code_input, code);
            click(reset, R.id.next_tv);
            front(FalaLoginActivity.class);
            assertEquals("Password set", toast());
            // After the reset the old password is refused and the new one signs in.
            signIn(login, "yusuf@example.com", "password4");
            said("wrong password");
            signIn(login, "yusuf@example.com", "eight888");
            front(WebActivity.class);
            assertEquals("Yusuf", user().getNickname());
        } finally {
            // Whatever happened above, a fresh reset code is requested and used to put the old
            // password back, so other tests can sign in with it.
            call("POST", "email/verify", null, "email=yusuf@example.com&scene=reset_password");
            call("PUT", "user/password/reset", null, "email=yusuf@example.com&password=password4&code="
                    + Host.server().mailedCode("yusuf@example.com"));
        }
    }

    @Test
    public void theBridgeCopiesSharesOpensScreensRenewsTheTokenAndAnswersThePage() throws Exception {
        openReleasePage();

        // needTip true makes the copy handler show a toast as well.
        pageCalls("copy2Clipboard", "{\"content\":\"FALA-2024\",\"needTip\":true}");
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FALA-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", toast());

        pageCalls("shareMessage", "{\"desc\":\"Our release\",\"pic\":\"\",\"jump_url\":\"https://example.com/r\"}");
        assertTrue(dialog() instanceof ShareDialog && dialog().isShowing());

        // The handler starts the activity named by class, and first_boolean "1" arrives as a true
        // boolean extra named first.
        pageCalls("activity", "{\"activity\":\"" + AboutActivity.class.getName() + "\",\"first_boolean\":\"1\"}");
        AboutActivity about = front(AboutActivity.class);
        assertTrue(about.getIntent().getBooleanExtra("first", false));
        click(about, R.id.back_ico);

        // refreshToken: a new tourist session, and a login asked for (here left).
        String before = session().getToken();
        // refreshToken must replace the session token with a new one and leave the profile request
        // answering 200, while opening the sign-in screen.
        pageCalls("refreshToken", "");
        FalaLoginActivity login = front(FalaLoginActivity.class);
        eventually(() -> !before.equals(session().getToken()) && me().status == 200);
        click(login, R.id.icon_back);
        front(WebActivity.class);
        // Leaving the sign-in by its back icon answers the refreshToken call with an empty token.
        assertEquals("cb_refreshToken", toPage().get("responseId").getAsString());
        assertEquals("no token", "", answer());
    }
}
