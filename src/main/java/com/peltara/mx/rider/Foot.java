/*
 * Builds the foot as a box body whose density is chosen so it weighs the configured weight under
 * the world's gravity, and loads its texture.
 */
package com.peltara.mx.rider;

import com.peltara.mx.helper.Conversion;
import com.peltara.mx.physics.PhysicsObject;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class Foot extends PhysicsObject{
	
	@Override
	public void BuildPhysics(World world){
		
		// The sprite is twice the half-width, so as wide as the box, and half as tall as it is
		// wide.
		textureWidth = this.width*2;
		textureHeight = textureWidth/2;
		textureOffsetX = 0;
		textureOffsetY = 0;
		friction = 1;
		restitution = 0.3f;
		
		
		shape = new PolygonShape();
		((PolygonShape)shape).setAsBox(width, height);
		
		// setAsBox takes half-extents, so the full area is 2w by 2h; width 0.1 and height 0.05
		// give 0.02.
		area = 2*width * 2*height;
		this.physicsFixureDef.density = Conversion.WeightToDensity(weight, Math.abs(world.getGravity().y), area);
		
		
		super.BuildPhysics(world);	
		
		
	}
	
	@Override
	public void setUpGraphics(){
		
		FileHandle file = Gdx.app.getFiles().getFileHandle("content/riderParts/foot.png", Files.FileType.Internal);
		texture = new Texture(file);
		
		super.setUpGraphics();
	}
}
