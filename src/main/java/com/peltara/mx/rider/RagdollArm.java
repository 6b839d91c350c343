/*
 * Sets up an arm body part as a box sized from the caller's width and height, with friction,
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
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class RagdollArm extends PhysicsObject {

	public RagdollArm() {

	}

	@Override
	public void BuildPhysics(World world) {

		// texture properties
		textureHeight = height * 2f;
		// Unlike the other parts, texture width follows the box width, so the image spans the full
		// box on both axes.
		textureWidth = width * 2;
		textureOffsetX = 0f;
		textureOffsetY = 0f;

		// physics properties
		friction = 1.0f;
		restitution = 0.3f;

		shape = new PolygonShape();
		((PolygonShape) shape).setAsBox(width, height);
		// Full box area from half-extents, e.g. width 0.3 and height 0.1 give 0.6 * 0.2 = 0.12.
		area = 2*width * 2*height;

		// Gravity magnitude feeds the density conversion, so the body's mass tracks the given
		// weight.
		physicsFixureDef.density = Conversion.WeightToDensity(weight, Math.abs(world.getGravity().y), area);

		// Runs after shape and density are set.
		super.BuildPhysics(world);

	}

	@Override
	public void setUpGraphics() {
		Files files = Gdx.app.getFiles();
		// Texture is assigned before super so the base setup has it.
		FileHandle file = files.getFileHandle("content/riderParts/arm.png", Files.FileType.Internal);
		texture = new Texture(file);

		super.setUpGraphics();
	}

}
