/*
 * Room database holding the single idiom table, kept as one instance created lazily under the
 * class lock. getFilledDao obtains it with destructive migration fallback. When the table is
 * empty, it seeds the table from a bundled JSON array before returning the DAO.
 */
package com.mj.tv.appstore.dao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.mj.payment.channel.JsonParser;
import com.mj.tv.appstore.R;
import com.mj.tv.appstore.pojo.IdiomBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * @Title: IdiomDataBase
 * @Package com.mj.tv.appstore.dao
 */
@Database(entities = IdiomBean.class, version = 1, exportSchema = false)
public abstract class IdiomDataBase extends RoomDatabase {

    private static final String DATABASE_NAME = "IdiomDataBase.db";

    /**
     * Shared by both getters: whichever runs first fixes whether destructive fallback is on, and
     * later calls return that instance.
     */
    private static volatile IdiomDataBase instance;

    public abstract IdiomDao getIdiomDao();


    public static synchronized IdiomDataBase getDatabase(Context context) {
        if (instance == null) {
            instance = buildDatabase(context);
        }
        return instance;
    }

    public static synchronized IdiomDataBase getDatabaseWithFallback(Context context) {
        if (instance == null) {
            instance = buildWithFallback(context);
        }
        return instance;
    }

    private static IdiomDataBase buildWithFallback(Context context) {
        // On a missing migration Room drops and recreates the tables, losing stored idioms;
        // getFilledDao then refills them.
        return Room
                .databaseBuilder(context, IdiomDataBase.class, DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .build();
    }

    private static IdiomDataBase buildDatabase(Context context) {
        return Room.databaseBuilder(context, IdiomDataBase.class, DATABASE_NAME)
                .build();
    }

    /**
     * 第一次用时把随应用带的成语文件（res/raw/idioms）装进空表；会读写数据库，不要在界面线程上调用
     */
    public static synchronized IdiomDao getFilledDao(Context context) throws Exception {
        IdiomDao dao = getDatabaseWithFallback(context).getIdiomDao();
        // Seeding runs only when findFirst finds no row.
        if (dao.findFirst() == null) {
            InputStream in = context.getResources().openRawResource(R.raw.idioms);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            // The resource text is decoded as UTF-8 and must parse as an array of IdiomBean; the
            // list is inserted in one transaction.
            dao.insert(Arrays.asList(JsonParser.fromJson(out.toString("UTF-8"), IdiomBean[].class)));
        }
        return dao;
    }
}
