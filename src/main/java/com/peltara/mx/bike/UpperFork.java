package com.peltara.mx.bike;

import com.peltara.mx.helper.Conversion;
import com.peltara.mx.physics.PhysicsObject;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class UpperFork extends PhysicsObject {
	
	@Override
	public void BuildPhysics(World world) {
		weight = 20; // weight in Kg.
		friction = 1f; // coefficient
		restitution = 0.3f;
		shape = new PolygonShape();
		((PolygonShape) shape).setAsBox(width, height, position, angle);
		
		physicsFixureDef.shape = shape;
		physicsFixureDef.friction = friction;
		physicsFixureDef.restitution = restitution;
		
		area = 2*width * 2*height;
		// Density is derived from the 20 kg weight, gravity magnitude and the box's area; setAsBox
		// takes half extents, so the box is twice as wide and twice as tall.
		physicsFixureDef.density = Conversion.WeightToDensity(weight, Math.abs(world.getGravity().y), area);
		
	}
	
	public void SetUpGraphics() {
		FileHandle textureFileHandle = Gdx.app.getFiles().getFileHandle("content/bikeParts/2010crf250/rear_wheel_32.png", Files.FileType.Internal);
		
		texture = new Texture(textureFileHandle);
	}
	
}
