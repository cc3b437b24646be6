package com.Dorvadex.Shared.Log;

/**
 * Logger to act as a proxy between the base DBLogger class and class needing to log so that
 * the class doesn't need to specify Tag on each call to log method
 */
public class ClassLogger {
    private DBLogger _logger;
    private String _logTag;

    /**
     * The tag is the class's simple name, so two classes with the same simple name in different
     * packages log under the same tag.
     */
    public ClassLogger(Class loggerClass, String loggerType) {
        _logger = DBLogger.getLogger(loggerType);
        _logTag = loggerClass.getSimpleName();
    }

    public void v(String message) {
        _logger.v(_logTag, message);
    }

    public void d(String message) {
        _logger.d(_logTag, message);
    }

    public void i(String message) {
        _logger.i(_logTag, message);
    }

    public void w(String message) {
        _logger.w(_logTag, message);
    }

    public void he(Throwable ex) {
        _logger.he(_logTag, ex);
    }

    public void he(String message, Throwable ex) {
        _logger.he(_logTag, message, ex);
    }

    public void he(String message) {
        _logger.he(_logTag, message);
    }

    public void e(Throwable ex) {
        _logger.e(_logTag, ex);
    }

    public void e(String message, Throwable ex) {
        _logger.e(_logTag, message, ex);
    }

    public void e(String message) {
        _logger.e(_logTag, message);
    }

    public void wtf(String message, Throwable ex) {
        _logger.wtf(_logTag, message, ex);
    }

    /**
     * Clears every record of this logger's type, not only the records written through this class.
     */
    public void clear() {
        _logger.clearLogger();
    }
}
