/*
 * Holds three flat lists that together form a tree: second-level entries name their parent by
 * parent_id, and third-level ones do the same and add a path. Each level extends the one above, so
 * every entry also carries tree_id, tree_name and type.
 */
package com.mj.tv.appstore.pojo;

import java.util.List;

/**
 * 作文分类（也是一个年级的课本：课本、单元、单元的 path）：三级，下一级以 parent_id 指向上一级的 tree_id
 */
public class CompositionSortBean {

    private List<FirtTreeListBean> firtTreeList;
    private List<SecondTreeListBean> secondTreeList;
    private List<ThirdTreeListBean> thirdTreeList;

    public List<FirtTreeListBean> getFirtTreeList() {
        return firtTreeList;
    }

    public List<SecondTreeListBean> getSecondTreeList() {
        return secondTreeList;
    }

    public List<ThirdTreeListBean> getThirdTreeList() {
        return thirdTreeList;
    }

    public static class FirtTreeListBean {
        private int tree_id;
        private String tree_name;
        /** 课本的科目："yy" 英语，其余语文（SelectBookActivity 据此选单元页） */
        private String type;

        public int getTree_id() {
            return tree_id;
        }

        public String getTree_name() {
            return tree_name;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Children are found by matching their parent_id to the parent's tree_id; a unit with
     * parent_id 3 belongs to the book whose tree_id is 3.
     */
    public static class SecondTreeListBean extends FirtTreeListBean {
        private int parent_id;

        public int getParent_id() {
            return parent_id;
        }
    }

    public static class ThirdTreeListBean extends SecondTreeListBean {
        private String path;

        public String getPath() {
            return path;
        }
    }
}
