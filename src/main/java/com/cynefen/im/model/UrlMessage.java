/*
 * Message2 subtype holding a link's title and URL; LinkMessageViewHolder shows the title and opens
 * the URL on tap.
 */
package com.cynefen.im.model;

public class UrlMessage extends Message2 {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
