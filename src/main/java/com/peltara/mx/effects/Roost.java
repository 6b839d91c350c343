/*
 * Sprays particles behind a wheel: the constructor loads the effect and keeps its first emitter,
 * update positions it and sets its emission rate and speed from the wheel speeds, and render
 * advances it by the frame time and draws it.
 */
package com.peltara.mx.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class Roost {
	
	ParticleEffect effect = new ParticleEffect();
	ParticleEmitter emitter = new ParticleEmitter();
	
	float slipAmount;
	
	
	public Roost ()
	{
		effect.load(Gdx.files.internal("content/particles/roost.p"), Gdx.files.internal("content/particles/"));
		
		emitter = effect.getEmitters().get(0);
	}
	
	public void clear()
	{
		// STOP EMITTING NEW PARTICLES
		emitter.getEmission().setHigh(0);
	}
	
	public void update(Vector2 position, float wheelAngularVelocity, float wheelLinearVelocity) 
	{
		// DETERMINE WHEEL SLIP AMOUNT
		slipAmount = wheelAngularVelocity - wheelLinearVelocity;
		
		effect.setPosition(position.x, position.y);
		
		// Slip above 10 wins over plain spin: angular 30 and linear 15 give slip 15, so emission
		// 150 and speed 3; angular 8 and linear 0 give slip 8, so the spin branch sets 80 and 0.8.
		if (slipAmount > 10)
		{
			emitter.getEmission().setHigh(slipAmount * 10);
			emitter.getVelocity().setHigh(slipAmount * 0.20f, 0);
		}
		else if (wheelAngularVelocity > 1)
		{
			emitter.getEmission().setHigh(wheelAngularVelocity * 10);
			emitter.getVelocity().setHigh(wheelAngularVelocity * 0.10f, 0);
		}
		else
			emitter.getEmission().setHigh(0);
		
		emitter.getAngle().setHigh(180, 100);
			
	}
	
	public void render (SpriteBatch spriteBatch)
	{
		effect.draw(spriteBatch, Gdx.graphics.getDeltaTime());
	}
}
