package com.valnetix.android.wind;

import javax.microedition.khronos.opengles.GL10;

/**
 * A windsock in world coordinates (x east, y north, z up): a pole up the z axis and at its top a
 * sock that hangs straight down in calm air and lifts to point level downwind at FULL_WIND_SPEED.
 */
class WindsockScene {
	static final float FULL_WIND_SPEED = 20;
	private static final float POLE_HEIGHT = 0.6f;
	private final Cylinder mPole = new Cylinder(0.02f, POLE_HEIGHT);
	// Cones run along their y axis from the base, here the sock's mouth at the pole, to the tip.
	private final Cone mSock = new Cone(12, 0.4f, 0.08f, 0.04f);
	private float mSpeed;
	private float mDirection;

	public void setWindSpeed(final float speed) {
		mSpeed = speed;
	}

	/** The compass bearing the wind comes from, in degrees: 0 north, clockwise. */
	public void setWindDirection(final float direction) {
		mDirection = direction;
	}

	public void draw(GL10 gl) {
		// Centres the pole in the view.
		gl.glTranslatef(0, 0, -POLE_HEIGHT / 2);
		gl.glPushMatrix();
			gl.glRotatef(90, 1, 0, 0);
			mPole.draw(gl);
		gl.glPopMatrix();
		gl.glTranslatef(0, 0, POLE_HEIGHT);
		// Turns the sock's y axis from north to downwind, then raises it from down (-90) to level.
		gl.glRotatef(180 - mDirection, 0, 0, 1);
		gl.glRotatef(90 * Math.min(mSpeed / FULL_WIND_SPEED, 1) - 90, 1, 0, 0);
		mSock.draw(gl);
	}
}
