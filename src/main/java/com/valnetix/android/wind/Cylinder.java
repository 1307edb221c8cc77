package com.valnetix.android.wind;

/**
 * The constructor runs Cone's default constructor implicitly, so instances get the 4-segment unit
 * geometry.
 */
public class Cylinder extends Cone {

	public Cylinder(float radius, float height) {
	}
	
	
}
