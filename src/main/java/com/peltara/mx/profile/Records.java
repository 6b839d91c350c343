/*
 * Collects per-track records for a profile, along with the physics version they were made under.
 * Each track is keyed by physics type, track id and track sum. getOrAddTrack finds a track by all
 * three keys or creates and appends one. merge joins two Records of equal physics version: it
 * gathers the union of track keys from both, then combines each key's entries through
 * TrackRecords.merge. The JSON form holds the version and an array of tracks.
 */
package com.peltara.mx.profile;

import game.engine.core.util.Physics.PhysicsType;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;
import java.util.Arrays;

public class Records implements Json.Serializable {
    public ArrayList<TrackRecords> tracks = new ArrayList<>();

    /**
     * merge refuses to combine records whose versions differ.
     */
    private int physicsVersion;

    public int getPhysicsVersion() {
        return physicsVersion;
    }

    /**
     * A match needs all three keys equal. A miss appends a new empty entry, so the result is never
     * null and the list can grow on lookup.
     */
    public TrackRecords getOrAddTrack(PhysicsType physicsType, String trackId,
                                      String trackSum) {
        TrackRecords trackRecords = null;

        for (TrackRecords trackRecords1 : tracks) {
            if (trackRecords1.trackId.equals(trackId)
                    && trackRecords1.trackSum.equals(trackSum)
                    && trackRecords1.physicsType == physicsType) {
                trackRecords = trackRecords1;
                break;
            }
        }

        if (trackRecords == null) {
            trackRecords = new TrackRecords(physicsType, trackId, trackSum);
            tracks.add(trackRecords);
        }

        return trackRecords;
    }

    public void setPhysicsVersion(int physicsVersion) {
        this.physicsVersion = physicsVersion;
    }

    public Records merge(Records o) {
        // Records made under different physics versions are not combined; merging them throws.
        if (physicsVersion != o.physicsVersion) {
            throw new IllegalArgumentException("Physics versions don't match.");
        }

        Records res = new Records();

        res.setPhysicsVersion(physicsVersion);

        // Three parallel lists hold the union of keys, and index i across them is one track. This
        // object's tracks come first, then tracks from o not yet seen, in their order.
        ArrayList<PhysicsType> physicsTypes = new ArrayList<>();
        ArrayList<String> trackIds = new ArrayList<>();
        ArrayList<String> trackSums = new ArrayList<>();

        for (TrackRecords r : tracks) {
            physicsTypes.add(r.physicsType);
            trackIds.add(r.trackId);
            trackSums.add(r.trackSum);
        }

        for (TrackRecords r : o.tracks) {
            boolean containsTrack = false;

            for (int i = 0; i < trackIds.size(); i++) {
                if (r.trackId.equals(trackIds.get(i))
                        && r.trackSum.equals(trackSums.get(i))
                        && r.physicsType == physicsTypes.get(i)) {
                    containsTrack = true;
                    break;
                }
            }

            if (!containsTrack) {
                physicsTypes.add(r.physicsType);
                trackIds.add(r.trackId);
                trackSums.add(r.trackSum);
            }
        }

        // Each key is looked up in both objects and the pair is merged into the result, in the
        // order the keys were gathered.
        for (int i = 0; i < trackIds.size(); i++) {
            TrackRecords tr = getOrAddTrack(physicsTypes.get(i),
                    trackIds.get(i), trackSums.get(i));
            TrackRecords or = o.getOrAddTrack(physicsTypes.get(i),
                    trackIds.get(i), trackSums.get(i));

            if (tr == null) {
                res.tracks.add(or);
            } else if (or == null) {
                res.tracks.add(tr);
            } else {
                res.tracks.add(tr.merge(or));
            }
        }

        return res;
    }

    @Override
    public void read(Json json, JsonValue jsonValue) {
        physicsVersion = json.readValue("physicsversion", Integer.class, jsonValue);
        // The trackrecords key may be absent, in which case no tracks are added.
        if (json.readValue("trackrecords", TrackRecords[].class, jsonValue) != null) {
            tracks.addAll(Arrays.asList(json.readValue("trackrecords", TrackRecords[].class, jsonValue)));
        }
    }

    @Override
    public void write(Json json) {
        json.writeValue("physicsversion", physicsVersion);
        json.writeValue("trackrecords", tracks.toArray(new TrackRecords[tracks.size()]));
    }
}
