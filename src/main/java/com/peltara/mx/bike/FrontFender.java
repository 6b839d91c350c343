/*
 * Sets up a 2 kg polygon part: BuildPhysics picks its material values, builds the shape from
 * verticies and fills the fixture definition with shape, friction, restitution and a density
 * derived from weight.
 */
package com.peltara.mx.bike;

import com.peltara.mx.helper.Conversion;
import com.peltara.mx.helper.Geometry;
import com.peltara.mx.physics.PhysicsObject;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class FrontFender extends PhysicsObject {
	
	Vector2[] verticies;
	
	@Override
	public void BuildPhysics(World world) {
		weight = 2; // weight in Kg.
		friction = 1f; // coefficient
		restitution = 0.1f;
		
		// verticies must be assigned before BuildPhysics; Box2D polygons need 3 to 8 points
		// forming a convex outline.
		shape = new PolygonShape();
		((PolygonShape)shape).set(verticies);
		
		area = Geometry.GetAreaOfPolygon(verticies);
		
		physicsFixureDef.shape = shape;
		physicsFixureDef.friction = friction;
		physicsFixureDef.restitution = restitution;
		// Math.abs keeps the density positive whichever way gravity points on y.
		physicsFixureDef.density = Conversion.WeightToDensity(weight, Math.abs(world.getGravity().y), area);
		
	}
	
}
