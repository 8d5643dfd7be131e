/*
 * Serializable course category holding one name, read only through its getter.
 */
package com.mj.tv.appstore.pojo;

import java.io.Serializable;

/**
 * 课程分类
 */
public class Coursekind implements Serializable {
    private static final long serialVersionUID = 1L;

    private String kindname;

    public String getKindname() {
        return kindname;
    }
}
