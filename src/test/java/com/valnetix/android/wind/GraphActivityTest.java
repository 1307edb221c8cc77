/*
 * Drives GraphActivity under Robolectric against GraphServer, started before and stopped after
 * each test, checking what the popup shows and stores per widget and what its Go, OK and sock
 * buttons do. Fetches run through GUITaskQueue, so finishTasks is the step that lets a fetch land
 * before a test looks at the graph or an alert. The static helpers are shared with the other
 * widget tests for opening a popup, reading text and checking which activity a tap or button
 * started.
 */
package com.valnetix.android.wind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;
import com.valnetix.util.android.GUITask;
import com.valnetix.util.android.GUITaskQueue;

import graphserver.GraphServer;

@RunWith(RobolectricTestRunner.class)
public class GraphActivityTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	private HttpServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = GraphServer.start();
	}

	@After
	public void stopServer() throws Exception {
		// Lets any fetch still queued by the test end before the server stops, so it cannot spill
		// into the next test.
		finishTasks();
		mServer.stop(0);
	}

	/** Waits for the queued tasks, then runs what they handed to the main thread. */
	static void finishTasks() throws InterruptedException {
		// The queue runs tasks in order on one thread, so when this marker's background step runs,
		// every earlier task has finished and posted its callback to the main looper.
		final CountDownLatch done = new CountDownLatch(1);
		GUITaskQueue.getInstance().addTask(new GUITask() {
			public void executeNonGuiTask() {
				done.countDown();
			}

			public void after_execute() {
			}

			public void onFailure(Throwable exception) {
			}
		});
		// Fails instead of hanging if an earlier task never returns.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// Robolectric's main looper does not run posted work by itself; idle runs the
		// after_execute and onFailure callbacks queued so far.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static GraphActivity popup(final int appWidgetId) {
		// setup takes the activity through create, start and resume, with the widget id as the
		// launching extra.
		return Robolectric.buildActivity(GraphActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)).setup().get();
	}

	static String text(final View view, final int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void assertOpens(final Intent started, final Class<?> popup, final int appWidgetId) {
		assertEquals(popup.getName(), started.getComponent().getClassName());
		// A missing extra reads as 0, so the check fails unless the expected id is 0.
		assertEquals(appWidgetId, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	/** Taps the widget as the home screen does. */
	static void assertTapOpens(final View widget, final Class<?> popup, final int appWidgetId) {
		widget.performClick();
		// The widget's PendingIntent starts its activity from the application, so the started
		// intent is read there and not from an activity.
		assertOpens(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), popup, appWidgetId);
	}

	private static void assertGraphShown(final Activity activity) {
		final ImageView graph = activity.findViewById(R.id.ImageView);
		// The server draws PNGs GraphServer.WIDTH (300) pixels wide, so this width shows the
		// drawable came from a served graph.
		assertEquals(GraphServer.WIDTH, ((BitmapDrawable) graph.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void showsStoredAndDefaultValuesAndFetchesTheGraph() throws Exception {
		WindPrefUtils.saveIntPref(mContext, 5, "KCASANFR5");
		final GraphActivity activity = popup(5);
		final View root = activity.getWindow().getDecorView();
		assertEquals("KCASANFR5", text(root, R.id.station));
		// Nothing is saved for the update period, so the resource default shows.
		assertEquals(mContext.getString(R.string.default_update_frequency_seconds), text(root, R.id.seconds));
		// Opening the popup alone records "graph" as the widget's popup type.
		assertEquals("graph", WindPrefUtils.loadStringPref(mContext, 5, "popup_type"));
		finishTasks();
		assertGraphShown(activity);
	}

	@Test
	public void goSavesTheUpperCasedStationKeepsTheWidgetAndShowsItsGraph() throws Exception {
		final GraphActivity activity = popup(5);
		// Lets the opening fetch land, then clears the image so the later check sees only the
		// graph that Go fetched.
		finishTasks();
		((ImageView) activity.findViewById(R.id.ImageView)).setImageDrawable(null);
		((EditText) activity.findViewById(R.id.station)).setText("kcasanfr5");
		activity.findViewById(R.id.go).performClick();
		finishTasks();
		// Typed in lower case, stored in upper case.
		assertEquals("KCASANFR5", WindPrefUtils.loadIntPref(mContext, 5, R.string.default_station));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertGraphShown(activity);
	}

	@Test
	public void anUnknownStationEndsInTheFailureAlertWithNoProgressDialogLeft() throws Exception {
		final GraphActivity activity = popup(5);
		((EditText) activity.findViewById(R.id.station)).setText("nosuch");
		// "nosuch" is in no readings, so the server answers 404 and the fetch fails.
		activity.findViewById(R.id.go).performClick();
		finishTasks();
		assertEquals("Could not get the graph, sorry!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A progress dialog may stay in the shown list, but none may still be showing.
			assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
		}
	}

	@Test
	public void okSavesBothValuesKeepsTheWidgetAndResetsItsText() throws Exception {
		final AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
		final ShadowAppWidgetManager home = shadowOf(manager);
		// Makes getViewFor build the widget's views afresh from each update.
		home.setAlwaysRecreateViewsDuringUpdate(true);
		final int id = home.createWidget(WindWidgetProvider.class, R.layout.main);
		final RemoteViews shown = new RemoteViews(mContext.getPackageName(), R.layout.main);
		// Text other than widget_text, so the later check proves OK sent a new update.
		shown.setTextViewText(R.id.widget_textview, "12 mph");
		manager.updateAppWidget(id, shown);

		final GraphActivity activity = popup(id);
		((EditText) activity.findViewById(R.id.station)).setText("kcasanfr5");
		((EditText) activity.findViewById(R.id.seconds)).setText("300");
		activity.findViewById(R.id.ok).performClick();
		assertEquals("KCASANFR5", WindPrefUtils.loadIntPref(mContext, id, R.string.default_station));
		assertEquals("300", WindPrefUtils.loadIntPref(mContext, 0, R.string.default_update_frequency_seconds));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(activity.isFinishing());
		final View widget = home.getViewFor(id);
		assertEquals(mContext.getString(R.string.widget_text), text(widget, R.id.widget_textview));
		// popup_type is "graph" from opening the popup, so the tap opens GraphActivity.
		assertTapOpens(widget, GraphActivity.class, id);
	}

	@Test
	public void sockRecordsSockKeepsTheWidgetAndOpensTheWindsockForIt() {
		final GraphActivity activity = popup(5);
		activity.findViewById(R.id.sock).performClick();
		assertEquals("sock", WindPrefUtils.loadStringPref(mContext, 5, "popup_type"));
		// The sock button starts WindsockActivity with the same widget id.
		assertOpens(shadowOf(activity).getNextStartedActivity(), WindsockActivity.class, 5);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
