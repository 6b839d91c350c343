/*
 * Hinges the upper arm to the torso at a given anchor, with contact between the two bodies turned
 * off. The torso, upperArm and anchor fields must be set before BuildPhysics.
 */
package com.peltara.mx.rider;

import com.peltara.mx.physics.PhysicsJoint;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

public class Shoulder extends PhysicsJoint {

	Vector2 anchor;

	Torso torso;
	UpperArm upperArm;

	public Shoulder() {

	}

	/**
	 * True when either axis of the joint's reaction force exceeds 5 in magnitude, using the
	 * current frame delta.
	 */
	boolean Broken() {
		return Math.abs(physicsJoint.getReactionForce(Gdx.app.getGraphics().getDeltaTime()).x) > 5f
				|| Math.abs(physicsJoint.getReactionForce(Gdx.app.getGraphics().getDeltaTime()).y) > 5f;
	}

	void BuildPhysics(World world) {
		// A revolute joint lets the arm rotate about the anchor while keeping it pinned there.
		physicsJointDef = new RevoluteJointDef();
		((RevoluteJointDef) physicsJointDef).initialize(torso.physicsBody, upperArm.physicsBody, anchor);

		((RevoluteJointDef) physicsJointDef).collideConnected = false;

		// Rider casts this joint to RevoluteJoint to switch its motor.
		physicsJoint = world.createJoint(physicsJointDef);
	}

}
