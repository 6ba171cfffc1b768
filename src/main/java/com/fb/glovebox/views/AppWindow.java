/*
 * The constructor inflates the window's layout and creates a widget host. show adds the view to
 * the WindowManager as a system alert that takes no focus and starts the host listening.
 * updateView binds a fresh widget id for the item's provider, and close removes the window, stops
 * the host and frees the id. The window holds at most one widget id at a time, and -1 means none.
 */
package com.fb.glovebox.views;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fb.glovebox.R;
import com.fb.glovebox.classes.SidebarItemInfo;

/**
 * A floating window over other apps that shows the widget of one item, with its title and a
 * close control.
 */
public class AppWindow {

	private final Context mContext;
	private final WindowManager mWindowManager;
	private final SidebarItemInfo mItem;
	private final int mWindowKey;
	private final View mWindow;
	private final AppWidgetHost mHost;
	private int mAppWidgetId = -1;

	public AppWindow(Context context, WindowManager windowManager, SidebarItemInfo item, int windowKey) {
		mContext = context;
		mWindowManager = windowManager;
		mItem = item;
		mWindowKey = windowKey;
		mWindow = LayoutInflater.from(context).inflate(R.layout.app_window, null);
		// Every AppWindow uses the same host id, 1234.
		mHost = new AppWidgetHost(context, 1234);
	}

	public int getWindowKey() {
		return mWindowKey;
	}

	public void setWidgetViewListener(View.OnClickListener listener) {
		mWindow.findViewById(R.id.window_close).setOnClickListener(listener);
	}

	public void show() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		mWindowManager.addView(mWindow, params);
		mHost.startListening();
	}

	/** Fills the window with the title and the widget of the item's provider, when installed. */
	public void updateView() {
		((TextView) mWindow.findViewById(R.id.window_title)).setText(mItem.title);
		AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
		for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
			if (info.provider.getPackageName().equals(mItem.packageName) && info.provider.getClassName().equals(mItem.className)) {
				// The previous id is freed before a new one is allocated, so repeated updates do
				// not pile up bound ids.
				if (mAppWidgetId != -1) mHost.deleteAppWidgetId(mAppWidgetId);
				mAppWidgetId = mHost.allocateAppWidgetId();
				// The bind can be refused when the user has not allowed it; the host view is
				// created either way.
				manager.bindAppWidgetIdIfAllowed(mAppWidgetId, info.provider);
				ViewGroup content = (ViewGroup) mWindow.findViewById(R.id.window_content);
				content.removeAllViews();
				content.addView(mHost.createView(mContext, mAppWidgetId, info));
				// Only the first provider that matches is used; with no match the content keeps
				// what it showed before.
				return;
			}
		}
	}

	public void close() {
		// Expects show to have run, because WindowManager throws when asked to remove a view it
		// never added.
		mWindowManager.removeView(mWindow);
		mHost.stopListening();
		if (mAppWidgetId != -1) mHost.deleteAppWidgetId(mAppWidgetId);
	}
}
