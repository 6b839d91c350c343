/*
 * Each getControllers call builds a new gamepad whose components read the shared static map
 * whenever JInput polls them. An identifier missing from the map reads 0.
 */
package com.peltara.mx.input;

import net.java.games.input.AbstractComponent;
import net.java.games.input.AbstractController;
import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;
import net.java.games.input.Event;
import net.java.games.input.Rumbler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for a USB gamepad and the JInput plugin that finds it: a ControllerEnvironment, named
 * through the jinput.plugins system property, offering one GAMEPAD whose X and Z axes and buttons
 * 6 and 7 read the values that a test puts in {@link #values}.
 */
public class GamepadStandIn extends ControllerEnvironment {
	/**
	 * This map is static, so values stay set from one test to the next unless a test clears them.
	 */
	public static final Map<Component.Identifier, Float> values = new HashMap<>();

	@Override
	public Controller[] getControllers() {
		Component.Identifier[] ids = { Component.Identifier.Axis.X, Component.Identifier.Axis.Z,
				Component.Identifier.Button._6, Component.Identifier.Button._7 };
		Component[] components = new Component[ids.length];
		for (int i = 0; i < ids.length; i++) {
			components[i] = new AbstractComponent(ids[i].getName(), ids[i]) {
				// The axes are absolute, so a polled value is the position itself, not a change.
				@Override public boolean isRelative() { return false; }
				@Override protected float poll() { return values.getOrDefault(getIdentifier(), 0f); }
			};
		}
		return new Controller[] { new AbstractController("Stand-in gamepad", components, new Controller[0], new Rumbler[0]) {
			@Override public Type getType() { return Type.GAMEPAD; }
			// With no device events, values reach JInput only through polling.
			@Override protected boolean getNextDeviceEvent(Event event) { return false; }
		} };
	}

	@Override
	public boolean isSupported() {
		return true;
	}
}
