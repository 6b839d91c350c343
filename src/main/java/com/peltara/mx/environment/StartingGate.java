/*
 * Sets up a circle shape of radius 0.25 and a fixture definition in its constructor; update and
 * render have empty bodies.
 */
package com.peltara.mx.environment;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;

public class StartingGate {
	
	Body physicsBody;
	
	public StartingGate() {
		
		CircleShape shape = new CircleShape();
		shape.setRadius(0.25f);
		
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape=shape;
		shape.dispose();
	}
	
	public void update() {};
	public void render() {};
}
