/*
 * Static helpers that return an acceleration: one from the size of a velocity change over time,
 * one from a damped spring.
 */
package com.peltara.mx.helper;

import com.badlogic.gdx.math.Vector2;

public class Physics {
	public static double Acceleration(Vector2 v1, Vector2 v2, double time) {
		double changeInVelocity = Math.sqrt((v1.x - v2.x) * (v1.x - v2.x) + (v1.y - v2.y) * (v1.y - v2.y));
		return changeInVelocity / time;
	}
		
	public static float CalculateSpringDamperAcceleration(float dt, float springRate, float springPosition, float springDamping, float springVelocity)
	{
		float ksd = (dt *  springRate);
		float num = springRate * springPosition + springDamping * springVelocity + ksd * springVelocity;
		// With dt of 0 this reduces to -(springRate*springPosition +
		// springDamping*springVelocity).
		float den = 1.0f + (dt * springDamping) + (dt * ksd);
 
		assert(den > 0f);
		return -num / den;
	}
}
