package com.peltara.mx.bike;

import com.peltara.mx.helper.Conversion;
import com.peltara.mx.helper.Geometry;
import com.peltara.mx.physics.PhysicsObject;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class Frame extends PhysicsObject {
	
	Vector2[] verticies;
	
	@Override
	public void BuildPhysics(World world) {
		weight = 150; // weight in Kg. 
		// weight for frame plus rider.
		friction = 1f; // coefficient
		restitution = 0.1f;
		
		shape = new PolygonShape();
		((PolygonShape)shape).set(verticies);
		
		area = Geometry.GetAreaOfPolygon(verticies);
		// Density is derived from the weight, the gravity magnitude and the polygon area, so
		// changing the vertices changes the density, not the weight.
		physicsFixureDef.density = Conversion.WeightToDensity(weight, Math.abs(world.getGravity().y), area);
		// Density is assigned before super.BuildPhysics runs.
		super.BuildPhysics(world);
	}
	
	public void SetUpGraphics() {
		textureOffsetX = -0.12f; // texture offset values are the position of the geometry
		textureOffsetY = 0.32f; // center of gravity in our image from the center of the image.
		textureWidth = 3.75f;
		// Half the width matches the 512x256 region cut below, e.g. 3.75 m wide gives 1.875 m
		// tall.
		textureHeight = textureWidth /2f;
		
		FileHandle textureFileHandle = Gdx.app.getFiles().getFileHandle("content/bikeParts/2010crf250/frame.png", Files.FileType.Internal);	
		// The second argument builds mipmaps, which the MipMap minification filter below needs.
		texture = new Texture(textureFileHandle, true);
		texture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Nearest);
		
		TextureRegion textureRegion = new TextureRegion(texture, 0, 0, 512, 256);
		sprite = new Sprite(textureRegion);
		
		// set up dimensions of texture image.
		sprite.setBounds(0f, 0f, textureWidth, textureHeight);
		// Pivot is the image centre shifted by the offsets: x = 1.875 + 0.12 = 1.995, y = 0.9375 -
		// 0.32 = 0.6175.
		sprite.setOrigin((textureWidth/2f) - textureOffsetX,(textureHeight/2f) - textureOffsetY);
	}
}
