/*
 * Builds a motorcycle from Box2D bodies and joints and drives it each step from throttlePosition
 * and brakePosition. The frame body also carries the rear fender, upper fork and front fender
 * fixtures; axle and suspension joints link it to the lower fork, swingarm and wheel bodies.
 * Control goes through the two axle motors, and lean twists the frame while airborne. After a
 * crash, reset holds the bike at a fixed pose, and update calls Activate once 1000 ms have passed.
 */
package com.peltara.mx.bike;

import com.peltara.mx.Game;
import com.peltara.mx.effects.Roost;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;

public class Bike {

	private Vector2 startPosition = new Vector2(4f, 10f);

	public Bike(Vector2 _startPosition, World world) {
		startPosition = _startPosition;
		buildBike(world);
		setUpGraphics();
		rearWheelRoost = new Roost();
		isActive = true;
	}

	Engine engine;

	public Frame frame;
	public RearFender rearFender;
	private UpperFork upperFork;
	public FrontFender frontFender;
	private Swingarm swingarm;
	private LowerFork lowerFork;
	public FrontWheel frontWheel;
	public RearWheel rearWheel;
	private SwingarmAxel swingarmAxel;
	private ForkSlide forkSlide;
	private ForkSpring forkSpring;
	private Shock rearShock;
	public RearAxel rearAxel;
	private FrontAxel frontAxel;

	public Vector2 getPosition() {
		return frame.position;
	}

	public Vector2 getSmoothedPosition() {
		return frame.smoothedPosition;
	}

	private float width = 2;
	private float height = 2;

	public float throttlePosition = 0;
	public float brakePosition = 0;

	/**
	 * Touch test on a square centred on the frame with half-side width * 1.25 = 2.5 on both axes.
	 * A frame at (10, 5) accepts x in (7.5, 12.5) and y in (2.5, 7.5). A bike with no frame is
	 * never touched.
	 */
	public boolean isTouched(Vector3 position) {
		return frame != null && position.x > getPosition().x - width * 1.25f
				&& position.x < getPosition().x + width * 1.25f
				&& position.y > getPosition().y - width * 1.25f
				&& position.y < getPosition().y + width * 1.25f;
	}

	public double resetTime = -1;

	public void dispose() {
		rearWheel.dispose();
		frontWheel.dispose();
		frame.dispose();
		lowerFork.dispose();
		swingarm.dispose();
	}

	/**
	 * Only the first call of a crash stamps lastCrashTime, so repeated calls do not restart the
	 * two-second wait before the reset hint.
	 */
	public void crash()
	{
		if(!isCrashing)
			lastCrashTime = System.currentTimeMillis();
		isCrashing = true;
	}
	
	boolean isCrashing = false;
	double lastCrashTime = -1;
	boolean resetToastShown = false;
	public void update()
	{
		// On Android only, the hint shows at most once per crash: after more than 2000 ms, and
		// while no reset is pending. Activate re-arms it.
		if(isCrashing && resetTime <=0 && System.currentTimeMillis() - lastCrashTime > 2000 && !resetToastShown && Gdx.app.getType() == Application.ApplicationType.Android)
		{
			resetToastShown = true;
			Game.toaster.toast("Touch bike to reset");
		}
		
		// Properly position the bike when it is inactive
		if (resetTime > 0 && System.currentTimeMillis() - resetTime > 1000) {
			Activate();
		}
		
		if(!isCrashing){
			// A brake above 0.1 wins: both motors get speed 0 with torque capped at 500 rear and
			// 150 front, which holds the wheels. Otherwise the rear gets torque 200*throttle -
			// brake and speed -88*throttle, so throttle 0.5 gives 100 and -44, while the front
			// keeps its last settings. Update never enables the motors; accelerate and applyBrakes
			// do. With brake 0.8 and throttle 0.3, both leans run, giving torques -40 then +15.
			if (brakePosition > 0.1) {
				((RevoluteJoint) rearAxel.physicsJoint).setMaxMotorTorque(500);
				((RevoluteJoint) rearAxel.physicsJoint).setMotorSpeed(0);
				((RevoluteJoint) frontAxel.physicsJoint).setMaxMotorTorque(150);
				((RevoluteJoint) frontAxel.physicsJoint).setMotorSpeed(0);
				lean(brakePosition);
			} else {
				((RevoluteJoint) rearAxel.physicsJoint)
						.setMaxMotorTorque(200 * throttlePosition - brakePosition);
				((RevoluteJoint) rearAxel.physicsJoint)
						.setMotorSpeed(-88 * throttlePosition);
			}
			if (throttlePosition > 0) {
				lean(-throttlePosition);
			}
		}
		rearWheel.update();
		frontWheel.update();
		lowerFork.update();
		swingarm.update();
		frame.update();
	}

	public void updateSprings() {
		swingarmAxel.update();
		forkSlide.update();
	}

	/**
	 * SpriteBatch draws in call order, so the frame covers the wheels, fork and swingarm, and the
	 * roost is drawn on top.
	 */
	public void render(SpriteBatch spriteBatch) {
		rearWheel.render(spriteBatch);
		frontWheel.render(spriteBatch);
		lowerFork.render(spriteBatch);
		swingarm.render(spriteBatch);
		frame.render(spriteBatch);
		rearWheelRoost.render(spriteBatch);
	}

	public void renderRoost()
	{
	}

	public Roost rearWheelRoost;
	private Vector2 previousVelocity = new Vector2(0, 0);
	private double timeChange = 0;
	private double acceleration = 0;

	// PHYSICS BUILDING
	public void buildBike(World world) {
		engine = new Engine();

		// Frame
		frame = new Frame();
		// Vector2.add changes startPosition itself and returns it, so the frame's position is that
		// same object, now 2 units higher. Every later copy of startPosition is offset from the
		// raised point, and the caller's vector moves too.
		frame.position = startPosition.add(0f, 2);
		Vector2[] frameVerts = { new Vector2(0.34f, -0.35f),
				new Vector2(0.675f, 0.5f), new Vector2(0.515f, 0.8f),
				new Vector2(-0.3f, .59f), new Vector2(-0.75f, .4f),
				new Vector2(-0.365f, -0.53f), new Vector2(0.1f, -0.575f) };
		frame.verticies = frameVerts;
		// Category 1 with mask 12 or 14 means bike parts never collide with each other; mask-14
		// parts also meet category 2, which mask-12 parts skip.
		frame.physicsFixureDef.filter.categoryBits = 1;
		frame.physicsFixureDef.filter.maskBits = 12;
		frame.BuildPhysics(world);
		frame.physicsBody.setAngularDamping(25);

		// Rear Fender
		rearFender = new RearFender();
		rearFender.position = new Vector2(startPosition).add(-0.957f, 0.55f);
		Vector2[] rearFenderVerts = { new Vector2(-0.3f, .59f),
				new Vector2(-2f, .725f), new Vector2(-2f, 0.675f),
				new Vector2(-0.75f, .4f) };
		rearFender.verticies = rearFenderVerts;
		rearFender.BuildPhysics(world);
		rearFender.physicsFixureDef.filter.categoryBits = 1;
		rearFender.physicsFixureDef.filter.maskBits = 12;
		// The fender becomes another fixture on the frame's body, so it moves with the frame; its
		// filter must be set before this call reads the definition.
		rearFender.physicsFixture = frame.physicsBody
				.createFixture(rearFender.physicsFixureDef);

		// Upper Fork
		upperFork = new UpperFork();
		upperFork.width = 0.06f;
		upperFork.height = 0.68f;
		upperFork.position = new Vector2(0.72f, 0.55f);
		upperFork.angle = 0.48f;
		upperFork.BuildPhysics(world);
		upperFork.physicsFixureDef.filter.categoryBits = 1;
		upperFork.physicsFixureDef.filter.maskBits = 14;
		upperFork.physicsFixture = frame.physicsBody
				.createFixture(upperFork.physicsFixureDef);

		// Front Fender
		frontFender = new FrontFender();
		frontFender.position = new Vector2(0.975f, 0.55f);
		Vector2[] frontFenderVerts = {
				new Vector2(-0.18f, 0).add(frontFender.position),
				new Vector2(0.25f, 0.04f).add(frontFender.position),
				new Vector2(0.76f, -0.17f).add(frontFender.position),
				new Vector2(0.27f, 0.08f).add(frontFender.position),
				new Vector2(-0.225f, 0.1f).add(frontFender.position) };
		frontFender.verticies = frontFenderVerts;
		frontFender.physicsFixureDef.filter.categoryBits = 1;
		frontFender.physicsFixureDef.filter.maskBits = 14;
		frontFender.BuildPhysics(world);
		frontFender.physicsFixture = frame.physicsBody
				.createFixture(frontFender.physicsFixureDef);

		// Frame mass finalize
		MassData massdata = frame.physicsBody.getMassData();
		// Box2D recomputes mass data as fixtures with density are added, so the centre of mass is
		// overridden only once all four frame fixtures exist.
		massdata.center.set(0.25f, -0.35f);
		frame.physicsBody.setMassData(massdata);

		// Lower Fork
		lowerFork = new LowerFork();
		lowerFork.width = 0.04f;
		lowerFork.height = 0.4f;
		lowerFork.position = new Vector2(startPosition).add(1.21f, -0.39f);
		lowerFork.angle = 0.48f;
		lowerFork.physicsFixureDef.filter.categoryBits = 1;
		lowerFork.physicsFixureDef.filter.maskBits = 14;
		lowerFork.BuildPhysics(world);

		// SwingArm
		swingarm = new Swingarm();
		swingarm.position = new Vector2(startPosition).add(-0.875f, -0.51f);
		// A negative group index stops fixtures sharing it from colliding with each other.
		swingarm.physicsFixureDef.filter.groupIndex = -2;
		swingarm.width = 0.62f;
		swingarm.height = 0.075f;
		// 0.34906587 rad is 20 degrees; reset uses the same angle.
		swingarm.angle = 0.34906587f;
		swingarm.physicsFixureDef.filter.categoryBits = 1;
		swingarm.physicsFixureDef.filter.maskBits = 12;
		swingarm.BuildPhysics(world);

		// Wheels
		frontWheel = new FrontWheel();
		frontWheel.position = new Vector2(startPosition).add(1.42f, -0.674f);
		frontWheel.physicsFixureDef.filter.categoryBits = 1;
		frontWheel.physicsFixureDef.filter.maskBits = 14;
		frontWheel.BuildPhysics(world);
		rearWheel = new RearWheel();
		rearWheel.position = new Vector2(startPosition).add(-1.4f, -0.695f);
		rearWheel.physicsFixureDef.filter.categoryBits = 1;
		rearWheel.physicsFixureDef.filter.maskBits = 14;
		rearWheel.BuildPhysics(world);

		// Axles
		rearAxel = new RearAxel();
		rearAxel.swingarm = swingarm;
		rearAxel.rearWheel = rearWheel;
		rearAxel.position = rearWheel.getPosition();
		rearAxel.BuildPhysics(world);

		// Suspension
		swingarmAxel = new SwingarmAxel();
		swingarmAxel.frame = frame;
		swingarmAxel.swingarm = swingarm;
		swingarmAxel.position = new Vector2(frame.position).add(-0.325f, -0.32f);
		swingarmAxel.travel = 35;
		swingarmAxel.springRate = 1750;
		swingarmAxel.springDamping = 100;
		swingarmAxel.BuildPhysics(world);
		forkSlide = new ForkSlide();
		forkSlide.frame = frame;
		forkSlide.upperFork = upperFork;
		forkSlide.lowerFork = lowerFork;
		forkSlide.travel = 0.6f;
		forkSlide.BuildPhysics(world);

		// Front Axel should be last so motor controls don't affect the wheel

		frontAxel = new FrontAxel();
		frontAxel.lowerFork = lowerFork;
		frontAxel.frontWheel = frontWheel;
		frontAxel.position = frontWheel.getPosition();
		frontAxel.BuildPhysics(world);

	}

	public void setUpGraphics() {
		rearWheel.SetUpGraphics();
		frontWheel.SetUpGraphics();
		lowerFork.SetUpGraphics();
		swingarm.SetUpGraphics();
		frame.SetUpGraphics();
	}

	/**
	 * Enables the rear motor with torque 170 * throttle and speed -0.5 * throttle, ignored while
	 * crashing; the next update overwrites both values.
	 */
	public void accelerate(float throttle) {
		if(!isCrashing)
		{
			((RevoluteJoint) rearAxel.physicsJoint).enableMotor(true);
			((RevoluteJoint) rearAxel.physicsJoint)
					.setMaxMotorTorque(170 * throttle);
			((RevoluteJoint) rearAxel.physicsJoint).setMotorSpeed(-0.5f * throttle);
		}
	}

	/**
	 * Enables and stops both motors with torque scaled by brakePressure, so 0.5 gives 250 rear and
	 * 75 front; ignored while crashing.
	 */
	public void applyBrakes(float brakePressure) {
		if(!isCrashing){
			((RevoluteJoint) rearAxel.physicsJoint).enableMotor(true);
			((RevoluteJoint) rearAxel.physicsJoint).setMaxMotorTorque(500 * brakePressure);
			((RevoluteJoint) rearAxel.physicsJoint).setMotorSpeed(0f);
			((RevoluteJoint) frontAxel.physicsJoint).enableMotor(true);
			((RevoluteJoint) frontAxel.physicsJoint).setMaxMotorTorque(150 * brakePressure);
			((RevoluteJoint) frontAxel.physicsJoint).setMotorSpeed(0f);
		}
	}

	private float engineBraking = 25f;

	/**
	 * Skipped while resetTime is positive, so the hold from reset stays. Otherwise it leaves
	 * torque 25 rear and 1 front at speed 0, slowing coasting wheels.
	 */
	public void releaseBrakes() {
		if(resetTime<=0){
			((RevoluteJoint) rearAxel.physicsJoint).setMotorSpeed(0);
			((RevoluteJoint) rearAxel.physicsJoint).setMaxMotorTorque(engineBraking);
			((RevoluteJoint) frontAxel.physicsJoint).setMotorSpeed(0);
			((RevoluteJoint) frontAxel.physicsJoint).setMaxMotorTorque(1f);
		}
	}

	/**
	 * Applies torque -amount * 50 to the frame only when not crashing and neither wheel is
	 * grounded, so amount 1 gives -50.
	 */
	public void lean(float amount) {
		if(!isCrashing){
			if (!rearWheel.isGrounded && !frontWheel.isGrounded) {
				frame.physicsBody.applyTorque(-amount * 50f, true);
			}
		}
	}

	/**
	 * Bodies are deactivated while moved. The frame is raised 2 units, set to angle 0 and made
	 * static so it hangs in place. The other four bodies get buildBike's offsets and angles from
	 * getPosition(). Stamping resetTime starts the 1000 ms wait for Activate. Full brakes apply
	 * only if not crashing.
	 */
	public void reset() {
		isActive = false;
		frame.physicsBody.setActive(false);
		lowerFork.physicsBody.setActive(false);
		swingarm.physicsBody.setActive(false);
		rearWheel.physicsBody.setActive(false);
		frontWheel.physicsBody.setActive(false);
		frame.physicsBody.setTransform(
				new Vector2(getPosition()).add(0f, 2f), 0);
		frame.physicsBody.setType(BodyDef.BodyType.StaticBody);
		lowerFork.physicsBody.setTransform(
				new Vector2(getPosition()).add(1.21f, -0.39f), 0.48f);
		swingarm.physicsBody.setTransform(
				new Vector2(getPosition()).add(-0.875f, -0.51f),
				0.34906587f);
		rearWheel.physicsBody.setTransform(
				new Vector2(getPosition()).add(-1.4f, -0.695f), 0);
		frontWheel.physicsBody.setTransform(
				new Vector2(getPosition()).add(1.42f, -0.674f), 0);

		resetTime = System.currentTimeMillis();
		applyBrakes(1.0f);
		frame.physicsBody.setActive(true);
		lowerFork.physicsBody.setActive(true);
		swingarm.physicsBody.setActive(true);
		rearWheel.physicsBody.setActive(true);
		frontWheel.physicsBody.setActive(true);
	}

	public boolean isActive = false;

	/**
	 * Box2D recomputes mass data when a body's type changes, so the centre of mass is set again,
	 * here to (0.3, -0.4). Clearing isCrashing, the hint flag and resetTime restores control.
	 */
	public void Activate() {
		isActive = true;
		frame.physicsBody.setType(BodyDef.BodyType.DynamicBody);
		MassData massdata = frame.physicsBody.getMassData();
		massdata.center.set(0.3f, -0.4f);
		frame.physicsBody.setMassData(massdata);
		releaseBrakes();
		isCrashing = false;
		resetToastShown = false;
		resetTime = -1;
	}

	public void smoothStates(float alpha) {
		rearWheel.smoothStates(alpha);
		swingarm.smoothStates(alpha);
		frame.smoothStates(alpha);
		lowerFork.smoothStates(alpha);
		frontWheel.smoothStates(alpha);
	}

	public void resetSmoothStates() {
		rearWheel.resetSmoothStates();
		swingarm.resetSmoothStates();
		frame.resetSmoothStates();
		lowerFork.resetSmoothStates();
		frontWheel.resetSmoothStates();
	}
}
