package com.Dorvadex.Shared.Log;

import java.util.Date;

/**
 * Log record as represented in the database
 */
public class LogRecord {
    /**
     * Class DB Logger type
     */
    private String _loggerType;

    /**
     * Class Logger date (time)
     */
    private Date _date;

    /**
     * Class logger tag
     */
    private String _tag;

    /**
     * Log severity
     */
    private DBLogger.Severity _severity;

    /**
     * Log message
     */
    private String _message;

    /**
     * Error object if available
     */
    private Throwable _error;

    /**
     * Getter for the logger type
     *
     * @return logger type
     */
    public String getLoggerType() {
        return _loggerType;
    }

    /**
     * Getter for the record date/time
     *
     * @return date/time
     */
    public Date getDate() {
        return _date;
    }

    /**
     * Getter for the log tag
     *
     * @return tag
     */
    public String getTag() {
        return _tag;
    }

    /**
     * Getter for the log severity
     *
     * @return severity
     */
    public DBLogger.Severity getSeverity() {
        return _severity;
    }

    /**
     * Getter for the log message
     *
     * @return message
     */
    public String getMessage() {
        return _message;
    }

    /**
     * Getter for the log error if exists
     *
     * @return error
     */
    public Throwable getError() {
        return _error;
    }

    /**
     * Ctor
     *
     * @param loggerType  type
     * @param date        date
     * @param tag         tag
     * @param severity    severity
     * @param message     message
     */
    public LogRecord(String loggerType, Date date, String tag, DBLogger.Severity severity, String message){
        // Records built here carry no error object; getError() returns null for them.
        this(loggerType, date, tag, severity, message, null);
    }

    /**
     * Ctor
     *
     * @param loggerType  type
     * @param date        date
     * @param tag         tag
     * @param severity    severity
     * @param message     message
     * @param error       error
     */
    public LogRecord(String loggerType, Date date, String tag, DBLogger.Severity severity, String message, Throwable error) {
        _loggerType = loggerType;
        _date = date;
        _tag = tag;
        _severity = severity;
        _message = message;
        _error = error;
    }

    /**
     * Check if record contains an error
     *
     * @return is error record
     */
    public boolean isErrorRecord(){
        // Only Error and Fatal count as error records. A null severity throws NullPointerException
        // here, so every record must be built with a severity.
        return (_severity.equals(DBLogger.Severity.Error) || _severity.equals(DBLogger.Severity.Fatal));
    }
}
