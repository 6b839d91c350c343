/*
 * Keeps whether ads have been removed and stores it in JSON under the key removed_ads.
 */
package com.peltara.mx.profile;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class InAppPurchases implements Json.Serializable {
	private boolean removedAds = false;
	
    public boolean getRemovedAds() {
		return removedAds;
	}
    
    public void setRemovedAds(boolean removedAds) {
		this.removedAds = removedAds;
	}

	@Override
    public void read(Json json, JsonValue jsonValue) {
		// The read Boolean is unboxed into the primitive field, so the JSON needs a removed_ads
		// entry.
		removedAds = json.readValue("removed_ads", Boolean.class, jsonValue);
    }

    @Override
    public void write(Json json) {
    	json.writeValue("removed_ads", removedAds);
    }

}
