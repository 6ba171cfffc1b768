package com.fb.glovebox;

import android.view.View;

/**
 * Tapping the floating window's close control stops the service that shows it.
 */
class WidgetViewListener implements View.OnClickListener {

	private final WidgetTestService mService;

	WidgetViewListener(WidgetTestService service) {
		mService = service;
	}

	@Override
	public void onClick(View v) {
		// stopSelf with no id stops the service whatever start commands it has had.
		mService.stopSelf();
	}
}
