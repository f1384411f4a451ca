/*
 * Holds app-wide configuration as one shared instance whose public fields are filled from a JSON
 * string. getInstance builds it on first use from the JSON stored by Persist, or from the bundled
 * asset default_conf.json when nothing is stored, and later calls return the same object. init
 * records the text and hands it to JsonParser; save and load move that text to and from Persist.
 */
package com.garvenor.android.data.model;

import android.content.Context;
import android.text.TextUtils;

import com.garvenor.android.util.FileUtil;
import com.garvenor.android.util.JsonParser;
import com.garvenor.android.worthbuy.util.Persist;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 这个类负责存储app的全局设置
 */
public class AppConfig {

    private static AppConfig appConfig = null;

    /**
     * Becomes true only after JsonParser fills the fields without throwing; a failed init leaves
     * it as it was.
     */
    public boolean isInit = false;

    /**
     * The last non-empty JSON given to init, kept even if parsing then failed; this is what save
     * writes.
     */
    private String jsonStr;

    /**
     * 电商信息配置开关
     */
    public HashMap<String, String> ecom_config;

    /**
     * 黑名单列表
     */
    public ArrayList<String> url_blacklist;

    /**
     * 电商信息特殊处理域名或关键词配置
     */
    public ArrayList<String> special_ecom_config;

    /**
     * 多功能分享卡片开关
     */
    public HashMap<String, String> multi_function_switch_config;

    private AppConfig() {

    }

    /**
     * The stored config wins over the asset default: only when Persist returns null or empty text
     * is default_conf.json read instead.
     */
    public static AppConfig getInstance(Context ctx) {
        if (null == appConfig) {
            appConfig = new AppConfig();
            if (!appConfig.isInit) {
                String confStr = Persist.getAppConfig();
                if (!TextUtils.isEmpty(confStr)) {
                    appConfig.init(confStr);
                } else {
                    String json = FileUtil.loadAssetsFileAsText(ctx, "default_conf.json");
                    appConfig.init(json);
                }
            }
        }

        return appConfig;
    }

    /**
     * Null or empty input is ignored, so the fields and jsonStr keep their previous values. Each
     * exception from JsonParser is printed and swallowed, so callers can only detect failure
     * through isInit.
     */
    public void init(String json) {
        if (!TextUtils.isEmpty(json)) {
            jsonStr = json;
            try {
                JsonParser.setJson2Obj(this, json);
                isInit = true;
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            catch (InstantiationException e) {
                e.printStackTrace();
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Persists the last init text, not the current field values, so changes made through the
     * setters are not written.
     */
    public void save() {
        if (!TextUtils.isEmpty(jsonStr)) {
            Persist.setAppConfig(jsonStr);
        }
    }

    /**
     * If nothing is stored, init ignores the empty result and the current values stay in place.
     */
    public void load() {
        init(Persist.getAppConfig());
    }


    public HashMap<String, String> getEcom_config() {
        return ecom_config;
    }

    public void setEcom_config(HashMap<String, String> ecom_config) {
        this.ecom_config = ecom_config;
    }

    public ArrayList<String> getUrl_blacklist() {
        return url_blacklist;
    }

    public void setUrl_blacklist(ArrayList<String> url_blacklist) {
        this.url_blacklist = url_blacklist;
    }

    public ArrayList<String> getSpecial_ecom_config() {
        return special_ecom_config;
    }

    public void setSpecial_ecom_config(ArrayList<String> special_ecom_config) {
        this.special_ecom_config = special_ecom_config;
    }

    public HashMap<String, String> getMulti_function_switch_config() {
        return multi_function_switch_config;
    }

    public void setMulti_function_switch_config(HashMap<String, String> multi_function_switch_config) {
        this.multi_function_switch_config = multi_function_switch_config;
    }
}
