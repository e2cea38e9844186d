/*
 * Request body for the shortcut lookup, carrying only a namespace id.
 */
package com.taltevo.rest.shortcut_n_3dtouch;

public class GetShortcutN3DTouchesCommand {
    private Integer namespaceId;

    public void setNamespaceId(Integer namespaceId) {
        this.namespaceId = namespaceId;
    }
}
