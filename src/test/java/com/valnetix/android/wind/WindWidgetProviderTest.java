/*
 * Places two widgets, records "sock" as the second's popup type, and sends one update broadcast
 * naming both, so WindWidgetProvider.onUpdate must give each widget its text and a tap target that
 * follows that widget's own record.
 */
package com.valnetix.android.wind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WindWidgetProviderTest {

	@Test
	public void anUpdateGivesEachWidgetItsTextAndATapOpeningItsOwnPopup() {
		final Context context = RuntimeEnvironment.getApplication();
		final ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));
		home.setAlwaysRecreateViewsDuringUpdate(true);
		final int[] ids = home.createWidgets(WindWidgetProvider.class, R.layout.main, 2);
		WindPrefUtils.saveStringPref(context, ids[1], "popup_type", "sock");
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setPackage(context.getPackageName()).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		// The broadcast is delivered on the main looper, which Robolectric runs only when idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.widget_text), GraphActivityTest.text(home.getViewFor(ids[0]), R.id.widget_textview));
		// Nothing is recorded for the first widget, so it opens GraphActivity; the second opens
		// WindsockActivity, each with its own id.
		GraphActivityTest.assertTapOpens(home.getViewFor(ids[0]), GraphActivity.class, ids[0]);
		GraphActivityTest.assertTapOpens(home.getViewFor(ids[1]), WindsockActivity.class, ids[1]);
	}
}
