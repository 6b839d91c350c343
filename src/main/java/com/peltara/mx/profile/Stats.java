/*
 * Accumulates usage statistics for a profile: time spent racing, editing tracks and in menus,
 * distance ridden, session count, the set of track names raced and whether the app has been rated.
 * Counters grow through the add methods and can be overwritten by the setters. read and write move
 * all of them except sessionCount to and from JSON. shouldAskToRate decides from the racing time
 * gained since the value stored by setLastAskedToRateRaceTime.
 */
package com.peltara.mx.profile;

import game.engine.core.util.TimeFormat;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Arrays;

public class Stats implements Json.Serializable {
    private long lastAskedToRateRaceTime;
    /**
     * Not part of the JSON form, so it stays zero after read unless set.
     */
    private int sessionCount;
    private long distanceRidden;
    private long racingTime;
    private long trackEditingTime;
    private long menuTime;
    private boolean rated;
    /**
     * addRacedTrack keeps names unique, while read appends to the list already held.
     */
    private ArrayList<String> tracksRaced;
    private boolean racingTimeCorrected = false;

    public Stats() {
        tracksRaced = new ArrayList<>();
        racingTime = 0;
        trackEditingTime = 0;
        menuTime = 0;
        rated = false;
        distanceRidden = 0;
        lastAskedToRateRaceTime = 0;
    }

    /**
     * The int is widened into the long total.
     */
    public void addDistance(int distance) {
        distanceRidden += distance;
    }

    public void addMenuTime(long t) {
        menuTime += t;
    }

    public void addRacingTime(long t) {
        racingTime += t;
    }

    public void addTrackEditingTime(long t) {
        trackEditingTime += t;
    }

    public void addRacedTrack(String trackName) {
        // A linear contains check keeps each name once.
        if (!tracksRaced.contains(trackName)) {
            tracksRaced.add(trackName);
        }
    }

    public long getDistanceRidden() {
        return distanceRidden;
    }

    public long getLastAskedToRateRaceTime() {
        return lastAskedToRateRaceTime;
    }

    public long getMenuTime() {
        return menuTime;
    }

    public long getRacingTime() {
        return racingTime;
    }

    public String getRacingTimeText() {
        return TimeFormat.formatDuration(racingTime);
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public long getTrackEditingTime() {
        return trackEditingTime;
    }

    public String getTrackEditingTimeText() {
        return TimeFormat.formatDuration(trackEditingTime);
    }

    public ArrayList<String> getTracksRaced() {
        return tracksRaced;
    }

    public boolean isRated() {
        return rated;
    }

    public boolean isRacingTimeCorrected() {
        return racingTimeCorrected;
    }

    public void setDistanceRidden(long distanceRidden) {
        this.distanceRidden = distanceRidden;
    }

    public void setLastAskedToRateRaceTime(long t) {
        lastAskedToRateRaceTime = t;
    }

    @Override
    public void read(Json json, JsonValue jsonValue) {
        // These values are unboxed into primitive fields, so each of these keys needs to be
        // present in the JSON.
        rated = json.readValue("ratedapp", Boolean.class, jsonValue);
        lastAskedToRateRaceTime = json.readValue("lastaskedtorateracetime", Long.class, jsonValue);
        racingTime = json.readValue("racingtime", Long.class, jsonValue);
        trackEditingTime = json.readValue("trackeditingtime", Long.class, jsonValue);
        menuTime = json.readValue("menutime", Long.class, jsonValue);
        distanceRidden = json.readValue("distanceridden", Long.class, jsonValue);

        // A missing array leaves the list as it was.
        String[] tracksRaced = json.readValue("tracksraced", String[].class, jsonValue);

        if (tracksRaced != null) {
            this.tracksRaced.addAll(Arrays.asList(tracksRaced));
        }

        // The key is checked first, so a save without it keeps the default of false instead of
        // unboxing null.
        if (jsonValue.get("racingtimecorrected") != null) {
            racingTimeCorrected = json.readValue("racingtimecorrected", Boolean.class, jsonValue);
        }
    }

    public void setMenuTime(long t) {
        menuTime = t;
    }

    public void setRacingTime(long t) {
        racingTime = t;
    }

    public void setRacingTimeCorrected(boolean b) {
        racingTimeCorrected = b;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    @Override
    public void write(Json json) {
        json.writeValue("ratedapp", rated);
        json.writeValue("lastaskedtorateracetime", lastAskedToRateRaceTime);
        json.writeValue("racingtime", racingTime);
        json.writeValue("trackeditingtime", trackEditingTime);
        json.writeValue("menutime", menuTime);
        json.writeValue("distanceridden", distanceRidden);
        json.writeValue("tracksraced", tracksRaced.toArray());
        json.writeValue("racingtimecorrected", racingTimeCorrected);
    }

    public void setTrackEditingTime(long trackEditingTime) {
        this.trackEditingTime = trackEditingTime;
    }

    public void setTracksRaced(ArrayList<String> tracksRaced) {
        this.tracksRaced = tracksRaced;
    }

    /**
     * Rated players are never asked. Otherwise it asks once racing time has grown past the
     * last-asked mark by more than TimeFormat.toMillis(20.0F).
     */
    public boolean shouldAskToRate() {
        if (rated) return false;

        return racingTime - lastAskedToRateRaceTime > TimeFormat.toMillis(20.0F);
    }
}
