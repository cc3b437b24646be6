/*
 * Base for turning each row of a cursor into an object of type T, kept in row order. process
 * clears the list, maps the cursor's column names to indices, then calls the subclass's
 * processCurrentCursorRecord once per row. Subclasses find columns through getColumnIndex, which
 * reads that map. Each process call replaces the records of the previous call.
 */
package com.Dorvadex.Shared.DAL;

import android.database.Cursor;

import com.Dorvadex.Shared.Log.ClassLogger;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class CursorRecordsProcessorBase<T> implements IProcessCursor<T> {
    protected ClassLogger getLogger() {
        return _logger;
    }

    private ArrayList<T> _records;
    /**
     * Entries are only added or replaced, never removed, so names from an earlier cursor stay
     * mapped.
     */
    private Hashtable<String, Integer> _columnsIndicesMap;
    private ClassLogger _logger;

    public CursorRecordsProcessorBase() {
        _records = new ArrayList<T>();
        _columnsIndicesMap = new Hashtable<String, Integer>();
        _logger = new ClassLogger(getClass(), "DAL");
    }

    /**
     * Returns the live list rather than a copy, and the next process call clears it.
     */
    public ArrayList<T> getProcessedRecords() {
        return _records;
    }

    /**
     * Extracts the cursor records into T instances, one per record, via processCurrentCursorRecord.
     * <p/>
     * Implementations of processCurrentCursorRecord should use getColumnIndex to find the index of
     * each column. Index of columns is held in the _columnsIndicesMap hashtable.
     *
     * @param cursor
     */
    public void process(Cursor cursor) {
        _records.clear();

        if (cursor.moveToFirst()) {
            // init runs only after moveToFirst succeeds, so an empty cursor leaves the list empty
            // and the map unchanged.
            init(cursor);
            do {
                T record = processCurrentCursorRecord(cursor);

                _records.add(record);

            } while (cursor.moveToNext());
        }
    }

    private void init(Cursor cursor) {
        String[] columnsNames = cursor.getColumnNames();

        for (int colIdx = 0; colIdx < columnsNames.length; colIdx++) {
            String columnName = columnsNames[colIdx];

            _columnsIndicesMap.put(columnName, cursor.getColumnIndex(columnName));
        }
    }

    protected abstract T processCurrentCursorRecord(Cursor cursor);

    /**
     * Returns -1 and logs a warning when the name was not among the cursor's columns, e.g. a
     * misspelled column name.
     */
    protected int getColumnIndex(String columnName) {
        int index = -1;

        if (_columnsIndicesMap.containsKey(columnName)) {
            index = _columnsIndicesMap.get(columnName);
        } else {
            _logger.w(this.getClass().getName() + ".getColumnIndex - could not find index of " + columnName);
        }

        return index;
    }
}
