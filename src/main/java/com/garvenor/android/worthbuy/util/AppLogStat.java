/*
 * Formats each entry as a timestamp followed by its fields and appends it as one line to Persist's
 * general log.
 */
package com.garvenor.android.worthbuy.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends one timestamped line per operation or visit to the log that Persist keeps.
 */
public class AppLogStat {

    public static void saveOperationLog(Context context, String operation, String page) {
        append("operation:" + operation + " page:" + page);
    }

    public static void visitLog(Context context, String source, Long cid) {
        append("visit source:" + source + " cid:" + cid);
    }

    private static void append(String line) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // Reads the whole stored log and writes it back with the line added, so the log only
        // grows; a visitLog call with source home and a null cid appends "<time> visit source:home
        // cid:null".
        Persist.setGeneralLog(Persist.getGeneralLog() + time + " " + line + "\n");
    }
}
