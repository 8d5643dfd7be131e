/*
 * Keeps the composition category page and swaps only its two data calls for the Flzw tree and
 * paper requests.
 */
package com.mj.tv.appstore.activity;

import com.mj.sdk.api.ApiRequests;

/**
 * 分类作文：与作文分类同一页面，取数据的接口不同
 */
public class CompositionSortFlzwActivity extends CompositionSortActivity {

    @Override
    protected String fetchTree(String type) {
        return ApiRequests.fetchKnowledgeTreeFlzw(type);
    }

    @Override
    protected String fetchPapers(String path) {
        return ApiRequests.fetchTextPaperFlzw(path);
    }
}
