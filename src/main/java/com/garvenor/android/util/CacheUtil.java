/*
 * Copies a string to the system clipboard as a plain-text clip; setClipBoard passes the text as
 * both the clip's label and its content.
 */
package com.garvenor.android.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CacheUtil {

    /** Puts the text on the clipboard. */
    public static void setClipBoard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
