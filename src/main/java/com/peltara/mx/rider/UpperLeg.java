/*
 * Sets up the upper-leg body part as a box sized from the caller's width and height, with
 * friction, restitution and a density from its weight. The shape and density are set up before the
 * base class builds the body. The texture is loaded before the base graphics setup.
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

public class UpperLeg extends PhysicsObject {

	public UpperLeg() {

	}

	@Override
	public void BuildPhysics(World world) {

		// texture properties
		textureHeight = height * 2f;
		// Texture width equals box height; for height 0.45 the texture is 0.9 by 0.45.
		textureWidth = textureHeight / 2f;
		textureOffsetX = 0f;
		textureOffsetY = 0f;

		// physics properties
		friction = 1.0f;
		restitution = 0.3f;

		shape = new PolygonShape();
		((PolygonShape) shape).setAsBox(width, height);
		// Full box area from half-extents: width 0.15 and height 0.45 give 0.3 * 0.9 = 0.27.
		area = 2*width * 2*height;

		// Absolute gravity keeps the density input positive when gravity points down.
		physicsFixureDef.density = Conversion.WeightToDensity(weight, Math.abs(world.getGravity().y), area);

		super.BuildPhysics(world);

	}

	Vector2 getUpperLegSpringAnchor() {
		// Point 0.1 left and 0.33 above the stored position field.
		return new Vector2(position.x - 0.1f, position.y + 0.33f);
	}

	@Override
	public void setUpGraphics() {
		Files files = Gdx.app.getFiles();
		FileHandle file = files.getFileHandle("content/riderParts/upperLeg.png", Files.FileType.Internal);
		// Texture is assigned before super so the base setup has it.
		texture = new Texture(file);

		super.setUpGraphics();
	}

}
