/*
 * Runs the shortcut widget end to end under Robolectric. The test starts the local backend and
 * saves its address, places a ShortcutWidgetProvider widget and binds its grid factory through
 * Host. It then waits until an AppWidget entry appears in ACache, and finally reloads the factory
 * and prints each row's text. The steps must run in this order: the address has to be saved before
 * any request is built, because GsonRequest reads it at construction.
 */
package com.taltevo.android;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.taltevo.android.appwidget.ShortcutWidgetProvider;
import com.taltevo.android.utils.ACache;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Runs the app in its host, Robolectric, against the REST stand-in: the Application starts from
 * the manifest, the shortcut widget is placed, and the rows it shows are printed (README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void placeTheWidget() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer server = Host.startBackend(context);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int widgetId = shadowOf(manager).createWidget(ShortcutWidgetProvider.class, R.layout.layout_appwidget);
        RemoteViewsService.RemoteViewsFactory factory = Host.bindGrid(manager, widgetId);
        factory.onCreate();
        // Idles the main looper so replies are delivered, until the AppWidget key exists in
        // ACache. idleUntil fails the test after 1000 tries of 10 ms each, about ten seconds.
        Host.idleUntil(() -> ACache.get(context).getAsString("AppWidget") != null);
        // Only after the wait is the factory told to reload, and only then is getCount read.
        factory.onDataSetChanged();
        for (int i = 0; i < factory.getCount(); i++) {
            int position = i;
            // getViewAt runs on a common-pool thread instead of the test thread, and get blocks
            // until that row's RemoteViews is built.
            RemoteViews row = CompletableFuture.supplyAsync(() -> factory.getViewAt(position)).get();
            TextView name = row.apply(context, null).findViewById(R.id.widget_item);
            System.out.println("widget row " + position + ": " + name.getText());
        }
        server.stop();
    }
}
