/*
 * Sets up the torso body part as a box sized from the caller's width and height, with friction,
 * restitution and a density from its weight. The shape and density are set up before the base
 * class builds the body. The texture is loaded before the base graphics setup.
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

public class Torso extends PhysicsObject {

	public Torso() {

	}

	@Override
	public void BuildPhysics(World world) {

		// texture properties
		textureHeight = height * 2f;
		// Texture width equals box height; for height 0.584 the texture is 1.168 by 0.584.
		textureWidth = textureHeight / 2f;
		textureOffsetX = 0f;
		textureOffsetY = 0f;

		// physics properties
		friction = 1.0f;
		restitution = 0.3f;

		shape = new PolygonShape();
		((PolygonShape) shape).setAsBox(width, height);
		// Full box area from half-extents: width 0.2 and height 0.584 give 0.4 * 1.168 = 0.4672.
		area = 2*width * 2*height;

		// Absolute gravity keeps the density input positive when gravity points down.
		physicsFixureDef.density = Conversion.WeightToDensity(weight, Math.abs(world.getGravity().y), area);

		super.BuildPhysics(world);

	}

	Vector2 getUpperLegSpringAnchor() {
		// Reads the stored position field, not the body's current position.
		return new Vector2(position.x - 0.1f, position.y + 0.33f);
	}

	@Override
	public void setUpGraphics() {
		Files files = Gdx.app.getFiles();
		// Texture is assigned before super so the base setup has it.
		FileHandle file = files.getFileHandle("content/riderParts/torso.png", Files.FileType.Internal);
		texture = new Texture(file);

		super.setUpGraphics();
	}

}
