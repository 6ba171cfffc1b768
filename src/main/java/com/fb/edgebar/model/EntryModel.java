/*
 * The common base for sidebar entries. It holds the parent sidebar id that the child queries
 * filter on and the list index that gives display order, and it supplies a comparator plus a bulk
 * save that rewrites indexes to match a list's order.
 */
package com.fb.edgebar.model;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.Comparator;

public abstract class EntryModel extends SugarRecord {

    private long sidebarId;
    /**
     * Starts at -1, so entries that were never ordered sort before any saved position.
     */
    private int listIndex = -1;

    /**
     * In memory only. Subclasses either override the label accessors to use a persisted field or
     * fill the label after loading.
     */
    @Ignore
    private String label = "";

    /**
     * Writes positions 0, 1, 2 and onward in the list's current order and saves each record, one
     * write per entry. A list of [B, A] stores B at 0 and A at 1.
     */
    public static void saveOrder(ArrayList<EntryModel> list) {
        int index = 0;
        for (EntryModel m : list) {
            m.setListIndex(index).save();
            index++;
        }
    }

    public int getListIndex() {
        return listIndex;
    }

    public EntryModel setListIndex(int listIndex) {
        this.listIndex = listIndex;
        return this;
    }

    public long getParentId() {
        return sidebarId;
    }

    public EntryModel setParentId(long sidebar) {
        this.sidebarId = sidebar;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public EntryModel setLabel(String label) {
        this.label = label;
        return this;
    }



    /**
     * Sorts by list index in ascending order. Both arguments must be EntryModel instances, or the
     * casts throw ClassCastException.
     */
    public static class EntryComparator implements Comparator<Object> {

        public int compare(Object a, Object b) {

            int one = ((EntryModel)a).getListIndex();
            int two = ((EntryModel)b).getListIndex();

            return one - two;
        }
    }

}
