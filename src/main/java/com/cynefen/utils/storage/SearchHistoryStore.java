/*
 * Keeps a few search and topic strings in separate SharedPreferences files: "search", "hot",
 * "Topic" and "DetialTopic". Each save method replaces the stored string with a synchronous
 * commit. The three simple getters return a one-entry map holding the stored value, or "" when
 * none is stored. The topic-detail pair encodes a list of words as one comma-separated string and
 * decodes it back in the original order.
 */
package com.cynefen.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHistoryStore {
    private Context context;

    public SearchHistoryStore(Context context) {
        this.context = context;
    }

    /**
     * The str argument is ignored; this behaves exactly like the one-argument constructor.
     */
    public SearchHistoryStore(Context context, String str) {
        this.context = context;
    }

    public void saveSearchHistory(String str) {
        SharedPreferences sp = context.getSharedPreferences("search", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("searchHistory", str);
        edit.commit();
    }

    public Map<String, String> getSearchHistory() {
        Map<String, String> map = new HashMap<String, String>();
        SharedPreferences sp = context.getSharedPreferences("search", Context.MODE_PRIVATE);
        map.put("searchHistory", sp.getString("searchHistory", ""));
        return map;
    }


    public void saveHotSearch(String str) {
        SharedPreferences sp = context.getSharedPreferences("hot", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("searchHot", str);
        edit.commit();
    }

    public Map<String, String> getHotSearch() {
        Map<String, String> map = new HashMap<String, String>();
        SharedPreferences sp = context.getSharedPreferences("hot", Context.MODE_PRIVATE);
        map.put("searchHot", sp.getString("searchHot", ""));
        return map;
    }

    public void saveTopic(String topic) {
        SharedPreferences sp = context.getSharedPreferences("Topic", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("TopicWord", topic);
        edit.commit();
    }

    public Map<String, String> getTopic() {
        Map<String, String> map = new HashMap<String, String>();
        SharedPreferences sp = context.getSharedPreferences("Topic", Context.MODE_PRIVATE);
        map.put("TopicWord", sp.getString("TopicWord", ""));
        return map;
    }

    public void saveTopicDetailWords(List<String> value) {
        SharedPreferences sp = context.getSharedPreferences("DetialTopic", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        String wordInfo = "";

        if (value != null && value.size() > 0) {
            for (String s : value) {
                // Each word is put before the earlier text, so ["a", "b", "c"] is stored as
                // "c,b,a," with a trailing comma.
                wordInfo = s + "," + wordInfo;
            }
        }
        // A null or empty list stores "", which getTopicDetailWords reads back as an empty list.
        edit.putString("TopicDetailWord", wordInfo);
        edit.commit();
    }

    public List<String> getTopicDetailWords() {
        List<String> nameList = new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences("DetialTopic", Context.MODE_PRIVATE);
        Map<String, String> keyValue = new HashMap<>();
        // The value goes through a one-entry map and is read straight back, so wordInfo is simply
        // the stored string or "".
        keyValue.put("TopicDetailWord", sp.getString("TopicDetailWord", ""));
        String wordInfo = keyValue.get("TopicDetailWord");
        if (!TextUtils.isEmpty(wordInfo)) {
            // split drops trailing empty strings, so "c,b,a," becomes ["c", "b", "a"]; a word that
            // itself contains a comma comes back as separate words.
            String[] words = wordInfo.split(",");
            int len = words.length;

            // Walking the array backwards undoes the reversal made when saving, so the list is
            // returned in the order it was saved.
            for (int i = len - 1; i >= 0; i--) {
                nameList.add(words[i]);
            }
        }

        return nameList;
    }
}
