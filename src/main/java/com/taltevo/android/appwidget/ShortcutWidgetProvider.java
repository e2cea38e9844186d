package com.taltevo.android.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.taltevo.android.R;

/**
 * The shortcut widget. Each widget's grid gets its rows from a {@link WidgetFactory}, which
 * {@link ShortcutWidgetService} creates for that widget.
 */
public class ShortcutWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(context, ShortcutWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data makes the intents of two widgets differ, so each gets its own factory.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_appwidget);
            remoteViews.setRemoteAdapter(R.id.grid_view, intent);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
