package com.peltara.mx.environment;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Background {
	
	Texture texture;
	float previousCameraPositionX;
	float texture1PositionX, texture2PositionX;
	
	public void dispose() {
		texture.dispose();
	}
	
	public Background ()
	{
		// LOAD TEXTURE FROM ASSETS FOLDER
		FileHandle fileHandle = Gdx.app.getFiles().getFileHandle("content/ui/clouds.png", Files.FileType.Internal);
		texture = new Texture(fileHandle);
		
		texture1PositionX = 0;
		// The second copy starts one pixel short of the screen width, so the two screen-wide
		// copies overlap by one pixel and no gap shows between them.
		texture2PositionX = Gdx.app.getGraphics().getWidth()-1;
		
	}

	/**
	 * Both copies move by the camera's change in x since the last call. previousCameraPositionX
	 * starts at 0, so the first call shifts by the full camera x.
	 */
	public void update (float cameraPositionX)
	{
		// UPDATE TEXTURE POSITIONS
		texture1PositionX -= (cameraPositionX - previousCameraPositionX);
		texture2PositionX -= (cameraPositionX - previousCameraPositionX);
		previousCameraPositionX = cameraPositionX;
		
		// STITCH THE TEXTURES TOGETHER THAT THEY CAN RUN SEAMLESSLY
		if (texture1PositionX <= -Gdx.app.getGraphics().getWidth())
			texture1PositionX = (texture2PositionX+Gdx.app.getGraphics().getWidth()-1);
		else if (texture1PositionX >= Gdx.app.getGraphics().getWidth())
			texture1PositionX = texture2PositionX-Gdx.app.getGraphics().getWidth()+1;
		else if (texture2PositionX <= -Gdx.app.getGraphics().getWidth())
				texture2PositionX = (texture1PositionX+Gdx.app.getGraphics().getWidth()-1);
		else if (texture2PositionX >= Gdx.app.getGraphics().getWidth())
			texture2PositionX = texture1PositionX-Gdx.app.getGraphics().getWidth()+1;
	}

	public void render (SpriteBatch spriteBatch)
	{
		// RENDER THE TWO TEXTURES
		spriteBatch.draw(
				texture, // TEXTURE
				texture1PositionX, 0, // POSITION
				0, 0, // ORIGIN
				Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight(), // SIZE
				1, 1, // SCALE
				0, // ROTATION
				0, 0, texture.getWidth(), texture.getHeight(), // DRAW ORIGIN AND SIZE
				false, false); // FLIP AXIS

		// The second copy is flipped horizontally, so its edges mirror the first copy where they
		// meet.
		spriteBatch.draw(
				texture, // TEXTURE
				texture2PositionX, 0, // POSITION
				0, 0, // ORIGIN
				Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight(), // SIZE
				1, 1, // SCALE
				0, // ROTATION
				0, 0, texture.getWidth(), texture.getHeight(), // DRAW ORIGIN AND SIZE
				true, false); // FLIP AXIS
	}
}
