/*
 * Static helpers for an Android SQLite database. They copy the database file in and out, dump
 * chosen tables to XML, and feed such XML back through a caller's helper. They also build tables
 * and indexes from SqliteTable descriptions and run read queries through a cursor processor. The
 * XML import buffers each table's rows until the table's closing tag, then replays each row as one
 * tableRowEntry call followed by its columnEntry calls. Table and column names are joined straight
 * into the SQL text.
 */
package com.Dorvadex.Shared.DAL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Dorvadex.Shared.KeyValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DAL_Utils {

  /**
   * getWritableDatabase opens the database, creating it if needed, so its file path is known. The
   * helper is then closed before the file is overwritten with the source. When the source file
   * does not exist, the method returns false and leaves the database file as it was. A failed copy
   * throws IOException.
   */
  public static boolean importDB(SQLiteOpenHelper db, String dbSourceFile) throws IOException {
    String dbPath = db.getWritableDatabase().getPath();
    db.close();

    File newDb = new File(dbSourceFile);
    File oldDb = new File(dbPath);
    boolean importedSuccessfully = false;

    if (newDb.exists()) {
      // Only the input stream is closed here, because copyFile closes the output stream when it
      // closes that stream's channel.
      FileInputStream source = new FileInputStream(newDb);
      try {
        copyFile(source, new FileOutputStream(oldDb));
      } finally {
        source.close();
      }
      // Open the copied database once through the helper, then close it.
      db.getWritableDatabase().close();
      importedSuccessfully = true;
    }

    return importedSuccessfully;
  }

  /**
   * Receives imported data: supportsDB gates the whole import, tableRowEntry starts each row, and
   * columnEntry supplies that row's values, with null for a stored NULL.
   */
  public interface IImportDBFromXmlHelper {
    public boolean supportsDB(String dbName, int versionNum);

    public void tableRowEntry(String tName);

    public void columnEntry(String tName, String cName, String cVal);
  }

  /**
   * Reads XML in the Database, table, row and col layout that DatabaseDump writes. If the helper
   * rejects the database name and version, it returns at once, and the finally block still closes
   * the stream.
   */
  public static void importDBFromXML(String dbSourceFile, IImportDBFromXmlHelper dbImportHelper)
      throws IOException, XmlPullParserException {
    FileInputStream in = new FileInputStream(dbSourceFile);

    try {
      XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
      XmlPullParser parser = xmlFactoryObject.newPullParser();
      parser.setInput(in, null);
      int event = parser.getEventType();

      // State carried across parser events: the open table's name and its buffered rows, the open
      // row's columns, and the current col's name and text.
      String currentTable = "";
      String currentColumn = "";
      String currentColumnVal = "";
      ArrayList<KeyValuePair<String, String>> currentRowColumns = null;
      ArrayList<ArrayList<KeyValuePair<String, String>>> currentTableRows = null;

      while (event != XmlPullParser.END_DOCUMENT) {
        // getName is null for text and document events, and only the tag branches read it.
        String name = parser.getName();
        switch (event) {
          case XmlPullParser.START_DOCUMENT:
            break;
          case XmlPullParser.START_TAG:
            if (name.equals("Database")) {
              String dbName = parser.getAttributeValue(null, "name");
              // A missing or non-numeric version attribute throws NumberFormatException.
              int dbVersion = Integer.valueOf(parser.getAttributeValue(null, "version"));

              if (!dbImportHelper.supportsDB(dbName, dbVersion)) {
                return;
              }
            } else if (name.equals("table")) {
              currentTable = parser.getAttributeValue(null, "name");
              currentTableRows = new ArrayList<ArrayList<KeyValuePair<String, String>>>();
            } else if (name.equals("row")) {
              currentRowColumns = new ArrayList<KeyValuePair<String, String>>();
            } else if (name.equals("col")) {
              currentColumn = parser.getAttributeValue(null, "name");
              // The reset makes an empty col yield an empty string rather than whatever text came
              // before it.
              currentColumnVal = "";
            }
            break;
          case XmlPullParser.TEXT:
            // Every text event overwrites the value, including whitespace between tags; the reset
            // at each col start keeps that whitespace out of column values.
            currentColumnVal = parser.getText();

            break;

          case XmlPullParser.END_TAG:
            if (name.equals("table")) {
              // Rows reach the helper only here, when the table closes, in the order they
              // appeared.
              for (ArrayList<KeyValuePair<String, String>> row : currentTableRows) {
                dbImportHelper.tableRowEntry(currentTable);
                for (KeyValuePair<String, String> col : row) {
                  String val = col.getValue();
                  // The text NULL, which DatabaseDump writes for a null value, is turned back into
                  // null.
                  if (val.equals("NULL")) {
                    val = null;
                  }
                  dbImportHelper.columnEntry(currentTable, col.getKey(), val);
                }
              }

              currentTableRows = null;
            } else if (name.equals("row")) {
              currentTableRows.add(currentRowColumns);
              currentRowColumns = null;
            } else if (name.equals("col")) {
              currentRowColumns.add(new KeyValuePair<String, String>(currentColumn, currentColumnVal));
            }

          // END_TAG falls through to here, which only breaks.
          default:
            break;
        }
        event = parser.next();
      }

    } finally {
      in.close();
    }
  }

  private static void parseDB(XmlPullParser parser, IImportDBFromXmlHelper dbImportHelper) {
  }

  private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
    if (parser.getEventType() != XmlPullParser.START_TAG) {
      throw new IllegalStateException();
    }
    int depth = 1;
    while (depth != 0) {
      switch (parser.next()) {
        case XmlPullParser.END_TAG:
          depth--;
          break;
        case XmlPullParser.START_TAG:
          depth++;
          break;
      }
    }
  }

  /**
   * Dumps the listed tables of a readable connection to an XML file; tables not in the set are
   * left out.
   */
  public static void exportDBToXML(SQLiteOpenHelper db, String dbName, HashSet<String> tables, String dbDestinationFile,
                                   DatabaseDump.IColumnValueConverter converter) throws IOException {
    DatabaseDump dump = new DatabaseDump(db.getReadableDatabase());

    dump.exportData(dbName, dbDestinationFile, tables, converter);
  }

  /**
   * Copies the database file byte for byte to the destination path in 1024-byte chunks, while the
   * connection stays open.
   */
  public static void exportDB(SQLiteOpenHelper db, String dbDestinationFile) throws IOException {
    String dbFileName = db.getWritableDatabase().getPath();

    File dbFile = new File(dbFileName);
    FileInputStream fis = new FileInputStream(dbFile);

    try {
      // Open the destination file as the output stream
      OutputStream output = new FileOutputStream(dbDestinationFile);

      try {
        // Transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        while ((length = fis.read(buffer)) > 0) {
          output.write(buffer, 0, length);
        }

        output.flush();
      } finally {
        // Close the streams
        output.close();
      }
    } finally {
      fis.close();
    }
  }

  /**
   * Copies the whole source through NIO channels in one transferTo call. The inner finally closes
   * the second channel even if closing the first one throws.
   */
  private static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
    FileChannel fromChannel = null;
    FileChannel toChannel = null;
    try {
      fromChannel = fromFile.getChannel();
      toChannel = toFile.getChannel();
      fromChannel.transferTo(0, fromChannel.size(), toChannel);
    } finally {
      try {
        if (fromChannel != null) {
          fromChannel.close();
        }
      } finally {
        if (toChannel != null) {
          toChannel.close();
        }
      }
    }
  }

  /**
   * Builds CREATE TABLE from the columns in list order, then adds indexes. For example, id
   * PrimaryKey and title Text give CREATE TABLE notes(id INTEGER PRIMARY KEY NULL, title TEXT
   * NULL).
   */
  public static void createTable(SQLiteDatabase db, SqliteTable table) {
    String createTableSql = "CREATE TABLE " + table.getName();
    String columns = "";
    boolean firstColumn = true;

    for (SqliteColumn column : table.getColumns()) {
      if (!firstColumn) {
        columns += ", ";
      } else {
        firstColumn = false;
      }

      // getDefaultValue holds the nullability clause, NULL or NOT NULL, not a default value.
      columns += column.getName() + " " + getColumnTypeString(column) + " " + column.getDefaultValue();
    }

    createTableSql += "(" + columns + ")";

    db.execSQL(createTableSql);

    for (SqliteColumn column : table.getColumns()) {
      // The Index check comes first, so a PrimaryKey column marked Index gets a plain index; any
      // other PrimaryKey column gets a unique one.
      if (column.getIndexTypes() == DAL_Enums.SqliteIndexTypes.Index) {
        DAL_Utils.createIndex(db, table.getName(), column.getName());
      } else if (column.getColumnType() == DAL_Enums.SqliteColumnTypes.PrimaryKey
          || column.getIndexTypes() == DAL_Enums.SqliteIndexTypes.UniqueIndex) {
        DAL_Utils.createUniqueIndex(db, table.getName(), column.getName());
      }
    }
  }

  /**
   * Bool, Date and Number map to INTEGER, Enum and Text to TEXT, and PrimaryKey to INTEGER PRIMARY
   * KEY.
   */
  private static String getColumnTypeString(SqliteColumn column) {
    String columnTypeString = "TEXT";

    switch (column.getColumnType()) {
      case Bool:
      case Date:
      case Number:
        columnTypeString = "INTEGER";
        break;
      case Enum:
      case Text:
        columnTypeString = "TEXT";
        break;
      case PrimaryKey:
        columnTypeString = "INTEGER PRIMARY KEY";
        break;
    }

    return columnTypeString;
  }

  public static void dropTable(SQLiteDatabase db, String table) {
    // IF EXISTS makes dropping an absent table do nothing.
    db.execSQL("DROP TABLE IF EXISTS " + table);
  }

  public static void clearTable(SQLiteDatabase db, String table) {
    // Deletes every row but keeps the table and its indexes.
    db.delete(table, null, null);
  }

  public static void createIndex(SQLiteDatabase db, String tableName, String colName) {
    // The index is named table_column_INDEX, so creating it a second time for the same pair makes
    // SQLite raise an error.
    db.execSQL("CREATE INDEX " + tableName + "_" + colName + "_INDEX" + " ON " + tableName + "(" + colName + ")");
  }

  public static void createUniqueIndex(SQLiteDatabase db, String tableName, String colName) {
    db.execSQL("CREATE UNIQUE INDEX " + tableName + "_" + colName + "_INDEX" + " ON " + tableName + "(" + colName + ")");
  }

  public static void executeReadSql(SQLiteDatabase db, String sql, IProcessCursor cursorProcessor) {
    // Runs a query with no placeholder arguments.
    executeReadSql(db, sql, new String[]{}, cursorProcessor);
  }

  /**
   * Executes an SQL statement. Then passes it to the cursor processor to convert data into POJOs, which are stored in
   * the cursorProcessor and closes the cursor when done.
   *
   * @param db              - database to run the query on. Assumes it's already opened.
   * @param sql             - sql query to run
   * @param cursorProcessor - cursor processor
   * @param args            the arguments for placeholders, if any.
   */
  public static void executeReadSql(SQLiteDatabase db, String sql, String[] args, IProcessCursor cursorProcessor) {
    Cursor cursor = db.rawQuery(sql, args);

    cursorProcessor.process(cursor);

    // Closes the cursor here unless the processor has already closed it.
    if (!cursor.isClosed()) {
      cursor.close();
    }
  }

  /**
   * Writes one "key: value" line per entry in key-set order; trim drops the last newline, and
   * empty values give an empty string.
   */
  public static String dumpCV(ContentValues cv) {
    String cvStr = "";

    for (String key : cv.keySet()) {
      cvStr += key + ": " + cv.get(key) + "\n";
    }

    return cvStr.trim();
  }

}
