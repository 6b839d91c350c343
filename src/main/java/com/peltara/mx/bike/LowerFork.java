package com.peltara.mx.bike;

import com.peltara.mx.helper.Conversion;
import com.peltara.mx.physics.PhysicsObject;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class LowerFork extends PhysicsObject {
	@Override
	public void BuildPhysics(World world) {
		textureHeight = 1.1f;
		// Texture is half as wide as tall, e.g. 1.1 m tall gives 0.55 m wide.
		textureWidth = textureHeight/2f;
		textureOffsetX = -0.01f; // center of gravity in our image from the center of the image.
		textureOffsetY = 0.17f; // center of gravity in our image from the center of the image.
		
		weight = 10; // weight in Kg.
		friction = 1f; // coefficient
		restitution = 0.3f;
		shape = new PolygonShape();
		((PolygonShape)shape).setAsBox(width, height);
		
		// setAsBox takes half extents, so the box is twice as wide and twice as tall.
		area = 2*width * 2*height;
		physicsFixureDef.density = Conversion.WeightToDensity(weight, Math.abs(world.getGravity().y), area);
		
		super.BuildPhysics(world);
	}
	
	Vector2 getLowerForkSpringAnchor() {
		// Anchor is 0.1 left of and 0.33 above position. A new vector is returned on each call.
		return new Vector2(position.x-0.1f, position.y+0.33f);
	}
	
	public void SetUpGraphics() {
		FileHandle textureFileHandle = Gdx.app.getFiles().getFileHandle("content/bikeParts/2010crf250/lowerFork.png", Files.FileType.Internal);
		
		texture = new Texture(textureFileHandle);
		
		super.setUpGraphics();
	}
	
}
