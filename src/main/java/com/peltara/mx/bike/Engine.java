/*
 * Models a geared drivetrain. Update takes the throttle and a wheel RPM, shifts automatically, and
 * turns wheel RPM into engine RPM through the gear, primary and final ratios. From a table of
 * torque factors it then derives wheel torque and top wheel speed, which the getters return until
 * the next Update. Successive shifts are at least 0.8 s apart.
 */
package com.peltara.mx.bike;

public class Engine {


	private float engineTorque = 0;
	private float engineRPM;
	private float baseTorque = 24.527f;
	private float transEfficiency = 0.85f;
	private float wheelTorque = 0;
	private int currentGear = 1;
	private boolean automatic = true;
	private float[] efficiencyTable = { 0.2f, 0.35f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.0f, 0.95f, 0.8f, 0.7f, 0.6f,
			0.5f, 0.45f, 0.4f, 0.36f, 0.33f, 0.3f, 0.2f, 0.1f, 0.05f, };
	private float wheelRPM;
	private float maxWheelSpeed;
	private long shiftDelay = System.nanoTime();

	public float getEngineTorque() {
		return engineTorque;
	}

	public float getMaxWheelSpeed() {
		return maxWheelSpeed;
	}

	public float getWheelTorque() {
		return wheelTorque;
	}

	private long logUpdateTime = System.nanoTime();
	private float engineMinRPM = 1400;
	private float engineMaxRPM = 13000;
	private float engineRedRPM = 11000;
	private float revLimitRatio = engineRedRPM / engineMaxRPM;
	private float shiftDownRPM = 3000;
	private float shiftUpRPM = 9000;
	private float gears[] = new float[] { 0, 2.384f, 1.750f, 1.333f, 1.041f, 0.814f };
	private int rearSprocketSize = 51;
	private int frontSprocketSize = 13;
	private float primaryDriveRatio = 3.611f;
	/**
	 * 51 / 13 is about 3.923; with the primary ratio, first gear multiplies wheel RPM by about
	 * 33.8.
	 */
	private float finalDriveRatio = (float) rearSprocketSize / frontSprocketSize;

	public void ShiftUp() {
		long time = System.nanoTime();
		if (time >= shiftDelay && currentGear < gears.length-1) {
			currentGear++;
			shiftDelay = time + (long)(0.8 * 1000000000);
		}
	}

	public void ShiftDown() {
		long time = System.nanoTime();
		if (time >= shiftDelay && currentGear > 1) {
			currentGear--;
			shiftDelay = time + (long)(0.8 * 1000000000);
		}
	}

	public void Clutch(long time) {

	}

	/**
	 * 13000 / 22 is about 590.9 RPM per table entry, so 5000 RPM reads entry 8.
	 */
	private float efficiencyTableStep = engineMaxRPM / efficiencyTable.length;

	private float wheelCircum = 72.25663f;

	public void Update(float throttlePosition, float currentRPM) {
		// Shifting reads engineRPM from the previous Update, since it is recomputed below.
		if (automatic) {
			if (currentGear == 0 && throttlePosition > 0)
				ShiftUp();
			else if (engineRPM > shiftUpRPM && throttlePosition > 0) {
				ShiftUp();
			} else if (engineRPM < shiftDownRPM && currentGear > 1)
				ShiftDown();
		}

		wheelRPM = currentRPM;
		
		maxWheelSpeed = (engineMaxRPM / gears[currentGear]) / primaryDriveRatio / finalDriveRatio * throttlePosition;
		engineRPM = wheelRPM * finalDriveRatio * primaryDriveRatio * gears[currentGear];

		// Past 13000 RPM, the engine RPM drops to 13000 * revLimitRatio, which is 11000.
		if (engineRPM > engineMaxRPM) {
			engineRPM = engineMaxRPM * revLimitRatio;
		}
		if (engineRPM < engineMinRPM)
			engineRPM = engineMinRPM;

		int usedIndex = (int) (engineRPM / efficiencyTableStep);
		if (usedIndex >= efficiencyTable.length)
			usedIndex = efficiencyTable.length - 1;
		if (usedIndex < 0)
			usedIndex = 0;
		engineTorque = baseTorque * efficiencyTable[usedIndex];
		
		// In first gear, wheel RPM 200 gives about 6754 engine RPM and entry 11 (0.7). That is
		// engine torque about 17.2 and, at full throttle, wheel torque about 493.
		wheelTorque = engineTorque * gears[currentGear] * primaryDriveRatio * finalDriveRatio * transEfficiency * throttlePosition;
	}
	

}
