/*
 * Holds the game's version label as a shared constant.
 */
package com.peltara.mx;

public class Constants {

	public static final String GAME_VERSION = "0.060111B";
}
