package com.valnetix.android.wind;

/**
 * A 4-segment Cone with equal radii: a tube of the given radius and height.
 */
public class Cylinder extends Cone {

	public Cylinder(float radius, float height) {
		super(4, height, radius, radius);
	}
	
	
}
