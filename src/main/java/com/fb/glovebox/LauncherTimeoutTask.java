package com.fb.glovebox;

/**
 * Launches the item of an AppLauncherActivity once the keyguard dismissal had time to take effect.
 */
class LauncherTimeoutTask implements Runnable {

	private final AppLauncherActivity mActivity;

	LauncherTimeoutTask(AppLauncherActivity activity) {
		mActivity = activity;
	}

	@Override
	public void run() {
		// Holds the activity strongly until the task has run.
		mActivity.launchByType();
	}
}
