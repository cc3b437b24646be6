/*
 * Writes chosen tables of an open SQLite database to an XML document of Database, table, row and
 * col elements, the layout DAL_Utils.importDBFromXML reads back. exportData walks sqlite_master.
 * For each entry whose name is in the requested set, exportTable reads every row and emits each
 * column through the inner Exporter. Exporter builds the whole document in memory in a
 * StringWriter and writes it to the file only when close runs. Null column values are written as
 * the text NULL.
 */
package com.Dorvadex.Shared.DAL;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.Dorvadex.Shared.Log.ClassLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashSet;

import org.xmlpull.v1.XmlSerializer;

public class DatabaseDump {
    /**
     * Element and attribute names used by the writer; the importer matches the same literals.
     */
    class Tags {
        static final String DB_TAG_NAME = "Database";
        static final String DB_NAME_ATTR_NAME = "name";
        static final String DB_VERSION_ATTR_NAME = "version";
        static final String TABLE_TAG_NAME = "table";
        static final String TABLE_NAME_ATTR_NAME = "name";
        static final String ROW_TAG_NAME = "row";
        static final String COLUMN_TAG_NAME = "col";
        static final String COLUMN_NAME_ATTR_NAME = "name";
    }

    /**
     * Lets the caller rewrite each column's text before it is written. It receives null for SQL
     * NULL and may return null, which is written as NULL.
     */
    public interface IColumnValueConverter {
        public String convert(String columnName, String cursorValue);
    }

    private SQLiteDatabase _db;

    private ClassLogger _logger;

    public DatabaseDump(SQLiteDatabase db) {
        _logger = new ClassLogger(DatabaseDump.class, "DAL");
        _db = db;
    }

    /**
     * Writes XML in call order; callers must pair each start call with its end call so the
     * elements nest.
     */
    class Exporter {
        private XmlSerializer _xml;
        private StringWriter _writer;
        private FileOutputStream _file;

        public Exporter(String destinationXml) throws IOException {
            _xml = Xml.newSerializer();
            _writer = new StringWriter();

            _xml.setOutput(_writer);
            _xml.startDocument("UTF-8", true);

            // The destination is opened at once, so an existing file is replaced even if the export
            // later fails.
            _file = new FileOutputStream(new File(destinationXml));
        }

        /**
         * endDocument closes any start tags still open, so a failed export still yields a complete
         * document. The buffered text is then written to the file in one write.
         */
        public void close() throws IOException {
            _xml.endDocument();
            _xml.flush();

            _file.write(_writer.toString().getBytes());
            _file.close();
        }

        public void startDbExport(String dbName, int dbVersion) throws IOException {
            _xml.startTag("", Tags.DB_TAG_NAME);
            _xml.attribute("", Tags.DB_NAME_ATTR_NAME, dbName);
            _xml.attribute("", Tags.DB_VERSION_ATTR_NAME, Integer.toString(dbVersion));
        }

        public void endDbExport() throws IOException {
            _xml.endTag("", Tags.DB_TAG_NAME);
        }

        public void startTable(String tableName) throws IOException {
            _xml.startTag("", Tags.TABLE_TAG_NAME);
            _xml.attribute("", Tags.TABLE_NAME_ATTR_NAME, tableName);
        }

        public void endTable() throws IOException {
            _xml.endTag("", Tags.TABLE_TAG_NAME);
        }

        public void startRow() throws IOException {
            _xml.startTag("", Tags.ROW_TAG_NAME);
        }

        public void endRow() throws IOException {
            _xml.endTag("", Tags.ROW_TAG_NAME);
        }

        public void addColumn(String name, String val) throws IOException {
            _xml.startTag("", Tags.COLUMN_TAG_NAME);
            _xml.attribute("", Tags.COLUMN_NAME_ATTR_NAME, name);
            // A null value becomes the text NULL, which the importer maps back to null.
            _xml.text(val == null ? "NULL" : val);
            _xml.endTag("", Tags.COLUMN_TAG_NAME);
        }
    }

    /**
     * Opens the destination first, then writes the Database element with the connection's schema
     * version. It then writes each requested table in sqlite_master order; names in the set that
     * sqlite_master does not list are never visited.
     */
    public void exportData(String dbName, String destinationXml, HashSet<String> tables, IColumnValueConverter converter)
            throws IOException {
        Exporter exporter = new Exporter(destinationXml);

        try {
            exporter.startDbExport(dbName, _db.getVersion());

            String sql = "SELECT * FROM sqlite_master";

            Cursor cur = _db.rawQuery(sql, new String[0]);

            cur.moveToFirst();

            // On an empty cursor, moveToFirst leaves the position at the count, so the loop does
            // not run; moveToNext past the last row ends it the same way.
            while (cur.getPosition() < cur.getCount()) {
                // sqlite_master also lists indexes, views and triggers, and only entries whose
                // names are in the set are exported.
                String tableName = cur.getString(cur.getColumnIndex("name"));

                if (tables.contains(tableName)) {
                    try {
                        exportTable(exporter, tableName, converter);
                    } catch (Exception exception) {
                        // A failing table is logged and ends with what was written before the
                        // failure; the export carries on with the remaining tables.
                        _logger.he("E exporting table " + tableName, exception);
                    }
                }

                cur.moveToNext();
            }

            cur.close();

            exporter.endDbExport();
        } finally {
            // ends the document and closes the destination file, also after a failure
            exporter.close();
        }
    }

    /**
     * Writes one table element with a row element per record and a col per column, in the cursor's
     * column order. An empty table still yields an empty table element, because startTable runs
     * before the loop.
     */
    private void exportTable(Exporter exporter, String tableName, IColumnValueConverter converter) throws IOException {
        String sql = "select * from " + tableName;

        Cursor cur = _db.rawQuery(sql, new String[0]);

        int columnCount = cur.getColumnCount();

        cur.moveToFirst();

        exporter.startTable(tableName);

        try {
            while (cur.getPosition() < cur.getCount()) {
                exporter.startRow();

                try {
                    for (int idx = 0; idx < columnCount; idx++) {
                        String name = cur.getColumnName(idx);
                        String val;

                        if (converter != null) {
                            // The converter gets the cursor's string form of the column, or null
                            // for SQL NULL.
                            val = converter.convert(name, cur.getString(idx));
                        } else {
                            val = cur.getString(idx);
                        }

                        exporter.addColumn(name, val);
                    }
                } finally {
                    // a column that fails to read or convert still leaves the row and table closed
                    exporter.endRow();
                }

                cur.moveToNext();
            }
        } finally {
            // Closes the cursor and the table element even when a row fails, so the document stays
            // nested and exportData can move on.
            cur.close();

            exporter.endTable();
        }
    }

}
