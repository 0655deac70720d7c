/*
 * Holds one image folder: its display name, path, cover image and the list of its images, all
 * public and mutable, with equality decided by the path alone.
 */
package me.nereo.multi_image_selector.bean;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

/**
 * 一个图片文件夹的数据实体
 * 
 */
public class Folder {
    public String name;                 // 当前文件目录名称
    public String path;                 // 目录路径
    public ImageItem cover;             // 封面显示的图片
    public List<ImageItem> images;      // 当前目录的所有图片

    @Override
    public boolean equals(Object o) {
        try {
            Folder other = (Folder) o;
            // Folders with equal paths are equal whatever their names or images; TextUtils.equals
            // also counts two null paths as equal.
            return TextUtils.equals(this.path, other.path);
        } catch (ClassCastException e) {
            // A non-Folder argument fails the cast, its stack trace is printed, and Object.equals
            // then returns false because the objects cannot be the same.
            ThrowableExtension.printStackTrace(e);
            return super.equals(o);
        }
    }
}
