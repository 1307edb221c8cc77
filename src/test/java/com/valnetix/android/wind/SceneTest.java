/*
 * Checks the windsock drawing by recording the GL calls of one frame instead of rendering, and
 * checks that a cone's index ring wraps back to its first vertices. drawFrame also serves
 * WindsockActivityTest to see what the renderer received.
 */
package com.valnetix.android.wind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

	/** One frame of the renderer on a GL10 that records each call as name[arguments]. */
	static List<String> drawFrame(final SceneRenderer renderer) {
		final List<String> calls = new ArrayList<>();
		renderer.onDrawFrame((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> calls.add(method.getName() + Arrays.deepToString(args)) ? null : null));
		return calls;
	}

	@Test
	public void drawsPoleAndSockTurnedDownwindAndLiftedByTheSpeed() {
		final SceneRenderer renderer = new SceneRenderer(RuntimeEnvironment.getApplication());
		// From the east: the sock's axis turns from north to west.
		renderer.setWindDirection(90);
		final List<String> calm = drawFrame(renderer);
		assertEquals(2, calm.stream().filter(call -> call.startsWith("glDrawElements")).count());
		assertTrue(calm.contains("glRotatef[90.0, 1.0, 0.0, 0.0]"));
		// Direction 90 gives 180 - 90 = 90 degrees about z; speed 0 gives 90 * 0 - 90 = -90 about
		// x, the sock hanging down, while the 90 about x lays the pole along z.
		assertTrue(calm.contains("glRotatef[90.0, 0.0, 0.0, 1.0]"));
		assertTrue(calm.contains("glRotatef[-90.0, 1.0, 0.0, 0.0]"));
		renderer.setWindSpeed(WindsockScene.FULL_WIND_SPEED / 2);
		// Half of FULL_WIND_SPEED: 90 * 0.5 - 90 = -45.
		assertTrue(drawFrame(renderer).contains("glRotatef[-45.0, 1.0, 0.0, 0.0]"));
		renderer.setWindSpeed(WindsockScene.FULL_WIND_SPEED * 2);
		// Twice FULL_WIND_SPEED is capped at 1 by Math.min, giving 0, a level sock.
		assertTrue(drawFrame(renderer).contains("glRotatef[0.0, 1.0, 0.0, 0.0]"));
	}

	@Test
	public void coneRingClosesOnItself() {
		final Cone cone = new Cone(4, 1, 1, 1);
		final byte[] lastSegment = new byte[6];
		for (int i = 0; i < 6; i++) {
			// With 4 segments of 6 indices each the last segment starts at 18; its expected
			// indices end on 0 and 1, the first pair, closing the ring.
			lastSegment[i] = cone.mConeIndexBuffer.get(18 + i);
		}
		assertArrayEquals(new byte[] {7, 6, 0, 7, 0, 1}, lastSegment);
	}
}
