/*
 * Tests the log database end to end: ClassLogger and DBLogger write records of a logger type,
 * getLogRecords and getLogRecordsForExport read them back, export turns them into text, and the
 * clear methods remove them. Each test waits for its writes to land through count, which compares
 * the record count of one type with the number expected. The assertions show that getLogRecords
 * returns records newest first and getLogRecordsForExport oldest first.
 */
package com.Dorvadex.Shared;

import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.Log.DBLogger;
import com.Dorvadex.Shared.Log.LogRecord;
import com.Dorvadex.Xposed.JitScreenOn.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static com.Dorvadex.Shared.Log.DBLogger.LOGGER_TYPE_BACKUP;
import static com.Dorvadex.Shared.Log.DBLogger.LOGGER_TYPE_IO;
import static com.Dorvadex.Shared.Log.DBLogger.LOGGER_TYPE_UI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The log database, written through ClassLogger/DBLogger, read back, exported and cleared. */
@RunWith(RobolectricTestRunner.class)
public class LogTest extends TestSupport {
    /**
     * Builds a condition for waitFor that is true when the type holds exactly count records, so
     * waiting for 0 also covers a clear.
     */
    private static Callable<Boolean> count(final String type, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DBLogger.getInstance().getLogRecords(type).size() == count;
            }
        };
    }

    @Test
    public void writesReadsExportsAndClearsLogRecords() throws Exception {
        ClassLogger logger = new ClassLogger(LogTest.class, LOGGER_TYPE_IO);
        logger.i("first");
        // The pause gives the two IO records different dates, which fixes their order by date.
        Thread.sleep(5);
        logger.e("second", new IllegalStateException("boom"));
        new ClassLogger(LogTest.class, LOGGER_TYPE_UI).w("other");
        waitFor(count(LOGGER_TYPE_IO, 2));
        waitFor(count(LOGGER_TYPE_UI, 1));
        DBLogger db = DBLogger.getInstance();

        LogRecord newest = db.getLogRecords(LOGGER_TYPE_IO).get(0);
        assertEquals(DBLogger.Severity.Error, newest.getSeverity());
        // An error record's message is the text, a CRLF, then the throwable's class and message.
        assertTrue(newest.getMessage().startsWith("second\r\njava.lang.IllegalStateException: boom"));
        ArrayList<LogRecord> oldestFirst = db.getLogRecordsForExport(LOGGER_TYPE_IO);
        assertEquals("first", oldestFirst.get(0).getMessage());
        String text = db.export(oldestFirst);
        // Each exported record is a "Logger: IO" header with the time, the severity in brackets
        // and the class's simple name, then the message on its own line; records are separated by
        // a blank line, all in CRLF.
        assertTrue(text, text.matches("(?s)Logger: IO [0-9:.]+ \\[INFO\\] LogTest:\r\nfirst\r\n\r\nLogger: IO .* \\[ERROR\\] LogTest:\r\nsecond.*"));

        logger.clear();
        waitFor(count(LOGGER_TYPE_IO, 0));
        // A cutoff at the epoch removes nothing, while one a millisecond past now removes the UI
        // record, so records dated before the cutoff are the ones cleared.
        db.clearOldRecords(new Date(0));
        assertEquals(1, db.getLogRecords(LOGGER_TYPE_UI).size());
        db.clearOldRecords(new Date(System.currentTimeMillis() + 1));
        assertEquals(0, db.getLogRecords(LOGGER_TYPE_UI).size());
    }

    @Test
    public void batchWriteKeepsTypeDateTagSeverityAndMessageOfEachRecord() throws Exception {
        ArrayList<LogRecord> records = new ArrayList<>();
        records.add(new LogRecord(LOGGER_TYPE_BACKUP, new Date(1000), "TagA", DBLogger.Severity.Warning, "one"));
        records.add(new LogRecord(LOGGER_TYPE_BACKUP, new Date(2000), "TagB", DBLogger.Severity.Fatal, "two", new RuntimeException("x")));
        // the records carry their own type, whichever logger writes them
        DBLogger.getLogger(LOGGER_TYPE_UI).log(records);
        waitFor(count(LOGGER_TYPE_BACKUP, 2));

        ArrayList<LogRecord> read = DBLogger.getInstance().getLogRecordsForExport(LOGGER_TYPE_BACKUP);
        for (int i = 0; i < 2; i++) {
            assertEquals(LOGGER_TYPE_BACKUP, read.get(i).getLoggerType());
            // Dates, tags and severities come back unchanged for both records, in the order
            // written, since their dates are 1000 and 2000.
            assertEquals(records.get(i).getDate(), read.get(i).getDate());
            assertEquals(records.get(i).getTag(), read.get(i).getTag());
            assertEquals(records.get(i).getSeverity(), read.get(i).getSeverity());
        }
        assertEquals("one", read.get(0).getMessage());
        assertTrue(read.get(1).getMessage().startsWith("two\r\njava.lang.RuntimeException: x"));
    }

    @Test
    public void failedBatchIsRolledBackAndLaterWritesGoOn() throws Exception {
        ArrayList<LogRecord> records = new ArrayList<>();
        records.add(new LogRecord(LOGGER_TYPE_BACKUP, new Date(), "Tag", DBLogger.Severity.Info, "rolled back"));
        // The null tag makes this record's insert fail, and the test expects the first record to
        // be rolled back with it, leaving no BACKUP records.
        records.add(new LogRecord(LOGGER_TYPE_BACKUP, new Date(), null, DBLogger.Severity.Info, "no tag"));
        DBLogger.getLogger(LOGGER_TYPE_BACKUP).log(records);
        new ClassLogger(LogTest.class, LOGGER_TYPE_UI).i("after");
        // a transaction left open would keep the database locked: this read would never return
        Future<Integer> backupRecords = Executors.newSingleThreadExecutor().submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                waitFor(count(LOGGER_TYPE_UI, 1));
                return DBLogger.getInstance().getLogRecords(LOGGER_TYPE_BACKUP).size();
            }
        });
        // The ten-second limit turns a locked database into a timeout failure instead of a hung
        // test.
        assertEquals(0, (int) backupRecords.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void numberLikeMessageReadsBackAsWritten() throws Exception {
        // The leading zeros must survive, so the message has to be kept as text and not as a
        // number.
        new ClassLogger(LogTest.class, LOGGER_TYPE_UI).i("0042");
        waitFor(count(LOGGER_TYPE_UI, 1));
        assertEquals("0042", DBLogger.getInstance().getLogRecords(LOGGER_TYPE_UI).get(0).getMessage());
    }
}
