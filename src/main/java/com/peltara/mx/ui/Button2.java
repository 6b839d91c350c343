/*
 * A scene2d actor drawn as a tinted nine-patch button with an optional centred image and text. A
 * press inside and a release inside call clickListener. The nine regions are cut from one texture:
 * 2-pixel corners and 1-pixel centre strips, which draw stretches to the actor's size. Touch
 * events arrive through ActorTouchListener and share the pressed flag, which also picks the tint.
 * textWidth and textHeight are measured only in the text constructor.
 */
package com.peltara.mx.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Button2 extends Actor {
	public String text = "";
	float textWidth = 0;
	float textHeight = 0;
	float padding = 0;
	private boolean pressed = false;
	private String argument;

	public interface ClickListener {
		void clicked(Button2 actor);
	}

	public ClickListener clickListener;
	/**
	 * Each button loads its own copy of this texture; dispose releases it.
	 */
	Texture texture = new Texture(Gdx.files.internal("content/ui/btn.png"));
	
	/**
	 * The grid is five pixels wide and six tall. Columns are x 0-2, 2-3 and 3-5, and rows are y
	 * 0-2, 2-4 and 4-6.
	 */
	public final TextureRegion topLeftRegion = new TextureRegion(texture,0,0,2,2);
	public final TextureRegion topCenterRegion = new TextureRegion(texture,2,0,1,2);
	public final TextureRegion topRightRegion = new TextureRegion(texture,3,0,2,2);
	public final TextureRegion middleLeftRegion = new TextureRegion(texture,0,2,2,2);
	public final TextureRegion middleCenterRegion = new TextureRegion(texture,2,2,1,2);
	public final TextureRegion middleRightRegion = new TextureRegion(texture,3,2,2,2);
	public final TextureRegion bottomLeftRegion = new TextureRegion(texture,0,4,2,2);
	public final TextureRegion bottomCenterRegion = new TextureRegion(texture,2,4,1,2);
	public final TextureRegion bottomRightRegion = new TextureRegion(texture,3,4,2,2);
	
	/**
	 * These placement fields are recomputed on every draw from the current position and size.
	 */
	float leftRegionX;
	float centerRegionX;
	float rightRegionX;
	float topRegionY;
	float middleRegionY;
	float bottomRegionY;
	float leftRegionWidth;
	float centerRegionWidth;
	float rightRegionWidth;
	float topRegionHeight;
	float middleRegionHeight;
	float bottomRegionHeight;
	
	
	/**
	 * The text constructor leaves an empty region with no texture, so draw skips the image.
	 */
	private TextureRegion imageRegion;
	float imageWidth;
	float imageHeight;
	
	
	BitmapFont font;

	public void dispose(){
		// Buttons made from an image have no font.
		if (font != null)
			font.dispose();
		texture.dispose();
	}

	public Button2(String name, String _text, BitmapFont _font, float _width, float _height) {
		setName(name);
		addListener(new ActorTouchListener(this::touchDown, this::touchDragged, this::touchUp));
		imageRegion = new TextureRegion();
		padding = 5;
		text = _text;
		font = _font;
		textWidth = new GlyphLayout(font, text).width;
		textHeight = new GlyphLayout(font, text).height;
		setSize(_width, _height);
	}

	/**
	 * setSize must come before setImageRegion, because the image size is derived from the actor's
	 * width and height.
	 */
	public Button2(String name,TextureRegion _imageRegion,float _width, float _height)
	{
		setName(name);
		addListener(new ActorTouchListener(this::touchDown, this::touchDragged, this::touchUp));
		padding = 5;
		setSize(_width, _height);
		setImageRegion(_imageRegion);
		
	}
	
	public String getArgument() {
		return argument;
	}

	public void setArgument(String value) {
		argument = value;
	}

	public void setImageRegion(TextureRegion region)
	{
		imageRegion = region;
		
		// Scales the region's longer side to 75% of the matching button side and keeps its aspect
		// ratio; a square region takes the height branch. Example: a 64x32 region on a 100x40
		// button gives 75 by 37.5.
		if (imageRegion.getRegionWidth() > imageRegion.getRegionHeight())
		{
			imageWidth = getWidth()*0.75f;
			imageHeight = (imageWidth / imageRegion.getRegionWidth())*imageRegion.getRegionHeight();
		}
		else
		{
			imageHeight = getHeight()*0.75f;
			imageWidth = (imageHeight / imageRegion.getRegionHeight())*imageRegion.getRegionWidth();
		}
	}
	
	public Actor hit(float x, float y, boolean touchable) {
		// Edges are excluded and the touchable flag is not checked.
		return x > 0 && y > 0 && x < getWidth() && y < getHeight() ? this : null;
	}

	public void draw(Batch batch, float parentAlpha) {
		float x = getX(), y = getY(), width = getWidth(), height = getHeight();
		if (pressed) {
			// The tint is dark grey while pressed and blue otherwise, with the parent's alpha. It
			// multiplies the panel and image draws, while the font keeps its own colour.
			batch.setColor(new Color(64f/255,64f/255,64f/255, parentAlpha));
		} else
			batch.setColor(new Color(70f/255,184f/255,250f/255, parentAlpha));

		if (topLeftRegion.getTexture() != null)
		{
			leftRegionX = x;
			// Example: a width of 100 puts the centre column at x+2, 96 wide, and the right column
			// at x+98.
			centerRegionX = x + topLeftRegion.getRegionWidth();
			rightRegionX = x + width - topRightRegion.getRegionWidth();
			
			topRegionY = y + height - topLeftRegion.getRegionHeight();
			middleRegionY = y + bottomLeftRegion.getRegionHeight();
			bottomRegionY = y;
			
			leftRegionWidth = topLeftRegion.getRegionWidth();
			centerRegionWidth = width - topLeftRegion.getRegionWidth() - topRightRegion.getRegionWidth();
			rightRegionWidth = topRightRegion.getRegionWidth();
			
			topRegionHeight = topLeftRegion.getRegionHeight();
			middleRegionHeight = height - topLeftRegion.getRegionHeight() - bottomLeftRegion.getRegionHeight();
			bottomRegionHeight = bottomLeftRegion.getRegionHeight();
				
			batch.draw(topLeftRegion, leftRegionX,topRegionY, leftRegionWidth ,topRegionHeight);
			batch.draw(topCenterRegion, centerRegionX,topRegionY, centerRegionWidth ,topRegionHeight);
			batch.draw(topRightRegion, rightRegionX,topRegionY, rightRegionWidth ,topRegionHeight);
				
				
			batch.draw(middleLeftRegion, leftRegionX,middleRegionY, leftRegionWidth ,middleRegionHeight);
			batch.draw(middleCenterRegion, centerRegionX,middleRegionY, centerRegionWidth ,middleRegionHeight);
			batch.draw(middleRightRegion, rightRegionX,middleRegionY, rightRegionWidth ,middleRegionHeight);
				
				
			batch.draw(bottomLeftRegion, leftRegionX,bottomRegionY, leftRegionWidth ,bottomRegionHeight);
			batch.draw(bottomCenterRegion, centerRegionX,bottomRegionY, centerRegionWidth ,bottomRegionHeight);
			batch.draw(bottomRightRegion, rightRegionX,bottomRegionY, rightRegionWidth ,bottomRegionHeight);
		}
		
		if (imageRegion.getTexture() != null)
		{
			batch.draw(imageRegion, x + width/2 - imageWidth/2, y + height/2 - imageHeight/2,imageWidth,imageHeight);
		}
		
		if (text != "") {
			font.setColor(Color.WHITE);
			// font.draw takes the top of the text as y, so adding half the text height centres it;
			// the int casts snap the text to whole pixels.
			font.draw(batch, text, (int) (x + width / 2 - textWidth / 2), (int) (y + height / 2 + textHeight / 2));
		}
	}

	protected boolean touchDown(float x, float y, int pointer) {
		// Taking the touch sends this pointer's later drag and up events here even after they
		// leave the bounds.
		pressed = x > 0 && y > 0 && x < getWidth() && y < getHeight();
		return pressed;
	}

	protected boolean touchDragged(float x, float y, int pointer) {
		// Dragging outside clears pressed, so releasing there is no click.
		pressed = x > 0 && y > 0 && x < getWidth() && y < getHeight();
		return pressed;

	}

	/**
	 * A release after a press always returns true, even outside the bounds, but only a release
	 * inside calls clickListener.
	 */
	protected boolean touchUp(float x, float y, int pointer) {
		if (!pressed)
			return false;
		pressed = false;
		
		if (x > 0 && y > 0 && x < getWidth() && y < getHeight())
		{
			if (clickListener != null)
				clickListener.clicked(this);
		}
		return true;
	}
}
