package com.badlogic.gdx.scenes.scene2d.actors;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Stand-in for the BoundGroup of the early libGDX scene2d that this game was written for, which
 * libGDX 1.11.0 no longer has: a Group with a name and a fixed size.
 */
public class BoundGroup extends Group {

	public BoundGroup(String name, float width, float height) {
		setName(name);
		setSize(width, height);
	}
}
