/*
 * Holds the lower arm to the bike frame with a revolute joint at the given anchor. It lets the arm
 * swing up to 30 degrees either way and has no motor, so the grip is passive. Both bodies must be
 * built before BuildPhysics runs.
 */
package com.peltara.mx.rider;

import com.peltara.mx.bike.Frame;
import com.peltara.mx.physics.PhysicsJoint;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

public class Hand extends PhysicsJoint {

	LowerArm lowerArm;
	Frame frame;
	Vector2 anchor;
	
	public Hand() {
		
	}
	
	void BuildPhysics(World world) {
		
		breakForce = 0.5f;
		
		physicsJointDef = new RevoluteJointDef();
		((RevoluteJointDef) physicsJointDef).initialize(lowerArm.physicsBody, frame.physicsBody, anchor);

		((RevoluteJointDef) physicsJointDef).enableLimit = true;
		((RevoluteJointDef) physicsJointDef).upperAngle = (float) Math.toRadians(30);
		((RevoluteJointDef) physicsJointDef).lowerAngle = (float) Math.toRadians(-30);

		((RevoluteJointDef) physicsJointDef).collideConnected = false;

		physicsJoint = world.createJoint(physicsJointDef);
	}
}
