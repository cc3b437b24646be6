/*
 * Writes log records for one logger type into a single SQLite table and reads them back as
 * LogRecord lists or formatted text. getLogger keeps one instance per type, and each instance
 * stamps its own type on the records it writes. Every write and type-wide delete is queued on a
 * shared thread pool and goes through the database of the lazily created getInstance helper. Reads
 * build one SELECT that is filtered by type, newest first and optionally limited, then run it
 * through a LogRecordsProcessor. exportDBToZipFile gathers an XML dump, text exports, system info
 * and other debug files into one zip, then deletes the gathered files.
 */
package com.Dorvadex.Shared.Log;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.Dorvadex.Shared.AppSettings;
import com.Dorvadex.Shared.DAL.DAL_Enums;
import com.Dorvadex.Shared.DAL.DAL_Utils;
import com.Dorvadex.Shared.DAL.DatabaseDump;
import com.Dorvadex.Shared.DAL.SqliteColumn;
import com.Dorvadex.Shared.DAL.SqliteTable;
import com.Dorvadex.Shared.DorvadexApplication;
import com.Dorvadex.Shared.Utils.DateTimeUtils;
import com.Dorvadex.Shared.Utils.DateUtils;
import com.Dorvadex.Shared.Utils.FileUtils;
import com.Dorvadex.Shared.Utils.RootUtils;
import com.Dorvadex.Shared.Zip;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Logger for logging errors and trace information into database.
 * The db is protected from too many records causing sqlite db to not work due to resources via
 * a clearOldRecords method and calls using a limit parameter
 */
public class DBLogger extends SQLiteOpenHelper {

    /**
     * Stored by name, through toString, in the Severity column, and shown upper-cased in text
     * exports.
     */
    public enum Severity {
        Verbose, Debug, Info, Warning, HandledError, Error, Fatal
    }

    /**
     * Database name used by the helper constructor and again by the XML dump in exportDBToZipFile.
     */
    public static String DB_NAME = "LoggerDB";
    public static String LOGGER_TABLE_NAME = "Logs";
    /**
     * Default type for instances not made by getLogger; getProcessor treats it like ALL, so it
     * never narrows a query.
     */
    public static final String LOGGER_TYPE_UNSET = "UnSet";
    public static final String LOGGER_TYPE_UI = "UI";
    /**
     * Means "no type filter" in getProcessor; getLogger refuses to build a logger for it.
     */
    public static final String LOGGER_TYPE_ALL = "ALL";
    public static final String LOGGER_TYPE_SCHEDULE = "Schedule";
    public static final String LOGGER_TYPE_IO = "IO";
    public static final String LOGGER_TYPE_LICENSE = "Licensing";
    public static final String LOGGER_TYPE_SETTINGS = "Settings";
    public static final String LOGGER_TYPE_ROOT = "Root";
    public static final String LOGGER_TYPE_GA = "GA";
    public static final String LOGGER_TYPE_DAL = "DAL";
    public static final String LOGGER_TYPE_BACKUP = "Backup";
    public static final String LOGGER_TYPE_APPLICATION = "Application";

    /**
     * createTables adds these columns in this order, and the batch insert in log(ArrayList) binds
     * its five positions in the same order.
     */
    public static String LOGGER_TABLE_LOGGER_TYPE_COLUMN = "Logger";
    public static String LOGGER_TABLE_DATE_COLUMN = "Date";
    public static String LOGGER_TABLE_TAG_COLUMN = "Tag";
    public static String LOGGER_TABLE_SEVERITY_COLUMN = "Severity";
    public static String LOGGER_TABLE_MESSAGE_COLUMN = "Message";

    /**
     * Written into every record this instance logs; only getLogger sets it to anything other than
     * UNSET.
     */
    private String _loggerType;
    private static Hashtable<String, Date> _sessionsTimeStamps = new Hashtable<String, Date>();
    /**
     * One logger per exact type string, filled only inside the synchronized getLogger.
     */
    private static Hashtable<String, DBLogger> _loggersCache = new Hashtable<String, DBLogger>();
    /**
     * Core and maximum size both equal the processor count, and the queue is unbounded, so extra
     * tasks wait rather than add threads. With several threads, queued inserts can run in any
     * order, so row order follows each record's Date, not the order of the calls.
     */
    private static ThreadPoolExecutor _tpExecutor = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),
            Runtime.getRuntime().availableProcessors(),
            1, TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>());

    /**
     * Shared helper whose database every cached logger writes to and reads from.
     */
    private static DBLogger _instance = null;
    /**
     * Lazy init; the reads and writes of the other loggers all go through this one helper's
     * database.
     */
    public synchronized static DBLogger getInstance() {
        // Created on first use under the class lock, so concurrent first calls still make only one
        // helper.
        if (_instance == null) {
            _instance = new DBLogger();
        }

        return _instance;
    }

    /**
     * SQLiteOpenHelper keeps its opened database, so going through getInstance makes every logger
     * share that one connection instead of opening its own.
     */
    private SQLiteDatabase getInstanceReadableDatabase() {
        return getInstance().getReadableDatabase();
    }

    private SQLiteDatabase getInstanceWritableDatabase() {
        return getInstance().getWritableDatabase();
    }

    /**
     * Schema version 3; opening a database stored with a lower version runs onUpgrade, which
     * discards the old rows.
     */
    public DBLogger() {
        super(DorvadexApplication.getGlobalApplicationContext(null), DB_NAME, null, 3);
        _loggerType = DBLogger.LOGGER_TYPE_UNSET;
    }


    /**
     * Throws IllegalArgumentException for ALL in any letter case. The cache key is case-sensitive,
     * so "ui" and "UI" give two loggers that write different type values.
     */
    public synchronized static DBLogger getLogger(String loggerType) {
        if (loggerType.equalsIgnoreCase(LOGGER_TYPE_ALL))
            throw new IllegalArgumentException("Cannot create 'AllLoggers' logger, need to specify specific logger type");

        if (!_loggersCache.containsKey(loggerType)) {
            DBLogger logger = new DBLogger();
            logger._loggerType = loggerType;
            _loggersCache.put(loggerType, logger);
        }

        return _loggersCache.get(loggerType);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates only the Logs table; the schema comes entirely from createTables.
        createTables(db);
    }

    /**
     * The four filter and sort columns get indexes; the message column, which holds long stack
     * traces, does not.
     */
    private void createTables(SQLiteDatabase db) {
        ArrayList<SqliteColumn> columns = new ArrayList<SqliteColumn>();

        columns.add(new SqliteColumn(LOGGER_TABLE_LOGGER_TYPE_COLUMN, DAL_Enums.SqliteColumnTypes.Enum, DAL_Enums.SqliteIndexTypes.Index));
        columns.add(new SqliteColumn(LOGGER_TABLE_DATE_COLUMN, DAL_Enums.SqliteColumnTypes.Date, DAL_Enums.SqliteIndexTypes.Index));
        columns.add(new SqliteColumn(LOGGER_TABLE_TAG_COLUMN, DAL_Enums.SqliteColumnTypes.Text, DAL_Enums.SqliteIndexTypes.Index));
        columns.add(new SqliteColumn(LOGGER_TABLE_SEVERITY_COLUMN, DAL_Enums.SqliteColumnTypes.Enum, DAL_Enums.SqliteIndexTypes.Index));
        columns.add(new SqliteColumn(LOGGER_TABLE_MESSAGE_COLUMN, DAL_Enums.SqliteColumnTypes.Text));

        DAL_Utils.createTable(db, new SqliteTable(LOGGER_TABLE_NAME, columns));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored log row, then rebuilds the empty table.
        DAL_Utils.dropTable(db, LOGGER_TABLE_NAME);
        onCreate(db);
    }

    /**
     * A limit of 0 adds no LIMIT clause, so this returns every record of every type, newest first.
     */
    public ArrayList<LogRecord> getLogRecords() {
        return getLogRecords(0);
    }

    public ArrayList<LogRecord> getLogRecords(int limit) {
        return getLogRecords(LOGGER_TYPE_ALL, limit);
    }

    public ArrayList<LogRecord> getLogRecords(String loggerType) {
        return getLogRecords(loggerType, 0);
    }

    /**
     * Passing descending = true keeps the query's newest-first order.
     */
    public ArrayList<LogRecord> getLogRecords(String loggerType, int limit) {
        LogRecordsProcessor processor = getProcessor(loggerType, true, limit);
        return processor.getProcessedRecords();
    }

    /**
     * Export lists are oldest first. By default they hold the newest 1000 rows of all types, so
     * with 1500 rows the oldest 500 are left out.
     */
    public ArrayList<LogRecord> getLogRecordsForExport() {
        return getLogRecordsForExport(LOGGER_TYPE_ALL);
    }

    public ArrayList<LogRecord> getLogRecordsForExport(String loggerType) {
        return getLogRecordsForExport(loggerType, 1000);
    }

    public ArrayList<LogRecord> getLogRecordsForExport(String loggerType, int limit) {
        LogRecordsProcessor processor = getProcessor(loggerType, false, limit);
        return processor.getProcessedRecords();
    }

    /**
     * The cutoff is the current time minus 86,400,000 ms, that is 24 hours.
     */
    public void clearOldRecords() {
        Date min24Hours =  DateUtils.addMillis(new Date(), -1L * 1000 * 60 * 60 * 24);
        clearOldRecords(min24Hours);
    }

    /**
     * Runs on the caller's thread, unlike log writes, and deletes rows whose millisecond Date is
     * below the cutoff.
     */
    public void clearOldRecords(Date minDateToKeep) {
        getWritableDatabase().delete(LOGGER_TABLE_NAME,
                                        LOGGER_TABLE_DATE_COLUMN + "<" + minDateToKeep.getTime(),
                                        null);
    }

    /**
     * Returns the zip path on success; on any exception not caught inside, it logs the failure and
     * returns an empty string.
     */
    public  String exportDBToZipFile(String dbDestinationFolder) {
        String zipDestinationFile = "";
        try {
            AppSettings settings = new AppSettings();

            // The prefix is manufacturer, model, an optional root segment and
            // day_month_hour_minute, with spaces turned into underscores. For example "Big Maker"
            // and "Phone 2" give "Big_Maker_Phone_2_…". The root segment is omitted when the app
            // needs no root; otherwise it reflects the last root attempt.
            String filePrefix = Build.MANUFACTURER.replace(" ","_") + "_" +
                    Build.MODEL.replace(" ", "_") + "_" +
                    (DorvadexApplication.getCurrent().getRootRequirement() == DorvadexApplication.ApplicationRootRequirement.None ? "" : (settings.isRootAcquiredOnLastAttempt()? "rooted_" : "not_rooted_")) +
                    DateFormat.format("dd_MM_HH_mm", new Date()).toString();

            String dbDestinationTextFile = dbDestinationFolder + "/" + filePrefix + ".txt";
            String licensingTextFile = dbDestinationFolder + "/" + filePrefix + "_" + "Licensing.txt";
            String dbDestinationFile = dbDestinationFolder + "/" + filePrefix + ".xml";
            zipDestinationFile = dbDestinationFolder + "/" + filePrefix + ".zip";

            HashSet<String> tables = new HashSet<String>();
            tables.add(LOGGER_TABLE_NAME);

            // The identity converter writes every column value into the XML unchanged.
            DAL_Utils.exportDBToXML(DBLogger.this, DB_NAME, tables, dbDestinationFile,
                    new DatabaseDump.IColumnValueConverter() {
                        @Override
                        public String convert(String column, String value) {
                                    return value;
                        }
                    });



            ArrayList<String> fileList = new ArrayList<String>();

            // The XML dump goes in first; each later file is added only after it has been written.
            fileList.add(dbDestinationFile);
            // Failures here are only written to the Android log, so the zip is still built without
            // this text file.
            try {
                String logExport = export(getLogRecordsForExport());
                PrintWriter pw = new PrintWriter(new FileWriter(dbDestinationTextFile));
                pw.println(logExport);
                pw.close();
                fileList.add(dbDestinationTextFile);
            } catch (Throwable ex) {
                Log.e(DorvadexApplication.getCurrent().getLogTag(), "LogExportError: " + ex.getMessage());
            }

            try {
                // Licensing gets its own text file holding its newest 100 records, oldest first.
                String logExport = export(getLogRecordsForExport(DBLogger.LOGGER_TYPE_LICENSE, 100));
                PrintWriter pw = new PrintWriter(new FileWriter(licensingTextFile));
                pw.println(logExport);
                pw.close();
                fileList.add(licensingTextFile);
            } catch (Throwable ex) {
                Log.e(DorvadexApplication.getCurrent().getLogTag(), "LogExportError: " + ex.getMessage());
            }

            // The unhandled exceptions trace lives in the app storage folder and is included only
            // if it exists.
            File unhandledExceptionsTraceFile = new File(settings.getApplicationStorageFolderUri(), "UnhandledExceptions.txt");
            if (unhandledExceptionsTraceFile.exists())
                fileList.add(unhandledExceptionsTraceFile.getAbsolutePath());

            fileList.addAll(DorvadexApplication.getCurrent().writeDebugReportFiles());

            // SysInfo.txt is written to the app's files directory rather than the destination
            // folder.
            String sysInfoFile = new File(DorvadexApplication.getGlobalApplicationContext().getFilesDir(), "SysInfo.txt").getAbsolutePath();
            try {
                PrintWriter pw = new PrintWriter(new FileWriter(sysInfoFile));
                pw.println("Manufacturer: " + Build.MANUFACTURER);
                pw.println("Device:" + Build.DEVICE);
                pw.println("Model: " + Build.MODEL);
                pw.println("API: " + Build.VERSION.SDK_INT);

                // write app info
                try {
                    PackageInfo packageInfo = DorvadexApplication.getCurrent().getPackageManager().getPackageInfo(DorvadexApplication.getCurrent().getPackageName(), 0);
                    pw.println("App Version: " + packageInfo.versionName + " (" + packageInfo.versionCode + ")");
                } catch (Exception e) {}

                // write installed packages
                try {
                    pw.println("Installed apps:");
                    List<ApplicationInfo> packages = DorvadexApplication.getCurrent().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                    for (ApplicationInfo packageInfo : packages) {
                        // Only apps whose FLAG_SYSTEM bit is clear are listed.
                        if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                            pw.println(getNonLocalizedAppLabel(packageInfo) + " (" + packageInfo.packageName + ")");
                    }
                } catch (Exception e) {
                }

                pw.close();
                fileList.add(sysInfoFile);
            } catch (Exception ex) {

            }

            // Files that need root are copied into the destination folder through RootUtils, and a
            // copy is listed only if it exists afterwards.
            if (settings.isRootAcquiredOnLastAttempt()) {
                ArrayList<String> rootedDebugReportFiles = DorvadexApplication.getCurrent().getRootedDeviceDebugReportFiles();
                for (String file : rootedDebugReportFiles) {
                    if (new File(file).exists()) {
                        RootUtils.copyFile(file, new File(dbDestinationFolder, FileUtils.getFileName(file)).getAbsolutePath());
                        if (new File(dbDestinationFolder, FileUtils.getFileName(file)).exists())
                            fileList.add(new File(dbDestinationFolder, FileUtils.getFileName(file)).getAbsolutePath());
                    }
                }
            }

            // After compressing, every listed file is deleted, including the unhandled exceptions
            // trace and the files returned by writeDebugReportFiles.
            Zip.compress(fileList,  zipDestinationFile);

            for (String file : fileList) {
                try {
                    if (new File(file).exists())
                        new File(file).delete();
                } catch (Exception ex) { }
            }
        } catch (Exception ex) {
            // This error is itself queued as a DAL-type row in this database.
            new ClassLogger(DBLogger.class, DBLogger.LOGGER_TYPE_DAL).e("Export logs DB to " + dbDestinationFolder + " failed", ex);
            zipDestinationFile = "";
        }

        return zipDestinationFile;
    }

    /**
     * Queued on the pool and returns before the delete runs; the lock covers only the submission.
     * Rows match on the exact type string.
     */
    public synchronized void clearLogger(final String loggerType) {
        _tpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DBLogger.this.getInstanceWritableDatabase().delete(LOGGER_TABLE_NAME,
                                                                    LOGGER_TABLE_LOGGER_TYPE_COLUMN + "=?",
                                                                    new String[] { loggerType });
            }
        });
    }

    /**
     * Clears this instance's own type, which is UNSET for getInstance.
     */
    public void clearLogger() {
        clearLogger(_loggerType);
    }

    public void v(String tag, String message) {
        log(tag, Severity.Verbose, message);
    }

    public void d(String tag, String message) {
        log(tag, Severity.Debug, message);
    }

    public void i(String tag, String message) {
        log(tag, Severity.Info, message);
    }

    public void w(String tag, String message) {
        log(tag, Severity.Warning, message);
    }

    /**
     * Each he and e overload ends in log, with the full stack trace appended after a CRLF when a
     * Throwable is given.
     */
    public void he(String tag, Throwable ex) {
        he(tag, getExceptionMessage(ex));
    }

    public void he(String tag, String message, Throwable ex) {
        he(tag, message + "\r\n" + getExceptionMessage(ex));
    }

    public void he(String tag, String message) {
        log(tag, Severity.HandledError, message);
    }

    public void e(String tag, Throwable ex) {
        e(tag, getExceptionMessage(ex));
    }

    public void e(String tag, String message, Throwable ex) {
        e(tag, message + "\r\n" + getExceptionMessage(ex));
    }

    public void e(String tag, String message) {
        log(tag, Severity.Error, message);
    }

    /**
     * Fatal is the only severity used by wtf, and it always carries a stack trace.
     */
    public void wtf(String tag, String message, Throwable ex) {
        log(tag, Severity.Fatal, message + "\r\n" + getExceptionMessage(ex));
    }

    /**
     * Unlike the export files, this text lists all records newest first, with no limit.
     */
    public String export() {
        return export(getLogRecords());
    }

    public String export(ArrayList<LogRecord> records) {
        return getRecordsString(records);
    }

    /**
     * The record gets its time here, at the call, so a delayed insert still keeps the moment the
     * event was logged.
     */
    private void log(String tag, Severity severity, String message) {
        log(new LogRecord(_loggerType, new Date(), tag, severity, message));
    }

    /**
     * The insert runs on a pool thread; any error attached to the record is folded into the
     * message column by getMessageString.
     */
    public synchronized void log(final LogRecord record) {
        _tpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                cv.put(LOGGER_TABLE_LOGGER_TYPE_COLUMN, record.getLoggerType());
                cv.put(LOGGER_TABLE_DATE_COLUMN, record.getDate().getTime());
                cv.put(LOGGER_TABLE_TAG_COLUMN, record.getTag());
                cv.put(LOGGER_TABLE_SEVERITY_COLUMN, record.getSeverity().toString());
                cv.put(LOGGER_TABLE_MESSAGE_COLUMN, getMessageString(record));
                DBLogger.this.getInstanceWritableDatabase().insert(LOGGER_TABLE_NAME, null, cv);
            }
        });
    }

    /**
     * All records are inserted in one transaction on a pool thread, so the batch is stored in full
     * or not at all.
     */
    public synchronized void log(final ArrayList<LogRecord> records) {

        _tpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Positional insert with five parameters; it must match the table's column count
                // and order.
                String sql = "INSERT INTO " + LOGGER_TABLE_NAME + " VALUES (?, ?, ?, ?, ?);";
                // One statement is compiled and rebound for every record, which avoids compiling
                // the SQL once per row.
                SQLiteStatement statement = DBLogger.this.getInstanceWritableDatabase().compileStatement(sql);
                DBLogger.this.getInstanceWritableDatabase().beginTransaction();
                try {
                    // Each record's logger type, date, tag, severity and message are bound to positions 1 to 5.
                    for (int lri = 0; lri < records.size(); lri++) {
                        statement.clearBindings();
                        statement.bindString(1, records.get(lri).getLoggerType());
                        statement.bindLong(2, records.get(lri).getDate().getTime());
                        statement.bindString(3, records.get(lri).getTag());
                        statement.bindString(4, records.get(lri).getSeverity().toString());
                        statement.bindString(5, getMessageString(records.get(lri)));
                        statement.execute();
                    }
                    DBLogger.this.getInstanceWritableDatabase().setTransactionSuccessful();
                } finally {
                    // If a bind or execute throws, the batch is rolled back and the database freed.
                    DBLogger.this.getInstanceWritableDatabase().endTransaction();
                    statement.close();
                }
            }
        });
    }

    /**
     * The CRLF separator is added only when the message is non-empty. For example, "x" with an
     * error gives "x\r\n" plus the trace, and "" with an error gives just the trace.
     */
    private static String getMessageString(LogRecord record) {
        String message = record.getMessage();
        if (record.getError() != null) {
            message +=  (record.getMessage() != null && !TextUtils.isEmpty(record.getMessage()) ? "\r\n" : "");
            message += getExceptionMessage(record.getError());
        }

        return message;
    }

    /**
     * A null Throwable produces an empty string, because the cause loop in joinStackTrace never
     * runs.
     */
    public static String getExceptionMessage(Throwable ex) {
        StringWriter writer = null;
        try {
            writer = new StringWriter();
            joinStackTrace(ex, writer);
            return writer.toString();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex2) {}
            }
        }
    }

    /**
     * Walks the cause chain. Each throwable prints its toString and one "\tat " line per frame,
     * and "Caused by:" appears only before a real cause. For example, a RuntimeException wrapping
     * an IOException gives two header-plus-frames blocks separated by "Caused by:" and a blank
     * line.
     */
    private static void joinStackTrace(Throwable throwable, StringWriter writer) {
        PrintWriter printer = null;
        try {
            printer = new PrintWriter(writer);

            Throwable t = throwable;
            while (t != null) {
                printer.println(t);
                StackTraceElement[] trace = t.getStackTrace();
                for (int i = 0; i < trace.length; i++)
                    printer.println("\tat " + trace[i]);

                t = t.getCause();
                if (t != null)
                    printer.println("Caused by:\r\n");
            }
        } finally {
            if (printer != null)
                printer.close();
        }
    }

    /**
     * Records are separated by a blank line. Each record has a header such as "Logger: UI <time>
     * [ERROR] Tag:", then the message on the following line.
     */
    private String getRecordsString(ArrayList<LogRecord> records) {
        String recordsString = "";

        for (int lri = 0; lri < records.size(); lri++) {
            if (lri > 0)
                recordsString += "\r\n\r\n";

            LogRecord record = records.get(lri);
            recordsString += ("Logger: " + record.getLoggerType() + " " +
                                DateTimeUtils.getInstance(DorvadexApplication.getGlobalApplicationContext()).getFormattedTimeForLog(record.getDate()) + " " +
                                "[" + record.getSeverity().toString().toUpperCase() + "]" + " " +
                                 record.getTag()+ ":" + "\r\n" +
                                getMessageString(record));
        }

        return recordsString;
    }

   /**
    * Reads the other app's label with its resources forced to an English locale. If that fails,
    * for example when labelRes is 0, it falls back to the localized loadLabel.
    */
   private String getNonLocalizedAppLabel(ApplicationInfo appInfo) {
        String appLabel = "";

        try {
            Configuration config = new Configuration();
            config.locale = new Locale("en");

            Resources res = DorvadexApplication.getCurrent().getPackageManager().getResourcesForApplication(appInfo.packageName);
            res.updateConfiguration(config, DorvadexApplication.getCurrent().getBaseContext().getResources().getDisplayMetrics());

            appLabel = res.getString(appInfo.labelRes);
        } catch(Exception ex) {
            appLabel = appInfo.loadLabel(DorvadexApplication.getCurrent().getPackageManager()).toString();
        }

        return appLabel;
    }

    /**
     * Newest first, with no limit.
     */
    private LogRecordsProcessor getProcessor(String loggerType) {
        return getProcessor(loggerType, true, 0);
    }

    /**
     * The query always sorts newest first, so a LIMIT keeps the newest rows; single quotes are
     * doubled, so a'b is matched as 'a''b'.
     */
    private LogRecordsProcessor getProcessor(String loggerType, boolean descending, int limit) {
        String sql = "SELECT * FROM " + LOGGER_TABLE_NAME;
        if (!loggerType.equalsIgnoreCase(LOGGER_TYPE_UNSET)  && !loggerType.equalsIgnoreCase(LOGGER_TYPE_ALL))
             sql += " WHERE " + LOGGER_TABLE_LOGGER_TYPE_COLUMN  + "=" + "'" + loggerType.replace("'", "''") + "'";

        sql += " ORDER BY " + LOGGER_TABLE_DATE_COLUMN + " DESC";

        if (limit > 0)
            sql += " LIMIT " + limit;

        LogRecordsProcessor processor = new LogRecordsProcessor();
        DAL_Utils.executeReadSql(getInstanceReadableDatabase(), sql, processor);

        // The list is reversed in place after the limit is applied, giving oldest first. Callers
        // see this only if getProcessedRecords returns the same list on each call.
        if (!descending) {
            Collections.reverse(processor.getProcessedRecords());
        }

        return processor;
    }


}
