/*
 * Builds the lower arm as a box body whose density is chosen so it weighs the configured weight
 * under gravity, and sets up its sprite.
 */
package com.peltara.mx.rider;

import com.peltara.mx.helper.Conversion;
import com.peltara.mx.physics.PhysicsObject;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class LowerArm extends PhysicsObject {
	
	@Override
	public void BuildPhysics(World world) {
		
		// The sprite is twice the half-height tall, matching the box, and half as wide as it is
		// tall.
		textureHeight = this.height*2;
		textureWidth = textureHeight/2;
		textureOffsetX = 0;
		textureOffsetY = 0;
		
		friction = 1;
		restitution = 0.3f;
		
		
		shape = new PolygonShape();
		((PolygonShape)shape).setAsBox(width, height);
		
		// Full box area from the half-extents: width 0.05 and height 0.2 give 0.04.
		area = 2*width * 2*height;
		
		physicsFixureDef.density = Conversion.WeightToDensity(weight, Math.abs(world.getGravity().y), area);
		
		
		super.BuildPhysics(world);	
	}
	
	Vector2 getLowerLegSpringAnchor()
	{
		// Returns a new point 0.1 to the left of and 0.33 above the position field.
		return new Vector2(position.x - 0.1f, position.y + 0.33f);
	}
	
	
	@Override
	public void setUpGraphics(){
		
		FileHandle file = Gdx.app.getFiles().getFileHandle("content/riderParts/lowerLeg.png", Files.FileType.Internal);
		texture = new Texture(file);
		
		super.setUpGraphics();
	}
}
