/*
 * Welds the head rigidly to the torso at one anchor point, with contact between the two bodies
 * turned off. The torso, head and anchor fields must be set before BuildPhysics.
 */
package com.peltara.mx.rider;

import com.peltara.mx.physics.PhysicsJoint;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;

public class Neck extends PhysicsJoint {

	Vector2 anchor;

	Torso torso;
	Head head;

	public Neck() {

	}

	/**
	 * True when either axis of the joint's reaction force exceeds 5 in magnitude; the force is
	 * queried once per axis with the current frame delta.
	 */
	boolean Broken() {
		return Math.abs(physicsJoint.getReactionForce(Gdx.app.getGraphics().getDeltaTime()).x) > 5f
				|| Math.abs(physicsJoint.getReactionForce(Gdx.app.getGraphics().getDeltaTime()).y) > 5f;
	}

	void BuildPhysics(World world) {
		// A weld keeps the relative angle and offset of the two bodies fixed.
		physicsJointDef = new WeldJointDef();
		((WeldJointDef) physicsJointDef).initialize(torso.physicsBody, head.physicsBody, anchor);

		((WeldJointDef) physicsJointDef).collideConnected = false;

		// The created joint is kept for Broken and for later removal by the caller.
		physicsJoint = world.createJoint(physicsJointDef);
	}
}
