/*
 * Serializable record for one home configuration entry, filled only by JSON parsing since it has
 * no setters. Being Serializable lets it travel in a Bundle, as WMHomePageActivity passes it to
 * each fragment.
 */
package com.mj.tv.appstore.pojo;

import java.io.Serializable;

/**
 * 首页配置的一项（页签或行里的一个位置），kind 决定点击后去哪
 */
public class Config implements Serializable {
    private String kind;
    private String entityId;
    private String title;
    private String picture;
    private String relationalpic;
    private String linkrule;
    private String entity_grade;
    private String entity_subject;
    private String entity_teacher;
    /**
     * Integer rather than int, so an entry without is_free stays null instead of 0; check for null
     * before unboxing.
     */
    private Integer is_free;
    private String btn_default;
    private String btn_focused;

    public String getKind() {
        return kind;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getRelationalpic() {
        return relationalpic;
    }

    public String getLinkrule() {
        return linkrule;
    }

    public String getEntity_grade() {
        return entity_grade;
    }

    public String getEntity_subject() {
        return entity_subject;
    }

    public String getEntity_teacher() {
        return entity_teacher;
    }

    public Integer getIs_free() {
        return is_free;
    }

    public String getBtn_default() {
        return btn_default;
    }

    public String getBtn_focused() {
        return btn_focused;
    }
}
