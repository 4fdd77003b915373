/*
 * Holds one article's six strings, set once by the constructor and read back only through getters.
 * Nothing in the class changes them afterwards.
 */
package com.fenrario.worldnews.models;

/**
 * One article of a newsapi.org response. MainActivity puts the formatted source name in author.
 */
public class NewsInfo {
    private String author;
    private String title;
    private String description;
    private String url;
    private String urlToImage;
    private String publishedAt;

    /**
     * All six parameters are String, so passing two of them in swapped order still compiles; the
     * order follows the article's JSON keys.
     */
    public NewsInfo(String author, String title, String description, String url,
                    String urlToImage, String publishedAt) {
        this.author = author;
        this.title = title;
        this.description = description;
        this.url = url;
        this.urlToImage = urlToImage;
        this.publishedAt = publishedAt;
    }

    public String getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlToImage() {
        return urlToImage;
    }

    public String getPublishedAt() {
        return publishedAt;
    }
}
