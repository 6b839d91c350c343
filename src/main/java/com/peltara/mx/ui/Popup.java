/*
 * Modal message box, centred on the screen when built, that draws a dark panel, wrapped centred
 * text and either an OK button, YES and NO buttons, or none for Custom. Clicking a built-in button
 * writes its label to result and hides the box. While shown it claims hit testing and consumes
 * touch down, drag and up; while hidden it draws nothing and is never hit. Actors added from
 * outside go into an inner LinearGroup, while the built-in buttons sit on the popup itself.
 */
package com.peltara.mx.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actors.BoundGroup;
import com.badlogic.gdx.utils.Align;

public class Popup extends BoundGroup {
	/**
	 * Holds "OK", "YES" or "NO" from the last click; show does not clear it, so an earlier answer
	 * remains until the next click.
	 */
	public String result;

	public enum PopupType {
		Ok, YesNo, Custom
	}

	boolean isShowing = false;
	Texture backgroundTexture;
	String text;
	BitmapFont font;
	float textPositionX;
	float textPositionY;
	float textWidth;

	LinearGroup linearGroup;
	Button2 button1;
	Button2 button2;

	public Popup(String name, float width, float height, PopupType popupType, String _text, BitmapFont _font) {
		super(name, width, height);
		addListener(new ActorTouchListener(this::touchDown, this::touchDragged, this::touchUp));

		// Uses the screen size at construction; nothing here re-centres it later.
		this.setX(Gdx.graphics.getWidth() / 2 - width / 2);
		this.setY(Gdx.graphics.getHeight() / 2 - height / 2);

		this.backgroundTexture = new Texture(Gdx.files.internal("content/ui/singleWhitePixel.png"));
		this.text = _text;
		this.font = _font;

		// The text box is inset 10 on each side and starts 10 below the top edge, fixed from the
		// position just set.
		this.textPositionX = this.getX() + 10;
		this.textPositionY = this.getY() + height - 10;
		this.textWidth = width - 20;

		this.linearGroup = new LinearGroup(name + "LinearGroup", (int) width, (int) height - 25, LinearGroup.LinearGroupDirection.Down, 10);
		// Calls super.addActor because the override below would try to add the inner group into
		// itself.
		super.addActor(this.linearGroup);

		// Ok and YesNo create buttons here, so result stays null until one of them is clicked.
		if (popupType == PopupType.Ok) {
			this.button1 = new Button2(this.getName() + "OkButton", "OK", _font, 75, 50);
			this.button1.setX(width / 2 - this.button1.getWidth() / 2);
			this.button1.setY(10);
			this.button1.clickListener = new Button2.ClickListener() {
				public void clicked(Button2 button) {
					result = "OK";
					close();
				}
			};

			// super.addActor keeps the button at the position set above instead of handing it to
			// the linear group.
			super.addActor(this.button1);
		} else if (popupType == PopupType.YesNo) {
			this.button1 = new Button2(this.getName() + "YesButton", "YES", _font, 75, 50);
			// The two 75-wide buttons sit 5 either side of the centre, so with width 300 YES spans
			// 70 to 145 and NO spans 155 to 230.
			this.button1.setX(width / 2 - this.button1.getWidth() - 5);
			this.button1.setY(10);
			this.button1.clickListener = new Button2.ClickListener() {
				public void clicked(Button2 button) {
					result = "YES";
					close();
				}
			};

			this.button2 = new Button2(this.getName() + "NoButton", "NO", _font, 75, 50);
			this.button2.setX(width / 2 + 5);
			this.button2.setY(10);
			this.button2.clickListener = new Button2.ClickListener() {
				public void clicked(Button2 button) {
					result = "NO";
					close();
				}
			};

			super.addActor(this.button1);
			super.addActor(this.button2);
		}
	}

	public Actor hit(float x, float y, boolean touchable) {
		// A hidden popup is never returned by hit testing; a showing one takes every touch that
		// misses its children.
		Actor hit = super.hit(x, y, touchable);
		return this.isShowing ? (hit != null ? hit : this) : null;
	}

	public void addActor(Actor actor) {
		// Centres the actor horizontally in the linear group, rounded down to a whole pixel, e.g.
		// group width 300 and actor width 75 give x = 112.
		actor.setX((float) Math.floor(this.linearGroup.getWidth() / 2 - actor.getWidth() / 2));
		this.linearGroup.addActor(actor);
		// Floored after adding, so the y the actor holds once it is in the group is what gets
		// rounded.
		actor.setY((float) Math.floor(actor.getY()));
	}

	public void show() {
		this.isShowing = true;
	}

	public void show(String _text) {
		// Replaces the message before showing; the text box size stays as set in the constructor.
		this.text = _text;
		this.isShowing = true;
	}

	public void close() {
		this.isShowing = false;
	}

	public void draw(Batch batch, float parentAlpha) {
		if (this.isShowing) {
			batch.setColor(0f, 0f, 0f, 0.8f * parentAlpha);
			batch.draw(this.backgroundTexture, getX(), getY(), getWidth(), getHeight(), 0, 0, 1, 1, false, false);

			// Text wraps within textWidth, is centred in it and runs downward from textPositionY.
			this.font.draw(batch, this.text, this.textPositionX, this.textPositionY, this.textWidth, Align.center, true);

			super.draw(batch, parentAlpha);
		}
	}

	/**
	 * Marks the event handled while showing, and touchDragged and touchUp do the same, so the
	 * whole gesture is consumed by the popup.
	 */
	protected boolean touchDown(float x, float y, int pointer) {
		if (this.isShowing) {
			return true;
		}

		return false;
	}

	protected boolean touchDragged(float x, float y, int pointer) {
		if (this.isShowing) {
			return true;
		}

		return false;
	}

	protected boolean touchUp(float x, float y, int pointer) {
		if (this.isShowing) {
			return true;
		}

		return false;
	}
}
