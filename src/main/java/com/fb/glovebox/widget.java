/*
 * Hosts one saved app widget as the whole screen: the launching intent's "uri" extra is parsed
 * back into an Intent, its widget id is read and looked up for provider info, and a host view
 * built under host id 1234 becomes the content view. Listening starts in onCreate and stops in
 * onDestroy, and any exception during setup is logged before the activity finishes.
 */
package com.fb.glovebox;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Shows the widget saved by appsList: the "uri" extra is the saved picker result, which holds the
 * widget id allocated from host 1234.
 */
public class widget extends Activity {

	private AppWidgetHost mAppWidgetHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent saved = Intent.parseUri(getIntent().getStringExtra("uri"), 0);
			int appWidgetId = saved.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
			mAppWidgetHost = new AppWidgetHost(this, 1234);
			mAppWidgetHost.startListening();
			AppWidgetHostView hostView = mAppWidgetHost.createView(this, appWidgetId, info);
			setContentView(hostView);
		} catch (Exception e) {
			Log.e("widget", String.valueOf(e.getMessage()));
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onCreate that threw before the host was assigned.
		if (mAppWidgetHost != null) mAppWidgetHost.stopListening();
	}
}
