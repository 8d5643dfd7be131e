/*
 * Room queries on the idiom table: bulk insert, substring search on word, and a one-row probe.
 */
package com.mj.tv.appstore.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import com.mj.tv.appstore.pojo.IdiomBean;

import java.util.List;

/**
 * @Title: IdiomDao
 * @Package com.mj.tv.appstore.dao
 */
@Dao
public interface IdiomDao {

    @Insert
    void insert(List<IdiomBean> idioms);

    /**
     * A null wordStr makes the whole pattern NULL, so no rows match.
     */
    @Transaction
    @Query("SELECT * FROM idiom WHERE word LIKE '%' || :wordStr || '%' ")
    List<IdiomBean> searchByWord(String wordStr);

    @Transaction
    @Query("SELECT * FROM idiom LIMIT 1")
    IdiomBean findFirst();
}
