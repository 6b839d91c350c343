/*
 * Draws the whole arm as one sprite stretched from the shoulder joint's first anchor to the far
 * end of the lower arm body, so its length and angle follow the physics. smoothStates blends these
 * with the previous values and update applies the smoothed result. The shoulder joint and the
 * lower arm body must both exist before any of these run.
 */
package com.peltara.mx.rider;

import com.peltara.mx.physics.PhysicsObject;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

public class Arm extends PhysicsObject {

	public Shoulder shoulder;
	LowerArm lowerArm;
	
	float handLength;
	
	public Arm() {
		handLength = 0.1f;
	}
	
	@Override
	public void update()
	{
		sprite.setBounds(
						smoothedPosition.x,
						smoothedPosition.y - textureHeight/2,
						getLength(), 
						textureHeight);
		sprite.setRotation(smoothedAngle);
	}
	
	
	public float getLength(){
		// Distance from the shoulder anchor to the lower arm's local point (width, 0) taken in
		// world space.
		return shoulder.physicsJoint.getAnchorA().dst(lowerArm.physicsBody.getWorldPoint(new Vector2(lowerArm.width, 0)));
	}
	
	@Override
	public float getAngle(){
		float dx, dy, angle;
		
		// Angle of the line from the shoulder anchor to the lower arm's local point (width/2, 0).
		// atan2 gives radians and the method returns degrees, so a point straight to the right
		// gives 0 and straight up gives 90.
		dx = lowerArm.physicsBody.getWorldPoint(new Vector2((lowerArm.width/2), 0)).x - shoulder.physicsJoint.getAnchorA().x;
		dy = lowerArm.physicsBody.getWorldPoint(new Vector2((lowerArm.width/2), 0)).y - shoulder.physicsJoint.getAnchorA().y;
		angle = (float)Math.atan2(dy, dx);
		
		angle = (float) Math.toDegrees(angle);
		return angle;
	}
	
	@Override
	public void setUpGraphics(){
		
		FileHandle file = Gdx.app.getFiles().getFileHandle("content/riderParts/arm.png", Files.FileType.Internal);
		texture = new Texture(file);
		
		super.setUpGraphics();
		// The origin sits at the middle of the left edge, so rotation pivots at the shoulder end.
		sprite.setOrigin(0, textureHeight/2);
	}
	
	@Override
	public void smoothStates(float timeStepFactor) {
		float invTimeStepFactor = 1-timeStepFactor;
		// Linear blend. A factor of 0.25 gives 25% of the current anchor and 75% of the previous
		// one. The copies keep scl from changing the stored vectors.
		smoothedPosition = new Vector2(shoulder.physicsJoint.getAnchorA()).scl(timeStepFactor).add(new Vector2(previousPosition).scl(invTimeStepFactor));
		smoothedAngle = getAngle()*timeStepFactor + previousAngle*invTimeStepFactor;
	}
	
	@Override
	public void resetSmoothStates() {
		// Sets the previous and smoothed values to the current ones, so the next blend starts
		// without a jump.
		smoothedPosition = previousPosition = new Vector2(shoulder.physicsJoint.getAnchorA());
		smoothedAngle = previousAngle = getAngle();
	}
}
