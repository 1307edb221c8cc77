/*
 * Shows the windsock scene in a GLSurfaceView and feeds it from two sources: wind speed and
 * direction stored in the WindDummy preferences, and a view rotation built from accelerometer and
 * magnetometer readings. The slider only writes the speed into those preferences, and a preference
 * listener passes each speed or direction change on to mRenderer, so the slider reaches the scene
 * only through the stored value. Sensor listening and GL rendering run between onResume and
 * onPause. The graph button records "graph" as this widget's popup and switches to GraphActivity.
 */
package com.valnetix.android.wind;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.valnetix.util.android.IntentUtils;

/**
 * Windsock popup: the 3D windsock turned by the wind, seen through the phone's orientation.
 */
public class WindsockActivity extends Activity implements SensorEventListener {

	/**
	 * Package-visible; WindsockActivityTest reads it to draw a frame.
	 */
	SceneRenderer mRenderer;
	private GLSurfaceView mView;
	private SensorManager mSensorManager;
	/**
	 * Latest accelerometer and magnetic readings, x, y, z each; mRotation has 16 elements, so
	 * getRotationMatrix fills it as a 4x4 matrix.
	 */
	private final float[] mGravity = new float[3];
	private final float[] mGeomagnetic = new float[3];
	private final float[] mRotation = new float[16];
	/**
	 * Held in a field because SharedPreferences keeps registered listeners only weakly.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.windsock);
		// INVALID_APPWIDGET_ID when started without an id, and the graph button then records under
		// that value.
		final int appWidgetId = getIntent().getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

		mRenderer = new SceneRenderer(this);
		mView = new GLSurfaceView(this);
		mView.setRenderer(mRenderer);
		((ViewGroup) findViewById(R.id.sock_holder)).addView(mView);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		findViewById(R.id.graph).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WindPrefUtils.saveStringPref(WindsockActivity.this, appWidgetId, "popup_type", "graph");
				IntentUtils.launchAppWithAppIDExtra(WindsockActivity.this, GraphActivity.class);
				finish();
			}
		});

		final SharedPreferences sp = getSharedPreferences("com.valnetix.android.wind.WindDummy", Activity.MODE_WORLD_READABLE);
		((SeekBar) findViewById(R.id.slider)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Stores the position as a float speed; the commit fires mPrefListener, which
				// forwards it to the renderer, so progress 20 gives speed 20 and a level sock.
				sp.edit().putFloat("speed", progress).commit();
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
				if ("speed".equals(key)) {
					mRenderer.setWindSpeed(prefs.getFloat(key, 0));
				} else if ("direction".equals(key)) {
					mRenderer.setWindDirection(prefs.getFloat(key, 0));
				}
			}
		};
		sp.registerOnSharedPreferenceChangeListener(mPrefListener);
		// The listener hears only changes, so these two calls push the stored speed and direction,
		// 0 if never stored, into the renderer at start.
		mPrefListener.onSharedPreferenceChanged(sp, "speed");
		mPrefListener.onSharedPreferenceChanged(sp, "direction");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		mView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// getSharedPreferences hands back the same instance for this name as in onCreate, so the
		// listener registered there is the one removed.
		getSharedPreferences("com.valnetix.android.wind.WindDummy", Activity.MODE_WORLD_READABLE)
				.unregisterOnSharedPreferenceChangeListener(mPrefListener);
		super.onDestroy();
	}

	public void onSensorChanged(SensorEvent event) {
		// Keeps the first three values of whichever sensor reported; the other array keeps its
		// last reading.
		System.arraycopy(event.values, 0,
				event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ? mGravity : mGeomagnetic, 0, 3);
		// World frame x east, y north, z up.
		if (SensorManager.getRotationMatrix(mRotation, null, mGravity, mGeomagnetic)) {
			// Reached only when getRotationMatrix succeeds; it returns false, leaving the view as
			// it was, when the readings give no usable frame, as before both sensors have
			// reported.
			mRenderer.setViewRotation(mRotation);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
