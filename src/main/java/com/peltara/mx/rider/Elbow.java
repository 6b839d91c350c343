/*
 * Controls a prismatic joint that slides the lower arm along the line from the upper arm, acting
 * as a spring toward a target translation. setTargetPosition sets the target from seat twist, and
 * update then sets the motor force cap and direction.
 */
package com.peltara.mx.rider;

import com.peltara.mx.helper.Physics;
import com.peltara.mx.physics.PhysicsJoint;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;

public class Elbow extends PhysicsJoint{
	
	
	UpperArm upperArm;
	LowerArm lowerArm;
	
	float travel;
	
	
	float springRate = 1500;
	float springDamping = 100;
	float targetPosition = 0;
	
	public Elbow() {
		
	}
	
	
	public void setTargetPosition(float seatTwist){
		// Only negative twist moves the target. Twist -1 gives -0.8 + 0.5 = -0.3, and any twist of
		// 0 or above gives -0.8. Both lie inside the -1.0 to -0.25 limits.
		targetPosition = -0.8f - Math.max(-seatTwist, 0)*-0.5f;
	}
	
	
	public void update() {
		float dx = ((PrismaticJoint)physicsJoint).getJointTranslation()-targetPosition;
		float velocity = -((PrismaticJoint)physicsJoint).getJointSpeed();
		
		((PrismaticJoint)physicsJoint).setMaxMotorForce(Physics.CalculateSpringDamperAcceleration(0, springRate, -dx, springDamping, velocity));
		
		// Outside a band of 0.1 the motor slides at 3 toward the target, and inside it stops.
		if(dx > 0.1f)
			((PrismaticJoint)physicsJoint).setMotorSpeed(-3);
		else if(dx < -0.1f)
			((PrismaticJoint)physicsJoint).setMotorSpeed(3);
		else
			((PrismaticJoint)physicsJoint).setMotorSpeed(0);
	}
	
	void BuildPhysics(World world) {

		physicsJointDef = new PrismaticJointDef();
		((PrismaticJointDef)physicsJointDef).initialize(upperArm.physicsBody, lowerArm.physicsBody, upperArm.getPosition(), lowerArm.getPosition().sub(upperArm.getPosition()));
		((PrismaticJointDef)physicsJointDef).collideConnected = false;
		((PrismaticJointDef)physicsJointDef).enableLimit = true;
		((PrismaticJointDef)physicsJointDef).lowerTranslation = -1.0f;
		((PrismaticJointDef)physicsJointDef).upperTranslation = -0.25f;
		((PrismaticJointDef)physicsJointDef).enableMotor = true;
		((PrismaticJointDef)physicsJointDef).maxMotorForce = 500;
		((PrismaticJointDef)physicsJointDef).motorSpeed = 5;

		physicsJoint = world.createJoint(physicsJointDef);
	}
}
