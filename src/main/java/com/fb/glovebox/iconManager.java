/*
 * Picks or builds the Drawable shown for a launcher slot, based on an action code and on package,
 * activity, icon-path and folder fields that the caller sets first. For most actions, a non-empty
 * icon file path wins. Otherwise the icon is looked up through PackageManager or AppWidgetManager,
 * or built from up to three app icons of a folder read from the database and drawn over a folder
 * background. Lookups that fail fall back to the cancel icon. Folder rendering reuses
 * getIconPackage, so it overwrites mPackage and mActivity with the last folder app it draws.
 */
package com.fb.glovebox;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.fb.glovebox.db.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

public class iconManager {
	/**
	 * Fallback drawable returned when a lookup fails or mAction matches no branch.
	 */
	static int cancelIconId = R.drawable.cancel_icon;
	/**
	 * Returned for folder actions while mFolderID is still negative, meaning no folder is set.
	 */
	static int appIconId = R.drawable.glovebox;
    /**
     * Compared against mAction in getIconDrawable. Codes 3 and 6 have no branch and yield the
     * cancel icon, while negative codes are built-in navigation actions.
     */
    public static int ACTION_PACKAGE = 1;
	public static int ACTION_WIDGET = 4;
	public static int ACTION_SHORTCUT = 2;
	public static int ACTION_FOLDER = 5;
	public static int ACTION_FOLDERS = 7;
	
    /**
     * Opened and closed inside each folder rendering call rather than held open between calls.
     */
    private DataBaseHelper db = null;
	private Cursor mCursor = null;
	
	Context mContext;
    String mPackage;
    String mActivity;
    String mIcon;
    /**
     * A value of -1 means no folder. For ACTION_FOLDERS it is overwritten from mPackage on each
     * getIconDrawable call.
     */
    int mFolderID = -1;
    int mAction;
    
	/**
	 * mAction stays 0 here, which matches no branch, so getIconDrawable returns the cancel icon
	 * until setAction is called.
	 */
	public iconManager(Context c) {
		mContext = c;
	}
    
	public iconManager(Context c, int action) {
		mContext = c;
		mAction = action;
	}

	public void setAction(int action) {
		mAction = action;
	}

	public void setPackage(String packageName) {
		mPackage = packageName;
	}

	public void setActivity(String activityName) {
		mActivity = activityName;
	}

	public void setIcon(String iconName) {
		mIcon = iconName;
	}

	
	public void setFolderID(int folderId) {
		mFolderID = folderId;
	}

	
    /**
     * Only NameNotFoundException maps to false; any other exception from getPackageInfo propagates
     * to the caller.
     */
    public boolean isPackageExists(String targetPackage){
        PackageManager pm=mContext.getPackageManager();
        boolean installed =false;
         try {
               pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
               installed =true;
          } catch(PackageManager.NameNotFoundException e){
               installed =false;
          }
         return installed;
      }

	public Drawable getIconDrawable() {
		Drawable icon = null;
		
		// Normalising null to "" lets the equals checks below run without null tests; this also
		// changes the field for later calls.
		if(mIcon==null){
			mIcon ="";
		}
		

		// === Actions ===============
		if (mAction < 0) {
			// A custom icon file replaces the built-in action glyph.
			if (!mIcon.equals("")) {
				icon = getIconFromFile(mIcon);
			} else {
				// Negative codes outside -1..-4 keep this default, so for example -5 shows the
				// cancel icon.
				int selIconId = cancelIconId;

				switch (mAction) {
				case -4:
					selIconId = R.drawable.recent_apps;
					break;
				case -3:
					selIconId = R.drawable.action_foward;
					break;
				case -2:
					selIconId = R.drawable.action_back;
					break;
				case -1:
					selIconId = R.drawable.home_icon;
					break;
				default:
					break;
				}

				icon = mContext.getResources().getDrawable(selIconId);
			}
		}
		
		// === Launching packages ====================
		else if (mAction == ACTION_PACKAGE) {
			if (!mIcon.equals("")) {
				icon = getIconFromFile(mIcon);
			} else {
				icon = getIconPackage();
			}
			
		}
		// === Launching shortcuts ====================
		else if (mAction == ACTION_SHORTCUT) {
			if (!mIcon.equals("")) {
				icon = getIconFromFile(mIcon);
			} else {
				icon = getIconShortcut();
			}
		}
		else if (mAction == ACTION_WIDGET) {
			if (!mIcon.equals("")) {
				icon = getIconFromFile(mIcon);
			} else {
				icon = getIconWidget();
			}
			
		}
		else if (mAction == ACTION_FOLDER) {
			// mIcon is ignored here; only mFolderID, as set by setFolderID, is used.
			icon = getIconFolder();
		}
		else if (mAction == ACTION_FOLDERS) {
			// For this action the folder id travels in mPackage as a decimal string, e.g. "12"
			// gives 12. A null or non-numeric value throws NumberFormatException out of this
			// method.
			mFolderID = Integer.valueOf(mPackage);	
			if (!mIcon.equals("")) {
				icon = getIconFromFile(mIcon);
			} else {
				icon = getIconFoldernobg();
			}
		}
		else {
			icon = mContext.getResources().getDrawable(cancelIconId);
		}

		return icon;
	}

	/**
	 * Reads up to three apps of folder mFolderID and draws their icons on the transparent folder
	 * background scaled to 320dp square. The first app is 200dp at (60,100) and drawn last, so it
	 * sits on top. The second and third are 180dp at (130,55) and (20,45).
	 */
	private Drawable getIconFoldernobg() {
		Drawable combineIcon = null;

		if (mFolderID < 0) {
			combineIcon = mContext.getResources().getDrawable(appIconId);
		} else {
		try {
			
			Drawable layer_folder = mContext.getResources().getDrawable(R.drawable.folder_trans);
			
			ArrayList<String> array_activity = new ArrayList<String>();
			ArrayList<String> array_package = new ArrayList<String>();

			db = new DataBaseHelper(mContext);
			try {
				// mFolderID is an int, so it is concatenated as a numeric literal. LIMIT 3 matches
				// the three icon slots drawn below.
				String x = "SELECT activity, package FROM "
						+ "folder_apps" + " WHERE folderID=" + mFolderID
						+ " LIMIT 3;";
				mCursor = db.getReadableDatabase().rawQuery(x , null);
				mCursor.moveToFirst();

				// For an empty result, moveToFirst leaves the cursor after the last row, so the
				// loop body never runs and the plain folder background is returned.
				while (!mCursor.isAfterLast()) {
					if (mCursor != null) {
						array_activity.add(mCursor.getString(0));
						array_package.add(mCursor.getString(1));

						mCursor.moveToNext();
					}
				}
				mCursor.close();
				db.close();
			} catch (Exception e) {
				// A query failure is only logged. Rendering continues with whatever rows were read
				// before it.
				Log.e("Loading apps list (apps.java)", e.getMessage());
			}

			Bitmap carIconBit1 = null;
			Bitmap carIconBit2 = null;
			Bitmap carIconBit3 = null;
			
			if(array_package.size() > 0){
				// getIconPackage reads mPackage and mActivity, so they are set per slot.
				// Afterwards they hold the last app drawn.
				setActivity(array_activity.get(0));
				setPackage(array_package.get(0));
				carIconBit1 = drawableToBitmap(getIconPackage());
				carIconBit1 = carIconBit1.copy(Bitmap.Config.ARGB_8888, true);
				carIconBit1 = Bitmap.createScaledBitmap(carIconBit1, calculateDpi(200), calculateDpi(200), true);
			}
			
			if(array_package.size() > 1){
				setActivity(array_activity.get(1));
				setPackage(array_package.get(1));
				carIconBit2 = drawableToBitmap(getIconPackage());
				carIconBit2 = carIconBit2.copy(Bitmap.Config.ARGB_8888, true);
				carIconBit2 = Bitmap.createScaledBitmap(carIconBit2, calculateDpi(180), calculateDpi(180), true);
			}
			
			if(array_package.size() > 2){
				setActivity(array_activity.get(2));
				setPackage(array_package.get(2));
				carIconBit3 = drawableToBitmap(getIconPackage());
				carIconBit3 = carIconBit3.copy(Bitmap.Config.ARGB_8888, true);
				carIconBit3 = Bitmap.createScaledBitmap(carIconBit3, calculateDpi(180), calculateDpi(180), true);
			}
			

			Bitmap iconBit = drawableToBitmap(layer_folder);
			
			// Canvas needs a mutable bitmap, and the bitmap returned by drawableToBitmap may be
			// the resource's own, so a mutable copy is made before it is scaled and drawn on.
			iconBit = iconBit.copy(Bitmap.Config.ARGB_8888, true);
			iconBit = Bitmap.createScaledBitmap(iconBit, calculateDpi(320), calculateDpi(320), true);


			Canvas comboImageIconBg = new Canvas(iconBit);
			

			// Drawing in order 3, 2, 1 puts the first folder app in front of the others.
			if (carIconBit3 != null) {
				comboImageIconBg.drawBitmap(carIconBit3, calculateDpi(20),
						calculateDpi(45), null);
			}
			
			if (carIconBit2 != null) {
				comboImageIconBg
						.drawBitmap(carIconBit2, calculateDpi(130),calculateDpi(55), null);
			}
			
			if (carIconBit1 != null) {
				comboImageIconBg.drawBitmap(carIconBit1, calculateDpi(60),calculateDpi(100), null);
			}

			

			combineIcon = new BitmapDrawable(mContext.getResources(), iconBit);

		} catch (Exception e) {

	 
			// Any rendering failure, such as a drawable with no intrinsic size reaching
			// drawableToBitmap, yields the cancel icon.
			combineIcon = mContext.getResources().getDrawable(cancelIconId);

		}}
		
		return combineIcon;
	}
	
	/**
	 * Same query and compositing as getIconFoldernobg but on the holo folder background. Icons
	 * shrink from 160dp at (30,130) to 140dp at (90,80) to 120dp at (140,50), with the first app
	 * drawn last and in front.
	 */
	private Drawable getIconFolder() {
		Drawable combineIcon = null;

		if (mFolderID < 0) {
			combineIcon = mContext.getResources().getDrawable(appIconId);
		} else {
		try {
			
			Drawable layer_folder = mContext.getResources().getDrawable(R.drawable.folder_holo);
			
			ArrayList<String> array_activity = new ArrayList<String>();
			ArrayList<String> array_package = new ArrayList<String>();

			db = new DataBaseHelper(mContext);
			try {
				String x = "SELECT activity, package FROM "
						+ "folder_apps" + " WHERE folderID=" + mFolderID
						+ " LIMIT 3;";
				mCursor = db.getReadableDatabase().rawQuery(x , null);
				mCursor.moveToFirst();

				while (!mCursor.isAfterLast()) {
					if (mCursor != null) {
						array_activity.add(mCursor.getString(0));
						array_package.add(mCursor.getString(1));

						mCursor.moveToNext();
					}
				}
				mCursor.close();
				db.close();
			} catch (Exception e) {
				Log.e("Loading apps list (apps.java)", e.getMessage());
			}

			Bitmap carIconBit1 = null;
			Bitmap carIconBit2 = null;
			Bitmap carIconBit3 = null;
			
			if(array_package.size() > 0){
				setActivity(array_activity.get(0));
				setPackage(array_package.get(0));
				carIconBit1 = drawableToBitmap(getIconPackage());
				carIconBit1 = carIconBit1.copy(Bitmap.Config.ARGB_8888, true);
				carIconBit1 = Bitmap.createScaledBitmap(carIconBit1, calculateDpi(160), calculateDpi(160), true);
			}
			
			if(array_package.size() > 1){
				setActivity(array_activity.get(1));
				setPackage(array_package.get(1));
				carIconBit2 = drawableToBitmap(getIconPackage());
				carIconBit2 = carIconBit2.copy(Bitmap.Config.ARGB_8888, true);
				carIconBit2 = Bitmap.createScaledBitmap(carIconBit2, calculateDpi(140), calculateDpi(140), true);
			}
			
			if(array_package.size() > 2){
				setActivity(array_activity.get(2));
				setPackage(array_package.get(2));
				carIconBit3 = drawableToBitmap(getIconPackage());
				carIconBit3 = carIconBit3.copy(Bitmap.Config.ARGB_8888, true);
				carIconBit3 = Bitmap.createScaledBitmap(carIconBit3, calculateDpi(120), calculateDpi(120), true);
			}
			

			Bitmap iconBit = drawableToBitmap(layer_folder);
			
			iconBit = iconBit.copy(Bitmap.Config.ARGB_8888, true);
			iconBit = Bitmap.createScaledBitmap(iconBit, calculateDpi(320), calculateDpi(320), true);


			Canvas comboImageIconBg = new Canvas(iconBit);
			

			if (carIconBit3 != null) {
				comboImageIconBg.drawBitmap(carIconBit3, calculateDpi(140),
						calculateDpi(50), null);
			}
			
			if (carIconBit2 != null) {
				comboImageIconBg
						.drawBitmap(carIconBit2, calculateDpi(90),calculateDpi(80), null);
			}
			
			if (carIconBit1 != null) {
				comboImageIconBg.drawBitmap(carIconBit1, calculateDpi(30),calculateDpi(130), null);
			}

			

			combineIcon = new BitmapDrawable(mContext.getResources(), iconBit);

		} catch (Exception e) {

	 
			combineIcon = mContext.getResources().getDrawable(cancelIconId);

		}}
		
		return combineIcon;
	}
    /**
     * mActivity is matched against each installed provider's class name, and the first match is
     * taken. The icon returned is the application icon of the provider's package, not a widget
     * preview. If nothing matches, the placeholder's provider is null, the call below throws
     * NullPointerException, and the catch returns the cancel icon.
     */
    private Drawable getIconWidget() {
		
		if (mActivity == null || mActivity.equals("")) {
			return mContext.getResources().getDrawable(cancelIconId);
		} else {

			try {
				
				PackageManager pm = mContext.getPackageManager();
				AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(mContext);
			    List<AppWidgetProviderInfo> appWidgetInfos = new ArrayList<AppWidgetProviderInfo>();
			    
			    // Get all widgets currently available
		        appWidgetInfos = mAppWidgetManager.getInstalledProviders();

		        AppWidgetProviderInfo newAppWidgetProviderInfo = new AppWidgetProviderInfo();

		    	// Only the class name is compared, so two providers sharing a class name in
		    	// different packages resolve to whichever is listed first.
		    	for( int j = 0; j < appWidgetInfos.size(); j++ ) {
		    	    if( appWidgetInfos.get(j).provider.getClassName().equals(mActivity) ) {
		    	        // widget is installed, can continue
		    	        newAppWidgetProviderInfo = appWidgetInfos.get(j);

		    	       break;
		    	    }
		    	}
        	
        	return pm.getApplicationIcon(newAppWidgetProviderInfo.provider.getPackageName());
			} catch (Exception e) {
				return mContext.getResources().getDrawable(cancelIconId);
			}
		}
	}

	/**
	 * Finds the activity that handles ACTION_CREATE_SHORTCUT whose class name equals mActivity and
	 * returns its icon. The package is not compared. If there is no match, the result is the
	 * cancel icon.
	 */
	private Drawable getIconShortcut() {
		
		if (mActivity == null || mActivity.equals("")) {
			return mContext.getResources().getDrawable(cancelIconId);
		} else {

			try {
				Intent mainIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);
	            mainIntent.addCategory(Intent.CATEGORY_DEFAULT);

	            PackageManager pm = mContext.getPackageManager();
	            
	            List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
	            int count = apps.size();

	            
	            for (int i = 0; i < count; i++) {
	                ResolveInfo info = apps.get(i);
	                String activity = info.activityInfo.name;
	                
	                if (activity.equals(mActivity)) {
	                	return info.activityInfo.loadIcon(pm);
	                }
	            }
			} catch (Exception e) {
				return mContext.getResources().getDrawable(cancelIconId);
			}
			
			return mContext.getResources().getDrawable(cancelIconId);
		}
	}

	/**
	 * BitmapFactory.decodeFile returns null for a missing or undecodable file. That null is
	 * wrapped as it is, with no fallback to the cancel icon.
	 */
	private Drawable getIconFromFile(String iconValue) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options(); 
		bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; 
		Bitmap bitmap = BitmapFactory.decodeFile(iconValue, bmOptions);
		
		return new BitmapDrawable(mContext.getResources(), bitmap);
	}

	/**
	 * Needs both mPackage and mActivity. An uninstalled package skips the query and falls through
	 * to the cancel icon at the end.
	 */
	private Drawable getIconPackage() {
		if (mPackage == null || mPackage.equals("") || mActivity == null
				|| mActivity.equals("")) {
			return mContext.getResources().getDrawable(cancelIconId);
		} else {

			try {
				if(isPackageExists(mPackage)){
			
				PackageManager pm = mContext.getPackageManager();

				// An explicit intent naming the component makes queryIntentActivities resolve only
				// that activity; the loop still confirms the class name before loading its icon.
				Intent intent = new Intent();
				intent.setClassName(mPackage, mActivity);
				List<ResolveInfo> apps = pm
						.queryIntentActivities(intent, 0);

				int count = apps.size();
				ResolveInfo info;

				for (int i = 0; i < count; i++) {
					info = apps.get(i);
					if (info.activityInfo.name.equals(mActivity)) {
						return info.loadIcon(pm);
					}
				}
			}} catch (Exception e) {
				return mContext.getResources().getDrawable(cancelIconId);
			}
			return mContext.getResources().getDrawable(cancelIconId);
		}
	}

	/**
	 * The bg argument is ignored. The result is the background layer, then the icon, then the
	 * remove layer, then red marker pixels cleared, then the shadow layer on top, all at 320dp
	 * square.
	 */
	public Drawable getIconDrawable_SetBg_backup(Drawable icon, Drawable bg) {
		Drawable combineIcon = null;

		Drawable layer_remove = mContext.getResources().getDrawable(
				R.drawable.unityicon_remove_layer);

		Drawable layer_bg = mContext.getResources().getDrawable(
				R.drawable.unityicon_bg_layer);

		Drawable layer_shadows = mContext.getResources().getDrawable(
				R.drawable.unityicon_shadow_layer);


		Bitmap shadowBit = drawableToBitmap(layer_shadows);
		shadowBit = shadowBit.copy(Bitmap.Config.ARGB_8888, true);
		shadowBit = Bitmap.createScaledBitmap(shadowBit, calculateDpi(320), calculateDpi(320), true);

		Bitmap carIconBit = drawableToBitmap(icon);
		
		carIconBit = carIconBit
				.copy(Bitmap.Config.ARGB_8888, true);
		carIconBit = Bitmap.createScaledBitmap(carIconBit, calculateDpi(334), calculateDpi(334), true);
		

		Bitmap removeBit = drawableToBitmap(layer_remove);
		removeBit = removeBit.copy(Bitmap.Config.ARGB_8888, true);
		removeBit = Bitmap.createScaledBitmap(removeBit, calculateDpi(320), calculateDpi(320), true);


		Bitmap bgBit = drawableToBitmap(layer_bg);
		bgBit = bgBit.copy(Bitmap.Config.ARGB_8888, true);
		bgBit = Bitmap.createScaledBitmap(bgBit, calculateDpi(320), calculateDpi(320), true);


		// combine icon and bg
		Canvas comboImageIconBg = new Canvas(bgBit);

		// A 334dp icon offset by -7dp overhangs the 320dp canvas by 7dp on each side (7 + 320 + 7
		// = 334), so it stays centred.
		comboImageIconBg.drawBitmap(carIconBit, calculateDpi(-7), calculateDpi(-7),
				null);
		
		comboImageIconBg.drawBitmap(removeBit, 0, 0, null);
		
		// clear red marker pixels (and two neighbours on each side) to transparent
	    int [] pixels = new int[calculateDpi(320) * calculateDpi(320)];
	    bgBit.getPixels(pixels, 0, calculateDpi(320), 0, 0, calculateDpi(320), calculateDpi(320));

		int i;
	    // Neighbours are taken by flat index, so clearing near a row's end spills into the start
	    // of the next row. Only exact opaque red (Color.RED) counts as a marker.
	    for (i = 0; i < pixels.length; i++)
	    {
	            	if(pixels[i] == Color.RED){
	            		pixels[i] = 0;
	            		if((i+1) <  pixels.length){
	            			pixels[i+1] = 0;
	            		}
	            		if((i-1) >=  0){
	            			pixels[i-1] = 0;
	            		}
	            		if((i+2) <  pixels.length){
	            			pixels[i+2] = 0;
	            		}
	            		if((i-2) >=  0){
	            			pixels[i-2] = 0;
	            		}
	            	}
	    }
	    
	    // Bitmap.createBitmap from an int array returns an immutable bitmap, so it is copied
	    // before the shadow is drawn onto it.
	    Bitmap bitmap = Bitmap.createBitmap(pixels, calculateDpi(320),calculateDpi(320), Bitmap.Config.ARGB_8888);
	    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas comboImageIconBg1 = new Canvas(bitmap);
		comboImageIconBg1.drawBitmap(shadowBit, 0, 0, null);
		
		combineIcon = new BitmapDrawable(mContext.getResources(), bitmap);
		return combineIcon;
	}

	/**
	 * The bg argument's bitmap is copied, then the icon is scaled to the background size minus
	 * 13dp per axis and centred. For example, a 96px background at density 2 gives a 70px icon
	 * drawn at (13,13). A background no larger than 13dp makes the scaled size zero or negative,
	 * and createScaledBitmap then throws.
	 */
	public Drawable getIconDrawable_SetBg(Drawable icon, Drawable bg) {
		Drawable combineIcon = null;

		Bitmap carIconBit = drawableToBitmap(icon);
		carIconBit = carIconBit.copy(Bitmap.Config.ARGB_8888, true);

		Bitmap bgBit = drawableToBitmap(bg);
		bgBit = bgBit.copy(Bitmap.Config.ARGB_8888, true);


		// combine icon and bg
		Canvas comboImageIconBg = new Canvas(bgBit);

		carIconBit = Bitmap.createScaledBitmap(carIconBit, bgBit.getWidth()-calculateDpi(13), bgBit.getHeight()-calculateDpi(13), true);

		comboImageIconBg.drawBitmap(carIconBit, bgBit.getWidth()/2-carIconBit.getWidth()/2, bgBit.getHeight()/2-carIconBit.getHeight()/2,
				null);
		
		combineIcon = new BitmapDrawable(mContext.getResources(), bgBit);
		return combineIcon;
		
		
	}

	/**
	 * For a BitmapDrawable this returns its own backing bitmap, which is why callers copy before
	 * drawing onto it. Other drawables are rasterised at their intrinsic size, so one reporting -1
	 * (no intrinsic size) makes createBitmap throw. A null drawable fails at getIntrinsicWidth.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		return bitmap;
	}
	
	/**
	 * Converts dp to pixels, rounding to nearest; at density 1.5, 13dp is 19.5 + 0.5 = 20px.
	 */
	public int calculateDpi(int pixel) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		
		int val = (int) (pixel * scale + 0.5f);
		return val;
	}
}
