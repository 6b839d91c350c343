/*
 * A spring between the torso and the bike frame whose rest length follows the rider's lean.
 * setLength picks a target, and each update moves the joint length toward it at a fixed rate per
 * second of frame time. It then reads the length back, so the next step starts from the joint's
 * actual value.
 */
package com.peltara.mx.rider;

import com.peltara.mx.bike.Frame;
import com.peltara.mx.physics.PhysicsJoint;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJoint;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;

public class ArmMuscle extends PhysicsJoint {

	Torso torso;
	Frame frame;
	Vector2 upperAnchor, lowerAnchor;
	
	float stiffness = 40, damping = 5;
	float targetLength = 0.6f, currentLength = 0.6f, speed =  2.5f;
	
	public ArmMuscle() {
		
	}
	
	public void setLength(float lean){
		// Forward lean lengthens the spring a little and backward lean a lot: lean 1 gives 0.7,
		// lean -1 gives 1.2 and lean 0 gives 0.6.
		if(lean > 0)
			targetLength = 0.1f*lean+0.6f;
		else
			targetLength = 0.6f*-lean+0.6f;
	}
	
	public void update() {
		
		// At 60 frames per second each step is 2.5/60, about 0.042. min and max stop the length at
		// the target so it never passes it.
		if(currentLength < targetLength)
			((DistanceJoint) physicsJoint).setLength(Math.min(currentLength + speed*Gdx.graphics.getDeltaTime(), targetLength));
		else
			((DistanceJoint) physicsJoint).setLength(Math.max(currentLength - speed*Gdx.graphics.getDeltaTime(), targetLength));
		
		currentLength = ((DistanceJoint) physicsJoint).getLength();
	}
	
	public void reset(){
		
	}
	
	void BuildPhysics(World world) {
		breakForce = 0.325f;
		
		this.physicsJointDef = new DistanceJointDef();
		((DistanceJointDef)this.physicsJointDef).initialize(torso.physicsBody, frame.physicsBody, upperAnchor, lowerAnchor);
		
		((DistanceJointDef)this.physicsJointDef).collideConnected = true;
		((DistanceJointDef)this.physicsJointDef).frequencyHz = stiffness;
		((DistanceJointDef)this.physicsJointDef).dampingRatio = damping;		
		
		physicsJoint = world.createJoint(this.physicsJointDef);
	}
}
