/*
 * Sets up the lower-leg body part: a box whose texture, friction, restitution and density come
 * from the width, height and weight the caller fills in beforehand. BuildPhysics fills these in
 * and then hands off to the base class. setUpGraphics loads the image before the base graphics
 * setup.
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

public class LowerLeg extends PhysicsObject {

	public LowerLeg() {

	}

	@Override
	public void BuildPhysics(World world) {

		// texture properties
		textureHeight = height * 2f;
		// Texture width equals the box's full height, half the texture height.
		textureWidth = textureHeight / 2f;
		textureOffsetX = 0f;
		textureOffsetY = 0f;

		// physics properties
		friction = 1.0f;
		restitution = 0.3f;

		shape = new PolygonShape();
		((PolygonShape) shape).setAsBox(width, height);
		// setAsBox takes half-extents, so the full box is 2*width by 2*height; for width 0.1 and
		// height 0.525 that is 0.2 * 1.05 = 0.21.
		area = 2*width * 2*height;

		// Gravity's y is taken as an absolute value, so downward (negative) gravity still gives a
		// positive figure.
		physicsFixureDef.density = Conversion.WeightToDensity(weight, Math.abs(world.getGravity().y), area);

		// Runs last, once shape, friction, restitution and density are filled in.
		super.BuildPhysics(world);

	}

	Vector2 getLowerLegSpringAnchor() {
		// Offsets from the stored position field, not from the live body.
		return new Vector2(position.x - 0.1f, position.y + 0.33f);
	}

	@Override
	public void setUpGraphics() {
		Files files = Gdx.app.getFiles();
		// Texture must exist before the base setup runs.
		FileHandle file = files.getFileHandle("content/riderParts/lowerLeg.png", Files.FileType.Internal);
		texture = new Texture(file);

		super.setUpGraphics();
	}

}
