/*
 * Adds a lap count and a per-frame track progress value to the base recording. The lap count comes
 * from the track. In binary it is written before the base header, and in JSON under "laps".
 * Blending extends the base frame interpolation with progress, and keeps the missing-progress
 * marker when either frame lacks it.
 */
package com.peltara.mx.recording;

import game.engine.core.util.Maths;
import game.engine.core.track.Track;

import com.peltara.mx.player.bike.Bike;
import com.peltara.mx.player.rider.RiderSetup;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.nio.ByteBuffer;

public class RaceRecording extends Recording {
    private short lapCount;

    public RaceRecording() {
    }

    public RaceRecording(Track track, Bike bike, RiderSetup riderSetup) {
        super(track, bike, riderSetup);
        lapCount = track.getLapCount();
    }

    @Override
    public void loadBinary(ByteBuffer bb) {
        // The lap count comes before the base header, matching the order saveBinary writes, so the
        // two methods must change together.
        lapCount = bb.getShort();
        super.loadBinary(bb);
    }

    @Override
    public int getByteSize() {
        return super.getByteSize() + 4;
    }

    @Override
    protected void blendFrames(RecordingFrame out, RecordingFrame a, RecordingFrame b, long time) {
        super.blendFrames(out, a, b, time);

        // These casts need a, b and out to be RaceRecordingFrame; loadBinary and interpolateFrame
        // create that type for this class.
        RaceRecordingFrame ra = (RaceRecordingFrame)a;

        // progress is only blended when both frames carry it
        if (ra.getProgress() > -Float.MAX_VALUE && ((RaceRecordingFrame)b).getProgress() > -Float.MAX_VALUE) {
            // The base class keeps its blend private, so it is recomputed here with the same
            // formula: frames at 100 and 200 with time 150 give 0.5, and time 250 clamps to 1.
            float blend = b.getTimestamp() == a.getTimestamp() ? 0 : MathUtils.clamp((time - a.getTimestamp()) / ((float)(b.getTimestamp() - a.getTimestamp())), 0, 1);
            ((RaceRecordingFrame)out).setProgress(Maths.lerpRange(ra.getProgress(), ((RaceRecordingFrame)b).getProgress(), blend));
        }
        else
            ((RaceRecordingFrame)out).setProgress(-Float.MAX_VALUE);
    }

    @Override
    public void saveBinary(ByteBuffer bb) {
        bb.putShort(lapCount);
        super.saveBinary(bb);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        super.read(json, jsonData);
        lapCount = json.readValue("laps", Short.class, jsonData);
    }

    @Override
    public RaceRecordingFrame interpolateFrame(long time) {
        // Creating the subclass frame lets blendFrames cast out to RaceRecordingFrame and set its
        // progress.
        RaceRecordingFrame frame = new RaceRecordingFrame();
        interpolateInto(frame, time);
        return frame;
    }

    @Override
    public void write(Json json) {
        super.write(json);
        json.writeValue("laps", lapCount);
    }
}
