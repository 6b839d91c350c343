/*
 * Each constructor registers an ActorTouchListener wired to this button's own touchDown,
 * touchDragged and touchUp. Those methods track the pressed flag, which draw shows. A release
 * inside the bounds, after a press that started inside them, calls clickListener.
 */
package com.peltara.mx.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Button drawn as its unpressed or pressed region stretched over its bounds, or as its text. It
 * starts at the size of its region or text.
 */
public class Button extends Actor {
	public TextureRegion unpressedRegion;
	public TextureRegion pressedRegion;
	String text;
	BitmapFont font;
	private boolean pressed = false;
	/**
	 * Held for callers to read back; Button itself never uses it.
	 */
	private String argument;

	public interface ClickListener {
		void clicked(Button button);
	}

	public ClickListener clickListener;

	public Button(String name, Texture texture) {
		// Both regions cover the same texture, so this button looks the same pressed and
		// unpressed.
		this(name, new TextureRegion(texture), new TextureRegion(texture));
	}

	public Button(String name, TextureRegion unpressed, TextureRegion pressed) {
		setName(name);
		addListener(new ActorTouchListener(this::touchDown, this::touchDragged, this::touchUp));
		unpressedRegion = unpressed;
		pressedRegion = pressed;
		setSize(unpressed.getRegionWidth(), unpressed.getRegionHeight());
	}

	public Button(String name, String _text, BitmapFont _font) {
		setName(name);
		addListener(new ActorTouchListener(this::touchDown, this::touchDragged, this::touchUp));
		text = _text;
		font = _font;
		GlyphLayout layout = new GlyphLayout(font, text);
		// Width is the text's laid-out width and height is the font's line height, matching draw's
		// anchor at the top of the text.
		setSize(layout.width, font.getLineHeight());
	}

	public String getArgument() {
		return argument;
	}

	public void setArgument(String value) {
		argument = value;
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Edges count as outside: with width 100, x = 0 and x = 100 both miss while x = 50 hits.
		// The touchable flag is ignored.
		return x > 0 && y > 0 && x < getWidth() && y < getHeight() ? this : null;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.setColor(1, 1, 1, parentAlpha);
		if (text != null) {
			// Pressed text is greyed; BitmapFont draws downward from the top of the text.
			font.setColor(pressed ? Color.GRAY : Color.WHITE);
			font.draw(batch, text, getX(), getY() + getHeight());
		} else {
			batch.draw(pressed ? pressedRegion : unpressedRegion, getX(), getY(), getWidth(), getHeight());
		}
	}

	protected boolean touchDown(float x, float y, int pointer) {
		// Returning pressed means that only a touch starting inside makes the stage route that
		// pointer's drags and release here.
		pressed = hit(x, y, true) != null;
		return pressed;
	}

	protected boolean touchDragged(float x, float y, int pointer) {
		// Dragging outside clears pressed, so releasing there is no click.
		pressed = hit(x, y, true) != null;
		return pressed;
	}

	protected boolean touchUp(float x, float y, int pointer) {
		if (!pressed)
			return false;
		pressed = false;
		// A press that was dragged out and back inside before release still clicks. The release is
		// consumed even when there is no listener.
		if (hit(x, y, true) != null && clickListener != null)
			clickListener.clicked(this);
		return true;
	}
}
