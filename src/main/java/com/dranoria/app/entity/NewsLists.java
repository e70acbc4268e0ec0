/*
 * Carries one news-list row as plain text fields plus an int code. Every accessor only reads or
 * writes its field, so nothing is parsed, trimmed or checked.
 */
package com.dranoria.app.entity;

/**
 * One article of the news list. type is the row layout: 0 or 1.
 */
public class NewsLists {
    private String id;
    private String article_id;
    private String title;
    /**
     * Kept as the text the caller supplies; no date parsing happens in this class.
     */
    private String created_at;
    private String thumb;
    /**
     * Being an int, it starts at 0 until setType runs, so an unset row reads as layout 0. setType
     * accepts any int without a range check.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
