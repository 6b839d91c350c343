/*
 * Holds a Box2D joint with a break threshold; isBroken is true when an active joint's reaction
 * force for step dt exceeds breakForce, and it prints the joint type and force.
 */
package com.peltara.mx.physics;

import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;

public abstract class PhysicsJoint {
	public Joint physicsJoint;
	public JointDef physicsJointDef;
	public float breakForce;
	
	public boolean isBroken(float dt) {
		boolean result = false;
		
		if(physicsJoint.isActive()) {
			if(physicsJoint.getReactionForce(dt).len() > breakForce) {
				result = true;
				System.out.println(physicsJoint.getType() + ", " + physicsJoint.getReactionForce(dt).len());
			}
		}
		
		return result;
	}
}
