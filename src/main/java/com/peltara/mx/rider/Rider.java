/*
 * Builds a ragdoll rider out of box bodies and Box2D joints and attaches it to a bike frame
 * through a hand joint and a footpeg joint. The rider is built once in the constructor, then
 * driven each step through setLean, updateSprings, update, smoothStates and render. crash cuts
 * both bike joints, loosens the limbs and turns off their motors. reset moves every body back onto
 * the frame and deactivates it. If the rider had crashed, reset also rebuilds both bike joints and
 * restores knee and ankle limits and the motors. update reactivates the bodies about 10 ms after a
 * reset.
 */
package com.peltara.mx.rider;

import com.peltara.mx.bike.Frame;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;

public class Rider {

	private LowerLeg lowerLeg;
	private UpperLeg upperLeg;
	public Torso torso;
	public Head head;
	private Foot foot;
	private Ankle ankle;
	private Knee knee;
	private HipJoint hipJoint;
	private Arm arm;
	UpperArm upperArm;
	LowerArm lowerArm;
	private Shoulder shoulder;
	private Elbow elbow;
	private Neck neck;
	private Hand hand;
	FootpegJoint footpegJoint;

	/**
	 * Millisecond timestamp of the last reset; -1 means no reactivation is pending.
	 */
	public double resetTime = -1;

	/**
	 * Guards crash and reset against destroying or rebuilding bike joints twice.
	 */
	public boolean crashed = false;

	public boolean isActive = false;

	public Rider(World world, Frame frame) {
		buildRider(world, frame);
	}

	public void dispose() {
		foot.dispose();
		lowerLeg.dispose();
		upperLeg.dispose();
		torso.dispose();
		head.dispose();
		arm.dispose();
	}

	public boolean shouldCrash(float timeStepDelta) {
		// Either joint breaking is enough to throw the rider off.
		return ankle.isBroken(timeStepDelta) || hand.isBroken(timeStepDelta);
	}

	public void crash(World world) {

		// destroyJoint must not run again on joints already removed, so later calls do nothing.
		if (!crashed) {
			isActive = false;
			crashed = true;
			// Removing both bike joints frees the rider from the frame.
			world.destroyJoint(hand.physicsJoint);
			world.destroyJoint(footpegJoint.physicsJoint);

			((RevoluteJoint) hipJoint.physicsJoint).setLimits(0, (float) Math.toRadians(150));
			((RevoluteJoint) knee.physicsJoint).setLimits((float) Math.toRadians(-150), (float) Math.toRadians(0));
			((RevoluteJoint) ankle.physicsJoint).setLimits(0f, 0f);

			((RevoluteJoint) hipJoint.physicsJoint).enableMotor(false);
			((RevoluteJoint) knee.physicsJoint).enableMotor(false);
			((RevoluteJoint) ankle.physicsJoint).enableMotor(false);
			((RevoluteJoint) shoulder.physicsJoint).enableMotor(false);
			((PrismaticJoint) elbow.physicsJoint).enableMotor(false);
		}
	}

	public void reset(World world, Frame frame) {

		// Bodies are deactivated while they are teleported, so they do not collide or simulate
		// mid-move; Activate turns them back on.
		torso.physicsBody.setActive(false);
		head.physicsBody.setActive(false);
		upperArm.physicsBody.setActive(false);
		lowerArm.physicsBody.setActive(false);
		upperLeg.physicsBody.setActive(false);
		lowerLeg.physicsBody.setActive(false);
		foot.physicsBody.setActive(false);

		// Uses the same offsets as buildRider, so each part lands where it was first built
		// relative to the frame.
		lowerLeg.physicsBody
				.setTransform(new Vector2(frame.getPosition().x + -0.5f, frame.getPosition().y + 0.1f), 0f);
		foot.physicsBody.setTransform(
				new Vector2(lowerLeg.getPosition().x + 0.13f,
						lowerLeg.getPosition().y - lowerLeg.height + foot.height),
				0f);
		upperLeg.physicsBody.setTransform(new Vector2(lowerLeg.getPosition().x,
				lowerLeg.getPosition().y + lowerLeg.height + upperLeg.height - 0.2f), 0f);
		torso.physicsBody.setTransform(new Vector2(upperLeg.getPosition().x,
				upperLeg.getPosition().y + upperLeg.height + torso.height - 0.2f), 0f);
		head.physicsBody.setTransform(
				new Vector2(torso.getPosition().x, torso.getPosition().y + torso.height + head.width / 2f),
				(float) Math.toRadians(10));

		// Arm segments keep the -50 degree build angle.
		upperArm.physicsBody.setTransform(new Vector2(torso.getPosition().x + 0.15f, torso.getPosition().y + 0.295f),
				(float) Math.toRadians(-50));
		lowerArm.physicsBody.setTransform(new Vector2(torso.getPosition().x + 0.75f, torso.getPosition().y - 0.425f),
				(float) Math.toRadians(-50));

		// Bike joints only need rebuilding if crash destroyed them.
		if (crashed) {
			hand.anchor = new Vector2(frame.getPosition().x + 0.4f, frame.getPosition().y + 1.1f);
			hand.BuildPhysics(world);

			footpegJoint.anchor = new Vector2(lowerLeg.getPosition().x + 0.25f,
					lowerLeg.getPosition().y - lowerLeg.height);
			footpegJoint.BuildPhysics(world);

			((RevoluteJoint) ankle.physicsJoint).setLimits((float) Math.toRadians(-40), (float) Math.toRadians(40));
			((RevoluteJoint) knee.physicsJoint).setLimits((float) Math.toRadians(-90), (float) Math.toRadians(-45));

			((RevoluteJoint) hipJoint.physicsJoint).enableMotor(true);
			((RevoluteJoint) knee.physicsJoint).enableMotor(true);
			((RevoluteJoint) ankle.physicsJoint).enableMotor(true);
			((RevoluteJoint) shoulder.physicsJoint).enableMotor(true);
			((PrismaticJoint) elbow.physicsJoint).enableMotor(true);

			crashed = false;
		}

		// Starts the delay that update measures before calling Activate.
		resetTime = System.currentTimeMillis();
	}

	public void setLean(float leanAmount) {

		// Lean input is ignored while crashed because the motors are off.
		if (!crashed) {
			hipJoint.updateAngle(leanAmount);
			elbow.setTargetPosition(leanAmount);
			ankle.setTargetAngle(leanAmount);
		}

	}

	public void update() {
		// Example: a reset at time T triggers Activate on the first update after T+10 ms; Activate
		// then sets resetTime to -1.
		if (resetTime > 0f) {
			double resetDelta = System.currentTimeMillis() - resetTime;
			if (resetDelta > 10f) {
				Activate();
			}
		}

		head.update();
		torso.update();
		upperLeg.update();
		lowerLeg.update();
		foot.update();
		arm.update();
	}

	public void updateSprings() {
		// Joint motor and spring updates are kept apart from the body updates in update.
		knee.update();
		elbow.update();
		hipJoint.update();
		ankle.update();
	}

	public void render(SpriteBatch batch) {
		// Drawing order sets layering; the arm, drawn last, appears on top.
		head.render(batch);
		torso.render(batch);
		foot.render(batch);
		lowerLeg.render(batch);
		upperLeg.render(batch);
		arm.render(batch);
	}

	/**
	 * Order matters: each body's position comes from the body built just before it, and joints are
	 * built only after both of their bodies exist. With frame at (fx, fy), lowerLeg sits at y
	 * fy+0.1, upperLeg at fy+0.1+0.525+0.45-0.2 = fy+0.875, and torso 0.834 higher at fy+1.709,
	 * each segment overlapping the next by 0.2.
	 */
	public void buildRider(World world, Frame frame) {

		lowerLeg = new LowerLeg();
		lowerLeg.width = 0.1f;
		lowerLeg.height = 0.525f;
		lowerLeg.weight = 6f;
		lowerLeg.position = new Vector2(frame.getPosition().x + -0.5f, frame.getPosition().y + 0.1f);
		lowerLeg.angle = (float) Math.toRadians(0d);
		// Box2D needs both masks to accept each other's category, so leg parts (0x0002) never
		// touch one another but do touch torso, head and arms (0x0004).
		lowerLeg.physicsFixureDef.filter.categoryBits = 0x0002;
		lowerLeg.physicsFixureDef.filter.maskBits = (0x0004 | 0x0008);
		lowerLeg.BuildPhysics(world);
		lowerLeg.setUpGraphics();

		foot = new Foot();
		foot.width = 0.25f;
		foot.height = 0.125f;
		foot.weight = 10f;
		foot.position = new Vector2(lowerLeg.getPosition().x + 0.13f,
				lowerLeg.getPosition().y - lowerLeg.height + foot.height);
		foot.angle = (float) Math.toRadians(0d);
		foot.physicsFixureDef.filter.categoryBits = 0x0002;
		foot.physicsFixureDef.filter.maskBits = (0x0004 | 0x0008);
		foot.BuildPhysics(world);
		foot.setUpGraphics();

		upperLeg = new UpperLeg();
		upperLeg.width = 0.15f;
		upperLeg.height = 0.45f;
		upperLeg.weight = 12f;
		upperLeg.position = new Vector2(lowerLeg.getPosition().x,
				lowerLeg.getPosition().y + lowerLeg.height + upperLeg.height - 0.2f);
		upperLeg.angle = (float) Math.toRadians(0d);
		upperLeg.physicsFixureDef.filter.categoryBits = 0x0002;
		upperLeg.physicsFixureDef.filter.maskBits = (0x0004 | 0x0008);
		upperLeg.BuildPhysics(world);
		upperLeg.setUpGraphics();

		torso = new Torso();
		torso.width = 0.2f;
		torso.height = 0.584f;
		torso.weight = 80f;
		torso.position = new Vector2(upperLeg.getPosition().x,
				upperLeg.getPosition().y + upperLeg.height + torso.height - 0.2f);
		torso.angle = (float) Math.toRadians(0d);
		// Torso's mask leaves out 0x0004, so it never collides with the head or arms even though
		// the head's mask includes 0x0004.
		torso.physicsFixureDef.filter.categoryBits = 0x0004;
		torso.physicsFixureDef.filter.maskBits = (0x0001 | 0x0002 | 0x0008);
		torso.BuildPhysics(world);
		torso.setUpGraphics();

		head = new Head();
		head.width = 0.6f;
		head.weight = 15f;
		// No height is set for the head; it is placed half its width above the torso top.
		head.position = new Vector2(torso.getPosition().x, torso.getPosition().y + torso.height + head.width / 2f);
		head.angle = (float) Math.toRadians(10d);
		head.physicsFixureDef.filter.categoryBits = 0x0004;
		head.physicsFixureDef.filter.maskBits = (0x0001 | 0x0002 | 0x0004 | 0x0008 | 0x0010);
		head.BuildPhysics(world);
		head.setUpGraphics();

		upperArm = new UpperArm();
		upperArm.width = 0.3f;
		upperArm.height = 0.1f;
		upperArm.weight = 5f;
		upperArm.position = new Vector2(torso.getPosition().x + 0.15f, torso.getPosition().y + 0.295f);
		upperArm.angle = (float) Math.toRadians(-50);
		upperArm.physicsFixureDef.filter.categoryBits = 0x0004;
		// Arms leave out 0x0004 in their mask, so they pass through torso and head.
		upperArm.physicsFixureDef.filter.maskBits = (0x0002 | 0x0008);
		upperArm.BuildPhysics(world);
		upperArm.setUpGraphics();

		lowerArm = new LowerArm();
		lowerArm.width = 0.35f;
		lowerArm.height = 0.1f;
		lowerArm.weight = 5f;
		lowerArm.position = new Vector2(torso.getPosition().x + 0.75f, torso.getPosition().y - 0.425f);
		lowerArm.angle = (float) Math.toRadians(-50);
		lowerArm.physicsFixureDef.filter.categoryBits = 0x0004;
		lowerArm.physicsFixureDef.filter.maskBits = (0x0002 | 0x0008);
		lowerArm.BuildPhysics(world);

		lowerArm.setUpGraphics();

		// shoulder

		shoulder = new Shoulder();
		shoulder.torso = torso;
		shoulder.upperArm = upperArm;

		shoulder.anchor = new Vector2(torso.getPosition().x, torso.getPosition().y + torso.height - 0.1f);
		shoulder.BuildPhysics(world);

		elbow = new Elbow();
		elbow.upperArm = upperArm;
		elbow.lowerArm = lowerArm;
		elbow.BuildPhysics(world);

		hand = new Hand();
		hand.lowerArm = lowerArm;
		hand.frame = frame;
		hand.anchor = new Vector2(frame.getPosition().x + 0.4f, frame.getPosition().y + 1.1f);
		hand.BuildPhysics(world);

		neck = new Neck();
		neck.torso = torso;
		neck.head = head;
		// Neck anchor sits at the head centre.
		neck.anchor = head.getPosition();
		neck.BuildPhysics(world);

		footpegJoint = new FootpegJoint();
		footpegJoint.foot = foot;
		footpegJoint.frame = frame;
		footpegJoint.anchor = new Vector2(lowerLeg.getPosition().x + 0.25f,
				lowerLeg.getPosition().y - lowerLeg.height);
		footpegJoint.BuildPhysics(world);

		// Ankle anchor sits at the top of the foot box under the lower leg's x.
		ankle = new Ankle();
		ankle.lowerLeg = lowerLeg;
		ankle.foot = foot;
		ankle.anchor = new Vector2(lowerLeg.getPosition().x,
				lowerLeg.getPosition().y - lowerLeg.height + foot.height);
		ankle.BuildPhysics(world);

		// knee spring
		knee = new Knee();
		knee.upperLeg = upperLeg;
		knee.lowerLeg = lowerLeg;
		knee.anchor = new Vector2(lowerLeg.getPosition().x, lowerLeg.getPosition().y + lowerLeg.height - 0.1f);
		knee.BuildPhysics(world);

		// hip spring
		hipJoint = new HipJoint();
		hipJoint.torso = torso;
		hipJoint.upperLeg = upperLeg;
		hipJoint.anchor = new Vector2(upperLeg.getPosition().x,
				upperLeg.getPosition().y + upperLeg.height - 0.15f);
		hipJoint.BuildPhysics(world);

		// Arm gets no physics body; it is drawn from the shoulder and lower-arm joints and bodies
		// it is given.
		arm = new Arm();
		arm.shoulder = shoulder;
		arm.lowerArm = lowerArm;
		arm.textureWidth = 1.0f;
		arm.textureHeight = 1f * 0.25f;
		arm.setUpGraphics();

	}

	public void Activate() {
		isActive = true;
		// Velocities are zeroed before reactivating, so bodies do not keep motion from before the
		// reset.
		torso.physicsBody.setLinearVelocity(new Vector2(0f, 0f));
		head.physicsBody.setLinearVelocity(new Vector2(0f, 0f));
		upperArm.physicsBody.setLinearVelocity(new Vector2(0f, 0f));
		lowerArm.physicsBody.setLinearVelocity(new Vector2(0f, 0f));
		upperLeg.physicsBody.setLinearVelocity(new Vector2(0f, 0f));
		lowerLeg.physicsBody.setLinearVelocity(new Vector2(0f, 0f));
		foot.physicsBody.setLinearVelocity(new Vector2(0f, 0f));
		torso.physicsBody.setAngularVelocity(0f);
		head.physicsBody.setAngularVelocity(0f);
		upperArm.physicsBody.setAngularVelocity(0f);
		lowerArm.physicsBody.setAngularVelocity(0f);
		upperLeg.physicsBody.setAngularVelocity(0f);
		lowerLeg.physicsBody.setAngularVelocity(0f);
		foot.physicsBody.setAngularVelocity(0f);

		torso.physicsBody.setActive(true);
		head.physicsBody.setActive(true);
		upperArm.physicsBody.setActive(true);
		lowerArm.physicsBody.setActive(true);
		upperLeg.physicsBody.setActive(true);
		lowerLeg.physicsBody.setActive(true);
		foot.physicsBody.setActive(true);
		// Clears the pending reset so update stops calling Activate.
		resetTime = -1;
	}

	public void smoothStates(float alpha) {
		// Same six drawable parts as render, each given the same alpha.
		foot.smoothStates(alpha);
		lowerLeg.smoothStates(alpha);
		upperLeg.smoothStates(alpha);
		torso.smoothStates(alpha);
		head.smoothStates(alpha);
		arm.smoothStates(alpha);
	}

	public void resetSmoothStates() {
		foot.resetSmoothStates();
		lowerLeg.resetSmoothStates();
		upperLeg.resetSmoothStates();
		torso.resetSmoothStates();
		head.resetSmoothStates();
		arm.resetSmoothStates();
	}

}
