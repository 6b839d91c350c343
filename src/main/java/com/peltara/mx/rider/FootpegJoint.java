/*
 * Pins the foot to the bike frame with a revolute joint at the given anchor. There is no update
 * step, so once created the joint only holds.
 */
package com.peltara.mx.rider;

import com.peltara.mx.bike.Frame;
import com.peltara.mx.physics.PhysicsJoint;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

public class FootpegJoint extends PhysicsJoint {

	Frame frame;
	Foot foot;
	Vector2 anchor;
	
	void BuildPhysics(World world) {
		breakForce = 0.425f;

		physicsJointDef = new RevoluteJointDef();
		((RevoluteJointDef) physicsJointDef).initialize(frame.physicsBody, foot.physicsBody, anchor);

		((RevoluteJointDef) physicsJointDef).collideConnected = false;
		((RevoluteJointDef) physicsJointDef).enableLimit = true;
		((RevoluteJointDef) physicsJointDef).upperAngle = (float) Math.toRadians(0);
		((RevoluteJointDef) physicsJointDef).lowerAngle = (float) Math.toRadians(0);
		((RevoluteJointDef) physicsJointDef).enableMotor = true;
		((RevoluteJointDef) physicsJointDef).maxMotorTorque = 50;
		((RevoluteJointDef) physicsJointDef).motorSpeed = 0;

		physicsJoint = world.createJoint(physicsJointDef);
	}
}
