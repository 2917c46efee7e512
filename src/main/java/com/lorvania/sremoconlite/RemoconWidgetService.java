/*
 * Supplies the widget grid's items by giving each adapter request a WidgetListFactory built from
 * the application context and the calling intent.
 */
package com.lorvania.sremoconlite;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class RemoconWidgetService extends RemoteViewsService
{
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetListFactory(this.getApplicationContext(), intent);
    }
}
