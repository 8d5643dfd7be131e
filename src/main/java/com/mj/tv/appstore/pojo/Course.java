/*
 * One page of a paged course listing: resultRes holds the courses, and hasNext with nextPage tell
 * whether to request another page and which one.
 */
package com.mj.tv.appstore.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 一页课程列表
 */
public class Course implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean hasNext;
    private int nextPage;
    private List<CourseResultRes> resultRes;

    public boolean isHasNext() {
        return hasNext;
    }

    public int getNextPage() {
        return nextPage;
    }

    public List<CourseResultRes> getResultRes() {
        return resultRes;
    }

    /**
     * The only setter, letting callers replace the parsed list.
     */
    public void setResultRes(List<CourseResultRes> resultRes) {
        this.resultRes = resultRes;
    }
}
