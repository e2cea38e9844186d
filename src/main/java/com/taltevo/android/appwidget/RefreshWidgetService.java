/*
 * A started service that holds a short wake lock and, on each start command, resets the given
 * widget to a fresh copy of its layout. onCreate takes a partial wake lock that expires after
 * three seconds, and onDestroy releases it if it is still held. getAvailableShortcutN3DTouches
 * sends the same shortcut request as the widget receiver. On success it keeps at most four entries
 * in this service's own list and notifies the grid, while errors and state changes do nothing.
 */
package com.taltevo.android.appwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.taltevo.android.R;
import com.taltevo.android.shortcuts.rest.GetShortcutN3DTouchesRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.shortcut_n_3dtouch.GetAvailableShortcutN3DTouchesRestResponse;
import com.taltevo.rest.shortcut_n_3dtouch.GetShortcutN3DTouchesCommand;
import com.taltevo.rest.shortcut_n_3dtouch.ListShortcutN3DTouches;
import com.taltevo.rest.shortcut_n_3dtouch.ShortcutN3DTouchesDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class RefreshWidgetService extends Service implements RestCallback {
    private static final int GET_SHORTCUT_N_3DTOUCHES_REQUEST_ID = 12;

    private AppWidgetManager mAppWidgetManager;
    private int mAppWidgetId;
    private Context mContext;
    /**
     * Holds at most four entries and is refilled in place on each successful response.
     */
    private List<ShortcutN3DTouchesDTO> dtos = new ArrayList<>(4);


    private PowerManager.WakeLock wakeLock = null;
    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RefreshWidgetService.class.getName());
        // The timeout releases the lock after 3 * 1000 = 3000 ms even if onDestroy is never
        // reached.
        wakeLock.acquire(3 * 1000);
    }
    @Override
    public void onDestroy() {
        if (wakeLock != null) {
            // A lock whose timeout has passed is no longer held, and releasing it again would
            // throw, hence the isHeld check.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A sticky restart delivers no intent, and so no widget to redraw.
            return START_STICKY;
        }
        mContext = getApplicationContext();
        // Without the widget id extra this falls back to INVALID_APPWIDGET_ID.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        mAppWidgetManager = AppWidgetManager.getInstance(mContext);

        // 更新
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_appwidget);
        // updateAppWidget replaces the widget's whole view tree, unlike the partial updates used
        // for hints, so any hint text set earlier goes back to the layout's defaults.
        mAppWidgetManager.updateAppWidget(mAppWidgetId, remoteViews);

        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart is the null-intent case handled above.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
    }

    public void getAvailableShortcutN3DTouches(Context context) {
        GetShortcutN3DTouchesCommand cmd = new GetShortcutN3DTouchesCommand();
        cmd.setNamespaceId(999934);
        GetShortcutN3DTouchesRequest request = new GetShortcutN3DTouchesRequest(context, cmd);
        request.setId(GET_SHORTCUT_N_3DTOUCHES_REQUEST_ID);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this);
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String description) {
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        GetAvailableShortcutN3DTouchesRestResponse restResponse = (GetAvailableShortcutN3DTouchesRestResponse) response;
        ListShortcutN3DTouches dtos = restResponse.getResponse();
        if (dtos != null && CollectionUtils.isNotEmpty(dtos.getShortcutN3DTouchesDTOs())) {
            List<ShortcutN3DTouchesDTO> resultDTOs = dtos.getShortcutN3DTouchesDTOs();
            List<ShortcutN3DTouchesDTO> subList;
            // Same trim as in the receiver: a list of seven entries is cut to its first four.
            if (resultDTOs.size() > 4) {
                subList = resultDTOs.subList(0, 4);
            } else {
                subList = resultDTOs;
            }
            // The list is cleared and refilled rather than replaced, so the same list object is
            // kept.
            this.dtos.clear();
            this.dtos.addAll(subList);

            mAppWidgetManager.notifyAppWidgetViewDataChanged(mAppWidgetId, R.id.grid_view);
        }
        return true;
    }
}
