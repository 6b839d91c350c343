/*
 * Holds the colour of each piece of a rider's gear plus a save timestamp, and moves them to and
 * from JSON (via libGDX Json.Serializable) and a fixed binary layout. The six gear colours fall
 * back to one of two palette entries whenever they are null: entry 1 for helmet, jersey and boots,
 * and entry 0 for goggles, pants and gloves. The getters and setters both keep this rule. The neck
 * brace colour is optional, and null means none. readBinary and writeBinary must stay in step: six
 * ARGB8888 ints, a neck brace int with -1 for none, then the date as a long, 36 bytes in all.
 */
package com.peltara.mx.player.rider;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import game.engine.core.util.ColorPalette;

import java.nio.ByteBuffer;
import java.util.Date;

public class RiderSetup implements Json.Serializable {
    /**
     * Starts at epoch zero until read or set. A JSON read without a saveddate key leaves it null,
     * and writeBinary covers that case.
     */
    private Date savedDate = new Date(0);
    private Color helmetColor = new Color(ColorPalette.getEntries()[1].getColor());
    private Color gogglesColor = new Color(ColorPalette.getEntries()[0].getColor());
    private Color jerseyColor = new Color(ColorPalette.getEntries()[1].getColor());
    private Color pantsColor = new Color(ColorPalette.getEntries()[0].getColor());
    private Color bootsColor = new Color(ColorPalette.getEntries()[1].getColor());
    private Color glovesColor = new Color(ColorPalette.getEntries()[0].getColor());
    /**
     * Null means the rider has no neck brace. Unlike the other colours, it has no palette
     * fallback.
     */
    private Color neckBraceColor = null;

    @Override
    public void read(Json json, JsonValue jsonValue) {
        // libGDX returns null for a missing key. The field is then left null until its getter puts
        // the palette default back on next access.
        helmetColor = json.readValue("helmetcolor", Color.class, jsonValue);
        gogglesColor = json.readValue("gogglescolor", Color.class, jsonValue);
        jerseyColor = json.readValue("jerseycolor", Color.class, jsonValue);
        pantsColor = json.readValue("pantscolor", Color.class, jsonValue);
        bootsColor = json.readValue("bootscolor", Color.class, jsonValue);
        glovesColor = json.readValue("glovescolor", Color.class, jsonValue);
        neckBraceColor = json.readValue("neckbracecolor", Color.class, jsonValue);
        savedDate = json.readValue("saveddate", Date.class, jsonValue);
    }

    /**
     * Field order must match writeBinary exactly. Colours are decoded into the existing Color
     * instances (a null one gets its default first), so anyone holding those objects sees the new
     * values.
     */
    public void readBinary(ByteBuffer buffer) {
        // read colors first
        Color.argb8888ToColor(getHelmetColor(), buffer.getInt());
        Color.argb8888ToColor(getGogglesColor(), buffer.getInt());
        Color.argb8888ToColor(getJerseyColor(), buffer.getInt());
        Color.argb8888ToColor(getPantsColor(), buffer.getInt());
        Color.argb8888ToColor(getBootsColor(), buffer.getInt());
        Color.argb8888ToColor(getGlovesColor(), buffer.getInt());

        // read neck brace color, -1 means none
        int neckBraceColor = buffer.getInt();
        // Opaque white packs to 0xFFFFFFFF, which is -1, so it reads back as no neck brace. On -1
        // the neck brace is cleared.
        if (neckBraceColor != -1) {
            // A new Color is made because the field may be null. Decoding into an instance handed
            // over by setNeckBraceColor would change the caller's object.
            this.neckBraceColor = new Color();
            Color.argb8888ToColor(this.neckBraceColor, neckBraceColor);
        } else {
            this.neckBraceColor = null;
        }

        // read saved date
        savedDate = new Date(buffer.getLong());
    }

    @Override
    public void write(Json json) {
        json.writeValue("helmetcolor", getHelmetColor());
        json.writeValue("gogglescolor", getGogglesColor());
        json.writeValue("jerseycolor", getJerseyColor());
        json.writeValue("pantscolor", getPantsColor());
        json.writeValue("bootscolor", getBootsColor());
        json.writeValue("glovescolor", getGlovesColor());
        json.writeValue("neckbracecolor", getNeckBraceColor());
        json.writeValue("saveddate", getSavedDate());
    }

    /**
     * Writes 36 bytes in the order readBinary expects; with less room left in the buffer,
     * ByteBuffer throws BufferOverflowException. The getters are used so that a null gear colour
     * is written as its default.
     */
    public void writeBinary(ByteBuffer buffer) {
        // write colors first
        buffer.putInt(Color.argb8888(getHelmetColor()));
        buffer.putInt(Color.argb8888(getGogglesColor()));
        buffer.putInt(Color.argb8888(getJerseyColor()));
        buffer.putInt(Color.argb8888(getPantsColor()));
        buffer.putInt(Color.argb8888(getBootsColor()));
        buffer.putInt(Color.argb8888(getGlovesColor()));

        // write neck brace color, -1 means none
        buffer.putInt(getNeckBraceColor() != null ? Color.argb8888(getNeckBraceColor()) : -1);

        // write save date
        Date date = getSavedDate();
        // A missing date is stamped with the current time so that the long slot is always filled.
        if (date == null) {
            date = new Date();
        }
        buffer.putLong(date.getTime());
    }

    /**
     * Like the other gear getters, replaces a null field with a new palette colour and keeps it.
     * The same instance is then returned on later calls and is the one readBinary decodes into.
     */
    public Color getBootsColor() {
        if (bootsColor == null) {
            bootsColor = new Color(ColorPalette.getEntries()[1].getColor());
        }
        return bootsColor;
    }

    public Color getGlovesColor() {
        if (glovesColor == null) {
            glovesColor = new Color(ColorPalette.getEntries()[0].getColor());
        }
        return glovesColor;
    }

    public Color getGogglesColor() {
        if (gogglesColor == null) {
            gogglesColor = new Color(ColorPalette.getEntries()[0].getColor());
        }
        return gogglesColor;
    }

    public Color getHelmetColor() {
        if (helmetColor == null) {
            helmetColor = new Color(ColorPalette.getEntries()[1].getColor());
        }
        return helmetColor;
    }

    public Color getJerseyColor() {
        if (jerseyColor == null) {
            jerseyColor = new Color(ColorPalette.getEntries()[1].getColor());
        }
        return jerseyColor;
    }

    /**
     * May return null, which callers must treat as no neck brace.
     */
    public Color getNeckBraceColor() {
        return neckBraceColor;
    }

    public Color getPantsColor() {
        if (pantsColor == null) {
            pantsColor = new Color(ColorPalette.getEntries()[0].getColor());
        }
        return pantsColor;
    }

    /**
     * Can be null after a JSON read that had no saveddate key.
     */
    public Date getSavedDate() {
        return savedDate;
    }

    /**
     * Stores the given instance itself, with no copy. Null restores the palette default, as in the
     * other gear setters, so no setter leaves a gear field null.
     */
    public void setBootsColor(Color c) {
        if (c != null) {
            bootsColor = c;
        } else {
            bootsColor = new Color(ColorPalette.getEntries()[1].getColor());
        }
    }

    public void setGlovesColor(Color c) {
        if (c != null) {
            glovesColor = c;
        } else {
            glovesColor = new Color(ColorPalette.getEntries()[0].getColor());
        }
    }

    public void setGogglesColor(Color c) {
        if (c != null) {
            gogglesColor = c;
        } else {
            gogglesColor = new Color(ColorPalette.getEntries()[0].getColor());
        }
    }

    public void setHelmetColor(Color c) {
        if (c != null) {
            helmetColor = c;
        } else {
            helmetColor = new Color(ColorPalette.getEntries()[1].getColor());
        }
    }

    public void setJerseyColor(Color c) {
        if (c != null) {
            jerseyColor = c;
        } else {
            jerseyColor = new Color(ColorPalette.getEntries()[1].getColor());
        }
    }

    /**
     * Accepts null to remove the neck brace.
     */
    public void setNeckBraceColor(Color neckBraceColor) {
        this.neckBraceColor = neckBraceColor;
    }

    public void setPantsColor(Color c) {
        if (c != null) {
            pantsColor = c;
        } else {
            pantsColor = new Color(ColorPalette.getEntries()[0].getColor());
        }
    }

    public void setSavedDate(Date savedDate) {
        this.savedDate = savedDate;
    }
}
