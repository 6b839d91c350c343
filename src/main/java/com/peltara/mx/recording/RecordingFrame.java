/*
 * Holds one sampled state of bike and rider: a timestamp plus position, velocity, orientation,
 * controls and suspension. Recording fills frames through the setters and blends pairs of them
 * through the getters. Each frame converts to and from a fixed 44-byte binary record and a compact
 * JSON object, with separate encodings. Binary narrows most values to scaled shorts through
 * TrackFiles. JSON passes them through Maths conversions under single-letter keys, and packs
 * velocity and position as vectors.
 */
package com.peltara.mx.recording;

import game.engine.core.util.Maths;
import game.engine.core.util.TrackFiles;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.nio.ByteBuffer;

public class RecordingFrame implements Json.Serializable {
    /**
     * This vector is static and so shared by every frame. It carries a value only within one read
     * or write call and holds no frame data between calls.
     */
    private static final Vector2 scratchVector = new Vector2();
    private long timestamp;
    /**
     * These values are set by Recording.blendFrames or by the loaders below, and none is
     * range-checked here.
     */
    private float posX, posY, steering, throttle, gear, frontSuspension, rearSuspension, brake, clutch, velocityX, velocityY, lean, pitch, roll, yaw, speed;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setFrontSuspension(float frontSuspension) {
        this.frontSuspension = frontSuspension;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSteering(float steering) {
        this.steering = steering;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setGear(float gear) {
        this.gear = gear;
    }

    public void saveBinary(ByteBuffer bb) {
        // TrackFiles.encodeTime squeezes the timestamp into an int, so binary holds it in 4 bytes
        // while JSON keeps the full long.
        bb.putInt(TrackFiles.encodeTime(timestamp));
        // Velocity and position stay full floats. The other twelve values become 2-byte shorts,
        // giving 4 + 16 + 24 = 44 bytes in all.
        bb.putFloat(velocityX);
        bb.putFloat(velocityY);
        bb.putShort(TrackFiles.encodeScaled(lean));
        bb.putShort(TrackFiles.encodeScaled(pitch));
        bb.putShort(TrackFiles.encodeScaled(roll));
        bb.putShort(TrackFiles.encodeScaled(speed));
        bb.putShort(TrackFiles.encodeScaled(yaw));
        bb.putFloat(posX);
        bb.putFloat(posY);
        bb.putShort(TrackFiles.encodeScaled(steering));
        bb.putShort(TrackFiles.encodeScaled(throttle));
        bb.putShort(TrackFiles.encodeScaled(brake));
        bb.putShort(TrackFiles.encodeScaled(clutch));
        bb.putShort(TrackFiles.encodeScaled(gear));
        bb.putShort(TrackFiles.encodeScaled(frontSuspension));
        bb.putShort(TrackFiles.encodeScaled(rearSuspension));
    }

    public void loadBinary(ByteBuffer bb) {
        // Fields are read in exactly the order saveBinary writes them. Reordering either side
        // shifts every later value and, inside a recording, every following frame.
        timestamp = TrackFiles.decodeTime(bb.getInt());
        velocityX = bb.getFloat();
        velocityY = bb.getFloat();
        lean = TrackFiles.decodeScaled(bb.getShort());
        pitch = TrackFiles.decodeScaled(bb.getShort());
        roll = TrackFiles.decodeScaled(bb.getShort());
        speed = TrackFiles.decodeScaled(bb.getShort());
        yaw = TrackFiles.decodeScaled(bb.getShort());
        posX = bb.getFloat();
        posY = bb.getFloat();
        steering = TrackFiles.decodeScaled(bb.getShort());
        throttle = TrackFiles.decodeScaled(bb.getShort());
        brake = TrackFiles.decodeScaled(bb.getShort());
        clutch = TrackFiles.decodeScaled(bb.getShort());
        gear = TrackFiles.decodeScaled(bb.getShort());
        frontSuspension = TrackFiles.decodeScaled(bb.getShort());
        rearSuspension = TrackFiles.decodeScaled(bb.getShort());
    }

    public float getBrake() {
        return brake;
    }

    public float getClutch() {
        return clutch;
    }

    public float getRearSuspension() {
        return rearSuspension;
    }

    public float getLean() {
        return lean;
    }

    public float getVelocityX() {
        return velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    public float getYaw() {
        return yaw;
    }

    public float getThrottle() {
        return throttle;
    }

    public float getSpeed() {
        return speed;
    }

    public float getFrontSuspension() {
        return frontSuspension;
    }

    public float getRoll() {
        return roll;
    }

    public float getPitch() {
        return pitch;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getSteering() {
        return steering;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getGear() {
        return gear;
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Key "a" holds the raw long timestamp, not the int time encoding used in binary.
        timestamp = json.readValue("a", long.class, jsonData);

        // Key "b" packs velocity X and Y into one vector, which is copied through scratchVector
        // into the two fields.
        scratchVector.set(json.readValue("b", Vector2.class, jsonData));
        velocityX = scratchVector.x;
        velocityY = scratchVector.y;

        lean = json.readValue("c", float.class, jsonData);
        pitch = json.readValue("d", float.class, jsonData);
        roll = json.readValue("e", float.class, jsonData);
        speed = json.readValue("f", float.class, jsonData);
        yaw = json.readValue("g", float.class, jsonData);

        // Key "h" packs position the same way.
        scratchVector.set(json.readValue("h", Vector2.class, jsonData));
        posX = scratchVector.x;
        posY = scratchVector.y;

        steering = json.readValue("i", float.class, jsonData);
        throttle = json.readValue("j", float.class, jsonData);
        brake = json.readValue("k", float.class, jsonData);
        clutch = json.readValue("l", float.class, jsonData);
        gear = json.readValue("m", float.class, jsonData);
        frontSuspension = json.readValue("n", float.class, jsonData);
        rearSuspension = json.readValue("o", float.class, jsonData);
    }

    public void setBrake(float brake) {
        this.brake = brake;
    }

    public void setClutch(float clutch) {
        this.clutch = clutch;
    }

    public void setRearSuspension(float rearSuspension) {
        this.rearSuspension = rearSuspension;
    }

    public void setLean(float lean) {
        this.lean = lean;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    @Override
    public void write(Json json) {
        // Keys must match read letter for letter. Speed, clutch, position and velocity go through
        // toStoredSigned, and the rest through toStored.
        json.writeValue("a", timestamp);
        // scratchVector is filled and written at once, then reused for position under "h".
        json.writeValue("b", scratchVector.set(Maths.toStoredSigned(velocityX), Maths.toStoredSigned(velocityY)));
        json.writeValue("c", Maths.toStored(lean));
        json.writeValue("d", Maths.toStored(pitch));
        json.writeValue("e", Maths.toStored(roll));
        json.writeValue("f", Maths.toStoredSigned(speed));
        json.writeValue("g", Maths.toStored(yaw));
        json.writeValue("h", scratchVector.set(Maths.toStoredSigned(posX), Maths.toStoredSigned(posY)));
        json.writeValue("i", Maths.toStored(steering));
        json.writeValue("j", Maths.toStored(throttle));
        json.writeValue("k", Maths.toStored(brake));
        json.writeValue("l", Maths.toStoredSigned(clutch));
        json.writeValue("m", Maths.toStored(gear));
        json.writeValue("n", Maths.toStored(frontSuspension));
        json.writeValue("o", Maths.toStored(rearSuspension));
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setThrottle(float throttle) {
        this.throttle = throttle;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }
}
