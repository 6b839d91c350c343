/*
 * Keeps the finish times for races of one lap count, sorted fastest first. They are serialised to
 * JSON as laps plus a times array.
 */
package com.peltara.mx.profile;

import game.engine.core.util.TimeFormat;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Arrays;

public class RaceRecords implements Json.Serializable {
    public int laps;
    public ArrayList<Long> times = new ArrayList<>();

    public RaceRecords() {

    }

    public RaceRecords(int laps) {
        this.laps = laps;
    }

    /**
     * Adds a new time to the tracks record list.
     *
     * @param time The time taken to complete this race.
     * @return Returns true if it's a new best time, else returns false.
     */
    public boolean addTime(long time) {
        int insertIndex = 0;
        boolean newBest = true;

        // Find the index to insert at
        while (insertIndex < times.size()) {
            // Walks past each stored time strictly smaller than the new one. With [10, 20, 30],
            // adding 25 stops at index 2 and clears newBest; adding 10 stops at index 0 and counts
            // as a best, since ties go in front.
            if (time > times.get(insertIndex)) {
                insertIndex++;
                newBest = false;
            } else {
                break;
            }
        }

        times.add(insertIndex, time);

        return newBest;
    }

    /**
     * Index 0 is the fastest because addTime keeps the list ascending.
     */
    public String getBestTimeText() {
        if (times.size() > 0) {
            StringBuilder builder = new StringBuilder();
            TimeFormat.formatTime(times.get(0), builder);
            return builder.toString();
        } else {
            return "--:--.---";
        }
    }

    public RaceRecords merge(RaceRecords r) {
        RaceRecords res = new RaceRecords();
        res.laps = laps;
        res.times = times;

        // Only times absent from this list are added, and they go through addTime so the order
        // stays sorted. Values equal to an existing time are dropped.
        for (long t : r.times) {
            if (!times.contains(t)) {
                res.addTime(t);
            }
        }

        return res;
    }

    @Override
    public void read(Json json, JsonValue jsonValue) {
        laps = json.readValue("laps", Integer.class, jsonValue);
        // Appends to the existing list rather than replacing it, so read expects a fresh instance.
        times.addAll(Arrays.asList(json.readValue("times", Long[].class, jsonValue)));
    }

    @Override
    public void write(Json json) {
        json.writeValue("laps", laps);
        json.writeValue("times", times.toArray(new Long[times.size()]));
    }
}
