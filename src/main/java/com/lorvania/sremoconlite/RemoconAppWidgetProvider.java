/*
 * Runs the home screen remote widget. onUpdate builds the views for each widget instance: the hot
 * and group buttons broadcast back to this provider, the home button opens the activity, the grid
 * is filled through RemoconWidgetService, and taps on grid items and on the empty view return here
 * as broadcasts. onReceive dispatches those broadcasts by action: it sends a remote command,
 * switches the list mode and makes every instance reload its grid, or launches MyRemoconActivity
 * with a numeric EXTRA_ITEM. The static fields are shared state: mode mirrors the "widget_list_id"
 * preference and chooses whether a grid position indexes remoconData (0) or groupData entries (any
 * other value).
 */
package com.lorvania.sremoconlite;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class RemoconAppWidgetProvider  extends AppWidgetProvider
{

    /**
     * Holds the instance that last received onEnabled and is set back to null in onDeleted.
     */
    public static RemoconAppWidgetProvider provider;
    /**
     * Defaults for a 480 by 800 reference screen; scaleWidth and scaleHeight overwrite them with
     * the real display size each time they run.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    /**
     * 0 is the list chosen by the hot button and 1 the list chosen by the group button; it is
     * saved under "widget_list_id" and read back from there in onEnabled, onUpdate, EMPTY_ACTION
     * and REFRESH_WIDGET_ACTION.
     */
    public static int mode = 0;
    /**
     * Taken from EXTRA_ITEM of a REFRESH_WIDGET_ACTION broadcast, with 0 as the default.
     */
    public static int selectedItem = 0;

    public static RemoconData remoconData;    // home screen에 표시되는 내용
    public static GroupData   groupData;    // home screen에 표시되는 내용


    // scales a size given for a 480 pixel wide screen (integer division)
    public static final int scaleWidth(Context context, int w) {
        // Example: 60 on a 1080 pixel wide screen gives 60*1080/480 = 135; the product is an int
        // before the division, and the static screenWidth is updated as a side effect.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels ;
        return Math.round(w * screenWidth / 480) ;
    }

    // scales a size given for an 800 pixel high screen (integer division)
    public static final int scaleHeight(Context context, int h) {
        // Example: 60 on a 2340 pixel high screen gives 140400/800 = 175, because the int division
        // drops the .5 before Math.round sees the value.
        screenHeight = context.getResources().getDisplayMetrics().heightPixels ;
        return Math.round(h * screenHeight / 800) ;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Runs whenever any widget instance is removed, so the shared reference is cleared even if
        // other instances remain.
        provider = null ;
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        // The system calls this when the first instance is placed, so the last chosen list mode is
        // restored before any views are built.
        provider = this ;
        mode = AppUtil.getIntPref(context, "widget_list_id", 0) ;
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context) ;
        if (intent.getAction().equals("com.lorvania.sremoconlite.BTN_ACTION") ) {
            // Grid taps arrive here through the template set in onUpdate; the position defaults to
            // 0 when no item extra was merged in.
            int position = intent.getIntExtra("com.lorvania.sremoconlite.EXTRA_ITEM", 0);
            // Sending a command needs a live activity; without one the tap only launches the
            // activity, with EXTRA_ITEM 1.
            if (MyRemoconActivity.instance != null) {
                // Unless pendingChange is set, the tap only brings the activity forward (extra 0)
                // and nothing is sent. Each activity PendingIntent here has request code 0, so
                // FLAG_UPDATE_CURRENT is what gives it this call's extra, not an earlier one's.
                if (!MyRemocon.pendingChange) {
                    Intent myIntent = new Intent(context, MyRemoconActivity.class);
                    myIntent.setAction("com.lorvania.sremoconlite.BTN_ACTION");
                    myIntent.putExtra("com.lorvania.sremoconlite.EXTRA_ITEM", 0);
                    PendingIntent pi= PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    try { pi.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }
                } else if (mode == 0) {
                    // Mode 0: the position indexes remoconData, a button is sent only if its extra
                    // holds data, and scanRequested is raised before the output call.
                    if (position >= 0 && remoconData != null) {
                        RemoconButton button = remoconData.getAt(position);
                        if (button != null && button.getExtra() != null && button.getExtra().hasData()) {
                            Log.d("action", "send ");
                            ConnectionManager2.scanRequested = true;
                            MyRemoconActivity.outputHomescreenRemoconData(button.getExtra());
                        }
                    }
                } else if (position >= 0 && groupData != null && groupData.entries.size() > position) {
                    Log.d("action", "size  " + groupData.entries.size() );
                    ArrayList<RemoconButton> buttons = ((RemoconSaveData) groupData.entries.get(position)).buttons;
                    if (buttons != null && buttons.size() > 0) {
                        Log.d("action", "send ");
                        AppUtil.sendCommandsAndMark(buttons);
                    }
                }
            } else {
                // Activity not running: launch it with EXTRA_ITEM 1, the same value the empty-view
                // path uses in this case.
                Intent myIntent = new Intent(context, MyRemoconActivity.class);
                myIntent.setAction("com.lorvania.sremoconlite.BTN_ACTION") ;
                myIntent.putExtra("com.lorvania.sremoconlite.EXTRA_ITEM", 1) ;
                PendingIntent pi= PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                try { pi.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }
            }
        } else if (intent.getAction().equals("com.lorvania.sremoconlite.HOTKEY_ACTION")) {
            // Hot button: switch to mode 0 and save it, so later reads of the preference agree,
            // then make every instance of this widget fetch its grid again from the factory.
            mode = 0 ;
            AppUtil.saveIntPrefWithContext(context, "widget_list_id", mode);
            int[] id = mgr.getAppWidgetIds(new ComponentName(context, RemoconAppWidgetProvider.class)) ;
            mgr.notifyAppWidgetViewDataChanged(id, R.id.grid_view);

        } else if (intent.getAction().equals("com.lorvania.sremoconlite.GROUP_ACTION")) {
            // Group button: same steps as the hot button, but with mode 1.
            mode = 1 ;
            AppUtil.saveIntPrefWithContext(context, "widget_list_id", mode);
            int[] id = mgr.getAppWidgetIds(new ComponentName(context, RemoconAppWidgetProvider.class)) ;
            mgr.notifyAppWidgetViewDataChanged(id, R.id.grid_view);

        } else if (intent.getAction().equals("com.lorvania.sremoconlite.EMPTY_ACTION")) {
            // Empty-view tap: with the activity running, read the mode again and launch the
            // activity with EXTRA_ITEM 2 for mode 0 or 3 for any other mode.
            if (MyRemoconActivity.instance != null) {
                mode = AppUtil.getIntPref(context, "widget_list_id", 0) ;
                if (mode == 0) {
                    Intent myIntent = new Intent(context, MyRemoconActivity.class);
                    myIntent.setAction("com.lorvania.sremoconlite.BTN_ACTION") ;
                    myIntent.putExtra("com.lorvania.sremoconlite.EXTRA_ITEM", 2) ;
                    PendingIntent pi= PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    try { pi.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }
                } else {
                    Intent myIntent = new Intent(context, MyRemoconActivity.class);
                    myIntent.setAction("com.lorvania.sremoconlite.BTN_ACTION") ;
                    myIntent.putExtra("com.lorvania.sremoconlite.EXTRA_ITEM", 3) ;
                    PendingIntent pi= PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    try { pi.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }
                }
            } else {
                Intent myIntent = new Intent(context, MyRemoconActivity.class);
                myIntent.setAction("com.lorvania.sremoconlite.BTN_ACTION") ;
                myIntent.putExtra("com.lorvania.sremoconlite.EXTRA_ITEM", 1) ;
                PendingIntent pi= PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                try { pi.send(); } catch (PendingIntent.CanceledException e) { e.printStackTrace(); }
            }

        } else if (intent.getAction().equals("com.lorvania.sremoconlite.REFRESH_WIDGET_ACTION")) {
            // Reads the mode from the preference instead of relying on the static field, records
            // the selected item, then reloads the grid of every instance.
            mode = AppUtil.getIntPref(context, "widget_list_id", 0) ;
            selectedItem = intent.getIntExtra("com.lorvania.sremoconlite.EXTRA_ITEM", 0) ;
            if (mgr != null) {
                int[] id = mgr.getAppWidgetIds(new ComponentName(context, RemoconAppWidgetProvider.class));
                mgr.notifyAppWidgetViewDataChanged(id, R.id.grid_view);
            }
        }
        // Called for every action, so the base class still routes the standard widget broadcasts
        // to onUpdate, onEnabled, onDeleted and onDisabled.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Both panel sizes start from a 60 pixel design size, so the three button bitmaps follow
        // the real screen width and height.
        int panelSize = scaleWidth(context, 60);
        int hPanelSize = scaleHeight(context, 60);
        mode = AppUtil.getIntPref(context, "widget_list_id", 0) ;
        // Each widget id gets its own RemoteViews; every PendingIntent here uses request code 0,
        // so they are told apart only by type, action and data, never by extras.
        for (int i = 0; i < appWidgetIds.length; i += 1) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            Intent intentHome = new Intent(context, RemoconAppWidgetProvider.class);
            intentHome.setAction("com.lorvania.sremoconlite.HOTKEY_ACTION");
            intentHome.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            PendingIntent pendingIntentHome = PendingIntent.getBroadcast(context, 0, intentHome, PendingIntent.FLAG_IMMUTABLE);
            BitmapDrawable homeDrawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.widget_hot) ;
            Bitmap bitmap = homeDrawable.getBitmap();
            // A bitmap replaces the layout image only when the drawable provides one; the click
            // handler below is set in either case.
            if (bitmap != null) {
                bitmap = AppUtil.drawScaledTextBitmap(bitmap, panelSize, hPanelSize, 0, 0, 0, "", Color.WHITE, 0);
                rv.setImageViewBitmap(R.id.hot_btn, bitmap);
            }
            rv.setOnClickPendingIntent(R.id.hot_btn, pendingIntentHome);

            Intent intentGroup = new Intent(context, RemoconAppWidgetProvider.class);
            intentGroup.setAction("com.lorvania.sremoconlite.GROUP_ACTION");
            intentGroup.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            PendingIntent pendingIntentGroup = PendingIntent.getBroadcast(context, 0, intentGroup, PendingIntent.FLAG_IMMUTABLE);
            BitmapDrawable groupDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.widget_macro);
            bitmap = groupDrawable.getBitmap();
            if (bitmap != null) {
                bitmap = AppUtil.drawScaledTextBitmap(bitmap, panelSize, hPanelSize, 0, 0, 0, "", Color.WHITE, 0);
                rv.setImageViewBitmap(R.id.group_btn, bitmap);
            }
            rv.setOnClickPendingIntent(R.id.group_btn, pendingIntentGroup);


            // The home button starts MyRemoconActivity directly with GO_HOME_ACTION instead of
            // broadcasting to this provider.
            Intent intent = new Intent(context, MyRemoconActivity.class);
            intent.setAction("com.lorvania.sremoconlite.GO_HOME_ACTION");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            BitmapDrawable drawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.widget_home) ;
            bitmap = drawable.getBitmap();
            if (bitmap != null) {
                bitmap = AppUtil.drawScaledTextBitmap(bitmap, panelSize, hPanelSize, 0, 0, 0, "", Color.WHITE, 0);
                rv.setImageViewBitmap(R.id.home_btn, bitmap);
            }

            rv.setOnClickPendingIntent(R.id.home_btn, pendingIntent);

            Intent intentService = new Intent(context, RemoconWidgetService.class);
            intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Extras take no part in Intent equality, so storing the intent's own URI form as its
            // data makes the service intent for each widget id distinct and gives each instance
            // its own factory.
            intentService.setData(Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME)));
            rv.setRemoteAdapter(appWidgetIds[i], R.id.grid_view, intentService);
            rv.setEmptyView(R.id.grid_view, R.id.empty_view);

            // Template for grid item taps: each item's fill-in intent is merged into it, which is
            // why it is FLAG_MUTABLE, and the tap returns to onReceive as BTN_ACTION.
            Intent intentTemp = new Intent(context, RemoconAppWidgetProvider.class);
            intentTemp.setAction("com.lorvania.sremoconlite.BTN_ACTION");
            intentTemp.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Borrowing the service intent's URI as data also makes the template PendingIntent
            // separate for each widget id.
            intentTemp.setData(Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME)));
            PendingIntent intentPending = PendingIntent.getBroadcast(context, 0, intentTemp, PendingIntent.FLAG_MUTABLE);
            rv.setPendingIntentTemplate(R.id.grid_view, intentPending);

            // The empty view shows when the grid has no items; a tap on it returns as
            // EMPTY_ACTION.
            Intent intentEmpty = new Intent(context, RemoconAppWidgetProvider.class);
            intentEmpty.setAction("com.lorvania.sremoconlite.EMPTY_ACTION");
            intentEmpty.putExtra("com.lorvania.sremoconlite.EXTRA_ITEM", 0);
            intentEmpty.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            PendingIntent pendingIntentEmpty = PendingIntent.getBroadcast(context, 0, intentEmpty, PendingIntent.FLAG_IMMUTABLE);
            rv.setOnClickPendingIntent(R.id.empty_view, pendingIntentEmpty);

            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
