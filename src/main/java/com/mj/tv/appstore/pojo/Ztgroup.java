/*
 * Serializable group inside a topic: a group title plus the id and title of one topic-info item,
 * all strings. The fixed serialVersionUID keeps stored or passed instances readable as long as the
 * fields stay compatible.
 */
package com.mj.tv.appstore.pojo;

import java.io.Serializable;

/**
 * 专题里的一组
 */
public class Ztgroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String group_title;
    private String zhztinfoid;
    private String zhztinfo_title;

    public String getGroup_title() {
        return group_title;
    }

    public String getZhztinfoid() {
        return zhztinfoid;
    }

    public String getZhztinfo_title() {
        return zhztinfo_title;
    }
}
