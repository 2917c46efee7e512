/*
 * Supplies the cells of a home-screen collection widget as RemoteViews, each cell an image button
 * built from either the hot remote's button groups or the saved group settings. onCreate and
 * onDataSetChanged build lists on demand, using RemoconAppWidgetProvider's static mode to choose
 * which list to show and its static selectedItem as a one-shot reload request that they reset to
 * 0. Both loaders also write what they loaded into static fields of RemoconAppWidgetProvider.
 * getViewAt turns each ButtonInfo into either a visible, clickable image cell tagged with the
 * ButtonInfo id, or an invisible padding cell.
 */
package com.lorvania.sremoconlite;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs a collection widget with one of two cached lists, hot buttons or group buttons, picked by
 * RemoconAppWidgetProvider.mode; items always points at whichever list is active.
 */
class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory
{
    Context context;
    private int appWidgetId;
    private List items;

    private int mode = 0;
    /**
     * Both cached lists stay null until first needed; once created they are only cleared or
     * refilled, never set back to null.
     */
    private List hotItems = null;
    private List appItems = null;


    /**
     * Rebuilds appItems in place with one text button per group entry, numbered from 0, so
     * appItems must already be non-null. With three entries the ids are 0, 1 and 2.
     */
    public void loadAppItems() {
        appItems.clear();

        int btn_width = RemoconAppWidgetProvider.scaleWidth(context, 76);
        int btn_height = RemoconAppWidgetProvider.scaleHeight(context, 60);
        int btn_padding = RemoconAppWidgetProvider.scaleHeight(context, 16);
        int id = 0;
        String title;
        Bitmap result;
        Bitmap original;
        Resources res = context.getResources();

        // One background bitmap is shared by every group button; if it is null the loop adds
        // nothing and the list stays empty.
        original = ((BitmapDrawable) res.getDrawable(R.drawable.btn_e12)).getBitmap();
        GroupData groupData = AppUtil.ensureGroupSettings();
        // The provider receives the loaded group data even when it is null, and in that case the
        // loop below exits at once.
        RemoconAppWidgetProvider.groupData = groupData;

        for (int group = 0; ; group++) {
            if (groupData == null || group >= groupData.entries.size())
                break;
            title = ((RemoconSaveData) groupData.entries.get(group)).name;
            if (original != null) {
                result = AppUtil.drawScaledTextBitmap(original, btn_width, btn_height, 0, 0, btn_padding, title, -1, 0);
                appItems.add(new ButtonInfo(id++, title, result, true));
            }
        }
    }

    /**
     * Rebuilds hotItems in place, so the list must already exist; when the remote file cannot be
     * loaded the provider's remoconData becomes null and the list stays empty.
     */
    public void loadHotItems() {
        hotItems.clear();

        String filepath = "hotremocon.myk.pdf";
        RemoconData remoconInfo;
        remoconInfo = MyRemocon.loadWidgetRemocon(filepath);
        RemoconAppWidgetProvider.remoconData = remoconInfo;

        if (remoconInfo == null) return;

        int buttonCount;
        int id = 0;
        String title = "";
        RemoconButton button;
        Bitmap bitmap;
        List<RemoconButton> list;

        // The upper bound is inclusive, so lastGroupIndex itself is read, and gaps in the
        // numbering come back as null groups.
        for (int i = 0; i <= remoconInfo.lastGroupIndex(); i++) {
            list = remoconInfo.getGroup(i);

            // Placeholder cells reuse the current id without advancing it; they are invisible and
            // get no click intent, so the shared id is harmless.
            if (list == null) {
                //empty row stub
                for (int j = 0; j < 4; j++)
                    hotItems.add(new ButtonInfo(id, title, null, false));

                continue;
            }

            buttonCount = list.size();

            if (buttonCount == 0) {
                //empty row stub
                for (int j = 0; j < 4; j++)
                    hotItems.add(new ButtonInfo(id, title, null, false));

                continue;
            }

            // Each group of one to four buttons is padded to exactly four cells. For two buttons
            // at id 5 the row is blank, id 5, id 6, blank. A group with more than four buttons
            // matches no case and adds no cells at all.
            switch(buttonCount) {
                case 1:
                    //add empty at beginning and two at end
                    hotItems.add(new ButtonInfo(id, "", null, false));

                    // Every button advances the id, even one shown as blank. So a visible cell's
                    // id is the button's position among all buttons across groups: with groups of
                    // one and two buttons, the ids are 0, then 1 and 2.
                    for (int j = 0; j < buttonCount; j++) {
                        button = list.get(j);

                        // Only buttons whose extra hasData are shown; the rest become
                        // invisible cells but still use up an id.
                        if (button.getExtra() != null && button.getExtra().hasData()) {
                            // A button that has data but no drawable name or image still shows, as
                            // the plain button background.
                            bitmap = createButtonBitmap(button);
                            if (bitmap == null)
                                bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.button_normal)).getBitmap();

                            hotItems.add(new ButtonInfo(id++, button.name, bitmap, true));
                        }
                        else {
                            hotItems.add(new ButtonInfo(id++, "", null, false));
                        }
                    }

                    // The trailing blanks take the next id without consuming it, so the next group
                    // starts from that same id.
                    hotItems.add(new ButtonInfo(id, "", null, false));
                    hotItems.add(new ButtonInfo(id, "", null, false));
                    break;
                case 2:
                    //add empty at beginning
                    hotItems.add(new ButtonInfo(id, "", null, false));

                    for (int j = 0; j < buttonCount; j++) {
                        button = list.get(j);

                        if (button.getExtra() != null && button.getExtra().hasData()) {
                            bitmap = createButtonBitmap(button);
                            if (bitmap == null)
                                bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.button_normal)).getBitmap();

                            hotItems.add(new ButtonInfo(id++, button.name, bitmap, true));
                        }
                        else {
                            hotItems.add(new ButtonInfo(id++, "", null, false));
                        }
                    }

                    //add empty at end
                    hotItems.add(new ButtonInfo(id, "", null, false));
                    break;
                case 3:
                    for (int j = 0; j < buttonCount; j++) {
                        button = list.get(j);

                        if (button.getExtra() != null && button.getExtra().hasData()) {
                            bitmap = createButtonBitmap(button);
                            if (bitmap == null)
                                bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.button_normal)).getBitmap();

                            hotItems.add(new ButtonInfo(id++, button.name, bitmap, true));
                        }
                        else {
                            hotItems.add(new ButtonInfo(id++, "", null, false));
                        }
                    }

                    //add empty at end
                    hotItems.add(new ButtonInfo(id, "", null, false));
                    break;
                case 4:
                    for (int j = 0; j < buttonCount; j++) {
                        button = list.get(j);

                        if (button.getExtra() != null && button.getExtra().hasData()) {
                            bitmap = createButtonBitmap(button);
                            if (bitmap == null)
                                bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.button_normal)).getBitmap();

                            hotItems.add(new ButtonInfo(id++, button.name, bitmap, true));
                        }
                        else {
                            hotItems.add(new ButtonInfo(id++, "", null, false));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Draws the button name on the standard background when the name is non-empty; otherwise
     * scales the decoded image in button.data with no text or padding. Returns null when there is
     * no name and either the data is null or it cannot be decoded. button.name must not be null.
     */
    public Bitmap createButtonBitmap(RemoconButton button) {
        String title = button.name;
        Bitmap original;
        Bitmap result = null;

        int btn_width = RemoconAppWidgetProvider.scaleWidth(context, 76);
        int btn_height = RemoconAppWidgetProvider.scaleHeight(context, 60);
        int btn_padding = RemoconAppWidgetProvider.scaleHeight(context, 16);

        if (title.length() > 0) {
            original = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.button_normal)).getBitmap();

            if (original != null)
                result = AppUtil.drawScaledTextBitmap(original, btn_width, btn_height, 0, 0, btn_padding, title, -1, 0);
        }
        else if (button.data != null) {
            original = AppUtil.decodeBitmap(button.data);

            if (original != null) result = AppUtil.drawScaledTextBitmap(original, btn_width, btn_height, 0, 0, 0, "", -1, 0);
        }

        return result;
    }

    /**
     * Only records the context and widget id; the lists are not built until onCreate.
     */
    public WidgetListFactory(Context context, Intent intent)
    {
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * Reports zero until onCreate or onDataSetChanged has pointed items at a list.
     */
    @Override
    public int getCount()
    {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    /**
     * The position doubles as the row id, which hasStableIds declares stable, even though the
     * contents of a position can change when the list is rebuilt.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Returning null lets the host show its default loading view.
     */
    @Override
    public RemoteViews getLoadingView()
    {
        return null;
    }

    /**
     * A checked item with an image yields a visible clickable cell. A checked item without an
     * image, an unchecked item, or a position past the end all fall through to an invisible cell,
     * so the grid never has a hole in its layout.
     */
    @Override
    public RemoteViews getViewAt(int position)
    {
        RemoteViews row;
        String packageName = context.getPackageName();

        if (items != null && items.size() > position) {
            if (((ButtonInfo) items.get(position)).checked) {
                row = new RemoteViews(packageName, R.layout.image_widget_item);

                Bitmap bmp = ((ButtonInfo) items.get(position)).image;
                if (bmp != null) {
                    row.setImageViewBitmap(R.id.image_widget_item, bmp);

                    //add padding
                    int padding = RemoconAppWidgetProvider.scaleWidth(context, 10);
                    row.setViewPadding(R.id.image_widget_item, padding, 0, 0, 0);

                    Intent fillInIntent = new Intent();
                    Bundle extras = new Bundle();
                    // The fill-in extra carries the ButtonInfo id rather than the position; it is
                    // merged into the collection's pending intent template when the cell is
                    // tapped.
                    extras.putInt("com.lorvania.sremoconlite.EXTRA_ITEM", ((ButtonInfo) items.get(position)).id);
                    fillInIntent.putExtras(extras);
                    row.setOnClickFillInIntent(R.id.image_widget_item, fillInIntent);

                    // Every visible cell is logged and then delays its return by 10 ms; if the
                    // sleep is interrupted, the trace is printed and the cell is still returned.
                    try {
                        System.out.println("Loading view " + ((ButtonInfo) items.get(position)).id);
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    row.setViewVisibility(R.id.image_widget_item, View.VISIBLE);
                    return row;
                }
            }
            else {
                row = new RemoteViews(packageName, R.layout.image_widget_item);
                row.setViewVisibility(R.id.image_widget_item, View.INVISIBLE);

                return row;
            }
        }

        row = new RemoteViews(packageName, R.layout.image_widget_item);
        row.setViewVisibility(R.id.image_widget_item, View.INVISIBLE);
        return row;
    }

    /**
     * All cells, visible or not, inflate the same layout, so one view type covers them.
     */
    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    /**
     * Builds only the list the current mode needs, and only once. Clearing selectedItem afterwards
     * stops any reload request that was already pending from triggering a second, redundant load
     * in the first onDataSetChanged.
     */
    @Override
    public void onCreate()
    {
        // mode 0 selects the hot list; any other value selects the group list.
        if (RemoconAppWidgetProvider.mode == 0) {
            if (hotItems == null) {
                hotItems = new ArrayList();
                loadHotItems();
            }

            items = hotItems;
        }
        else {
            if (appItems == null) {
                appItems = new ArrayList();
                loadAppItems();
            }

            items = appItems;
        }

        RemoconAppWidgetProvider.selectedItem = 0;
    }

    /**
     * First honours any explicit reload request, creating the missing lists, then points items at
     * the list for the current mode. That list is also loaded if it is still null or empty, so an
     * empty hot list, as when its file is missing, is retried on every change.
     */
    @Override
    public void onDataSetChanged()
    {
        // 1: reload hot items, 2: reload app items, 3: reload both
        switch (RemoconAppWidgetProvider.selectedItem) {
            case 1:
                if (hotItems == null) hotItems = new ArrayList();
                loadHotItems();
                break;
            case 2:
                if (appItems == null) appItems = new ArrayList();
                loadAppItems();
                break;
            case 3:
                if (hotItems == null) hotItems = new ArrayList();
                if (appItems == null) appItems = new ArrayList();

                loadHotItems();
                loadAppItems();
                break;
            default:
                break;
        }

        // Reset here so each reload request is served once, before the mode check below runs.
        RemoconAppWidgetProvider.selectedItem = 0;

        if (RemoconAppWidgetProvider.mode == 0) // favorite button
        {
            if (hotItems == null) {
                hotItems = new ArrayList();
                loadHotItems();
            }
            else if (hotItems.size() == 0) {
                loadHotItems();
            }

            items = hotItems;
        }
        else {
            if (appItems == null) {
                appItems = new ArrayList();
                loadAppItems();
            }
            else if (appItems.size() == 0) {
                loadAppItems();
            }

            items = appItems;
        }
    }

    /**
     * The lists are emptied but kept, so items still refers to one of them and getCount reports
     * zero until onDataSetChanged rebuilds that list, which it does because the list is empty.
     */
    @Override
    public void onDestroy()
    {
        if (hotItems != null) hotItems.clear();

        if (appItems != null) appItems.clear();
    }
}
