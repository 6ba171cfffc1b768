/*
 * A persisted record that holds only a string map key for a custom icon.
 */
package com.fb.edgebar.model;

import com.orm.SugarRecord;

public class CustomIcon extends SugarRecord {
    private String mapKey;

    public String getMapKey() {
        return mapKey;
    }

    public CustomIcon setMapKey(String mapKey) {
        this.mapKey = mapKey;
        return this;
    }
}
