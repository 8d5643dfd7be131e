/*
 * Implements the idiom DAO over a RoomDatabase by binding arguments to SQL and copying each result
 * row into a new IdiomBean by column name. Inserts reuse one EntityInsertionAdapter built in the
 * constructor. Both reads acquire a pooled RoomSQLiteQuery and run it inside a database
 * transaction. Nested finally blocks then close the cursor, release the statement and end the
 * transaction, so each resource is freed even when mapping throws.
 */
package com.mj.tv.appstore.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mj.tv.appstore.pojo.IdiomBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: IdiomDaoImpl
 * @Package com.mj.tv.appstore.dao
 */
public final class IdiomDaoImpl implements IdiomDao {
    /**
     * Owning database; every method asserts, begins and ends its transaction on it.
     */
    private final RoomDatabase database;

    /**
     * Built once per DAO and reused for every insert call, binding each bean into the statement
     * from createQuery.
     */
    private final EntityInsertionAdapter<IdiomBean> insertionAdapter;

    public IdiomDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<IdiomBean>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns the next key; for
                // example a bean with id 0 gets a fresh key while one with id 5 keeps 5. OR ABORT
                // makes a clashing id fail the statement with an exception.
                return "INSERT OR ABORT INTO `idiom` (`id`,`derivation`,`example`,`explanation`,`pinyin`,`word`,`abbreviation`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, IdiomBean value) {
                // Positions 1 to 7 follow the column list in createQuery; id has no null check and
                // is always bound as a number.
                statement.bindLong(1, value.getId());
                // Each text field becomes SQL NULL when its getter returns null, the same pattern
                // repeating for positions 3 to 7.
                if (value.getDerivation() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getDerivation());
                }
                if (value.getExample() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getExample());
                }
                if (value.getExplanation() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getExplanation());
                }
                if (value.getPinyin() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getPinyin());
                }
                if (value.getWord() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getWord());
                }
                if (value.getAbbreviation() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getAbbreviation());
                }
            }
        };
    }

    @Override
    public void insert(List<IdiomBean> idioms) {
        // All rows go in one transaction: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the whole list.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(idioms);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<IdiomBean> searchByWord(String wordStr) {
        // Same SQL as the interface annotation, with the named parameter turned into a positional
        // one; % and _ inside wordStr still act as LIKE wildcards.
        final String _sql = "SELECT * FROM idiom WHERE word LIKE '%' || ? || '%' ";
        // Taken from a shared pool with room for one argument; it must be released, which the
        // inner finally does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (wordStr == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, wordStr);
        }
        database.assertNotSuspendingTransaction();
        // The transaction mirrors the @Transaction annotation on the interface method.
        database.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
                // Indexes are resolved by name once before the loop; a missing column throws here
                // rather than reading the wrong one.
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfDerivation = CursorUtil.getColumnIndexOrThrow(_cursor, "derivation");
                final int _cursorIndexOfExample = CursorUtil.getColumnIndexOrThrow(_cursor, "example");
                final int _cursorIndexOfExplanation = CursorUtil.getColumnIndexOrThrow(_cursor, "explanation");
                final int _cursorIndexOfPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin");
                final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
                final int _cursorIndexOfAbbreviation = CursorUtil.getColumnIndexOrThrow(_cursor, "abbreviation");
                // No match yields an empty list, never null.
                final List<IdiomBean> _result = new ArrayList<IdiomBean>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final IdiomBean _item;
                    _item = new IdiomBean();
                    final int _tmpId;
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                    _item.setId(_tmpId);
                    final String _tmpDerivation;
                    // getString returns null for a NULL column, so stored NULLs reach the bean
                    // unchanged.
                    _tmpDerivation = _cursor.getString(_cursorIndexOfDerivation);
                    _item.setDerivation(_tmpDerivation);
                    final String _tmpExample;
                    _tmpExample = _cursor.getString(_cursorIndexOfExample);
                    _item.setExample(_tmpExample);
                    final String _tmpExplanation;
                    _tmpExplanation = _cursor.getString(_cursorIndexOfExplanation);
                    _item.setExplanation(_tmpExplanation);
                    final String _tmpPinyin;
                    _tmpPinyin = _cursor.getString(_cursorIndexOfPinyin);
                    _item.setPinyin(_tmpPinyin);
                    final String _tmpWord;
                    _tmpWord = _cursor.getString(_cursorIndexOfWord);
                    _item.setWord(_tmpWord);
                    final String _tmpAbbreviation;
                    _tmpAbbreviation = _cursor.getString(_cursorIndexOfAbbreviation);
                    _item.setAbbreviation(_tmpAbbreviation);
                    _result.add(_item);
                }
                // Marked successful only after every row is mapped; an exception in the loop
                // leaves the transaction unmarked.
                database.setTransactionSuccessful();
                return _result;
            } finally {
                // The cursor is closed before the statement goes back to the pool, on both the
                // normal and the exception path.
                _cursor.close();
                _statement.release();
            }
        } finally {
            // Outermost finally, so the transaction ends only after the cursor is closed.
            database.endTransaction();
        }
    }

    @Override
    public IdiomBean findFirst() {
        final String _sql = "SELECT * FROM idiom LIMIT 1";
        // No arguments to bind, so the statement is acquired with zero slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfDerivation = CursorUtil.getColumnIndexOrThrow(_cursor, "derivation");
                final int _cursorIndexOfExample = CursorUtil.getColumnIndexOrThrow(_cursor, "example");
                final int _cursorIndexOfExplanation = CursorUtil.getColumnIndexOrThrow(_cursor, "explanation");
                final int _cursorIndexOfPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin");
                final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
                final int _cursorIndexOfAbbreviation = CursorUtil.getColumnIndexOrThrow(_cursor, "abbreviation");
                final IdiomBean _result;
                // An empty table leaves moveToFirst false and the method returns null;
                // getFilledDao relies on this to decide whether to seed data.
                if (_cursor.moveToFirst()) {
                    _result = new IdiomBean();
                    final int _tmpId;
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                    _result.setId(_tmpId);
                    final String _tmpDerivation;
                    _tmpDerivation = _cursor.getString(_cursorIndexOfDerivation);
                    _result.setDerivation(_tmpDerivation);
                    final String _tmpExample;
                    _tmpExample = _cursor.getString(_cursorIndexOfExample);
                    _result.setExample(_tmpExample);
                    final String _tmpExplanation;
                    _tmpExplanation = _cursor.getString(_cursorIndexOfExplanation);
                    _result.setExplanation(_tmpExplanation);
                    final String _tmpPinyin;
                    _tmpPinyin = _cursor.getString(_cursorIndexOfPinyin);
                    _result.setPinyin(_tmpPinyin);
                    final String _tmpWord;
                    _tmpWord = _cursor.getString(_cursorIndexOfWord);
                    _result.setWord(_tmpWord);
                    final String _tmpAbbreviation;
                    _tmpAbbreviation = _cursor.getString(_cursorIndexOfAbbreviation);
                    _result.setAbbreviation(_tmpAbbreviation);
                } else {
                    _result = null;
                }
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }
}
