package com.peltara.mx.helper;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class Geometry {
	/**
	 * Signed area from the shoelace sum over consecutive vertices, the last one joined back to the first.
	 * @param verticies
	 * @return signed area
	 */
	public static float GetAreaOfPolygon(Vector2[] verticies) {
		float area = 0f;
		for (int q=0; q<verticies.length; q++) {
			int next = (q+1) % verticies.length;
			area += verticies[q].x * verticies[next].y - verticies[next].x * verticies[q].y;
		}
		// Halving the summed cross products gives the area; its sign follows vertex order.
		return area / 2f;
	}
	
	public static float GetAreaOfCircle(float radius) {
		return MathUtils.PI * (float) Math.pow(radius, 2);
	}
	
	public static float GetDistance(Vector2 pointA, Vector2 pointB) {
		return (float) Math.sqrt(((pointA.x - pointB.x) * (pointA.x - pointB.x)) + ((pointA.y - pointB.y) * (pointA.y - pointB.y)));
	}
	
	public static float GetYBetweenPoints(Vector2 pointA, Vector2 pointB, float x) {
		// linear interpolation of y along the line from pointA to pointB
		float percent = (x - pointA.x) / (pointB.x - pointA.x);
		// percent is 0 at pointA.x and 1 at pointB.x, e.g. A(0,0), B(10,20), x=5 gives 10. Equal x
		// values divide by zero.
		return pointA.y + ((pointB.y - pointA.y) * percent);
	}
}
