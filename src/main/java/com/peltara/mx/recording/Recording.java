/*
 * Holds a timed sequence of frames for one track, with the physics settings, track identity and
 * rider setup, and replays it by interpolating between neighbouring frames. Frames are appended by
 * addFrame or by the binary and JSON loaders. interpolateInto and interpolateTime then search them
 * from cursors kept since the previous call, so playback that moves forward takes few steps.
 * saveBinary and loadBinary must mirror each other field for field.
 */
package com.peltara.mx.recording;

import game.engine.core.util.Maths;
import game.engine.core.util.Physics.Type;
import game.engine.core.util.TrackFiles;
import game.engine.core.track.Track;

import com.peltara.mx.player.bike.Bike;
import com.peltara.mx.player.rider.RiderSetup;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class Recording implements Json.Serializable {
    private Texture texture;
    private int frameIndex;
    private float blend;
    private final Vector2 startPosition = new Vector2();
    private final Vector2 endPosition = new Vector2();
    private Vector2 lerpedPosition = new Vector2();
    private Type physicsType = Type.PRO;
    /**
     * frameCount mirrors frames.size(). cursor is where interpolateInto starts searching and
     * timeCursor is where interpolateTime starts.
     */
    private int frameCount = 0, cursor = 0, timeCursor = 0;
    private final ArrayList<RecordingFrame> frames = new ArrayList<>();
    private short physicsVersion;
    private String trackId;
    private String trackChecksum;
    private RiderSetup riderSetup;
    long currentTime = 0;

    protected Recording() {
    }

    public Recording(Track track, Bike bike, RiderSetup riderSetup) {
        this.physicsVersion = 3;
        this.physicsType = track.getPhysics();
        this.trackId = track.getInfo().getId();
        this.trackChecksum = track.getInfo().getChecksum();
        this.riderSetup = riderSetup;
    }

    /**
     * Frames must arrive in timestamp order, because interpolateInto walks forward and assumes
     * timestamps grow.
     */
    public void addFrame(RecordingFrame frame) {
        frames.add(frame);
        frameCount++;
    }

    /**
     * Disposes whichever texture was last passed to setTexture, so the recording owns that
     * texture.
     */
    public void dispose() {
        if (texture != null)
            texture.dispose();
    }

    public void loadBinary(ByteBuffer bb) {
        physicsVersion = bb.getShort();
        physicsType = Type.fromId(bb.getShort());
        trackId = TrackFiles.readUuid(bb).toString();

        // The checksum takes a fixed 40 bytes decoded with the platform charset. saveBinary writes
        // its bytes unpadded, so a round trip holds only when they are exactly 40 bytes.
        byte[] uuid = new byte[40];
        bb.get(uuid);
        trackChecksum = new String(uuid);

        riderSetup = new RiderSetup();
        riderSetup.readBinary(bb);

        // This local count shadows the field. addFrame raises the field once per frame, and frames
        // are appended to any already held.
        int frameCount = bb.getInt();

        for (int i = 0; i < frameCount; i++) {
            RecordingFrame frame;
            // A RaceRecording needs RaceRecordingFrame so that each frame also reads its trailing
            // progress short.
            if (this instanceof RaceRecording)
                frame = new RaceRecordingFrame();
            else
                frame = new RecordingFrame();

            frame.loadBinary(bb);
            addFrame(frame);
        }
    }

    public int getByteSize() {
        // The per-frame sizes match RecordingFrame.saveBinary: a 4-byte time, four floats (16
        // bytes) and twelve shorts (24 bytes) make 44, and a race frame adds a 2-byte progress
        // short.
        return 100 + (this instanceof RaceRecording ? 46 * frameCount : 44 * frameCount);
    }

    public RecordingFrame interpolateFrame(long time) {
        RecordingFrame frame = new RecordingFrame();
        interpolateInto(frame, time);
        return frame;
    }

    protected void interpolateInto(RecordingFrame res, long time) {
        // search forward from the last cursor for the first frame at or after the given time
        frameIndex = cursor;

        // With timestamps 0, 100 and 200, time 150 and cursor 0, the loop stops at index 2, pairs
        // frames 1 and 2, and blends at 0.5. Time 250 also stops at index 2, because of the
        // frameCount - 1 limit, and clamps to the last frame.
        while (frameIndex < frameCount - 1 && frames.get(frameIndex).getTimestamp() < time)
            frameIndex++;

        // The cursor is kept one frame back so that the next call can still find the same pair.
        cursor = Math.max(frameIndex - 1, 0);

        if (frameIndex >= frameCount)
            blendFrames(res, frames.get(frameCount - 1), frames.get(frameCount - 1), time);
        else if (frameIndex <= 0)
            blendFrames(res, frames.get(0), frames.get(0), time);
        else
            blendFrames(res, frames.get(frameIndex - 1), frames.get(frameIndex), time);
    }

    public Type getPhysicsType() {
        return physicsType;
    }

    public int getPhysicsVersion() {
        return physicsVersion;
    }

    public long getEndTime() {
        return frames.get(frameCount - 1).getTimestamp();
    }

    public RiderSetup getRiderSetup() {
        return riderSetup;
    }

    public Texture getTexture() {
        return texture;
    }

    // maps a value of getVelocityX() to a timestamp, searching from the last result
    public long interpolateTime(float velocityX) {
        // velocityX is searched in place of time, so this assumes velocityX grows with frame
        // order. The walk goes forward from timeCursor when the current frame's value is below the
        // target, and backward otherwise.
        frameIndex = timeCursor;

        if (frames.get(frameIndex).getVelocityX() < velocityX) {
            while (frameIndex < frames.size() - 1 && frames.get(frameIndex).getVelocityX() < velocityX)
                frameIndex++;

            // For velocityX 0, 10 and 20 at timestamps 0, 100 and 200, target 15 from cursor 0
            // stops at index 2. The blend is (15 - 10) / (20 - 10) = 0.5 between timestamps 100
            // and 200.
            blend = MathUtils.clamp(
                (velocityX - frames.get(frameIndex - 1).getVelocityX())
                    / (frames.get(frameIndex).getVelocityX() - frames.get(frameIndex - 1).getVelocityX()),
                0,
                1
            );

            currentTime = Maths.lerpLong(frames.get(frameIndex - 1).getTimestamp(), frames.get(frameIndex).getTimestamp(), blend);
        }
        else {
            // The backward walk stops at the first frame whose value is not above the target. For
            // example, target 5 from index 2 stops at 0 and blends 0.5 between timestamps 0 and
            // 100.
            while (frameIndex > 0 && frames.get(frameIndex).getVelocityX() > velocityX)
                frameIndex--;
            // On the last frame the pair is the last two frames.
            frameIndex = Math.min(frameIndex, frames.size() - 2);

            blend = MathUtils.clamp(
                (velocityX - frames.get(frameIndex).getVelocityX())
                    / (frames.get(frameIndex + 1).getVelocityX() - frames.get(frameIndex).getVelocityX()),
                0,
                1
            );

            currentTime = Maths.lerpLong(frames.get(frameIndex).getTimestamp(), frames.get(frameIndex + 1).getTimestamp(), blend);
        }

        timeCursor = frameIndex;

        return currentTime;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getTrackChecksum() {
        return trackChecksum;
    }

    protected void blendFrames(RecordingFrame out, RecordingFrame a, RecordingFrame b, long time) {
        // One frame blended with itself (or two with one timestamp) has nothing to blend: a is kept.
        blend = b.getTimestamp() == a.getTimestamp() ? 0 : MathUtils.clamp((time - a.getTimestamp()) / ((float)(b.getTimestamp() - a.getTimestamp())), 0, 1);

        // Vector2.lerp changes startPosition in place and returns it, so lerpedPosition is
        // startPosition itself. Both vectors are reused for velocity below.
        startPosition.set(a.getPosX(), a.getPosY());
        endPosition.set(b.getPosX(), b.getPosY());
        out.setPosX((lerpedPosition = startPosition.lerp(endPosition, blend)).x);
        out.setPosY(lerpedPosition.y);
        out.setSteering(Maths.lerp(a.getSteering(), b.getSteering(), blend));
        out.setThrottle(Maths.lerp(a.getThrottle(), b.getThrottle(), blend));
        out.setGear(Maths.lerp(a.getGear(), b.getGear(), blend));
        out.setFrontSuspension(Maths.lerp(a.getFrontSuspension(), b.getFrontSuspension(), blend));
        out.setRearSuspension(Maths.lerp(a.getRearSuspension(), b.getRearSuspension(), blend));
        out.setBrake(Maths.lerp(a.getBrake(), b.getBrake(), blend));
        out.setClutch(Maths.lerpRange(a.getClutch(), b.getClutch(), blend));
        // Position y must be read from lerpedPosition before this line reloads startPosition with
        // velocity.
        startPosition.set(a.getVelocityX(), a.getVelocityY());
        endPosition.set(b.getVelocityX(), b.getVelocityY());
        out.setVelocityX((lerpedPosition = startPosition.lerp(endPosition, blend)).x);
        out.setVelocityY(lerpedPosition.y);
        out.setLean(Maths.lerp(a.getLean(), b.getLean(), blend));
        out.setPitch(Maths.lerp(a.getPitch(), b.getPitch(), blend));
        out.setRoll(Maths.lerp(a.getRoll(), b.getRoll(), blend));
        out.setYaw(Maths.lerp(a.getYaw(), b.getYaw(), blend));
        out.setSpeed(Maths.lerpRange(a.getSpeed(), b.getSpeed(), blend));
    }

    /**
     * Call this before replaying from an earlier time, because interpolateInto only searches
     * forward. timeCursor is left unchanged, since interpolateTime can walk backward on its own.
     */
    public void resetCursor() {
        cursor = 0;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public void saveBinary(ByteBuffer bb) {
        bb.putShort(physicsVersion);
        bb.putShort(physicsType.getId());
        // trackId must be a UUID string, or UUID.fromString throws IllegalArgumentException.
        bb.put(TrackFiles.uuidToBytes(UUID.fromString(trackId)));
        bb.put(trackChecksum.getBytes());
        riderSetup.saveBinary(bb);
        bb.putInt(frameCount);

        for (RecordingFrame frame : frames)
            frame.saveBinary(bb);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        physicsVersion = json.readValue("physicsversion", short.class, jsonData);
        physicsType = json.readValue("physicstype", Type.class, jsonData);
        trackId = json.readValue("trackid", String.class, jsonData);
        trackChecksum = json.readValue("tracksum", String.class, jsonData);
        riderSetup = json.readValue("ridersetup", RiderSetup.class, jsonData);
        // JSON frames are read as plain RecordingFrame and appended to the list. frameCount is
        // then resynced from the list size.
        frames.addAll(Arrays.asList(json.readValue("frames", RecordingFrame[].class, jsonData)));
        frameCount = frames.size();
    }

    @Override
    public void write(Json json) {
        json.writeValue("physicsversion", physicsVersion);
        json.writeValue("physicstype", physicsType);
        json.writeValue("trackid", trackId);
        json.writeValue("tracksum", trackChecksum);
        json.writeValue("ridersetup", riderSetup);
        json.writeValue("frames", frames.toArray(new RecordingFrame[frames.size()]));
    }
}
