/*
 * Wires IdiomDataBase into Room through an open helper whose delegate creates, drops, opens and
 * validates the idiom table. It also supplies an invalidation tracker watching that table, a full
 * table wipe, and a lazily created DAO. Room passes its configuration to createOpenHelper. The
 * delegate's version 1 and identity hash tie the file on disk to the schema described here, so
 * onValidateSchema rejects a file whose idiom table differs from the expected columns.
 */
package com.mj.tv.appstore.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * @Title: IdiomDataBase_Impl
 * @Package com.mj.tv.appstore.dao
 */
public final class IdiomDataBase_Impl extends IdiomDataBase {
    /**
     * volatile so the double-checked creation in getIdiomDao publishes a fully constructed DAO to
     * other threads.
     */
    private volatile IdiomDao idiomDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The version given to the delegate must equal the version in the @Database annotation.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column order and types must agree with the insert in IdiomDaoImpl and with
                // onValidateSchema; the INTEGER PRIMARY KEY lets a NULL id from nullif become a
                // new key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `idiom` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `derivation` TEXT, `example` TEXT, `explanation` TEXT, `pinyin` TEXT, `word` TEXT, `abbreviation` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash so a later open can tell whether the file was created
                // for this schema; it must match the first hash passed to the helper.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c407b7d8c8ab658deddab1b11cbea95a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs when destructive fallback rebuilds the database; registered callbacks are
                // told after the table is gone.
                _db.execSQL("DROP TABLE IF EXISTS `idiom`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database handle is stored before the tracker and the user callbacks run, so
                // they can already use it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsIdiom = new HashMap<String, TableInfo.Column>(7);
                // Arguments are name, type, not-null flag and primary key position; id is the only
                // non-null column and the only key part, position 1.
                _columnsIdiom.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsIdiom.put("derivation", new TableInfo.Column("derivation", "TEXT", false, 0, null, 1));
                _columnsIdiom.put("example", new TableInfo.Column("example", "TEXT", false, 0, null, 1));
                _columnsIdiom.put("explanation", new TableInfo.Column("explanation", "TEXT", false, 0, null, 1));
                _columnsIdiom.put("pinyin", new TableInfo.Column("pinyin", "TEXT", false, 0, null, 1));
                _columnsIdiom.put("word", new TableInfo.Column("word", "TEXT", false, 0, null, 1));
                _columnsIdiom.put("abbreviation", new TableInfo.Column("abbreviation", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysIdiom = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesIdiom = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoIdiom = new TableInfo("idiom", _columnsIdiom, _foreignKeysIdiom, _indicesIdiom);
                final TableInfo _existingIdiom = TableInfo.read(_db, "idiom");
                // Any difference in columns, keys or indexes fails validation with both layouts in
                // the message, and Room refuses to open the file.
                if (!_infoIdiom.equals(_existingIdiom)) {
                    return new RoomOpenHelper.ValidationResult(false, "idiom(com.mj.tv.appstore.pojo.IdiomBean).\n"
                            + " Expected:\n" + _infoIdiom + "\n"
                            + " Found:\n" + _existingIdiom);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "c407b7d8c8ab658deddab1b11cbea95a", "ed8b1d9dcc21420b5f2a41fb17142ebe");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _db = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _db;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty maps: there are no FTS shadow tables or views, so only idiom is tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "idiom");
    }

    @Override
    public void clearAllTables() {
        // Calling this on the main thread throws.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `idiom`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Once the transaction ends, the WAL is checkpointed and VACUUM compacts the file;
            // VACUUM is skipped inside an enclosing transaction, where SQLite does not allow it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public IdiomDao getIdiomDao() {
        // Fast path without locking; the synchronized block below re-checks so only one
        // IdiomDaoImpl is ever created per database.
        if (idiomDao != null) {
            return idiomDao;
        } else {
            synchronized (this) {
                if (idiomDao == null) {
                    idiomDao = new IdiomDaoImpl(this);
                }
                return idiomDao;
            }
        }
    }
}
