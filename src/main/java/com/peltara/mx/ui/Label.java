package com.peltara.mx.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Width is measured once from the constructor text, but hit() and the touch handlers re-measure
 * the current text on every call. Reassigning text therefore changes the touch area but not width.
 */
public class Label extends Actor {
	public Label(String name, BitmapFont _font, String text) {
		super(name);
		font = _font;
		this.text = text;
		width = font.getBounds(text).width;
		height = font.getLineHeight();
	}

	public BitmapFont font;
	public String text;

	@Override
	protected void draw(SpriteBatch batch, float parentAlpha) {
		font.draw(batch, text, x, y);
	}

	@Override
	protected boolean touchDown(float x, float y, int pointer) {
		// Returning true inside the text bounds claims the touch for this label.
		return x > 0 && y > 0 && x < font.getBounds(text).width && y < font.getLineHeight();
	}

	@Override
	protected boolean touchUp(float x, float y, int pointer) {
		return x > 0 && y > 0 && x < font.getBounds(text).width && y < font.getLineHeight();
	}

	@Override
	protected boolean touchDragged(float x, float y, int pointer) {
		return x > 0 && y > 0 && x < font.getBounds(text).width && y < font.getLineHeight();
	}

	@Override
	public Actor hit(float x, float y) {
		return x > 0 && y > 0 && x < font.getBounds(text).width && y < font.getLineHeight() ? this : null;
	}

}
