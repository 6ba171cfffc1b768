/*
 * A transparent activity with no title bar that performs one action, chosen by the intent's
 * "action" extra, and then closes. "home" starts the current home app's launcher activity, falling
 * back first to its launch intent and then to the system home intent. "package" opens a named
 * component, "shortcut" parses a stored intent URI, "widget" forwards a URI to the widget
 * activity, and "turn_off" briefly takes a wake lock. "menu" keeps the activity open behind a
 * dialog that can flip the "side" preference or open configuration, and then restarts the service
 * with visible=false.
 */
package com.fb.glovebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class actions extends Activity {

	/**
	 * Kept as a field because onPause checks it again after onCreate has returned.
	 */
	String action;
	AlertDialog alertDialog;
	/**
	 * Read from the "slide_effect" extra, which defaults to true; when false, launchActivity keeps
	 * the system's default transition.
	 */
	Boolean slide_effect;
	
	
	/**
	 * Launch different activities (from other apps) 
	 * @param i Intent
	 * @param Home 
	 */
	private void launchActivity(Intent i, boolean Home) {
		// overridePendingTransition must follow startActivity to affect that launch; home launches
		// use the slide_up/slide_right_out pair and every other launch uses slide_left/slide_down.
		startActivity(i);
		if (Home && slide_effect)
			overridePendingTransition(R.anim.slide_up,R.anim.slide_right_out);
		else if (slide_effect)
			overridePendingTransition(R.anim.slide_left,R.anim.slide_down);			
	}
	
	
	@Override
	public void onCreate(Bundle icicle) {		
		// The window feature has to be requested before any content is set, so this runs before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		// A blank transparent view lets the activity run its action without showing anything on
		// screen.
		View v = new View(getBaseContext());
		v.setBackgroundColor(Color.TRANSPARENT);
		setContentView(v);
		
		slide_effect = getIntent().getBooleanExtra("slide_effect", true);
		action = getIntent().getStringExtra("action");
		String actionval = getIntent().getStringExtra("action_value");		
		String actionActivity = getIntent().getStringExtra("action_value_activity");
		
		// The caller must supply an "action" extra, because equals is called on it directly; an
		// unknown value matches no branch and falls through to finish().
		if (action.equals("home")) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// Finds the package of the activity that answers a plain home intent with
			// MATCH_DEFAULT_ONLY.
			ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			String currentHomePackage = resolveInfo.activityInfo.packageName;
			// This launch intent is only a fallback, used when starting the resolved activity
			// throws.
			Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(currentHomePackage);
			
			// Limits resolution to the home package and asks for an activity that declares both
			// the home and launcher categories.
			Intent intentToResolve = new Intent(Intent.ACTION_MAIN);
		    intentToResolve.addCategory(Intent.CATEGORY_HOME);
		    intentToResolve.setPackage(currentHomePackage);
		    intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
	
		    final ResolveInfo ri = getPackageManager().resolveActivity(intentToResolve, 0);
		    // When no such activity exists, the else branch sends a generic home intent and lets
		    // the system choose the target.
		    if (ri != null) {
		        try {
		        	Intent intent11 = new Intent(intentToResolve);
			        // The explicit class name makes the intent target exactly the resolved
			        // activity.
			        intent11.setClassName( ri.activityInfo.applicationInfo.packageName, ri.activityInfo.name );
		        	intent11.setAction(Intent.ACTION_MAIN);
		    		intent11.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	intent11.addCategory(Intent.CATEGORY_HOME);
		    		intent11.addCategory(Intent.CATEGORY_LAUNCHER);
		    		launchActivity(intent11, true);
		        } 
		        catch (Exception e) { 
		        	try {
		        		launchActivity(LaunchIntent,true);	//Launch via PackageManager
		        	}        	
		        	catch (Exception e2) {
			        	Log.e("actions/home", e.getMessage());
			        	// The toast appears only when both the explicit start and the
			        	// launch-intent fallback have thrown.
			        	Toast.makeText(getApplicationContext(), getString(R.string.error_launcher), Toast.LENGTH_SHORT).show();
		        	}
		        }
		        		
		    }
		    else {
		    	Intent chooser = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		    	launchActivity(chooser, true);
		    }
				
		}
		else if(action.equals("package")) {	        
	        try {
	        	// Shows the installed_app message instead of launching when getPackageInfo cannot
	        	// find the package.
	        	if (!isPackageExists(actionval)) {
	        		Toast.makeText(getBaseContext(), getString(R.string.installed_app), Toast.LENGTH_SHORT).show();
	        	}
	        	else {
		    		Intent intent = new Intent();
		    		intent.setAction(Intent.ACTION_MAIN);
		    		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		    		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		    		
		    		// Package and class both come from extras: actionval is the package and
		    		// actionActivity is the activity class inside it.
		    		intent.setComponent(new ComponentName(actionval, actionActivity));
		    		launchActivity(intent, false);
	        	}
	        }
	        catch (SecurityException e) {
	        	if (!actionval.equals("com.android.packageinstaller")) {
	        		Intent LaunchK9 = getPackageManager().getLaunchIntentForPackage(actionval);
	        		launchActivity(LaunchK9, false);	        	}
	        }
			catch (Exception e) {
				Log.e("action/package", e.getMessage());
			}
		}
		else if (action.equals("shortcut")) {
			try {
				// The stored string is an intent URI; CALL_PRIVILEGED is rewritten to CALL before
				// parsing, so a call shortcut is started with the plain call action.
				Intent shortcutIntent = Intent.getIntent(actionval.replace("action=android.intent.action.CALL_PRIVILEGED", "action=android.intent.action.CALL"));
				shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getBaseContext().startActivity(shortcutIntent);
			} catch (Exception e) { 
				Toast.makeText(getBaseContext(), getString(R.string.installed_app), Toast.LENGTH_SHORT).show();
				Log.e("actions/shortcut", e.getMessage());
			}
			
		}
		else if (action.equals("widget")) {
			try {
				// Only the stored URI is passed on; the widget activity does the rest.
				Intent widgetIntent =  new Intent(getBaseContext(), widget.class);
				widgetIntent.putExtra("uri", actionval);
				startActivity(widgetIntent);
			} catch (Exception e) {
				Toast.makeText(getBaseContext(), getString(R.string.installed_app), Toast.LENGTH_SHORT).show();
				Log.e("actions/widget", e.getMessage());
			}
		}
		else if (action.equals("turn_off")) {	        
	        // Acquires and at once releases a partial wake lock, then returns early and skips the
	        // finish() at the end of onCreate.
	        PowerManager pm = (PowerManager) getSystemService(Activity.POWER_SERVICE);
	        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
	        wl.acquire();
	        wl.release();
			return;
		}
		else if (action.equals("menu")) {
			// Dialog item indexes: 0 toggles the side, 1 opens configuration, 2 cancels.
			String[] list={getString(R.string.toggle_side), getString(R.string.configuration),getString(R.string.cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Light)); 
			builder.setTitle(R.string.app_name);
			builder.setItems(list, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// Index 2 (cancel) matches no case, so it only reaches the shared finish and
			    	// service restart below.
			    	switch (which) {
					case 1:
						startActivity(new Intent(getApplicationContext(), mainActivity.class));        		
						break;
					case 0:
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						SharedPreferences.Editor editor = prefs.edit();
						// Any stored value other than 1 becomes 1, and 1 becomes 0; for example 0
						// becomes 1, then a second toggle turns it back to 0.
						editor.putInt("side", prefs.getInt("side",0)==1 ? 0 : 1);
						editor.commit();						
						break;
					}
					// After finishing, the service is started with visible=false so it picks up
					// the changed preference.
					finish();
					//Make changes visible.
				    Intent i = new Intent(getBaseContext(), service.class);
				    i.putExtra("visible", false);
					startService(i);

			    }			
			});
			// Dismissing the dialog with back or an outside touch only finishes; onPause then
			// sends the same service restart for "menu".
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
			    	finish();			
			    }
			});
            alertDialog = builder.create();
			alertDialog.show();
			// Returns so the activity stays open under the dialog until the user chooses an item.
			return;
		}
		// Every branch that did not return closes the activity as soon as its launch attempt is
		// done.
		finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The activity finishes whenever it loses the foreground; for "menu" this can follow the
		// dialog's own service start, so the service may get two visible=false starts.
		finish();
		if (action.equals("menu")) {
			Intent i = new Intent(getBaseContext(), service.class);
		    i.putExtra("visible", false);
			startService(i);			
		}
	}
	
    /**
     * Returns false only on NameNotFoundException; any other exception propagates to the caller's
     * catch blocks.
     */
    public boolean isPackageExists(String targetPackage){  
        PackageManager pm=getPackageManager();
        boolean found;
        try {
            pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);  
            found=true;
        } catch (PackageManager.NameNotFoundException e) {  
            found=false;  
        }
        return found;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
