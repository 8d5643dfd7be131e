/*
 * Holds a parsed composition list; papers contains the entries. Each entry has an id, title,
 * summary, body text in plain and formatted form, writer, an audio path and keywords. Fields are
 * filled only by parsing, since there are no setters.
 */
package com.mj.tv.appstore.pojo;

import java.util.List;

/**
 * 作文列表
 */
public class CompositionBean {

    private List<PapersBean> papers;

    public List<PapersBean> getPapers() {
        return papers;
    }

    /**
     * Every field is a String, including the millisecond update time, so callers convert values
     * themselves.
     */
    public static class PapersBean {
        private String text_id;
        private String title;
        private String summary;
        /**
         * 更新时间（毫秒）
         */
        private String refreshtime;
        private String content;
        private String format_content;
        private String writer;
        private String voice_path1;
        /**
         * 关键字，以空格分隔
         */
        private String keyword;
        private String mark;

        public String getText_id() {
            return text_id;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getRefreshtime() {
            return refreshtime;
        }

        public String getContent() {
            return content;
        }

        public String getFormat_content() {
            return format_content;
        }

        public String getWriter() {
            return writer;
        }

        public String getVoice_path1() {
            return voice_path1;
        }

        public String getKeyword() {
            return keyword;
        }

        public String getMark() {
            return mark;
        }
    }
}
