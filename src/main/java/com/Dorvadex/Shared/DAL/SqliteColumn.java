/*
 * Describes one column for DAL_Utils.createTable: its name, its kind, its index kind and a
 * nullability clause. The two shortest constructors leave the column unindexed.
 */
package com.Dorvadex.Shared.DAL;

public class SqliteColumn {
    private String _name;
    private DAL_Enums.SqliteColumnTypes _columnType;
    private DAL_Enums.SqliteIndexTypes _indexTypes;
    /**
     * Holds NULL or NOT NULL, which createTable appends after the type; it is not a default value.
     */
    private String _defaultValue;

    public SqliteColumn(String name, DAL_Enums.SqliteColumnTypes columnType) {
        // Nullable by default.
        this(name, columnType, DAL_Enums.SqliteIndexTypes.None, true);
    }

    public SqliteColumn(String name, DAL_Enums.SqliteColumnTypes columnType, boolean nullable) {
        this(name, columnType, DAL_Enums.SqliteIndexTypes.None, nullable);
    }

    public SqliteColumn(String name, DAL_Enums.SqliteColumnTypes columnType, DAL_Enums.SqliteIndexTypes indexType) {
        _name = name;
        _columnType = columnType;
        _indexTypes = indexType;
        // This form offers no nullability choice, so the column is always declared NULL.
        _defaultValue = "NULL";
    }

    public SqliteColumn(String name, DAL_Enums.SqliteColumnTypes columnType, DAL_Enums.SqliteIndexTypes indexTypes, boolean nullable) {
        _name = name;
        _columnType = columnType;
        _indexTypes = indexTypes;
        _defaultValue = nullable ? "NULL" : "NOT NULL";
    }

    public String getName() {
        return _name;
    }

    public DAL_Enums.SqliteColumnTypes getColumnType() {
        return _columnType;
    }

    public DAL_Enums.SqliteIndexTypes getIndexTypes() {
        return _indexTypes;
    }

    public String getDefaultValue() {
        return _defaultValue;
    }

    @Override
    public String toString() {
        return "SqliteColumn{" +
                "_fieldName='" + _name + '\'' +
                ", _columnType=" + _columnType +
                ", _indexTypes=" + _indexTypes +
                ", _defaultValue=" + _defaultValue +
                '}';
    }
}
