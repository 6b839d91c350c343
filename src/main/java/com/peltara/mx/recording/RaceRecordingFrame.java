/*
 * Adds a track progress value to the base frame. It is stored as one extra scaled short after the
 * base fields in binary and as an optional "p" key in JSON.
 */
package com.peltara.mx.recording;

import game.engine.core.util.TrackFiles;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.nio.ByteBuffer;

public class RaceRecordingFrame extends RecordingFrame {
    // -Float.MAX_VALUE marks a frame without progress data
    private float progress = -Float.MAX_VALUE;

    @Override
    public void saveBinary(ByteBuffer bb) {
        super.saveBinary(bb);
        bb.putShort(TrackFiles.encodeScaled(progress));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void loadBinary(ByteBuffer bb) {
        super.loadBinary(bb);
        progress = TrackFiles.decodeScaled(bb.getShort());
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        super.read(json, jsonData);

        if (jsonData.get("p") != null)
            progress = json.readValue("p", float.class, jsonData);
    }

    @Override
    public void write(Json json) {
        super.write(json);

        // Frames without progress omit "p", so read keeps the -Float.MAX_VALUE default and the
        // marker survives a JSON round trip.
        if (progress > -Float.MAX_VALUE)
            json.writeValue("p", progress);
    }
}
