/*
 * Supplies the item views for the widget's grid and fetches their data. onCreate sends the
 * shortcut request. A successful reply with entries stores up to four of them as JSON under the
 * AppWidget cache key and notifies the grid, and the host then calls onDataSetChanged, which
 * parses the cache into the dtos list and makes the grid visible. getCount and getViewAt read that
 * list: each item shows a name, an icon loaded with a wait of up to two seconds, and a fill-in
 * intent that carries the entry as JSON. An empty reply clears the cache and shows an empty hint,
 * and request states and errors show loading or error hints.
 */
package com.taltevo.android.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.annotation.StringRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.taltevo.android.R;
import com.taltevo.android.shortcuts.rest.GetShortcutN3DTouchesRequest;
import com.taltevo.android.utils.ACache;
import com.taltevo.android.utils.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.shortcut_n_3dtouch.GetAvailableShortcutN3DTouchesRestResponse;
import com.taltevo.rest.shortcut_n_3dtouch.GetShortcutN3DTouchesCommand;
import com.taltevo.rest.shortcut_n_3dtouch.ListShortcutN3DTouches;
import com.taltevo.rest.shortcut_n_3dtouch.ShortcutN3DTouchesDTO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.collections4.CollectionUtils;

class WidgetFactory implements RemoteViewsService.RemoteViewsFactory, RestCallback {
    private static final int GET_SHORTCUT_N_3DTOUCHES_REQUEST_ID = 12;

    private AppWidgetManager mAppWidgetManager;
    private int mAppWidgetId;
    private Context mContext;
    /**
     * Backing list for getCount and getViewAt; it is replaced only when the cache yields a
     * non-empty list, and it is cleared in onDestroy.
     */
    private List<ShortcutN3DTouchesDTO> dtos = new ArrayList<>(4);


    public WidgetFactory(Context context, Intent intent) {
        mContext = context;
        // Falls back to INVALID_APPWIDGET_ID when the intent has no widget id; every hint and
        // notify call targets this id.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        mAppWidgetManager =
                AppWidgetManager.getInstance(mContext);
    }

    @Override
    public void onCreate() {
        // Only starts the request; items appear once the reply has been cached and
        // onDataSetChanged has read it back.
        getAvailableShortcutN3DTouches();
    }

    @Override
    public void onDataSetChanged() {
        // 获取数据
        String sp = ACache.get(mContext).getAsString("AppWidget");
        // A missing or empty cache entry, or JSON that parses to an empty or null list, leaves
        // dtos and the widget unchanged, so the previous items stay on screen.
        if(!Utils.isNullString(sp)) {
            List<ShortcutN3DTouchesDTO> dtos = new Gson().fromJson(sp, new TypeToken<List<ShortcutN3DTouchesDTO>>() {
            }.getType());
            if (CollectionUtils.isNotEmpty(dtos)) {
                this.dtos.clear();
                this.dtos.addAll(dtos);
                // Shows the grid again, undoing any loading, empty or error hint set earlier.
                setDone();
            }
        }
    }

    @Override
    public void onDestroy() {
        dtos.clear();
    }

    @Override
    public int getCount() {
        return dtos.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
                R.layout.widget_item_view);
        if (CollectionUtils.isNotEmpty(dtos)) {
            // The host passes a position from 0 to getCount() - 1, so it indexes dtos directly.
            ShortcutN3DTouchesDTO dto = dtos.get(position);
            remoteViews.setTextViewText(R.id.widget_item, dto.getEntryName());
            try {
                // Blocks for up to two seconds per item; this blocking get relies on the host
                // calling getViewAt off the main thread.
                Bitmap bitmap = Glide.with(mContext.getApplicationContext())
                        .asBitmap()
                        .load(dto.getIconUrl())
                        .apply(new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.bg_default_grey)
                                .error(R.drawable.bg_default_grey)
                                .dontTransform())
                        .submit().get(2, TimeUnit.SECONDS);
                // Reached only when the load finishes in time; on interruption, load failure or
                // timeout the catches below leave the icon unset, and the item keeps the layout's
                // own image.
                remoteViews.setImageViewBitmap(R.id.widget_icon, bitmap);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
        Bundle extras = new Bundle();
        // The host merges this fill-in intent into the widget's click template when widget_content
        // is tapped, so the entry's JSON reaches the click handler under this key.
        extras.putString("com.taltevo.android.zlwidget.EXTRA_ITEM",  CollectionUtils.isNotEmpty(dtos)? GsonHelper.toJson(dtos.get(position)) : "");
        Intent intent = new Intent();
        intent.putExtras(extras);

        remoteViews.setOnClickFillInIntent(R.id.widget_content, intent);
        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and hasStableIds reports false, so the host does not treat an id as
        // the same entry after the data changes.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private void setDone() {
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_appwidget);
        remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
        remoteViews.setViewVisibility(R.id.grid_view, View.VISIBLE);
        mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetId, remoteViews);
    }

    /**
     * Same partial update as setDone with the visibilities swapped: the hint shows and the grid
     * hides.
     */
    private void setHint(@StringRes int idx) {
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_appwidget);
        remoteViews.setTextViewText(R.id.empty_view, mContext.getString(idx));
        remoteViews.setViewVisibility(R.id.empty_view, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.grid_view, View.GONE);
        mAppWidgetManager.partiallyUpdateAppWidget(mAppWidgetId, remoteViews);
    }

    public void getAvailableShortcutN3DTouches() {
        GetShortcutN3DTouchesCommand cmd = new GetShortcutN3DTouchesCommand();
        cmd.setNamespaceId(999934);
        GetShortcutN3DTouchesRequest request = new GetShortcutN3DTouchesRequest(mContext, cmd);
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
            // A reply of six entries is cached as its first four, and a reply of three is cached
            // whole.
            if (resultDTOs.size() > 4) {
                subList = resultDTOs.subList(0, 4);
            } else {
                subList = resultDTOs;
            }
            ACache.get(mContext).put("AppWidget", GsonHelper.toJson(subList));

            // Triggers onDataSetChanged, which reads back the JSON just stored.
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
        // Only RUNNING and QUIT change the widget; any other state leaves it as it is.
        switch (state) {
            case RUNNING:
                setHint(R.string.loading_view_text);
                break;
            case QUIT:
                setHint(R.string.error_view_text);
                break;
        }
    }
}
