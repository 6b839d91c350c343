/*
 * A scene2d actor that draws one string in a given font, sized to the text's measured width and
 * the font's line height. The touch handlers and hit all accept points strictly inside that box
 * and measure the text again on each call, so a changed text field takes effect there.
 */
package com.peltara.mx.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Label extends Actor {
	public Label(String name, BitmapFont _font, String text) {
		setName(name);
		addListener(new ActorTouchListener(this::touchDown, this::touchDragged, this::touchUp));
		font = _font;
		this.text = text;
		setSize(new GlyphLayout(font, text).width, font.getLineHeight());
	}

	public BitmapFont font;
	public String text;

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// font.draw treats getY as the top of the text.
		font.draw(batch, text, getX(), getY());
	}

	protected boolean touchDown(float x, float y, int pointer) {
		// Returning true here takes the touch, so this pointer's later events come to this label.
		return x > 0 && y > 0 && x < new GlyphLayout(font, text).width && y < font.getLineHeight();
	}

	protected boolean touchUp(float x, float y, int pointer) {
		return x > 0 && y > 0 && x < new GlyphLayout(font, text).width && y < font.getLineHeight();
	}

	protected boolean touchDragged(float x, float y, int pointer) {
		return x > 0 && y > 0 && x < new GlyphLayout(font, text).width && y < font.getLineHeight();
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		return x > 0 && y > 0 && x < new GlyphLayout(font, text).width && y < font.getLineHeight() ? this : null;
	}

}
