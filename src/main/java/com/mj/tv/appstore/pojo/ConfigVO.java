/*
 * One home row parsed from JSON: its kind, entity id, picture and the Config items it contains,
 * read only through getters.
 */
package com.mj.tv.appstore.pojo;

import java.util.List;

/**
 * 首页的一行：kind 决定版式，lists 是行里的各项
 */
public class ConfigVO {
    private String kind;
    private String entityid;
    private String picture;
    private List<Config> lists;

    public String getKind() {
        return kind;
    }

    public String getEntityid() {
        return entityid;
    }

    public String getPicture() {
        return picture;
    }

    public List<Config> getLists() {
        return lists;
    }
}
