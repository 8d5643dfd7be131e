package com.mj.app.model;

import android.annotation.SuppressLint;

import java.io.Serializable;

/**
 * Serializable so a course can be passed whole between screens or stored; the ParcelCreator lint
 * check is silenced because no Parcelable creator is defined.
 */
@SuppressLint("ParcelCreator")
public class CourseResult implements Serializable
{
    /**
     * Keep this at 1L unless the fields change incompatibly, or stored instances will fail to
     * deserialize.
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
    private CourseKind coursekind;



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

    public CourseKind getCourseKind()
    {
        return coursekind;
    }

    public void setCourseKind(CourseKind coursekind)
    {
        this.coursekind = coursekind;
    }

    @Override
    public String toString()
    {
        // The prefix reads "CourseResultRes", not the class name, so log searches must use that
        // text.
        return "CourseResultRes [sourceid=" + sourceid + ", title=" + title + ", coursekind="
                + coursekind + ", pictureSd=" + pictureSd + ", pictureHd="+ pictureHd +"]";
    }

}
