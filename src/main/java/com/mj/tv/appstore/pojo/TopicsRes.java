/*
 * Topic description read from a server reply, with only getters. It is Serializable so it can
 * travel in a Bundle or Intent extra, and the nested Grades must be Serializable too, or writing
 * the outer object would fail.
 */
package com.mj.tv.appstore.pojo;

import java.io.Serializable;

/**
 * 专题
 */
public class TopicsRes implements Serializable {
    private String id;
    private String title;
    private String small_pic;
    private String difficulty;
    /**
     * The only int field, so the reply must hold a number here; if nothing sets it, the Java
     * default 0 remains.
     */
    private int if_cover;
    private String pic_cover;
    private String speaker;
    private String speaker_title;
    private String class_hour;
    private String note;
    /**
     * Only the grade's id is kept from the grades object of the reply.
     */
    private Grades grades;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSmall_pic() {
        return small_pic;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public int getIf_cover() {
        return if_cover;
    }

    public String getPic_cover() {
        return pic_cover;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getSpeaker_title() {
        return speaker_title;
    }

    public String getClass_hour() {
        return class_hour;
    }

    public String getNote() {
        return note;
    }

    public Grades getGrades() {
        return grades;
    }

    /**
     * 专题所属年级
     */
    public static class Grades implements Serializable {
        private String id;

        public String getId() {
            return id;
        }
    }
}
