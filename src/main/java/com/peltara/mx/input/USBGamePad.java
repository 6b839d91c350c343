/*
 * Wraps the first JInput controller of type GAMEPAD and, on each update call, polls it into public
 * fields: a negated Z axis with a 0.15 dead zone, the raw X axis, and buttons 6 and 7, which read
 * true only on the poll where they go from 0 to 1. Without a gamepad, update does nothing and the
 * fields keep their starting values.
 */
package com.peltara.mx.input;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

public class USBGamePad {
	ControllerEnvironment ce;
	Controller gamePad;

	float prevBackButtonValue;
	float prevStartButtonValue;
	public float axisX;
	public float axisZ;
	public boolean button6;
	public boolean button7;

	public USBGamePad() {
		gamePad = null;
		prevBackButtonValue = 0f;
		prevStartButtonValue = 0f;
		axisX = 0f;
		axisZ = 0f;
		button6 = false;
		button7 = false;

		ce = ControllerEnvironment.getDefaultEnvironment();
		if (ce.getControllers().length > 0) {
			for (Controller c : ce.getControllers()) {
				if (c.getType() == Controller.Type.GAMEPAD) {
					gamePad = c;
					break;
				}
			}
		}
	}

	public void update() {
		if (gamePad != null) {
			gamePad.poll();
			
			// Readings from -0.15 to 0.15 snap to 0; outside that band the sign is flipped, so
			// -0.8 becomes 0.8.
			if(gamePad.getComponent(Component.Identifier.Axis.Z).getPollData() < -0.15f) {
				axisZ = -gamePad.getComponent(Component.Identifier.Axis.Z).getPollData();
			} else if(gamePad.getComponent(Component.Identifier.Axis.Z).getPollData() > 0.15f) {
				axisZ = -gamePad.getComponent(Component.Identifier.Axis.Z).getPollData();
			} else {
				axisZ = 0f;
			}
			
			axisX = gamePad.getComponent(Component.Identifier.Axis.X).getPollData();
			
			if (prevBackButtonValue == 0f && gamePad.getComponent(Component.Identifier.Button._6).getPollData() == 1.0f) {
				button6 = true;
			} else {
				button6 = false;
			}

			prevBackButtonValue = gamePad.getComponent(Component.Identifier.Button._6).getPollData();

			if (prevStartButtonValue == 0f && gamePad.getComponent(Component.Identifier.Button._7).getPollData() == 1.0f) {
				button7 = true;
			} else {
				button7 = false;
			}

			prevStartButtonValue = gamePad.getComponent(Component.Identifier.Button._7).getPollData();
		}
	}
}
