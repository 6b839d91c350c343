package com.peltara.mx.bike;

import com.peltara.mx.physics.PhysicsJoint;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;

/**
 * Distance joint from upperAnchor on the frame to lowerAnchor on the lower fork. Both anchors must
 * be set before BuildPhysics.
 */
public class ForkSpring extends PhysicsJoint {
	Frame frame;
	UpperFork upperFork;
	LowerFork lowerFork;
	// connects the frame and the lower fork with a spring damper
	// so it works as a front fork shock absorber.
	
	Vector2 upperAnchor;
	Vector2 lowerAnchor;
	
	float stiffness;
	float damping;
	
	// distance joint
	boolean Broken() {
		// the joint counts as broken when its reaction force exceeds 0.05 on either axis.
		if (Math.abs(physicsJoint.getReactionForce(Gdx.app.getGraphics().getDeltaTime()).x) > 0.05
				|| Math.abs(physicsJoint.getReactionForce(Gdx.app.getGraphics().getDeltaTime()).y) > 0.05) {
			return true;
		} else {
			return false;
		}
	}
	
	void BuildPhysics(World world) {
		physicsJointDef = new DistanceJointDef();
		((DistanceJointDef) physicsJointDef).initialize(frame.physicsBody, lowerFork.physicsBody, upperAnchor, lowerAnchor);
		((DistanceJointDef) physicsJointDef).frequencyHz = stiffness;
		((DistanceJointDef) physicsJointDef).dampingRatio = damping;
		
		physicsJoint = world.createJoint(physicsJointDef);
	}
	
}
