package com.tellazo.app.model;

/**
 * One saved episode: an Item whose cover is its image, whose slug is its page link and whose
 * chapter is its score.
 */
public class Bookmark extends Item {

    public Bookmark(String title, String image, String link, String score) {
        super(title, image, link, score);
    }
}
