/*
 * Robolectric tests of the database helpers, run against the scheduler singleton's SQLite table
 * with one saved task. They check the indexes that creating the table leaves, and that an XML dump
 * read back yields the database, the table and each column value, including a NULL. They also
 * check that a column converter throwing mid-dump still leaves a readable file with the later
 * tables, and that a copied database file restores a cleared table.
 */
package com.Dorvadex.Shared;

import android.database.Cursor;

import com.Dorvadex.Shared.DAL.DAL_Utils;
import com.Dorvadex.Shared.DAL.DatabaseDump;
import com.Dorvadex.Shared.Schedule.Scheduler;
import com.Dorvadex.Shared.Schedule.SchedulerTask;
import com.Dorvadex.Xposed.JitScreenOn.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SQLite helpers on the scheduler's database: table and indexes, XML dump and import, file copy. */
@RunWith(RobolectricTestRunner.class)
public class DalTest extends TestSupport {
    private Scheduler _scheduler;
    private File _dir;

    @Before
    public void saveTask() {
        _scheduler = Scheduler.getInstance();
        // The app's files directory holds the dump and copy files that each test writes.
        _dir = RuntimeEnvironment.getApplication().getFilesDir();
        // a task without a name: its TASK_NAME column is NULL
        _scheduler.set(new SchedulerTask("Dal", 7, null, "DalBroadcast", new Date(System.currentTimeMillis() + 3600000), false));
    }

    @Test
    public void createTableAddsUniqueIndexForPrimaryKeyAndIndexForIndexedColumn() {
        // Reads each index's CREATE statement from sqlite_master, sorted by name so the order is
        // fixed; the table name is swapped for T to keep the expected strings short.
        Cursor cursor = _scheduler.getReadableDatabase().rawQuery(
                "SELECT sql FROM sqlite_master WHERE type='index' AND tbl_name=? ORDER BY name", new String[]{Scheduler.DB_TABLE_NAME});
        ArrayList<String> indexes = new ArrayList<>();
        while (cursor.moveToNext()) {
            indexes.add(cursor.getString(0).replace(Scheduler.DB_TABLE_NAME, "T"));
        }
        cursor.close();
        // TASK_ID sorts before _ID because 'T' (84) is below '_' (95) in SQLite's default binary
        // order of the real index names.
        assertEquals(Arrays.asList("CREATE INDEX T_TASK_ID_INDEX ON T(TASK_ID)", "CREATE UNIQUE INDEX T__ID_INDEX ON T(_ID)"), indexes);
    }

    /** Imports the dump: the database and each row's table go to entries, the columns to row. */
    private static void importXml(String xml, final ArrayList<String> entries, final HashMap<String, String> row) throws Exception {
        // The callbacks only record what they see: supportsDB logs name and version and accepts
        // every database, tableRowEntry logs each row's table, and columnEntry overwrites by
        // column name, so row keeps the last row's values.
        DAL_Utils.importDBFromXML(xml, new DAL_Utils.IImportDBFromXmlHelper() {
            @Override
            public boolean supportsDB(String dbName, int versionNum) {
                entries.add(dbName + " " + versionNum);
                return true;
            }

            @Override
            public void tableRowEntry(String tName) {
                entries.add(tName);
            }

            @Override
            public void columnEntry(String tName, String cName, String cVal) {
                row.put(cName, cVal);
            }
        });
    }

    @Test
    public void xmlDumpImportsBackRowsWithNullValues() throws Exception {
        String xml = new File(_dir, "dump.xml").getPath();
        HashSet<String> tables = new HashSet<>();
        tables.add(Scheduler.DB_TABLE_NAME);
        // Dumps only the scheduler table, with no column converter.
        DAL_Utils.exportDBToXML(_scheduler, Scheduler.SCHEDULER_DB_NAME, tables, xml, null);

        ArrayList<String> entries = new ArrayList<>();
        HashMap<String, String> row = new HashMap<>();
        importXml(xml, entries, row);
        // One database entry with version 1, then one row entry: the table holds only the task
        // saved in setup.
        assertEquals(Arrays.asList("SchedulerDB 1", Scheduler.DB_TABLE_NAME), entries);
        assertEquals("7", row.get(Scheduler.TASK_ID_COL_NAME));
        assertEquals("DalBroadcast", row.get(Scheduler.TASK_BROADCAST_NAME_COL_NAME));
        // containsKey tells a NULL column that was imported apart from a column that is missing,
        // since get returns null for both.
        assertTrue(row.containsKey(Scheduler.TASK_NAME_COL_NAME));
        assertNull(row.get(Scheduler.TASK_NAME_COL_NAME));
    }

    @Test
    public void tableThatFailsInTheDumpIsClosedAndTheNextTablesFollow() throws Exception {
        String xml = new File(_dir, "failed.xml").getPath();
        // android_metadata is the table Android's SQLite helper adds, with a locale column, so
        // converting that column is what throws here.
        HashSet<String> tables = new HashSet<>(Arrays.asList("android_metadata", Scheduler.DB_TABLE_NAME));
        DAL_Utils.exportDBToXML(_scheduler, Scheduler.SCHEDULER_DB_NAME, tables, xml, new DatabaseDump.IColumnValueConverter() {
            @Override
            public String convert(String columnName, String cursorValue) {
                if (columnName.equals("locale")) {
                    throw new IllegalStateException("unreadable");
                }
                return cursorValue;
            }
        });

        ArrayList<String> entries = new ArrayList<>();
        importXml(xml, entries, new HashMap<String, String>());
        // the metadata table's row is written without its failed column, then the scheduler's row follows
        assertEquals(Arrays.asList("SchedulerDB 1", "android_metadata", Scheduler.DB_TABLE_NAME), entries);
    }

    @Test
    public void exportedDatabaseFileImportsBack() throws Exception {
        String copy = new File(_dir, "copy.db").getPath();
        DAL_Utils.exportDB(_scheduler, copy);
        // Clearing the table means the later lookup can succeed only through the import.
        _scheduler.clear();
        assertNull(_scheduler.getTask("Dal", 7));

        assertTrue(DAL_Utils.importDB(_scheduler, copy));
        assertNotNull(_scheduler.getTask("Dal", 7));
        // The copy is still there, but the path with the suffix names no file, so this import must
        // report false.
        assertFalse(DAL_Utils.importDB(_scheduler, copy + ".missing"));
    }
}
