/*
 * Base DAO over a SQLiteOpenHelper that runs insert, update, delete, query and count against the
 * single table named by getTableName. Beans of type T are converted with the subclass's
 * beanToContentValues. Writes fetch the writable database and reads the readable one on every
 * call, leaving the helper to manage the database lifetime. Query hands the cursor to a
 * CursorHandler and closes it afterward; find reduces to count > 0.
 */
package com.velroto.android.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.velroto.android.common.db.handler.CursorHandler;

import java.util.List;

/**
 * 基于SQLiteOpenHelper的数据库开发基类
 */
public abstract class SQLiteOpenHelperBaseDAO<T> {

    /***
     * SQLiteOpenHelper
     */
    protected SQLiteOpenHelper mSQLiteOpenHelper;

    public SQLiteOpenHelperBaseDAO(SQLiteOpenHelper sqLiteOpenHelper) {
        this.mSQLiteOpenHelper = sqLiteOpenHelper;
    }

    /**
     * 获取数据库表名称（SQL表名称）
     * 
     * @return
     */
    protected abstract String getTableName();

    /**
     * 数据库增加操作
     * 
     * @param bean
     * @return
     */
    public long insert(T bean) {
        // SQLiteDatabase.insert reports an error by returning -1 rather than throwing; otherwise
        // it returns the new row id.
        return mSQLiteOpenHelper.getWritableDatabase().insert(getTableName(), null,
                beanToContentValues(bean));
    }

    /**
     * Inserts each bean separately and counts only positive row ids, so a failed insert (-1) is
     * skipped rather than stopping the loop. For example, results 5, -1 and 6 give 2. Null or
     * empty input returns 0.
     */
    public int batch(List<T> bearns) {
        int num = 0;
        if (bearns != null && bearns.size() >= 1) {
            for (T bean : bearns) {
                long result = insert(bean);
                if (result > 0) {
                    num++;
                }
            }

        }
        return num;
    }

    /**
     * 数据库删除操作
     * 
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public int delete(String whereClause, String[] whereArgs) {
        // Returns the number of rows removed; a null whereClause deletes every row in the table.
        return mSQLiteOpenHelper.getWritableDatabase().delete(getTableName(), whereClause, whereArgs);
    }

    /**
     * 数据库更新操作
     * 
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public int update(T bean, String whereClause, String[] whereArgs) {
        // Only the columns present in the bean's ContentValues are overwritten in the matching
        // rows; the result is the count of rows changed.
        return mSQLiteOpenHelper.getWritableDatabase().update(getTableName(), beanToContentValues(bean), whereClause,
                whereArgs);
    }

    /**
     * 数据库查询操作，请传入Cursor处理接口实现
     * 
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param cursorHandler
     * @return
     */
    public <D> D query(String[] columns, String selection, String[] selectionArgs, CursorHandler<D> cursorHandler) {
        Cursor cursor = null;
        D d = null;
        try {
            // No groupBy, having or orderBy is applied, so row order is whatever SQLite returns.
            cursor = mSQLiteOpenHelper.getReadableDatabase().query(getTableName(), columns, selection, selectionArgs,
                    null, null, null);
            if (cursorHandler != null) {
                d = cursorHandler.handle(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null if cursorHandler is null; the cursor is already closed here, so D must not hold on
        // to it.
        return d;
    }

    /**
     * 判断数据库是否存在相关查询的值
     * 
     * @param columns
     * @param selection
     * @param selectionArgs
     * @return
     */
    public boolean find(String[] columns, String selection, String[] selectionArgs) {
        return count(columns, selection, selectionArgs) > 0;
    }

    /**
     * 统计相关查询的结果
     * 
     * @param columns
     * @param selection
     * @param selectionArgs
     * @return
     */
    public int count(String[] columns, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = mSQLiteOpenHelper.getReadableDatabase().query(getTableName(), columns, selection, selectionArgs,
                    null, null, null);
            if (cursor == null) {
                return 0;
            }
            // getCount walks the whole result set to count it, so a narrow projection keeps this
            // cheaper.
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取相关的ContentValues实现
     * 
     * @param bean
     * @return
     */
    protected abstract ContentValues beanToContentValues(T bean);

}
