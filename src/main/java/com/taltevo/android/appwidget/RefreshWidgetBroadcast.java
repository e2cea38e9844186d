/*
 * Refreshes a home-screen widget when its broadcast arrives: onReceive records the context, widget
 * id and manager, then requests the shortcut list with this receiver as callback. On success up to
 * four entries are cached as JSON under the AppWidget key and the grid is told its data changed,
 * which the widget's remote-views factory answers by reading that cache; an empty list removes the
 * cache entry and shows an empty hint. Request states and errors swap the grid for a loading or
 * error hint. Every callback reads the fields set in onReceive, so those must be set before the
 * request is sent.
 */
package com.taltevo.android.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.StringRes;

import com.taltevo.android.R;
import com.taltevo.android.shortcuts.rest.GetShortcutN3DTouchesRequest;
import com.taltevo.android.utils.ACache;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.shortcut_n_3dtouch.GetAvailableShortcutN3DTouchesRestResponse;
import com.taltevo.rest.shortcut_n_3dtouch.GetShortcutN3DTouchesCommand;
import com.taltevo.rest.shortcut_n_3dtouch.ListShortcutN3DTouches;
import com.taltevo.rest.shortcut_n_3dtouch.ShortcutN3DTouchesDTO;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class RefreshWidgetBroadcast extends BroadcastReceiver implements RestCallback {
    /**
     * Passed to setId on the request; the service and the factory use the same value.
     */
    private static final int GET_SHORTCUT_N_3DTOUCHES_REQUEST_ID = 12;

    private AppWidgetManager mAppWidgetManager;
    private int mAppWidgetId;
    private Context mContext;

    public RefreshWidgetBroadcast() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent has no widget id, and every later
        // update then targets that id.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        mAppWidgetManager = AppWidgetManager.getInstance(context);
        getAvailableShortcutN3DTouches(context);
    }

    public void getAvailableShortcutN3DTouches(Context context) {
        GetShortcutN3DTouchesCommand cmd = new GetShortcutN3DTouchesCommand();
        // The namespace id is fixed here and not taken from the intent.
        cmd.setNamespaceId(999934);
        GetShortcutN3DTouchesRequest request = new GetShortcutN3DTouchesRequest(context, cmd);
        request.setId(GET_SHORTCUT_N_3DTOUCHES_REQUEST_ID);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), this);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        GetAvailableShortcutN3DTouchesRestResponse restResponse = (GetAvailableShortcutN3DTouchesRestResponse) response;
        ListShortcutN3DTouches dtos = restResponse.getResponse();
        if (dtos != null && CollectionUtils.isNotEmpty(dtos.getShortcutN3DTouchesDTOs())) {
            List<ShortcutN3DTouchesDTO> resultDTOs = dtos.getShortcutN3DTouchesDTOs();
            List<ShortcutN3DTouchesDTO> subList;
            // Keeps at most four entries: a list of six is cut to its first four by subList, while
            // a list of three stays whole.
            if (resultDTOs.size() > 4) {
                subList = resultDTOs.subList(0, 4);
            } else {
                subList = resultDTOs;
            }
            // The subList view is serialised right away, so it is not held past this call.
            ACache.get(mContext).put("AppWidget", GsonHelper.toJson(subList));

            mAppWidgetManager.notifyAppWidgetViewDataChanged(mAppWidgetId, R.id.grid_view);
        } else {
            // no data
            ACache.get(mContext).remove("AppWidget");
            setHint(R.string.empty_view_text);
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String description) {
        setHint(R.string.error_view_text);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Only RUNNING and QUIT change the widget; any other state leaves the current hint or grid
        // as it is.
        switch (state) {
            case RUNNING:
                setHint(R.string.loading_view_text);
                break;
            case QUIT:
                setHint(R.string.error_view_text);
                break;
        }
    }

    /**
     * Shows the hint text and hides the grid. The update is partial, so the grid keeps its remote
     * adapter and the notify on success still reaches the factory, which shows the grid again.
     */
    private void setHint(@StringRes int idx) {
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_appwidget);
        remoteViews.setTextViewText(R.id.empty_view, mContext.getString(idx));
        remoteViews.setViewVisibility(R.id.empty_view, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.grid_view, View.GONE);
        mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetId, remoteViews);
    }
}
