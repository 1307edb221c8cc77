package com.valnetix.android.wind;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen widget: shows its text, and a tap opens the popup recorded for it under popup_type.
 */
public class WindWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		for (final int appWidgetId : appWidgetIds) {
			final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main);
			views.setTextViewText(R.id.widget_textview, context.getString(R.string.widget_text));
			setPopupClick(context, views, appWidgetId);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	/** GraphActivity for "graph" or nothing recorded, WindsockActivity for "sock". */
	static void setPopupClick(final Context context, final RemoteViews views, final int appWidgetId) {
		final Class<?> popup = "sock".equals(WindPrefUtils.loadStringPref(context, appWidgetId, "popup_type"))
				? WindsockActivity.class : GraphActivity.class;
		final Intent intent = new Intent(context, popup).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The widget id as request code keeps each widget's intent apart.
		views.setOnClickPendingIntent(R.id.top,
				PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}
}
