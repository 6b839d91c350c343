/*
 * Overlays on-screen throttle, brake and lean controls and turns raw touch events into control
 * state that the game reads back. The constructor sizes and places every widget from the unit
 * size, the margin settings and the safe insets. It builds either a draggable lean stick (lean
 * type 1) or a pair of left/right lean buttons (lean type 3). touchDown, touchDragged and touchUp
 * share per-control pointer fields and set the buttons' checked state and leanValue, which
 * isThrottlePressed, isBrakePressed and getLeanValue report. While enabled, render draws the stick
 * border sprites and then the stage.
 */
package com.peltara.mx.input;

import game.core.app.GameApp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class TouchControls implements InputProcessor {
	/**
	 * Sizes in screen pixels. Button and icon size are both 1.4 units, so updateLeanStick can
	 * measure the stick with iconSize even though it is laid out with buttonSize.
	 */
	private final float bottomMargin, buttonSize, iconSize;
	/**
	 * leanMinX and leanMaxX bound the stick's left edge, and leanCenterX is its rest position.
	 * leanValue is the output, from -1 (full left) to 1 (full right), and 0 when idle.
	 */
	private float leftMargin, rightMargin, leanMinX, leanMaxX, leanCenterX, leanStickX, leanValue;
	/**
	 * Pointer index that currently holds each control, or -1 when the control is free; this lets
	 * several fingers work different controls at once.
	 */
	private int leanPointer, leanLeftPointer, leanRightPointer, throttlePointer, brakePointer;
	/**
	 * While false, render draws nothing, but the touch handlers still update state.
	 */
	private boolean enabled;
	private Stage stage;
	private ImageButton throttleButton, brakeButton, leanStick, leanLeftButton, leanRightButton;
	private Sprite leanBorderLeft, leanBorderRight;

	public TouchControls () {
		GameApp.getUnitSize();
		bottomMargin = GameApp.getMarginUnit() * 0.2f;
		leftMargin = rightMargin = 0.0f;
		enabled = true;
		buttonSize = GameApp.getUnitSize() * 1.4f;
		iconSize = GameApp.getUnitSize() * 1.4f;
		GameApp.getUnitSize();
		leanPointer = leanLeftPointer = leanRightPointer = throttlePointer = brakePointer = -1;
		leanValue = leanMinX = leanMaxX = leanCenterX = leanStickX = 0.0f;
		stage = null;
		throttleButton = brakeButton = leanStick = leanLeftButton = leanRightButton = null;
		leanBorderLeft = leanBorderRight = null;
		// Margin modes 1, 2 and 4 give 0.1, 0.5 and 1 unit of inset; any other mode leaves the
		// margin at zero. The device safe inset is added afterwards in every case.
		switch (GameApp.getSettings().getLeftMarginMode()) {
			case 1: {
				leftMargin = GameApp.getUnitSize() * 0.1f;
				break;
			}
			case 2: {
				leftMargin = GameApp.getUnitSize() * 0.5f;
				break;
			}
			case 4: {
				leftMargin = GameApp.getUnitSize();
				break;
			}
		}
		leftMargin += Gdx.graphics.getSafeInsetLeft();
		switch (GameApp.getSettings().getRightMarginMode()) {
			case 1: {
				rightMargin = GameApp.getUnitSize() * 0.1f;
				break;
			}
			case 2: {
				rightMargin = GameApp.getUnitSize() * 0.5f;
				break;
			}
			case 4: {
				rightMargin = GameApp.getUnitSize();
				break;
			}
		}
		// The stage built next uses a viewport the size of the screen, so stage coordinates line
		// up with the pixel touch coordinates that isTouchOver compares against.
		rightMargin += Gdx.graphics.getSafeInsetRight();
		// setup stage
		stage = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
		{
			// create throttle
			Sprite sprIconUp = new Sprite(GameApp.getAssets().atlas.findRegion("throttle-button-up"));
			Sprite sprIconDown = new Sprite(GameApp.getAssets().atlas.findRegion("throttle-button-down"));
			sprIconUp.setSize(iconSize, iconSize);
			sprIconDown.setSize(iconSize, iconSize);
			// The down sprite serves both the pressed and the checked state, so when the touch
			// handlers set checked the button looks held.
			throttleButton = new ImageButton(new SpriteDrawable(sprIconUp), new SpriteDrawable(sprIconDown),
				new SpriteDrawable(sprIconDown));
			throttleButton.setWidth(buttonSize);
			throttleButton.setHeight(buttonSize);
			throttleButton.getImage().setSize(iconSize, iconSize);
			// Throttle sits in the bottom-right corner inside the right margin; brake is stacked
			// one button height above it.
			throttleButton.setX(Gdx.graphics.getWidth() - buttonSize - rightMargin);
			throttleButton.setY(bottomMargin);
		}
		{
			// create brake
			Sprite sprIconUp = new Sprite(GameApp.getAssets().atlas.findRegion("brake-button-up"));
			Sprite sprIconDown = new Sprite(GameApp.getAssets().atlas.findRegion("brake-button-down"));
			sprIconUp.setSize(iconSize, iconSize);
			sprIconDown.setSize(iconSize, iconSize);
			brakeButton = new ImageButton(new SpriteDrawable(sprIconUp), new SpriteDrawable(sprIconDown),
				new SpriteDrawable(sprIconDown));
			brakeButton.setWidth(buttonSize);
			brakeButton.setHeight(buttonSize);
			brakeButton.getImage().scaleBy(brakeButton.getImage().getWidth() / iconSize);
			brakeButton.setX(Gdx.graphics.getWidth() - buttonSize - rightMargin);
			brakeButton.setY(throttleButton.getY() + buttonSize);
		}
		{
			// add to stage
			stage.addActor(throttleButton);
			stage.addActor(brakeButton);
		}
		// Type 1 builds a stick between two border sprites that span two icon widths from the left
		// margin. Type 3 builds two lean buttons side by side. Any other type adds no lean
		// controls and leaves their fields null.
		if (GameApp.getSettings().getLeanControlType() == 1) {
			// create lean stick controls
			float bw = iconSize / 2.0f;
			leanBorderLeft = new Sprite(GameApp.getAssets().atlas.findRegion("stick-border-left"));
			leanBorderLeft.setSize(bw, iconSize);
			leanBorderLeft.setPosition(leftMargin, bottomMargin);
			leanBorderRight = new Sprite(GameApp.getAssets().atlas.findRegion("stick-border-right"));
			leanBorderRight.setSize(bw, iconSize);
			leanBorderRight.setPosition(leanBorderLeft.getX() + iconSize * 2.0f - leanBorderRight.getWidth(),
				bottomMargin);
			{
				Sprite sprIconUp = new Sprite(GameApp.getAssets().atlas.findRegion("lean-stick-up"));
				Sprite sprIconDown = new Sprite(GameApp.getAssets().atlas.findRegion("lean-stick-down"));
				sprIconUp.setSize(iconSize, iconSize);
				sprIconDown.setSize(iconSize, iconSize);
				leanStick = new ImageButton(new SpriteDrawable(sprIconUp), new SpriteDrawable(sprIconDown),
					new SpriteDrawable(sprIconDown));
				leanStick.setWidth(buttonSize);
				leanStick.setHeight(buttonSize);
				leanStick.getImage().setSize(iconSize, iconSize);
				leanStick.setY(leanBorderLeft.getY() + leanBorderLeft.getHeight() / 2.0f - buttonSize / 2.0f);
			}
			// add to stage
			stage.addActor(leanStick);
			// Example with icon and button size 140 and no left margin: the borders sit at x 0 and
			// 210, so leanMinX = 70 - 70 = 0 and leanMaxX = 210 - 70 = 140, and the stick rests at
			// 70.
			leanMinX = (leanBorderLeft.getX() + leanBorderLeft.getWidth()) - buttonSize / 2.0f;
			leanMaxX = leanBorderRight.getX() - buttonSize / 2.0f;
			leanCenterX = (leanMinX + leanMaxX) / 2.0f;
			leanStick.setX(leanCenterX);
		} else if (GameApp.getSettings().getLeanControlType() == 3) {
			// create lean buttons
			{
				Sprite sprIconUp = new Sprite(GameApp.getAssets().atlas.findRegion("lean-button-up"));
				Sprite sprIconDown = new Sprite(GameApp.getAssets().atlas.findRegion("lean-button-down"));
				sprIconUp.setSize(iconSize, iconSize);
				sprIconDown.setSize(iconSize, iconSize);
				leanLeftButton = new ImageButton(new SpriteDrawable(sprIconUp), new SpriteDrawable(sprIconDown),
					new SpriteDrawable(sprIconDown));
				leanLeftButton.setWidth(buttonSize);
				leanLeftButton.setHeight(buttonSize);
				leanLeftButton.getImage().setSize(iconSize, iconSize);
				leanLeftButton.setX(leftMargin);
				leanLeftButton.setY(bottomMargin);
			}
			{
				TextureAtlas.AtlasRegion regIconUp = GameApp.getAssets().atlas.findRegion("lean-button-up");
				TextureAtlas.AtlasRegion regIconDown = GameApp.getAssets().atlas.findRegion("lean-button-down");
				// The right button uses the left button's regions mirrored horizontally.
				regIconUp.flip(true, false);
				regIconDown.flip(true, false);
				Sprite sprIconUp = new Sprite(regIconUp);
				Sprite sprIconDown = new Sprite(regIconDown);
				sprIconUp.setSize(iconSize, iconSize);
				sprIconDown.setSize(iconSize, iconSize);
				leanRightButton = new ImageButton(new SpriteDrawable(sprIconUp), new SpriteDrawable(sprIconDown),
					new SpriteDrawable(sprIconDown));
				leanRightButton.setWidth(buttonSize);
				leanRightButton.setHeight(buttonSize);
				leanRightButton.getImage().setSize(iconSize, iconSize);
				// Placed directly to the right of the left button, so the two form one strip
				// starting at the left margin.
				leanRightButton.setX(leanLeftButton.getX() + leanLeftButton.getWidth());
				leanRightButton.setY(bottomMargin);
			}
			// add to stage
			stage.addActor(leanLeftButton);
			stage.addActor(leanRightButton);
		}
	}

	/**
	 * Actor positions are in stage space with y pointing up, while touch y runs down from the top,
	 * so the vertical test flips the actor's bounds using the stage height. Points exactly on an
	 * edge count as outside.
	 */
	private boolean isTouchOver (Actor actor, int x, int y) {
		if (x > actor.getX() && x < actor.getX() + actor.getWidth()) {
			if (y < stage.getHeight() - actor.getY() && y > stage.getHeight() - actor.getY() - actor.getHeight()) {
				return true;
			}
		}
		return false;
	}

	public void dispose () {
		stage.dispose();
	}

	/**
	 * True while some pointer holds the brake, because the touch handlers drive the checked state.
	 */
	public boolean isBrakePressed () {
		return brakeButton.isChecked();
	}

	public float getLeanValue () {
		return leanValue;
	}

	public boolean isThrottlePressed () {
		return throttleButton.isChecked();
	}

	/**
	 * Only hides the controls in render; input handling and stored state are unaffected.
	 */
	public void disable () {
		enabled = false;
	}

	/**
	 * Moves the stick so its centre follows touch x, clamped to leanMinX..leanMaxX, then maps that
	 * position linearly onto leanValue. With the constructor example (width 140, borders at 0 and
	 * 210), lx of 70, 140 and 210 gives stick x of 0, 70 and 140 and lean of -1, 0 and 1. Touches
	 * further out clamp to the ends. Needs lean type 1, since it reads the border sprites and the
	 * stick.
	 */
	public void updateLeanStick (float lx) {
		if (lx - iconSize / 2.0f < leanMinX) {
			leanStickX = leanMinX;
		} else if (lx - iconSize / 2.0f > leanMaxX) {
			leanStickX = leanMaxX;
		} else {
			leanStickX = lx - iconSize / 2.0f;
		}
		float leftCenter = leanBorderLeft.getX() + iconSize / 2.0f;
		float rightCenter = leanBorderRight.getX() + leanBorderRight.getWidth() - iconSize / 2.0f;
		leanStick.setX(leanStickX);
		// leftCenter and rightCenter are the stick centres at its two limits, so dividing by half
		// their distance and subtracting 1 maps the full travel onto -1..1.
		leanValue = (leanStick.getX() + iconSize / 2.0f - leftCenter) / ((rightCenter - leftCenter) / 2.0f) - 1.0f;
	}

	/**
	 * The border sprites are drawn in their own begin/end on the given batch before the stage
	 * draws, so the stick appears over them.
	 */
	public void render (SpriteBatch sb) {
		if (enabled) {
			if (GameApp.getSettings().getLeanControlType() == 1) {
				sb.begin();
				{
					leanBorderLeft.draw(sb);
					leanBorderRight.draw(sb);
				}
				sb.end();
			}
			stage.draw();
		}
	}

	public void enable () {
		enabled = true;
	}

	/**
	 * Keyboard, mouse-move and scroll events are not handled; they return false so they pass on to
	 * any next processor.
	 */
	@Override
	public boolean keyDown (int keycode) {
		return false;
	}

	@Override
	public boolean keyUp (int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped (char character) {
		return false;
	}

	/**
	 * Claims each free control under the new touch for this pointer. One finger can take one lean
	 * control plus either throttle or brake. Throttle is tested first, and brake only if the touch
	 * missed the throttle. Always returns true, so touches are consumed even outside every
	 * control.
	 */
	@Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button) {
		if (GameApp.getSettings().getLeanControlType() == 1) {
			if (leanPointer < 0) {
				if (isTouchOver(leanStick, screenX, screenY)) {
					leanPointer = pointer;
					leanStick.setChecked(true);
				}
			}
		} else if (GameApp.getSettings().getLeanControlType() == 3) {
			// When the left button is free, its hit test comes first and right is tried only on a
			// miss. When left is already held, only right is tried, so a second finger can press
			// it.
			if (leanLeftPointer < 0) {
				if (isTouchOver(leanLeftButton, screenX, screenY)) {
					leanLeftPointer = pointer;
					leanLeftButton.setChecked(true);
					leanValue = -1.0f;
				} else if (leanRightPointer < 0) {
					if (isTouchOver(leanRightButton, screenX, screenY)) {
						leanRightPointer = pointer;
						leanRightButton.setChecked(true);
						leanValue = 1.0f;
					}
				}
			} else if (leanRightPointer < 0) {
				if (isTouchOver(leanRightButton, screenX, screenY)) {
					leanRightPointer = pointer;
					leanRightButton.setChecked(true);
					leanValue = 1.0f;
				}
			}
		}
		if (throttlePointer < 0) {
			if (isTouchOver(throttleButton, screenX, screenY)) {
				throttleButton.setChecked(true);
				throttlePointer = pointer;
			} else if (brakePointer < 0) {
				if (isTouchOver(brakeButton, screenX, screenY)) {
					brakeButton.setChecked(true);
					brakePointer = pointer;
				}
			}
		} else if (brakePointer < 0) {
			if (isTouchOver(brakeButton, screenX, screenY)) {
				brakeButton.setChecked(true);
				brakePointer = pointer;
			}
		}
		return true;
	}

	/**
	 * Frees whatever this pointer held: the stick snaps back to centre and lean returns to 0.
	 * Throttle is checked before brake.
	 */
	@Override
	public boolean touchUp (int screenX, int screenY, int pointer, int button) {
		if (GameApp.getSettings().getLeanControlType() == 1) {
			if (leanPointer == pointer) {
				leanStick.setX(leanCenterX);
				leanValue = 0.0f;
				leanPointer = -1;
				leanStick.setChecked(false);
			}
		} else if (GameApp.getSettings().getLeanControlType() == 3) {
			if (leanLeftPointer == pointer) {
				leanLeftPointer = -1;
				leanLeftButton.setChecked(false);
				leanValue = 0.0f;
			} else if (leanRightPointer == pointer) {
				leanRightPointer = -1;
				leanRightButton.setChecked(false);
				leanValue = 0.0f;
			}
		}
		if (throttlePointer == pointer) {
			throttlePointer = -1;
			throttleButton.setChecked(false);
		} else if (brakePointer == pointer) {
			brakePointer = -1;
			brakeButton.setChecked(false);
		}
		return true;
	}

	/**
	 * Lets a finger slide onto or off a control without lifting. Entering a control's bounds
	 * claims it for this pointer whether or not another pointer held it. Leaving releases it only
	 * if this pointer owned it. A pointer that already holds the stick keeps steering it even
	 * outside the stick's bounds.
	 */
	@Override
	public boolean touchDragged (int screenX, int screenY, int pointer) {
		if (GameApp.getSettings().getLeanControlType() == 1) {
			if (leanPointer == pointer) {
				updateLeanStick(screenX);
			} else {
				if (isTouchOver(leanStick, screenX, screenY)) {
					leanStick.setChecked(true);
					leanPointer = pointer;
					updateLeanStick(screenX);
				}
			}
		} else if (GameApp.getSettings().getLeanControlType() == 3) {
			// Left is handled before right, so the right button's update runs last in each event.
			if (isTouchOver(leanLeftButton, screenX, screenY)) {
				leanLeftButton.setChecked(true);
				leanLeftPointer = pointer;
				leanValue = -1.0f;
			} else {
				if (pointer == leanLeftPointer) {
					leanLeftButton.setChecked(false);
					leanLeftPointer = -1;
					leanValue = 0.0f;
				}
			}
			if (isTouchOver(leanRightButton, screenX, screenY)) {
				leanRightButton.setChecked(true);
				leanRightPointer = pointer;
				leanValue = 1.0f;
			} else {
				if (pointer == leanRightPointer) {
					leanRightButton.setChecked(false);
					leanRightPointer = -1;
					leanValue = 0.0f;
				}
			}
		}
		if (isTouchOver(throttleButton, screenX, screenY)) {
			throttleButton.setChecked(true);
			throttlePointer = pointer;
		} else {
			if (pointer == throttlePointer) {
				throttleButton.setChecked(false);
				throttlePointer = -1;
			}
		}
		if (isTouchOver(brakeButton, screenX, screenY)) {
			brakeButton.setChecked(true);
			brakePointer = pointer;
		} else {
			if (pointer == brakePointer) {
				brakeButton.setChecked(false);
				brakePointer = -1;
			}
		}
		return true;
	}

	@Override
	public boolean mouseMoved (int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled (float amountX, float amountY) {
		return false;
	}
}
