package com.peltara.mx.physics;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;

public abstract class PhysicsObject {
	public float width;
	public float height;
	public float textureWidth;
	public float textureHeight;
	public float weight;
	public Vector2 previousPosition = new Vector2(0, 0);
	public float previousAngle = 0;
	public Vector2 smoothedPosition = new Vector2(0, 0);
	public float smoothedAngle = 0;
	public Vector2 position = new Vector2(0, 0);
	public float angle = 0;
	
	public Body physicsBody;
	public BodyDef physicsBodyDef;
	public FixtureDef physicsFixureDef;
	public Fixture physicsFixture;
	public Sprite sprite;
	
	protected float area;
	protected float friction;
	protected float restitution;
	protected Shape shape;
	protected Texture texture;
	protected float textureOffsetX = 0;
	protected float textureOffsetY = 0;
	
	public PhysicsObject() {
		physicsBodyDef = new BodyDef();
		physicsFixureDef = new FixtureDef();
	}
	
	public void dispose() {
		texture.dispose();
	}
	
	public Vector2 getPosition() {
		// Also updates the position field, so later reads of position match the body.
		position = physicsBody.getPosition();
		return position;
	}
	
	public float getAngle() {
		angle = physicsBody.getAngle();
		return angle;
	}
	
	/**
	 * texture, textureWidth and textureHeight must be set before this.
	 */
	public void setUpGraphics() {
		sprite = new Sprite(texture);
		sprite.setBounds(0, 0, textureWidth, textureHeight);
		// Shifting the origin by the texture offset keeps rotation pivoting on the body centre.
		sprite.setOrigin(textureWidth / 2 - textureOffsetX, textureHeight / 2 - textureOffsetY);
	}
	
	public void BuildPhysics(World world) {
		physicsBodyDef.bullet = false;
		physicsBodyDef.type = BodyDef.BodyType.DynamicBody;
		// position and angle must be set before building, because they seed the body's start pose.
		physicsBodyDef.position.set(position);
		physicsBodyDef.angle = angle;
		
		physicsFixureDef.shape = shape;
		physicsFixureDef.friction = friction;
		physicsFixureDef.restitution = restitution;

		physicsBodyDef.bullet = true;
		this.physicsBody = world.createBody(physicsBodyDef);
		this.physicsFixture = physicsBody.createFixture(physicsFixureDef);
		
		// The shape is disposed once the fixture exists, so the same shape cannot build a second
		// body.
		shape.dispose();
	}
	
	public void update() {
		// The body angle is in radians; Sprite rotation takes degrees.
		sprite.setRotation((float)Math.toDegrees(smoothedAngle));
		// Places the sprite so its origin lands on the smoothed body centre.
		sprite.setPosition(smoothedPosition.x - (textureWidth / 2) + textureOffsetX, smoothedPosition.y - (textureHeight / 2) + textureOffsetY);
	}
	
	// This is for interpolating between fixed timestep intervals to smoothen the display of changes in position between intervals i.e. even if the time accumulator hasn't hit yet
	// we work out how much time there is between the current time and the next simulation step, divide that by the length of the interval,
	// getting a float value between 0-1, which weights the current and previous position to tell us where to
	// render the image. The actual position of the physics body is left unchanged.
	public void smoothStates(float fixedTimestepAccumulatorRatio)
	{
		// move the previous values towards the current values (offered by physics subsystem), so we get smooth movement.
		float oneMinusRatio = 1.0f - fixedTimestepAccumulatorRatio;
		// new Vector2 copies, so scaling does not change the body or previousPosition. With ratio
		// 0.25, previous x 0 and current x 4, the result is 1.
		smoothedPosition = new Vector2(getPosition()).scl(fixedTimestepAccumulatorRatio).add(new Vector2(previousPosition).scl(oneMinusRatio));

		smoothedAngle = getAngle() * fixedTimestepAccumulatorRatio + previousAngle * oneMinusRatio;
	}
	
	public void resetSmoothStates() {
		// Both fields now refer to one vector, so an in-place change to either affects both.
		smoothedPosition = previousPosition = new Vector2(getPosition());
		smoothedAngle = previousAngle = getAngle();
	}

	public void render(SpriteBatch spriteBatch) {
		sprite.draw(spriteBatch);
	}
}
