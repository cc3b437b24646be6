package com.Dorvadex.Shared.Schedule;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Dorvadex.Shared.DAL.CursorRecordsProcessorBase;
import com.Dorvadex.Shared.DAL.DAL_Enums;
import com.Dorvadex.Shared.DAL.DAL_Utils;
import com.Dorvadex.Shared.DAL.SqliteColumn;
import com.Dorvadex.Shared.DAL.SqliteTable;
import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.DorvadexApplication;
import com.Dorvadex.Shared.Utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Scheduler
 *
 * Provides generic scheduling solution
 */
public class Scheduler extends SQLiteOpenHelper {
    /**
     * Scheduler db name
     */
    public static final String SCHEDULER_DB_NAME = "SchedulerDB";

    /**
     * Active tasks db table name
     */
    public static final String DB_TABLE_NAME = "ACTIVE_SCHEDULER_TASKS";

    /**
     * ID column name
     */
    public static final String TASK_DAL_ID_COL_NAME = "_ID";

    /**
     * Task ID column name
     */
    public static final String TASK_ID_COL_NAME = "TASK_ID";

    /**
     * Task name column name
     */
    public static final String TASK_NAME_COL_NAME = "TASK_NAME";

    /**
     * Task Tag coulmn name
     */
    public static final String TASK_TAG_COL_NAME = "TASK_TAG";

    /**
     * Task broadcast name column name
     */
    public static final String TASK_BROADCAST_NAME_COL_NAME = "TASK_BROADCAST_NAME";

    /**
     * Task due date column name
     */
    public static final String TASK_DUE_DATE_COL_NAME = "TASK_DUE_DATE";

    /**
     * Task state column name
     */
    public static final String TASK_STATE_COL_NAME = "TASK_STATE_COUNT";

    /**
     * Task postpones count column name
     */
    public static final String TASK_POSTPONES_COUNT_COL_NAME = "TASK_POSTPONES_COUNT";

    /**
     * Task auto set on boot column name
     */
    public static final String TASK_AUTO_SET_ON_BOOT_COL_NAME = "TASK_AUTO_SET_ON_BOOT";

    /**
     * Scheduler ready broadcast
     */
    public static final String SCHEDULER_READY_BROADCAST = "com.uiapps.alarmclock.SCHEDULER_READY_BROADCAST";

    /**
     * Instance
     */
    private static Scheduler _instance = null;

    /**
     * Logger
     */
    private ClassLogger _logger;

    /**
     * Ctor
     */
    public Scheduler(){
        // Database version 1 with an empty onUpgrade; changing the schema requires raising this
        // number and writing real upgrade code.
        super(DorvadexApplication.getGlobalApplicationContext(), SCHEDULER_DB_NAME, null, 1);

        _logger = new ClassLogger(getClass(), "Schedule");
    }

    /**
     * Singleton get method
     *
     * @return Scheduler class instance
     */
    public synchronized static Scheduler getInstance() {
        // The method is synchronized, so concurrent callers all share one helper and one database
        // connection.
        if (_instance == null) {
            _instance = new Scheduler();
        }
        return _instance;
    }

    /**
     * Called on first DB access
     *
     * @param db Database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        ArrayList<SqliteColumn> columns = new ArrayList<>();

        // auto dal id (primary)
        columns.add(new SqliteColumn(TASK_DAL_ID_COL_NAME, DAL_Enums.SqliteColumnTypes.PrimaryKey));

        // task ID column
        columns.add(new SqliteColumn(TASK_ID_COL_NAME,
                                     DAL_Enums.SqliteColumnTypes.Number,
                                     DAL_Enums.SqliteIndexTypes.Index));

        // task name
        columns.add(new SqliteColumn(TASK_NAME_COL_NAME, DAL_Enums.SqliteColumnTypes.Text));

        // task tag
        columns.add(new SqliteColumn(TASK_TAG_COL_NAME, DAL_Enums.SqliteColumnTypes.Text));

        // task broadcast name
        columns.add(new SqliteColumn(TASK_BROADCAST_NAME_COL_NAME, DAL_Enums.SqliteColumnTypes.Text));

        // task due date
        columns.add(new SqliteColumn(TASK_DUE_DATE_COL_NAME, DAL_Enums.SqliteColumnTypes.Date));

        // task postpones count
        columns.add(new SqliteColumn(TASK_POSTPONES_COUNT_COL_NAME, DAL_Enums.SqliteColumnTypes.Number));

        // task state
        columns.add(new SqliteColumn(TASK_STATE_COL_NAME, DAL_Enums.SqliteColumnTypes.Enum));

        // task auto set on boot
        columns.add(new SqliteColumn(TASK_AUTO_SET_ON_BOOT_COL_NAME, DAL_Enums.SqliteColumnTypes.Bool));

        DAL_Utils.createTable(db, new SqliteTable(DB_TABLE_NAME, columns));
    }

    /**
     * Upgrades DB - not relevant
     *
     * @param db              database
     * @param oldVersion      old version
     * @param newVersion      new version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Retrieve task from db
     *
     * @param tag     task tag
     * @param taskID  task id
     *
     * @return task
     */
    private SchedulerTask getTaskFromDB(String tag, long taskID){
        // The tag is escaped, but the numeric id is concatenated as is. A null tag becomes the
        // literal string "null" through valueOf, which matches no stored null tag.
        String sql = "SELECT * FROM " + DB_TABLE_NAME + " WHERE " + TASK_ID_COL_NAME + "=" + taskID + " AND " + TASK_TAG_COL_NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(tag));

        ArrayList<SchedulerTask> result = getTasksFromDB(sql);

        // When several rows share the id and tag, the first row returned wins.
        return ((result.size() == 0) ? null : result.get(0));
    }

    /**
     * Retrieve non dismissed tasks from DB
     *
     * @param tag         tag
     * @param timeFrame   time frame
     *
     * @return non dismissed tasks within given time frame
     */
    private ArrayList<SchedulerTask> getTasksFromDB(String tag, TimeFrame timeFrame){
        String sql = "SELECT * FROM " + DB_TABLE_NAME;

        // An empty tag means "any tag". A null tag throws NullPointerException here. Dates are
        // compared as epoch milliseconds, inclusive at both ends, and the state is not filtered.
        sql += (tag.equals(""))
                    ? " WHERE " + TASK_DUE_DATE_COL_NAME + " BETWEEN " + timeFrame.getStart().getTime() + " AND " + timeFrame.getEnd().getTime()
                    : " WHERE " + TASK_TAG_COL_NAME     + "=" + DatabaseUtils.sqlEscapeString(tag) +
                      " AND "   + TASK_DUE_DATE_COL_NAME + " BETWEEN " + timeFrame.getStart().getTime() + " AND " + timeFrame.getEnd().getTime();

        return getTasksFromDB(sql);
    }

    /**
     * Retrieve pending launch tasks from db
     *
     * @param tag       task tag
     * @return tasks
     */
    private ArrayList<SchedulerTask> getPendingLaunchTasksFromDB(String tag){
        return getTasksFromDB(tag, SchedulerTask.ScheduledTaskStates.PendingLaunch);
    }

    /**
     * Retrieve active tasks from db by tag
     *
     * @param tag       task tag
     * @return tasks
     */
    private ArrayList<SchedulerTask> getActiveTasksFromDB(String tag){
        ArrayList<SchedulerTask> result = getTasksFromDB(tag, SchedulerTask.ScheduledTaskStates.Active);

        // only one active task is expected
        if(result.size() > 1){
            // The warning is only logged; every match is still returned.
            _logger.w("Found more than 1 active task in DB");
        }

        return result;
    }

    /**
     * Retrieve tasks by status
     *
     * @param tag        tag
     * @param status     status
     *
     * @return tasks
     */
    private ArrayList<SchedulerTask> getTasksFromDB(String tag, SchedulerTask.ScheduledTaskStates status) {
        String sql = "SELECT * FROM " + DB_TABLE_NAME +
                     " WHERE " + TASK_TAG_COL_NAME       + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(tag)) +
                     " AND "   + TASK_STATE_COL_NAME     + "=" +  SchedulerTask.intFromState(status);

        return getTasksFromDB(sql);
    }

    /**
     * Retrieve tasks from db by SQL
     *
     * @param sql  query
     * @return records
     */
    private ArrayList<SchedulerTask> getTasksFromDB(String sql){
        SchedulerDBProcessor processor = new SchedulerDBProcessor();

        // A new processor is used per query, so no results are carried over between calls.
        DAL_Utils.executeReadSql(getReadableDatabase(), sql, processor);

        return processor.getProcessedRecords();
    }

    /**
     * Update task state in db
     *
     * @param task     task
     * @param state    new state
     */
    private void updateTaskState(SchedulerTask task, SchedulerTask.ScheduledTaskStates state){
        ContentValues cv = new ContentValues();

        cv.put(TASK_STATE_COL_NAME, SchedulerTask.intFromState(state));

        // increment postpones count if the task is currently snoozed
        if(task.getTaskState() == SchedulerTask.ScheduledTaskStates.Snoozed){
            task.incrementPostponesCount();

            cv.put(TASK_POSTPONES_COUNT_COL_NAME, task.getPostponesCount());
        }

        // Every row with this id and tag is updated, not just the row matching the task's DAL id.
        getWritableDatabase().update(DB_TABLE_NAME, cv, TASK_ID_COL_NAME + "=" + task.getTaskID() + " AND " + TASK_TAG_COL_NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(task.getTag())), null);
    }

    /**
     * Handles task (triggered by time)
     *
     * @param tag         task tag
     * @param taskID      task id
     */
    public synchronized void handleTask(String tag, long taskID){
        _logger.d("Scheduler.handleTask called for task " + taskID + " and tag: " + tag);

        // get task - and only change its state if one actually exists in the table
        SchedulerTask task = getTask(tag, taskID);

        if (task == null) {
            _logger.d("handleTask called but task cannot be found in DB, taskID: " + taskID);
        } else {
            // The state is persisted before broadcasting, so receivers that query the DB see the
            // task as Active.
            updateTaskState(task, SchedulerTask.ScheduledTaskStates.Active);

            task.broadcast();
        }
    }

    /**
     * Reads from db and sets active tasks, used when app is initialized
     *
     * @param context          context
     */
    public void getReady(Context context){
        // get due tasks, can include more than one
        ArrayList<SchedulerTask> tasks = getAllDueTasks();

        _logger.d("getReady - found " + tasks.size() + " due tasks");

        // clear
        clear();

        // set auto set on boot tasks
        for(SchedulerTask task: tasks){
            if(task.isAutoSetOnBoot()){
                set(task);
            }
        }

        // let interested components know that the scheduler is ready
        Intent intent = new Intent(SCHEDULER_READY_BROADCAST);
        DorvadexApplication.getGlobalApplicationContext(context).sendBroadcast(intent);
    }

    /**
     * Clear all tasks
     */
    public void clear(){
        DAL_Utils.clearTable(getWritableDatabase(), DB_TABLE_NAME);
    }

    /**
     * Set (save in db and set)
     *
     * @param task      task to set
     */
    public void set(SchedulerTask task){
        _logger.d("Scheduler.set called for task " + task.getTaskID());

        // make sure previous task does not interfere at this point
        unset(getTask(task.getTag(), task.getTaskID()));

        ContentValues cv = new ContentValues();

        cv.put(Scheduler.TASK_ID_COL_NAME,               task.getTaskID());
        cv.put(Scheduler.TASK_TAG_COL_NAME,              task.getTag());
        cv.put(Scheduler.TASK_NAME_COL_NAME,             task.getName());
        cv.put(Scheduler.TASK_BROADCAST_NAME_COL_NAME,   task.getBroadcastName());
        cv.put(Scheduler.TASK_DUE_DATE_COL_NAME,         task.getWhen().getTime());
        cv.put(Scheduler.TASK_POSTPONES_COUNT_COL_NAME,  task.getPostponesCount());
        cv.put(Scheduler.TASK_STATE_COL_NAME,            SchedulerTask.intFromState(task.getTaskState()));
        cv.put(Scheduler.TASK_AUTO_SET_ON_BOOT_COL_NAME, task.isAutoSetOnBoot()?1:0);

        // dal insert
        long taskDALID = getWritableDatabase().insert(Scheduler.DB_TABLE_NAME, null, cv);

        // set dal ID
        task.setDALID(taskDALID);

        // task is saved in DB, it can now be set
        task.set();
    }

    /**
     * Unset task (remove from DB and unset)
     *
     * @param task     task to unset
     */
    public void unset(SchedulerTask task){
        if (task != null) {
            // The row is deleted before the alarm is cancelled; the cancel still works because the
            // task object holds its own DAL id.
            getWritableDatabase().delete(DB_TABLE_NAME, TASK_ID_COL_NAME + "=" + task.getTaskID() + " AND " + TASK_TAG_COL_NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(task.getTag())), null);

            task.unset();
        }
    }

    /**
     * Unset task (remove from DB and unset)
     *
     * @param tag       tag
     * @param taskID    task id
     */
    public void unset(String tag, int taskID){
        // get task spec from DB
        SchedulerTask task = getTask(tag, taskID);

        unset(task);
    }

    /**
     * Snooze task
     *
     * @param task    task to snooze
     * @param when    new set date
     */
    public void snooze(SchedulerTask task, Date when){
        // A null task, e.g. when the tag/id lookup finds nothing, is not snoozed.
        if (task != null) {
            updateTaskState(task, SchedulerTask.ScheduledTaskStates.Snoozed);

            // re-arm the task after the timeout
            long timeout = DateUtils.diff(when, new Date());

            task.sleep(timeout);
        }
    }

    /**
     * Snooze task
     *
     * @param tag         tag
     * @param taskID      task id
     * @param when        new set date
     */
    public void snooze(String tag, long taskID, Date when){
        // get task spec from DB
        SchedulerTask task = getTask(tag, taskID);

        snooze(task, when);
    }

    /**
     * Dismiss (remove from DB)
     *
     * @param task     task to dismiss
     */
    public void dismiss(SchedulerTask task){
        if (task != null) {
            unset(task);
        }
    }

    /**
     * Dismiss (remove from DB)
     *
     * @param tag       tag
     * @param taskID    task id
     */
    public void dismiss(String tag, long taskID){
        // get task spec from DB
        SchedulerTask task = getTask(tag, taskID);

        if (task == null) {
            _logger.w("Scheduler.unset called with non existing task ID: " + taskID + " and tag: " + tag);
        } else {
            dismiss(task);
        }
    }

    /**
     * Dismisses ALL tasks with given tag
     *
     * @param tag    tag of tasks to dismiss
     */
    public void dismissAllTasks(String tag){
        // Unbound means tasks are dismissed regardless of due date.
        dismissTasks(tag, TimeFrame.create(TimeFrame.FixedTimeFrameTypes.Unbound));
    }

    /**
     * Dismisses tasks by tag within given time frame alloted tasks
     *
     * @param tag       tag
     * @param timeFrame time frame
     */
    public void dismissTasks(String tag, TimeFrame timeFrame){
        // get tasks
        ArrayList<SchedulerTask> tasks = getTasks(tag, timeFrame);

        // dismiss each
        for(SchedulerTask task : tasks){
            dismiss(task);
        }
    }

    /**
     * Gets task by spec
     *
     * @param taskID    task id
     * @param tag       tag
     *
     * @return scheduled task, null if not found
     */
    public SchedulerTask getTask(String tag, long taskID) {
        return getTaskFromDB(tag, taskID);
    }

    /**
     * Get active tasks by tag within given time frame
     *
     * @param tag         tag
     * @param timeFrame   time frame
     *
     * @return active tasks
     */
    public ArrayList<SchedulerTask> getTasks(String tag, TimeFrame timeFrame){
        return getTasksFromDB(tag, timeFrame);
    }

    /**
     * Get all due tasks regardless of tag
     *
     * @return active tasks
     */
    public ArrayList<SchedulerTask> getAllDueTasks(){
        // The empty tag selects tasks of every tag.
        return getTasks("", TimeFrame.create(TimeFrame.FixedTimeFrameTypes.FromNowTillForever));
    }

    /**
     * Retrieve all active tasks
     *
     * @param tag        task tag
     * @return tasks
     */
    public ArrayList<SchedulerTask> getTasks(String tag){
        return getTasks(tag, TimeFrame.create(TimeFrame.FixedTimeFrameTypes.Unbound));
    }

    /**
     * DB Records processor for scheduled tasks
     */
    private class SchedulerDBProcessor extends CursorRecordsProcessorBase<SchedulerTask> {

        /**
         * Process a single scheduled task out of the cursor
         *
         * @param currentCursor   current cursor
         * @return scheduled task
         */
        @Override
        protected SchedulerTask processCurrentCursorRecord(Cursor currentCursor) {
            long   dalID          = currentCursor.getLong(getColumnIndex(Scheduler.TASK_DAL_ID_COL_NAME));
            long   taskID         = currentCursor.getLong(getColumnIndex(Scheduler.TASK_ID_COL_NAME));
            String taskTag        = currentCursor.getString(getColumnIndex(Scheduler.TASK_TAG_COL_NAME));
            String taskName       = currentCursor.getString(getColumnIndex(Scheduler.TASK_NAME_COL_NAME));
            String broadcastName  = currentCursor.getString(getColumnIndex(Scheduler.TASK_BROADCAST_NAME_COL_NAME));
            // The due date is stored as epoch milliseconds, written from getWhen().getTime() in
            // set().
            Date   dueDate        = new Date(currentCursor.getLong(getColumnIndex(Scheduler.TASK_DUE_DATE_COL_NAME)));
            SchedulerTask.ScheduledTaskStates taskState = SchedulerTask.stateFromInt(currentCursor.getInt(getColumnIndex(Scheduler.TASK_STATE_COL_NAME)));
            int    postponesCount = currentCursor.getInt(getColumnIndex(Scheduler.TASK_POSTPONES_COUNT_COL_NAME));
            // Auto set on boot is stored as 1 or 0; any non-zero value reads as true.
            boolean autoSetOnBoot = (currentCursor.getInt(getColumnIndex(Scheduler.TASK_AUTO_SET_ON_BOOT_COL_NAME)) != 0);

            SchedulerTask task = new SchedulerTask(taskTag, taskID, taskName, broadcastName, dueDate, autoSetOnBoot);

            task.setDALID(dalID);
            task.setTaskState(taskState);
            task.setPostponesCount(postponesCount);

            return task;
        }
    }
}
