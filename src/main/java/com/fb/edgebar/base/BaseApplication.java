package com.fb.edgebar.base;

import android.app.Application;

import org.acra.ACRA;

/**
 * The app's start-up work: crash reporting as the subclass's @ReportsCrashes sets it.
 */
public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Reads the crash-reporting settings of the running Application subclass.
		ACRA.init(this);
	}
}
