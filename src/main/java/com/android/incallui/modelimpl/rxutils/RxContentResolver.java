package com.android.incallui.modelimpl.rxutils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.logmodule.PerformanceLogger;

import io.reactivex.Maybe;
import io.reactivex.disposables.Disposables;

import java.util.Optional;

/**
 * Queries content providers and returns {@link Cursor} objects wrapped into a {@link Maybe}.
 * The parameters are the same as {@link ContentResolver#query(Uri, String[], String, String[],
 * String)}. Success is signalled with a cursor having one or more rows. If
 * {@link ContentResolver#query(Uri, String[], String, String[], String)} throws an exception, then
 * an error is signalled. If the cursor is {@code null} or does not contain any row, then
 * completion without a value is signalled.
 */
public class RxContentResolver {

    /**
     * Static utility only; any instantiation, even through reflection, fails.
     */
    private RxContentResolver() {
        throw new AssertionError("No instances");
    }

    public static Maybe<Cursor> query(
            ContentResolver contentResolver,
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder
    ) {
        // The query runs when the Maybe is subscribed, on the subscribing scheduler, and again for
        // each new subscriber.
        return Maybe.create(emitter -> {
            try (Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)) {
                // A null cursor and a cursor with zero rows are treated alike, as completion
                // without a value.
                if (cursor != null && cursor.getCount() > 0) {
                    emitter.onSuccess(cursor);
                } else {
                    emitter.onComplete();
                }
                emitter.setDisposable(Disposables.fromAction(() -> Optional.ofNullable(cursor).ifPresent(Cursor::close)));
            } catch (Throwable t) {
                emitter.onError(t);
            }
        });
    }

    public static Maybe<Cursor> queryDebug(
            final String tag,
            ContentResolver contentResolver,
            Uri uri,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder
    ) {
        return Maybe.create(emitter -> {
            // Timing starts before the query and is printed right after it returns, so it measures
            // only the query call. URIs are always logged through makePrivateString.
            PerformanceLogger.getInstance().setLogStart(tag, "queryDebug - " + Logger.makePrivateString(uri));

            try (Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs,
                    sortOrder)) {

                PerformanceLogger.getInstance().printLog(tag, "queryDebug - " + Logger.makePrivateString(uri));
                if (cursor != null && cursor.getCount() > 0) {
                    Logger.i(tag, "queryDebug - query onSuccess  cursor count = "
                            + cursor.getCount() + " / uri = "
                            + Logger.makePrivateString(uri));
                    emitter.onSuccess(cursor);
                } else {
                    Logger.i(tag, "queryDebug - query onComplete  cursor empty case !!"
                            + " uri = "
                            + Logger.makePrivateString(uri));
                    emitter.onComplete();
                }
                emitter.setDisposable(Disposables.fromAction(() -> Optional.ofNullable(cursor)
                        .ifPresent(Cursor::close)));
            } catch (Throwable t) {
                emitter.onError(t);
            }
        });
    }

    public static Maybe<Bundle> call(ContentResolver contentResolver, Uri uri, String method, String arg, Bundle extras) {
        // RxJava's fromCallable completes without a value when call returns null, and signals an
        // error when it throws.
        return Maybe.fromCallable(() -> contentResolver.call(uri, method, arg, extras));
    }
}
