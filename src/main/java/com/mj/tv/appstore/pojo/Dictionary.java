/*
 * One dictionary entry with code, name, apk type, icon and special-rule strings. No setter or
 * constructor sets them, so whatever parser builds the object must fill the private fields
 * directly.
 */
package com.mj.tv.appstore.pojo;

/**
 * 字典的一项
 */
public class Dictionary {
    private String diccode;
    private String dicname;
    private String apk_type;
    private String icon;
    private String specialrule;

    public String getDiccode() {
        return diccode;
    }

    public String getDicname() {
        return dicname;
    }

    public String getApk_type() {
        return apk_type;
    }

    public String getIcon() {
        return icon;
    }

    public String getSpecialrule() {
        return specialrule;
    }
}
