/*
 * Drives the search screen against a local server started once per class, reached by signing in
 * and tapping through the main screen. Keywords are typed and sent with the search button or the
 * keyboard action, and results are read from the users and videos tabs through Social.row, which
 * scrolls each list and finds a row by its exact text. The search history is checked twice: as
 * rows in the history list, and as the keyword list the server returns from videos/searches. Each
 * test gets its own Host, closed after it, while the server stays up for the whole class.
 */
package com.cynefen.news.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cynefen.news.Host;
import com.cynefen.news.ImUsers;
import com.cynefen.news.R;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.ui.FalaSearchActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J14: searching videos and users, and the search history (list, delete one, clear). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The same id names the search field on the main screen, where a tap opens search, and the
     * input on the search screen, where keywords are typed.
     */
    private static final int ID_INPUT = com.cynefen.shortvideo.R.id.searc_input;
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        // Called once before any test; Social.get also calls Host.server() to get the port, so
        // both rely on getting the same running server back.
        Host.server();
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Each test calls this first, so every test begins signed in, with the search screen in front,
     * found within five seconds.
     */
    private FalaSearchActivity openSearch() {
        MainActivity main = ImUsers.signIn(host, "omar@example.com", "password2");
        main.findViewById(R.id.llFocus).performClick();
        // The host runs between the two taps, so the search field is tapped only after the first
        // tap has been handled.
        host.run(300);
        main.findViewById(ID_INPUT).performClick();
        return host.waitForActivity(FalaSearchActivity.class, 5000);
    }

    /**
     * Only sends the search; callers check results with host.waitFor, because rows arrive after
     * the server answers.
     */
    private void search(FalaSearchActivity search, String keyword) {
        ((EditText) search.findViewById(ID_INPUT)).setText(keyword);
        search.findViewById(com.cynefen.shortvideo.R.id.start_search).performClick();
        host.run(300);
    }

    /**
     * Keeps the server's order, newest first: the keyword searched last comes first, which the
     * string compares below depend on.
     */
    private static List<String> serverHistory() {
        JsonArray list = Social.get("videos/searches").getAsJsonArray();
        List<String> keywords = new ArrayList<>();
        for (JsonElement e : list) {
            keywords.add(e.getAsJsonObject().get("keyword").getAsString());
        }
        return keywords;
    }

    @Test
    public void searchesFindUsersAndVideosAndTheHistoryCanBeTrimmedAndCleared() {
        FalaSearchActivity search = openSearch();
        search(search, "Lina");
        RecyclerView users = search.findViewById(com.cynefen.shortvideo.R.id.search_user);
        assertTrue("Lina among the users", host.waitFor(() -> Social.row(host, users, "Lina") != null, 5000));

        // The videos tab searches the same words and keeps them in the history.
        ViewPager tabs = search.findViewById(com.cynefen.shortvideo.R.id.frgment_content);
        // Index 1 is the videos tab and index 0 the users tab; a new search brings back tab 0, so
        // the test selects tab 1 again after each search.
        tabs.setCurrentItem(1);
        host.run(300);
        RecyclerView videos = search.findViewById(com.cynefen.shortvideo.R.id.search_complex);
        assertTrue("Lina's videos", host.waitFor(() -> Social.row(host, videos, "Drum loop") != null, 5000));
        // Letters typed after the cursor is put back behind the "m" go there.
        EditText input = search.findViewById(ID_INPUT);
        input.setText("mic");
        // Worked example: with the cursor at 1, in "mic" just after "m", inserting "a" gives
        // "maic" and moves the cursor to 2, and inserting "g" there gives "magic"; each insert
        // uses the current selection start.
        input.setSelection(1);
        input.getText().insert(input.getSelectionStart(), "a");
        input.getText().insert(input.getSelectionStart(), "g");
        assertEquals("magic", input.getText().toString());
        search.findViewById(com.cynefen.shortvideo.R.id.start_search).performClick();
        host.run(300);
        assertEquals("a search lands on the users tab", 0, tabs.getCurrentItem());
        tabs.setCurrentItem(1);
        // The absent "Drum loop" row shows that the new results replaced the earlier ones rather
        // than being added to them.
        assertTrue("Street magic", host.waitFor(() -> Social.row(host, videos, "Street magic") != null
                && Social.row(host, videos, "Drum loop") == null, 5000));

        search.findViewById(com.cynefen.shortvideo.R.id.clear).performClick();
        RecyclerView history = search.findViewById(com.cynefen.shortvideo.R.id.search_history);
        // Both earlier keywords must be listed, because searching from the videos tab also stores
        // the keyword.
        assertTrue("history shown", host.waitFor(() -> Social.row(host, history, "magic") != null
                && Social.row(host, history, "Lina") != null, 5000));
        assertEquals("[magic, Lina]", serverHistory().toString());

        // Deleting one row removes only that keyword, on screen and on the server alike.
        Social.row(host, history, "Lina").findViewById(com.cynefen.shortvideo.R.id.delete).performClick();
        assertTrue("one deleted", host.waitFor(() -> Social.row(host, history, "Lina") == null, 5000));
        assertEquals("[magic]", serverHistory().toString());

        // A tap on a kept word searches it again.
        Social.row(host, history, "magic").findViewById(com.cynefen.shortvideo.R.id.search).performClick();
        // A tapped history word fills the input and runs the search; no user matches it, so the
        // users list shows its empty text.
        assertTrue(host.waitFor(() -> "magic".equals(((EditText) search.findViewById(ID_INPUT)).getText().toString())
                && Social.row(host, users, "No results found") != null, 5000));
        search.findViewById(com.cynefen.shortvideo.R.id.clear).performClick();
        assertTrue(host.waitFor(() -> Social.row(host, history, "magic") != null, 5000));
        // The clear-all control sits in a history row; the list must end with no items and the
        // server with an empty list.
        Social.row(host, history, "magic").findViewById(com.cynefen.shortvideo.R.id.delete_all).performClick();
        assertTrue("all cleared", host.waitFor(() -> history.getAdapter().getItemCount() == 0, 5000));
        assertEquals("[]", serverHistory().toString());

        // A keyword in lower case colours the name and the title that start with it in capitals.
        search(search, "lina");
        assertTrue("name highlighted", host.waitFor(() -> highlighted(Social.row(host, users, "Lina"), com.cynefen.shortvideo.R.id.nickname), 5000));
        search(search, "street");
        tabs.setCurrentItem(1);
        assertTrue("title highlighted", host.waitFor(() -> highlighted(Social.row(host, videos, "Street magic"), com.cynefen.shortvideo.R.id.tv_title), 5000));
    }

    /** Whether the text of the row's view is coloured at its start. */
    private static boolean highlighted(View row, int id) {
        // A null row gives false, so waitFor keeps polling until the row exists; only the first
        // character is checked, which is enough because the keyword matches from the start of the
        // text.
        CharSequence text = row == null ? null : ((TextView) row.findViewById(id)).getText();
        return text instanceof Spanned && ((Spanned) text).getSpans(0, 1, ForegroundColorSpan.class).length > 0;
    }

    @Test
    public void anEmptySearchIsRefusedAndNoMatchShowsTheEmptyText() {
        FalaSearchActivity search = openSearch();
        EditText input = search.findViewById(ID_INPUT);
        // Spaces alone count as an empty keyword; the keyboard's search action, not the button,
        // sends it here.
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run(300);
        assertEquals("Please enter a search term", ShadowToast.getTextOfLatestToast());

        search(search, "zzzz");
        RecyclerView users = search.findViewById(com.cynefen.shortvideo.R.id.search_user);
        // Social.shows walks the list's current children instead of scrolling through adapter
        // positions as row does.
        assertTrue("no users", host.waitFor(() -> Social.shows(users, "No results found"), 5000));
    }
}
