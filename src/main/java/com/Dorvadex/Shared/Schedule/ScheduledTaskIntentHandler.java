package com.Dorvadex.Shared.Schedule;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.Dorvadex.Shared.Log.ClassLogger;

/**
 * Scheduler generic intent handler
 */
public class ScheduledTaskIntentHandler  extends Service {
    /**
     * Class logger
     */
    private ClassLogger _logger;

    /**
     * Ctor
     */
    public ScheduledTaskIntentHandler() {
        // The logger is built in the constructor, before the service is attached to a context;
        // getClass() does not need one.
        _logger = new ClassLogger(getClass(), "Schedule");
    }

    /**
     * On bind
     *
     * @param intent   intent
     * @return null
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On Start command
     *
     * @param intent      intent
     * @param flags       flags
     * @param startId     start id
     * @return start command flag
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extras are written by SchedulerTask.setTaskIntentExtras; the keys must stay in step
        // with it.
        String taskTag = intent.getStringExtra(SchedulerTask.TASK_INTENT_TASK_TAG_KEY);
        long taskID = intent.getLongExtra(SchedulerTask.TASK_INTENT_TASK_ID_KEY, -1);

        // -1 is the default when the id extra is missing, so a real task id of -1 can never be
        // handled.
        if(taskID == -1){
            _logger.w("ScheduledTaskIntentHandler.onStartCommand Got -1 for task id from intent");
        }
        else if(taskTag == null || taskTag.equals("")){
            _logger.w("ScheduledTaskIntentHandler.onStartCommand Got null for task tag from intent");
        }
        else {
            _logger.d("ScheduledTaskIntentHandler.onStartCommand Got id " + taskID + " and tag '" + taskTag + "' from intent");

            Scheduler.getInstance().handleTask(taskTag, taskID);
        }

        // the task is handled; the service is done with this start
        stopSelf(startId);

        // Not sticky: if the process is killed, the service is not restarted with a null intent,
        // which the code above would dereference.
        return Service.START_NOT_STICKY;
    }
}
