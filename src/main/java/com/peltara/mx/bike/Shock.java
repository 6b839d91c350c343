/*
 * Joins the frame and swingarm with a soft Box2D distance joint acting as the rear shock, and lets
 * callers poll Broken() against a reaction force threshold.
 */
package com.peltara.mx.bike;

import com.peltara.mx.physics.PhysicsJoint;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;

public class Shock extends PhysicsJoint {
	Frame frame;
	Vector2 upperAnchor;
	Swingarm swingarm;
	Vector2 lowerAnchor;
	
	/**
	 * stiffness feeds frequencyHz, so a higher value gives a stiffer spring; damping feeds
	 * dampingRatio, where 1 means critical damping with no bounce.
	 */
	float stiffness = 40;
	float damping = 1;
	
	// distance joint
	boolean Broken() {
		// the joint counts as broken when its reaction force exceeds 5 on either axis.
		if (Math.abs(physicsJoint.getReactionForce(Gdx.app.getGraphics().getDeltaTime()).x) > 5
				|| Math.abs(physicsJoint.getReactionForce(Gdx.app.getGraphics().getDeltaTime()).y) > 5) {
			return true;
		} else {
			return false;
		}
	}
	
	void BuildPhysics(World world) {
		// initialize takes the world distance between upperAnchor and lowerAnchor as the rest
		// length, so those points fix the shock's resting length.
		physicsJointDef = new DistanceJointDef();
		((DistanceJointDef) physicsJointDef).initialize(frame.physicsBody, swingarm.physicsBody, upperAnchor, lowerAnchor);
		((DistanceJointDef) physicsJointDef).collideConnected = false;
		((DistanceJointDef) physicsJointDef).frequencyHz = stiffness;
		((DistanceJointDef) physicsJointDef).dampingRatio = damping;
		
		physicsJoint = world.createJoint(physicsJointDef);
	}
	
}
