/*
 * Each of the three lambdas receives the event's actor-local x and y plus the pointer, and only
 * down's result reaches the stage.
 */
package com.peltara.mx.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

/**
 * Hands the stage's touch events, in the actor's own coordinates, to an actor's touchDown,
 * touchDragged and touchUp methods. The stage keeps sending a pointer's drags and release to the
 * actor whose touchDown returned true.
 */
public class ActorTouchListener extends InputListener {
	/**
	 * Has the shape of a method such as Button::touchDown.
	 */
	public interface Touch {
		boolean call(float x, float y, int pointer);
	}

	final Touch down, dragged, up;

	public ActorTouchListener(Touch down, Touch dragged, Touch up) {
		this.down = down;
		this.dragged = dragged;
		this.up = up;
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		return down.call(x, y, pointer);
	}

	@Override
	public void touchDragged(InputEvent event, float x, float y, int pointer) {
		// The results of dragged and up are dropped, since InputListener's touchDragged and
		// touchUp return nothing.
		dragged.call(x, y, pointer);
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
		up.call(x, y, pointer);
	}
}
