package com.Dorvadex.Shared.Schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.DorvadexApplication;
import com.Dorvadex.Shared.Utils.DateUtils;

import java.util.Date;

/**
 * Scheduled task class implementation
 */
public class SchedulerTask {
    /**
     * DAL ID
     */
    private long _dalID;

    /**
     * Scheduled task states
     */
    public enum ScheduledTaskStates {
        Idle,
        Active,
        Snoozed,
        PendingLaunch
    }

    public static final String TASK_INTENT_TASK_TAG_KEY   = "taskTAG";
    public static final String TASK_INTENT_TASK_ID_KEY    = "taskID";
    public static final String TASK_INTENT_TASK_POSTPONES_COUNT_KEY = "taskPostponesCount";

    /**
     * Set requests up to 250 ms in the past still fire, shifted slightly into the future, instead
     * of being dropped.
     */
    public static final long TASK_SET_TOLERANCE_IN_MILLIS = 250; // tolerance for set requests slightly in the past

    /**
     * Task ID
     */
    private long _taskID;

    /**
     * When
     */
    private Date _when;

    /**
     * Task's tag
     */
    private String _tag;

    /**
     * Task name
     */
    private String _name;

    /**
     * Broadcast name
     */
    private String _broadcastName;

    /**
     * Task state
     */
    private ScheduledTaskStates _taskState = ScheduledTaskStates.Idle;

    /**
     * Postpones count
     */
    private int _postponesCount = 0;

    /**
     * Automatically set on boot
     */
    private boolean _autoSetOnBoot;

    /**
     * Logger
     */
    private ClassLogger _logger;

    /**
     * Ctor
     *
     * @param tag                broadcast tag
     * @param taskID             task id
     * @param name               task name
     * @param broadcastName      broadcast name
     * @param when               due date
     * @param autoSetOnBoot      auto set on boot
     */
    public SchedulerTask(String tag, long taskID, String name, String broadcastName, Date when, boolean autoSetOnBoot){
        _taskID         = taskID;
        _tag            = tag;
        _name           = name;
        _broadcastName  = broadcastName;
        _when           = when;
        _autoSetOnBoot  = autoSetOnBoot;

        _logger         = new ClassLogger(getClass(), "Schedule");
    }

    /**
     * Gets dal ID
     * @return dal id
     */
    public long getDALID() {
        return _dalID;
    }

    /**
     * Sets dalID
     * @param dalID dal id
     */
    public void setDALID(long dalID) {
        _dalID = dalID;
    }

    /**
     * Gets auto set on boot flag
     *
     * @return flag
     */
    public boolean isAutoSetOnBoot(){
        return _autoSetOnBoot;
    }

    /**
     * Sets auto set on boot flag
     *
     * @param autoSetOnBoot flag
     */
    public void setIsAutoSetOnBoot(boolean autoSetOnBoot){
        _autoSetOnBoot = autoSetOnBoot;
    }

    /**
     * Gets task id
     *
     * @return task id
     */
    public long getTaskID() {
        return _taskID;
    }

    /**
     * Sets task id
     *
     * @param taskID task id
     */
    public void setTaskID(long taskID) {
        _taskID = taskID;
    }

    /**
     * Gets task name
     *
     * @return task name
     */
    public String getName(){
        return _name;
    }

    /**
     * Sets task name
     *
     * @param name task name
     */
    public void setName(String name){
        _name = name;
    }

    /**
     * Gets task tag
     *
     * @return tag
     */
    public String getTag() {
        return _tag;
    }

    /**
     * Sets tag
     *
     * @param tag tag
     */
    public void setTag(String tag) {
        _tag = tag;
    }

    /**
     * Gets broadcast name
     *
     * @return broadcast name
     */
    public String getBroadcastName() {
        return _broadcastName;
    }

    /**
     * Sets broadcast name
     *
     * @param broadcastName broadcast name
     */
    public void setBroadcastName(String broadcastName) {
        _broadcastName = broadcastName;
    }

    /**
     * Gets broadcast when
     *
     * @return when
     */
    public Date getWhen(){
        return _when;
    }

    /**
     * Sets broadcast when
     *
     * @param when when
     */
    public void setWhen(Date when){
        _when = when;
    }

    /**
     * Gets task state
     * @return task state
     */
    public ScheduledTaskStates getTaskState() {
        return _taskState;
    }

    /**
     * Sets task state
     * @param taskState task state
     */
    public void setTaskState(ScheduledTaskStates taskState) {
        _taskState = taskState;
    }

    /**
     * Gets postpones count
     * @return postpones count
     */
    public int getPostponesCount() {
        return _postponesCount;
    }

    /**
     * Sets postpones count
     * @param postponesCount postpones count
     */
    public void setPostponesCount(int postponesCount) {
        _postponesCount = postponesCount;
    }

    /**
     * Increments postpones count
     */
    public void incrementPostponesCount(){
        setPostponesCount(getPostponesCount() + 1);
    }

    /**
     * Set task
     */
    public void set() {
        // log date values
        Date now = new Date();

        // This only logs a warning; a past due time is still passed on to set(long), where the
        // tolerance rule decides.
        if (DateUtils.diff(getWhen(), now) <= 0) {
            _logger.w("SchedulerTask.set, when: " + DateUtils.getDateLogString(_when) + ", now: " + DateUtils.getDateLogString(now));
        }

        // trigger set
        set(DateUtils.diff(getWhen(), new Date()));
    }

    /**
     * Unset task
     */
    public void unset() {
        _logger.d("Task [" + getTag() + ", " + getName() + "] with ID " + getTaskID() + " will unset");

        // The intent must match the one used for setting (same component, package and DAL id
        // request code) for cancel to take effect; extras are ignored when matching.
        PendingIntent pendingIntent = getServiceUnsetIntent();

        AlarmManager am = (AlarmManager)DorvadexApplication.getGlobalApplicationContext().getSystemService(Context.ALARM_SERVICE);

        am.cancel(pendingIntent);

    }

    /**
     * @summary Broadcast task
     */
    public void broadcast() {
        _logger.d("Task [" + getTag() + ", " + getName() + "] with ID " + getTaskID() + " will broadcast");

        Intent intent = new Intent(getBroadcastName());

        setTaskIntentExtras(intent);

        DorvadexApplication.getGlobalApplicationContext().sendBroadcast(intent);
    }

    /**
     * @summary Sleep for requested (positive) millis timeout
     *
     * @param timeout   timeout in millis to sleep
     */
    public void sleep(long timeout) {
        set(timeout);
    }

    /**
     * @summary Set the task for requested diff millis
     *
     * @param millis    millis to set the task for
     */
    private void set(long millis) {
        // sanity check
        if (millis < -TASK_SET_TOLERANCE_IN_MILLIS) {
            _logger.w("Task [" + getTag() + ", " + getName() + "] with ID " + getTaskID() + " requested to set invalid millis: " + millis);
        } else {
            // adjust if set diff is between 0 and tolerance
            if ((millis < 0) && (millis >= -TASK_SET_TOLERANCE_IN_MILLIS)) {
                long adjustedMillis = 10; // adjust to 10 millis to allow immediate trigger

                _logger.w("Task [" + getTag() + ", " + getName() + "] with ID " + getTaskID() + " requested to set millis within tolerance range: " + millis + ", adjusting to " + adjustedMillis + " millis");

                millis = adjustedMillis;
            }

            _logger.d("Task [" + getTag() + ", " + getName() + "] with ID " + getTaskID() + " will be set to: " + DateUtils.getDateLogString(new Date(System.currentTimeMillis() + millis)));

            PendingIntent pendingIntent = getServiceSetIntent();

            AlarmManager am = (AlarmManager) DorvadexApplication.getGlobalApplicationContext().getSystemService(Context.ALARM_SERVICE);

            // The alarm uses elapsed realtime, so wall clock changes do not shift it, but alarms
            // are lost on reboot; the boot receiver re-arms them from the DB.
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + millis, pendingIntent);
        }
    }

    /**
     * @summary returns service PendingIntent - unset
     */
    private PendingIntent getServiceUnsetIntent() {
        return getServicePendingIntent(true);
    }

    /**
     * @summary returns service PendingIntent - set
     */
    private PendingIntent getServiceSetIntent() {
        return getServicePendingIntent(false);
    }

    /**
     * @summary returns service PendingIntent
     */
    private PendingIntent getServicePendingIntent(boolean cancelIntent) {
        Intent i = new Intent(DorvadexApplication.getGlobalApplicationContext(), ScheduledTaskIntentHandler.class);

        setTaskIntentExtras(i);

        // The request code is the DAL id cast to int, so each DB row gets its own alarm; ids
        // beyond the int range wrap. FLAG_UPDATE_CURRENT refreshes the extras on an existing
        // intent.
        PendingIntent pendingIntent = PendingIntent.getService(DorvadexApplication.getGlobalApplicationContext(), (int)_dalID, i, cancelIntent ? PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    /**
     * @summary Add task extras to intents
     *
     * @param intent intent
     */
    private void setTaskIntentExtras(Intent intent) {
        intent.putExtra(SchedulerTask.TASK_INTENT_TASK_ID_KEY, getTaskID());

        intent.putExtra(SchedulerTask.TASK_INTENT_TASK_TAG_KEY, getTag());

        intent.putExtra(SchedulerTask.TASK_INTENT_TASK_POSTPONES_COUNT_KEY, getPostponesCount());

        // The package is pinned so only this app's receivers get the broadcast.
        intent.setPackage(DorvadexApplication.getGlobalApplicationContext().getPackageName());
    }

    @Override
    public String toString(){
        return  "SchedulerTask{" +
                "_taskID=" + _taskID +
                ", _tag=" + _tag +
                ", _name='" + _name + '\'' +
                ", _broadcastName='" + _broadcastName + '\'' +
                ", _when=" + _when +
                ", _taskState=" + _taskState +
                ", _postponesCount=" + _postponesCount +
                '}';
    }

    /**
     * Convert a state code to enum
     *
     * @param state state code
     * @return task state
     */
    public static ScheduledTaskStates stateFromInt(int state) {
        ScheduledTaskStates taskState;

        switch (state) {
            case 0:
                taskState = ScheduledTaskStates.Idle;
                break;

            case 1:
                taskState = ScheduledTaskStates.Active;
                break;

            case 2:
                taskState = ScheduledTaskStates.Snoozed;
                break;

            case 3:
                taskState = ScheduledTaskStates.PendingLaunch;
                break;

            default:
                // Unknown codes fall back to Idle instead of throwing.
                taskState = ScheduledTaskStates.Idle;
        }

        return taskState;
    }

    /**
     * Convert state to int
     *
     * @param state state
     * @return state code
     */
    public static int intFromState(ScheduledTaskStates state) {
        // The default of 0 (Idle) is used for any state not listed in the switch.
        int stateCode = 0;

        switch (state) {
            case Idle:
                stateCode = 0;
                break;

            case Active:
                stateCode = 1;
                break;

            case Snoozed:
                stateCode = 2;
                break;

            case PendingLaunch:
                stateCode = 3;
                break;
        }

        return stateCode;
    }
}
