/*
 * Holds one track's lap times and, for each lap count, its race times, keyed by physics type,
 * track id and track sum. Lap times stay sorted ascending, so index 0 is the best. addRaceTime
 * places new lap counts through insertRaceRecords, which keeps raceRecords in ascending lap order.
 * merge combines two records for the same track. read and write use the keys physicstype, trackid,
 * tracksum, laptimes and racerecords.
 */
package com.peltara.mx.profile;

import game.engine.core.util.Physics.PhysicsType;
import game.engine.core.util.TimeFormat;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Arrays;

public class TrackRecords implements Json.Serializable {
    /**
     * The default is kept when the JSON has no physicstype.
     */
    public PhysicsType physicsType = PhysicsType.PRO;
    public String trackId;
    public String trackSum;
    public ArrayList<Long> lapTimes = new ArrayList<>();
    public ArrayList<RaceRecords> raceRecords = new ArrayList<>();

    public TrackRecords() {

    }

    public TrackRecords(PhysicsType physicType, String trackId, String trackSum) {
        physicsType = physicType;
        this.trackId = trackId;
        this.trackSum = trackSum;
    }

    /**
     * Skips entries with strictly fewer laps, so the list stays ascending. With lap counts [1, 3,
     * 5], inserting 4 goes in at index 2.
     */
    private void insertRaceRecords(RaceRecords records) {
        int index = 0;

        while (index < raceRecords.size()) {
            if (records.laps > raceRecords.get(index).laps) {
                index++;
            } else {
                break;
            }
        }

        raceRecords.add(index, records);
    }

    /**
     * Adds a new time to the tracks record list.
     *
     * @param time The time taken to complete a lap of this track.
     * @return Returns true if it's a new best time, else returns false.
     */
    public boolean addLapTime(long time) {
        int insertIndex = 0;
        boolean newBest = true;

        // Find the index to insert at
        while (insertIndex < lapTimes.size()) {
            // With [60, 65], adding 62 passes 60, stops at 65, inserts at index 1 and reports
            // false. Adding 60 stops at index 0 and reports a best, since ties go first.
            if (time > lapTimes.get(insertIndex)) {
                insertIndex++;
                newBest = false;
            } else {
                break;
            }
        }

        lapTimes.add(insertIndex, time);

        return newBest;
    }

    public boolean addRaceTime(long time, int laps) {
        // Creates the entry for a lap count on first use, so the first race of any lap count is
        // always reported as a new best.
        RaceRecords raceRecords = getRaceRecords(laps);

        if (raceRecords == null) {
            raceRecords = new RaceRecords(laps);
            insertRaceRecords(raceRecords);
        }

        return raceRecords.addTime(time);
    }

    public String getBestTimeText() {
        StringBuilder builder = new StringBuilder();

        if (lapTimes.size() > 0) {
            TimeFormat.formatTime(lapTimes.get(0), builder);
        } else {
            builder.append("--:--.---");
        }

        return builder.toString();
    }

    /**
     * input is the lap count. The lookup can run up to three times, each a linear scan.
     */
    public String getBestRaceTimeText(int input) {
        StringBuilder builder = new StringBuilder();

        if (getRaceRecords(input) != null && getRaceRecords(input).times.size() > 0) {
            TimeFormat.formatTime(getRaceRecords(input).times.get(0), builder);
        } else {
            builder.append("--:--.---");
        }

        return builder.toString();
    }

    /**
     * Scans every entry without stopping, so with duplicate lap counts the last match is returned.
     * Returns null when there is no match.
     */
    public RaceRecords getRaceRecords(int laps) {
        RaceRecords res = null;

        for (RaceRecords r : raceRecords) {
            if (r.laps == laps) {
                res = r;
            }
        }

        return res;
    }

    public TrackRecords merge(TrackRecords o) {
        TrackRecords res = new TrackRecords();

        res.physicsType = physicsType;
        res.trackId = trackId;
        res.trackSum = trackSum;
        res.lapTimes = lapTimes;

        // Lap times found only in o are added through addLapTime, which keeps the order. Values
        // equal to an existing time are dropped.
        for (long t : o.lapTimes) {
            if (!lapTimes.contains(t)) {
                res.addLapTime(t);
            }
        }

        // Builds the union of lap counts: this object's first, then new ones from o. The result
        // follows that order rather than sorting.
        ArrayList<Integer> laps = new ArrayList<>();

        for (RaceRecords r : raceRecords) {
            laps.add(r.laps);
        }

        for (RaceRecords r : o.raceRecords) {
            if (laps.indexOf(r.laps) < 0) {
                laps.add(r.laps);
            }
        }

        res.raceRecords = new ArrayList<>();

        for (int i = 0; i < laps.size(); i++) {
            RaceRecords rr = getRaceRecords(laps.get(i));
            RaceRecords or = o.getRaceRecords(laps.get(i));

            if (rr == null) {
                res.raceRecords.add(or);
            } else if (or == null) {
                res.raceRecords.add(rr);
            } else {
                res.raceRecords.add(rr.merge(or));
            }
        }

        return res;
    }

    @Override
    public void read(Json json, JsonValue jsonValue) {
        PhysicsType pt = json.readValue("physicstype", PhysicsType.class, jsonValue);
        if (pt != null) {
            physicsType = pt;
        }
        trackId = json.readValue("trackid", String.class, jsonValue);
        trackSum = json.readValue("tracksum", String.class, jsonValue);
        // Both arrays are appended to the current lists without a null check, so the laptimes and
        // racerecords keys need to be in the JSON.
        lapTimes.addAll(Arrays.asList(json.readValue("laptimes", Long[].class, jsonValue)));
        raceRecords.addAll(Arrays.asList(json.readValue("racerecords", RaceRecords[].class, jsonValue)));
    }

    @Override
    public void write(Json json) {
        json.writeValue("physicstype", physicsType);
        json.writeValue("trackid", trackId);
        json.writeValue("tracksum", trackSum);
        json.writeValue("laptimes", lapTimes.toArray(new Long[lapTimes.size()]));
        json.writeValue("racerecords", raceRecords.toArray(new RaceRecords[raceRecords.size()]));
    }
}
