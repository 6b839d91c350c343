/*
 * Hinges the swingarm to the frame and uses the joint motor as the rear spring damper.
 * BuildPhysics limits the angle to between minus travel and zero and starts the motor with no
 * torque; update, called after BuildPhysics, recomputes the motor's torque cap from the joint's
 * angle and angular speed.
 */
package com.peltara.mx.bike;

import com.peltara.mx.helper.Physics;
import com.peltara.mx.physics.PhysicsJoint;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

public class SwingarmAxel extends PhysicsJoint {
	Frame frame;
	Swingarm swingarm;
	Vector2 position;
	
	/**
	 * travel is in degrees; BuildPhysics converts it, so travel 10 gives a lower limit of about
	 * -0.1745 rad.
	 */
	float travel;
	float springRate = 2000;
	float springDamping = 75;
	
	// revolute joint
	
	public void update(){
		// the motor torque acts as the spring damper of the swingarm
		float currentAngle = ((RevoluteJoint)physicsJoint).getJointAngle();
		// Joint speed is in radians per second.
		float currentAngularVelocity = ((RevoluteJoint)physicsJoint).getJointSpeed();
		((RevoluteJoint)physicsJoint).setMaxMotorTorque(Physics.CalculateSpringDamperAcceleration(0,springRate,currentAngle,springDamping,currentAngularVelocity));
	}
	
	
	void BuildPhysics(World world) {
		physicsJointDef = new RevoluteJointDef();
		((RevoluteJointDef) physicsJointDef).initialize(frame.physicsBody, swingarm.physicsBody, position);
		
		((RevoluteJointDef) physicsJointDef).collideConnected = false;
		((RevoluteJointDef) physicsJointDef).enableLimit = true;
		((RevoluteJointDef) physicsJointDef).lowerAngle = ((float)Math.toRadians(-travel));
		((RevoluteJointDef) physicsJointDef).upperAngle = 0;
		
		((RevoluteJointDef) physicsJointDef).enableMotor = true;
		((RevoluteJointDef) physicsJointDef).motorSpeed = 2.5f;
		((RevoluteJointDef) physicsJointDef).maxMotorTorque = 0;
		
		// Motor speed 2.5 rad/s drives the swingarm toward the 0 limit, but with the torque cap at
		// zero the motor does nothing until update first runs.
		physicsJoint = world.createJoint(physicsJointDef);
	}
	
}
