package com.taltevo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RemoteViewsService;

import com.taltevo.android.appwidget.ShortcutWidgetService;
import com.taltevo.android.preferences.LocalPreferences;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

/**
 * The host's steps that Robolectric leaves to a test: the backend stand-in the app talks to, a
 * main looper that is idled until the replies arrive, and the launcher's binding of a widget's grid.
 */
public class Host {

    public static BackendServer startBackend(Context context) throws IOException {
        BackendServer server = new BackendServer(0);
        LocalPreferences.saveString(context, LocalPreferences.KEY_SERVER_ADDRESS, "http://localhost:" + server.getPort());
        return server;
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The intent that the widget's provider gave its grid, as the widget's views still hold it. */
    public static Intent gridIntent(AppWidgetManager manager, int widgetId) {
        Object widget = ((Map<?, ?>) ReflectionHelpers.getField(shadowOf(manager), "widgetInfos")).get(widgetId);
        List<?> actions = ReflectionHelpers.getField(ReflectionHelpers.getField(widget, "lastRemoteViews"), "mActions");
        return ReflectionHelpers.getField(actions.get(0), "mIntent");
    }

    /** Binds the grid's RemoteViewsService with that intent. */
    public static RemoteViewsService.RemoteViewsFactory bindGrid(AppWidgetManager manager, int widgetId) {
        return Robolectric.setupService(ShortcutWidgetService.class).onGetViewFactory(gridIntent(manager, widgetId));
    }
}
