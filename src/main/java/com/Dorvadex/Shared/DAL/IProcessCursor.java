/*
 * Contract for turning a cursor's rows into a list of records of type T.
 */
package com.Dorvadex.Shared.DAL;

import android.database.Cursor;

import java.util.ArrayList;

public interface IProcessCursor<T> {
    void process(Cursor cursor);

    ArrayList<T> getProcessedRecords();
}
