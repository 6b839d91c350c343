/*
 * Drives the revolute joint between the lower leg and the foot like a spring toward a target angle
 * that depends on lean. BuildPhysics must run first to create the joint. After that,
 * setTargetAngle picks the target, and each call to update recomputes the motor torque cap and
 * chooses the motor direction.
 */
package com.peltara.mx.rider;

import com.peltara.mx.helper.Physics;
import com.peltara.mx.physics.PhysicsJoint;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

public class Ankle extends PhysicsJoint{
	
	
	Foot foot;
	LowerLeg lowerLeg;
	Vector2 anchor;
	
	float midAngle = 20;
	float targetAngle = 20;
	/**
	 * Half-width, in degrees, of the band around targetAngle where the motor speed is set to zero.
	 */
	float deadZone = 0.5f;
	
	float springRate = 10;
	float springDamping = 10;
	
	public Ankle() {
		
	}
	
	public void update() {
		
		float dAngle = ((RevoluteJoint)physicsJoint).getJointAngle()-targetAngle;
		float angularVelocity = ((RevoluteJoint)physicsJoint).getJointSpeed();
		
		((RevoluteJoint)physicsJoint).setMaxMotorTorque(Physics.CalculateSpringDamperAcceleration(0, springRate, dAngle, springDamping, angularVelocity));
		
		// Outside the band the motor spins at a fixed 4 toward the target, and the torque cap set
		// above limits how hard it pushes.
		if(((RevoluteJoint)physicsJoint).getJointAngle() > Math.toRadians(targetAngle+deadZone))
			((RevoluteJoint)physicsJoint).setMotorSpeed(-4);
		else if(((RevoluteJoint)physicsJoint).getJointAngle() < Math.toRadians(targetAngle-deadZone))
			((RevoluteJoint)physicsJoint).setMotorSpeed(4);
		else
			((RevoluteJoint)physicsJoint).setMotorSpeed(0);
	}
	
	public void setTargetAngle(float lean) {
		// Only forward lean bends the ankle: lean 0.5 gives 20 - 10 = 10 degrees, and any lean of
		// 0 or below keeps 20.
		targetAngle = midAngle-20*Math.max(lean, 0);
	}
	
	
	void BuildPhysics(World world) {
		breakForce = 0.5f;
				
		this.physicsJointDef = new RevoluteJointDef();
		((RevoluteJointDef)this.physicsJointDef).initialize(lowerLeg.physicsBody, foot.physicsBody, anchor);
		
		((RevoluteJointDef)this.physicsJointDef).enableLimit = true;
		((RevoluteJointDef)this.physicsJointDef).upperAngle = (float)Math.toRadians(40);
		((RevoluteJointDef)this.physicsJointDef).lowerAngle = (float)Math.toRadians(-40);
		((RevoluteJointDef)this.physicsJointDef).enableMotor = true;
		((RevoluteJointDef)this.physicsJointDef).maxMotorTorque = 500;
		((RevoluteJointDef)this.physicsJointDef).motorSpeed = 10;
		
		((RevoluteJointDef)this.physicsJointDef).collideConnected = false;
		
		physicsJoint = world.createJoint(this.physicsJointDef);
	}

}
