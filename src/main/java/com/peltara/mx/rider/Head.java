/*
 * Builds the head as a circle body sized by width, with density set so it weighs the configured
 * weight under gravity, and loads a mipmapped texture.
 */
package com.peltara.mx.rider;

import com.peltara.mx.helper.Conversion;
import com.peltara.mx.physics.PhysicsObject;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.World;

public class Head extends PhysicsObject {
	
	@Override
	public void BuildPhysics(World world)
	{
		// The sprite is a fixed 0.75 square whatever the width, shifted up by 0.07.
		textureWidth = 0.75f * 1;
		textureHeight = textureWidth;
		textureOffsetX = 0;
		textureOffsetY = 0.07f;
		
		friction = 1;
		restitution = 0.3f;
		
		
		shape = new CircleShape();
		((CircleShape)shape).setRadius(this.width/2);
		
		// The area of a circle is pi times r squared with r = width/2, so a width of 0.5 gives
		// about 0.196.
		area = (float)Math.PI * (this.width/2) * (this.width/2);
		this.physicsFixureDef.density = Conversion.WeightToDensity(weight, Math.abs(world.getGravity().y), area);
		
		super.BuildPhysics(world);
	}
	
	Vector2 getUpperLegSpringAnchor(){
		// Returns a new point 0.1 to the left of and 0.33 above the position field.
		return new Vector2(position.x - 0.1f, position.y + 0.33f);
	}
	

	@Override
	public void setUpGraphics(){
		
		FileHandle file = Gdx.app.getFiles().getFileHandle("content/riderParts/bellMoto8.png", Files.FileType.Internal);
		texture = new Texture(file, true);
		// The true flag builds mipmaps, which the MipMap minification filter needs.
		texture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Nearest);
		
		super.setUpGraphics();
	}
}
