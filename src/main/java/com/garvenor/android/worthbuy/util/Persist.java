/*
 * Stores and reads the app's settings in one private SharedPreferences file through static helpers
 * that share a single preferences object, a single editor and a Context. init must run before any
 * getter or setter, since they all use the fields it fills, and clearAllValue refills the same
 * fields while wiping the file. Each typed setter puts the value through the shared editor and
 * commits synchronously, retrying once after removing the key if the commit reports failure. On a
 * type mismatch the int, boolean and long getters read the value as a string and parse it,
 * removing the key if that fails too; getString just removes the mismatched key.
 */
package com.garvenor.android.worthbuy.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvenor.android.util.DeviceInfo;

public class Persist {
    /**
     * One editor shared by every setter and by the cleanup in the getters; each put or remove is
     * committed straight away, so no change stays pending between calls.
     */
    private static SharedPreferences.Editor editor = null;
    private static SharedPreferences prefrence = null;
    private static Context context = null;

    private static final String KEY_GRAY_PUBLISH = "key_gray_public";
    private static final String KEY_DID = "key_did";
    private static final String KEY_LATEST_VDATE = "key_latest_vdate";
    private static final String KEY_LATEST_WORTH_BUYING = "key_latest_worth_buying";
    private static final String KEY_FIRST_ENTER_APP = "key_first_enter_app";
    private static final String KEY_WORTH_BUYING_DATAS = "key_worth_buying_datas";
    private static final String KEY_GENERAL_LOG = "key_general_log";
    private static final String KEY_FIRST_LOAD_META = "key_first_load_meta";
    private static final String KEY_APP_CONFIG = "key_app_config";

    private static final String KEY_TAOBAO_APP = "key_taobao_app";
    private static final String KEY_JD_SDK = "key_jd_sdk";
    private static final String KEY_WORTH_BUYING_SHOW_CATEGORY = "key_worth_buying_show_category";
    private static final String KEY_LAST_WORTH_BUY_MODE = "key_last_worth_buy_mode";

    /**
     * Must be called before any other method; until then prefrence, editor and context are null
     * and every getter or setter throws NullPointerException.
     */
    public static void init(Context c) {
        context = c;
        prefrence = context.getSharedPreferences("diaox2WorthBuy",
                Context.MODE_PRIVATE);
        editor = prefrence.edit();
    }

    /**
     * Clears every stored value at once and keeps the shared editor for later sets.
     */
    public static void clearAllValue(Context c) {
        context = c;
        prefrence = context.getSharedPreferences("diaox2WorthBuy",
                Context.MODE_PRIVATE);
        editor = prefrence.edit();
        editor.clear();
        editor.commit();
    }


    public static boolean isGrayPublish() {
        return getBoolean(KEY_GRAY_PUBLISH, false);
    }
    public static boolean setGrayPublish(boolean gray) {
        return set(KEY_GRAY_PUBLISH, gray);
    }

    public static String getDid() {
        // The key is suffixed with the app's version name, so each app version has its own entry
        // and a value saved under an earlier version is not returned.
        return getString(KEY_DID + DeviceInfo.getAppVersionName(context), null);
    }
    public static boolean setDid(String did) {
        return set(KEY_DID + DeviceInfo.getAppVersionName(context), did);
    }

    public static String getLatestVDate() {
        return getString(KEY_LATEST_VDATE, null);
    }
    public static boolean setLatestVDate(String vdate) {
        return set(KEY_LATEST_VDATE, vdate);
    }
    public static long getLatestWorthBuying() {
        return getLong(KEY_LATEST_WORTH_BUYING, 0);
    }
    public static boolean setLatestWorthBuying(long latest) {
        return set(KEY_LATEST_WORTH_BUYING, latest);
    }

    public static boolean isFirstEnterApp() {
        // Reports true until setFirstEnterApp stores a value.
        return getBoolean(KEY_FIRST_ENTER_APP, true);
    }
    public static boolean setFirstEnterApp(boolean b) {
        return set(KEY_FIRST_ENTER_APP, b);
    }

    public static boolean setWorthBuyingDatas(String json){
        return set(KEY_WORTH_BUYING_DATAS, json);
    }
    public static String getWorthBuyingDatas() {
        // Returns an empty string rather than null when nothing is stored, so callers test with
        // isEmpty instead of a null check.
        return getString(KEY_WORTH_BUYING_DATAS, "");
    }
    public static String getGeneralLog() {
        return getString(KEY_GENERAL_LOG, "");
    }
    public static boolean setGeneralLog(String n) {
        return set(KEY_GENERAL_LOG, n);
    }

    public static boolean isFirstLoadMeta() {
        return getBoolean(KEY_FIRST_LOAD_META, true);
    }
    public static boolean setFirstLoadMeta(boolean b) {
        return set(KEY_FIRST_LOAD_META, b);
    }

    public static boolean set(String key, int value) {
        editor.putInt(key, value);
        // commit returns false when the write to disk fails; the key is then removed and
        // committed, and the value is put and committed a second time, whose result is returned.
        boolean committed = editor.commit();
        if (!committed) { // if error occr
            editor.remove(key).commit();
            committed = editor.putInt(key, value).commit();
        }
        return committed;
    }

    public static boolean setAppConfig(String config) {
        return set(KEY_APP_CONFIG, config);
    }
    public static String getAppConfig() {
        return getString(KEY_APP_CONFIG, "");
    }

    public static boolean setTaoBaoApp(boolean tag) {
        return set(KEY_TAOBAO_APP, tag);
    }
    public static boolean getTaoBaoApp() {
        return getBoolean(KEY_TAOBAO_APP, false);
    }

    public static boolean setJDSdk(boolean tag) {
        return set(KEY_JD_SDK, tag);
    }
    public static boolean getJDSdk() {
        return getBoolean(KEY_JD_SDK, false);
    }

    public static boolean setWorthBuyingShowCategory(String config) {
        return set(KEY_WORTH_BUYING_SHOW_CATEGORY, config);
    }

    public static String getWorthBuyingShowCategory() {
        return getString(KEY_WORTH_BUYING_SHOW_CATEGORY, "");
    }

    public static String getLastWorthBuyMode() {
        // Falls back to "grid" when no mode has been saved.
        return getString(KEY_LAST_WORTH_BUY_MODE, "grid");
    }
    public static boolean setLastWorthBuyMode(String config) {
        return set(KEY_LAST_WORTH_BUY_MODE, config);
    }

    public static boolean set(String key, long value) {
        editor.putLong(key, value);
        boolean committed = editor.commit();
        if (!committed) { // if error occr
            editor.remove(key).commit();
            committed = editor.putLong(key, value).commit();
        }
        return committed;
    }

    public static boolean set(String key, String value) {
        editor.putString(key, value);
        boolean committed = editor.commit();
        if (!committed) { // if error occr
            editor.remove(key).commit();
            committed = editor.putString(key, value).commit();
        }
        return committed;
    }

    public static boolean set(String key, boolean value) {
        editor.putBoolean(key, value);
        boolean committed = editor.commit();
        if (!committed) { // if error occr
            editor.remove(key).commit();
            committed = editor.putBoolean(key, value).commit();
        }
        return committed;
    }
    public static int getInt(String key) {
        return getInt(key, 0);
    }
    public static int getInt(String key, int def) {
        try {
            // If the key holds another type, getInt throws ClassCastException; the value is then
            // read as a string and parsed, so a stored "42" yields 42. If that read fails or
            // parsing fails (for example "abc"), the key is removed and def is returned unchanged.
            def = prefrence.getInt(key, def);
        } catch (RuntimeException e) {
            try {
                String v = prefrence.getString(key, null);
                def = Integer.parseInt(v);
            } catch (RuntimeException ex) {
                editor.remove(key).commit();
            }
        }
        return def;
    }
    public static String getString(String key, String def) {
        try {
            // A key holding a non-string value makes getString throw; the entry is deleted so
            // later reads return the default without throwing.
            def = prefrence.getString(key, def);
        } catch (RuntimeException e) {
            editor.remove(key).commit();
        }
        return def;
    }
    public static boolean getBoolean(String key, boolean def) {
        try {
            def = prefrence.getBoolean(key, def);
        } catch (RuntimeException e) {
            try {
                String v = prefrence.getString(key, null);
                // Boolean.parseBoolean does not throw: only "true" in any letter case gives true,
                // and any other string gives false rather than def.
                def = Boolean.parseBoolean(v);
            } catch (RuntimeException ex) {
                editor.remove(key).commit();
            }
        }
        return def;
    }

    public static long getLong(String key, long def) {
        try {
            def = prefrence.getLong(key, def);
        } catch (RuntimeException e) {
            try {
                String v = prefrence.getString(key, null);
                // Same fallback as getInt: a stored "1500" yields 1500, while an unparsable string
                // removes the key and leaves def.
                def = Long.parseLong(v);
            } catch (RuntimeException ex) {
                editor.remove(key).commit();
            }
        }
        return def;
    }
}
