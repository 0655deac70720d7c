/*
 * Holds one image file as a path, a name and a time, and treats two items as equal when their
 * paths match.
 */
package me.nereo.multi_image_selector.bean;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 一个图片捕获类，用于表示一个文件捕获实体
 * 
 */
public class ImageItem {
    public String path;
    public String name;
    public long time;

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        try {
            ImageItem other = (ImageItem) o;
            // Name and time are ignored, so two items at the same path are equal even if their
            // times differ.
            return TextUtils.equals(this.path, other.path);
        } catch (ClassCastException e) {
            // A non-ImageItem argument prints the cast failure and falls back to identity, which
            // gives false.
            ThrowableExtension.printStackTrace(e);
            return super.equals(o);
        }
    }
}
