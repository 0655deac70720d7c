/*
 * Plain holder for an article's title, URL, image URL and summary.
 */
package com.cynefen.news.netsdk.model;

public class ArticleInfo {
    public String title;
    public String url;
    public String imageUrl;
    public String summary;
}
