/*
 * Message2 subtype carrying a card's title, subtitle and icon URL as plain fields, with no
 * behaviour beyond the accessors.
 */
package com.cynefen.im.model;

public class CardMessage extends Message2 {
    private String title;
    private String subtitle;
    private String iconUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
