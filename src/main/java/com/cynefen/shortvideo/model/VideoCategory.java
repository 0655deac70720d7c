package com.cynefen.shortvideo.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 视频分类
 *
 * display_type	int	展示类型
 * id	int	唯一ID
 * name	string	名称
 */
@Keep
public class VideoCategory {

    /**
     * The server key display_type is stored as categoryType.
     */
    @SerializedName("display_type")
    public int categoryType;

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    /**
     * Selection state for the UI only. It has no SerializedName.
     */
    public boolean isSelected;
}
