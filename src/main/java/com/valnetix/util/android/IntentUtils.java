package com.valnetix.util.android;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

public class IntentUtils {
	/** Starts cls with the EXTRA_APPWIDGET_ID that the calling activity was started with. */
	public static void launchAppWithAppIDExtra(final Activity activity, final Class<?> cls) {
		final Intent intent = new Intent(activity, cls);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.getIntent().getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
		activity.startActivity(intent);
	}
}
