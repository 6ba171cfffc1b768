/*
 * A persisted home-screen widget placed in a sidebar, stored by app widget id together with X and
 * Y values. On load each record is given its provider info from the system AppWidgetManager, which
 * is held in memory only. Two widgets are equal when their app widget ids match.
 */
package com.fb.edgebar.model;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

public class Widget extends EntryModel {

    private int appWidgetId;
    private int appWidgetX;
    private int appWidgetY;

    /**
     * Not stored. It is set only by getAll, so records loaded any other way hold null here.
     */
    @Ignore
    private AppWidgetProviderInfo widgetProviderInfo;

    public static ArrayList<Widget> getAll(Context context, long sidebarId) {
        ArrayList<Widget> models = new ArrayList<>();

        List<Widget> list = Widget.find(
                Widget.class,
                " sidebar_id = ? ",
                String.valueOf(sidebarId));

        // Uses the application context so the manager is not tied to a short-lived context passed
        // in by the caller.
        AppWidgetManager manager = AppWidgetManager.getInstance(context.getApplicationContext());

        for (Widget w : list) {
            // Asks the system for each widget's provider info by id, one lookup per row.
            w.setWidgetProviderInfo(manager.getAppWidgetInfo(w.getAppWidgetId()));
            models.add(w);
        }
        return models;
    }

    public AppWidgetProviderInfo getWidgetProviderInfo() {
        return widgetProviderInfo;
    }

    public Widget setWidgetProviderInfo(AppWidgetProviderInfo widgetProviderInfo) {
        this.widgetProviderInfo = widgetProviderInfo;
        return this;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public Widget setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
        return this;
    }

    public int getAppWidgetX() {
        return appWidgetX;
    }

    public Widget setAppWidgetX(int appWidgetX) {
        this.appWidgetX = appWidgetX;
        return this;
    }

    public int getAppWidgetY() {
        return appWidgetY;
    }

    public Widget setAppWidgetY(int appWidgetY) {
        this.appWidgetY = appWidgetY;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only the widget id. Position, sidebar and record id are ignored.
        return o != null && o instanceof Widget && ((Widget) o).appWidgetId == appWidgetId;
    }


}
