/*
 * Tools of one topic, read from the list under result. Each ResultBean holds a title, a picture
 * string and ztid, all kept as strings with no setters.
 */
package com.mj.tv.appstore.pojo;

import java.util.List;

/**
 * 专题的工具
 */
public class ToolsBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {
        private String title;
        private String pic;
        private String ztid;

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public String getZtid() {
            return ztid;
        }
    }
}
