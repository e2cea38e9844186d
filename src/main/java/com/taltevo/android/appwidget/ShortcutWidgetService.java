/*
 * Gives each bound widget grid a new WidgetFactory, built from the application context and the
 * intent the grid was bound with.
 */
package com.taltevo.android.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class ShortcutWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetFactory(getApplicationContext(), intent);
    }
}
