/*
 * Gathers app, device, network, storage and memory details from Android system services and the
 * package manager, mostly through independent static methods. Version name, version code, IMEI and
 * MAC are cached in static fields after the first non-empty or positive lookup, so the values are
 * shared process-wide and later calls skip the system query. getAvailableMemory also records a
 * memory level that getMemoryLevel only reports, so the level stays 0 until getAvailableMemory has
 * run. getDid and getDeviceInfoStr combine other methods' results into one string or JSON text,
 * and most lookup failures become null, empty or default values.
 */
package com.garvenor.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息获取工具类
 */
public class DeviceInfo {
    /**
     * Levels set by getAvailableMemory: 1 for at least 500 MB free, 2 for 100 to 499 MB, 3 below
     * 100 MB.
     */
    public static final int MEMORY_LARGE = 1;
    public static final int MEMORY_MIDDLE = 2;
    public static final int MEMORY_SMALL = 3;

    /**
     * Filled on the first successful lookup and never cleared, so a cached value lasts for the
     * life of the process.
     */
    private static String appVersionName;
    private static int appVersionCode;

    /**
     * Last level computed by getAvailableMemory; it is 0, which matches none of the MEMORY_
     * constants, until that method has been called.
     */
    private static int memoryLevel;

    /**
     * May hold the ANDROID_ID fallback rather than a telephony device id.
     */
    private static String imei;
    private static String mac;

    public static String getAppVersionName(Context context) {
        if (!TextUtils.isEmpty(appVersionName)) return appVersionName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            appVersionName = packageInfo.versionName;
            // A reported version name of exactly "2.0" is returned and cached as "2.0.1"; every
            // other name passes through unchanged.
            if ("2.0".equals(appVersionName)) appVersionName = "2.0.1";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The "1.0" default is not cached, so the next call queries the package manager again.
            return "1.0";
        }
        return appVersionName;
    }

    public static int getAppVersionCode(Context context) {
        // Only positive codes are cached; 0 or a negative versionCode is read again on every call.
        if (appVersionCode > 0) return appVersionCode;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The default 1 is not cached either.
            return 1;
        }
        return appVersionCode;
    }

    public static String getModelInfo() {
        // Joins manufacturer and model with an underscore, e.g. MANUFACTURER "M" and MODEL "X1"
        // give "M_X1".
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    public static String getOsVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备唯一id
     *
     * @param context
     * @return
     */
    public static String getDid(Context context) {
        // String concatenation turns a null part into the text "null", so with no MAC and IMEI
        // "123" the id is "null|123"; both parts come from the cached lookups.
        return getMacAddress(context) + "|" + getIMEI(context);
    }

    /**
     * 获取android SDK版本号
     *
     * @return 版本号
     */
    public static int getSDKVersionInt() {
        // Stays 0 only if reading SDK_INT throws.
        int version = 0;
        try {
            version = Build.VERSION.SDK_INT;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * 检查设备是否支持GPS
     *
     * @param context
     * @return
     */
    public static boolean isSupportGPS(Context context) {
        boolean result = false;
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            List<String> providers = locationManager.getAllProviders();
            // A device with no GPS provider reports false without asking whether GPS is enabled.
            if (providers == null || !providers.contains(LocationManager.GPS_PROVIDER)) {
                return result;
            }
            try {
                // True only when the GPS provider exists and is enabled; an exception here counts
                // as unsupported.
                result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 获取设备IMEI
     *
     * @param context
     * @return null or String
     */
    public static String getIMEI(Context context) {
        if (!TextUtils.isEmpty(imei)) return imei;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Exceptions here are swallowed so the ANDROID_ID fallback below still runs.
            if (tm != null) imei = tm.getDeviceId();
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(imei)) return imei;

        try {
            // Used only when no device id was obtained; the result is cached in imei, so later
            // calls return it, and imei stays null if both lookups fail.
            imei = Settings.Secure
                    .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        return imei;
    }

    /**
     * 获取apk的签名信息
     *
     * @param context
     * @return
     */
    public static String getSignatureInfo(Context context) {

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
            // Hashes the first signing certificate's char form; an empty signatures array throws
            // ArrayIndexOutOfBoundsException, a RuntimeException, so it returns null just like a
            // missing package.
            return Encryptor.md5(packageInfo.signatures[0]
                    .toCharsString());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMacAddress(Context context) {
        if (!TextUtils.isEmpty(mac)) return mac;
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager or connection info throws NullPointerException, which is
            // swallowed, leaving mac null and uncached.
            mac = wifiManager.getConnectionInfo().getMacAddress();

        } catch (Exception e) {
        }
        return mac;
    }

    public static String getUmengDeviceInfo(Context context) {
        // Stays null if any step throws, for example when the telephony or Wi-Fi service is
        // unavailable.
        String jsonString = null;
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Read directly, so it neither uses nor fills the static mac cache.
            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            // Fallback order is telephony device id, then MAC, then ANDROID_ID; each later source
            // is used only when the previous one is null or empty.
            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);
            jsonString = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * 获取umeng渠道信息
     *
     * @param context
     * @return
     */
    public static String getUmengChannel(final Context context) {
        // Stays empty on any exception or when the app has no meta-data; if meta-data exists but
        // lacks UMENG_CHANNEL, Bundle.getString gives null.
        String channel = "";
        try {
            ApplicationInfo info = context.getApplicationContext().getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                channel = info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (Exception e) {
        }
        return channel;
    }

    /**
     * 获取网络类型字符串name
     * @param context
     * @return
     */
    public static String getNetworkType(final Context context) {
        // Maps NetUtil codes to labels: -1 no network, 0 unknown, 1 WIFI, 2 to 4 the cellular
        // generations; any other code leaves the empty string.
        int type = NetUtil.getNetworkType(context);
        String name = "";
        switch (type) {
            case -1:
                name = "无网路";
                break;
            case 0:
                name = "未知网络";
                break;
            case 1:
                name = "WIFI";
                break;
            case 2:
                name = "2G";
                break;
            case 3:
                name = "3G";
                break;
            case 4:
                name = "4G";
                break;
        }
        return name;
    }

    /**
     * 获取sdcard的总容量
     * @return
     */
    public static long getSDCardTotalMemory() {
        // Runtime API 18及以上需区别处理
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ?
                getSDCardTotalMemoryV18() : getSDCardTotalMemoryBase();
    }

    /**
     * API 18 added the long-returning StatFs getters; total bytes are block count times block
     * size, e.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000, and 0 is returned when storage
     * is not mounted.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long getSDCardTotalMemoryV18() {
        long[] sdCardInfo = new long[2];
        String sdCardState = android.os.Environment.getExternalStorageState();
        //判断sd卡是否存在
        boolean isSDCardExist = android.os.Environment.MEDIA_MOUNTED.equals(sdCardState);
        if (isSDCardExist) {
            File  pathFile = android.os.Environment.getExternalStorageDirectory();// 获取跟目录
            StatFs statfs =  new StatFs(pathFile.getPath());
            // 获取SDCard上BLOCK总数
            long totalBlocks   = statfs.getBlockCountLong();
            // 获取SDCard上每个block的SIZE
            long blockSize     = statfs.getBlockSizeLong();
            sdCardInfo[0] = totalBlocks * blockSize;
        }
        return sdCardInfo[0];
    }

    /**
     * The int block size and count are widened to long before multiplying, so the product cannot
     * overflow int; 0 when storage is not mounted.
     */
    private static long getSDCardTotalMemoryBase() {
        long[] sdCardInfo = new long[2];
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            //StatFs 看文件系统空间使用情况
            StatFs sf = new StatFs(sdcardDir.getPath());
            //Block 的 size
            long bSize = sf.getBlockSize();
            //总 Block 数量
            long bCount = sf.getBlockCount();

            sdCardInfo[0] = bSize * bCount;//总大小

        }
        return sdCardInfo[0];

    }

    /**
     * 获取当前设备可用内存信息，以MB为单位
     * @param context
     * @return
     */
    public static long getAvailableMemory(Activity context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);

        long memSize = memoryInfo.availMem;
        // Integer division truncates to whole MB, e.g. 629,145,600 bytes give 600 and
        // MEMORY_LARGE, while 104,857,599 bytes give 99 and MEMORY_SMALL.
        long leaveMemSize = memSize / 1024 / 1024;
        if (leaveMemSize >= 500){
            memoryLevel = MEMORY_LARGE;

        }else if (leaveMemSize < 500 && leaveMemSize >= 100){
            memoryLevel = MEMORY_MIDDLE;
        }else {
            memoryLevel = MEMORY_SMALL;
        }

        return leaveMemSize;

    }

    public static int getMemoryLevel(){
        return memoryLevel;
    }

    public static String getDeviceInfoStr(Context context) {
        // Calling the getters also fills their static caches; a JSONException stops at the failing
        // key, but keys already put are still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("appVersionName", getAppVersionName(context));
            object.put("appVersionCode", getAppVersionCode(context));
            object.put("sdkVersionInt", getSDKVersionInt());
            object.put("IMEI", getIMEI(context));
            object.put("modelInfo", getModelInfo());
            object.put("OSVersionName", getOsVersionName());
            object.put("umentChannel", getUmengChannel(context));
            object.put("networkType", getNetworkType(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
