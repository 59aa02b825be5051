package com.tellazo.app.model;

/**
 * Fields are set once by the constructor and only read through getters; slug decides which detail
 * screen a tap opens, and chapter is compared against "kosong".
 */
public class Item {
    String title;
    String cover;
    String slug;
    String chapter;

    public Item(String title, String cover, String slug, String chapter) {
        this.title = title;
        this.cover = cover;
        this.slug = slug;
        this.chapter = chapter;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getSlug() {
        return slug;
    }

    public String getChapter() {
        return chapter;
    }
}
