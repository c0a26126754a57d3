/*
 * Binds parameters to a SQLiteStatement, turning a null string into SQL NULL instead of handing
 * null to bindString.
 */
package com.bridetra.platform.userdb;

import android.database.sqlite.SQLiteStatement;

/**
 * 给语句绑定参数; null 绑定为 NULL
 */
public class StatementBinder {

    /**
     * index is 1-based, as SQLiteStatement requires.
     */
    public static void bind(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    public static void bind(SQLiteStatement statement, int index, long value) {
        statement.bindLong(index, value);
    }
}
