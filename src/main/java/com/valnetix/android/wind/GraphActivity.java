/*
 * Popup and configuration screen for a wind widget: it shows a station's wind graph fetched over
 * the network and lets the user edit the widget's station and the shared update frequency.
 * onCreate reads the widget id from the launching intent, fills the two editors from saved
 * preferences, wires the Go, OK and sock buttons, records "graph" as the popup type and starts the
 * first fetch. Go saves the station and refetches, OK saves both fields, resets the widget's views
 * and closes, and sock switches this widget to the windsock popup and launches it. refreshGraph
 * queues a GUITask whose fetch stores the image and whose callbacks either show it or report
 * failure.
 */
package com.valnetix.android.wind;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.valnetix.util.android.GUITask;
import com.valnetix.util.android.GUITaskQueue;
import com.valnetix.util.android.IntentUtils;

public class GraphActivity extends Activity {

	/**
	 * The station id is appended right after the ID parameter to form the graph request.
	 */
	private static final String GRAPH_URL_PREFIX = "http://www.wunderground.com/cgi-bin/wxStationGraphAll?&showwind=1&showwinddir=1&type=3&ID=";
	private static final String TEST_URL = "http://www.androidpeople.com/wp-content/uploads/2010/03/android.png";

	private EditText mStationEditor;
	private EditText mFrequencyEditor;
	/**
	 * onCreate replaces this with the widget's saved station before any fetch.
	 */
	private String mStation = "KCADALYC1";
	private String mPreviousStation = mStation;
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private SharedPreferences.OnSharedPreferenceChangeListener mPrefListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.popup);
        
		// Cancelled is the default result, so leaving without pressing a button reports
		// cancellation to the widget host; Go, OK and sock replace it with RESULT_OK.
		setResult(RESULT_CANCELED);
		
		// A missing id falls back to INVALID_APPWIDGET_ID, and then the popup finishes at once.
		mAppWidgetId = getIntent().getExtras().getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID, 
				AppWidgetManager.INVALID_APPWIDGET_ID);
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}
		
		// The station is stored under this widget's id; the loaded value goes into the editor and
		// is what the first refreshGraph fetches.
		mStation = WindPrefUtils.loadIntPref(this, mAppWidgetId, R.string.default_station);
		mPreviousStation = mStation;
		mStationEditor = findViewById(R.id.station);
		mStationEditor.setText(mStation);

		// Update frequency is shared by all widgets, stored under widget id 0
		final String freqStr = WindPrefUtils.loadIntPref(this, 0, R.string.default_update_frequency_seconds);
		mFrequencyEditor = findViewById(R.id.seconds);
		mFrequencyEditor.setText(freqStr);
		
		// "Go" button event handler
		View.OnClickListener goButtonListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Upper-casing makes the saved and fetched station match however it was typed,
				// e.g. kcadalyc1 becomes KCADALYC1; mStation must be set before refreshGraph,
				// whose task reads it.
				mStation = mStationEditor.getText().toString().toUpperCase();
				WindPrefUtils.saveIntPref(GraphActivity.this, mAppWidgetId, mStation);
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				setResult(RESULT_OK, resultValue);
				refreshGraph();
			}
		};
		findViewById(R.id.go).setOnClickListener(goButtonListener);
			
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	// OK saves the editor text, not mStation, so a station typed without pressing Go
		    	// is still kept.
		    	WindPrefUtils.saveIntPref(GraphActivity.this, mAppWidgetId, mStationEditor.getText().toString().toUpperCase());
				WindPrefUtils.saveIntPref(GraphActivity.this, 0, mFrequencyEditor.getText().toString());

				// Reset the widget's text
				Context context = GraphActivity.this;
				RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main);

				// Rebuilds the widget from R.layout.main with the default text and a popup click
				// handler, then pushes the views to this widget id only.
				views.setTextViewText(R.id.widget_textview, context.getString(R.string.widget_text));
				WindWidgetProvider.setPopupClick(context, views, mAppWidgetId);

				AppWidgetManager.getInstance(context).updateAppWidget(mAppWidgetId, views);

				// OK keeps the widget too, as Go does.
				setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId));
				finish();
			}
		});
		
		findViewById(R.id.sock).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Choosing the windsock stores "sock" as popup_type for this widget, the
				// counterpart of the "graph" value written at the end of onCreate.
				WindPrefUtils.saveStringPref(GraphActivity.this, mAppWidgetId, "popup_type", "sock");
				IntentUtils.launchAppWithAppIDExtra(GraphActivity.this, WindsockActivity.class);
				// Keeps a widget that is being set up, as OK does.
				setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId));
				finish();
			}
		});
		
		
		mPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(
					final SharedPreferences prefs,
					final String key
					) {
			}
		};
		SharedPreferences sp = getSharedPreferences("com.valnetix.android.wind.WindDummy", Activity.MODE_WORLD_READABLE);
        sp.registerOnSharedPreferenceChangeListener(mPrefListener);
		
        // Set initial values by calling the listener for each key
        mPrefListener.onSharedPreferenceChanged(sp, "speed");
        mPrefListener.onSharedPreferenceChanged(sp, "direction");
		
		WindPrefUtils.saveStringPref(this, mAppWidgetId, "popup_type", "graph");
		refreshGraph();
	}
	
	@Override
	protected void onDestroy() {
		// Uses the same preferences name as onCreate, so the listener registered there is removed.
		getSharedPreferences("com.valnetix.android.wind.WindDummy", Activity.MODE_WORLD_READABLE)
				.unregisterOnSharedPreferenceChangeListener(mPrefListener);

		super.onDestroy();
	}
	
	private void refreshGraph() {
		// A cancelable, indeterminate spinner shows while the fetch runs; the success path and the
		// failure path both dismiss it.
		final ProgressDialog dialog = new ProgressDialog(this);  
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		dialog.setMessage("Fetching Graphs...");
		dialog.show();


		// Make a background task to get the graph
		GUITaskQueue.getInstance().addTask(new GUITask() {
			private Drawable mGraph = null;

			@Override
			public void executeNonGuiTask() throws Exception {
				// mStation is read when the task runs, not when refreshGraph queued it.
				final String url = GRAPH_URL_PREFIX + mStation;
	          	mGraph = WindPrefUtils.LoadImageFromWeb(url);
			}

			@Override
			public void after_execute() {
				// Shows whatever drawable the fetch stored in mGraph, then closes the spinner.
				ImageView imgView = findViewById(R.id.ImageView);
				imgView.setImageDrawable(mGraph);
				dialog.dismiss();
			}

			@Override
			public void onFailure(final Throwable exception) {
				// The spinner closes before a non-cancelable alert appears, whose single OK button
				// only dismisses it.
				dialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(GraphActivity.this);
				builder.setMessage("Could not get the graph, sorry!").setCancelable(false).setPositiveButton("OK", null);
				builder.create().show();
			}
		});
	}
}
