/*
 * Keeps a started service running while any DragLayout schedule is active, showing an ongoing
 * notification with id 3529 whose short and long texts are built from DragLayout's immediate,
 * delayed, interval and timer flags and fields. Callers drive it only through onStartCommand
 * actions. Starting the foreground part builds the notification and a booking thread, while
 * separate actions start or stop a network keep-alive thread and a voice timer thread. Those two
 * start only while their field is null. The threads loop on static flags in DragLayout,
 * ConnectionManager2 and TimerState. The booking thread feeds actions back into onStartCommand:
 * ACTION_BOOKING_UPDATE each minute below Android O, and ACTION_STOP_SERVICE when the process name
 * cannot be found.
 */
package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Started service that shows a foreground notification summarising the active DragLayout
 * schedules and runs the booking, keep-alive and timer threads; each thread is started and stopped
 * through an onStartCommand action.
 */
public class BookingService extends Service {
    /**
     * Set in onCreate to MyRemoconActivity.instance, not to this service; the booking thread uses
     * it to look up the process name and to send intents back to this service.
     */
    protected Context context = null;
    private NotificationCompat.Builder notificationBuilder = null;
    private NotificationManager notificationManager = null;								//대쉬보드알림
    NotificationCompat.BigTextStyle textStyle = null;
    /**
     * Static so the timer thread and other code can read it; set to true only after
     * startForeground in onStartCommand, and cleared by both stop paths.
     */
    static public boolean foregroundActive = false;		// 포어그라운드 서비스 Activity
    /**
     * Set in onCreate and cleared in shutdownService; the booking thread checks it so that it
     * sends ACTION_STOP_SERVICE only while the service is still marked as created.
     */
    static public boolean serviceCreated = false;		// 서비스 생성 여부 설정 Activity
    /**
     * The keep-alive and timer fields are set back to null by their stop methods, so a later start
     * action creates a fresh thread; bookingThread is replaced each time buildNotification runs.
     */
    private Thread bookingThread = null;
    private Thread keepAliveThread = null;
    private Thread timerThread = null;

    /**
     * Looks for the getRunningAppProcesses entry whose pid equals Process.myPid() and returns its
     * process name. It returns null when the list is null or no entry matches, and the booking
     * thread treats that as a request to shut the service down.
     */
    static public String getProcessName(Context context)
    {
        //Returns the current process id.

        int pid= Process.myPid();
        ActivityManager activityManager=((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList=activityManager.getRunningAppProcesses();
        if(runningAppProcessInfoList!=null)
        {
            for(ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList)
            {
                if(appProcess.pid == pid)
                {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }
    /**
     * Binding is not supported: the service is used only through startService intents handled by
     * onStartCommand, and a bind request throws.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        context = MyRemoconActivity.instance;
        super.onCreate();
        serviceCreated = true;
        Log.d("voice-fgservice", "My foreground service onCreate().");
    }

    /**
     * Creates the channel on Android O and later, the builder and its BigTextStyle, then fills in
     * text from the current DragLayout state and starts a new booking thread. onStartCommand calls
     * this before startForeground, because notificationBuilder and textStyle stay null until here
     * and updateNotification reuses them.
     */
    private void buildNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = "MyRemocon";
            // The user-visible description of the channel.
            String description = "This is MyRemocon's Notification";
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The channel id must match the one passed to NotificationCompat.Builder below, or the
            // notification has no channel on Android O and later.
            NotificationChannel mChannel = new NotificationChannel("my_channel_01", name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.setLightColor(Color.CYAN);
            mChannel.canShowBadge();
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
        }
        // Tapping the notification sends ACTION_BOOKING_UPDATE to this service instead of opening
        // an activity, and onStartCommand acts on it only below Android O. FLAG_IMMUTABLE stops
        // the sender of the PendingIntent from filling in the intent.
        Intent notificationIntent = new Intent(this, BookingService.class);
        notificationIntent.setAction("ACTION_BOOKING_UPDATE");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder = new NotificationCompat.Builder(this, "my_channel_01");

        textStyle = new NotificationCompat.BigTextStyle();
        notificationBuilder.setStyle(textStyle);
        notificationBuilder.setSmallIcon(R.drawable.s_logo_sicon);

        // shortText joins the label of each active schedule with " + ", so with immediate and
        // interval active it reads item01 + " + " + item06; longText stacks one detail line per
        // field.
        String shortText = "";
        String longText = "";
        if (DragLayout.immediateActive) {
            shortText += AppUtil.getStringRes(R.string.booling_service_item01);
            longText += AppUtil.getStringRes(R.string.booling_service_item02);
            longText += "\n";
        }
        if (DragLayout.delayedActive) {
            if (shortText.length() >0)
                shortText += " + ";
            shortText += AppUtil.getStringRes(R.string.booling_service_item03);

            // Remaining delay is delayMillis minus the time since startedAtMillis. With
            // delayMillis 300000 started 100000 ms ago, remainTime is 200000, shown as 200000 / 60
            // / 1000 = 3 minutes because integer division drops the remainder. A value under
            // 60000, such as 45000, takes the seconds branch and shows 45; a negative value also
            // takes that branch.
            long remainTime = DragLayout.getInstance().delayMillis - (System.currentTimeMillis() - DragLayout.getInstance().startedAtMillis);
            longText  += AppUtil.getStringRes(R.string.booling_service_item04) + AppUtil.getDateTimeString() + ")" + "\n";
            if (remainTime < 60 * 1000){
                longText += AppUtil.getStringRes(R.string.booling_service_item05) + remainTime / 1000 + " " + AppUtil.getStringRes(R.string.second);
                longText += "\n";
            } else {
                longText += AppUtil.getStringRes(R.string.booling_service_item05) + remainTime / 60 / 1000 + " " + AppUtil.getStringRes(R.string.minute);
                longText += "\n";
            }
        }

        if (DragLayout.intervalActive) {
            if (shortText.length() >0)
                shortText += " + ";
            shortText += AppUtil.getStringRes(R.string.booling_service_item06);

            longText  += AppUtil.getStringRes(R.string.booling_service_item07) + AppUtil.getDateTimeString() + ")" + "\n";
            longText  += AppUtil.getStringRes(R.string.booling_service_item08) + DragLayout.getInstance().remainingCount + "\n";
            // Period and end time are shown in whole minutes, truncated: a periodMillis of 150000
            // shows as 2.
            longText  += AppUtil.getStringRes(R.string.booling_service_item09) + DragLayout.getInstance().periodMillis / 60000 + " " + AppUtil.getStringRes(R.string.minute) + "\n";
            longText  += AppUtil.getStringRes(R.string.booling_service_item10) + DragLayout.getInstance().endAfterMillis / 60000 + " " + AppUtil.getStringRes(R.string.minute) + "\n";
        }

        if (DragLayout.timerActive) {
            if (shortText.length() >0)
                shortText += " + ";
            shortText += AppUtil.getStringRes(R.string.temp_title);
            Calendar calendar = Calendar.getInstance();
            Calendar destCalendar = Calendar.getInstance();

            Date curDate = calendar.getTime();
            // Target time is now plus remainingMillis; only its day gap, hour and minute reach the
            // text.
            long targetMillis = curDate.getTime() + DragLayout.getInstance().remainingMillis;
            Date newDate = new Date(targetMillis);
            destCalendar.setTime(newDate);

            int curDay = calendar.get(Calendar.DAY_OF_MONTH);
            int dest_period = destCalendar.get(Calendar.DAY_OF_MONTH);
            int gap = 0;
            // A negative day difference means the target falls in the next month, so
            // getActualMaximum, the length of this month, is added. For example, going from the
            // 30th of a 30-day month to the 2nd gives 2 - 30 + 30 = 2.
            if (dest_period - curDay < 0){
                gap = destCalendar.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) + calendar.getActualMaximum( Calendar.DAY_OF_MONTH );
            } else {
                gap = dest_period - curDay;
            }
            int hour = destCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = destCalendar.get(Calendar.MINUTE);
            String day_message = String.valueOf(AppUtil.getDayOfMonthOffset(gap));

            longText += AppUtil.getStringRes(R.string.temp_reamin) + " : " + day_message + AppUtil.getStringRes(R.string.day) + hour + AppUtil.getStringRes(R.string.hour1) + minute + AppUtil.getStringRes(R.string.minute) + "\n";
            longText += AppUtil.getStringRes(R.string.temp_set_temp) + DragLayout.getInstance().dialogX + AppUtil.getStringRes(R.string.temp_obove) + "/" + DragLayout.getInstance().dialogY + AppUtil.getStringRes(R.string.temp_below) + "\n";
        }

        // The expanded view uses shortText as its title and longText as its body, while the
        // collapsed view shows the fixed item11 title with shortText.
        textStyle.setBigContentTitle(shortText);
        textStyle.bigText(longText);
        notificationBuilder.setContentTitle(AppUtil.getStringRes(R.string.booling_service_item11));
        notificationBuilder.setContentText(shortText);
        notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilder.setCategory(Notification.CATEGORY_MESSAGE);
        // Ongoing, so the user cannot swipe the notification away while the service is in the
        // foreground.
        notificationBuilder.setOngoing(true);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.s_logo);
        notificationBuilder.setLargeIcon(bm);

        notificationBuilder.setContentIntent(pendingIntent);

        // Interrupting the previous booking thread ends its loop, because an interrupt during its
        // sleep throws into the catch that breaks out. Without this, each rebuild would add
        // another one-minute loop.
        if (bookingThread != null) {
            bookingThread.interrupt();
        }
        bookingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The condition is checked only after each one-minute sleep, so the thread can
                // keep running up to a minute after the last schedule ends.
                while (DragLayout.isAnyActive()){
                    String prog_name = getProcessName(context);
                    try {
                        // Every pass sleeps a minute, whether or not the process name is found.
                        if (prog_name == null) {
                            // A missing process name makes the thread ask the service to shut
                            // down, and it does so only while serviceCreated is still true.
                            if (BookingService.serviceCreated) {
                                Intent notificationIntent = new Intent(context, BookingService.class);
                                notificationIntent.setAction("ACTION_STOP_SERVICE");
                                context.startService(notificationIntent);
                            }
                            Thread.sleep(60000);
                        } else {
                            Thread.sleep(60000);
                            // Below Android O this reaches updateNotification through
                            // onStartCommand once a minute, so the remaining times stay current.
                            // From O on, the text changes only when buildNotification runs again.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                Intent notificationIntent = new Intent(context, BookingService.class);
                                notificationIntent.setAction("ACTION_BOOKING_UPDATE");
                                context.startService(notificationIntent);
                            }
                        }
                    } catch (Exception ex){
                        // Any exception, including the InterruptedException raised by interrupt(),
                        // ends the loop.
                        break;
                    }
                }
            }
        });
        bookingThread.start();
    }

    /**
     * Loops while ConnectionManager2.connecting is true, sleeping timeoutMillis on each pass and
     * doing keep-alive work at most once per 30 s, measured from lastSendTime. If connecting is
     * already false, the thread exits at once.
     */
    private void startKeepAliveThread(){
        keepAliveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (ConnectionManager2.connecting){
                    if (System.currentTimeMillis() - ConnectionManager2.lastSendTime >= 30000){
                        // lastReceiveTime works here as a count of 30 s periods: it rises by one
                        // each period, and this thread resets it to 0 only after sending message
                        // 5.
                        ConnectionManager2.lastReceiveTime += 1;
                        // Stamping the time before the work keeps the next attempt 30 s away, even
                        // when none of the branches below does anything.
                        ConnectionManager2.lastSendTime = System.currentTimeMillis();
                        if (ConnectionManager2.wifiApFlag && ConnectionManager2.connectedFlag && MyRemocon.mode == 5) {
                            // After two periods with wifiApFlag, connectedFlag and mode 5 all
                            // holding, wifiApFlag is cleared and message 5 goes to MyRemocon.
                            // Before that, a broadcast keep-alive is sent instead, but only with
                            // coarse location permission.
                            if (ConnectionManager2.lastReceiveTime >= 2) {
                                if (ConnectionManager2.connectedFlag && MyRemocon.mode == 5) {
                                    ConnectionManager2.wifiApFlag = false;
                                    MyRemocon.sendMessage(5);
                                }
                                ConnectionManager2.lastReceiveTime = 0;

                            } else if (ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                ConnectionManager2.lastSendTime = System.currentTimeMillis();
                                // When neither Wi-Fi nor the hotspot is on, Wi-Fi is switched on
                                // and the thread waits 5 s before building the packet.
                                if (!ConnectionManager2.isWifiEnabled(MyRemoconActivity.instance) && !ConnectionManager2.isWifiApEnabled(MyRemoconActivity.instance)) {
                                    ConnectionManager2.enableWifi(MyRemoconActivity.instance);
                                    try {
                                        Thread.sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The payload is one byte holding savedId.length() followed by
                                // savedId's bytes; the message has type 5 and sub-type 0 and is
                                // addressed to the broadcast address on udpReplyPort.
                                ArrayByte outBuffer = new ArrayByte();
                                outBuffer.writeByte(ConnectionManager2.savedId.length());
                                outBuffer.write(ConnectionManager2.savedId.getBytes());
                                if (ConnectionManager2.connectedFlag && MyRemocon.mode == 5) {
                                    RemoteMessage sm = new RemoteMessage((byte) 5, (byte) 0, outBuffer.getData());
                                    try {
                                        sm.setTarget(ConnectionManager2.getBroadcastAddress(), ConnectionManager2.udpReplyPort);
                                    } catch (UnknownHostException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    // sendThread is interrupted only after the message is queued,
                                    // so the message is already in sendQueue when that thread
                                    // reacts.
                                    ConnectionManager2.sendQueue.add(sm);
                                    if (ConnectionManager2.sendLoopRunning && ConnectionManager2.sendThread != null) {
                                        Log.d("voice_network", "CMD_P2D_KEEP_ALIVE start");
                                        ConnectionManager2.sendThread.interrupt();
                                    }
                                }
                            }
                        }
                    } // 30 sec

                    try {
                        // While searchEnabled is true, lastSendTime is reset after every sleep, so
                        // the 30 s check that follows does not fire and no keep-alive is sent.
                        // DetectRemoconKeysActivity keeps this flag set for its whole lifetime.
                        Thread.sleep(ConnectionManager2.timeoutMillis);
                        if (ConnectionManager2.searchEnabled) {
                            ConnectionManager2.lastSendTime = System.currentTimeMillis();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        keepAliveThread.start();
    }

    /**
     * While TimerState.serviceActive is true, checks every timeoutMillis and posts message 0 to the
     * activity handler once lastEventTime is at least 60 s old and dirty is set. The post happens when
     * the foreground notification is off, or when voiceMode is 1.
     */
    private void startTimerThread(){
        timerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // startTimerThread does not set TimerState.serviceActive, so the loop runs only if
                // the flag is already true; stopTimerThread clears it.
                while (TimerState.serviceActive){
                    if (MyRemocon.voiceActive){
                        // Nothing here updates lastEventTime, so once it is 60 s old a message is
                        // posted on every pass until lastEventTime changes.
                        if (System.currentTimeMillis() - TimerState.lastEventTime >= 60000){
                            if (!BookingService.foregroundActive || MyRemocon.voiceMode == 1){
                                MyRemoconActivity.instance.voiceHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                    try {
                        Thread.sleep(TimerState.timeoutMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        timerThread.start();

    }

    /**
     * Leaves the service running with its keep-alive and timer threads; only the booking thread
     * and the foreground notification are removed. The thread field is set to null only if the
     * thread was still alive.
     */
    private void stopForegroundService() {
        Log.d("FOREGROUND_SERVICE", "Stop foreground service.");

        if (foregroundActive) {
            if (bookingThread != null) {
                if (bookingThread.isAlive()) {
                    bookingThread.interrupt();
                    bookingThread = null;
                }
            }
            // Stop foreground service and remove the notification.
            stopForeground(true);
        }
        foregroundActive = false;
    }

    private void stopKeepAliveThread(){
        if (keepAliveThread != null){
            // connecting is cleared before the interrupt, so when the interrupted sleep is caught
            // and the loop condition is checked again, the thread exits instead of sleeping once
            // more.
            ConnectionManager2.connecting = false;
            if (keepAliveThread.isAlive()){
                keepAliveThread.interrupt();
            }
        }
        keepAliveThread = null;
    }

    /**
     * Unlike stopForegroundService, this also calls stopSelf and clears serviceCreated. The
     * keep-alive and timer threads are not stopped here and keep running on their own flags.
     */
    private void shutdownService() {
        Log.d("FOREGROUND_SERVICE", "Stop foreground service.");

        if (serviceCreated && foregroundActive) {
            if (bookingThread != null) {
                if (bookingThread.isAlive()) {
                    bookingThread.interrupt();
                    bookingThread = null;
                }
            }
            // Stop foreground service and remove the notification.
            stopForeground(true);
        }
        // Stop the service.
        stopSelf();
        foregroundActive = false;
        serviceCreated = false;
    }

    private void stopTimerThread(){
        if (timerThread != null){
            // Same order as stopKeepAliveThread: the flag is cleared first, then the interrupt
            // comes, so the woken loop sees serviceActive as false and ends.
            TimerState.serviceActive = false;
            if (timerThread.isAlive()){
                timerThread.interrupt();
            }
        }
        timerThread = null;
    }

    /**
     * Rebuilds the texts on the builder that buildNotification created and reposts them under id
     * 3529, which replaces the foreground notification. foregroundActive is set only after
     * buildNotification has run in onStartCommand. Unlike buildNotification, the long text here
     * also repeats the delayed and interval labels on lines of their own.
     */
    private void updateNotification() {
        if (BookingService.foregroundActive) {
            String shortText = "";
            String longText = "";
            if (DragLayout.immediateActive) {
                shortText += AppUtil.getStringRes(R.string.booling_service_item01);
                longText += AppUtil.getStringRes(R.string.booling_service_item02);
                longText += "\n";
            }
            if (DragLayout.delayedActive) {
                if (shortText.length() >0)
                    shortText += " + ";
                shortText += AppUtil.getStringRes(R.string.booling_service_item03);

                longText += AppUtil.getStringRes(R.string.booling_service_item03);
                longText += "\n";

                long remainTime = DragLayout.getInstance().delayMillis - (System.currentTimeMillis() - DragLayout.getInstance().startedAtMillis);
                longText += AppUtil.getStringRes(R.string.booling_service_item04) + AppUtil.getDateTimeString() + ")" + "\n";
                if (remainTime < 60 * 1000) {
                    longText += AppUtil.getStringRes(R.string.booling_service_item05) + remainTime / 1000 + " " + AppUtil.getStringRes(R.string.second);
                } else {
                    longText += AppUtil.getStringRes(R.string.booling_service_item05) + remainTime / 60 / 1000 + " " + AppUtil.getStringRes(R.string.minute);
                }
                longText += "\n";
            }

            if (DragLayout.intervalActive) {
                if (shortText.length() >0)
                    shortText += " + ";
                shortText += AppUtil.getStringRes(R.string.booling_service_item06);
                longText += AppUtil.getStringRes(R.string.booling_service_item06);
                longText += "\n";
                longText += AppUtil.getStringRes(R.string.booling_service_item07) + AppUtil.getDateTimeString() + ")" + "\n";
                longText += AppUtil.getStringRes(R.string.booling_service_item08) + DragLayout.getInstance().remainingCount + "\n";
                longText += AppUtil.getStringRes(R.string.booling_service_item09) + DragLayout.getInstance().periodMillis / 60000 + " " + AppUtil.getStringRes(R.string.minute) + "\n";
                longText += AppUtil.getStringRes(R.string.booling_service_item10) + DragLayout.getInstance().endAfterMillis / 60000 + " " + AppUtil.getStringRes(R.string.minute) + "\n";
            }

            if (DragLayout.timerActive) {
                if (shortText.length() >0)
                    shortText += " + ";
                shortText += AppUtil.getStringRes(R.string.temp_title);
                Calendar calendar = Calendar.getInstance();
                Calendar destCalendar = Calendar.getInstance();

                Date curDate = calendar.getTime();
                long targetMillis = curDate.getTime() + DragLayout.getInstance().remainingMillis;
                Date newDate = new Date(targetMillis);
                destCalendar.setTime(newDate);

                int curDay = calendar.get(Calendar.DAY_OF_MONTH);
                int dest_period = destCalendar.get(Calendar.DAY_OF_MONTH);
                int gap = 0;
                // Same month-wrap rule for the day gap as in buildNotification.
                if (dest_period - curDay < 0){
                    gap = destCalendar.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) + calendar.getActualMaximum( Calendar.DAY_OF_MONTH );
                } else {
                    gap = dest_period - curDay;
                }
                int hour = destCalendar.get(Calendar.HOUR_OF_DAY);
                int minute = destCalendar.get(Calendar.MINUTE);
                String day_message = String.valueOf(AppUtil.getDayOfMonthOffset(gap));

                longText += AppUtil.getStringRes(R.string.temp_reamin) + " : " + day_message + AppUtil.getStringRes(R.string.day) + hour + AppUtil.getStringRes(R.string.hour1) + minute + AppUtil.getStringRes(R.string.minute) + "\n";
                longText += AppUtil.getStringRes(R.string.temp_set_temp) + DragLayout.getInstance().dialogX + AppUtil.getStringRes(R.string.temp_obove) + "/" + DragLayout.getInstance().dialogY + AppUtil.getStringRes(R.string.temp_below) + "\n";
            }

            textStyle.setBigContentTitle(shortText);
            textStyle.bigText(longText);
            notificationBuilder.setContentTitle(AppUtil.getStringRes(R.string.booling_service_item11));
            notificationBuilder.setContentText(shortText);
            notificationManager.notify(3529, notificationBuilder.build());
        }
    }

    /**
     * Dispatches on the intent action, and any other action does nothing. START_NOT_STICKY means a
     * killed service is not recreated, so the threads and the notification return only when an
     * action is sent again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            intent.getIntExtra("alarmtype", 0);
            switch (action) {
                case "ACTION_START_FOREGROUND_SERVICE":
                    // Goes to the foreground only when some schedule is active; otherwise neither
                    // the notification nor the booking thread is created, and foregroundActive
                    // keeps its previous value.
                    if (DragLayout.isAnyActive()) {
                        // Build the notification.
                        buildNotification();
                        // Start foreground service.
                        startForeground(3529,notificationBuilder.build());
                        foregroundActive = true;
                    }
                    break;
                case "ACTION_STOP_FOREGROUND_SERVICE":
                    stopForegroundService();
                    break;
                case "ACTION_BOOKING_UPDATE":
                    // From Android O on, this action, including a tap on the notification, leaves
                    // the text unchanged.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        updateNotification();
                    }
                    break;
                case "ACTION_START_VOICE_SERVICE":
                    // The null checks stop a repeated start from creating a second thread.
                    if (timerThread == null)
                        startTimerThread();
                    break;
                case "ACTION_STOP_VOICE_SERVICE":
                    stopTimerThread();
                    break;
                case "ACTION_START_NETWORK_SERVICE":
                    if (keepAliveThread == null)
                        startKeepAliveThread();
                    break;
                case "ACTION_STOP_NETWORK_SERVICE":
                    stopKeepAliveThread();
                    break;
                case "ACTION_STOP_SERVICE":
                    shutdownService();
                    break;
            }
        }

        // Tells the system to not try to recreate the service after it has been killed.
        return START_NOT_STICKY;
    }
}
