package com.Dorvadex.Shared.Log;

import android.database.Cursor;

import com.Dorvadex.Shared.DAL.CursorRecordsProcessorBase;

import java.util.ArrayList;
import java.util.Date;

/**
 * Cursor processor for log records
 *
 * Collects error records while processing
 */
public class LogRecordsProcessor extends CursorRecordsProcessorBase<LogRecord> {
    /**
     * Current errors in result set
     */
    private ArrayList<LogRecord> _errors;

    /**
     * Getter for the error records
     *
     * @return errors
     */
    public ArrayList<LogRecord> getErrors(){
        // The list is live and keeps growing for as long as this processor reads rows; callers see
        // every error record collected so far.
        return _errors;
    }

    /**
     * Ctor
     */
    public LogRecordsProcessor(){
        _errors = new ArrayList<>();
    }

    /**
     * Process a single log record out of the cursor
     *
     * @param currentCursor   current cursor
     * @return log record view
     */
    @Override
    protected LogRecord processCurrentCursorRecord(Cursor currentCursor) {
        // The date column holds epoch milliseconds, which are converted back into a Date below.
        String loggerType = currentCursor.getString(getColumnIndex(DBLogger.LOGGER_TABLE_LOGGER_TYPE_COLUMN));
        Date date = new Date();
        date.setTime(currentCursor.getLong(getColumnIndex(DBLogger.LOGGER_TABLE_DATE_COLUMN)));
        String tag = currentCursor.getString(getColumnIndex(DBLogger.LOGGER_TABLE_TAG_COLUMN));
        // valueOf needs the stored text to match an enum constant name exactly; any other value,
        // or a null column, throws and aborts processing.
        DBLogger.Severity severity = DBLogger.Severity.valueOf(currentCursor.getString(getColumnIndex(DBLogger.LOGGER_TABLE_SEVERITY_COLUMN)));
        String message = currentCursor.getString(getColumnIndex(DBLogger.LOGGER_TABLE_MESSAGE_COLUMN));

        LogRecord logRecord = new LogRecord(loggerType, date, tag, severity, message);

        // The record is still returned after being collected, so error records appear both here
        // and in the full result.
        if(logRecord.isErrorRecord()){
            _errors.add(logRecord);
        }

        return logRecord;
    }
}
