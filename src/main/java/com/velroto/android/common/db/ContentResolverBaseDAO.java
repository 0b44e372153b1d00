/*
 * Wraps a ContentResolver in generic insert, update, delete, query and count calls for beans of
 * type T. Each subclass supplies beanToContentValues to turn a bean into the column values that
 * are written. Every method takes the target content Uri per call, so one DAO instance can address
 * several provider tables. Queries pass the cursor to a CursorHandler and close it afterward, and
 * find is built on count.
 */
package com.velroto.android.common.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.velroto.android.common.db.handler.CursorHandler;

import java.util.List;

public abstract class ContentResolverBaseDAO<T> {

    /**
     * Set by the constructor; every operation below goes through it.
     */
    protected ContentResolver contentResolver;

    public ContentResolverBaseDAO(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    /**
     * 数据库增加操作
     * 
     * @param bean
     * @return
     */
    public Uri insert(Uri uri, T bean) {
        return contentResolver.insert(uri, beanToContentValues(bean));
    }

    /**
     * Inserts beans one at a time, not as one transaction, and returns how many inserts gave back
     * a non-null Uri. For example, three beans with one null result yield 2. A null or empty list
     * yields 0 without touching the resolver.
     */
    public int batch(Uri uri, List<T> bearns) {
        int num = 0;
        if (bearns != null && bearns.size() >= 1) {
            for (T bean : bearns) {
                if (insert(uri, bean) != null) {
                    num++;
                }
            }

        }
        return num;
    }

    /**
     * 数据库删除操作
     * 
     * @param clause
     * @param params
     * @return
     */
    public int delete(Uri uri, String clause, String[] params) {
        return contentResolver.delete(uri, clause, params);
    }

    /**
     * 数据库更新操作
     * 
     * @param clause
     * @param params
     * @return
     */
    public int update(Uri uri, T bean, String clause, String[] params) {
        return contentResolver.update(uri, beanToContentValues(bean), clause, params);
    }

    /**
     * 数据库查询操作，请传入Cursor处理接口实现
     * 
     * @param columns
     * @param clause
     * @param params
     * @param cursorHandler
     * @return
     */
    public <D> D query(Uri uri, String[] columns, String clause, String[] params,
            CursorHandler<D> cursorHandler) {
        Cursor cursor = null;
        D d = null;
        try {
            // The resolver may return a null cursor, and the handler receives it as is. The cursor
            // is closed in finally, so the handler must read all it needs before returning and
            // must not keep the cursor.
            cursor = contentResolver.query(uri, columns, clause, params, null);
            if (cursorHandler != null) {
                d = cursorHandler.handle(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null when no handler was passed, even though the query still ran.
        return d;
    }

    /**
     * 判断数据库是否存在相关查询的值
     * 
     * @param columns
     * @param clause
     * @param params
     * @return
     */
    public boolean find(Uri uri, String[] columns, String clause, String[] params) {
        return count(uri, columns, clause, params) > 0;
    }

    /**
     * 统计相关查询的结果
     * 
     * @param columns
     * @param clause
     * @param params
     * @return
     */
    public int count(Uri uri, String[] columns, String clause, String[] params) {
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, columns, clause, params, null);
            if (cursor == null) {
                return 0;
            }
            // Counts by running the full query and reading its row count, so the projection does
            // not change the result; a null cursor counts as 0.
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
