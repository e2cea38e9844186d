/*
 * Posts a GetShortcutN3DTouchesCommand, which carries a namespace id, to the available-shortcuts
 * path. The reply parses into GetAvailableShortcutN3DTouchesRestResponse, whose
 * ListShortcutN3DTouches holds entries that each have a name and an icon URL.
 */
package com.taltevo.android.shortcuts.rest;

import android.content.Context;

import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.shortcut_n_3dtouch.GetAvailableShortcutN3DTouchesRestResponse;
import com.taltevo.rest.shortcut_n_3dtouch.GetShortcutN3DTouchesCommand;

public class GetShortcutN3DTouchesRequest extends RestRequestBase {

    public GetShortcutN3DTouchesRequest(Context context, GetShortcutN3DTouchesCommand cmd) {
        super(context, cmd);
        setApi("/shortcut/getAvailableShortcutN3DTouches");
        setResponseClazz(GetAvailableShortcutN3DTouchesRestResponse.class);
    }
}
