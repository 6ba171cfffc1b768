/*
 * A persisted launcher shortcut stored as an intent URI with a name and icon data. It is equal to
 * another shortcut when their intent URIs match, and it is loaded per sidebar with one query.
 */
package com.fb.edgebar.model;

import java.util.List;

public class Shortcut extends EntryModel {
    private String intentUri;

    /**
     * Holds the label. The label accessors are overridden to use this field because the base label
     * is not persisted.
     */
    private String name;
    private int iconRes;
    private String iconResName;

    @Override
    public boolean equals(Object o) {
        if (o instanceof Shortcut) {
            Shortcut other = (Shortcut) o;
            // If either URI is null the shortcuts are unequal.
            return other.intentUri != null && intentUri != null && other.intentUri.equals(intentUri);
        }
        return false;
    }

    /**
     * No post-processing is needed, unlike actions, because the label is already stored in the
     * name column.
     */
    public static List<Shortcut> getAll(long sidebarId) {
        return Shortcut.find(Shortcut.class, " sidebar_id = ? ", String.valueOf(sidebarId));
    }

    public String getIntentUri() {
        return intentUri;
    }

    public Shortcut setIntentUri(String intentUri) {
        this.intentUri = intentUri;
        return this;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public EntryModel setLabel(String name) {
        this.name = name;
        return this;
    }

    public String getIconResName() {
        return iconResName;
    }

    public Shortcut setIconResName(String iconResName) {
        this.iconResName = iconResName;
        return this;
    }

    /**
     * Returns the stored integer icon resource. No setter exists, so it only holds values already
     * in the table.
     */
    public int getLegacyIconRes() {
        return iconRes;
    }
}
