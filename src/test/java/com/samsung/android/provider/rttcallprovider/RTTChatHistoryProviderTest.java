/*
 * Checks RTTChatHistoryProvider against rows written straight through DatabaseHelper. The first
 * test stores one log and two messages keyed by the log's time, 1000, then reads the log by
 * appending that time to logsUri, reads the messages with a log_history_time selection, and
 * deletes them the same way. The second test shows that a delete on logsUri with a time appended
 * removes only that log. Rows inserted through the helper are seen by the provider, so both use
 * the application's database.
 */
package com.samsung.android.provider.rttcallprovider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RTTChatHistoryProviderTest {

    @Test
    public void storedTranscriptIsQueriedAndDeletedThroughTheAuthority() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.insertLog(new LogEntry(1000L));
        // The first argument is read back as history_is_me, and 1000L ties both messages to the
        // log stored above.
        helper.insertMessage(new ChatMessage2(1, "hello", 1000L, "10:00"));
        helper.insertMessage(new ChatMessage2(0, "hi there", 1000L, "10:01"));

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor logs = resolver.query(RTTChatHistoryProvider.logsUri.buildUpon().appendPath("1000").build(),
                null, null, null, null)) {
            assertEquals(1, logs.getCount());
        }
        try (Cursor history = resolver.query(RTTChatHistoryProvider.historyUri, null,
                "log_history_time=?", new String[] {"1000"}, null)) {
            assertEquals(2, history.getCount());
            // The first row is expected to be the first message inserted, since no sort order is
            // given.
            history.moveToFirst();
            assertEquals("hello", history.getString(history.getColumnIndexOrThrow("history_msg")));
            assertEquals(1, history.getInt(history.getColumnIndexOrThrow("history_is_me")));
        }

        // The delete's count is not checked; the query with no selection below proves the history
        // table is empty.
        resolver.delete(RTTChatHistoryProvider.historyUri, "log_history_time=?", new String[] {"1000"});
        try (Cursor history = resolver.query(RTTChatHistoryProvider.historyUri, null, null, null, null)) {
            assertEquals(0, history.getCount());
        }
    }

    @Test
    public void deletingOneLogByItsUriKeepsTheOthers() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.insertLog(new LogEntry(1000L));
        helper.insertLog(new LogEntry(2000L));

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The appended segment is matched against log_time, and exactly one of the two logs is
        // removed.
        assertEquals(1, resolver.delete(RTTChatHistoryProvider.logsUri.buildUpon().appendPath("1000").build(),
                null, null));
        try (Cursor logs = resolver.query(RTTChatHistoryProvider.logsUri, null, null, null, null)) {
            assertEquals(1, logs.getCount());
            logs.moveToFirst();
            // The remaining log is the one stored with time 2000.
            assertEquals(2000L, logs.getLong(logs.getColumnIndexOrThrow("log_time")));
        }
    }
}
