package com.valnetix.android.wind;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.sun.net.httpserver.HttpServer;

import graphserver.GraphServer;

/**
 * The app's start, run under Robolectric by the README's start command and left out of the plain
 * test run. It does the home screen's part: places a widget through the provider and opens its
 * configure popup, with the graph server's stand-in serving. It types the station given as
 * -Dstation=... and presses Go, prints what the popup shows, presses OK and taps the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		final HttpServer server = GraphServer.start();
		final Context context = RuntimeEnvironment.getApplication();
		final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));
		home.setAlwaysRecreateViewsDuringUpdate(true);
		final int id = home.createWidget(WindWidgetProvider.class, R.layout.main);
		System.out.println("Widget " + id + " placed, showing: " + GraphActivityTest.text(home.getViewFor(id), R.id.widget_textview));

		final GraphActivity popup = GraphActivityTest.popup(id);
		GraphActivityTest.finishTasks();
		final String station = System.getProperty("station");
		if (station != null) {
			((EditText) popup.findViewById(R.id.station)).setText(station);
			popup.findViewById(R.id.go).performClick();
			GraphActivityTest.finishTasks();
		}
		final View root = popup.getWindow().getDecorView();
		System.out.println("Popup: station " + GraphActivityTest.text(root, R.id.station)
				+ ", update every " + GraphActivityTest.text(root, R.id.seconds) + " s");
		final AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && !(alert instanceof ProgressDialog) && alert.isShowing()) {
			System.out.println("Alert: " + shadowOf(alert).getMessage());
		} else {
			final BitmapDrawable graph = (BitmapDrawable) ((ImageView) popup.findViewById(R.id.ImageView)).getDrawable();
			System.out.println("Graph: " + graph.getBitmap().getWidth() + "x" + graph.getBitmap().getHeight() + " pixels");
		}

		popup.findViewById(R.id.ok).performClick();
		System.out.println("OK: result " + (shadowOf(popup).getResultCode() == GraphActivity.RESULT_OK ? "OK" : "cancelled")
				+ ", widget shows: " + GraphActivityTest.text(home.getViewFor(id), R.id.widget_textview));
		home.getViewFor(id).performClick();
		final Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("Tap on the widget opens " + opened.getComponent().getShortClassName() + " for widget "
				+ opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		server.stop(0);
	}
}
