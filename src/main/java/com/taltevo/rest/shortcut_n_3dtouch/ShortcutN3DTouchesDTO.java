/*
 * One shortcut entry as Gson reads it: a name and an icon URL.
 */
package com.taltevo.rest.shortcut_n_3dtouch;

public class ShortcutN3DTouchesDTO {
    private String entryName;
    private String iconUrl;

    public String getEntryName() {
        return entryName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
