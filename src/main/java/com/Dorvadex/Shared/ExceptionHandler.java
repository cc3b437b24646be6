/*
 * Process-wide handler for uncaught exceptions. It appends each crash's time, message, stack trace
 * and cause chain to UnhandledExceptions.txt in a given folder, logs it, then passes it to the
 * handler installed before it. registerExceptionHandler creates the instance and captures that
 * previous handler before replacing it.
 */
package com.Dorvadex.Shared;

import com.Dorvadex.Shared.Log.ClassLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Folder given at registration; any exception while writing there is swallowed.
     */
    private String _filesFolderPath;
    private Thread.UncaughtExceptionHandler _previousHandler;
    private ClassLogger _logger =
        new ClassLogger(ExceptionHandler.class, "Application");


    public static boolean hasErrorsReport() {

        return false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        handle(ex);
        // the previous handler (the platform's ends the process) still gets the crash
        if (_previousHandler != null) {
            _previousHandler.uncaughtException(thread, ex);
        }
    }

    public void handle(Throwable ex) {
        writeExceptionToFile(ex);
        _logger.wtf("Uncaught Exception", ex);
    }

    /**
     * Any failure is swallowed, so reporting a crash can't raise a second exception inside the
     * handler.
     */
    private void writeExceptionToFile(Throwable ex) {
        try {
            String exContent =
                "Unhandled Exception\r\nTime: "
                    + new Date().getTime()
                    + "\r\n"
                    + getExceptionString(ex);
            File exFile = new File(_filesFolderPath, "UnhandledExceptions.txt");
            // start a new file once it grows beyond 10 MB
            if (exFile.exists() && exFile.length() > 10L * 1024 * 1024) {
                exFile.delete();
            }

            if (!exFile.exists()) {
                exFile.createNewFile();
            }
            // true opens the file in append mode, so entries accumulate until the size limit
            // deletes the file.
            FileWriter fileWriter = new FileWriter(exFile, true);
            BufferedWriter bufferWriter = new BufferedWriter(fileWriter);
            try {
                bufferWriter.write(exContent);
            } finally {
                bufferWriter.close();
            }
        } catch (Exception e) {
            // Do nothing - something must really have gone wrong.
        }
    }

    /**
     * Recurses into each cause, appending it under an "Inner exception" heading, so a chain of
     * three throwables yields three traces in order.
     */
    private String getExceptionString(Throwable ex) {
        String exString = "Exception message: " + ex.getMessage();

        exString = exString + "\r\n\r\n Stack trace:";
        for (int i = 0; i < ex.getStackTrace().length; i++) {
            exString = exString + "\r\n" + ex.getStackTrace()[i].toString();
        }

        if (ex.getCause() != null) {
            exString = exString + "\r\n\r\nInner exception:\r\n";
            exString = exString + getExceptionString(ex.getCause());
        }

        return exString;
    }

    public static void registerExceptionHandler(String filesFolderPath) {
        ExceptionHandler exceptionhandler = new ExceptionHandler();
        exceptionhandler._filesFolderPath = filesFolderPath;
        // Captured before replacing it so uncaughtException can chain to it; each further
        // registration adds another link to the chain.
        exceptionhandler._previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(exceptionhandler);
        System.setProperty("sun.awt.exception.handler", ExceptionHandler.class.getName());
    }
}
