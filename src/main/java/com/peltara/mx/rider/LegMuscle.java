/*
 * A spring joint between the upper and lower leg. Its length is the base of 1.5 plus the lean, set
 * directly with no ramp. BuildPhysics must run before setLength or Broken.
 */
package com.peltara.mx.rider;

import com.peltara.mx.physics.PhysicsJoint;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJoint;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;

public class LegMuscle extends PhysicsJoint {

	UpperLeg upperLeg;
	LowerLeg lowerLeg;
	Vector2 upperAnchor, lowerAnchor;
	
	float stiffness = 1, damping = 1, length = 1.5f;
	
	public LegMuscle() {
	}
	
	public void setLength(float lean){
		((DistanceJoint)physicsJoint).setLength(length + lean);
	}
	
	boolean Broken() {
		// True when either axis of the joint's reaction force is above 5 in size.
		return Math.abs(physicsJoint.getReactionForce(Gdx.app.getGraphics().getDeltaTime()).x) > 5 || Math.abs(physicsJoint.getReactionForce(Gdx.app.getGraphics().getDeltaTime()).y) > 5;
	}
	
	void BuildPhysics(World world) {
		
		this.physicsJointDef = new DistanceJointDef();
		((DistanceJointDef)this.physicsJointDef).initialize(upperLeg.physicsBody, lowerLeg.physicsBody, upperAnchor, lowerAnchor);
		
		((DistanceJointDef)this.physicsJointDef).collideConnected = true;
		((DistanceJointDef)this.physicsJointDef).frequencyHz = stiffness;
		((DistanceJointDef)this.physicsJointDef).dampingRatio = damping;
		((DistanceJointDef)this.physicsJointDef).length = length;
		
		physicsJoint = world.createJoint(this.physicsJointDef);
	}

}
