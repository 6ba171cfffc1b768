/*
 * A persisted colour theme holding a background colour, a floating-label colour, an elevation flag
 * and a stored alpha value.
 */
package com.fb.edgebar.model;

import com.orm.SugarRecord;

public class CustomTheme extends SugarRecord {
    private int backgroundColor;
    private int floatLabelColor;
    private boolean elevated;
    private int alpha;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public CustomTheme setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * Returns the alpha column as stored. No setter exists, so it can only hold values already in
     * the table.
     */
    @Deprecated
    public int getAlphaLegacy() {
        return alpha;
    }

    public boolean isElevated() {
        return elevated;
    }

    public CustomTheme setElevated(boolean elevated) {
        this.elevated = elevated;
        return this;
    }

    public int getFloatLabelColor() {
        return floatLabelColor;
    }

    public CustomTheme setFloatLabelColor(int floatLabelColor) {
        this.floatLabelColor = floatLabelColor;
        return this;
    }
}
