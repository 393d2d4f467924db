package com.obretec.yinpinguan.data.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One search keyword kept in the database; the search screen lists the latest ten.
 */
@Table(name = "search_history")
public class SearchHistory {
    /**
     * With autoGen the database numbers new rows, so id need not be set before saving.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "name")
    private String name;
    /**
     * Stored exactly as passed to setDate; nothing here fills it in.
     */
    @Column(name = "date")
    private long date;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
