package com.cynefen.news.account;

import static com.cynefen.news.account.Users.call;
import static com.cynefen.news.account.Users.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.cynefen.news.Host;
import com.cynefen.news.R;
import com.cynefen.news.dialog.UpdateDialog;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.news.ui.WebActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldatia.fala.activity.AboutActivity;
import com.veldatia.fala.activity.FalaLoginActivity;
import com.veldatia.fala.activity.ForgetPwdActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

import widget.ShareDialog;

/**
 * J32 a web page with the JS bridge (reached from the update dialog, with a release published on the
 * server), J4 e-mail sign-in that the page asks for, J5 password reset.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginTest {
    private static final String FETCH = "WebViewJavascriptBridge._fetchQueue();";
    private static final String TO_PAGE = "WebViewJavascriptBridge._handleMessageFromNative(";

    private final Host host = new Host();
    private WebActivity web;
    private WebView view;
    private WebViewClient client;

    @BeforeClass
    public static void startServer() {
        Host.server().publishVersion(2, 0, "2.0.0", "Faster feed");
    }

    @AfterClass
    public static void restoreRelease() {
        Host.server().publishVersion(1, 0, "1.0.0", "First release.");
    }

    @After
    public void close() {
        host.close();
    }

    /** Launches the app, takes the update dialog's link and lets the release page load. */
    private void openReleasePage() {
        host.launch();
        host.waitForActivity(MainActivity.class, 10000);
        assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvUpNow).performClick();
        web = host.waitForActivity(WebActivity.class, 5000);
        view = web.findViewById(R.id.webView);
        client = shadowOf(view).getWebViewClient();
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/pages/release"));
        client.onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    /** What the page's bridge script does for bridge.callHandler(name, data, callback). */
    private void pageCalls(String handler, String data) throws Exception {
        JsonObject m = new JsonObject();
        m.addProperty("handlerName", handler);
        m.addProperty("data", data);
        m.addProperty("callbackId", "cb_" + handler);
        pageSends("[" + m + "]");
    }

    private void pageSends(String queue) throws Exception {
        client.shouldOverrideUrlLoading(view, "yy://__QUEUE_MESSAGE__/");
        assertEquals(FETCH, shadowOf(view).getLastEvaluatedJavascript());
        client.shouldOverrideUrlLoading(view, "yy://return/_fetchQueue/" + URLEncoder.encode(queue, "UTF-8"));
        host.run(100);
    }

    /** The last message the app handed to the page. */
    private JsonObject toPage() {
        String js = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith(TO_PAGE));
        String quoted = js.substring(TO_PAGE.length(), js.length() - 2);
        return new JsonParser().parse(new JsonParser().parse(quoted).getAsString()).getAsJsonObject();
    }

    private FalaLoginActivity pageAsksForLogin() throws Exception {
        openReleasePage();
        pageCalls("login", "");
        return host.waitForActivity(FalaLoginActivity.class, 5000);
    }

    private void signIn(FalaLoginActivity login, String email, String password) {
        ((EditText) login.findViewById(com.veldatia.fala.R.id.account_input)).setText(email);
        ((EditText) login.findViewById(com.veldatia.fala.R.id.pwd_edt)).setText(password);
        login.findViewById(com.veldatia.fala.R.id.login_tv).performClick();
    }

    /** The login screen closes and the page is told its answer. */
    private void loginScreenEnds(FalaLoginActivity login) {
        host.waitForActivity(WebActivity.class, 10000);
        host.answer(web, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    @Test
    public void thePageAsksForLoginAndGetsTheTokenOfTheEmailAccount() throws Exception {
        FalaLoginActivity login = pageAsksForLogin();
        signIn(login, "amal@example.com", "password1");
        loginScreenEnds(login);

        JsonObject answer = toPage();
        assertEquals("cb_login", answer.get("responseId").getAsString());
        String token = answer.get("responseData").getAsString();
        assertEquals(session().getToken(), token);
        assertTrue(session().isLoggedIn());
        assertEquals("Amal", session().getUserInfo().getNickname());
        assertEquals("Amal", call("GET", "user", token, null).get("nickname"));

        // Signed in, the page's next login call is answered at once.
        pageCalls("login", "");
        assertEquals(token, toPage().get("responseData").getAsString());
    }

    @Test
    public void emailSignInRefusesAWrongPasswordAnUnknownAccountAndEmptyFields() throws Exception {
        FalaLoginActivity login = pageAsksForLogin();
        TextView button = login.findViewById(com.veldatia.fala.R.id.login_tv);
        ((EditText) login.findViewById(com.veldatia.fala.R.id.account_input)).setText("amal@example.com");
        assertFalse("no password, no login", button.isClickable());

        signIn(login, "amal@example.com", "password2");
        assertTrue(host.waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()), 5000));
        signIn(login, "nobody@example.com", "password1");
        assertTrue(host.waitFor(() -> "no account with this e-mail".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(host.activity() instanceof FalaLoginActivity);
        assertFalse(session().isLoggedIn());

        // Leaving the login screen answers the page with no token.
        login.findViewById(com.veldatia.fala.R.id.icon_back).performClick();
        loginScreenEnds(login);
        assertEquals("", toPage().get("responseData").getAsString());
    }

    @Test
    public void passwordResetWithTheMailedCodeLetsTheUserSignInWithTheNewPassword() throws Exception {
        try {
            FalaLoginActivity login = pageAsksForLogin();
            login.findViewById(com.veldatia.fala.R.id.forget_pwd_tv).performClick();
            ForgetPwdActivity reset = host.waitForActivity(ForgetPwdActivity.class, 5000);
            text(reset, com.veldatia.fala.R.id.account_input, "yusuf@example.com");
            reset.findViewById(com.veldatia.fala.R.id.get_code_tv).performClick();
            assertTrue(host.waitFor(() -> Host.server().mailedCode("yusuf@example.com") != null, 5000));
            text(reset, com.veldatia.fala.R.id.code_input, Host.server().mailedCode("yusuf@example.com"));
            text(reset, com.veldatia.fala.R.id.pwd_input, "sesame-1234");
            text(reset, com.veldatia.fala.R.id.again_pwd_input, "sesame-1234");
            reset.findViewById(com.veldatia.fala.R.id.next_tv).performClick();

            host.waitForActivity(FalaLoginActivity.class, 5000);
            assertEquals("Password set", ShadowToast.getTextOfLatestToast());
            assertEquals(403, call("POST", "user/signin/account", null, "email=yusuf@example.com&password=password4").status);
            signIn(login, "yusuf@example.com", "sesame-1234");
            loginScreenEnds(login);
            assertEquals("Yusuf", session().getUserInfo().getNickname());
        } finally {
            call("POST", "email/verify", null, "email=yusuf@example.com&scene=reset_password");
            call("PUT", "user/password/reset", null, "email=yusuf@example.com&password=password4&code="
                    + Host.server().mailedCode("yusuf@example.com"));
        }
    }

    @Test
    public void passwordResetKeepsItsRules() throws Exception {
        FalaLoginActivity login = pageAsksForLogin();
        login.findViewById(com.veldatia.fala.R.id.forget_pwd_tv).performClick();
        ForgetPwdActivity reset = host.waitForActivity(ForgetPwdActivity.class, 5000);
        TextView getCode = reset.findViewById(com.veldatia.fala.R.id.get_code_tv);
        TextView next = reset.findViewById(com.veldatia.fala.R.id.next_tv);

        getCode.performClick();
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());

        // A code is mailed once; the button stays locked for 60 seconds.
        text(reset, com.veldatia.fala.R.id.account_input, "lina@example.com");
        getCode.performClick();
        assertTrue(host.waitFor(() -> !getCode.isClickable(), 5000));
        String code = Host.server().mailedCode("lina@example.com");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(getCode.isClickable());
        assertTrue(getCode.getText().toString().endsWith("s"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(getCode.isClickable());
        assertEquals("Resend code", getCode.getText().toString());

        text(reset, com.veldatia.fala.R.id.code_input, code);
        text(reset, com.veldatia.fala.R.id.pwd_input, "seven77");
        assertFalse("a field is empty", next.isClickable());
        text(reset, com.veldatia.fala.R.id.again_pwd_input, "seven77");
        assertTrue(next.isClickable());
        next.performClick();
        assertEquals("Password must be 6 to 16 characters", ShadowToast.getTextOfLatestToast());
        text(reset, com.veldatia.fala.R.id.pwd_input, "nineteen-characters");
        text(reset, com.veldatia.fala.R.id.again_pwd_input, "nineteen-characters");
        next.performClick();
        assertEquals("Password must be 6 to 16 characters", ShadowToast.getTextOfLatestToast());
        text(reset, com.veldatia.fala.R.id.pwd_input, "eight888");
        text(reset, com.veldatia.fala.R.id.again_pwd_input, "eight889");
        next.performClick();
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        text(reset, com.veldatia.fala.R.id.again_pwd_input, "eight888");
        text(reset, com.veldatia.fala.R.id.code_input, code.equals("000000") ? "111111" : "000000");
        next.performClick();
        assertTrue(host.waitFor(() -> "wrong or expired code".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(host.activity() instanceof ForgetPwdActivity);
        assertEquals(200, call("POST", "user/signin/account", null, "email=lina@example.com&password=password3").status);
    }

    private static void text(android.app.Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void theBridgeCopiesSharesOpensScreensAndAnswersThePage() throws Exception {
        openReleasePage();
        // At load the app calls the page's functionInJs; the page's answer is shown.
        String callback = toPage().get("callbackId").getAsString();
        pageSends("[{\"responseId\":\"" + callback + "\",\"responseData\":\"Hello from the page\"}]");
        assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());

        pageCalls("copy2Clipboard", "{\"content\":\"FALA-2024\",\"needTip\":true}");
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FALA-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        assertEquals("cb_copy2Clipboard", toPage().get("responseId").getAsString());

        pageCalls("shareMessage", "{\"desc\":\"Our new release\",\"pic\":\"\",\"jump_url\":\"https://example.com/r\"}");
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        share.dismiss();
        pageCalls("shareMessage", "{\"desc\":\"no link\"}");
        assertEquals("cb_shareMessage", toPage().get("responseId").getAsString());
        assertEquals(share, ShadowDialog.getLatestDialog());

        pageCalls("activity", "{\"activity\":\"" + AboutActivity.class.getName()
                + "\",\"from_string\":\"web\",\"first_boolean\":\"1\",\"count_int\":\"3\"}");
        AboutActivity about = host.waitForActivity(AboutActivity.class, 5000);
        assertEquals("web", about.getIntent().getStringExtra("from"));
        assertTrue(about.getIntent().getBooleanExtra("first", false));
        assertEquals(3, about.getIntent().getIntExtra("count", 0));
        about.findViewById(com.veldatia.fala.R.id.back_ico).performClick();
        host.waitForActivity(WebActivity.class, 5000);

        // refreshToken drops the session for a new tourist one and asks for a login.
        String before = session().getToken();
        pageCalls("refreshToken", "");
        FalaLoginActivity login = host.waitForActivity(FalaLoginActivity.class, 5000);
        assertTrue(host.waitFor(() -> !before.equals(session().getToken()), 10000));
        login.findViewById(com.veldatia.fala.R.id.icon_back).performClick();
        loginScreenEnds(login);
        assertEquals("cb_refreshToken", toPage().get("responseId").getAsString());
        assertEquals("", toPage().get("responseData").getAsString());
        assertNotNull(session().getToken());
    }
}
