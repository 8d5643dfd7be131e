/*
 * Wrapper for the dictionary reply, giving the list of Dictionary entries found under result.
 */
package com.mj.tv.appstore.pojo;

import java.util.List;

/**
 * 字典接口的返回：{"result":[...]}
 */
public class DictionaryRes {
    private List<Dictionary> result;

    public List<Dictionary> getResult() {
        return result;
    }
}
