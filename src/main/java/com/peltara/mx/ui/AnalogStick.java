/*
 * An on-screen analog stick: a knob sprite one centimetre square, sized from the screen's pixels
 * per centimetre, sits at the centre of a rectangular control area and follows a touch point
 * clamped to that area. update moves the knob only on the axes dir allows. getHorizontalPosition
 * and getVerticalPosition turn its offset from centre into a fraction from -1 to 1, and
 * toDefaultPosition recentres it.
 */
package com.peltara.mx.ui;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class AnalogStick {
	public enum Direction{
		horizontal,vertical,both;
	}

	/**
	 * Offset of the knob centre from the control centre in pixels; after update each component
	 * lies within half the control width or height.
	 */
	Vector2 stickPosition = new Vector2(0, 0);
	Texture texture;
	Sprite stickSprite;
	Vector2 controlPosition;
	float controlWidth;
	float controlHeight;
	Direction dir;
	
	public AnalogStick(Vector2 _controlPosition, float _controlWidth, float _controlHeight, Direction _dir)
	{
		FileHandle fh = Gdx.app.getFiles().getFileHandle("content/ui/analogStick.png",Files.FileType.Internal);
		texture = new Texture(fh);
		stickSprite = new Sprite(texture);
		stickSprite.setBounds(0, 0, 1*Gdx.graphics.getPpcX(), 1*Gdx.graphics.getPpcY());
		controlPosition = _controlPosition;
		controlWidth = _controlWidth;
		controlHeight = _controlHeight;
		dir = _dir;
		// setPosition takes the bottom-left corner, so half the sprite size is subtracted to put
		// the sprite's centre at control centre plus offset.
		stickSprite.setPosition(controlPosition.x + controlWidth / 2 + stickPosition.x - stickSprite.getWidth() / 2, controlPosition.y + controlHeight / 2 + stickPosition.y - stickSprite.getHeight() / 2);
	}

	public void update(float x, float y)
	{
		// Only horizontal and both sticks take x; a vertical stick keeps its x offset at zero.
		if (dir != Direction.vertical)
		{
			// Example: control x 100 and width 200 clamp a touch at 350 to 300, giving offset 300
			// - 200 = 100 and a horizontal position of 1.
			float posX = Math.max(Math.min(x, controlPosition.x + controlWidth), controlPosition.x);
			stickPosition.x = posX - (controlPosition.x + controlWidth / 2);
		}
		if (dir != Direction.horizontal)
		{
			float posY = Math.max(Math.min(y, controlPosition.y + controlHeight), controlPosition.y);
			stickPosition.y = posY - (controlPosition.y + controlHeight / 2);
		}
		stickSprite.setPosition(controlPosition.x + controlWidth / 2 + stickPosition.x - stickSprite.getWidth() / 2, controlPosition.y + controlHeight / 2 + stickPosition.y - stickSprite.getHeight() / 2);

	}

	public boolean isTouched(float x, float y)
	{
		// The test flips y against the screen height, so y must have its origin at the top; both
		// edges count as inside.
		boolean isTouched = (x >= controlPosition.x && x <= controlPosition.x + controlWidth) && (Gdx.graphics.getHeight() -y  >= controlPosition.y && Gdx.graphics.getHeight() - y <= controlPosition.y + controlHeight);
		return isTouched;
	}

	public void toDefaultPosition()
	{
		stickPosition = new Vector2(0, 0);
		stickSprite.setPosition(controlPosition.x + controlWidth / 2 + stickPosition.x - stickSprite.getWidth() / 2, controlPosition.y + controlHeight / 2 + stickPosition.y - stickSprite.getHeight() / 2);
	}

	public float getHorizontalPosition()
	{
		// A zero control width divides zero by zero here and gives NaN.
		return stickPosition.x / (controlWidth / 2);
	}

	public float getVerticalPosition()
	{
		return stickPosition.y / (controlHeight / 2);
	}

	public void render(SpriteBatch sb)
	{
		stickSprite.draw(sb);
	}
	
	public void dispose()
	{
		texture.dispose();
	}
}
