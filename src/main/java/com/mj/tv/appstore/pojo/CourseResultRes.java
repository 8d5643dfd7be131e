/*
 * Serializable data holder for one course item: two picture URLs, a source id, a title, a
 * Coursekind and a free flag where 0 means free.
 */
package com.mj.tv.appstore.pojo;

import android.annotation.SuppressLint;

import java.io.Serializable;

/**
 * Suppresses lint's Parcelable creator check; the class relies on Serializable, not Parcelable.
 */
@SuppressLint("ParcelCreator")
public class CourseResultRes implements Serializable
{
    /**
     * A fixed version id keeps Java-serialized forms readable as long as it stays unchanged.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 图片url
     */
    private String pictureSd;

    /**
     * 图片url
     */
    private String pictureHd;

    private String sourceid;

    /**
     * 内容标题
     */
    private String title;

    /**
     * 课目实体
     */
    private Coursekind coursekind;

    /**
     * 0 为免费
     */
    private int isFree;



    public String getPictureSd()
    {
        return pictureSd;

    }
    
    public void setPictureSd(String pictureSd)
    {
        this.pictureSd = pictureSd;

    }
    
    public String getPictureHd()
    {
        return pictureHd;
    }
    
    public void setPictureHd(String pictureHd)
    {
        this.pictureHd = pictureHd;
    }

    public String getSourceid()
    {
        return sourceid;
    }

    public void setSourceid(String sourceid)
    {
        this.sourceid = sourceid;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Coursekind getCoursekind()
    {
        return coursekind;
    }

    public void setCoursekind(Coursekind coursekind)
    {
        this.coursekind = coursekind;
    }

    /**
     * There is no setter, so a new instance reports 0 unless the value is filled some other way,
     * such as by deserialization.
     */
    public int getIsFree()
    {
        return isFree;
    }

    @Override
    public String toString()
    {
        // isFree is left out of the text, and coursekind is printed through its own toString.
        return "CourseResultRes [sourceid=" + sourceid + ", title=" + title + ", coursekind="
                + coursekind + ", pictureSd=" + pictureSd + ", pictureHd="+ pictureHd +"]";
    }

}
