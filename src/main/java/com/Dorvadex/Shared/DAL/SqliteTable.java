/*
 * Pairs a table name with its ordered column descriptions for DAL_Utils.createTable, which emits
 * the columns in list order.
 */
package com.Dorvadex.Shared.DAL;

import java.util.ArrayList;

public class SqliteTable {
    private String _name;
    private ArrayList<SqliteColumn> _columns;

    public SqliteTable(String name, ArrayList<SqliteColumn> columns) {
        _name = name;
        // Keeps the caller's list itself, so later changes to that list show up here.
        _columns = columns;
    }

    public String getName() {
        return _name;
    }

    public ArrayList<SqliteColumn> getColumns() {
        return _columns;
    }

    @Override
    public String toString() {
        return "SqliteTable{" +
                "_name='" + _name + '\'' +
                '}';
    }
}
