package com.valnetix.android.wind;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

/**
 * Values stored per widget id, and the graph download.
 */
public class WindPrefUtils {
	private static final String PREFS_NAME = "com.valnetix.android.wind.WindWidget";
	private static final String PREF_PREFIX_KEY = "prefix_";

	private static SharedPreferences prefs(final Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The value saved by saveIntPref for the widget, else the string resource defaultResId. */
	public static String loadIntPref(final Context context, final int appWidgetId, final int defaultResId) {
		final String value = prefs(context).getString(PREF_PREFIX_KEY + appWidgetId, null);
		return value != null ? value : context.getString(defaultResId);
	}

	public static void saveIntPref(final Context context, final int appWidgetId, final String value) {
		prefs(context).edit().putString(PREF_PREFIX_KEY + appWidgetId, value).commit();
	}

	/** The value saved by saveStringPref for the widget and key, or null. */
	public static String loadStringPref(final Context context, final int appWidgetId, final String key) {
		return prefs(context).getString(key + "_" + appWidgetId, null);
	}

	public static void saveStringPref(final Context context, final int appWidgetId, final String key, final String value) {
		prefs(context).edit().putString(key + "_" + appWidgetId, value).commit();
	}

	/** Throws when the address gives no answer or an HTTP error. */
	public static Drawable LoadImageFromWeb(final String url) throws IOException {
		try (InputStream is = new URL(url).openStream()) {
			return Drawable.createFromStream(is, url);
		}
	}
}
