/*
 * A BoundGroup that lays its children out in one line after every add or remove, with spacing
 * pixels between them. Right starts at the left edge, Left at the right edge, Down at the top and
 * Up at the bottom. Only the coordinate along the line is set, so each child keeps its other
 * coordinate.
 */
package com.peltara.mx.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actors.BoundGroup;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class LinearGroup extends BoundGroup {
	public enum LinearGroupDirection {
		Right, Left, Down, Up
	};

	private final LinearGroupDirection direction;
	private final int spacing;

	public LinearGroup(String name, int width, int height, LinearGroupDirection _direction, int _spacing) {
		super(name, width, height);
		direction = _direction;
		spacing = _spacing;
	}

	@Override
	public void addActor(Actor actor) {
		// Plain Groups are rejected; actors that are not groups and BoundGroup subclasses are
		// accepted.
		if (actor instanceof Group && !(actor instanceof BoundGroup))
			throw new GdxRuntimeException("Can only add Actors and BoundGroup subclasses");
		super.addActor(actor);
		layout();
	}

	@Override
	public boolean removeActor(Actor actor) {
		boolean removed = super.removeActor(actor);
		// The layout runs even when nothing was removed.
		layout();
		return removed;
	}

	protected void layout() {
		int len = getChildren().size;
		if (len == 0)
			return;
		// Example: with Left, a width of 300 and a first child 50 wide, x starts at 250. With
		// Down, a height of 200 and a first child 40 tall, y starts at 160.
		float x = direction == LinearGroupDirection.Left ? getWidth() - getChildren().get(0).getWidth() : 0, y = direction == LinearGroupDirection.Up ? 0
				: getHeight() - getChildren().get(0).getHeight();

		for (int i = 0; i < len; i++) {
			Actor actor = getChildren().get(i);
			if (direction == LinearGroupDirection.Right) {
				actor.setX(x);
				x += (actor.getWidth() + spacing);
			} else if (direction == LinearGroupDirection.Left) {
				actor.setX(x);
				if (i + 1 < len) {
					// Left steps back by the next child's width, so its right edge sits spacing
					// pixels before the current child. Example: children 50 and 30 wide with
					// spacing 10 go at 250 and 210.
					x -= (getChildren().get(i + 1).getWidth() + spacing);
				}
			} else if (direction == LinearGroupDirection.Down) {
				actor.setY(y);
				y -= (actor.getHeight() + spacing);
			} else if (direction == LinearGroupDirection.Up) {
				actor.setY(y);
				y += (actor.getHeight() + spacing);
			}
		}
	}
}
