/*
 * Runs timed command sends on background threads, using one shared instance and static flags for
 * each kind of task. start4 handles mode 1 by setting a flag. Mode 2 sends a list once after a
 * delay, and mode 3 repeats a start list and an end list a set number of times. Mode 4 polls until
 * AppUtil.getMinutesUntil reaches zero and can send keys that follow a temperature reading. stop
 * clears the mode's flag, interrupts its thread, notifies MainScreenView and a showing
 * AlarmInfoDialog, and asks BookingService to update. A thread that ends on its own while its flag
 * is still set calls stop itself.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class DragLayout {
    private static DragLayout instance;
    public static boolean immediateActive;
    public static boolean delayedActive;
    public static boolean intervalActive;
    public static boolean timerActive;
    /**
     * Mode 3's task. It is static and shared with the running periodic thread, which rechecks it
     * for null during a cycle.
     */
    public static RemoconFile periodicTask;
    public int mode = 0;
    public RemoconFileV1 delayedTask = null;
    public ChannelInfo intervalTask = null;
    public long delayMillis = 0;
    /**
     * Wall-clock time at which the delayed thread began running.
     */
    public long startedAtMillis = 0;
    /**
     * Time left for the mode 4 timer. The timer thread recomputes it after each wait.
     */
    public long remainingMillis = 0;
    public long periodMillis = 0;
    public long endAfterMillis = 0;
    /**
     * Cycles left for mode 3, counted down after each cycle.
     */
    public int remainingCount = 0;
    public long pollIntervalMillis = 10000;
    /**
     * In mode 4 these hold the temperature limits, dialogX the upper and dialogY the lower.
     */
    public int dialogX = 0;
    public int dialogY = 0;
    /**
     * delayedThread runs mode 2, periodicThread mode 3 and intervalThread mode 4. stop sets each
     * one to null, and the mode 4 thread compares itself with intervalThread to tell whether it
     * has been replaced.
     */
    public Thread delayedThread = null;
    public Thread periodicThread = null;
    public Thread intervalThread = null;
    /** Slot the temperature timer sent last: 0 none, 1 primary (upper limit), 2 secondary (lower). */
    public int tempState = 0;
    /**
     * Set by start4 and used for the BookingService intent and AlarmInfoDialog. stop clears it
     * once no thread remains.
     */
    protected Context context = null;

    /**
     * Sleeps until SystemClock.uptimeMillis() reaches end: the clock Thread.sleep follows, looked
     * at again at least once a second, so the schedule keeps to the system's clock.
     */
    static void sleepUntil(long end) throws InterruptedException {
        for (long left = end - SystemClock.uptimeMillis(); left > 0; left = end - SystemClock.uptimeMillis()) {
            // Each nap is capped at 1000 ms. With 2500 ms left it sleeps about 1000, 1000 and then
            // 500 ms. An interrupt leaves through InterruptedException.
            Thread.sleep(Math.min(left, 1000));
        }
    }

    /**
     * The temperature timer's step: a reading at or above the upper limit (dialogX) sends the
     * primary slot's commands, one at or below the lower limit (dialogY) the secondary's, each
     * once when the reading crosses into that range. No reading yet (0) sends nothing.
     */
    void sendTempKey() throws InterruptedException {
        double temperature = ConnectionManager2.timeoutFactor;
        if (temperature == 0 || intervalTask == null) {
            return;
        }
        // A reading between the limits keeps the last state, so nothing is sent. For example,
        // delay 8 and repeat 2 give limits 26 and 20: 27 sends the primary list once, 23 sends
        // nothing, and 19 sends the secondary list.
        int state = temperature >= dialogX ? 1 : (temperature <= dialogY ? 2 : tempState);
        if (state == tempState) {
            return;
        }
        tempState = state;
        java.util.ArrayList items = state == 1 ? intervalTask.primaryItems : intervalTask.secondaryItems;
        for (int i = 0; items != null && i < items.size(); i++) {
            RemoteCommand command = ((RemoconButton) items.get(i)).getExtra();
            if (command != null && command.type != -2) {
                MyRemoconActivity.outputSwingRemoconData(command);
                // Sends are spaced 100 ms apart.
                Thread.sleep(100);
            }
        }
    }

    /**
     * Drops the shared instance and clears every flag without interrupting threads. A running
     * thread then ends at its next flag check, and the next getInstance builds a fresh instance.
     */
    public static void reset() {
        instance = null;
        immediateActive = false;
        delayedActive = false;
        intervalActive = false;
        timerActive = false;
    }

    public static DragLayout getInstance() {
        if (instance == null) {
            instance = new DragLayout();
        }
        return instance;
    }

    /**
     * Counts immediate mode as well as the three thread-backed modes.
     */
    public static boolean isAnyActive() {
        return delayedActive || intervalActive || immediateActive || timerActive;
    }

    /**
     * Only the modes that run a thread.
     */
    public static boolean isTimedActive() {
        return delayedActive || intervalActive || timerActive;
    }

    public void stop(Context context2, int mode) {
        // Mode 1 only clears its flag. Modes 2 to 4 also interrupt their thread and set it to
        // null.
        switch (mode) {
            case 1:
                immediateActive = false;
                break;
            case 2:
                delayedActive = false;
                if (this.delayedThread != null) {
                    this.delayedThread.interrupt();
                    this.delayedThread = null;
                }
                if (MainScreenView.instance != null) {
                    // Message 15 goes to the main screen handler after each change of state.
                    MainScreenView.instance.handler.sendMessage(AppUtil.createMessage(15, null, 0, 0));
                }
                if (AlarmInfoDialog.instance != null && AlarmInfoDialog.instance.isShowing()) {
                    AlarmInfoDialog.getInstance(this.context).handler.sendEmptyMessage(0);
                }
                try {
                    Thread.sleep(200);
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                intervalActive = false;
                // The static task is cleared only when a thread was running.
                if (this.periodicThread != null) {
                    this.periodicThread.interrupt();
                    this.periodicThread = null;
                    periodicTask = null;
                }
                if (MainScreenView.instance != null) {
                    MainScreenView.instance.handler.sendMessage(AppUtil.createMessage(15, null, 0, 0));
                }
                if (AlarmInfoDialog.instance != null && AlarmInfoDialog.instance.isShowing()) {
                    AlarmInfoDialog.getInstance(this.context).handler.sendEmptyMessage(0);
                }
                try {
                    Thread.sleep(200);
                    break;
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                break;
            case 4:
                timerActive = false;
                if (this.intervalThread != null) {
                    this.intervalThread.interrupt();
                    this.intervalThread = null;
                }
                if (MainScreenView.instance != null) {
                    MainScreenView.instance.handler.sendMessage(AppUtil.createMessage(15, null, 0, 0));
                }
                if (AlarmInfoDialog.instance != null && AlarmInfoDialog.instance.isShowing()) {
                    AlarmInfoDialog.getInstance(this.context).handler.sendEmptyMessage(0);
                    break;
                }
        }
        // Each stop with a context asks BookingService to update.
        if (this.context != null) {
            Intent intent = new Intent(this.context, BookingService.class);
            intent.setAction("ACTION_BOOKING_UPDATE");
            this.context.startService(intent);
        }
        // Mode and context are reset only when no delayed, periodic or timer thread
        // remains.
        if (this.delayedThread == null && this.periodicThread == null && this.intervalThread == null) {
            // The flags are cleared again here, and the cleared context means a later stop sends
            // no intent until start4 sets one.
            delayedActive = false;
            intervalActive = false;
            this.mode = 0;
            this.context = null;
        }
    }

    /**
     * The context and mode are set first. task must match the mode: RemoconFileV1 for 2,
     * RemoconFile for 3, ChannelInfo for 4, otherwise the cast throws. Mode 1 and unknown modes
     * return without notifying anyone.
     */
    public void start4(Context context2, int mode2, Object task) {
        this.context = context2;
        this.mode = mode2;
        switch (mode2) {
            case 1:
                immediateActive = true;
                return;
            case 2:
                // A running delayed task is stopped first. stop may clear context and mode, so
                // both are set again.
                if (this.delayedThread != null) {
                    getInstance().stop(MyRemoconActivity.instance, 2);
                    this.context = context2;
                    this.mode = mode2;
                }
                delayedActive = true;
                this.delayedTask = (RemoconFileV1) task;
                // delay counts hours and repeat minutes. For example, delay 1 and repeat 30 give
                // (60 + 30) × 60 × 1000 = 5,400,000 ms.
                this.delayMillis = (((this.delayedTask.delay * 60) + this.delayedTask.repeat) * 60 * 1000);
                // Taken before the thread starts, so the delay runs from this call and not from
                // when the thread first runs.
                final long startUptime = SystemClock.uptimeMillis();
                this.delayedThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long startTime2 = System.currentTimeMillis();
                        try {
                            startedAtMillis = startTime2;
                            // If the sleep is interrupted, every send is skipped; the exception is
                            // printed and the thread goes to the stop check.
                            sleepUntil(startUptime + delayMillis);
                            // The list is sent only if the task is still active and has items. A
                            // pause command sleeps for its value in ms, and other commands are
                            // sent 100 ms apart.
                            if (!(delayedTask == null || !delayedActive || delayedTask.items == null)) {
                                for (int i = 0; i < delayedTask.items.size(); i++) {
                                    RemoteCommand command = ((RemoconButton) delayedTask.items.get(i)).getExtra();
                                    if (command != null) {
                                        if (command.type == RemoteCommand.TYPE_PAUSE) {
                                            Thread.sleep(command.getPause().value);
                                        } else {
                                            MyRemoconActivity.outputSwingRemoconData(command);
                                            Log.v("voice-period", "send pakcet  -" + (System.currentTimeMillis() - startTime2));
                                            startTime2 = System.currentTimeMillis();
                                            Thread.sleep(100);
                                        }
                                    }
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // After an external stop the flag is already false, so the thread does not
                        // stop itself a second time.
                        if (delayedActive) {
                            DragLayout.getInstance().stop(MyRemoconActivity.instance, 2);
                        }
                        AppUtil.logDebug(5, "Delayed  Exit!!!  \r\n");
                    }
                });
                this.delayedThread.start();
                if (MainScreenView.instance != null) {
                    MainScreenView.instance.handler.sendMessage(AppUtil.createMessage(15, null, 0, 0));
                }
                // A showing AlarmInfoDialog is told through the line at the end of the method.
                if (AlarmInfoDialog.instance == null || !AlarmInfoDialog.instance.isShowing()) {
                    return;
                }
                break;
            case 3:
                // Stopping the old periodic task may clear context and mode, so both are set
                // again.
                if (this.periodicThread != null) {
                    getInstance().stop(MyRemoconActivity.instance, 3);
                    this.context = context2;
                    this.mode = mode2;
                }
                periodicTask = (RemoconFile) task;
                // Both are hours and minutes in milliseconds. periodMillis is the full period
                // and endAfterMillis is the gap after the first list. For example, periodHours 2,
                // periodMinutes 0, endAfterHours 0, endAfterMinutes 30 gives 7,200,000 and 1,800,000 ms.
                this.periodMillis = ((periodicTask.periodHours * 60) + periodicTask.periodMinutes) * 60 * 1000;
                this.endAfterMillis = ((periodicTask.endAfterHours * 60) + periodicTask.endAfterMinutes) * 60 * 1000;
                // One run plus the extra runs. For example, extraRuns 2 gives three cycles.
                this.remainingCount = periodicTask.extraRuns + 1;
                intervalActive = true;
                this.periodicThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.currentThreadTimeMillis();
                        System.currentTimeMillis();
                        while (intervalActive) {
                            try {
                                // Once the count reaches 0 the loop ends and the task stops itself.
                                if (remainingCount > 0 && periodicTask != null) {
                                    // Both waits are measured from this uptime. With a 7,200,000
                                    // ms period and 1,800,000 ms gap, the start list goes at t,
                                    // the end list at t + 30 min and the next cycle at t + 2 h,
                                    // whatever the sending took.
                                    long periodStart = SystemClock.uptimeMillis();
                                    if (periodicTask.startButtons != null) {
                                        long beginTime = System.currentTimeMillis();
                                        int i = 0;
                                        // The task and the flag are checked before each item, so
                                        // stop halts a list partway through.
                                        while (periodicTask != null && i < periodicTask.startButtons.size() && intervalActive) {
                                            RemoteCommand command = ((RemoconButton) periodicTask.startButtons.get(i)).getExtra();
                                            if (command != null && command.type == RemoteCommand.TYPE_PAUSE) {
                                                Thread.sleep(command.getPause().value);
                                            } else if (command != null) {
                                                MyRemoconActivity.outputSwingRemoconData(command);
                                                AppUtil.logDebug(5, "Period Send Date[" + AppUtil.getDateTimeSecString() + "] Begin Remain Cnt[" + (remainingCount - 1) + ":" + i + "]  \r\n");
                                                System.currentTimeMillis();
                                                Thread.sleep(200);
                                            }
                                            i++;
                                        }
                                        long sendTime = System.currentTimeMillis() - beginTime;
                                        // If sending took longer than the gap, the end list
                                        // follows straight away.
                                        if (endAfterMillis - sendTime > 0) {
                                            sleepUntil(periodStart + endAfterMillis);
                                        }
                                    }
                                    if (periodicTask.endButtons != null) {
                                        long xsendTime = System.currentTimeMillis();
                                        for (int i2 = 0; i2 < periodicTask.endButtons.size() && intervalActive; i2++) {
                                            RemoteCommand command2 = ((RemoconButton) periodicTask.endButtons.get(i2)).getExtra();
                                            if (command2 != null && command2.type == RemoteCommand.TYPE_PAUSE) {
                                                Thread.sleep(command2.getPause().value);
                                            } else if (command2 != null) {
                                                MyRemoconActivity.outputSwingRemoconData(command2);
                                                AppUtil.logDebug(5, "Period Send Date[" + AppUtil.getDateTimeSecString() + "] End Remain Cnt[" + (remainingCount - 1) + ":" + i2 + "]  \r\n");
                                                System.currentTimeMillis();
                                                Thread.sleep(200);
                                            }
                                        }
                                        long xsendTime2 = System.currentTimeMillis() - xsendTime;
                                        // The second list sleeps for the rest of the period,
                                        // until startDelay after the first list began.
                                        if ((periodMillis - endAfterMillis) - xsendTime2 > 0) {
                                            sleepUntil(periodStart + periodMillis);
                                        }
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!intervalActive) {
                                break;
                            }
                            // After the last cycle the count stays at 0 and the thread stops
                            // itself.
                            remainingCount = remainingCount - 1;
                            if (remainingCount <= 0) {
                                remainingCount = 0;
                                break;
                            }
                        }
                        if (intervalActive) {
                            DragLayout.getInstance().stop(MyRemoconActivity.instance, 3);
                        }
                        AppUtil.logDebug(5, "Period  Exit!!!  \r\n");
                    }
                });
                this.periodicThread.start();
                if (MainScreenView.instance != null) {
                    MainScreenView.instance.handler.sendMessage(AppUtil.createMessage(15, null, 0, 0));
                }
                if (AlarmInfoDialog.instance == null || !AlarmInfoDialog.instance.isShowing()) {
                    return;
                }
                break;
            case 4:
                // A timer started again replaces the running one, which ends at its next check.
                Thread previousTimer = this.intervalThread;
                timerActive = true;
                this.intervalTask = (ChannelInfo) task;
                this.remainingMillis = AppUtil.getMinutesUntil(this.intervalTask) * 60L * 1000L;
                // The limits add 18 to the task's values. For example, delay 8 and repeat 2 give
                // 26 and 20.
                this.dialogX = this.intervalTask.delay + 18;
                this.dialogY = this.intervalTask.repeat + 18;
                // Starting from 0 makes the first reading past either limit send its list.
                this.tempState = 0;
                // Remocon mode 5 polls every 30 s. Mode 6 polls every 5 s: sends the key the last
                // reading calls for (sendTempKey), then command 6 while the connection is waiting.
                // Any other mode leaves intervalThread null, so start() would throw.
                if (MyRemocon.mode == 5) {
                    this.intervalThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The loop runs while minutes remain and ends when getMinutesUntil
                            // returns 0 or less.
                            remainingMillis = AppUtil.getMinutesUntil(intervalTask) * 60L * 1000L;
                            while (remainingMillis > 0) {
                                try {
                                    Thread.sleep(30000);
                                    remainingMillis = AppUtil.getMinutesUntil(intervalTask) * 60L * 1000L;
                                    // The thread leaves when the timer is stopped or replaced. A
                                    // replaced thread no longer matches intervalThread, so it
                                    // exits without calling stop.
                                    if (!timerActive || intervalThread != Thread.currentThread()) {
                                        break;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    if (!timerActive || intervalThread != Thread.currentThread()) {
                                        break;
                                    }
                                }
                            }
                            // Only the current timer that is still active stops itself when its
                            // time runs out.
                            if (timerActive && intervalThread == Thread.currentThread()) {
                                DragLayout.getInstance().stop(MyRemoconActivity.instance, 4);
                            }
                        }
                    });
                } else if (MyRemocon.mode == 6) {
                    this.intervalThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            remainingMillis = AppUtil.getMinutesUntil(intervalTask) * 60L * 1000L;
                            while (remainingMillis > 0) {
                                try {
                                    // the key first: ConnectionManager drops it while a temperature request is queued
                                    sendTempKey();
                                    if (ConnectionManager.isWaiting()) {
                                        ConnectionManager.sendCommandAndWait(6, null);
                                    }
                                    // The 5 s wait before the next reading is timed against
                                    // uptime.
                                    sleepUntil(SystemClock.uptimeMillis() + 5000);
                                    remainingMillis = AppUtil.getMinutesUntil(intervalTask) * 60L * 1000L;
                                    if (!timerActive || intervalThread != Thread.currentThread()) {
                                        break;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    if (!timerActive || intervalThread != Thread.currentThread()) {
                                        break;
                                    }
                                }
                            }
                            if (timerActive && intervalThread == Thread.currentThread()) {
                                DragLayout.getInstance().stop(MyRemoconActivity.instance, 4);
                            }
                        }
                    });
                }
                // The interrupt comes after the new thread is assigned, so the old thread fails
                // its identity check and exits quietly.
                if (previousTimer != null) {
                    previousTimer.interrupt();
                }
                this.intervalThread.start();
                if (MainScreenView.instance != null) {
                    MainScreenView.instance.handler.sendMessage(AppUtil.createMessage(15, null, 0, 0));
                }
                if (AlarmInfoDialog.instance == null || !AlarmInfoDialog.instance.isShowing()) {
                    return;
                }
                break;
            default:
                return;
        }
        // A showing AlarmInfoDialog is refreshed by modes 2 to 4.
        AlarmInfoDialog.getInstance(this.context).handler.sendEmptyMessage(0);
    }
}
