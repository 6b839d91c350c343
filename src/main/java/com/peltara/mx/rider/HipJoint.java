/*
 * Drives the joint between the torso and the upper leg toward a target angle set from lean. Its
 * limits run from 45 degrees below to 20 degrees above a middle angle of 100. updateAngle sets the
 * target, and update, called after BuildPhysics, recomputes the motor torque cap and picks the
 * motor direction each time.
 */
package com.peltara.mx.rider;

import com.peltara.mx.helper.Physics;
import com.peltara.mx.physics.PhysicsJoint;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

public class HipJoint extends PhysicsJoint {
	
	Torso torso;
	UpperLeg upperLeg;
	Vector2 anchor;
	
	float midAngle = 100;
	float targetAngle = 100;
	/**
	 * Half-width, in degrees, of the band around the target where the motor is stopped.
	 */
	float deadZone = 2;
	
	float springRate = 10;
	float springDamping = 10;
	
	public HipJoint() {
		
	}

	public void update() {
		
		float dAngle = ((RevoluteJoint) physicsJoint).getJointAngle() - targetAngle;
		float angularVelocity = ((RevoluteJoint) physicsJoint).getJointSpeed();

		((RevoluteJoint) physicsJoint).setMaxMotorTorque(Physics.CalculateSpringDamperAcceleration(0, springRate, dAngle,
				springDamping, angularVelocity));

		// Outside the band the motor turns at 4 toward the target, held back by the torque cap set
		// above.
		if (((RevoluteJoint) physicsJoint).getJointAngle() > Math.toRadians(targetAngle + deadZone))
			((RevoluteJoint) physicsJoint).setMotorSpeed(-4);
		else if (((RevoluteJoint) physicsJoint).getJointAngle() < Math.toRadians(targetAngle - deadZone))
			((RevoluteJoint) physicsJoint).setMotorSpeed(4);
		else
			((RevoluteJoint) physicsJoint).setMotorSpeed(0);
	}
	
	public void updateAngle(float leanValue)
	{
		// Forward lean of 1 brings the target to 55, the lower limit, while lean at or below 0
		// keeps 100.
		targetAngle = midAngle-45*Math.max(leanValue, 0);
	}

	void BuildPhysics(World world) {

		physicsJointDef = new RevoluteJointDef();
		((RevoluteJointDef)this.physicsJointDef).initialize(torso.physicsBody, upperLeg.physicsBody, anchor);
		((RevoluteJointDef)this.physicsJointDef).collideConnected = false;
		((RevoluteJointDef)this.physicsJointDef).enableMotor = true;
		((RevoluteJointDef)this.physicsJointDef).maxMotorTorque = 1000;
		((RevoluteJointDef)this.physicsJointDef).enableLimit = true;
		((RevoluteJointDef)this.physicsJointDef).lowerAngle = (float)Math.toRadians(midAngle-45);
		((RevoluteJointDef)this.physicsJointDef).upperAngle = (float)Math.toRadians(midAngle+20);
		
		physicsJoint = world.createJoint(this.physicsJointDef);
	}
}
