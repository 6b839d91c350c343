package com.peltara.mx.bike;

import com.peltara.mx.helper.Conversion;
import com.peltara.mx.helper.Geometry;
import com.peltara.mx.physics.PhysicsObject;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.World;

public class RearWheel extends PhysicsObject {
	public boolean isGrounded = false; // is this body touching the ground
	
	@Override
	public void BuildPhysics(World world) {
		weight = 25; // weight in Kg.
		friction = 1f; // coefficient
		restitution = 0.0f;
		
		width = 1.2192f;
		height = 1.2192f;
		
		textureWidth = width;
		textureHeight = height;
		
		shape = new CircleShape();
		// e.g. 1.2192 / 2 - 0.075 = 0.5346 m for physics, against a 0.6096 m drawn radius.
		shape.setRadius(width/2f-0.075f); // physics radius is 75mm smaller than the graphical radius
		
		// Area uses the reduced physics radius, so density matches the collision circle.
		area = Geometry.GetAreaOfCircle(shape.getRadius());
		physicsFixureDef.density = Conversion.WeightToDensity(weight, Math.abs(world.getGravity().y), area);
		
		super.BuildPhysics(world);
	}
	
	public void SetUpGraphics() {
		FileHandle textureFileHandle = Gdx.app.getFiles().getFileHandle("content/bikeParts/2010crf250/rear_wheel_32.png", Files.FileType.Internal);
		
		texture = new Texture(textureFileHandle);
		
		super.setUpGraphics();
	}
	
	public void Torque(float amount) {
		// apply torque
		physicsBody.applyTorque(amount, true);
	}
	
	/**
	 * amount replaces the body's angular damping outright. ReleaseBrake sets it back to 5, not the
	 * front wheel's 2.
	 */
	public void ApplyBrake(float amount) {
		// apply brake.
		// amount represents the amount of angular damping used
		physicsBody.setAngularDamping(amount);
	}
	public void ReleaseBrake() {
		// reset brake to normal.
		physicsBody.setAngularDamping(5);
	}
	
	
}
