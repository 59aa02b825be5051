/*
 * Holds one chapter label and its link as a mutable pair whose getters and setters read and
 * replace the two fields.
 */
package com.tellazo.app.model;

public class Chapter_list {
    private String chap;
    private String link;

    public Chapter_list(String chap, String link) {
        this.chap = chap;
        this.link = link;
    }

    public String geteps_chap() {
        return chap;
    }

    public void seteps_chap(String chapter) {
        this.chap = chapter;
    }

    public String geteps_Link() {
        return link;
    }

    public void setEps_link(String chapter_url) {
        this.link = chapter_url;
    }

}
