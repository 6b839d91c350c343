package com.peltara.mx.helper;

public class Conversion {
	/**
	 * Assuming given weight is in pounds and gravity value is given without negative sign, will return mass per unit of area.
	 * @param weight
	 * @param gravity
	 * @param area
	 * @return mass in kilograms divided by area
	 */
	public static float WeightToDensity(float weight, float gravity, float area) {
		// 0.45359236 is kilograms per pound; dividing by gravity gives mass, e.g. 10 lb at gravity
		// 1 is about 4.536 kg. Zero gravity or area yields Infinity or NaN.
		float mass = 0.45359236f * weight / gravity;
		return mass / area;
	}
	
	/**
	 * Will convert weight in pounds to mass (kilograms).
	 * @param weight
	 * @param gravity
	 * @return kilograms
	 */
	public static float WeightToMass(float weight, float gravity) {
		return 0.45359236f * weight / gravity;
	}
	
	/**
	 * Assuming mass is in kilograms units and gravity value is given without negative sign, will return weight in pounds.
	 * @param mass
	 * @param gravity
	 * @return pounds
	 */
	public static float MassToWeight(float mass, float gravity) {
		// 2.2046225 is pounds per kilogram, e.g. 1 kg at gravity 9.8 is about 21.6.
		return mass * gravity * 2.2046225f;
	}
}
