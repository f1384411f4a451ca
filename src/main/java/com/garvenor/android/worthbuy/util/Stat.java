/*
 * Forwards lifecycle, page and event reports to the Umeng analytics agent, and reaches Umeng's
 * online config agent to refresh and read parameters. The Context overloads report activity resume
 * and pause, while the Fragment overloads report page start and end keyed by the fragment's simple
 * class name, so both ends of a page use the same name. Events sent with a map get a "channel"
 * entry added from DeviceInfo.
 */
package com.garvenor.android.worthbuy.util;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.garvenor.android.util.DeviceInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.HashMap;
import java.util.Map;

public class Stat {

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void onResume(Fragment fragment) {
		MobclickAgent.onPageStart(fragment.getClass().getSimpleName());
	}

	public static void onPause(Fragment fragment) {
		MobclickAgent.onPageEnd(fragment.getClass().getSimpleName());
	}

	public static void onPageStart(Fragment fragment) {
		MobclickAgent.onPageStart(fragment.getClass().getSimpleName());
	}

	public static void onPageEnd(Fragment fragment) {
		MobclickAgent.onPageEnd(fragment.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		// Passes an empty map so the event still goes through the map overload and carries the
		// channel entry.
		HashMap<String, String> map = new HashMap<String, String>();
		onEvent(context, eventId, map);
	}

	public static void onEvent(Context context, String eventId, String label) {
		HashMap<String, String> map = new HashMap<String, String>();
		String channel = DeviceInfo.getUmengChannel(context);
		map.put("channel", channel);
		MobclickAgent.onEvent(context, eventId, label);
	}

	public static void onEvent(Context context, String eventId,
			Map<String, String> map) {
		// A non-null map is changed in place, so the caller's map keeps the "channel" key
		// afterwards; a null map is passed on without it.
		if (map != null) {
			String channel = DeviceInfo.getUmengChannel(context);
			map.put("channel", channel);
		}
		MobclickAgent.onEvent(context, eventId, map);
	}

	public static void setCatchUncaughtExceptions(boolean b) {
		MobclickAgent.setCatchUncaughtExceptions(b);
	}

	public static void updateConfig(Context con) {
		OnlineConfigAgent.getInstance().updateOnlineConfig(con);
	}

	public static String getConfigParam(Context con, String key) {
		return OnlineConfigAgent.getInstance().getConfigParams(con, key);
	}
}
