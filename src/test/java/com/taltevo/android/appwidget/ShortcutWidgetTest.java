/*
 * Drives the shortcut app widget end to end under Robolectric. Each test starts the local backend
 * and places one widget. It then either binds the grid's RemoteViewsFactory or sends the refresh
 * broadcast, waits for the shortcuts to land in the ACache entry "AppWidget", and checks what the
 * shadow AppWidgetManager renders. The grid and hint helpers look up the widget's current view on
 * every call, so they still work after the manager recreates views on an update.
 */
package com.taltevo.android.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.google.gson.Gson;
import com.taltevo.android.Host;
import com.taltevo.android.R;
import com.taltevo.android.utils.ACache;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShortcutWidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private BackendServer server;
    /**
     * Id returned by createWidget in setUp; refreshIntent and the view helpers all address this
     * widget.
     */
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        server = Host.startBackend(context);
        widgetId = shadowOf(manager).createWidget(ShortcutWidgetProvider.class, R.layout.layout_appwidget);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void placedWidgetShowsTheFirstFourShortcuts() throws Exception {
        // Right after onCreate, with nothing cached yet, the widget's hint shows the loading text.
        RemoteViewsService.RemoteViewsFactory factory = Host.bindGrid(manager, widgetId);
        factory.onCreate();
        assertEquals(context.getString(R.string.loading_view_text), hint().getText().toString());

        // The cache entry is filled asynchronously, so the test waits for it before
        // onDataSetChanged reloads; four rows are expected from the backend's list.
        Host.idleUntil(() -> ACache.get(context).getAsString("AppWidget") != null);
        factory.onDataSetChanged();
        assertEquals(4, factory.getCount());
        assertEquals(View.GONE, hint().getVisibility());
        assertEquals(View.VISIBLE, grid().getVisibility());
        assertNotNull(Host.gridIntent(manager, widgetId));

        // getViewAt runs on a pool thread rather than the test thread, and get() blocks until the
        // row is built; index 3 is the fourth and last row.
        RemoteViews row = CompletableFuture.supplyAsync(() -> factory.getViewAt(3)).get();
        // With this flag the applied row keeps its fill-in intent as a view tag, which the
        // reflection read below depends on.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View view = row.apply(context, null);
        assertEquals("园区公告", ((TextView) view.findViewById(R.id.widget_item)).getText().toString());
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) view.findViewById(R.id.widget_icon)).getDrawable();
        // getPixel returns an ARGB int, compared with the colour expected from the icon the server
        // sent for this row.
        assertEquals(0xfffb8c00, icon.getBitmap().getPixel(1, 1));
        // The tag holds a framework object whose private mFillIntent field carries the intent the
        // row would send when tapped.
        Intent fillIn = ReflectionHelpers.getField(view.getTag(com.android.internal.R.id.fillInIntent), "mFillIntent");
        // The extra is the row's entry as JSON, and its icon URL names the running server's port,
        // so the expected string is built with getPort().
        assertEquals("{\"entryName\":\"园区公告\",\"iconUrl\":\"http://localhost:" + server.getPort() + "/icons/orange.png\"}",
                fillIn.getStringExtra("com.taltevo.android.zlwidget.EXTRA_ITEM"));
    }

    @Test
    public void refreshBroadcastCachesAtMostFourAndTheGridShowsThem() throws Exception {
        context.sendBroadcast(refreshIntent());
        Host.idleUntil(() -> ACache.get(context).getAsString("AppWidget") != null);
        List<?> cached = new Gson().fromJson(ACache.get(context).getAsString("AppWidget"), List.class);
        // The cached JSON array holds exactly four entries, the cap the test name states.
        assertEquals(4, cached.size());
        // Caching alone leaves the grid hidden; it shows only after a factory reloads, as the next
        // lines check.
        assertEquals(View.GONE, grid().getVisibility());

        // The notify reaches the factory of the grid that the widget still has.
        Host.bindGrid(manager, widgetId).onDataSetChanged();
        assertEquals(View.VISIBLE, grid().getVisibility());
        assertEquals(View.GONE, hint().getVisibility());
    }

    @Test
    public void refreshBroadcastShowsEmptyAndErrorHints() throws Exception {
        // Seeds a non-empty cache so that clearing it can be observed.
        ACache.get(context).put("AppWidget", "[{}]");
        // With this namespace's shortcuts gone, the test expects the next refresh to get an empty
        // list.
        server.removeShortcuts(999934);
        context.sendBroadcast(refreshIntent());
        // The entry is removed when the reply has no shortcuts; the hint then shows the empty
        // text.
        Host.idleUntil(() -> ACache.get(context).getAsString("AppWidget") == null);
        assertEquals(context.getString(R.string.empty_view_text), hint().getText().toString());
        assertEquals(View.VISIBLE, hint().getVisibility());

        // Once the server is stopped, the request fails; idleUntil is itself the assertion that
        // the hint switches to the error text.
        server.stop();
        context.sendBroadcast(refreshIntent());
        Host.idleUntil(() -> context.getString(R.string.error_view_text).equals(hint().getText().toString()));
    }

    @Test
    public void refreshServiceHoldsAWakeLockAndKeepsFourInMemory() throws Exception {
        // Each update now builds a new view, so a different view object proves the service pushed
        // an update.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        View before = shadowOf(manager).getViewFor(widgetId);
        RefreshWidgetService service = Robolectric.buildService(RefreshWidgetService.class, refreshIntent())
                .create().startCommand(0, 1).get();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNotSame(before, shadowOf(manager).getViewFor(widgetId));

        // The fetch fills the service's private dtos list in the background, so its size is polled
        // rather than checked once.
        service.getAvailableShortcutN3DTouches(context);
        List<?> dtos = ReflectionHelpers.getField(service, "dtos");
        Host.idleUntil(() -> dtos.size() == 4);

        // The system restarts the sticky service with no intent.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
    }

    /**
     * Explicit intent to the app's receiver, carrying this widget's id.
     */
    private Intent refreshIntent() {
        return new Intent(context, RefreshWidgetBroadcast.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    private View grid() {
        return shadowOf(manager).getViewFor(widgetId).findViewById(R.id.grid_view);
    }

    private TextView hint() {
        return shadowOf(manager).getViewFor(widgetId).findViewById(R.id.empty_view);
    }
}
