package com.taltevo.android;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's AppWidgetManager drops partial updates; the host merges them into the widget's
 * views and shows the result, as this one does.
 */
@Implements(AppWidgetManager.class)
public class MergingAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        Object widget = ((Map<?, ?>) ReflectionHelpers.getField(this, "widgetInfos")).get(appWidgetId);
        RemoteViews merged = ReflectionHelpers.getField(widget, "lastRemoteViews");
        merged.mergeRemoteViews(views);
        updateAppWidget(appWidgetId, merged);
    }
}
