/*
 * Mutable holder for one VideoCategory, set by the constructor and replaceable through the setter;
 * null is stored as given.
 */
package com.cynefen.shortvideo.event;

import com.cynefen.shortvideo.model.VideoCategory;

public class CategoryHolder {

    private VideoCategory category;

    public CategoryHolder(VideoCategory videoCategory) {
        this.category = videoCategory;
    }

    public VideoCategory getCategory() {
        return category;
    }

    public void setCategory(VideoCategory category) {
        this.category = category;
    }
}
