/*
 * Shows one floating window for a sidebar item passed in the start intent, after copying the
 * item's package, class, type and title into a ConfigStore. Each start closes any window already
 * held and opens a fresh AppWindow. A start with no item stops the service.
 */
package com.fb.glovebox;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

import com.fb.glovebox.classes.SidebarItemInfo;
import com.fb.glovebox.util.ActivityUtils;
import com.fb.glovebox.util.ConfigStore;
import com.fb.glovebox.views.AppWindow;

public class WidgetTestService extends Service {
	private WindowManager windowManager;
	private Context appContext;
	private AppWindow widgetView;

	/**
	 * Extra key under which senders put the SidebarItemInfo parcelable; it must match the key read
	 * in onStartCommand.
	 */
	public static String  WIDGET_EXTRA_KEY = "widgeitem";
	
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the held window so it does not stay on screen after the service is gone.
		if(widgetView != null) widgetView.close();
		widgetView = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// A sticky restart delivers a null intent
		SidebarItemInfo info = intent == null ? null : intent.getParcelableExtra(WIDGET_EXTRA_KEY);
		
		// A missing item, from a sticky restart or an absent extra, stops the service rather than
		// opening an empty window.
		if(info == null) stopSelf();
		else {
			ConfigStore configStore = new ConfigStore(appContext);
			configStore.setWidgetPackage(info.packageName);
			configStore.setWidgetClass(info.className);
			configStore.setType(info.type);
			configStore.setTitle(info.title);
			
			// Only one window reference is kept, so the old window is closed before it is
			// replaced.
			if(widgetView != null) widgetView.close();
			widgetView = new AppWindow(
				appContext,
				windowManager,
				info,
				ActivityUtils.findWindowKey(configStore.getKey())
			);

			widgetView.setWidgetViewListener(new WidgetViewListener(this));
			widgetView.show();
			widgetView.updateView();
		}
		
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
