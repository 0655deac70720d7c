package com.cynefen.utils;

import com.cynefen.common.ui.news.base.AppContext;
import com.cynefen.common.util.Md5Utils;

import java.io.InputStream;

/**
 * String helpers.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /** The MD5 of the text, in lower-case hex. */
    public static String hash(String text) {
        return Md5Utils.md5Hex(text);
    }

    /** Whether the app's assets hold the file. */
    public static boolean hasAsset(String name) {
        try (InputStream ignored = AppContext.getContext().getAssets().open(name)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
