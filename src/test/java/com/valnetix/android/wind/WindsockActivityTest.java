/*
 * Runs WindsockActivity for widget 5 and follows its inputs to mRenderer: the slider through the
 * WindDummy preferences, and sensor events through the rotation matrix, each checked by drawing a
 * frame with SceneTest.drawFrame. The last test checks that the graph button switches the widget's
 * popup back to the graph.
 */
package com.valnetix.android.wind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class WindsockActivityTest {

	private static ActivityController<WindsockActivity> windsock() {
		return Robolectric.buildActivity(WindsockActivity.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5));
	}

	@Test
	public void theSliderSpeedReachesTheSceneThroughThePreferences() {
		final WindsockActivity activity = windsock().setup().get();
		((SeekBar) activity.findViewById(R.id.slider)).setProgress((int) WindsockScene.FULL_WIND_SPEED);
		assertEquals(WindsockScene.FULL_WIND_SPEED, activity.getSharedPreferences(
				"com.valnetix.android.wind.WindDummy", Activity.MODE_WORLD_READABLE).getFloat("speed", 0), 0);
		// Speed 20 over FULL_WIND_SPEED 20 gives 90 * 1 - 90 = 0, a level sock.
		assertTrue(SceneTest.drawFrame(activity.mRenderer).contains("glRotatef[0.0, 1.0, 0.0, 0.0]"));
	}

	@Test
	public void aSensorReadingTurnsTheView() {
		final ActivityController<WindsockActivity> controller = windsock();
		final ShadowSensorManager sensors = shadowOf(
				(SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE));
		final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		final Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetic);
		// The sensors are added before setup because onResume asks for the default accelerometer
		// and magnetic sensor when it registers.
		final WindsockActivity activity = controller.setup().get();
		// Lying flat, top to the north: the view is the world frame.
		sensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0, 0, 9.81f}).build());
		sensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[] {0, 20, -40}).build());
		// Gravity straight up along z and a field pointing north along y and down give east along
		// x, so getRotationMatrix yields the identity; replacing -0.0 lets negative zeros from its
		// arithmetic match.
		assertTrue(SceneTest.drawFrame(activity.mRenderer).toString().replace("-0.0", "0.0").contains(
				"glLoadMatrixf[[1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0], 0]"));
	}

	@Test
	public void graphRecordsGraphAndOpensThePopupForTheWidget() {
		final WindsockActivity activity = windsock().setup().get();
		// The button saves "graph" for id 5 from the launching intent and starts GraphActivity
		// with the same id.
		activity.findViewById(R.id.graph).performClick();
		assertEquals("graph", WindPrefUtils.loadStringPref(activity, 5, "popup_type"));
		GraphActivityTest.assertOpens(shadowOf(activity).getNextStartedActivity(), GraphActivity.class, 5);
		assertTrue(activity.isFinishing());
	}
}
