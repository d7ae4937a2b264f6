/*
 * Part of the stand-in for the ActiveAndroid fork's query API (com.activeandroid), which no
 * package registry serves. Builds "SELECT * FROM <table> [WHERE ..] [GROUP BY ..] [ORDER BY ..]";
 * each ? in a where clause takes the matching argument as a bound parameter of its own type.
 * Several where calls are joined with AND.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.util.AALog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {
    private final TableInfo mTable;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArguments = new ArrayList<>();
    private String mGroupBy;
    private String mOrderBy;

    From(Class<? extends Model> type) {
        mTable = TableInfo.get(type);
    }

    public From where(String clause, Object... arguments) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append('(').append(clause).append(')');
        if (arguments != null) {
            mArguments.addAll(Arrays.asList(arguments));
        }
        return this;
    }

    public From groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public <T extends Model> List<T> execute() {
        return query(null);
    }

    /** The first row found, or null. */
    public <T extends Model> T executeSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T extends Model> List<T> query(String limit) {
        List<T> rows = new ArrayList<>();
        if (!mTable.isStored()) {
            return rows;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TableInfo.quote(mTable.getName()));
        if (mWhere.length() > 0) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mGroupBy != null) {
            sql.append(" GROUP BY ").append(mGroupBy);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        AALog.v(sql + " " + mArguments);
        SQLiteDatabase db = Cache.openDatabase(mTable);
        Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                for (int i = 0; i < mArguments.size(); i++) {
                    TableInfo.bind(query, i + 1, mArguments.get(i));
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql.toString(), null, null);
        try {
            while (cursor.moveToNext()) {
                rows.add(mTable.<T>load(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
