/*
 * A persisted record marking one app component as blacklisted or not. It keeps a ResolveInfo in
 * memory only, for display or launching, and two records count as equal when their component names
 * match.
 */
package com.fb.edgebar.model;

import android.content.pm.ResolveInfo;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Blacklist extends SugarRecord {
    private String componentName;

    public String getComponentName() {
        return componentName;
    }

    public Blacklist setComponentName(String componentName) {
        this.componentName = componentName;
        return this;
    }

    /**
     * Stored as 1 or 0 rather than a boolean. isBlacklisted treats any value other than 1 as
     * false.
     */
    private int blacklisted;

    public boolean isBlacklisted() {
        return blacklisted == 1;
    }

    public Blacklist setIsBlacklisted(boolean blacklisted) {
        this.blacklisted = blacklisted ? 1 : 0;
        return this;
    }

    @Ignore
    private ResolveInfo resolveInfo;

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public Blacklist setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Blacklist) {
            Blacklist other = (Blacklist) o;
            // If either name is null the records are unequal, so two unnamed records never match.
            return other.componentName != null && componentName != null && other.componentName.equals(componentName);
        }
        return false;
    }
}
