/*
 * Tracks lap times from the bike's x position and draws a pit board showing the lap number, last
 * lap, best lap and total race time, sliding it in at each lap start and out again. update must
 * run before render each frame, since render measures elapsed lap time from the currentTime that
 * update stores. Times are nanoseconds, and -1 marks unset. dispose frees the texture and font
 * loaded here.
 */
package com.peltara.mx.overlays;

import com.peltara.mx.helper.Time;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class PitBoard {
	int labelOffset = 60;
	int dataOffset = 110;
	int offsetY = 25;
	int lineHeight = 22;
	/**
	 * The board holds still for 2 s with a 0.5 s slide on each side, so it shows for 3 s per lap.
	 */
	float displayDuration = 2f;
	float displayFadeDuration = 0.5f;
	int displayLap = 1;
	
	public int lap = 1;
	public double raceStartTime = -1;
	public double currentLapStartTime = -1;
	double currentTime;
	double lastLapStartTime = -1;
	double lastLapTime = -1;
	double bestLapTime = -1;
	double trt = -1;
	String lastLapTimeString = "--:--:--";
	String bestLapTimeString = "--:--:--";
	String trtString = "--:--:--";
	
	Texture pitBoardTexture;
	BitmapFont font;
	Vector2 position;
	
	public PitBoard() {
		FileHandle fileHandle = Gdx.app.getFiles().getFileHandle("content/ui/pitBoard.png", Files.FileType.Internal);
		pitBoardTexture = new Texture(fileHandle);
		
		font = new BitmapFont(Gdx.files.getFileHandle("content/fonts/marker22.fnt", Files.FileType.Internal), Gdx.files.getFileHandle("content/fonts/marker22.png", Files.FileType.Internal), false);
		
		position = new Vector2(5, Gdx.app.getGraphics().getHeight() - pitBoardTexture.getHeight() - 5);
	}
	
	public void dispose() {
		pitBoardTexture.dispose();
		font.dispose();
	}
	
	public void update(float bikepositionX, float trackLength) {
		currentTime = System.nanoTime();
		
		// For example, with trackLength 500 and displayLap 2, reaching x 1000 ends lap 2 once and
		// moves displayLap to 3.
		if(bikepositionX >= displayLap * trackLength) {
			displayLap++;
			
			lastLapStartTime = currentLapStartTime;
			currentLapStartTime = currentTime;
			lastLapTime = currentLapStartTime - lastLapStartTime;
			
			// bestLapTime starts at -1, so the first completed lap always becomes the best.
			if(lastLapTime < bestLapTime || bestLapTime <= 0) {
				bestLapTime = lastLapTime;
				bestLapTimeString = Time.GetTimeString(bestLapTime);
			}
			
			lastLapTimeString = Time.GetTimeString(lastLapTime);
			
			trt = currentLapStartTime - raceStartTime;
			trtString = Time.GetTimeString(trt);
		}
		
		// lap is recomputed from position on each call, so x 750 on a 500 track gives 2.
		lap = (int)Math.floor(bikepositionX / trackLength) + 1;
	}
	
	public void render(SpriteBatch spriteBatch) {
		float currentLapTime = (float)(currentTime - currentLapStartTime) / 1000000000f;
		
		// The board is drawn only in the first 3 s of a lap: it slides in over 0.5 s, rests
		// unshifted until 2.5 s, then slides out.
		if(currentLapTime < displayDuration + displayFadeDuration * 2) {
			float pitboardOffsetX = 0f;
			
			if(currentLapTime < displayFadeDuration) {
				// The offset falls linearly from the texture width at 0 s toward position.x at 0.5
				// s, moving the board in from the left.
				pitboardOffsetX = pitBoardTexture.getWidth() + (currentLapTime / displayFadeDuration) * (position.x - pitBoardTexture.getWidth());
			} else if(currentLapTime > displayDuration + displayFadeDuration && currentLapTime < displayDuration + displayFadeDuration * 2) {
				// This mirrors the slide-in: the factor drops from 1 at 2.5 s to 0 at 3 s, growing
				// the offset back to the texture width.
				pitboardOffsetX = pitBoardTexture.getWidth() + (1 - ((currentLapTime - displayDuration - displayFadeDuration) / displayFadeDuration)) * (position.x - pitBoardTexture.getWidth());
			}
			
			spriteBatch.draw(pitBoardTexture, position.x-pitboardOffsetX, position.y, pitBoardTexture.getWidth(), pitBoardTexture.getHeight(), 0, 0, pitBoardTexture.getWidth(), pitBoardTexture.getHeight(), false, false);
			
			font.setColor(Color.BLACK);
			font.draw(spriteBatch, "Lap " + displayLap, (int)(position.x + 90 - pitboardOffsetX),	(int)(position.y + pitBoardTexture.getHeight() - offsetY));
			font.draw(spriteBatch, "Last:",	(int)(position.x + labelOffset - pitboardOffsetX), (int)(position.y + pitBoardTexture.getHeight() - offsetY - lineHeight));
			font.draw(spriteBatch, lastLapTimeString, (int)(position.x + dataOffset - pitboardOffsetX), (int)(position.y + pitBoardTexture.getHeight() - offsetY - lineHeight));
			font.draw(spriteBatch, "Best:",	(int)(position.x + labelOffset - pitboardOffsetX), (int)(position.y + pitBoardTexture.getHeight() - offsetY - lineHeight * 2));
			font.draw(spriteBatch, bestLapTimeString, (int)(position.x + dataOffset - pitboardOffsetX), (int)(position.y + pitBoardTexture.getHeight() - offsetY - lineHeight * 2));
			font.draw(spriteBatch, "TRT:", (int)(position.x + labelOffset - pitboardOffsetX), (int)(position.y + pitBoardTexture.getHeight() - offsetY - lineHeight * 3));
			font.draw(spriteBatch, trtString, (int)(position.x + dataOffset - pitboardOffsetX), (int)(position.y + pitBoardTexture.getHeight() - offsetY - lineHeight * 3));
		}
	}
}
