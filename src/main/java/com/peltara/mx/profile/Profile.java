/*
 * Bundles a player's records, statistics and in-app purchase state, and serialises them as one
 * JSON object under the keys records, stats and iaps. Records and stats are returned as stored and
 * may be null, while purchases are created on first access if absent.
 */
package com.peltara.mx.profile;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class Profile implements Json.Serializable {
    private Stats stats;
    private InAppPurchases inAppPurchases;
    private Records records;
    
    public InAppPurchases getInAppPurchases() {
    	// Covers profiles read without an iaps key, where read leaves the field null.
    	if(inAppPurchases == null) {
    		inAppPurchases = new InAppPurchases();
    	}
		return inAppPurchases;
	}
    
    public Stats getStats() {
        return stats;
    }

    public Records getRecords() {
        return records;
    }

    public void setStats(Stats stats) {
        this.stats = stats;
    }

    public void setRecords(Records records) {
        this.records = records;
    }
    
    @Override
    public void read(Json json, JsonValue jsonValue) {
        records = json.readValue("records", Records.class, jsonValue);
        stats = json.readValue("stats", Stats.class, jsonValue);
        inAppPurchases = json.readValue("iaps", InAppPurchases.class, jsonValue);
    }

    @Override
    public void write(Json json) {
        json.writeValue("records", records);
        json.writeValue("stats", stats);
        json.writeValue("iaps", inAppPurchases);
    }
}
