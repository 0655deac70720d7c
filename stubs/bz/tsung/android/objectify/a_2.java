// Stand-in for bz.tsung objectify's obfuscated object preference (a): a named value kept as JSON in
// SharedPreferences; b(value) saves it.
package bz.tsung.android.objectify;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class a_2<T> {
    private static final String PREFS = "objectify";
    private final SharedPreferences prefs;
    private final String name;

    public a_2(Context context, String name) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.name = name;
    }

    public void b(T value) {
        prefs.edit().putString(name, new Gson().toJson(value)).apply();
    }
}
