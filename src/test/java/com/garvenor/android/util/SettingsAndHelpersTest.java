/*
 * Unit-checks the app's helper layer under Robolectric: the Persist preference store and how it
 * falls back across types, loading and saving AppConfig, FileUtil sizes and copies, DeviceInfo
 * readings, the EAdapter list operations, the view and toast helpers, log and stat recording, and
 * the resource and thread helpers on the base activity and fragment. Every test first calls
 * TestSupport.resetStatics, so a cached AppConfig is rebuilt fresh. The tests also share the app's
 * preference file, which prefs opens directly so a test can plant values of the wrong type or
 * check that a key was dropped.
 */
package com.garvenor.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.garvenor.android.base.BaseFragment;
import com.garvenor.android.data.model.AppConfig;
import com.garvenor.android.worthbuy.DetailActivity;
import com.garvenor.android.worthbuy.R;
import com.garvenor.android.worthbuy.TestSupport;
import com.garvenor.android.worthbuy.adapter.EAdapter;
import com.garvenor.android.worthbuy.adapter.WorthBuyingAdapter;
import com.garvenor.android.worthbuy.util.AppLogStat;
import com.garvenor.android.worthbuy.util.Persist;
import com.garvenor.android.worthbuy.util.Stat;
import com.garvenor.android.worthbuy.util.ViewUtil;
import com.garvenor.android.worthbuy.widget.AlertToast;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /**
     * Opens the preference file that Persist reads, by name, so a test can write raw values behind
     * Persist's back and then check which keys it removed.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("diaox2WorthBuy", Context.MODE_PRIVATE);
    }

    @Test
    public void persistGettersFallBackAcrossTypes() {
        // On fresh preferences the mode defaults to "grid" and the app counts as entered for the
        // first time.
        assertEquals("grid", Persist.getLastWorthBuyMode());
        assertTrue(Persist.isFirstEnterApp());
        Persist.setLatestWorthBuying(106);
        assertEquals(106, Persist.getLatestWorthBuying());

        // Each key is stored with a type other than the one its getter asks for: the three strings
        // must be parsed, while the int under "s" cannot serve as a string.
        prefs().edit().putString("n", "42").putString("l", "1500").putString("b", "yes").putInt("s", 3).commit();
        // Numeric strings are parsed, so "42" reads as 42, and "1500" reads as 1500 through
        // getLong.
        assertEquals(42, Persist.getInt("n", 0));
        assertEquals(1500, Persist.getLong("l", 0));
        // The text "yes" does not read as true, so the getter returns false here rather than its
        // default of true.
        assertFalse(Persist.getBoolean("b", true));
        // A value of the wrong type gives back the caller's default, and the key is then removed
        // from the file, as the next line checks.
        assertEquals("d", Persist.getString("s", "d"));
        assertFalse(prefs().contains("s"));
        prefs().edit().putBoolean("x", true).commit();
        // A boolean asked for as an int is handled the same way: the default 7 comes back and "x"
        // is dropped.
        assertEquals(7, Persist.getInt("x", 7));
        assertFalse(prefs().contains("x"));

        // clearAllValue wipes the whole file, so the stored latest id falls back to 0 and the
        // planted keys go too.
        Persist.clearAllValue(context);
        assertEquals(0, Persist.getLatestWorthBuying());
        assertFalse(prefs().contains("n"));
    }

    @Test
    public void appConfigPrefersTheStoredConfigOverTheBundledOneAndSavesLoads() throws Exception {
        // With nothing stored, getInstance builds the config from the bundled default file, which
        // supplies the e-commerce maps and an empty URL blacklist.
        AppConfig bundled = AppConfig.getInstance(context);
        assertTrue(bundled.isInit);
        assertEquals("1", bundled.ecom_config.get("taobao"));
        assertEquals(Arrays.asList("taobao.com", "tmall.com", "jd.com"), bundled.special_ecom_config);
        assertTrue(bundled.url_blacklist.isEmpty());
        // save writes the config back into Persist as JSON, so the stored text now holds the
        // special_ecom_config key.
        bundled.save();
        assertTrue(Persist.getAppConfig().contains("special_ecom_config"));

        // The stored config has only two keys, and load replaces the blacklist and the switch map
        // from them.
        Persist.setAppConfig("{\"url_blacklist\":[\"bad.com\"],\"multi_function_switch_config\":{\"share_card\":\"1\"}}");
        bundled.load();
        assertEquals(Arrays.asList("bad.com"), bundled.url_blacklist);
        assertEquals("1", bundled.multi_function_switch_config.get("share_card"));

        // Resetting the statics drops the cached instance, so the next getInstance reads the
        // stored JSON instead of the bundled file; keys absent from that JSON, such as
        // ecom_config, stay null and are not filled from the default.
        TestSupport.resetStatics();
        AppConfig stored = AppConfig.getInstance(context);
        assertEquals(Arrays.asList("bad.com"), stored.url_blacklist);
        assertNull(stored.ecom_config);
    }

    @Test
    public void fileUtilSizesDeletesCopiesAndReadsAssets() throws Exception {
        // The expected strings trace the unit steps: 1536 bytes is 1.5K yet reads "1K"; 3670016
        // bytes is exactly 3.5 × 1048576 and keeps its ".5"; 16672358 bytes, about 15.9M, reads
        // "15M" with no decimal.
        assertEquals("512B", FileUtil.getFileLength(512));
        assertEquals("1K", FileUtil.getFileLength(1536));
        assertEquals("3.5M", FileUtil.getFileLength(3670016));
        assertEquals("15M", FileUtil.getFileLength(16672358));
        // 1610612736 is 1.5 × 1024³, while 3 × 1024³ + 5 loses its five spare bytes and reads
        // "3G".
        assertEquals("1.5G", FileUtil.getFileLength(1610612736L));
        assertEquals("3G", FileUtil.getFileLength(3L * 1024 * 1024 * 1024 + 5));

        File dir = new File(FileUtil.getInternalCachePath(context), "t");
        File src = new File(dir, "a.txt");
        dir.mkdirs();
        Files.write(src.toPath(), new byte[5000]);
        File copy = new File(dir, "sub/b.txt");
        // copy creates the missing sub folder of the target before it writes the 5000 bytes.
        FileUtil.copy(src, copy);
        assertEquals(5000, copy.length());
        // The directory length also counts files in nested folders: a.txt plus sub/b.txt give
        // 10000.
        assertEquals(10000, FileUtil.getFileLength(dir));
        // deleteAll removes the folder with its contents and reports true; a null file then
        // measures 0 rather than throwing.
        assertTrue(FileUtil.deleteAll(dir));
        assertFalse(dir.exists());
        assertEquals(0, FileUtil.getFileLength((File) null));

        assertTrue(FileUtil.getCachePath(context).isDirectory());
        // Asset reads return the file's text, or the empty string when the asset does not exist.
        assertTrue(FileUtil.loadAssetsFileAsText(context, "default_conf.json").startsWith("{  \"ecom_config\""));
        assertEquals("", FileUtil.loadAssetsFileAsText(context, "missing.json"));
        assertEquals("application/vnd.android.package-archive", FileUtil.getMimeType("apk"));

        // copyDb reads from the app's databases folder under the data directory, so the source
        // file is planted there. It returns the path of the copy, which is compared byte for byte,
        // and null when the named database is absent.
        File db = new File(Environment.getDataDirectory().getPath() + "/data/" + context.getPackageName() + "/databases/x.db");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(FileUtil.copyDb(context, "x.db")).toPath()));
        assertNull(FileUtil.copyDb(context, "none.db"));
    }

    @Test
    public void deviceInfoReportsVersionNetworkAndMemory() throws Exception {
        assertEquals("1.0", DeviceInfo.getAppVersionName(context));
        // The model info joins its parts with "_" and the device id joins its parts with "|"; the
        // checks only look for those separators.
        assertTrue(DeviceInfo.getModelInfo().contains("_"));
        assertTrue(DeviceInfo.getDid(context).contains("|"));
        // The info string is JSON whose network type matches a direct getNetworkType call.
        JSONObject info = new JSONObject(DeviceInfo.getDeviceInfoStr(context));
        assertEquals("1.0", info.getString("appVersionName"));
        assertEquals(DeviceInfo.getNetworkType(context), info.getString("networkType"));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes getNetworkType report its no-network label.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("无网路", DeviceInfo.getNetworkType(context));
        // A fixed signature is planted in the package info so that the digest returned by
        // getSignatureInfo is stable.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("abcd")};
        assertEquals("e2fc714c4727ee9395f324cd2e7f331f", DeviceInfo.getSignatureInfo(context));

        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class).setup().get();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 200 MiB of free memory reads back as 200 from getAvailableMemory, and the test then
        // expects the memory level to be the middle one.
        memory.availMem = 200L * 1024 * 1024;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(200, DeviceInfo.getAvailableMemory(activity));
        assertEquals(DeviceInfo.MEMORY_MIDDLE, DeviceInfo.getMemoryLevel());
    }

    @Test
    public void eAdapterListOperations() {
        // The list operations do not use getView, so this anonymous subclass returns null.
        EAdapter<String> adapter = new EAdapter<String>() {
            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                return null;
            }
        };
        // Trace: [b]; append c gives [b, c]; appendBefore a gives [a, b, c]; appending the list
        // adds d at the end; appendBefore with a list puts 0 in front; remove c leaves [0, a, b,
        // d].
        adapter.setDataArray(new String[]{"b"});
        adapter.append("c");
        adapter.appendBefore("a");
        adapter.append(new ArrayList<>(Arrays.asList("d")));
        List<String> before = new ArrayList<>(Arrays.asList("0"));
        adapter.appendBefore(before);
        adapter.remove("c");
        assertEquals(Arrays.asList("0", "a", "b", "d"), adapter.getData());
        assertEquals("d", adapter.getItem(3));
        // Positions outside 0 to count - 1 give null instead of throwing.
        assertNull(adapter.getItem(4));
        assertNull(adapter.getItem(-1));
        // An empty array leaves the data untouched, so the count stays 4.
        adapter.setDataArray(new String[0]);
        assertEquals(4, adapter.getCount());
    }

    @Test
    public void viewUtilToastLogAndStat() throws Exception {
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class).setup().get();
        ListView list = new ListView(activity);
        // A list with no adapter and a list whose adapter holds no items both count as empty.
        assertTrue(ViewUtil.isEmpty(list));
        list.setAdapter(new WorthBuyingAdapter());
        assertTrue(ViewUtil.isEmpty(list));
        // setActivityInAnim sets the pending enter transition to the in_from_right animation.
        ViewUtil.setActivityInAnim(activity);
        assertEquals(R.anim.in_from_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertTrue(ViewUtil.getImageView(activity, "") instanceof android.widget.ImageView);

        // The toast is requested off the main thread, and nothing is shown until the main looper
        // runs, so showFailedToast hands its work to the main thread.
        Thread background = new Thread(() -> AlertToast.showFailedToast(activity, R.string.press_again_exit));
        background.start();
        background.join();
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idle();
        // The failed toast uses the custom layout, whose text view carries both the message and
        // the failed background.
        android.widget.TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertEquals("再按一次退出", text.getText().toString());
        assertEquals(R.drawable.toast_failed_background, shadowOf(text.getBackground()).getCreatedFromResId());

        // Each log call appends one line to the general log: a timestamp in yyyy-MM-dd HH:mm:ss
        // form, followed by either the operation and page or the visit source and content id.
        AppLogStat.saveOperationLog(activity, "点击", "Main");
        AppLogStat.visitLog(activity, "feed", 7L);
        String[] lines = Persist.getGeneralLog().split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d operation:点击 page:Main"));
        assertTrue(lines[1].endsWith("visit source:feed cid:7"));

        Map<String, String> params = new HashMap<>();
        // onEvent adds a channel entry to the map that the caller passes in.
        Stat.onEvent(activity, "v2_pageView", params);
        assertTrue(params.containsKey("channel"));
    }

    @Test
    public void baseClassesResolveResourcesAndRunOnTheUiThread() throws Exception {
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class).setup().get();
        // The base activity's getDimen and getInteger return the same values as the plain
        // Resources calls; framework resources are used to show this.
        int dimen = activity.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        assertEquals(dimen, activity.getDimen(android.R.dimen.app_icon_size));
        int shortTime = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);
        assertEquals(shortTime, activity.getInteger(android.R.integer.config_shortAnimTime));

        BaseFragment fragment = new BaseFragment();
        // The pending transaction is run at once so the fragment is attached before its helpers
        // are called.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(shortTime, fragment.getInteger(android.R.integer.config_shortAnimTime));
        assertEquals(dimen, fragment.getDimen(android.R.dimen.app_icon_size));
        List<String> ran = new ArrayList<>();
        // On the main thread runOnUiThread runs the action at once. From the background thread the
        // action is only posted, so "posted" appears only after the main looper idles.
        fragment.runOnUiThread(() -> ran.add("main"));
        Thread background = new Thread(() -> fragment.runOnUiThread(() -> ran.add("posted")));
        background.start();
        background.join();
        assertEquals(Arrays.asList("main"), ran);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("main", "posted"), ran);
    }
}
