/*
 * Holds one trigger's settings as a Sugar ORM record, so each int field is stored as a column of
 * that record. Every setter returns the same object, so several setters can be chained before the
 * record is saved.
 */
package com.fb.edgebar.model;

import com.orm.SugarRecord;

public class Trigger extends SugarRecord {

    private int backgroundColor;
    private int color;
    private int gravity;
    private int shape;
    private int location;
    private int sensitivity;
    private int size;
    /**
     * Stored as an int, 1 for true and 0 for false, and it starts at 0, so a new trigger is
     * disabled; isEnabled treats any stored value other than 1 as disabled.
     */
    private int enabled = 0;
    private int listIndex = 0;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public Trigger setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public int getGravity() {
        return gravity;
    }

    public Trigger setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public int getShape() {
        return shape;
    }

    public Trigger setShape(int shape) {
        this.shape = shape;
        return this;
    }

    public int getLocation() {
        return location;
    }

    public Trigger setLocation(int location) {
        this.location = location;
        return this;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public Trigger setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
        return this;
    }

    public int getSize() {
        return size;
    }

    public Trigger setSize(int size) {
        this.size = size;
        return this;
    }

    public boolean isEnabled() {
        return enabled == 1;
    }

    /**
     * Maps true to 1 and false to 0, the only two values this setter writes, and returns this so
     * it can be chained, e.g. new Trigger().setEnabled(true).setSize(size).
     */
    public Trigger setEnabled(boolean enabled) {
        this.enabled = enabled ? 1 : 0;
        return this;
    }
}
