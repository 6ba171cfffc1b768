/*
 * Short-lived activity that reads a SidebarItemInfo and an action code from its intent and
 * performs one launch. onCreate either calls launchByType directly or, when the open-over-lock
 * preference is on and the keyguard counts as locked, posts LauncherTimeoutTask after 100 ms.
 * launchByType picks app details, home, an exact component, a checked app launch or a URI shortcut
 * from the action and the item's type, finishing after each. Launches routed through
 * startActivitySafely play the pop animation when the effects preference is set.
 */
package com.fb.glovebox;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Toast;

import com.fb.androidhelper.preferences.DataManager;
import com.fb.glovebox.classes.SidebarItemInfo;
import com.fb.glovebox.util.ActivityUtils;

import java.util.List;

public class AppLauncherActivity extends Activity {
	
	private SidebarItemInfo sidebarItem;
	/**
	 * Compared with the "maction" extra; any other value, including the -1 default, falls through
	 * to the item type.
	 */
	public static int ACTION_TYPE_APP = 444;
	public static int ACTION_TYPE_SHORTCUT = 555;
	private int action;
	
	private DataManager dataManager;
	
	final void launchByType() {
		// No item in the intent: close without launching.
		if (sidebarItem == null) {
			finish();
			return;
		}
		
		// App-details requests ignore the item type.
		if (action == ACTION_TYPE_APP) {
			openAppDetails();
			finish();
			return;
		}
			
		// Type -1 opens the home screen, 1 an app and 2 a shortcut URI; any other type launches
		// nothing and leaves the activity open.
		if (sidebarItem.type == -1){
			launchHome();
			finish();
		}
		else if (sidebarItem.type == 1){
			// Hidden items and shortcut actions start the exact component, possibly clearing its
			// task, instead of the install-checked launch.
			if (sidebarItem.hidden || action == ACTION_TYPE_SHORTCUT) {
				launchComponent();
				finish();
			} else {
				launchApp();
				finish();
			}
		}	
		else if (sidebarItem.type == 2){
			launchShortcut();
			finish();
		}	
		
		
	}
	
	/**
	 * Returns the base intent of the first recent task whose component package matches; className
	 * is not compared. Above KitKat only this app's own tasks from getAppTasks are searched, while
	 * older versions scan all recent tasks. Returns null when none match.
	 */
	private Intent findRecentTaskIntent(String packageName, String className) {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			List<ActivityManager.AppTask> tasks = am.getAppTasks();
			for (int i = 0, n = tasks.size(); i < n; i++) {
				String tpackage = tasks.get(i).getTaskInfo().baseIntent
						.getComponent().getPackageName();
				if (packageName.equals(tpackage)) {
					return tasks.get(i).getTaskInfo().baseIntent;
				}
			}
		} else {
			List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(
					Integer.MAX_VALUE, 0);
			for (int i = 0, n = tasks.size(); i < n; i++) {
				String tpackage = tasks.get(i).baseIntent.getComponent()
						.getPackageName();
				if (packageName.equals(tpackage)) {
					return tasks.get(i).baseIntent;
				}
			}
		}
		
		return null;

	}


	private void startActivitySafely(Intent intent) {  
	    startActivity(intent);
	    
		//animate only if its true
		if (dataManager.getBoolean2(getBaseContext().getString(R.string.key_checkEffects))) { 
			overridePendingTransition(R.anim.pop_in, R.anim.pop_out);
		}
	}
	
	private void launchShortcut(){
		Intent intent;
		
		// The stored URI has any CALL_PRIVILEGED action swapped for CALL before parsing; a failure
		// in parsing or starting shows the not-installed toast.
		try {
			sidebarItem.packageName = sidebarItem.packageName.replace(
					"action=android.intent.action.CALL_PRIVILEGED",
					"action=android.intent.action.CALL");
			intent = Intent.getIntent(sidebarItem.packageName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			getBaseContext().startActivity(intent);
		} 
		catch (Exception e) {
			Toast.makeText(getBaseContext(), getString(R.string.installed_app),
					Toast.LENGTH_SHORT).show();
			
		}
	}
	
	/**
	 * Resolves the default home activity, then checks whether its package also answers HOME plus
	 * LAUNCHER. If it does, that exact component is started, falling back to the plain home intent
	 * and then to an error toast. If it does not, a plain home intent is started.
	 */
	private void launchHome() {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo homeInfo = getPackageManager().resolveActivity(homeIntent,
				PackageManager.MATCH_DEFAULT_ONLY);

		String defHScomp = homeInfo.activityInfo.applicationInfo.packageName;
		String defHScomp2 = homeInfo.activityInfo.name;

		Intent allAppsIntent = new Intent(Intent.ACTION_MAIN);
		allAppsIntent.addCategory(Intent.CATEGORY_HOME);

		allAppsIntent.setPackage(defHScomp);
		allAppsIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		if (getPackageManager().resolveActivity(allAppsIntent,
				0) != null) {
			try {
				Intent launchIntent = new Intent(Intent.ACTION_MAIN);
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				launchIntent
						.setComponent(new ComponentName(defHScomp, defHScomp2));

				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);



				startActivitySafely(launchIntent);
			} catch (Exception e) {
				try {
					startActivitySafely(homeIntent);
				}catch (Exception e2){
					Toast.makeText(getApplicationContext(), getString(R.string.error_launcher),
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Intent launchIntent = new Intent(Intent.ACTION_MAIN).
		            addCategory(Intent.CATEGORY_HOME);
			startActivitySafely(launchIntent);
		}
	}
	

	private void launchComponent() {
		Intent intent = new Intent();
		// setFlags comes first, so the addFlags calls below combine with RETAIN_IN_RECENTS instead
		// of replacing it.
		intent.setFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// When a recent task matches the package, CLEAR_TASK with NEW_TASK clears that task before
		// the component starts.
		if (findRecentTaskIntent(sidebarItem.packageName,
				sidebarItem.className) != null
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) //FLAG_ACTIVITY_CLEAR_TASK needs api 11
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		
		
		intent.setComponent(new ComponentName(sidebarItem.packageName,
				sidebarItem.className));
		// Unlike the other launches, this one bypasses startActivitySafely, so there is no
		// transition and no exception handling here.
		startActivity(intent);

	}
	
	private void launchApp() {
		try {
			// This app's own entry opens mainActivity directly, without the install check.
			if (sidebarItem.packageName.equals(getPackageName())){
				Intent intent = new Intent(getBaseContext(),
						mainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			else if (!ActivityUtils.isAppInstalled(sidebarItem.packageName, getBaseContext()))
			{

				Toast.makeText(getBaseContext(), getString(R.string.installed_app),
						Toast.LENGTH_SHORT).show();
			}
			else {
				Intent intent = new Intent(Intent.ACTION_MAIN);		
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(new ComponentName(sidebarItem.packageName,
						sidebarItem.className));

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivitySafely(intent);
			
			}
		} catch (SecurityException e){
	
			// On a SecurityException the package's default launch intent is tried, except for the
			// package installer.
			if (!sidebarItem.packageName.equals("com.android.packageinstaller")) {				
				startActivitySafely(getPackageManager()
						.getLaunchIntentForPackage(sidebarItem.packageName));	
			
			}
		}
		catch (Exception e) {
			Toast.makeText(getBaseContext(), getString(R.string.installed_app),
					Toast.LENGTH_SHORT).show();
		}
		
	}
	

	
	private void openAppDetails() {
		// API 9 and up use the application-details settings screen with a package: URI. Older
		// versions target the settings class directly, with the package in an extra whose key is
		// "pkg" on Froyo.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {	//settings.APP_DETAILS needs api 9
			Intent appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appIntent.addCategory(Intent.CATEGORY_DEFAULT);
			appIntent.setData(Uri.parse("package:" + sidebarItem.packageName));
			startActivitySafely(appIntent);
		} else {
			final String appPkgName = (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO ? "pkg"
					: "com.android.settings.ApplicationPkgName");

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, sidebarItem.packageName);
			startActivitySafely(intent);
		}

	}
	
	/**
	 * Posted by onCreate after 100 ms when launching over a locked screen.
	 */
	Runnable delayedLaunch = new LauncherTimeoutTask(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_DISMISS_KEYGUARD lets this window dismiss a keyguard that is not secure.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		dataManager = new DataManager(getBaseContext());
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		
		boolean openLockedByApp = dataManager.getBoolean2(getBaseContext().getString(R.string.key_checkOverrideLock));
		
		// The item comes from the "mitem" extra; the action from "maction", defaulting to -1.
		sidebarItem = getIntent().getParcelableExtra("mitem");
		action = getIntent().getIntExtra("maction",-1);
		
		boolean locked = false;
		// Before KitKat any restricted-input keyguard counts as locked; from KitKat only a locked
		// keyguard that is not secure does.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			locked = km.inKeyguardRestrictedInputMode();
		} else {
			locked = km.isKeyguardLocked() && !km.isKeyguardSecure();
		}
		if (openLockedByApp && locked) {
			
			Handler handler = new Handler();
			handler.postDelayed(delayedLaunch, 100);
		}
		else {
			launchByType();
		}

	}
}
