/*
 * Entry test screen that starts the IM SDK and then routes button taps to a login, to
 * SimpleChatActivity, or to joining a fixed group before opening GroupChatActivity. At start it
 * also logs a random UUID and runs a timing probe. In the probe, every run of ASCII letters in a
 * sample sentence is looked up through DirtyWordsDbHelper and the number of hits is logged. Logout
 * on destroy happens only if a login was attempted.
 */
package com.cynefen.im.ui.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cynefen.im.R;
import com.cynefen.im.callback.ReadCallback;
import com.cynefen.im.callback.SimpleCallback;
import com.cynefen.im.conversation.IMManager;
import com.cynefen.im.helper.DirtyWordsDbHelper;
import com.cynefen.im.widget.IMLiveChatLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 测试所用
 */
public class TestMainActivity extends FragmentActivity {
    private static final String TAG = "IMLog";
    private IMLiveChatLayout chatLayout;

    private Map<String, String> currentUser;
    private List<HashMap<String, String>> userList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moduleim_activity_main);
        chatLayout = findViewById(R.id.list_chat_view);

        initUsers();
        // Called here, before any button can start login or joinGroup through IMManager.
        IMManager.getInstance().initSdk(this);

        //生成UUID
        Log.i("uuid", "uuid-> " + UUID.randomUUID().toString());

        //正则查找单词
        String str = "ssd xxx fuck you s ds smutty";
        // wordPattern is an instance field initialised before the constructor body runs, so it is
        // already set here even though it is declared below onCreate.
        Pattern pattern = Pattern.compile(wordPattern);
        // The timestamps at the start and end cover the matching and all database lookups, so
        // their difference is the total query time.
        Log.i("query", "start-> " + System.currentTimeMillis());
        Matcher matcher = pattern.matcher(str);
        List<String> dirtyList = new ArrayList<>();
        // With [a-zA-Z]+ the sample yields seven words, from ssd to smutty, and each one is looked
        // up separately.
        while (matcher.find()){
            String word = matcher.group();
            dirtyList.add(word);
            logDirtyWords(word);
        }
        Log.i("query", "end-> " + System.currentTimeMillis());
    }

    /**
     * Matches maximal runs of ASCII letters; digits, spaces and any other characters split words.
     */
    private String wordPattern = "[a-zA-Z]+";
    private List<String> wordList;

    /**
     * Fills wordList with 1000 entries, from 0fuck0 up to 999fuck999.
     */
    private void initWordList() {
        wordList = new ArrayList<>();
        for (int i=0;i<1000;i++){
            wordList.add(i+"fuck"+i);
        }
    }

    private void logDirtyWords(String word){
        // Opens a new DirtyWordsDbHelper for each word and logs only the word and the size of the
        // result list.
        List<String> list = new DirtyWordsDbHelper(this).searchDirtyWords(word);
        Log.i("query", "dirty number ->" + word+"<>" + list.size());
    }

    private void login(Map<String, String> user) {
        // Setting currentUser before the outcome is known is what makes onDestroy log out, even
        // after a failed login.
        currentUser = user;
        IMManager.getInstance().loginWithCallback(user.get("identifier"), user.get("usersig"), new ReadCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess");
                Toast.makeText(TestMainActivity.this, "imLogin onSuccess", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Toast.makeText(TestMainActivity.this, "imLogin onFailure", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void logout() {
        IMManager.getInstance().logoutWithCallback(new ReadCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(TestMainActivity.this, "imLogout onSuccess", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Toast.makeText(TestMainActivity.this, "imLogout onFailure", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void onClickView(View view) {
        int viewId = view.getId();
        // btn_1 logs in as the first user. btn_2 opens SimpleChatActivity, which has its own login
        // buttons. btn_3 joins the group first and opens GroupChatActivity on success.
        if (viewId == R.id.btn_1) {
            login(userList.get(0));
        } else if (viewId == R.id.btn_2) {
            Intent intent = new Intent(TestMainActivity.this, SimpleChatActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.btn_3) {
            IMManager.getInstance().joinGroup("@TGS#3SIL6OGF2", new SimpleCallback() {
                @Override
                public void onComplete() {
                    Intent intent = new Intent(TestMainActivity.this, GroupChatActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Any other join error is ignored, so the tap then has no visible effect.
                    if (10013 == errorCode) {//已加入群，直接跳转
                        Intent intent = new Intent(TestMainActivity.this, GroupChatActivity.class);
                        startActivity(intent);
                    }
                }
            });

        }
    }

    private void initUsers() {
        // Builds two identifier and usersig maps; onClickView logs in only with the first.
        HashMap<String, String> user1 = new HashMap<>(2);
        user1.put("identifier", "user_1001");
        user1.put("usersig", "eJxlj11PgzAUhu-5FU2vjZbyFbxblIsacBIWpN40hZbt6ATs6sZi-O9OtkQSz7l8nrxv3i8HIYRXaXEtm6b-7Kywx0FjdIswwVd-cBhACWmFZ9Q-qMcBjBaytdpM0A2CgBIyd0DpzkILF2Mja6hBeOT3-Lm4U29iajsn*ScexV4YzxVYTzBL*B3L77O9zQ6s4pwXGZOHtnyhW*bny6PmdeQ*vTZNElJKx3C7ZptFWhpb0Zpz21RU9*UqIf74yFnuFiF7DhY3DzqVCuIPtZxVWnjXl2n09HEceTO612YHfTcJlLiBS8-DsPPt-ABTI177");
        userList.add(user1);

        HashMap<String, String> user2 = new HashMap<>(2);
        user2.put("identifier", "user_1003");
        user2.put("usersig", "eJxlkF1PwjAYhe-3K5rdzmg-2Ga9ExTZxjYQJpk3Tdk6LMKoXQGJ8b*rw8QlXj9P3nPO*2EBAOz5eHbJi2K3rw0zJyVscANsaF-8QaVkybhhRJf-oHhXUgvGKyN0C7FLMYRdRZaiNrKSv8Jxw3APYp-gjtOUr6zNaRXU*76AKSR*V5GrFsb3*SCY3qVkcj15Pukhp3GShcvmaWgOMuKOjvd6mSQe3KRCjWKIpsHL7Th7DMKFUzlHbx4NsnAdLbLtVU6LsPb7D6ofprlZrd-i2SjqRBq5Pb8DuZh41EW0W*ggdCN39Xk1RC5CiMKf6dan9QW0BVzg");
        userList.add(user2);
    }

    @Override
    protected void onDestroy() {
        // currentUser is set only by login, so a screen where nobody tried to log in skips the
        // logout.
        if (currentUser != null) {
            logout();
        }
        super.onDestroy();
    }
}
