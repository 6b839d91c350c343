/*
 * Holds one bike's suspension tuning together with the bike definition it applies to and a saved
 * date, and converts it to and from libGDX JSON. Fork and shock each have a spring rate plus
 * compression and rebound damping. A new instance starts on the "CRF250" definition with fixed
 * default values and a saved date of the epoch. read replaces every field from the stored object,
 * and write stores the definition by name so that read can look it up again through BikeDefs.
 */
package com.peltara.mx.player.bike;

import game.core.app.BikeDefs;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.Date;

public class BikeSetup implements Json.Serializable {
	private Date savedDate;
	private BikeDef bikeDef;
	/**
	 * Plain floats with no range checks in the setters or in read.
	 */
	private float forkSpringRate, forkCompDamp, forkReboundDamp, shockSpringRate, shockCompDamp, shockReboundDamp;

	public BikeSetup () {
		// Stays at the epoch until setSavedDate or read replaces it.
		savedDate = new Date(0L);
		bikeDef = BikeDefs.find("CRF250");
		forkSpringRate = 2500.0f;
		forkCompDamp = 425.0f;
		forkReboundDamp = 450.0f;
		shockSpringRate = 650.0f;
		shockCompDamp = 100.0f;
		shockReboundDamp = 450.0f;
	}

	public BikeDef getBikeDef () {
		return bikeDef;
	}

	public float getForkCompDamp () {
		return forkCompDamp;
	}

	public float getForkReboundDamp () {
		return forkReboundDamp;
	}

	public float getForkSpringRate () {
		return forkSpringRate;
	}

	public Date getSavedDate () {
		return savedDate;
	}

	public float getShockCompDamp () {
		return shockCompDamp;
	}

	public float getShockReboundDamp () {
		return shockReboundDamp;
	}

	public float getShockSpringRate () {
		return shockSpringRate;
	}

	public void setForkCompDamp (float forkCompDamp) {
		this.forkCompDamp = forkCompDamp;
	}

	public void setForkReboundDamp (float forkReboundDamp) {
		this.forkReboundDamp = forkReboundDamp;
	}

	public void setForkSpringRate (float forkSpringRate) {
		this.forkSpringRate = forkSpringRate;
	}

	public void setSavedDate (Date savedDate) {
		this.savedDate = savedDate;
	}

	public void setShockCompDamp (float shockCompDamp) {
		this.shockCompDamp = shockCompDamp;
	}

	public void setShockReboundDamp (float shockReboundDamp) {
		this.shockReboundDamp = shockReboundDamp;
	}

	public void setShockSpringRate (float shockSpringRate) {
		this.shockSpringRate = shockSpringRate;
	}

	@Override
	public void read (Json json, JsonValue jsonData) {
		// A JSON null leaves the constructor defaults in place.
		if (!jsonData.isNull()) {
			// The stored name is resolved back into a definition object.
			bikeDef = BikeDefs.find((String) json.readValue("bikedef", String.class, jsonData));
			forkSpringRate = (Float) json.readValue("forkspringrate", Float.class, jsonData);
			forkCompDamp = (Float) json.readValue("forkcompdamp", Float.class, jsonData);
			forkReboundDamp = (Float) json.readValue("forkrebounddamp", Float.class, jsonData);
			shockSpringRate = (Float) json.readValue("shockspringrate", Float.class, jsonData);
			shockCompDamp = (Float) json.readValue("shockcompdamp", Float.class, jsonData);
			shockReboundDamp = (Float) json.readValue("shockrebounddamp", Float.class, jsonData);
			savedDate = (Date) json.readValue("saveddate", Date.class, jsonData);
		}
	}

	@Override
	public void write (Json json) {
		// A null definition is written as the default bike's name, so the "bikedef" key always
		// holds a name that read can resolve.
		json.writeValue("bikedef", bikeDef != null ? bikeDef.getName() : BikeDefs.find("CRF250").getName());
		json.writeValue("forkspringrate", forkSpringRate);
		json.writeValue("forkcompdamp", forkCompDamp);
		json.writeValue("forkrebounddamp", forkReboundDamp);
		json.writeValue("shockspringrate", shockSpringRate);
		json.writeValue("shockcompdamp", shockCompDamp);
		json.writeValue("shockrebounddamp", shockReboundDamp);
		json.writeValue("saveddate", savedDate);
	}
}
