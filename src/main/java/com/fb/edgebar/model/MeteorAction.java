/*
 * A built-in sidebar action, such as a blank space, home, floating widgets or a folder, identified
 * by an integer action id. Loading fills each record's label from string resources, since labels
 * are not stored. Static helpers map an action id to its label and its drawable.
 */
package com.fb.edgebar.model;

import android.content.Context;

import com.fb.glovebox.R;

import java.util.ArrayList;
import java.util.List;

public class MeteorAction extends EntryModel {

    public static final int ACTION_BLANK = 0;
    public static final int ACTION_HOME = 1;
    public static final int ACTION_WIDGET = 2;
    public static final int ACTION_FOLDER = 3;

    private int actionId;

    /**
     * No-arg constructor used when records are built from query rows.
     */
    public MeteorAction() {
    }

    public MeteorAction(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

    public MeteorAction setActionId(int actionId) {
        this.actionId = actionId;
        return this;
    }

    public static ArrayList<MeteorAction> getAll(Context context, long sidebarId) {
        ArrayList<MeteorAction> models = new ArrayList<>();

        List<MeteorAction> list = MeteorAction.find(
                MeteorAction.class,
                " sidebar_id = ? ",
                String.valueOf(sidebarId));

        for (MeteorAction m : list) {
            // The base label field is not persisted, so it is rebuilt from the action id each time
            // records load.
            m.setLabel(getLabel(context, m.getActionId()));
            models.add(m);
        }
        return models;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only the action id, so two home actions saved under different sidebars
        // still count as equal.
        return o != null && o instanceof MeteorAction && ((MeteorAction)o).getActionId() == getActionId();
    }

    /**
     * An action id outside the four constants falls through the switch and gives an empty string.
     */
    public static String getLabel(Context context, int actionId) {
        String label = "";

        switch (actionId) {
            case ACTION_BLANK:
                label = context.getString(R.string.action_blank);
                break;
            case ACTION_HOME:
                label = context.getString(R.string.action_home);
                break;
            case ACTION_WIDGET:
                label = context.getString(R.string.action_widget);
                break;
            case ACTION_FOLDER:
                label = context.getString(R.string.action_folder);
                break;
        }
        return label;
    }

    /**
     * An unknown action id gives 0, which matches no drawable.
     */
    public static int getResIcon(int actionId) {

        int res = 0;
        switch (actionId) {
            case ACTION_BLANK:
                res = R.drawable.actions_space;
                break;
            case ACTION_HOME:
                res = R.drawable.actions_home;
                break;
            case ACTION_WIDGET:
                res = R.drawable.actions_floating_widgets;
                break;
            case ACTION_FOLDER:
                res = R.drawable.actions_folder;
                break;
        }

        return res;
    }

}
