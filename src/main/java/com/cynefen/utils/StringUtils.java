package com.cynefen.utils;

import com.cynefen.common.ui.news.base.AppContext;

import java.io.InputStream;
import java.security.MessageDigest;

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
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
