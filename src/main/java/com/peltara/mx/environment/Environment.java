/*
 * Groups a track's terrain and scrolling background: the constructor builds the terrain from the
 * track file, physics world and camera, the getters forward to the terrain, update moves both with
 * the camera, and rendering is split so the background goes through a sprite batch and the terrain
 * through a shader.
 */
package com.peltara.mx.environment;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

public class Environment {
	
	public String trackFileName;
	Terrain terrain;
	Background background;
	
	public Environment (String _trackFileName, World world, PerspectiveCamera camera)
	{
		trackFileName = _trackFileName;
		terrain = new Terrain(trackFileName, world, camera);
		background = new Background();
	}
	
	public boolean isTerrainLoaded() {
		return terrain.isLoaded();
	}
	
	public Vector2 getStartPosition() {
		return terrain.getStartPosition();
	}
	
	public float getTrackLength() {
		return terrain.getTrackLength();
	}
	
	public Body getTerrainBody() {
		return terrain.ground;
	}
	
	public void dispose() {
		terrain.dispose();
		background.dispose();
	}
	
	public void update(PerspectiveCamera camera)
	{
		terrain.update(camera);
		// The background scrolls only sideways, so it needs just the camera's x.
		background.update(camera.position.x);
	}
	
	public void renderBackground(SpriteBatch spriteBatch)
	{
		background.render(spriteBatch);
	}
	
	
	public void renderTerrain(PerspectiveCamera camera, ShaderProgram shader)
	{
		terrain.render(camera, shader);
	}
}
