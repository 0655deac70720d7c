/*
 * Wraps a single keyword string.
 */
package com.cynefen.shortvideo.model;

import android.support.annotation.Keep;

@Keep
public class KeyWord {

    /**
     * 关键字
     */

    public String keyword;

    public KeyWord(String keyword) {
        this.keyword = keyword;
    }
}
