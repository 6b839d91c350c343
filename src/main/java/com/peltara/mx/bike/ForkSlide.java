package com.peltara.mx.bike;

import com.peltara.mx.helper.Physics;
import com.peltara.mx.physics.PhysicsJoint;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;

/**
 * Prismatic joint between the frame and the lower fork. update() has to run every step, because it
 * resets the motor's force cap from this step's translation and speed.
 */
public class ForkSlide extends PhysicsJoint {
	Frame frame;
	UpperFork upperFork;
	LowerFork lowerFork;
	// lets the lower fork slide along the fork axis relative to the frame
	
	float travel; // travel of the shock in meters
	float springRate = 1500; // spring rate of fork
	float springDamping = 75; // spring damping rate of fork
	
	// prismatic joint
	
	public void update(){
		// the motor force acts as the spring damper of the fork
		float currentTranslation = ((PrismaticJoint)physicsJoint).getJointTranslation();
		float currentTranslationSpeed = ((PrismaticJoint)physicsJoint).getJointSpeed();
		((PrismaticJoint)physicsJoint).setMaxMotorForce(Physics.CalculateSpringDamperAcceleration(0,springRate,currentTranslation,springDamping,currentTranslationSpeed));
	}
	
	void BuildPhysics(World world) {
		// The axis (sin a, -cos a) runs down the fork, e.g. (0, -1) at angle 0. Translation is
		// then held between -travel and 0.
		physicsJointDef = new PrismaticJointDef();
		((PrismaticJointDef) physicsJointDef).initialize(frame.physicsBody, lowerFork.physicsBody, lowerFork.getPosition(), new Vector2((float)Math.sin(lowerFork.angle),-(float)Math.cos(lowerFork.angle)));

		((PrismaticJointDef) physicsJointDef).collideConnected = false;
		((PrismaticJointDef) physicsJointDef).enableLimit = true;
		((PrismaticJointDef) physicsJointDef).lowerTranslation = -travel;
		((PrismaticJointDef) physicsJointDef).upperTranslation = 0;
		
		((PrismaticJointDef) physicsJointDef).enableMotor = true;
		((PrismaticJointDef) physicsJointDef).motorSpeed = 10;
		
		physicsJoint = world.createJoint(physicsJointDef);
	}
	
}
