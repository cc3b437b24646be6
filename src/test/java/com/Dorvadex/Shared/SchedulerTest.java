/*
 * Tests the scheduler singleton, which saves tasks in its database and arms an AlarmManager alarm
 * for each task it sets. The task helpers create a task with a fixed name and broadcast action and
 * set it straight away, from either an absolute date or an offset from now. Alarms are inspected
 * through the AlarmManager shadow, and a firing is replayed by starting the handler service with
 * the alarm's saved intent. lastBroadcast reads the newest intent the application has sent.
 */
package com.Dorvadex.Shared;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.Dorvadex.Shared.Schedule.ScheduledTaskIntentHandler;
import com.Dorvadex.Shared.Schedule.Scheduler;
import com.Dorvadex.Shared.Schedule.SchedulerTask;
import com.Dorvadex.Shared.Schedule.TimeFrame;
import com.Dorvadex.Xposed.JitScreenOn.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scheduler: tasks saved with their alarms, fired, unset, dismissed, listed and re-armed on boot. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest extends TestSupport {
    private static final long HOUR = 3600000;
    private Application _app;
    private Scheduler _scheduler;
    private AlarmManager _alarmManager;

    @Before
    public void openScheduler() {
        _app = RuntimeEnvironment.getApplication();
        _scheduler = Scheduler.getInstance();
        _scheduler.getWritableDatabase();
        _alarmManager = (AlarmManager) _app.getSystemService(Context.ALARM_SERVICE);
    }

    private SchedulerTask task(String tag, long id, Date when, boolean autoSetOnBoot) {
        SchedulerTask task = new SchedulerTask(tag, id, "name", "Test.BROADCAST", when, autoSetOnBoot);
        _scheduler.set(task);
        return task;
    }

    private SchedulerTask task(String tag, long id, long inMillis, boolean autoSetOnBoot) {
        // The offset may be negative and is added to wall-clock now; for example -HOUR gives a
        // task that has been due for an hour.
        return task(tag, id, new Date(System.currentTimeMillis() + inMillis), autoSetOnBoot);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(_alarmManager).getScheduledAlarms();
    }

    private Intent lastBroadcast() {
        List<Intent> intents = shadowOf(_app).getBroadcastIntents();
        return intents.get(intents.size() - 1);
    }

    @Test
    public void setArmsAlarmThatBroadcastsTaskUntilUnsetOrDismissed() {
        SchedulerTask task = task("A", 1, HOUR, false);
        assertNotNull(_scheduler.getTask("A", 1));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        // The alarm is an elapsed-realtime wakeup, so its trigger time counts from boot;
        // converting from wall time leaves a delay slightly under one hour, which the two-second
        // margin allows for.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        long delay = alarm.triggerAtTime - SystemClock.elapsedRealtime();
        assertTrue("delay " + delay, delay > HOUR - 2000 && delay <= HOUR);

        // the alarm starts the handler service, which broadcasts the task and marks it active
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // Starting the service directly with the saved intent plays the part of the alarm going
        // off.
        Robolectric.buildService(ScheduledTaskIntentHandler.class, intent).create().startCommand(0, 1);
        assertEquals("Test.BROADCAST", lastBroadcast().getAction());
        // The broadcast carries the task id under the task id key; -1 is only the getter's default
        // for when it is absent.
        assertEquals(1, lastBroadcast().getLongExtra(SchedulerTask.TASK_INTENT_TASK_ID_KEY, -1));
        assertEquals(SchedulerTask.ScheduledTaskStates.Active, _scheduler.getTask("A", 1).getTaskState());

        // unset deletes the task and cancels its alarm, and dismiss does the same by tag and id.
        _scheduler.unset(task);
        assertNull(_scheduler.getTask("A", 1));
        assertTrue(alarms().isEmpty());
        task("B", 2, HOUR, false);
        _scheduler.dismiss("B", 2);
        assertNull(_scheduler.getTask("B", 2));
        assertTrue(alarms().isEmpty());
        _scheduler.snooze("B", 2, new Date(System.currentTimeMillis() + HOUR)); // dismissed: nothing to snooze
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void setAgainReplacesTheEarlierAlarmOfTheSameTask() {
        task("Alarm", 1, HOUR, false);
        task("Other", 2, 2 * HOUR, false);
        // Setting tag Alarm with id 1 again leaves one task and swaps its alarm, so two alarms
        // remain: the +3 h one and Other's +2 h one.
        task("Alarm", 1, 3 * HOUR, false);
        assertEquals(1, _scheduler.getTasks("Alarm").size());
        assertEquals("the +1 h alarm is gone", 2, alarms().size());
    }

    @Test
    public void getReadyReArmsDueAutoSetOnBootTasksAndBroadcastsReady() {
        task("A", 1, HOUR, true);
        task("A", 2, HOUR, false);
        // Task 3 is marked autoSetOnBoot but has been due for an hour; task 2 is not marked at
        // all.
        task("A", 3, -HOUR, true);
        _alarmManager.cancelAll(); // a reboot loses the alarms

        // getReady is expected to keep only task 1, re-arm it with its DALID as the request code
        // and broadcast the ready action; tasks 2 and 3 are gone afterwards.
        _scheduler.getReady(_app);
        ArrayList<SchedulerTask> tasks = _scheduler.getTasks("A");
        assertEquals(1, tasks.size());
        assertEquals(1, tasks.get(0).getTaskID());
        assertEquals(1, alarms().size());
        assertEquals(tasks.get(0).getDALID(), shadowOf(alarms().get(0).operation).getRequestCode());
        assertEquals(Scheduler.SCHEDULER_READY_BROADCAST, lastBroadcast().getAction());
    }

    @Test
    public void setToleratesTimesUpTo250MillisInThePast() {
        task("A", 1, -50, false);
        // 50 ms in the past is still armed, 10 ms after the current elapsed realtime.
        assertEquals(SystemClock.elapsedRealtime() + 10, alarms().get(0).triggerAtTime);
        _alarmManager.cancelAll();
        // A full second in the past arms nothing, but the task is still saved.
        task("A", 2, -1000, false);
        assertTrue(alarms().isEmpty());
        assertNotNull("saved though not armed", _scheduler.getTask("A", 2));
    }

    @Test
    public void timeFrameIncludesBothBounds() {
        Date start = new Date(System.currentTimeMillis() + HOUR);
        // A one-hour frame from start: tasks at start - 1 ms and end + 1 ms lie outside, start and
        // end themselves lie inside, and task 5 has the start time but a different tag.
        TimeFrame frame = TimeFrame.create(start, TimeFrame.FixedTimeFrameTypes.OneHour);
        task("A", 1, new Date(start.getTime() - 1), false);
        task("A", 2, start, false);
        task("A", 3, frame.getEnd(), false);
        task("A", 4, new Date(frame.getEnd().getTime() + 1), false);
        task("B", 5, start, false);
        ArrayList<SchedulerTask> inFrame = _scheduler.getTasks("A", frame);
        assertEquals(2, inFrame.size());
        // Results come back in time order, task 2 at start before task 3 at the end.
        assertEquals(2, inFrame.get(0).getTaskID());
        assertEquals(3, inFrame.get(1).getTaskID());
        assertTrue(frame.isWithinTimeFrame(start) && frame.isWithinTimeFrame(frame.getEnd()));
        assertFalse(frame.isWithinTimeFrame(new Date(start.getTime() - 1)));
    }
}
