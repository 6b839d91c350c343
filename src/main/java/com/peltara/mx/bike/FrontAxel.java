/*
 * Pins the front wheel to the lower fork with a revolute joint, so the wheel turns about one world
 * point; both bodies must be built before BuildPhysics runs.
 */
package com.peltara.mx.bike;

import com.peltara.mx.physics.PhysicsJoint;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

public class FrontAxel extends PhysicsJoint {
	LowerFork lowerFork;
	FrontWheel frontWheel;
	// connects the front wheel to the lower fork.
	
	Vector2 position;
	
	// revolute joint
	void BuildPhysics(World world) {
		// initialize turns the world position into a local anchor on each body.
		physicsJointDef = new RevoluteJointDef();
		((RevoluteJointDef) physicsJointDef).initialize(lowerFork.physicsBody, frontWheel.physicsBody, position);
		((RevoluteJointDef) physicsJointDef).collideConnected = false;
		
		physicsJoint = world.createJoint(physicsJointDef);
	}
	
}
