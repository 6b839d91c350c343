/*
 * Holds the knee bent between -90 and -45 degrees. Its motor always turns at 5 toward the upper
 * limit, and update changes only the torque cap, which is worked out from the joint angle and
 * speed. Broken reports whether the joint's reaction force is above 5 on either axis.
 */
package com.peltara.mx.rider;

import com.peltara.mx.helper.Physics;
import com.peltara.mx.physics.PhysicsJoint;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

public class Knee extends PhysicsJoint {

	UpperLeg upperLeg;
	LowerLeg lowerLeg;
	Vector2 anchor;
	
	float springRate = 125;
	float springDamping = 5;

	public Knee() {
		
	}
	
	boolean Broken() {
		return Math.abs(physicsJoint.getReactionForce(Gdx.app.getGraphics().getDeltaTime()).x) > 5 || Math.abs(physicsJoint.getReactionForce(Gdx.app.getGraphics().getDeltaTime()).y) > 5;
	}
	
	public void update() {
		
		float dAngle = ((RevoluteJoint)physicsJoint).getJointAngle();
		float angularVelocity = ((RevoluteJoint)physicsJoint).getJointSpeed();
		
		((RevoluteJoint)physicsJoint).setMaxMotorTorque(Physics.CalculateSpringDamperAcceleration(0, springRate, dAngle, springDamping, angularVelocity));
	}
	
	void BuildPhysics(World world) {
		
		this.physicsJointDef = new RevoluteJointDef();
		((RevoluteJointDef)this.physicsJointDef).initialize(upperLeg.physicsBody, lowerLeg.physicsBody, anchor);
		((RevoluteJointDef)this.physicsJointDef).collideConnected = false;
		((RevoluteJointDef)this.physicsJointDef).enableLimit = true;
		((RevoluteJointDef)this.physicsJointDef).lowerAngle = (float)Math.toRadians(-90);
		((RevoluteJointDef)this.physicsJointDef).upperAngle = (float)Math.toRadians(-45);
		((RevoluteJointDef)this.physicsJointDef).enableMotor = true;
		((RevoluteJointDef)this.physicsJointDef).motorSpeed = 5;
		
		physicsJoint = world.createJoint(this.physicsJointDef);
	}

}
