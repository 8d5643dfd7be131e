package com.mj.tv.appstore.pojo;

import java.util.List;

/**
 * 一个年级的课本：type 为 "yy" 的是英语课本，其余是语文课本；每本有几个单元
 */
public class TextbookBean {

    private List<BookBean> books;

    public List<BookBean> getBooks() {
        return books;
    }

    public static class BookBean {
        private String book_name;
        private String type;
        private List<UnitBean> units;

        public String getBook_name() {
            return book_name;
        }

        public String getType() {
            return type;
        }

        public List<UnitBean> getUnits() {
            return units;
        }
    }

    public static class UnitBean {
        private String unit_name;
        private String path;

        public String getUnit_name() {
            return unit_name;
        }

        public String getPath() {
            return path;
        }
    }
}
