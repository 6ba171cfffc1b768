/*
 * A panel or folder that groups sidebar entries. Its children come from the app, shortcut, action,
 * widget and folder tables, looked up by this container's id as their parent id. They are gathered
 * into one list sorted by list index, and the list is reversed when the stack-from-bottom
 * preference is on.
 */
package com.fb.edgebar.model;

import android.content.Context;

import com.fb.companion.util.Preferences;
import com.fb.glovebox.R;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EntryContainer extends EntryModel {

    @Ignore
    public final static int TYPE_PANEL = 0;
    @Ignore
    public final static int TYPE_FOLDER = 1;


    private int type; // Panel or folder
    private int icon;
    private int color;
    private int enabled;
    private String labelContainer;

    /**
     * Cache filled by loadEntries. It stays empty until that method runs.
     */
    @Ignore
    private ArrayList<EntryModel> entries = new ArrayList<>();

    public ArrayList<EntryModel> getEntries() {
        return entries;
    }

    /**
     * Clears first so repeated calls do not pile up duplicates. It must run after the record has
     * an id, because children are found by that id.
     */
    public void loadEntries(Context context) {

        entries.clear();
        entries.addAll(EntryContainer.getEntryContainer(context, getId()));

        Preferences prefs = new Preferences(context);
        if (prefs.getBoolean(R.string.key_stack_from_bottom)) {
            Collections.reverse(entries);
        }
    }

    /**
     * Orders containers by list index. Any object that is not an EntryContainer gets -1, so it
     * sorts ahead of containers with index 0 or more. For example, a shortcut against a container
     * at index 2 gives -1 - 2 = -3.
     */
    public static class SidebarIndexComparator implements Comparator<Object> {

        public final int compare(Object a, Object b) {
            int one = getIndex(a);
            int two = getIndex(b);

            return one - two;
        }

        public int getIndex(Object o) {

            int index = -1;

            if (o instanceof EntryContainer) {
                index = ((EntryContainer) o).getListIndex();
            }
            return index;
        }
    }


    @Override
    public String getLabel() {
        return labelContainer;
    }

    @Override
    public EntryContainer setLabel(String label) {
        this.labelContainer = label;
        return this;
    }

    public int getType() {
        return type;
    }

    public EntryContainer setType(int type) {
        this.type = type;
        return this;
    }

    public boolean getEnabled() {
        return enabled == 1;
    }

    public EntryContainer setEnabled(boolean enabled) {
        this.enabled = enabled ? 1 : 0;
        return this;
    }


    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof EntryContainer) {
            return ((EntryContainer) o).getId().equals(this.getId());
        }
        return false;
    }


    /**
     * The order of the addAll calls matters only for ties: Collections.sort is stable, so two
     * entries sharing index 3 keep their source order, with apps before shortcuts. Among
     * containers only folders (type 1) are returned, so nested panels are left out.
     */
    public static ArrayList<EntryModel> getEntryContainer(Context context, long sidebarId) {
        ArrayList<EntryModel> entries = new ArrayList<>();

        entries.addAll(App.getAll(context, sidebarId));
        entries.addAll(Shortcut.getAll(sidebarId));
        entries.addAll(MeteorAction.getAll(context, sidebarId));
        entries.addAll(Widget.getAll(context, sidebarId));

        entries.addAll(EntryContainer.find(EntryContainer.class, " sidebar_id = ? AND type = ? ", String.valueOf(sidebarId), String.valueOf(EntryContainer.TYPE_FOLDER)));


        Collections.sort(entries, new EntryComparator());

        return entries;
    }


}
